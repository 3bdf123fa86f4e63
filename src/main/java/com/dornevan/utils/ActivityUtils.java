package com.dornevan.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Activity helpers.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Keeps the activity in portrait on screens narrower than minWidthDp (their smallest width,
     * i.e. phones); wider screens follow the sensor.
     */
    public static void setOrientationForActivity(Activity activity, int minWidthDp) {
        Configuration configuration = activity.getResources().getConfiguration();
        if (configuration.smallestScreenWidthDp < minWidthDp) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
