package com.dornevan.userstate.dataobj;

/**
 * A user state change waiting to be sent to the server: which state configuration the user moved
 * to, when, and from where. Epochs are in seconds; -1 leaves the time to the server.
 * Latitude and longitude are in microdegrees (degrees x 1E6).
 */
public class NewUserState {

    private int userId;
    private int userStateConfigurationId;
    private int userStateHistoryId;
    private long userStateStartDateEpoch;
    private long userStateFinishDateEpoch;
    private String notes;
    private int latitude;
    private int longitude;
    private String applicationTag;
    private String internalNotes;
    private long errorEpoch;
    private String errorText;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserStateConfigurationId() {
        return userStateConfigurationId;
    }

    public void setUserStateConfigurationId(int userStateConfigurationId) {
        this.userStateConfigurationId = userStateConfigurationId;
    }

    public int getUserStateHistoryId() {
        return userStateHistoryId;
    }

    public void setUserStateHistoryId(int userStateHistoryId) {
        this.userStateHistoryId = userStateHistoryId;
    }

    public long getUserStateStartDateEpoch() {
        return userStateStartDateEpoch;
    }

    public void setUserStateStartDateEpoch(long userStateStartDateEpoch) {
        this.userStateStartDateEpoch = userStateStartDateEpoch;
    }

    public long getUserStateFinishDateEpoch() {
        return userStateFinishDateEpoch;
    }

    public void setUserStateFinishDateEpoch(long userStateFinishDateEpoch) {
        this.userStateFinishDateEpoch = userStateFinishDateEpoch;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    /** Short name of the application that created the state. */
    public String getApplicationTag() {
        return applicationTag;
    }

    public void setApplicationTag(String applicationTag) {
        this.applicationTag = applicationTag;
    }

    /** Notes added by the application itself, such as the location details. */
    public String getInternalNotes() {
        return internalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }

    /** Time of the last failed send, in milliseconds; 0 when none failed. */
    public long getErrorEpoch() {
        return errorEpoch;
    }

    public void setErrorEpoch(long errorEpoch) {
        this.errorEpoch = errorEpoch;
    }

    /** Reason of the last failed send; null when none failed. */
    public String getErrorText() {
        return errorText;
    }

    public void setErrorText(String errorText) {
        this.errorText = errorText;
    }
}
