/*
 * Reads each UserStateConfiguration element of a GetUserStateConfigurations reply into a
 * UserState, the row type QuatenusCompanyUserStateTicketLoader lists. newRow supplies the empty
 * row, and setField fills one field for each element name, trims text and skips unknown names. The
 * mapping matches GetUserStateGridXMLHandler's and differs only in the row class, so changes to
 * one must be made in the other as well.
 */
package com.dornevan.userstate.xml;

import com.dornevan.userstate.dataobj.UserState;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;

import java.util.List;

/**
 * Reads UserStateConfiguration rows (GetUserStateConfigurations) into UserState objects:
 * UserStateConfigurationId, CompanyId, ParentUserStateConfigurationId (empty for a top-level
 * state), IsSuperState, StateCode, StateDescription, StateColor, StateAction, UserMacroStateId,
 * IsEnabled.
 */
public class GetUserStateXMLHandler extends QuatenusRowXmlHandler<UserState> {

    public GetUserStateXMLHandler(List<UserState> states, QuatenusEncryptedResult result) {
        super(states, "UserStateConfiguration", result);
    }

    @Override
    protected UserState newRow() {
        return new UserState();
    }

    @Override
    protected void setField(UserState row, String name) {
        if (name.equals("UserStateConfigurationId")) {
            row.setUserStateConfigurationId(getCurrentValueAsInt());
        } else if (name.equals("CompanyId")) {
            row.setCompanyId(getCurrentValueAsInt());
        } else if (name.equals("ParentUserStateConfigurationId")) {
            // An empty parent id is stored as 0, so a top-level state has parent 0 instead of
            // null.
            Integer parentId = getCurrentValueAsIntOrNull();
            row.setParentUserStateConfigurationId(parentId == null ? 0 : parentId);
        } else if (name.equals("IsSuperState")) {
            row.setSuperState(getCurrentValueAsBoolean());
        } else if (name.equals("StateCode")) {
            row.setStateCode(getCurrentValueAsString().trim());
        } else if (name.equals("StateDescription")) {
            row.setStateDescription(getCurrentValueAsString().trim());
        } else if (name.equals("StateColor")) {
            row.setStateColor(getCurrentValueAsString().trim());
        } else if (name.equals("StateAction")) {
            row.setStateAction(getCurrentValueAsString().trim());
        } else if (name.equals("UserMacroStateId")) {
            // An empty macro state id also becomes 0 rather than null.
            Integer macroId = getCurrentValueAsIntOrNull();
            row.setUserMacroStateId(macroId == null ? 0 : macroId);
        } else if (name.equals("IsEnabled")) {
            row.setEnabled(getCurrentValueAsBoolean());
        }
    }
}
