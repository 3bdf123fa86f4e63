package com.dornevan.web.retrofit.xml;

import android.content.Context;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.retrofit.xml.dal.PerformPasswordChangeResult;
import com.dornevan.web.retrofit.xml.dal.RequestForPasswordChangeResult;
import com.dornevan.web.retrofit.xml.envelope.PerformPasswordChange;
import com.dornevan.web.retrofit.xml.envelope.RequestForPasswordChange;

import java.io.IOException;

/**
 * The authentication SOAP service: the two steps of a password change.
 */
public class QuatenusXMLWebServices extends BaseXMLWebServices {

    private static final String SRV_AUTHENTICATION_SOAP = "/Quatenus10/QDats/SrvAuthentication.svc/soap";
    private static final String ACTION_REQUEST_FOR_PASSWORD_CHANGE = "urn:ISrvAuthentication/RequestForPasswordChange";
    private static final String ACTION_PERFORM_PASSWORD_CHANGE = "urn:ISrvAuthentication/PerformPasswordChange";

    private static final QuatenusXMLWebServices INSTANCE = new QuatenusXMLWebServices();

    public static QuatenusXMLWebServices get() {
        return INSTANCE;
    }

    /**
     * Step 1: sends the encoded current and new passwords; the reply tells where the code was
     * sent. Null when the server gave no reply body.
     */
    public RequestForPasswordChangeResult requestForPasswordChange(String serverUrl, RequestForPasswordChange request) throws Exception {
        String reply = post(serverUrl, ACTION_REQUEST_FOR_PASSWORD_CHANGE, request.getSoapEnvelope());
        return reply == null ? null : RequestForPasswordChangeResult.parse(reply);
    }

    /**
     * Step 2: sends the received code for the change request. Null when the server gave no reply
     * body.
     */
    public PerformPasswordChangeResult performPasswordChange(String serverUrl, PerformPasswordChange request) throws Exception {
        String reply = post(serverUrl, ACTION_PERFORM_PASSWORD_CHANGE, request.getSoapEnvelope());
        return reply == null ? null : PerformPasswordChangeResult.parse(reply);
    }

    private String post(String serverUrl, String soapAction, final String envelope) throws IOException {
        Context context = QuatenusBaseApplication.get().getApplicationContext();
        String url = serverUrl + SRV_AUTHENTICATION_SOAP;
        return new QuatenusWSUtils().executeSoapRequest(context, AppPrefs.get(context), url, soapAction,
                new com.dornevan.soap.helpers.QuatenusSoapHelper(AppPrefs.get(context)) {
                    @Override
                    public String getSoapEnvelope() {
                        return envelope;
                    }
                }, false, null);
    }
}
