/*
 * Builds the SOAP envelope for the first password change step. SoapBuilder serializes a
 * RequestForPasswordChange element that holds the old and new passwords exactly as given, plus the
 * culture info and the session token.
 */
package com.dornevan.web.retrofit.xml.envelope;

import com.dornevan.preferences.AppPrefs;
import com.dornevan.soap.SoapBuilder;
import com.dornevan.soap.SoapComplexElement;
import com.dornevan.soap.SoapSimpleElement;
import com.dornevan.system.QuatenusSystem;

/**
 * Body of the first password change step; both passwords are already encoded.
 */
public class RequestForPasswordChange {

    private final String oldPassword;
    private final String newPassword;

    public RequestForPasswordChange(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    public String getSoapEnvelope() {
        SoapComplexElement body = new SoapComplexElement("RequestForPasswordChange", null);
        body.addSoapElement(new SoapSimpleElement("oldPassword", null, oldPassword, null));
        body.addSoapElement(new SoapSimpleElement("newPassword", null, newPassword, null));
        body.addSoapElement(new SoapSimpleElement("cultureInfo", null, QuatenusSystem.getCultureInfo(), null));
        // The token is read when the envelope is built, not in the constructor, so an envelope
        // built after a token refresh carries the new token.
        body.addSoapElement(new SoapSimpleElement("token", null, AppPrefs.get().getBestToken().getToken(), null));
        return new SoapBuilder().buildSoap(body);
    }
}
