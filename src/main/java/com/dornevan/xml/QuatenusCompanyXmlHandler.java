/*
 * Builds one QuatenusCompany per Company element and appends it to the caller's list; the base
 * handler creates the row at the opening tag and routes each inner closing tag to setField.
 */
package com.dornevan.xml;

import com.dornevan.dal.QTheme;
import com.dornevan.dal.QuatenusCompany;

import java.util.List;

/**
 * Reads Company rows of the companies-for-application reply: CompanyId, Code, Name, UserType (one
 * character), HasAccessToUserStates.
 */
public class QuatenusCompanyXmlHandler extends QuatenusRowXmlHandler<QuatenusCompany> {

    public QuatenusCompanyXmlHandler(List<QuatenusCompany> companies, QuatenusEncryptedResult result) {
        super(companies, "Company", result);
    }

    @Override
    protected QuatenusCompany newRow() {
        return new QuatenusCompany();
    }

    @Override
    protected void setField(QuatenusCompany row, String name) {
        if (name.equals("CompanyId")) {
            row.setCompanyId(getCurrentValueAsInt());
        } else if (name.equals("Code")) {
            row.setCode(getCurrentValueAsString().trim());
        } else if (name.equals("Name")) {
            row.setCompanyName(getCurrentValueAsString().trim());
        } else if (name.equals("UserType")) {
            // Only the first character is kept; an empty UserType leaves the row's user type
            // untouched.
            Character userType = getCurrentValueAsCharOrNull();
            if (userType != null) {
                row.setUserType(userType);
            }
        } else if (name.equals("HasAccessToUserStates")) {
            row.setHasAccessToUserStates(getCurrentValueAsBoolean());
        } else if (name.equals("Theme")) {
            // The theme takes the company id read so far, so CompanyId must come before Theme in
            // the row for the id to be right; a null theme is stored as is, without a company id.
            QTheme theme = QTheme.fromJsonString(getCurrentValueAsString());
            if (theme != null) {
                theme.setCompanyId(row.getCompanyId());
            }
            row.setTheme(theme);
        }
    }
}
