package com.dornevan.preferences;

import android.content.Context;
import android.net.Uri;

/**
 * Names shared by the preferences content provider and its clients.
 */
public final class PreferenceConstants {

    private PreferenceConstants() {
    }

    /**
     * Content URIs of the preferences provider. The authority is derived from the package name,
     * so it matches the provider declared with android:authorities="${applicationId}.preferences".
     */
    public static final class URI {

        /** Suffix appended to the package name to form the authority. */
        public static final String AUTHORITY_SUFFIX = ".preferences";

        /** Path of the application preferences (the default SharedPreferences file). */
        public static final String PATH_APPLICATION_PREFERENCES = "applicationpreferences";

        /**
         * Path segment appended to a changed URI when the provider notifies a completed write;
         * observers reload on it.
         */
        public static final String PATH_SAVE = "save";

        private URI() {
        }

        public static String getPreferencesAuthority(Context context) {
            return context.getPackageName() + AUTHORITY_SUFFIX;
        }

        /** content://&lt;package&gt;.preferences/applicationpreferences */
        public static Uri getApplicationPreferencesUri(Context context) {
            return new Uri.Builder()
                    .scheme("content")
                    .authority(getPreferencesAuthority(context))
                    .appendPath(PATH_APPLICATION_PREFERENCES)
                    .build();
        }
    }

    /**
     * Columns of the cursors returned by the provider: one row per stored preference.
     */
    public static final class Columns {
        public static final String KEY = "key";
        public static final String VALUE = "value";

        private Columns() {
        }
    }
}
