/*
 * Mutable record of one geo object created on the device while it waits for the server. It holds
 * the company, type, container, position and contact fields, a local id, a creation time and the
 * refusal text. MobileGeoObjectsSyncHelper stores it as JSON, sends it, and writes the server's
 * message back into it on refusal. toString adds that message to the name for display.
 */
package com.qmxgeoobjects.dal;

/**
 * A geo object created on the device, kept until the server accepts it (AddMobileGeoObject).
 * When the server refuses it, its error message is kept with it.
 */
public class MobileGeoObject {

    /**
     * Key of the kept entry; MobileGeoObjectsSyncHelper.add sets it from the current time in
     * milliseconds when it is 0 or below, and getAll orders objects by it.
     */
    private long localId;
    private int companyId;
    private String name;
    private String notes;
    private int typeId;
    private int containerId;
    /**
     * Degrees, like longitude; the upload sends both with six decimals.
     */
    private double latitude;
    private double longitude;
    private String address;
    private String phoneNumber;
    private String email;
    private long createdEpoch;
    private String errorMessage;

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** When it was created, epoch seconds. */
    public long getCreatedEpoch() {
        return createdEpoch;
    }

    public void setCreatedEpoch(long createdEpoch) {
        this.createdEpoch = createdEpoch;
    }

    /** The server's refusal message; null while not refused. */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // A null or empty message gives the bare name, e.g. "Depot", which may itself be null;
        // otherwise "Depot: Error", where a null name is printed as "null".
        return errorMessage == null || errorMessage.isEmpty() ? name : name + ": " + errorMessage;
    }
}
