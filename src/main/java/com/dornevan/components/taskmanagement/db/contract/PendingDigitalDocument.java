/*
 * A record of one document file that is waiting to be handled. It keeps the file path, name and
 * notes, a two-letter type code from Types, the parent's server and local ids, and the last error
 * time and message. The copy constructor duplicates every field, so a snapshot can be changed
 * without touching the original. deleteFileInPath removes the file on a background thread and
 * returns at once. containsPath lets callers check whether a path is still used by any document in
 * a list before acting on it.
 */
package com.dornevan.components.taskmanagement.db.contract;

import android.text.TextUtils;

import java.io.File;
import java.util.List;

public class PendingDigitalDocument {

    /**
     * Short codes meant for documentType; nothing in this class checks documentType against them.
     */
    public static class Types {
        public static final String GeoAreas = "GA";
        public static final String GeoObjects = "GO";
        public static final String Tasks = "TS";
        public static final String TaskGeoObject = "TG";

        public static final String UserAbsences = "UA";
    }

    /**
     * Like the other numeric fields except digitalObjectTaskId, this starts at Java's default 0.
     */
    private long id;

    private int companyId;

    private String digitalObjectLocalId;

    private String documentType;

    private long parentId;

    private long parentLocalId;

    /**
     * The only field the default constructor sets, to -1; the string fields start as null.
     */
    private int digitalObjectTaskId;

    private String path;

    private String name;

    private String notes;

    /**
     * Start as 0 and null, so errorEpoch 0 means no error time was recorded.
     */
    private long errorEpoch;
    private String errorMessage;

    public PendingDigitalDocument() {
        digitalObjectTaskId = -1;
    }

    /**
     * Copies all twelve fields, including digitalObjectTaskId. Strings are immutable, so sharing
     * them is enough for an independent copy.
     */
    public PendingDigitalDocument( PendingDigitalDocument origin ) {
        this.id = origin.getId();

        this.companyId = origin.getCompanyId();

        this.documentType = origin.getDocumentType();
        this.parentId = origin.getParentId();
        this.parentLocalId = origin.getParentLocalId();

        this.path = origin.getPath();
        this.name = origin.getName();
        this.notes = origin.getNotes();

        this.errorEpoch = origin.getErrorEpoch();
        this.errorMessage = origin.getErrorMessage();

        this.digitalObjectLocalId = origin.getDigitalObjectLocalId();
        this.digitalObjectTaskId = origin.getDigitalObjectTaskId();
    }

    public long getId() {
        return id;
    }

    public void setId( long id ) {
        this.id = id;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId( int companyId ) {
        this.companyId = companyId;
    }

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType( String documentType ) {
        this.documentType = documentType;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId( long parentId ) {
        this.parentId = parentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath( String path ) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes( String notes ) {
        this.notes = notes;
    }

    public long getErrorEpoch() {
        return errorEpoch;
    }

    public void setErrorEpoch( long errorEpoch ) {
        this.errorEpoch = errorEpoch;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage( String errorMessage ) {
        this.errorMessage = errorMessage;
    }

    /**
     * Fire-and-forget: the path is captured when this is called, so a later setPath does not
     * change which file is removed. The caller never learns whether deletion happened.
     */
    public void deleteFileInPath() {
        new DeleteFileThread( this.path ).start();
    }

    /**
     * Whether one of the documents keeps its file at this path.
     */
    public static boolean containsPath( List<PendingDigitalDocument> documents, String path ) {
        // The path argument must not be null, because equals is called on it; documents whose own
        // path is null just fail to match. An empty list gives false.
        for ( PendingDigitalDocument document : documents ) {
            if ( path.equals( document.getPath() ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs one deletion per instance; the path is final so the worker thread sees the value passed
     * at construction.
     */
    private static class DeleteFileThread extends Thread {
        private final String mPath;

        DeleteFileThread( String path ) {
            mPath = path;
        }

        @Override
        public void run() {
            // Thread.run with no Runnable does nothing, so this call has no effect on the
            // deletion.
            super.run();
            // A null or empty path is skipped, so a document without a file does not throw here.
            if ( !TextUtils.isEmpty( mPath ) ) {
                File file = new File( mPath );
                // A missing file is ignored, and the boolean returned by delete is discarded.
                if ( file.exists() ) {
                    file.delete();
                }
            }
        }
    }

    public long getParentLocalId() {
        return parentLocalId;
    }

    public void setParentLocalId( long parentLocalId ) {
        this.parentLocalId = parentLocalId;
    }

    public String getDigitalObjectLocalId() {
        return digitalObjectLocalId;
    }

    public void setDigitalObjectLocalId( String digitalObjectLocalId ) {
        this.digitalObjectLocalId = digitalObjectLocalId;
    }

    public int getDigitalObjectTaskId() {
        return digitalObjectTaskId;
    }

    public void setDigitalObjectTaskId( int digitalObjectTaskId ) {
        this.digitalObjectTaskId = digitalObjectTaskId;
    }
}
