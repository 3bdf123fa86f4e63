package com.dornevan.web.loaders;

import com.dornevan.web.QuatenusWSUtils;

import java.io.IOException;

import okhttp3.Response;

/**
 * The heartbeat of a Quatenus server: a GET without token whose reply body contains ">OK<" when
 * the address is a working Quatenus server. Used to validate a server address before it is saved
 * and to time the server before a synchronization.
 */
public class QuatenusHeartbeatLoader {

    /** Path of the heartbeat call, appended to the server address. */
    public static final String HEARTBEAT_PATH = "/Quatenus10/QDats/SrvHeartbeat.svc/Heartbeat";

    private final String server;

    /**
     * @param server the server address with its scheme, e.g. "http://127.0.0.1:8080"; a trailing
     *               '/' is ignored
     */
    public QuatenusHeartbeatLoader(String server) {
        String value = server == null ? "" : server.trim();
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        this.server = value;
    }

    /** The heartbeat URL of the server. */
    public String getServerUrl() {
        return server + HEARTBEAT_PATH;
    }

    /**
     * The reply body as text, or null when there is none or it cannot be read. Consumes the body.
     */
    public String getBodyFromResponse(Response response) {
        try {
            return QuatenusWSUtils.getResponseString(response);
        } catch (IOException e) {
            return null;
        }
    }
}
