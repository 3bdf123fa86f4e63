package com.dornevan.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.R;
import com.dornevan.dal.QuatenusToken;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection and session settings shared by every module: server URL, communication server,
 * signed-in user, company, time zone and the server token.
 * <p>
 * One instance per process. Setters change the values in memory only; save() writes them to the
 * application's default SharedPreferences file and load() reads them back, discarding unsaved
 * changes. The keys are listed in {@link Keys}; "url", "urlcommserver" and "portcommserver" are
 * the same keys the advanced preference screen uses.
 */
public class ApplicationPreferences {

    /**
     * SharedPreferences keys.
     */
    public static final class Keys {
        public static final String URL = "url";
        public static final String URL_COMMUNICATION_SERVER = "urlcommserver";
        public static final String COMMUNICATION_PORT = "portcommserver";
        public static final String USER_NAME = "user";
        public static final String PASSWORD = "password";
        public static final String USER_DISPLAY_NAME = "userdisplayname";
        public static final String USER_ID = "userid";
        /** Also written by the company choice (ManageableCompaniesActivity) and the task list's switch. */
        public static final String COMPANY_ID = "companies";
        public static final String TIME_ZONE_ID = "timezoneid";
        public static final String COMPANY_COUNTRY_ISO3166_ALPHA2_CODE = "companycountryiso3166alpha2code";
        public static final String LOGIN_SUCCESSFULLY = "loginsuccessfully";
        public static final String TOKEN = "token";
        public static final String TOKEN_USER_ID = "tokenuserid";

        static final String[] ALL = {URL, URL_COMMUNICATION_SERVER, COMMUNICATION_PORT, USER_NAME,
                PASSWORD, USER_DISPLAY_NAME, USER_ID, COMPANY_ID, TIME_ZONE_ID,
                COMPANY_COUNTRY_ISO3166_ALPHA2_CODE, LOGIN_SUCCESSFULLY, TOKEN, TOKEN_USER_ID};

        private Keys() {
        }
    }

    /**
     * Values used when a key is not stored. An id of 0 means no user or company.
     */
    public static final class Defaults {
        public static final int USER_ID = 0;
        public static final int COMPANY_ID = 0;
        public static final int TOKEN_USER_ID = -1;

        private Defaults() {
        }
    }

    private static volatile ApplicationPreferences instance;

    private final Context context;

    private volatile String url;
    private volatile String urlCommunicationServer;
    private volatile String communicationPort;
    private volatile String userName;
    private volatile String password;
    private volatile String userDisplayName;
    private volatile int userId;
    private volatile int companyId;
    private volatile String timeZoneId;
    private volatile String companyCountryIso3166Alpha2Code;
    private volatile boolean loginSuccessfully;
    private volatile QuatenusToken token;

    /**
     * Per-process flag; it is never stored, so the market check runs again after a restart.
     */
    private volatile boolean hasCheckedMarket;
    /** Whether isValid also requires a chosen company; set by the application, not stored. */
    private volatile boolean validateCompany = true;

    private ApplicationPreferences(Context context) {
        this.context = context;
        load();
    }

