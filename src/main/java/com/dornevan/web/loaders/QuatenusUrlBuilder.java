package com.dornevan.web.loaders;

import java.util.Locale;

import okhttp3.HttpUrl;

/**
 * Builds request URLs of the calls that name their parameters one by one: the server address, a
 * path and query parameters, each value URL-encoded.
 */
public final class QuatenusUrlBuilder {

    private QuatenusUrlBuilder() {
    }

    /**
     * The server address with "http://" added when it has no scheme, and without a trailing '/'.
     */
    public static String normalizeServer(String server) {
        String value = server == null ? "" : server.trim();
        if (value.length() < 4 || !value.substring(0, 4).toLowerCase(Locale.US).equals("http")) {
            value = "http://" + value;
        }
        while (value.endsWith("/")) {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }

    /**
     * A builder for server + path, to which the caller adds query parameters.
     *
     * @throws IllegalArgumentException when the server address is not a valid http(s) URL
     */
    public static HttpUrl.Builder forPath(String server, String path) {
        String url = normalizeServer(server) + path;
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("Not a valid server address: " + server);
        }
        return parsed.newBuilder();
    }
}
