/*
 * Builds one QuatenusTimeZone per TimeZone element and appends it to the given list through the
 * base row handler's setField callbacks.
 */
package com.dornevan.xml;

import com.dornevan.dal.QuatenusTimeZone;

import java.util.List;

/**
 * Reads TimeZone rows: TimeZoneId, DisplayName, BaseUtcOffsetMinutes.
 */
public class QuatenusTimeZoneXmlHandler extends QuatenusRowXmlHandler<QuatenusTimeZone> {

    public QuatenusTimeZoneXmlHandler(List<QuatenusTimeZone> timeZones, QuatenusEncryptedResult result) {
        super(timeZones, "TimeZone", result);
    }

    @Override
    protected QuatenusTimeZone newRow() {
        return new QuatenusTimeZone();
    }

    @Override
    protected void setField(QuatenusTimeZone row, String name) {
        if (name.equals("TimeZoneId")) {
            row.setTimeZoneId(getCurrentValueAsString().trim());
        } else if (name.equals("DisplayName")) {
            row.setDisplayName(getCurrentValueAsString().trim());
        } else if (name.equals("BaseUtcOffsetMinutes")) {
            // Whole minutes, e.g. "-300"; a fractional or empty value fails to parse and leaves
            // the offset unset.
            row.setBaseUtcOffsetMinutes(getCurrentValueAsInt());
        }
    }
}
