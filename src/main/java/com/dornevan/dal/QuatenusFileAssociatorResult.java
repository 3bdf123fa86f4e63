package com.dornevan.dal;

/**
 * The server's answer to linking an uploaded file to an object: whether it worked, why not, and
 * the id of the digital object the file became.
 */
public class QuatenusFileAssociatorResult {

    private boolean status;
    private String statusDetail = "";
    private int digitalObjectId = -1;

    public QuatenusFileAssociatorResult() {
    }

    /** True when the file is now a digital object of the requested object. */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    /** Why the association failed; empty on success. Never null. */
    public String getStatusDetail() {
        return statusDetail;
    }

    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail == null ? "" : statusDetail;
    }

    /** The id of the new digital object, -1 when none. */
    public int getDigitalObjectId() {
        return digitalObjectId;
    }

    public void setDigitalObjectId(int digitalObjectId) {
        this.digitalObjectId = digitalObjectId;
    }

    @Override
    public String toString() {
        return status ? "digital object " + digitalObjectId : "not associated: " + statusDetail;
    }
}
