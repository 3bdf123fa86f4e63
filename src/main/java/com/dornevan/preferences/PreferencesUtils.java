package com.dornevan.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dornevan.utils.LogUtils;

/**
 * Reads and writes single application preferences through the preferences content provider
 * ({@link PreferenceConstants.URI#getApplicationPreferencesUri(Context)}), so the values are the
 * ones TeamEditionPreferences and the preference screens use, and a write notifies the observers
 * of that URI.
 */
public final class PreferencesUtils {

    private PreferencesUtils() {
    }

    /** Booleans travel through provider cursors as 1 (true) and 0 (false). */
    public static boolean booleanFromInt(int value) {
        return value != 0;
    }

    public static int intFromBoolean(boolean value) {
        return value ? 1 : 0;
    }

    public static void savePreference(Context context, String key, int value) {
        save(context, new PreferenceContainer(key, value, PreferenceType.INT));
    }

    public static void savePreference(Context context, String key, String value) {
        save(context, new PreferenceContainer(key, value, PreferenceType.STRING));
    }

    public static void savePreference(Context context, String key, boolean value) {
        save(context, new PreferenceContainer(key, value, PreferenceType.BOOLEAN));
    }

    /**
     * @return the stored int, or defaultValue when the key is not stored or holds no number
     */
    public static int readPreference(Context context, String key, int defaultValue) {
        Cursor cursor = query(context, key);
        if (cursor == null) {
            return defaultValue;
        }
        try {
            if (cursor.moveToFirst()) {
                int col = cursor.getColumnIndex(PreferenceConstants.Columns.VALUE);
                if (!cursor.isNull(col)) {
                    try {
                        return cursor.getInt(col);
                    } catch (NumberFormatException e) {
                        // stored as text that is not a number
                        return defaultValue;
                    }
                }
            }
            return defaultValue;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the stored value as text, or defaultValue when the key is not stored
     */
    public static String readPreference(Context context, String key, String defaultValue) {
        Cursor cursor = query(context, key);
        if (cursor == null) {
            return defaultValue;
        }
        try {
            if (cursor.moveToFirst()) {
                int col = cursor.getColumnIndex(PreferenceConstants.Columns.VALUE);
                if (!cursor.isNull(col)) {
                    return cursor.getString(col);
                }
            }
            return defaultValue;
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the stored boolean, or defaultValue when the key is not stored
     */
    public static boolean readPreference(Context context, String key, boolean defaultValue) {
        return booleanFromInt(readPreference(context, key, intFromBoolean(defaultValue)));
    }

    private static Cursor query(Context context, String key) {
        return context.getContentResolver().query(
                PreferenceConstants.URI.getApplicationPreferencesUri(context),
                new String[]{key}, null, null, null);
    }

    private static void save(Context context, PreferenceContainer container) {
        ContentValues values = new ContentValues();
        try {
            values.put(container.getKey(), container.toJsonString());
        } catch (Exception e) {
            LogUtils.printException(e);
            return;
        }
        context.getContentResolver().insert(
                PreferenceConstants.URI.getApplicationPreferencesUri(context), values);
    }
}
