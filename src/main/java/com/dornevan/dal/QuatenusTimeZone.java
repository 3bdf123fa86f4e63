package com.dornevan.dal;

import com.dornevan.preferences.preference.SearchListItemInterface;

/**
 * A time zone the server knows, identified by its Windows name (the value stored as the user's
 * time zone id and sent back as timeZoneInfo).
 */
public class QuatenusTimeZone implements SearchListItemInterface {

    private String timeZoneId;
    private String displayName;
    private int baseUtcOffsetMinutes;

    public QuatenusTimeZone() {
    }

    /** The Windows time zone name, e.g. "GMT Standard Time". */
    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /** Text for the user, e.g. "(UTC+00:00) Dublin, Edinburgh, Lisbon, London". */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Offset from UTC outside daylight saving time, in minutes. */
    public int getBaseUtcOffsetMinutes() {
        return baseUtcOffsetMinutes;
    }

    public void setBaseUtcOffsetMinutes(int baseUtcOffsetMinutes) {
        this.baseUtcOffsetMinutes = baseUtcOffsetMinutes;
    }

    /** A time zone preference stores the time zone id. */
    @Override
    public String getSearchListItemValue() {
        return timeZoneId;
    }

    @Override
    public String toString() {
        return displayName != null && displayName.length() > 0 ? displayName : timeZoneId;
    }
}
