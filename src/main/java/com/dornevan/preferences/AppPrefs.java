package com.dornevan.preferences;

import android.content.Context;

/**
 * Short form of ApplicationPreferences.getInstance.
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    /** Same as ApplicationPreferences.getInstance(). */
    public static ApplicationPreferences get() {
        return ApplicationPreferences.getInstance();
    }

    /** Same as ApplicationPreferences.getInstance(context). */
    public static ApplicationPreferences get(Context context) {
        return ApplicationPreferences.getInstance(context);
    }
}
