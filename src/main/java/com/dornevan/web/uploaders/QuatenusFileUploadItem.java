package com.dornevan.web.uploaders;

/**
 * A file to upload with QuatenusFileUploader and, once uploaded, the server's reply.
 */
public class QuatenusFileUploadItem {

    private int fileId = -1;
    private String fileName;
    private int parentId = -1;
    private String notes;
    private String result;

    public QuatenusFileUploadItem() {
    }

    /** The server id of the file when it replaces one, -1 for a new file. */
    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    /** Full path of the file on the device. */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /** Id of the object the file belongs to, -1 when it is linked later. */
    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    /** Notes about the file; may be null. */
    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * The server's reply to the upload (XML read by QuatenusFileUploadResultXmlHandler), or null
     * while not uploaded or when the server could not be reached.
     */
    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return fileName;
    }
}
