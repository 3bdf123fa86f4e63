/*
 * Builds one QuatenusUser per User element and appends it to the given list via the base row
 * handler.
 */
package com.dornevan.xml;

import com.dornevan.dal.QuatenusUser;

import java.util.List;

/**
 * Reads User rows: UserId, Login, Name, Email.
 */
public class QuatenusUserXmlHandler extends QuatenusRowXmlHandler<QuatenusUser> {

    public QuatenusUserXmlHandler(List<QuatenusUser> users, QuatenusEncryptedResult result) {
        super(users, "User", result);
    }

    @Override
    protected QuatenusUser newRow() {
        return new QuatenusUser();
    }

    @Override
    protected void setField(QuatenusUser row, String name) {
        if (name.equals("UserId")) {
            // UserId must be an integer; an empty or non-numeric one is logged by the base
            // handler, and the row is still added.
            row.setUserId(getCurrentValueAsInt());
        } else if (name.equals("Login")) {
            row.setLogin(getCurrentValueAsString().trim());
        } else if (name.equals("Name")) {
            row.setName(getCurrentValueAsString().trim());
        } else if (name.equals("Email")) {
            row.setEmail(getCurrentValueAsString().trim());
        }
    }
}
