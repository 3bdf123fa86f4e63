/*
 * Holds the constants for a content provider and its preferences. These are the path segment for
 * manageable companies, a method that joins the preferences authority to that segment to form a
 * content URI, integer codes, and a shared-preferences file name. Each nested class has a private
 * constructor, so it works only as a namespace.
 */
package com.lorlarel.base.preferences;

import android.content.Context;
import android.net.Uri;

import com.dornevan.preferences.PreferenceConstants;

public class ProviderConstants {

    public static class AUTHORITY {

        public static class PARTS {
            public static final String MANAGEABLE_COMPANIES = "manageablecompanies";

            private PARTS() {
            }
        }

        private AUTHORITY() {
        }
    }

    public static class URIS {

        private URIS() {
        }

        public static Uri getManageableCompanies(Context context) {
            return Uri.parse("content://" + PreferenceConstants.URI.getPreferencesAuthority(context) + "/" + AUTHORITY.PARTS.MANAGEABLE_COMPANIES);
        }

        public static class CODE {

            /**
             * The codes are spaced by ten (30, 40, 50, 60), so each one is distinct.
             */
            public static final int MANAGEABLE_COMPANIES_CODE = 30;
            public static final int GEO_AREAS = 40;
            public static final int GEO_OBJECTS = 50;
            public static final int USER_STATE = 60;
            private CODE() {
            }
        }
    }

    public static class SharedPreferences {
        public final static String MANAGEABLE_COMPANIES = "com.lorlarel_maneageablecompanies";

        private SharedPreferences() {
        }

    }
}
