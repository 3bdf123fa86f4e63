package com.dornevan.security.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Helpers of the security screens.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The form in which passwords are sent to the server: Base64 (standard alphabet, with
     * padding) of the UTF-8 bytes.
     */
    public static String encodeKey(String key) {
        if (key == null) {
            return null;
        }
        return Base64.encodeToString(key.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
