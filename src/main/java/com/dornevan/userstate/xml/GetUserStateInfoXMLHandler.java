/*
 * Reads each UserStateInfo element into a UserStateInfo; all field mapping comes from
 * UserStateInfoRowXmlHandler, and only the row type and its defaults are set here.
 */
package com.dornevan.userstate.xml;

import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.util.List;

/**
 * Reads UserStateInfo elements into UserStateInfo objects (the fields of UserStateInfoRowXmlHandler).
 */
public class GetUserStateInfoXMLHandler extends UserStateInfoRowXmlHandler<UserStateInfo> {

    public GetUserStateInfoXMLHandler(List<UserStateInfo> rows, QuatenusEncryptedResult result) {
        super(rows, "UserStateInfo", result);
    }

    @Override
    protected UserStateInfo newRow() {
        UserStateInfo row = new UserStateInfo();
        // Location and sync date start at -1 and keep that value when the reply leaves them out.
        row.setLocationId(-1L);
        row.setSyncDate(-1L);
        return row;
    }
}
