/*
 * Lists the sync adapters registered for this app's account type that have a sync frequency, shows
 * for each whether it is syncing or pending, and lets the user start a sync after a quick check
 * that the server can be reached. initActivity builds the row list and a SyncListAdapter over that
 * same list. The status observer then updates both the menu spinner and the row flags; it is
 * registered in onResume and removed in onPause. Sync requests run in a background task that pings
 * the server first, waits up to one second, and reports back through onPingResult.
 */
package com.dornevan.components.taskmanagement.isync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SyncAdapterType;
import android.content.SyncStatusObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.util.Pair;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.activity.QuatenusFlatActivity;
import com.dornevan.asynctask.AsyncTaskUtils;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.isync.accounts.GenericAccountService;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.utils.MessageBox;
import com.dornevan.utils.NetworkUtils;
import com.lorlarel.base.utils.MyTeamPermissions;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SyncListActivity extends QuatenusFlatActivity
{
    // Refreshes the action button and every row's sync flags when the sync status changes
    private SyncStatusObserver mSyncStatusObserver = new SyncStatusObserver()
    {
        @Override
        public void onStatusChanged(int which)
        {
            // The work is posted to the UI thread because it changes the menu and the list
            // adapter; the which argument is not used.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Account account = GenericAccountService.GetAccount();
                    // With no account the spinner is cleared and the row flags keep their last
                    // values.
                    if (account == null) {
                        setRefreshActionButtonState(false);
                        return;
                    }

                    // The spinner follows SyncUtils' view of the whole list, while each row's
                    // flags are read straight from ContentResolver for that row's authority.
                    boolean anySyncActive = SyncUtils.isAnySyncActive(syncAdapterDataList);
                    boolean anySyncPending = SyncUtils.isAnySyncPending(syncAdapterDataList);

                    setRefreshActionButtonState(anySyncActive || anySyncPending);

                    // Uses adapter, which initActivity creates.
                    int size = adapter.getCount();
                    SyncListRowAdapterData adapterData;
                    for (int i = 0; i < size; i++) {
                        adapterData = (SyncListRowAdapterData) adapter.getItem(i);
                        boolean syncing = ContentResolver.isSyncActive(account, adapterData.getAuthority());
                        boolean pending = ContentResolver.isSyncPending(account, adapterData.getAuthority());
                        adapterData.setSyncing(syncing);
                        adapterData.setPending(pending);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    private SyncListAdapter adapter;

    private List<SyncListRowAdapterData> syncAdapterDataList = null;

    /**
     * Rebuilds syncAdapterDataList in place rather than replacing it, so the adapter built on the
     * same list sees the new rows. A type is kept when its account type equals ACCOUNT_TYPE and
     * its authority has a SYNC_FREQUENCY entry; the task comments authority, for example, fails
     * the second test. Returns true in every case.
     */
    private boolean updateSyncList()
    {
        syncAdapterDataList.clear();

        // Loop over the possible providers
        SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();

        // Loop over our new sync items
        for (SyncAdapterType syncAdapterType : syncAdapterTypes) {
            if (syncAdapterType.accountType.equals(SyncConstants.ACCOUNT_TYPE) && SyncConstants.SYNC_FREQUENCY.get(syncAdapterType.authority) != null) {
                // Add them to our adapter
                syncAdapterDataList.add(new SyncListRowAdapterData(this, syncAdapterType));
            }
        }
        return true;
    }

    // Options menu used to populate ActionBar.
    private Menu mOptionsMenu;
    /**
     * Non-null only between onResume and onPause; onPause uses it to unregister the observer.
     */
    private Object mSyncObserverHandle;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = super.onCreateOptionsMenu(menu);
        // The menu is stored before the observer runs so that setRefreshActionButtonState can find
        // the refresh item.
        mOptionsMenu = menu;
        // Show the current sync state now that the menu exists.
        mSyncStatusObserver.onStatusChanged(0);
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Shows the current state at once, since the observer registered below fires only on later
        // changes.
        mSyncStatusObserver.onStatusChanged(0);
        // Watch for sync state changes
        final int mask = ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE;
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(mask, mSyncStatusObserver);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            // Cleared so that a second onPause does not remove the listener again.
            mSyncObserverHandle = null;
        }
    }


    /**
     * Does nothing until the options menu exists. A progress layout set as the refresh item's
     * action view serves as the spinner, and removing it also redraws the list.
     */
    public void setRefreshActionButtonState(boolean refreshing)
    {
        if (mOptionsMenu == null) {
            return;
        }

        MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            if (refreshing) {
                refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            } else {
                refreshItem.setActionView(null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requests a sync of one authority if the server answers. The outer background task starts a
     * nested ping task and returns a pair of this activity and whether the ping succeeded, which
     * onPingResult then handles.
     */
    public void triggerSync(String authority)
    {
        beginProgressDialogWithoutLoadingText(getResources().getString(R.string.checkin_sync_avalilability));

        BaseAsyncTask.execSimple(this, (activity) -> {
            BaseAsyncTask mAsyncTaskPing = BaseAsyncTask.exec(activity.getApplicationContext(), activity::pingServerAsync, null);

            long pingResult = -1;

            try {
                // Waits at most 1000 ms; a timeout, cancellation, failure or interruption leaves
                // pingResult at -1, and so does a null result.
                Long resultPing = (Long) mAsyncTaskPing.get(1000, TimeUnit.MILLISECONDS);

                if (resultPing != null) {
                    pingResult = resultPing;
                }
            } catch (TimeoutException | CancellationException | ExecutionException | InterruptedException ignored) {

            }

            // A -1 returned by the ping itself, as when pingServerAsync returns early, also counts
            // as unreachable.
            if (pingResult == -1) {
                // Cancels the ping task, which may still be running after the timeout.
                AsyncTaskUtils.cancel(true, mAsyncTaskPing);
            } else {
                SyncUtils.TriggerRefresh(authority);
            }
            // The activity travels in the pair so the result handler can check that it is still
            // alive.
            return new Pair<>(activity, pingResult != -1);
        }, (Pair<SyncListActivity, Boolean> pingResult) -> onPingResult(pingResult));
    }


    private void onPingResult(Pair<SyncListActivity, Boolean> result)
    {
        // Skips all UI work when the activity is gone or the pair is incomplete, and the progress
        // dialog is then left open.
        if (result == null || result.first == null || result.first.isActivityDestroyed() || result.second == null) {
            return;
        }

        result.first.finishProgressDialog();

        // An unreachable server gets an OK-only message whose click listener takes no action.
        if (!result.second) {
            MessageBox.msgBoxOk(result.first, result.first.applicationMetaProperties.getSmallApplicationName(), result.first.getString(R.string.cannot_reach_quatenus_server), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });
        }

    }

    @Override
    protected String getActivityTitle()
    {
        return null;
    }

    @Override
    public String getEntityDescription()
    {
        return "";
    }

    @Override
    public void initActivity(Bundle savedInstanceState)
    {
        // Created before updateSyncList, which clears and fills it.
        syncAdapterDataList = new ArrayList<>();
        updateSyncList();
        ListView listView = findViewById(R.id.sync_list);
        adapter = new SyncListAdapter(this, syncAdapterDataList);
        listView.setAdapter(adapter);
        Button b = findViewById(R.id.synchronize_button);
        b.setBackgroundColor(Cyanea.getInstance().getPrimary());
        if (b != null) {
            b.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {

                    // The same ping flow as triggerSync, but on success it requests a sync of
                    // every listed authority that is syncable.
                    beginProgressDialogWithoutLoadingText(getResources().getString(R.string.checkin_sync_avalilability));

                    BaseAsyncTask.execSimple(SyncListActivity.this, (activity) -> {
                        BaseAsyncTask mAsyncTaskPing = BaseAsyncTask.exec(activity.getApplicationContext(), activity::pingServerAsync, null);

                        long pingResult = -1;

                        try {
                            Long resultPing = (Long) mAsyncTaskPing.get(1000, TimeUnit.MILLISECONDS);

                            if (resultPing != null) {
                                pingResult = resultPing;
                            }
                        } catch (TimeoutException | CancellationException | ExecutionException | InterruptedException ignored) {

                        }

                        if (pingResult == -1) {
                            AsyncTaskUtils.cancel(true, mAsyncTaskPing);
                        } else {
                            List<SyncListRowAdapterData> authorities = new ArrayList<>();

                            for (SyncListRowAdapterData syncListRowAdapterData : syncAdapterDataList) {
                                // Keeps any row whose SyncUtils.isSyncable result is not 0, so
                                // positive and negative results both pass.
                                if (SyncUtils.isSyncable(syncListRowAdapterData.getAuthority()) != 0) {
                                    authorities.add(syncListRowAdapterData);
                                }
                            }

                            // With nothing to sync, no refresh is requested and the task list
                            // reload flag is left unchanged.
                            if (authorities.size() > 0) {
                                SyncUtils.TriggerRefresh(authorities);
                                TodoTaskListActivity.setReloadAllOnResume(true);
                            }
                        }

                        return new Pair<>(activity, pingResult != -1);
                    }, (Pair<SyncListActivity, Boolean> pingResult) -> onPingResult(pingResult));
                }

                private void onPingResult(Pair<SyncListActivity, Boolean> result)
                {
                    if (result == null || result.first == null || result.first.isActivityDestroyed() || result.second == null) {
                        return;
                    }

                    result.first.finishProgressDialog();

                    if (!result.second) {
                        MessageBox.msgBoxOk(result.first, result.first.applicationMetaProperties.getSmallApplicationName(), result.first.getString(R.string.cannot_reach_quatenus_server), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });
                    }

                }
            });
        }

    }

    long lastPingElapsedTime = -1;

    /**
     * Body of the ping task: returns -1 without pinging when the task is already cancelled, and
     * otherwise the NetworkUtils.ping result for the server URL from AppPrefs.
     */
    private long pingServerAsync(BaseAsyncTask task, Context context)
    {
        if (task.isCancelled()) {
            return -1L;
        }

        String server_url = AppPrefs.get(context).getUrl();
        return NetworkUtils.ping(server_url);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_sync;
    }

    @Override
    public void updateResultsInUi()
    {

    }

    /**
     * Returns false; progress on this screen comes from the dialogs started before each ping.
     */
    @Override
    public boolean showWaitDialog()
    {
        return false;
    }

    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions()
    {
        return MyTeamPermissions.get();
    }

    @Override
    public String getWindowTitle()
    {
        return null;
    }

}
