package com.dornevan.userstate.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.contract.IUserStatePreference;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.utils.LogUtils;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Helpers of the user state screens and widgets: the stored last state of a user, the elapsed
 * time of a state, the refresh broadcasts and the widget timers.
 * <p>
 * Broadcasts (restricted to this application's package):
 * <ul>
 * <li>{@link #ACTION_REFRESH_ALL}: the stored states changed, screens and widgets show them again;</li>
 * <li>{@link #ACTION_UPDATE_INTERVAL}: the refresh timer ticked, the widget loads the states;</li>
 * <li>{@link #ACTION_UPDATE_CLOCK}: once a minute, the widget updates the elapsed times.</li>
 * </ul>
 */
public final class UserStateUtils {

    private static final String LOG_TAG = "UserStateUtils";

    public static final String ACTION_REFRESH_ALL = "com.dornevan.userstates.ws_refresh_all";
    public static final String ACTION_UPDATE_INTERVAL = "com.dornevan.userstates.update_interval";
    public static final String ACTION_UPDATE_CLOCK = "com.dornevan.userstates.listviewupdate_clock";
    public static final String ACTION_FINISH_LOADING = "com.dornevan.userstates.widget4x4.finish_loading";
    public static final String ACTION_TOAST_MESSAGE = "com.dornevan.userstates.listview.toast_message";

    /**
     * Minutes between two refreshes of the user state widget, by the index the refresh interval
     * preference stores (the entries of R.array.user_state_widget_refresh_interval).
     */
    private static final int[] REFRESH_INTERVAL_MINUTES = {1, 5, 15, 30};

    private static final int DEFAULT_REFRESH_INTERVAL_INDEX = 1;

    private static final int REQUEST_PREFERENCES_TIMER = 4101;
    private static final int REQUEST_CLOCK_TIMER = 4102;

    /** Date of a state start, in the device's locale and time zone. */
    public static final DateFormat dateFormatLocal = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

    /** Time of a state start, in the device's locale and time zone. */
    public static final DateFormat timeFormatLocal = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

    private UserStateUtils() {
    }

    /**
     * The stored last state of the user. Never null: a user without a stored state gives a state
     * of that user without a configuration (no name, not valid).
     */
    public static UserStateInfo readLastUserState(Context context, int userId) {
        return UserStateInfo.readFromSharedPreferences(context, userId);
    }

    /** Tells the screens and widgets that the stored states changed. */
    public static void broadcastToRefresh(Context context) {
        sendBroadcast(context, ACTION_REFRESH_ALL);
    }

    static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * The time from fromMillis to toMillis as text: "1d 02:05" (days only when there are any),
     * with seconds ("02:05:09") when withSeconds is set. A negative span counts as zero.
     */
    public static String getElappsedString(Context context, long fromMillis, long toMillis, boolean withSeconds) {
        long totalSeconds = Math.max(0L, (toMillis - fromMillis) / 1000L);
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        String time = withSeconds
                ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", hours, minutes);
        return days > 0 ? String.format(Locale.US, "%dd %s", days, time) : time;
    }

    /** Time since the state started, up to now (minutes). */
    private static String getElapsedSinceStart(Context context, UserStateInfo info) {
        return getElappsedString(context, info.getUserStateUTCDateEpoch() * 1000L, System.currentTimeMillis(), false);
    }

    /** Shows in the widget row's view viewId the time the user has been in the state. */
    public static void updateClock(RemoteViews views, UserStateInfo info, Context context, int viewId) {
        views.setTextViewText(viewId, getElapsedSinceStart(context, info));
    }

    /** Shows in textView the time the user has been in the state. */
    public static void updateClock(TextView textView, UserStateInfo info, Context context, int viewId) {
        textView.setText(getElapsedSinceStart(context, info));
    }

    // ------------------------------------------------------------------ timers

    private static AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent getTimerIntent(Context context, String action, int requestCode) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /** Minutes between refreshes, from the refresh interval preference (index) when there is one. */
    static int getRefreshIntervalMinutes(Context context) {
        int index = DEFAULT_REFRESH_INTERVAL_INDEX;
        try {
            IUserStatePreference preference = ServiceFactory.getInstance().getService(IUserStatePreference.class, context);
            if (preference != null) {
                index = preference.getRefreshInterval();
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, "No user state preferences: " + e);
        }
        if (index < 0 || index >= REFRESH_INTERVAL_MINUTES.length) {
            index = DEFAULT_REFRESH_INTERVAL_INDEX;
        }
        return REFRESH_INTERVAL_MINUTES[index];
    }

    /** Starts (or restarts) the timer that refreshes the user state widget at the chosen interval. */
    public static void startPreferencesTimer(Context context) {
        long interval = getRefreshIntervalMinutes(context) * 60L * 1000L;
        getAlarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval,
                getTimerIntent(context, ACTION_UPDATE_INTERVAL, REQUEST_PREFERENCES_TIMER));
    }

    public static void cancelPreferencesTimer(Context context) {
        getAlarmManager(context).cancel(getTimerIntent(context, ACTION_UPDATE_INTERVAL, REQUEST_PREFERENCES_TIMER));
    }

    /** Starts the once-a-minute timer that updates the elapsed times of the user state widget. */
    public static void startWidget4x4TimerClock(Context context) {
        long interval = 60L * 1000L;
        getAlarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval,
                getTimerIntent(context, ACTION_UPDATE_CLOCK, REQUEST_CLOCK_TIMER));
    }

    public static void cancelWidget4x4TimerClock(Context context) {
        getAlarmManager(context).cancel(getTimerIntent(context, ACTION_UPDATE_CLOCK, REQUEST_CLOCK_TIMER));
    }
}