    /**
     * The first call fixes the context (its application context is kept); later calls return the
     * same instance whatever context they pass.
     */
    public static ApplicationPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (ApplicationPreferences.class) {
                if (instance == null) {
                    Context appContext = context.getApplicationContext();
                    instance = new ApplicationPreferences(appContext != null ? appContext : context);
                }
            }
        }
        return instance;
    }

    /**
     * Uses the running QuatenusBaseApplication when no instance exists yet.
     *
     * @throws IllegalStateException when there is neither an instance nor a running application
     */
    public static ApplicationPreferences getInstance() {
        if (instance == null) {
            QuatenusBaseApplication application = QuatenusBaseApplication.get();
            if (application == null) {
                throw new IllegalStateException(
                        "ApplicationPreferences.getInstance(Context) has not been called yet");
            }
            return getInstance(application);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    private SharedPreferences getSharedPreferences() {
        // Same file as PreferenceManager.getDefaultSharedPreferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    /**
     * Replaces every value in memory with the stored one, or the default when none is stored.
     */
    public synchronized void load() {
        SharedPreferences prefs = getSharedPreferences();
        // Until a login stores one, the server is the first one login offers.
        url = prefs.getString(Keys.URL, context.getString(R.string.default_server_url));
        urlCommunicationServer = prefs.getString(Keys.URL_COMMUNICATION_SERVER, "");
        communicationPort = prefs.getString(Keys.COMMUNICATION_PORT, "");
        userName = decodedUserName(prefs.getString(Keys.USER_NAME, ""));
        password = prefs.getString(Keys.PASSWORD, "");
        userDisplayName = prefs.getString(Keys.USER_DISPLAY_NAME, "");
        userId = prefs.getInt(Keys.USER_ID, Defaults.USER_ID);
        companyId = prefs.getInt(Keys.COMPANY_ID, Defaults.COMPANY_ID);
        timeZoneId = prefs.getString(Keys.TIME_ZONE_ID, "");
        companyCountryIso3166Alpha2Code = prefs.getString(Keys.COMPANY_COUNTRY_ISO3166_ALPHA2_CODE, "");
        loginSuccessfully = prefs.getBoolean(Keys.LOGIN_SUCCESSFULLY, false);
        token = new QuatenusToken(prefs.getString(Keys.TOKEN, ""),
                prefs.getInt(Keys.TOKEN_USER_ID, Defaults.TOKEN_USER_ID));
    }

    /**
     * The user name is stored encoded by QuatenusCrypt, the form the older splash screen decodes. A
     * value this device can't decode counts as no user, as it does for that splash screen.
     */
    private String decodedUserName(String stored) {
        try {
            return com.dornevan.crypt.QuatenusCrypt.getInstance().decode(context, stored);
        } catch (java.security.GeneralSecurityException | java.io.IOException e) {
            LogUtils.printException(e);
            return "";
        }
    }

    /**
     * Writes every value synchronously.
     *
     * @return false when the file could not be written
     */
    public synchronized boolean save() {
        QuatenusToken currentToken = token;
        return getSharedPreferences().edit()
                .putString(Keys.URL, url)
                .putString(Keys.URL_COMMUNICATION_SERVER, urlCommunicationServer)
                .putString(Keys.COMMUNICATION_PORT, communicationPort)
                .putString(Keys.USER_NAME, com.dornevan.crypt.QuatenusCrypt.getInstance().encode(context, userName))
                .putString(Keys.PASSWORD, password)
                .putString(Keys.USER_DISPLAY_NAME, userDisplayName)
                .putInt(Keys.USER_ID, userId)
                .putInt(Keys.COMPANY_ID, companyId)
                .putString(Keys.TIME_ZONE_ID, timeZoneId)
                .putString(Keys.COMPANY_COUNTRY_ISO3166_ALPHA2_CODE, companyCountryIso3166Alpha2Code)
                .putBoolean(Keys.LOGIN_SUCCESSFULLY, loginSuccessfully)
                .putString(Keys.TOKEN, currentToken.getToken())
                .putInt(Keys.TOKEN_USER_ID, currentToken.getUserId())
                .commit();
    }

    /**
     * Removes every stored value of this class and resets the values in memory to the defaults.
     * Other keys of the same file are left alone.
     */
    public synchronized void clearAll() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        for (String key : Keys.ALL) {
            editor.remove(key);
        }
        editor.commit();
        load();
    }

    // ------------------------------------------------------------------ server

    /** Base URL of the web server, for example "http://server.example". Empty when not set. */
    public String getUrl() {
        return url;
    }

    public ApplicationPreferences setUrl(String url) {
        this.url = url == null ? "" : url;
        return this;
    }

    /** URL of the communication server that receives events. Empty when not set. */
    public String getUrlCommunicationServer() {
        return urlCommunicationServer;
    }

    public ApplicationPreferences setUrlCommunicationServer(String urlCommunicationServer) {
        this.urlCommunicationServer = urlCommunicationServer == null ? "" : urlCommunicationServer;
        return this;
    }

    /** Port of the communication server, kept as text as typed. Empty when not set. */
    public String getCommunicationPort() {
        return communicationPort;
    }

    public ApplicationPreferences setCommunicationPort(String communicationPort) {
        this.communicationPort = communicationPort == null ? "" : communicationPort;
        return this;
    }

    // ------------------------------------------------------------------ user

    /** Login name of the user. */
    public String getUserName() {
        return userName;
    }

    public ApplicationPreferences setUserName(String userName) {
        this.userName = userName == null ? "" : userName;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public ApplicationPreferences setPassword(String password) {
        this.password = password == null ? "" : password;
        return this;
    }

    /** Name of the user as shown to people, as opposed to the login name. */
    public String getUserDisplayName() {
        return userDisplayName;
    }

    public ApplicationPreferences setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName == null ? "" : userDisplayName;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public ApplicationPreferences setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    /** Id of the company currently worked on; 0 when none is chosen. */
    public int getCompanyId() {
        return companyId;
    }

    public ApplicationPreferences setCompanyId(int companyId) {
        this.companyId = companyId;
        return this;
    }

    /** Windows time zone id of the user, as sent by the server (for example "GMT Standard Time"). */
    public String getTimeZoneId() {
        return timeZoneId;
    }

    public ApplicationPreferences setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId == null ? "" : timeZoneId;
        return this;
    }

    public String getCompanyCountryIso3166Alpha2Code() {
        return companyCountryIso3166Alpha2Code;
    }

    public ApplicationPreferences setCompanyCountryIso3166Alpha2Code(String code) {
        this.companyCountryIso3166Alpha2Code = code == null ? "" : code;
        return this;
    }

    /** True once a login completed; false until then and after clearAll. */
    public boolean isLoginSuccessfully() {
        return loginSuccessfully;
    }

    public ApplicationPreferences setLoginSuccessfully(boolean loginSuccessfully) {
        this.loginSuccessfully = loginSuccessfully;
        return this;
    }

    public boolean isHasCheckedMarket() {
        return hasCheckedMarket;
    }

    public ApplicationPreferences setHasCheckedMarket(boolean hasCheckedMarket) {
        this.hasCheckedMarket = hasCheckedMarket;
        return this;
    }

    // ------------------------------------------------------------------ token

    /** The server token of the user; never null, empty (not valid) when none was obtained. */
    public QuatenusToken getToken() {
        return token;
    }

    /**
     * The token to send with a request. The application holds a single user token, so this is the
     * same token as getToken(); never null.
     */
    public QuatenusToken getBestToken() {
        return token;
    }

    /**
     * Keeps the token, like the other setters, in memory until save(). A null token clears it.
     */
    public synchronized ApplicationPreferences setUserToken(Context context, QuatenusToken token) {
        this.token = token != null ? token : new QuatenusToken();
        return this;
    }

    /**
     * After a password change: stores the token returned by the server and the new password at
     * once, keeping the token's user.
     */
    public synchronized void changeCredentials(String newToken, String newPassword) {
        this.token = new QuatenusToken(newToken, token.getUserId());
        setPassword(newPassword);
        save();
    }

    // ------------------------------------------------------------------ checks and reports

    /** Whether {@link #isValid(Context, boolean)} requires a company id above 0 (default true). */
    public ApplicationPreferences setValidateCompany(boolean validateCompany) {
        this.validateCompany = validateCompany;
        return this;
    }

    /** True when the server is reached over TLS (an https URL); screens then show a key icon. */
    public boolean hasSecureConnection() {
        return url.trim().toLowerCase(java.util.Locale.US).startsWith("https://");
    }

    /**
     * True when the preferences are enough to talk to the server: a URL, a user name and a valid
     * token. With survivesOtherModuleFalls a missing token is accepted when a login with the
     * stored credentials has already succeeded, because a new token can be read with them after
     * another module dropped the current one.
     */
    public boolean isValid(Context context, boolean survivesOtherModuleFalls) {
        if (url.trim().length() == 0 || userName.trim().length() == 0) {
            return false;
        }
        if (validateCompany && companyId <= 0) {
            return false;
        }
        if (token.isValid()) {
            return true;
        }
        return survivesOtherModuleFalls && loginSuccessfully && password.length() > 0;
    }

    /**
     * The values in memory as JSON, keyed like the stored preferences, for diagnostic reports.
     * The password and the token are left out.
     */
    public JSONObject getAllJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(Keys.URL, url);
            json.put(Keys.URL_COMMUNICATION_SERVER, urlCommunicationServer);
            json.put(Keys.COMMUNICATION_PORT, communicationPort);
            json.put(Keys.USER_NAME, userName);
            json.put(Keys.USER_DISPLAY_NAME, userDisplayName);
            json.put(Keys.USER_ID, userId);
            json.put(Keys.COMPANY_ID, companyId);
            json.put(Keys.TIME_ZONE_ID, timeZoneId);
            json.put(Keys.COMPANY_COUNTRY_ISO3166_ALPHA2_CODE, companyCountryIso3166Alpha2Code);
            json.put(Keys.LOGIN_SUCCESSFULLY, loginSuccessfully);
            json.put(Keys.TOKEN_USER_ID, token.getUserId());
        } catch (JSONException e) {
            LogUtils.printException(e);
        }
        return json;
    }

    /**
     * Device and application facts (brand, model, Android version, application name and version)
     * as JSON, for diagnostic reports.
     */
    public JSONObject getDeviceInfoJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", DeviceUtils.getDeviceBrand());
            json.put("model", DeviceUtils.getDeviceModel());
            json.put("osVersion", DeviceUtils.getDeviceOSVersion());
            json.put("appName", DeviceUtils.getAppName(context));
            json.put("appVersion", DeviceUtils.getAppVersion(context));
        } catch (JSONException e) {
            LogUtils.printException(e);
        }
        return json;
    }
}
