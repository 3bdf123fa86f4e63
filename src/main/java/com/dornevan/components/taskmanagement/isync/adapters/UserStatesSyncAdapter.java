/*
 * Runs one user-state sync pass when the Android sync framework calls onPerformSyncQuatenus. It
 * first checks that a company is set, that syncing is allowed on the current network and that the
 * server answers a ping. It then refreshes the company's state types, uploads queued user states
 * and starts background loads of states for the current user and for the plannable users. The
 * static logger is created at the start of onPerformSyncQuatenus, and every private helper writes
 * to it, so those helpers must only run after that call has begun.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.PendingUserStatesManager;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.userstate.contract.IUserStateCompanyProvider;
import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.userstate.dataobj.NewUserState;
import com.dornevan.userstate.dataobj.NewUserStateSendResult;
import com.dornevan.userstate.dataobj.UserStateGrid;
import com.dornevan.userstate.dataobj.WidgetType;
import com.dornevan.userstate.tasks.UserStateLoadAsyncTask;
import com.dornevan.userstate.ticket.loaders.QuatenusCompanyUserStateGridTicketLoader;
import com.dornevan.userstate.web.QuatenusNewUserStateWriter;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSUtils;

import java.util.ArrayList;
import java.util.List;

public class UserStatesSyncAdapter extends QuatenusBaseSyncAdapter {

    private final static String TAG = UserStatesSyncAdapter.class.getSimpleName();
    /**
     * Static, so one log object is shared by every instance of this adapter; it stays null until
     * the first sync run creates it.
     */
    private static QMXDBLog logger;
    private final static boolean DBG = true;


    private List<MacroUserState> macroStatesList;
    private List<UserStateGrid> filteredStatesList;


    ContentResolver mContentResolver;
    private ApplicationPreferences prefs;
    private Context context;

    /**
     * Keeps the application context and its content resolver, and caches the shared preferences
     * instance used by the guards in onPerformSyncQuatenus.
     */
    public UserStatesSyncAdapter(Context applicationContext, boolean autoInitialize) {
        super(applicationContext, autoInitialize);
        log("Sync UserStatesSyncAdapter ctor init");

        mContentResolver = applicationContext.getContentResolver();
        context = applicationContext;
        prefs = ApplicationPreferences.getInstance(applicationContext);

        log("Sync UserStatesSyncAdapter ctor finish");

    }

    /**
     * Same setup as the two-argument constructor, but also passes allowParallelSyncs to the base
     * adapter.
     */
    public UserStatesSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        log("Sync UserStatesSyncAdapter ctor2 init");

        mContentResolver = context.getContentResolver();
        this.context = context;
        prefs = ApplicationPreferences.getInstance(context);

        log("Sync UserStatesSyncAdapter ctor2 finish");
    }

    /**
     * State types are refreshed before pending states are uploaded, so the upload step can look up
     * state descriptions for its log lines. Both user loads are only started here, so the time
     * logged at the end covers launching them, not their completion.
     */
    private void userStatesSync() {
        long s = System.currentTimeMillis();
        log("Starting syncUserStates");
        syncStateTypes();
        uploadPendingStates();
        int currentUserId = ApplicationPreferences.getInstance(context).getUserId();
        // A user id of zero or less counts as no user set, and only a report line is written.
        if (currentUserId > 0) {
            logger.report(String.format(getContext().getString(R.string.user_state_current_user), ApplicationPreferences.getInstance(context).getUserName()));

            List<Integer> cuId = new ArrayList<>();
            cuId.add(currentUserId);
            // The current user is loaded alone, in a one-element list, with WidgetType.Both.
            new UserStateLoadAsyncTask(context, cuId, false, WidgetType.Both).execute();
        } else {
            logger.report(String.format(getContext().getString(R.string.current_user_not_defined)));
        }

        IUserStateCompanyProvider companyProvider = null;

        // If the provider lookup throws, the error is reported and companyProvider stays null, so
        // the plannable-users step below is skipped.
        try {
            companyProvider = ServiceFactory.getInstance().getService(IUserStateCompanyProvider.class);
        } catch (Exception e) {
            e.printStackTrace();
            logger.report(String.format(getContext().getString(R.string.cannot_load_plannable_users)));
        }

        if (companyProvider != null) {
            List<Integer> planneableUsers = companyProvider.getPlanneableUserIds();
            logger.report(String.format(getContext().getString(R.string.n_planned_users_start_synchronization), planneableUsers.size()));
            // Plannable users are loaded with WidgetType.Widget4x4, unlike the current user.
            new UserStateLoadAsyncTask(context, planneableUsers, false, WidgetType.Widget4x4).execute();
        }

        log("Finish syncUserStates: " + (System.currentTimeMillis() - s));
    }

    private void syncStateTypes() {
        // The returned list is ignored; the call is made for the loader's own work.
        new QuatenusCompanyUserStateGridTicketLoader(ApplicationPreferences.getInstance().getCompanyId()).load(getContext(), ApplicationPreferences.getInstance(), false, true, false, null);
    }

    // Sends the pending user states; stops at the first one the server rejects.
    private void uploadPendingStates() {

        // When offline, nothing is sent and every queued state is left for a later run.
        if (NetworkUtils.isOnline(context)) {
            // This list is used only to turn a configuration id into a readable description for
            // the success log.
            ArrayList<UserStateGrid> allStates = new QuatenusCompanyUserStateGridTicketLoader(ApplicationPreferences.getInstance().getCompanyId()).load(getContext(), ApplicationPreferences.getInstance(), true, false, true, null);
            PendingUserStatesManager stateManager = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, getContext());
            // States are sent one at a time, in the order the manager returns them.
            for (NewUserState state : stateManager.getAll()) {
                NewUserStateSendResult result = new NewUserStateSendResult();
                QuatenusWSUtils.OnWebServiceResultError webServiceResult = new QuatenusWSUtils.OnWebServiceResultError();

                QuatenusNewUserStateWriter.sendNewUserState(context, ApplicationPreferences.getInstance(), state, result, webServiceResult);
                // Two separate checks: webServiceResult reports whether the call itself worked,
                // and result reports whether the server accepted the state.
                if (webServiceResult.isSuccess()) {
                    if (result.isSuccess()) {
                        // A state is removed from the queue only after the server accepts it; a
                        // failure while logging afterwards is caught and does not restore it.
                        stateManager.deleteState(state);
                        try {
                            UserStateGrid value = getStateByID(allStates, state.getUserStateConfigurationId());
                            // If the id is not in the grid, the log uses the bare id instead; for
                            // example, id 7 gives the message filled with "7".
                            if (value != null)
                                logger.write(String.format(getContext().getString(R.string.userstate_inserted), value.getStateDescription()));
                            else
                                logger.write(String.format(getContext().getString(R.string.userstate_inserted), String.valueOf(state.getUserStateConfigurationId())));
                        } catch (Exception ex) {
                            logger.write(ex.toString(), QMXDBLog.SEVERITY_ERROR);
                        }
                    } else {
                        // The server's message and the time are stored on the state, which stays
                        // queued. The return leaves all later states unsent until the next sync.
                        state.setErrorText(result.getErrorMessage());
                        state.setErrorEpoch(System.currentTimeMillis());
                        stateManager.updateState(state);
                        logger.write(result.getErrorMessage(), QMXDBLog.SEVERITY_ERROR);
                        return;
                    }
                } else {
                    // A failed call is handled the same way: the error is recorded on the state
                    // and the remaining states wait for the next run.
                    state.setErrorText(webServiceResult.getError());
                    state.setErrorEpoch(System.currentTimeMillis());
                    stateManager.updateState(state);
                    logger.write(webServiceResult.getError(), QMXDBLog.SEVERITY_ERROR);
                    return;
                }
            }
        } else {

            logger.write(getContext().getString(R.string.exception_no_internet_connection), QMXDBLog.SEVERITY_ERROR);
        }
    }

    /**
     * Scans the list in order and returns the first state whose configuration id matches. It
     * returns null for a null or empty list, or when nothing matches.
     */
    private UserStateGrid getStateByID(List<UserStateGrid> states, int id) {
        if (states != null && states.size() > 0) {
            for (UserStateGrid state : states) {
                if (state.getUserStateConfigurationId() == id)
                    return state;
            }
        }
        return null;
    }

    @Override
    protected long getSyncFrequency() {
        return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
    }

    @Override
    public void onPerformSyncQuatenus(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // The logger is created only once; later runs reuse it.
        if (logger == null)
            logger = new QMXDBLog(getContext(), getAuthority());

        logger.delete();
        logger.report(getContext().getString(R.string.start_sync_user_states));
        // When the company is unset, that message wins, even if the network check would also fail.
        if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext())) {
            if (prefs.getCompanyId() == 0)
                logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_ERROR);
            else
                logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_ERROR);
        } else {
            long ping = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
            // A ping of -1 ends the run here, so no data is synced, the last sync date is not
            // updated and the finish report is not written.
            if (ping == -1) {
                logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
                return;
            } else {
                logger.write(String.format(getContext().getString(R.string.url_ping_time), ping), QMXDBLog.SEVERITY_NORMAL);
            }
            long start = System.currentTimeMillis();

            userStatesSync();
            log("Sync UserStatesSyncAdapter Ended, time: " + (System.currentTimeMillis() - start) + "ms");
            // The sync date is recorded whenever userStatesSync returns, even if the upload
            // stopped at a rejected state.
            LastSyncDate.setServerSyncData(getContext(), authority);
            logger.report(getContext().getString(R.string.finish_sync_user_states));
        }
    }

    /**
     * Information reports are ignored by this adapter.
     */
    @Override
    public void onInformationReport(String info) {

    }

    @Override
    protected String getUriSyncAdapter() {
        return "com.lorlarel.userstates";
    }

    @Override
    protected boolean abortSyncCustom() {
        // This adapter never asks the base class to abort a sync.
        return false;
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    protected boolean showDebugLogs() {
        // Debug logs are always on for this adapter.
        return true;
    }
}
