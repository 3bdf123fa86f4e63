package com.dornevan.web;

import android.content.Context;

import com.dornevan.dal.QuatenusServerSettings;
import com.dornevan.dal.QuatenusUserPreferences;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.readers.QuatenusTokenReader;
import com.dornevan.xml.QuatenusDefaultHandler;
import com.dornevan.xml.QuatenusEncryptedResult;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

import org.xml.sax.SAXException;

/**
 * Reads small pieces of information from the Quatenus server: its clock, the signed-in user's
 * preferences and the server settings. Every call is a GET carrying the session token and
 * answered in XML; the calls run on the calling thread.
 */
public class QuatenusWSReader {

    static final String SRV_SERVER_DATE_EPOCH = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetServerDateEpoch";
    static final String SRV_USER_PREFERENCES = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetUserPreferences";
    static final String SRV_SERVER_SETTINGS = "/Quatenus10/QDats/SrvConfigurationsGet.svc/GetServerSettings";

    private static final int HTTP_FORBIDDEN = 403;

    private QuatenusWSReader() {
    }

    /**
     * Fills serverDate with the server's current time in epoch seconds (UTC), read from the
     * server's time service, so sync dates follow the server clock rather than the device clock.
     * <p>
     * On failure serverDate is left unchanged, callback.onError is called (when callback is not
     * null) and false is returned.
     */
    public static boolean loadServerDateEpoch(Context context,
                                              ApplicationPreferences preferences,
                                              ServerDateEpoch serverDate,
                                              QuatenusWSUtils.onWebServiceResult callback) {
        final Long[] epoch = {null};
        QuatenusDefaultHandler handler = new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
            @Override
            public void endMyElement(String uri, String localName, String name) {
                if (localName.equals("EpochDateTime") && valorActual.toString().trim().length() > 0) {
                    epoch[0] = getCurrentValueAsLong();
                }
                valorActual.setLength(0);
            }
        };
        String url = preferences.getUrl() + SRV_SERVER_DATE_EPOCH;
        String error = readXml(context, preferences, url, handler);
        if (error == null && epoch[0] == null) {
            error = "The server did not report its date (" + url + ")";
        }
        if (error != null) {
            if (callback != null) {
                callback.onError(error);
            }
            return false;
        }
        serverDate.setEpochDateTime(epoch[0]);
        return true;
    }

    /**
     * Reads the preferences of the token's user (user, company and time zone) into
     * userPreferences. On failure the user id stays -1, the error description is set and
     * callback.onError is called (when callback is not null).
     *
     * @return true when the server gave a user
     */
    public static boolean getUserPreferences(Context context,
                                             ApplicationPreferences preferences,
                                             final QuatenusUserPreferences userPreferences,
                                             QuatenusWSUtils.onWebServiceResult callback) {
        final QuatenusUserPreferences read = new QuatenusUserPreferences();
        QuatenusDefaultHandler handler = new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
            @Override
            public void endMyElement(String uri, String localName, String name) {
                String text = valorActual.toString().trim();
                if (text.length() > 0) {
                    if (localName.equals("UserId")) {
                        read.setUserId(getCurrentValueAsInt());
                    } else if (localName.equals("CompanyId")) {
                        read.setCompanyId(getCurrentValueAsInt());
                    } else if (localName.equals("TimeZoneId")) {
                        read.setTimeZoneId(text);
                    } else if (localName.equals("ErrorDescription")) {
                        read.setErrorDescription(text);
                    }
                }
                valorActual.setLength(0);
            }
        };
        String url = String.format("%s%s?cultureInfo=%s", preferences.getUrl(), SRV_USER_PREFERENCES,
                encode(QuatenusSystem.getCultureInfo()));
        String error = readXml(context, preferences, url, handler);
        if (error != null) {
            userPreferences.setErrorDescription(error);
            if (callback != null) {
                callback.onError(error);
            }
            return false;
        }
        userPreferences.setUserId(read.getUserId());
        userPreferences.setCompanyId(read.getCompanyId());
        userPreferences.setTimeZoneId(read.getTimeZoneId());
        userPreferences.setErrorDescription(read.getErrorDescription());
        if (read.getUserId() == -1 && callback != null && read.getErrorDescription().length() > 0) {
            callback.onError(read.getErrorDescription());
        }
        return read.getUserId() != -1;
    }

    /**
     * Reads the server settings (the communication server and its port) into serverSettings.
     * On failure serverSettings is left unchanged and callback.onError is called (when callback
     * is not null).
     */
    public static boolean loadServerSettings(Context context,
                                             ApplicationPreferences preferences,
                                             final QuatenusServerSettings serverSettings,
                                             QuatenusWSUtils.onWebServiceResult callback) {
        final QuatenusServerSettings read = new QuatenusServerSettings();
        QuatenusDefaultHandler handler = new QuatenusDefaultHandler(new QuatenusEncryptedResult()) {
            @Override
            public void endMyElement(String uri, String localName, String name) {
                String text = valorActual.toString().trim();
                if (localName.equals("QuatenusPrimaryCommServer")) {
                    read.setQuatenusPrimaryCommServer(text);
                } else if (localName.equals("QuatenusPrimaryCommServerPortNumber")) {
                    read.setQuatenusPrimaryCommServerPortNumber(text);
                }
                valorActual.setLength(0);
            }
        };
        String url = preferences.getUrl() + SRV_SERVER_SETTINGS;
        String error = readXml(context, preferences, url, handler);
        if (error != null) {
            if (callback != null) {
                callback.onError(error);
            }
            return false;
        }
        serverSettings.setQuatenusPrimaryCommServer(read.getQuatenusPrimaryCommServer());
        serverSettings.setQuatenusPrimaryCommServerPortNumber(read.getQuatenusPrimaryCommServerPortNumber());
        return true;
    }

    /**
     * GETs url with the session token and parses the reply with handler. A 403 reply makes the
     * token be read again once and the request repeated.
     *
     * @return null on success, otherwise the error message
     */
    static String readXml(Context context, ApplicationPreferences preferences, String url,
                          QuatenusDefaultHandler handler) {
        try {
            String body;
            Response response = get(context, preferences, url);
            try {
                if (response.code() == HTTP_FORBIDDEN) {
                    response.close();
                    new QuatenusTokenReader().read(context, preferences, true);
                    response = get(context, preferences, url);
                }
                if (!response.isSuccessful()) {
                    return String.format("HTTP %d %s (%s)", response.code(), response.message(), url);
                }
                body = QuatenusWSUtils.getResponseString(response);
            } finally {
                response.close();
            }
            if (body == null || body.trim().isEmpty()) {
                return "Empty reply (" + url + ")";
            }
            if (handler.getEncryptedResult() != null) {
                handler.getEncryptedResult().setXml(body);
            }
            QuatenusWSUtils.parseXML(body, handler);
            return null;
        } catch (IOException | SAXException | javax.xml.parsers.ParserConfigurationException
                 | RuntimeException e) {
            return "Could not read " + url + ": " + e;
        }
    }

    private static Response get(Context context, ApplicationPreferences preferences, String url)
            throws IOException {
        String withToken = QuatenusWSUtils.addTokenToUrl(url, preferences.getBestToken().getToken());
        Request request = new Request.Builder()
                .url(withToken)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        return NetworkUtils.getOKHttpClient(context, withToken).newCall(request).execute();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
