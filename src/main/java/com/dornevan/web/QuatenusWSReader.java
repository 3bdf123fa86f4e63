package com.dornevan.web;

import android.content.Context;

import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.NetworkUtils;

import java.util.Date;

import okhttp3.CacheControl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads small pieces of information from the Quatenus server.
 */
public class QuatenusWSReader {

    private QuatenusWSReader() {
    }

    /**
     * Fills serverDate with the server's current time in epoch seconds (UTC), taken from the
     * HTTP Date header of a request to the configured server URL, so sync dates follow the
     * server clock rather than the device clock. The request bypasses any HTTP cache so the
     * header is fresh.
     * <p>
     * On failure serverDate is left unchanged, callback.onError is called (when callback is not
     * null) and false is returned.
     */
    public static boolean loadServerDateEpoch(Context context,
                                              ApplicationPreferences preferences,
                                              ServerDateEpoch serverDate,
                                              QuatenusWSUtils.onWebServiceResult callback) {
        String url = preferences.getUrl();
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
                Date date = response.headers().getDate("Date");
                if (date == null) {
                    if (callback != null) {
                        callback.onError("The server did not report its date (" + url + ")");
                    }
                    return false;
                }
                serverDate.setEpochDateTime(date.getTime() / 1000L);
                return true;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError("Could not read the server date (" + url + "): " + e);
            }
            return false;
        }
    }
}
