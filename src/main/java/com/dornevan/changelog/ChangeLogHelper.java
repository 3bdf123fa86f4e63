package com.dornevan.changelog;

import android.content.Context;

import com.dornevan.R;
import com.dornevan.utils.DeviceUtils;

/**
 * The change log ("what is new") of the installed version, and whether this run is the first one
 * of a user (who then has nothing to compare with).
 */
public final class ChangeLogHelper {

    private static volatile boolean firstRun;

    private ChangeLogHelper() {
    }

    /**
     * Set by the splash screen: true when no user has logged in yet.
     */
    public static void setFirstRun(boolean isFirstRun) {
        firstRun = isFirstRun;
    }

    /**
     * The text shown by {@link ChangeLogActivity}: the installed version followed by its notes.
     */
    public static String getChangeLog(Context context) {
        return context.getString(R.string.changelog_version, DeviceUtils.getAppVersionOnly(context))
                + "\n\n" + context.getString(R.string.changelog_no_notes);
    }
}
