package com.dornevan.dal;

/**
 * The server's answer to a file upload: whether the file was stored and the id it is kept under
 * until it is associated with an object (QuatenusFileAssociator).
 */
public class QuatenusFileUploadResult {

    private boolean success;
    private int fileUploadId = -1;
    private String message = "";

    public QuatenusFileUploadResult() {
    }

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The id of the stored upload, -1 when none. */
    public int getFileUploadId() {
        return fileUploadId;
    }

    public void setFileUploadId(int fileUploadId) {
        this.fileUploadId = fileUploadId;
    }

    /** Why the upload failed; empty on success. Never null. */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    @Override
    public String toString() {
        return success ? "uploaded " + fileUploadId : "upload failed: " + message;
    }
}
