package com.dornevan.utils;

import java.util.Arrays;

/**
 * Array helpers.
 */
public final class QuatenusArrayUtils {

    private QuatenusArrayUtils() {
    }

    /** A new array with first's items followed by second's, of first's runtime type. */
    public static <T> T[] concatenate(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static boolean[] concatenate(boolean[] first, boolean[] second) {
        boolean[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /** Number of true entries; 0 for null. */
    public static int countCheckedItems(boolean[] items) {
        int count = 0;
        if (items != null) {
            for (boolean checked : items) {
                if (checked) {
                    count++;
                }
            }
        }
        return count;
    }
}
