package com.dornevan.userstate.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.dataobj.WidgetType;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.userstate.web.QuatenusUserStateInfoLoader;
import com.dornevan.utils.LogUtils;
import com.dornevan.web.QuatenusWSUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Loads the last states of the given users from the server (GetLastUserStatesByUserIds) and stores
 * each as the user's last state on the device. Then either the given runnable is posted to the
 * given handler, or the user state views are told:
 * <ul>
 * <li>{@link WidgetType#Widget4x1}: the screens showing the signed-in user's state
 * ({@link UserStateUtils#ACTION_REFRESH_ALL});</li>
 * <li>{@link WidgetType#Widget4x4}: the team widget ({@link UserStateUtils#ACTION_FINISH_LOADING}),
 * or, when the load failed, the widget's message ({@link UserStateUtils#ACTION_TOAST_MESSAGE});</li>
 * <li>{@link WidgetType#Both}: both.</li>
 * </ul>
 */
public class UserStateLoadAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String LOG_TAG = "UserStateLoadAsyncTask";

    private final Context context;
    private final List<Integer> userIds;
    /** When set, a failed load is reported to the user. */
    private final boolean notifyErrors;
    private final WidgetType widgetType;
    private final Handler handler;
    private final Runnable onFinished;
    private String errorMessage;

    public UserStateLoadAsyncTask(Context context, List<Integer> userIds, boolean notifyErrors, WidgetType widgetType) {
        this(context, userIds, notifyErrors, widgetType, null, null);
    }

    /** The runnable is posted to the handler when the load ends, whatever its outcome. */
    public UserStateLoadAsyncTask(Context context, List<Integer> userIds, boolean notifyErrors, Handler handler,
                                  Runnable onFinished) {
        this(context, userIds, notifyErrors, null, handler, onFinished);
    }

    private UserStateLoadAsyncTask(Context context, List<Integer> userIds, boolean notifyErrors, WidgetType widgetType,
                                   Handler handler, Runnable onFinished) {
        this.context = context.getApplicationContext();
        this.userIds = userIds == null ? new ArrayList<Integer>() : new ArrayList<>(userIds);
        this.notifyErrors = notifyErrors;
        this.widgetType = widgetType;
        this.handler = handler;
        this.onFinished = onFinished;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (userIds.isEmpty()) {
            return true;
        }
        List<UserStateInfo> states = new ArrayList<>();
        QuatenusWSUtils.OnWebServiceResultError listener = new QuatenusWSUtils.OnWebServiceResultError();
        boolean success;
        try {
            success = new QuatenusUserStateInfoLoader(userIds).load(context, ApplicationPreferences.getInstance(context),
                    states, listener);
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
            errorMessage = e.toString();
            return false;
        }
        if (!success) {
            errorMessage = listener.getError();
            return false;
        }
        long now = new Date().getTime();
        for (UserStateInfo state : states) {
            state.setSyncDate(now);
            if (state.getLocationId() == 0) {
                state.setLocationId(-1L);
            }
            UserStateInfo.writeToSharedPreferences(context, state);
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (handler != null && onFinished != null) {
            handler.post(onFinished);
        }
        if (widgetType == null) {
            return;
        }
        if (widgetType == WidgetType.Widget4x1 || widgetType == WidgetType.Both) {
            UserStateUtils.broadcastToRefresh(context);
        }
        if (widgetType == WidgetType.Widget4x4 || widgetType == WidgetType.Both) {
            Intent intent;
            if (Boolean.TRUE.equals(success) || !notifyErrors) {
                intent = new Intent(UserStateUtils.ACTION_FINISH_LOADING);
            } else {
                intent = new Intent(UserStateUtils.ACTION_TOAST_MESSAGE);
                intent.putExtra(UserStateUtils.ACTION_TOAST_MESSAGE, errorMessage == null ? "" : errorMessage);
            }
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
