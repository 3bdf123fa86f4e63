package com.dornevan.soap.helpers;

import com.dornevan.preferences.ApplicationPreferences;

/**
 * Base of the classes that produce one SOAP request envelope. QuatenusWSUtils.executeSoapRequest
 * posts whatever getSoapEnvelope returns.
 */
public abstract class QuatenusSoapHelper {

    /**
     * Preferences given by the caller; subclasses read the session token from here.
     */
    protected ApplicationPreferences preferences;

    protected QuatenusSoapHelper(ApplicationPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The complete SOAP envelope text to send.
     */
    public abstract String getSoapEnvelope();
}
