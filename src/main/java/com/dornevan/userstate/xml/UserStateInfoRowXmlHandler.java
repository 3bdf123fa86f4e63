/*
 * Copies the named field values of a user's state onto a UserStateInfo row. setField is given one
 * field name and the row being built. For that name it reads the current value through one of the
 * inherited typed getters and stores it with the matching setter. The constructor only forwards
 * the row list, row element name and result holder to QuatenusRowXmlHandler, and each subclass
 * fixes the concrete row type.
 */
package com.dornevan.userstate.xml;

import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;

import java.util.List;

/**
 * Reads the fields of a user's state into rows built on UserStateInfo: UserId, UserName, CompanyId,
 * UserStateHistoryId, UserStateConfigurationId, UserStateCode, UserStateDescription, UserStateColor,
 * UserStateAction, UserMacroStateId, UserMacroStateCode, UserMacroStateDescription,
 * UserMacroStateColor, UserStateUTCDateEpoch (seconds), Notes, Latitude, Longitude.
 */
abstract class UserStateInfoRowXmlHandler<T extends UserStateInfo> extends QuatenusRowXmlHandler<T> {

    /**
     * Passes the arguments to the superclass unchanged and stores nothing of its own.
     */
    UserStateInfoRowXmlHandler(List<T> rows, String rowElement, QuatenusEncryptedResult result) {
        super(rows, rowElement, result);
    }

    /**
     * Names are compared exactly and case-sensitively, and a name outside this chain leaves the
     * row untouched, so unknown elements are ignored. Every text field is trimmed of surrounding
     * whitespace before it is stored, and the id fields are read as int.
     */
    @Override
    protected void setField(T row, String name) {
        if (name.equals("UserId")) {
            row.setUserId(getCurrentValueAsInt());
        } else if (name.equals("UserName")) {
            row.setUserName(getCurrentValueAsString().trim());
        } else if (name.equals("CompanyId")) {
            row.setCompanyId(getCurrentValueAsInt());
        } else if (name.equals("UserStateHistoryId")) {
            row.setUserStateHistoryId(getCurrentValueAsInt());
        } else if (name.equals("UserStateConfigurationId")) {
            row.setUserStateConfigurationId(getCurrentValueAsInt());
        } else if (name.equals("UserStateCode")) {
            row.setUserStateCode(getCurrentValueAsString().trim());
        } else if (name.equals("UserStateDescription")) {
            row.setUserStateDescription(getCurrentValueAsString().trim());
        } else if (name.equals("UserStateColor")) {
            row.setUserStateColor(getCurrentValueAsString().trim());
        } else if (name.equals("UserStateAction")) {
            row.setUserStateAction(getCurrentValueAsString().trim());
        } else if (name.equals("UserMacroStateId")) {
            row.setUserMacroStateId(getCurrentValueAsInt());
        } else if (name.equals("UserMacroStateCode")) {
            row.setUserMacroStateCode(getCurrentValueAsString().trim());
        } else if (name.equals("UserMacroStateDescription")) {
            row.setUserMacroStateDescription(getCurrentValueAsString().trim());
        } else if (name.equals("UserMacroStateColor")) {
            row.setUserMacroStateColor(getCurrentValueAsString().trim());
        } else if (name.equals("UserStateUTCDateEpoch")) {
            // The epoch is read as a long rather than an int, unlike the id fields.
            row.setUserStateUTCDateEpoch(getCurrentValueAsLong());
        } else if (name.equals("Notes")) {
            row.setNotes(getCurrentValueAsString().trim());
        } else if (name.equals("Latitude")) {
            // Latitude and Longitude are read as a Number and converted with doubleValue, so a
            // value such as 38.72 keeps its decimals.
            row.setLatitude(getCurrentValueAsNumber().doubleValue());
        } else if (name.equals("Longitude")) {
            row.setLongitude(getCurrentValueAsNumber().doubleValue());
        }
    }
}
