package com.dornevan.web.readers;

import android.content.Context;

import com.dornevan.dal.QuatenusToken;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.QuatenusSystem;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusTokenXmlHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Obtains the session token of the user whose server, user name and password are in the
 * preferences, by logging in to the server. Every other call then sends the token instead of the
 * credentials.
 * <p>
 * A token obtained is kept in the preferences (setUserToken, in memory until the preferences are
 * saved), so getToken()/getBestToken() return it afterwards. A failed read leaves the stored token
 * as it was, and the token given by the caller then holds the reason in its error message.
 */
public class QuatenusTokenReader {

    private static final String LOG_TAG = "QuatenusTokenReader";

    /** Path of the login call, appended to the server address. */
    public static final String TOKEN_PATH = "/Quatenus10/QDats/SrvAuthentication.svc/GetToken";

    /** One login at a time: several synchronizations may find an expired token together. */
    private static final Object LOCK = new Object();

    public QuatenusTokenReader() {
    }

    /**
     * Same as {@link #read(Context, ApplicationPreferences, QuatenusToken, boolean)} without a
     * token to fill; the result is read from the preferences afterwards.
     */
    public boolean read(Context context, ApplicationPreferences preferences, boolean force) {
        return read(context, preferences, null, force);
    }

    /**
     * Makes sure the preferences hold a valid token.
     *
     * @param token when not null, receives the token read (or the stored one), its user id and,
     *              on failure, the error message for the user
     * @param force when false, a valid stored token is used as is; when true the server is always
     *              asked for a new one (the stored token was refused)
     * @return true when a valid token was obtained
     */
    public boolean read(Context context, ApplicationPreferences preferences, QuatenusToken token, boolean force) {
        synchronized (LOCK) {
            QuatenusToken stored = preferences.getToken();
            if (!force && stored != null && stored.isValid()) {
                copy(stored, token);
                return true;
            }

            QuatenusToken read = requestToken(context, preferences);
            if (read.isValid()) {
                preferences.setUserToken(context, read);
            }
            copy(read, token);
            return read.isValid();
        }
    }

    /**
     * Logs in with the preferences' credentials. Never null: a failure gives an invalid token with
     * the error message set.
     */
    private QuatenusToken requestToken(Context context, ApplicationPreferences preferences) {
        QuatenusToken result = new QuatenusToken();
        String server = preferences.getUrl();
        if (server == null || server.trim().length() == 0) {
            result.setErrorMessage("No server address is set.");
            return result;
        }
        String url = stripTrailingSlash(server.trim()) + TOKEN_PATH;

        FormBody body = new FormBody.Builder()
                .add("userName", nullToEmpty(preferences.getUserName()))
                .add("password", nullToEmpty(preferences.getPassword()))
                .add("applicationName", nullToEmpty(getApplicationName(context)))
                .add("cultureInfo", QuatenusSystem.getCultureInfo())
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
            String reply = QuatenusWSUtils.getResponseString(response);
            if (!response.isSuccessful() || reply == null || reply.trim().length() == 0) {
                result.setErrorMessage(String.format("The server refused the login (HTTP %d %s).",
                        response.code(), response.message()));
                return result;
            }
            List<QuatenusToken> tokens = new ArrayList<>();
            QuatenusEncryptedResult encryptedResult = new QuatenusEncryptedResult();
            encryptedResult.setXml(reply);
            QuatenusWSUtils.parseXML(reply, new QuatenusTokenXmlHandler(tokens, encryptedResult));
            if (tokens.isEmpty()) {
                result.setErrorMessage("The server gave no token.");
                return result;
            }
            QuatenusToken token = tokens.get(0);
            if (!token.isValid() && (token.getErrorMessage() == null || token.getErrorMessage().length() == 0)) {
                token.setErrorMessage("The server gave no token.");
            }
            return token;
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, e.toString());
            result.setErrorMessage("Could not reach the server " + server + ": "
                    + (e.getMessage() != null ? e.getMessage() : e.toString()));
            return result;
        }
    }

    /** The application's label, sent so the server knows which app logs in; may be null. */
    private static String getApplicationName(Context context) {
        try {
            CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
            return label == null ? null : label.toString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void copy(QuatenusToken from, QuatenusToken to) {
        if (to == null || from == null || to == from) {
            return;
        }
        to.setToken(from.getToken());
        to.setUserId(from.getUserId());
        to.setErrorMessage(from.getErrorMessage());
    }

    private static String stripTrailingSlash(String url) {
        String value = url;
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
