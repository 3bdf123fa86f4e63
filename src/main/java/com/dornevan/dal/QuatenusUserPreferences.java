package com.dornevan.dal;

/**
 * Preferences of the signed-in user as the server keeps them: the user, the user's company and
 * time zone (a Windows time-zone name, e.g. "GMT Standard Time"). Filled by
 * QuatenusWSReader.getUserPreferences; userId stays -1 when they could not be read, and
 * errorDescription then tells why (empty when no reason is known).
 */
public class QuatenusUserPreferences {

    private int userId = -1;
    private int companyId = 0;
    private String timeZoneId = "";
    private String errorDescription = "";

    public QuatenusUserPreferences() {
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCompanyId() {
        return companyId;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    /** Never null. */
    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId == null ? "" : timeZoneId;
    }

    /** Never null; empty when there was no error. */
    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription == null ? "" : errorDescription;
    }
}
