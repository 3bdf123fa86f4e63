package com.dornevan.web.loaders;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.web.dal.RecoverPasswordForMobileAppResponse;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.RecoverPasswordForMobileAppXmlHandler;

/**
 * Asks a server to issue a new password for a user who cannot log in, identified by user name or
 * by phone number, with a reCAPTCHA token proving a person asked. The server address is the one
 * given (the user is not logged in, so the preferences may not hold it); no session is needed.
 */
public class RecoverPasswordForMobileAppLoader extends QuatenusWSGetLoader<RecoverPasswordForMobileAppResponse> {

    public static final String RECOVER_PASSWORD_PATH = "/Quatenus10/QDats/SrvAuthentication.svc/RecoverPasswordForMobileApp";

    private final String serverUrl;
    private final String userName;
    private final String phoneNumber;
    private final String captchaToken;

    /**
     * @param serverUrl    the server address; "http://" is added when it has no scheme
     * @param userName     the user's login, or "" when the phone number identifies the user
     * @param phoneNumber  the user's phone number, or "" when the user name identifies the user
     * @param captchaToken the reCAPTCHA token
     */
    public RecoverPasswordForMobileAppLoader(String serverUrl, String userName, String phoneNumber,
                                             String captchaToken) {
        this.serverUrl = serverUrl;
        this.userName = userName == null ? "" : userName;
        this.phoneNumber = phoneNumber == null ? "" : phoneNumber;
        this.captchaToken = captchaToken == null ? "" : captchaToken;
    }

    @Override
    protected String getUrl(Context context, ApplicationPreferences preferences) {
        return QuatenusUrlBuilder.forPath(serverUrl, RECOVER_PASSWORD_PATH)
                .addQueryParameter("userName", userName)
                .addQueryParameter("phoneNumber", phoneNumber)
                .addQueryParameter("captchaToken", captchaToken)
                .addQueryParameter("cultureInfo", QuatenusSystem.getCultureInfo())
                .build().toString();
    }

    @Override
    protected QuatenusDefaultHandler getXMLParser() {
        return new RecoverPasswordForMobileAppXmlHandler(collection, new QuatenusEncryptedResult());
    }
}
