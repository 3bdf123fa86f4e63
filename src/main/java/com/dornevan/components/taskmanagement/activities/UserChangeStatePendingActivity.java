/*
 * Shows the locally queued user state changes as a list and lets the user delete the oldest one. A
 * cursor from PendingUserStatesManager feeds MyListAdapter, which binds the rows;
 * CursorRecyclerAdapter wraps it for the RecyclerView. A background task loads state grids, macro
 * states and company users into the adapter's lookup maps, then the list is re-queried so rows get
 * names, state texts and colours. Tapping a row opens a popup, and only the first row's popup can
 * delete. A delete removes the record, refreshes the list and rewrites the stored current state
 * info from the new head of the queue. Every cursor swap goes through swapCursor, which closes the
 * replaced cursor; finish swaps in null to release the last one.
 */
package com.dornevan.components.taskmanagement.activities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.dornevan.adapters.CursorRecyclerAdapter;
import com.dornevan.asynctask.DownloadUserImageTask;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.PendingUserStatesManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.utils.NewUserStateUtils;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.userstate.dataobj.NewUserState;
import com.dornevan.userstate.dataobj.UserState;
import com.dornevan.userstate.dataobj.UserStateGrid;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.ticket.loaders.QuatenusCompanyUserStateGridTicketLoader;
import com.dornevan.userstate.ticket.loaders.QuatenusMacroUserStateTicketLoader;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.ColorUtils;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.elsatix.activity.QuatenusFragmentActivity;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.tuple.MutableTriple;
import org.apache.commons.lang3.tuple.Triple;

public class UserChangeStatePendingActivity extends QuatenusFragmentActivity implements View.OnClickListener {

    /**
     * Source of both the list cursor and the pending records; the same instance is handed to the
     * adapter, which reads each row through getCurrent.
     */
    private PendingUserStatesManager mPStatesMan;
    /**
     * Binds rows and holds the id lookup maps used both for display and for rebuilding the stored
     * state info after a delete.
     */
    private MyListAdapter mAdapter;
    /**
     * Wrapper that owns the current cursor; all cursor replacements must go through swapCursor
     * below so the old one is closed.
     */
    private CursorRecyclerAdapter mCursorAdapter;

    @Override
    public void initActivity(Bundle savedInstanceState) {

        initMenu();

        RecyclerView mUserstatesList = findViewById(R.id.activity_userstate_pending_recyclerview);
        mUserstatesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mUserstatesList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Must run before the adapter is built, because the adapter takes the manager's initial
        // cursor in its constructor.
        mPStatesMan = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, getApplicationContext());
        mAdapter = new MyListAdapter(this, mPStatesMan.getAllCursor(), mPStatesMan, new MyListListeners(this));
        mCursorAdapter = new CursorRecyclerAdapter(this, mAdapter);
        // Tells RecyclerView that each row keeps its id across cursor swaps, so existing item
        // views can be matched to the same records.
        mCursorAdapter.setHasStableIds(true);
        mUserstatesList.setAdapter(mCursorAdapter);

