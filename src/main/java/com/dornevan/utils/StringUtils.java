package com.dornevan.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** The first letter in upper case, e.g. "tasks" gives "Tasks". Null and "" are returned as given. */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /** Index of the first entry equal to value, or -1 (also for a null array). */
    public static int findStringInArray(CharSequence[] array, String value) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null ? value == null : array[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Lower case without accents, for searching: "Ândré" gives "andre". Null gives "".
     */
    public static String normalizeString(String text) {
        if (text == null) {
            return "";
        }
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.getDefault());
    }
}
