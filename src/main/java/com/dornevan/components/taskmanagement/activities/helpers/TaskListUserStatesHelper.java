/*
 * Shows the signed-in user's current state in the task list header and keeps it current.
 * refreshUserStateInfo starts a thread that reads the stored state for the current user. If one
 * exists, the thread fills three header titles, sets the photo and colours on the UI thread, then
 * starts a scheduled task that every four seconds shows the next of four titles, the fourth being
 * the time elapsed since the state. Without a stored state, a load task is started instead. The
 * titles, infoEpochDate and counter are shared by the refresh thread, the scheduler thread and UI
 * runnables.
 */
package com.dornevan.components.taskmanagement.activities.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.contract.IUserChangeState;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.dataobj.WidgetType;
import com.dornevan.userstate.tasks.UserStateLoadAsyncTask;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.DateUtils;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskListUserStatesHelper {
    private static final boolean DBG = false;
    private static final String LOG_TAG = "TaskListUserStatesHelper";
    private TodoTaskListActivity parent;
    /**
     * A single worker thread runs the title rotation; it is shut down once the activity is
     * finishing or destroyed.
     */
    final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
    private int textColor;
    /**
     * Holds, in order, the user name, the macro state with the best state, the date and time of
     * the state, and the elapsed time written by the rotation.
     */
    private String[] titles = new String[4];

    Runnable refreshUserStateInfoRunnable = new Runnable() {
        @Override
        public void run() {
            log("refreshUserStateInfoRunnable: started");
            // The flag stays set for the whole run, so refreshUserStateInfo does not start a
            // second thread meanwhile.
            isRefreshing = true;
            final UserStateInfo info = UserStateInfo.readFromSharedPreferences(parent, ApplicationPreferences.getInstance().getUserId());
            log("refreshUserStateInfoRunnable: userId: " + (info != null ? info.getUserId() : 0));
            // A missing record, or a user id of 0 or less, counts as no state.
            if (info != null && info.getUserId() > 0) {
                log("refreshUserStateInfoRunnable: found");
                // The photo comes from the image manager for this user; when it returns null, the
                // info keeps the photo it already had.
                Drawable im = ServiceFactory.getInstance().getService(ImageManager.class, parent).getImage(0, info.getUserId(), ImageTargetType.USER);
                if (im != null)
                    info.setPhoto(im);

                final View headerViews = parent.getHeaderViews();

                if (headerViews != null) {
                    log("refreshUserStateInfoRunnable: update");
                    final ImageView imageView = (ImageView) headerViews.findViewById(R.id.listheaderimage);
                    final Date date = DateUtils.convertEpochToDate(info.getUserStateUTCDateEpoch(), false);
                    final DateFormat df = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
                    final DateFormat tf = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
                    df.setTimeZone(TimeZone.getDefault());
                    tf.setTimeZone(TimeZone.getDefault());

                    titles[0] = info.getUserName();
                    titles[1] = String.format("%s (%s)", info.getUserMacroStateDescription(), info.getBestUserStateDescription());
                    titles[2] = String.format("%s (%s)", df.format(date), tf.format(date));
                    // Saved for the rotation, which computes the elapsed-time title from it.
                    infoEpochDate = info.getUserStateUTCDateEpoch();

                    final LinearLayout layout = (LinearLayout) headerViews.findViewById(R.id.listheaderlayout);
                    // Tapping the header starts a user state change from the last stored state,
                    // which is re-read at click time rather than taken from this info.
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserStateInfo lastInfo = UserStateUtils.readLastUserState(parent, ApplicationPreferences.getInstance(parent).getUserId());

                            ServiceFactory.getInstance().getService(IUserChangeState.class, parent).onStartUserStateChange(lastInfo, 1);
                        }
                    });
                    final int color = ColorUtils.stringColorToRGB(info.getUserMacroStateColor());
                    final TextView userStateInfoSwitcher = (TextView) headerViews.findViewById(R.id.userstateinfoswitcher);

                    // For an opaque ARGB colour, toHexString gives eight digits, e.g. 0xFF3366CC
                    // becomes "FF3366CC". substring(2) removes the alpha pair, leaving "3366CC"
                    // for the contrast calculation that picks the text colour.
                    String hex = Integer.toHexString(color).toUpperCase(Locale.US);
                    textColor = ColorUtils.contrastColorWithRGBCriteria(hex.substring(2));

                    // Views looked up on this background thread are changed only inside
                    // runOnUiThread.
                    parent.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            log("refreshUserStateInfoRunnable: change");
                            imageView.setImageDrawable(info.getPhoto());
                            layout.setBackgroundColor(color);
                            userStateInfoSwitcher.setTextColor(textColor);
                            userStateInfoSwitcher.setText(titles[0]);
                            log("refreshUserStateInfoRunnable: change");
                        }
                    });
                }
                // The rotation starts only after a state was found, and later refreshes do not
                // start a second schedule.
                updateUserStates();
            } else {
                // With no stored state, a load task is asked to fetch it, and the header is left
                // unchanged for this run.
                executeAsyncTask(parent);
            }
            isRefreshing = false;
            log("refreshUserStateInfoRunnable: finished");
        }
    };

    private boolean isRefreshing = false;

    public TaskListUserStatesHelper(TodoTaskListActivity parent) {
        log("TaskListUserStatesHelper: ctor:started");
        this.parent = parent;
        log("TaskListUserStatesHelper: ctor:finished");

    }

    /**
     * Returns false when there is no current company. Otherwise, the company needs user state
     * access and the team preference must allow showing it in the list.
     */
    public boolean isUserStatesToBeVisible(Context context) {
        log("isUserStatesToBeVisible: started");
        if (ManeageableCompaniesRegistry.getCurrentCompany(context) == null)
            return false;

        return ManeageableCompaniesRegistry.getCurrentCompany(context).hasAccessToUserStates() &&
                TeamEditionPreferences.getInstance(parent).isUserStateVisibleInList();
    }

    /**
     * Does nothing when the activity has no header view.
     */
    public synchronized void showUserStateHeader() {
        log("showUserStateHeader: started");
        View headerView = parent.getHeaderViews();
        if (headerView != null)
            headerView.setVisibility(isUserStatesToBeVisible(parent) ? View.VISIBLE : View.GONE);
        else
            return;

        log("showUserStateHeader: finished");
    }

    public void refreshUserStateInfo() {
        log("refreshUserStateInfo: started");
        if (!isRefreshing) {
            new Thread(refreshUserStateInfoRunnable).start();
        }
    }

    /**
     * Requests the state of the current user only.
     */
    private synchronized void executeAsyncTask(Context context) {
        log("executeAsyncTask: started");
        List<Integer> userList = new ArrayList<>();
        userList.add(ApplicationPreferences.getInstance(context).getUserId());
        new UserStateLoadAsyncTask(context, userList, false, WidgetType.Widget4x1).execute();
        log("executeAsyncTask: finished");
    }

    private long infoEpochDate;
    private int mUserStatesCount;
    private boolean isStarted = false;
    // cycles the header text through the four titles
    private Runnable userStatesUpdaterRunnable = new Runnable() {
        @Override
        public void run() {
            log("userStatesUpdaterRunnable: run" + Thread.currentThread().toString() + " # " + toString());
            // The counter runs 1, 2, 3, 0, 1, …, so the first tick shows titles[1] rather than the
            // name.
            mUserStatesCount++;
            if (mUserStatesCount > 3) {
                mUserStatesCount = 0;
            }
            // Stops the executor for good once the activity is going away; nothing schedules it
            // again, because isStarted stays true.
            if (parent.isFinishing() || parent.isDestroyed()) {
                executor.shutdown();
                return;
            }
            final View headerViews = parent.getHeaderViews();
            if (headerViews == null) return;
            synchronized (headerViews) {
                long currEpo = DateUtils.getCurrentDateInEpoch();
                // titles[3] is rebuilt every tick so the elapsed time advances even when the state
                // is unchanged. The stored epoch is scaled by 1000.0 and truncated to long before
                // being compared with the current epoch.
                titles[3] = UserStateUtils.getElappsedString(parent, (long) (infoEpochDate * 1000.0), currEpo, true);
                parent.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final TextView userStateInfoSwitcher = (TextView) headerViews.findViewById(R.id.userstateinfoswitcher);
                        userStateInfoSwitcher.setText(titles[mUserStatesCount % 4]);

                    }
                });
            }
        }
    };

    /**
     * isStarted guards the schedule, so repeated refreshes keep one fixed-rate task that first
     * runs at once and then every 4 seconds.
     */
    private synchronized void updateUserStates() {
        log("updateUserStates: start " + Thread.currentThread().toString() + " # " + toString());
        if (!isStarted) {
            isStarted = true;
            executor.scheduleAtFixedRate(userStatesUpdaterRunnable, 0, 4, TimeUnit.SECONDS);
        }
    }

    private void log(String s) {
    }
}