        ((ImageView) findViewById(R.id.activity_userstate_pending_logo)).setImageDrawable(
                getResources().getDrawable(ServiceFactory.getInstance()
                        .getService(IMyTeamButtonConfigurator.class, getApplicationContext())
                        .getMenuButtonId()
                )
        );
        findViewById(R.id.activity_userstate_pending_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserChangeStatePendingActivity.this.onBackPressed();
            }
        });

        // Until this task finishes the lookup maps are empty, so rows show "[id]" names (except
        // the signed-in user), no state text and a transparent photo background.
        new LoadStatesAsyncTask(this).execute();
    }

    private void initMenu() {
        findViewById(R.id.activity_userstate_pending_menu_sync).setOnClickListener(this);
    }

    private void setStates(List<UserStateGrid> states) {
        mAdapter.setStates(states);
    }

    private void setMacros(List<MacroUserState> macros) {
        mAdapter.setMacros(macros);
    }

    private void setUsers(List<PlannableUser> users) {
        mAdapter.setUsers(users);
    }

    private void updateList() {
        // Re-queries the whole queue; called after a delete, in onStart and once the lookups have
        // loaded.
        swapCursor(mPStatesMan.getAllCursor());
    }

    /**
     * swapCursor on the wrapper returns the cursor it replaced. That cursor is closed unless it is
     * the same one just passed in or is already closed; passing null, as finish does, simply
     * closes the current cursor.
     */
    private void swapCursor(Cursor cursor) {
        Cursor old = mCursorAdapter.swapCursor(cursor);
        if(old != null && cursor != old && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_userstate_pending;
    }

    @Override
    protected void buildTitleBar() {
        // Optional makes this a null-safe hide when there is no action bar; the returned 0 is only
        // there to satisfy transform.
        Optional.fromNullable(getSupportActionBar()).transform(actionBar -> {
            actionBar.hide();
            return 0;
        });
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(0xff444444);
        }
        // The content view is set here, so initActivity's findViewById calls depend on this having
        // run first.
        setContentView(getLayoutId());
    }


    @Override
    public String getEntityDescription() {
        return getResources().getString(R.string.msg_dialog_user_states);
    }

    @Override
    public void finish() {

        super.finish();
        // Runs after super.finish so the list no longer holds an open cursor once the activity is
        // leaving.
        swapCursor(null);
    }

    private void onListClick(View clickView, NewUserState newUserState, boolean isFirstState) {

        // The popup is anchored to the row's click view that received the tap.
        PopupMenu popup = new PopupMenu(this, clickView);
        popup.inflate(R.menu.view_changestates_pending);

        // Only the first pending state may be removed; others just show an explanation
        if (isFirstState) {

            popup.setOnMenuItemClickListener(new OnItemPopupMenuItemClickListener(this, newUserState));

        } else {

            // For any row but the first, every menu item only opens an explanatory dialog and
            // nothing is deleted.
            popup.setOnMenuItemClickListener(item -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(UserChangeStatePendingActivity.this);
                builder.setMessage(R.string.state_cant_be_removed).setTitle(R.string.pending_states)
                        .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                builder.create().show();
                return true;
            });
        }

        popup.show();
    }

    /**
     * Handles only the remove item and returns false for any other item, so those are not consumed
     * here.
     */
    public boolean onItemPopupMenuItemClick(MenuItem item, NewUserState newUserState) {

        boolean processed = false;

        if (item.getItemId() == R.id.action_remove) {

            processed = true;
            // The record is deleted and the list re-queried before the stored info is touched, so
            // getAll below already sees the shortened queue.
            mPStatesMan.deleteState(newUserState);
            updateList();
            // Stored state info is cleared first; if the queue is now empty, or the head's state
            // grid is not in the map yet, it simply stays cleared.
            UserStateInfo.clearUserStatePreferences(UserChangeStatePendingActivity.this);
            List<NewUserState> states = mPStatesMan.getAll();
            if (states != null && states.size() > 0) {
                // The new head, states.get(0), becomes the stored current state. Its grid entry
                // comes from the loaded lookups; the macro may be null if its id is not in the
                // macro map.
                UserStateGrid state = mAdapter.getUserStateFromId(states.get(0).getUserStateConfigurationId());
                if (state != null) {
                    MacroUserState macro = mAdapter.getMacroStateFromId(state.getUserMacroStateId());
                    // Uses the same fallback chain as the row labels, so an unknown user is stored
                    // as e.g. "[42]".
                    String username = getUserName(states.get(0).getUserId());
                    UserStateInfo.writeToSharedPreferences(UserChangeStatePendingActivity.this,
                            NewUserStateUtils.createInfoFromNewUserState(
                                    states.get(0), state, macro, username
                            )
                    );
                }
            }
            // Other screens are told to refresh locally, then a sync is requested for the
            // "com.lorlarel.userstates" authority.
            UserStateUtils.broadcastToRefresh(this);
            SyncUtils.TriggerRefresh("com.lorlarel.userstates");
        }

        return processed;
    }

    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        return MyTeamPermissions.get();
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    /**
     * Base-class hooks: no completion handling, no internet requirement, no wait dialog and no
     * titles or issue text for this screen.
     */
    @Override
    public void onFinish(boolean success, String message) {
    }

    @Override
    public boolean needInternetAccess() {
        return false;
    }

    @Override
    public boolean showWaitDialog() {
        return false;
    }

    @Override
    public void updateResultsInUi() {
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only the sync button is registered with this listener, in initMenu.
        if (view.getId() == R.id.activity_userstate_pending_menu_sync) {
            SynchronizationUtils.startSynchronizationActivity(this);
        }
    }

    @Override
    public String getWindowTitle() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-queries each time the screen becomes visible, such as when returning from the
        // synchronization screen, whose work may have changed the queue.
        updateList();
    }

    private String getUserName(int userId) {
        return mAdapter.getUserNameFromID(userId);
    }

    /**
     * CursorAdapter that turns each pending record into a row. Its three maps are keyed by state
     * configuration id, user id and macro state id, and each setter replaces a map's whole
     * content.
     */
    private static class MyListAdapter extends CursorAdapter {

        private PendingUserStatesManager mPStatesMan;
        private ListListeners listListeners;
        private LayoutInflater mLInflater;
        private DateFormat mFormatter;
        private ApplicationPreferences mPrefs;

        private Map<Integer, UserStateGrid> mStatesMap = new HashMap<>();
        private Map<Integer, PlannableUser> mUsersMap = new HashMap<>();
        private Map<Integer, MacroUserState> mMacrosMap = new HashMap<>();

        /**
         * Tries the signed-in user's display name first, but only when the id matches the stored
         * user id and that name is non-empty. Then it tries the company user map, and finally
         * brackets the id: user 42, not signed in and not in the map, gives "[42]".
         */
        public String getUserNameFromID(int userId) {
            String name = null;

            if (userId == ApplicationPreferences.getInstance().getUserId()) {
                name = ApplicationPreferences.getInstance().getUserDisplayName();
            }
            if (name == null || name.length() == 0) {
                if (mUsersMap.containsKey(userId)) {
                    name = mUsersMap.get(userId).getName();
                } else {
                    name = "[" + userId + "]";
                }
            }

            return name;
        }

        /**
         * Returns null when the id was not loaded, which includes every call made before the
         * background load has finished.
         */
        public UserStateGrid getUserStateFromId(int stateId) {
            if(mStatesMap.containsKey(stateId)) {
                return mStatesMap.get(stateId);
            }

            return null;
        }

        public MacroUserState getMacroStateFromId(int macroId) {
            if(mMacrosMap.containsKey(macroId)) {
                return mMacrosMap.get(macroId);
            }

            return null;
        }

        /**
         * Flags 0 means the adapter registers no content observer and does no auto-requery; the
         * list only changes through explicit swaps.
         */
        public MyListAdapter(Context context, Cursor cursor, PendingUserStatesManager pStatesMan, ListListeners listListeners) {
            super(context, cursor, 0);
            this.mPStatesMan = pStatesMan;
            this.listListeners = listListeners;
            this.mLInflater = LayoutInflater.from(context);
            this.mPrefs = ApplicationPreferences.getInstance(context);
            // Medium date and time in the device's default locale, shared by all rows.
            this.mFormatter = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM, DateFormat.MEDIUM,
                    Locale.getDefault()
            );
        }

        /**
         * Because the map is cleared first, each call fully replaces earlier data; entries with
         * the same id overwrite earlier ones, so the last one wins.
         */
        public void setStates(List<UserStateGrid> states) {
            mStatesMap.clear();
            for(UserStateGrid state : states) {
                mStatesMap.put(state.getUserStateConfigurationId(), state);
            }
        }

        public void setUsers(List<PlannableUser> users) {
            mUsersMap.clear();
            for(PlannableUser user : users) {
                mUsersMap.put(user.getId(), user);
            }
        }

        public void setMacros(List<MacroUserState> macros) {
            mMacrosMap.clear();
            for(MacroUserState macro : macros) {
                mMacrosMap.put(macro.getMacroStateId(), macro);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup vg) {
            // The ViewHolder constructor stores itself as the view's tag, which is how bindView
            // finds it again.
            return new ViewHolder(mLInflater.inflate(R.layout.view_userstate_pending, vg, false)).mainView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A closed cursor can still reach binding around a swap or finish; reading it would
            // throw, so the row is left as it is.
            if (cursor == null || cursor.isClosed()) {
                return;
            }

            // Only views made by newView carry a ViewHolder tag; any other view is left unbound.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if(viewHolder != null) {
                NewUserState newUserState = mPStatesMan.getCurrent(cursor);

                // The photo is reloaded only when the recycled row now shows a different user. The
                // initial userId of -1 forces a download on a row's first bind.
                int previousUserId = viewHolder.userId;
                viewHolder.userId = newUserState.getUserId();

                if(viewHolder.userId != previousUserId) {
                    viewHolder.photo.setImageDrawable(null);
                    if(viewHolder.photoTask != null) {
                        // The earlier download is cancelled so its image cannot land on a row that
                        // now belongs to another user. The holder is passed to the task as its
                        // Wrapper, which exposes the current userId through getUserId.
                        viewHolder.photoTask.cancel(true);
                        viewHolder.photoTask = null;
                    }
                    viewHolder.photoTask = new DownloadUserImageTask(context, viewHolder.photo, newUserState.getUserId(), viewHolder);
                    // The serial executor runs the photo downloads one at a time, in the order the
                    // rows were bound.
                    viewHolder.photoTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }

                // Same name resolution as getUserNameFromID, but it reads the preferences instance
                // cached in the constructor.
                String username = null;
                if (newUserState.getUserId() == mPrefs.getUserId()) {
                    username = mPrefs.getUserDisplayName();
                }
                if (username == null || username.length() == 0) {
                    if (mUsersMap.containsKey(newUserState.getUserId())) {
                        username = mUsersMap.get(newUserState.getUserId()).getName();
                    } else {
                        username = "[" + newUserState.getUserId() + "]";
                    }
                }

                viewHolder.username.setText(username);
                // The start date is held in epoch seconds and DateFormat needs milliseconds. For
                // example, 90 becomes 90000L; the long literal keeps large values from overflowing
                // int arithmetic.
                viewHolder.date.setText(mFormatter.format(newUserState.getUserStateStartDateEpoch() * 1000L));

                String error = newUserState.getErrorText();
                viewHolder.error.setText(error);
                // cursor.isFirst() is read at bind time, so only the row at the top of the current
                // cursor gets a listener that allows deletion. A new listener capturing this
                // record is set on every bind.
                viewHolder.clickView.setOnClickListener(listListeners.getOnClickListener(newUserState, cursor.isFirst()));

                if (!TextUtils.isEmpty(error)) {
                    viewHolder.error.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.error.setVisibility(View.GONE);
                }

                // Without a loaded grid entry the state text is cleared and the background made
                // transparent, so a recycled row cannot keep the previous record's colour.
                UserState fallbackState = mStatesMap.get(newUserState.getUserStateConfigurationId());
                if(fallbackState != null) {
                    viewHolder.state.setText(fallbackState.getStateDescription());
                    viewHolder.photoWrapper.setBackgroundColor(ColorUtils.stringColorToRGB(fallbackState.getStateColor()));
                } else {
                    viewHolder.state.setText(null);
                    viewHolder.photoWrapper.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        /**
         * Matches the wrapper's setHasStableIds(true) in initActivity.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Caches one row's views, the id of the user it last showed, and that row's running photo
         * download.
         */
        private class ViewHolder implements DownloadUserImageTask.Wrapper {

            private final View mainView;

            private final View photoWrapper;
            private final ImageView photo;
            private final TextView username;
            private final TextView state;
            private final TextView date;
            private final TextView error;
            private final View clickView;

            private int userId;
            private DownloadUserImageTask photoTask;

            private ViewHolder(View mainView) {
                mainView.setTag(this);
                this.userId = -1;
                this.mainView = mainView;

                this.photoWrapper = mainView.findViewById(R.id.view_userstate_pending_photo_wrapper);
                this.photo = (ImageView)mainView.findViewById(R.id.view_userstate_pending_photo);
                this.username = (TextView)mainView.findViewById(R.id.view_userstate_pending_username);
                this.state = (TextView)mainView.findViewById(R.id.view_userstate_pending_currstate);
                this.date = (TextView)mainView.findViewById(R.id.view_userstate_pending_currstate_date);
                this.error = (TextView)mainView.findViewById(R.id.view_userstate_pending_currstate_error);
                this.clickView = mainView.findViewById(R.id.view_userstate_pending_click_view);
            }

            @Override
            public int getUserId() {
                return userId;
            }
        }

        /**
         * Lets the adapter obtain row click handlers without knowing the activity.
         */
        interface ListListeners {
            View.OnClickListener getOnClickListener(NewUserState newUserState, boolean isFirstState);
        }
    }

    /**
     * Builds the row click handlers, each of which sends its record and first-row flag back to
     * onListClick.
     */
    private class MyListListeners implements MyListAdapter.ListListeners {

        private final UserChangeStatePendingActivity mActivity;

        private MyListListeners(UserChangeStatePendingActivity activity) {
            mActivity = activity;
        }

        @Override
        public View.OnClickListener getOnClickListener(NewUserState newUserState, boolean isFirstState) {
            return new InternalOnClickListener(mActivity, newUserState, isFirstState);
        }

        private class InternalOnClickListener implements View.OnClickListener {

            private final UserChangeStatePendingActivity mActivity;
            private final NewUserState mNewUserState;
            private final boolean isFirstState;

            private InternalOnClickListener(UserChangeStatePendingActivity activity, NewUserState newUserState, boolean isFirstState) {
                mActivity = activity;
                mNewUserState = newUserState;
                this.isFirstState = isFirstState;
            }

            @Override
            public void onClick(View v) {
                mActivity.onListClick(v, mNewUserState, isFirstState);
            }
        }
    }

    /**
     * Forwards popup selections to onItemPopupMenuItemClick along with the record captured when
     * the row was tapped.
     */
    private class OnItemPopupMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private final UserChangeStatePendingActivity mActivity;
        private final NewUserState mState;

        private OnItemPopupMenuItemClickListener(UserChangeStatePendingActivity activity, NewUserState state) {
            this.mActivity = activity;
            this.mState = state;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return mActivity.onItemPopupMenuItemClick(item, mState);
        }
    }

    /**
     * Loads the three lookup lists off the main thread and hands them to the adapter on the main
     * thread.
     */
    private class LoadStatesAsyncTask extends AsyncTask<Void, Void, Triple<List<UserStateGrid>, List<PlannableUser>, List<MacroUserState>>> {

        private UserChangeStatePendingActivity mActivity;

        private LoadStatesAsyncTask(UserChangeStatePendingActivity activity) {
            mActivity = activity;
        }

        @Override
        protected Triple<List<UserStateGrid>, List<PlannableUser>, List<MacroUserState>> doInBackground(Void... params) {

            List<MacroUserState> macros = new QuatenusMacroUserStateTicketLoader().load(
                    getApplicationContext(), ApplicationPreferences.getInstance(),
                    true, false, null);

            List<UserStateGrid> states = new QuatenusCompanyUserStateGridTicketLoader(ApplicationPreferences.getInstance().getCompanyId())
                    .load(getApplicationContext(), ApplicationPreferences.getInstance(),
                            true, false, null);

            // Users are fetched for the same company id that was used for the state grid.
            List<PlannableUser> users = ServiceFactory.getInstance().getService(IPlannableUserManager.class, mActivity.getApplicationContext()).getPlannableUsersForCompany(ApplicationPreferences.getInstance().getCompanyId());

            // The order states, users, macros matches the getLeft, getMiddle and getRight reads in
            // onPostExecute.
            return new MutableTriple<>(states, users, macros);
        }

        @Override
        protected void onPostExecute(Triple<List<UserStateGrid>, List<PlannableUser>, List<MacroUserState>> statesMacrosTriple) {
            super.onPostExecute(statesMacrosTriple);

            mActivity.setStates(statesMacrosTriple.getLeft());
            mActivity.setUsers(statesMacrosTriple.getMiddle());
            mActivity.setMacros(statesMacrosTriple.getRight());
            // The maps are filled either way, but the list is re-queried only while the activity
            // is still open. Otherwise a new cursor would be opened after finish had already
            // released it.
            if (!mActivity.isFinishing()) {
                mActivity.updateList();
            }
        }
    }
}
