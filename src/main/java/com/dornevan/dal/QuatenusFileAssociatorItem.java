package com.dornevan.dal;

/**
 * What to link an uploaded file to: the object (its id and type code) and the upload id returned by
 * the file upload.
 * <p>
 * Object type codes: "TS" a task document (object id = task id), "TA" an audio comment of a task
 * (object id = task id), "TG" a document of a task geo object, geo area or waypoint (object id =
 * the task geo object id).
 */
public class QuatenusFileAssociatorItem {

    private long objectId;
    private String objectType;
    private int quatenusImageId;
    private int localImageId;

    public QuatenusFileAssociatorItem() {
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    /** The id the server gave the uploaded file (QuatenusFileUploadResult.getFileUploadId). */
    public int getQuatenusImageId() {
        return quatenusImageId;
    }

    public void setQuatenusImageId(int quatenusImageId) {
        this.quatenusImageId = quatenusImageId;
    }

    /** A local reference of the file on the device, 0 when none; sent for the record only. */
    public int getLocalImageId() {
        return localImageId;
    }

    public void setLocalImageId(int localImageId) {
        this.localImageId = localImageId;
    }

    @Override
    public String toString() {
        return objectType + ":" + objectId + " <- " + quatenusImageId;
    }
}
