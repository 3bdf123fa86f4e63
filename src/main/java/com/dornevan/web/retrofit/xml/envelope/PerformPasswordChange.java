/*
 * Builds the SOAP envelope for the second password change step. SoapBuilder serializes a
 * PerformPasswordChange element that holds the public key from the first step's reply, the code
 * the user received, the culture info and the session token.
 */
package com.dornevan.web.retrofit.xml.envelope;

import com.dornevan.preferences.AppPrefs;
import com.dornevan.soap.SoapBuilder;
import com.dornevan.soap.SoapComplexElement;
import com.dornevan.soap.SoapSimpleElement;
import com.dornevan.system.QuatenusSystem;

/**
 * Body of the second password change step: the change request's public key and the code the user
 * received.
 */
public class PerformPasswordChange {

    private final String publicKey;
    private final String code;

    public PerformPasswordChange(String publicKey, String code) {
        this.publicKey = publicKey;
        this.code = code;
    }

    public String getSoapEnvelope() {
        SoapComplexElement body = new SoapComplexElement("PerformPasswordChange", null);
        body.addSoapElement(new SoapSimpleElement("publicKey", null, publicKey, null));
        body.addSoapElement(new SoapSimpleElement("code", null, code, null));
        body.addSoapElement(new SoapSimpleElement("cultureInfo", null, QuatenusSystem.getCultureInfo(), null));
        // The token is read from the preferences each time the envelope is built, so it is the one
        // getBestToken gives at send time, not at construction.
        body.addSoapElement(new SoapSimpleElement("token", null, AppPrefs.get().getBestToken().getToken(), null));
        return new SoapBuilder().buildSoap(body);
    }
}
