package com.dornevan.web.writers;

import android.content.Context;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.loaders.QuatenusUrlBuilder;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends an event (for example the SOS, event number 2) straight to the communication server that
 * receives the devices' events, as a GET of its fields: id (the device IMEI), re (the event
 * number), then the other fields (lat, lon, time, sp, hd, f, s, tz, n...), each value URL-encoded.
 * The communication server is the one of the preferences (urlcommserver and portcommserver). Any
 * reply counts as delivered.
 */
public class QuatenusEventSender {

    private final Context context;

    public QuatenusEventSender(Context context) {
        this.context = context;
    }

    /**
     * Sends the event on the calling thread.
     *
     * @param imei        the device id, sent as "id"
     * @param eventNumber the event number, sent as "re"
     * @param fields      the event's other fields; "id" and "re" in it are replaced by the two
     *                    arguments
     * @return true when the communication server answered
     * @throws IOException              when the server cannot be reached
     * @throws IllegalArgumentException when no valid communication server is set
     */
    public boolean sendEvent(String imei, int eventNumber, Map<String, String> fields) throws IOException {
        ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);
        String server = preferences.getUrlCommunicationServer();
        if (server == null || server.trim().length() == 0) {
            throw new IllegalArgumentException("No communication server is set");
        }
        String port = preferences.getCommunicationPort();
        String address = QuatenusUrlBuilder.normalizeServer(server);
        if (port != null && port.trim().length() > 0) {
            address = address + ":" + port.trim();
        }

        HttpUrl.Builder builder = QuatenusUrlBuilder.forPath(address, "/")
                .addQueryParameter("id", imei == null ? "" : imei)
                .addQueryParameter("re", String.valueOf(eventNumber));
        if (fields != null) {
            // Sorted so the same event always gives the same request.
            for (Map.Entry<String, String> field : new TreeMap<String, String>(fields).entrySet()) {
                if (field.getKey().equals("id") || field.getKey().equals("re")) {
                    continue;
                }
                builder.addQueryParameter(field.getKey(), field.getValue() == null ? "" : field.getValue());
            }
        }
        String url = builder.build().toString();

        Request request = new Request.Builder().url(url).get().build();
        try (Response response = NetworkUtils.getOKHttpClient(context, url).newCall(request).execute()) {
            // Read to the end so the server sees the exchange completed.
            QuatenusWSUtils.getResponseString(response);
            return true;
        }
    }
}
