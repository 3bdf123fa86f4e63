/*
 * Parses the server's reply to a state change by reading each SetUserStateResult element into a
 * NewUserStateSendResult. Only Success and ErrorMessage are handled here; every other element name
 * goes to UserStateInfoRowXmlHandler.
 */
package com.dornevan.userstate.xml;

import com.dornevan.userstate.dataobj.NewUserStateSendResult;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

/**
 * Reads SetUserStateResult elements into NewUserStateSendResult objects: the fields of
 * UserStateInfoRowXmlHandler, plus Success and ErrorMessage.
 */
public class GetNewUserStateSendResultXMLHandler extends UserStateInfoRowXmlHandler<NewUserStateSendResult> {

    public GetNewUserStateSendResultXMLHandler(List<NewUserStateSendResult> rows, QuatenusEncryptedResult result) {
        super(rows, "SetUserStateResult", result);
    }

    @Override
    protected NewUserStateSendResult newRow() {
        NewUserStateSendResult row = new NewUserStateSendResult();
        // Location and sync date start at -1, the value UserStateLoadAsyncTask gives a location id
        // of 0, so a reply without them keeps -1 instead of 0.
        row.setLocationId(-1L);
        row.setSyncDate(-1L);
        return row;
    }

    @Override
    protected void setField(NewUserStateSendResult row, String name) {
        if (name.equals("Success")) {
            row.setSuccess(getCurrentValueAsBoolean());
        } else if (name.equals("ErrorMessage")) {
            row.setErrorMessage(getCurrentValueAsString().trim());
        } else {
            super.setField(row, name);
        }
    }
}
