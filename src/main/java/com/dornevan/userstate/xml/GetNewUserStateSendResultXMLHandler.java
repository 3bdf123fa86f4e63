package com.dornevan.userstate.xml;

import com.dornevan.userstate.dataobj.NewUserStateSendResult;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusRowXmlHandler;

import java.util.List;

/**
 * Reads SetUserStateResult elements into NewUserStateSendResult objects: UserId, UserName, CompanyId, UserStateHistoryId,
 * UserStateConfigurationId, UserStateCode, UserStateDescription, UserStateColor, UserStateAction,
 * UserMacroStateId, UserMacroStateCode, UserMacroStateDescription, UserMacroStateColor,
 * UserStateUTCDateEpoch (seconds), Notes, Latitude, Longitude, plus Success and ErrorMessage.
 */
public class GetNewUserStateSendResultXMLHandler extends QuatenusRowXmlHandler<NewUserStateSendResult> {

    public GetNewUserStateSendResultXMLHandler(List<NewUserStateSendResult> rows, QuatenusEncryptedResult result) {
        super(rows, "SetUserStateResult", result);
    }

    @Override
    protected NewUserStateSendResult newRow() {
        NewUserStateSendResult row = new NewUserStateSendResult();
        row.setLocationId(-1L);
        row.setSyncDate(-1L);
        return row;
    }

    @Override
    protected void setField(NewUserStateSendResult row, String name) {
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
            row.setUserStateUTCDateEpoch(getCurrentValueAsLong());
        } else if (name.equals("Notes")) {
            row.setNotes(getCurrentValueAsString().trim());
        } else if (name.equals("Latitude")) {
            row.setLatitude(getCurrentValueAsNumber().doubleValue());
        } else if (name.equals("Longitude")) {
            row.setLongitude(getCurrentValueAsNumber().doubleValue());
        } else if (name.equals("Success")) {
            row.setSuccess(getCurrentValueAsBoolean());
        } else if (name.equals("ErrorMessage")) {
            row.setErrorMessage(getCurrentValueAsString().trim());
        }
    }
}
