package com.dornevan.web;

import android.content.Context;
import android.os.Looper;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The signed-in user's connection to the server.
 */
public final class QuatenusUserConnection {

    private static final String LOG_TAG = "QuatenusUserConnection";

    static final String SRV_FINISH_USER_CONNECTION = "/Quatenus10/QDats/SrvConfigurationsGet.svc/FinishUserConnection";

    private QuatenusUserConnection() {
    }

    /**
     * Tells the server that the user has left the app (the main screens stop or the user exits).
     * The session token stays valid, so synchronization goes on afterwards. Nothing is sent when
     * no user is signed in or the device is offline. Called on the main thread, the request is
     * made on a thread of its own; otherwise it runs on the calling thread.
     *
     * @return false when nothing could be told to the server (always false when the request was
     * handed to another thread)
     */
    public static boolean finishConnection(final Context context) {
        final ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
        if (!preferences.isLoginSuccessfully() || !preferences.getBestToken().isValid()
                || preferences.getUrl().isEmpty() || !NetworkUtils.isOnline(context)) {
            return false;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    send(context, preferences);
                }
            }, LOG_TAG).start();
            return false;
        }
        return send(context, preferences);
    }

    private static boolean send(Context context, ApplicationPreferences preferences) {
        String url = QuatenusWSUtils.addTokenToUrl(preferences.getUrl() + SRV_FINISH_USER_CONNECTION,
                preferences.getBestToken().getToken());
        Request request = new Request.Builder().url(url).build();
        try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
            String body = QuatenusWSUtils.getResponseString(response);
            return response.isSuccessful() && body != null && body.contains(">true<");
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, "finishConnection: " + e);
            return false;
        }
    }
}
