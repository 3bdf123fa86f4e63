/*
 * Turns the TokenResult root element of a login reply into one QuatenusToken appended to the given
 * list.
 */
package com.dornevan.xml;

import com.dornevan.dal.QuatenusToken;

import java.util.List;

/**
 * Reads the login reply:
 * {@code <TokenResult><Token>..</Token><UserId>7</UserId><ErrorMessage/></TokenResult>}.
 */
public class QuatenusTokenXmlHandler extends QuatenusRowXmlHandler<QuatenusToken> {

    public QuatenusTokenXmlHandler(List<QuatenusToken> results, QuatenusEncryptedResult result) {
        super(results, "TokenResult", result);
    }

    @Override
    protected QuatenusToken newRow() {
        return new QuatenusToken();
    }

    @Override
    protected void setField(QuatenusToken row, String name) {
        if (name.equals("Token")) {
            // Trimmed, so whitespace around the token text is dropped.
            row.setToken(getCurrentValueAsString().trim());
        } else if (name.equals("UserId")) {
            Integer userId = getCurrentValueAsIntOrNull();
            // An empty UserId is stored as -1, so a reply that carries only an ErrorMessage yields
            // user id -1.
            row.setUserId(userId == null ? -1 : userId);
        } else if (name.equals("ErrorMessage")) {
            row.setErrorMessage(getCurrentValueAsString().trim());
        }
    }
}
