/*
 * Downloads task status change history from the server for each manageable company and stores it
 * locally, as a scheduled sync adapter. onPerformSyncQuatenus runs the sync only after the
 * dispatcher reports the small sync completed, a company is set, the network allows syncing and
 * the server answers a ping; it then calls syncTaskStatusChangeHistory. That method reads the
 * server epoch once and fetches each company's history since that company's stored download date.
 * It saves all rows in one insert and writes the epoch back as each company's new download date.
 * The static logger is created by onPerformSyncQuatenus and must exist before the history sync
 * reports to it.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dornevan.broker.Broker;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskStatusChangeHistoryManager;
import com.dornevan.components.taskmanagement.ws.proxies.TaskStatusChangeHistoryProxy;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;

public class TaskStatisticsSyncAdapter extends QuatenusBaseSyncAdapter {

    private static final boolean DBG = true;
    private static final String TAG = TaskStatisticsSyncAdapter.class.getSimpleName();
    ContentResolver mContentResolver;
    private Context context;
    private ApplicationPreferences prefs;



    /**
     * Shared by every instance of the adapter; created lazily on the first run and cleared at the
     * start of each run.
     */
    private static QMXDBLog logger;


    public TaskStatisticsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        log("Sync TaskStatisticsSyncAdapter ctor init");
        mContentResolver = context.getContentResolver();
        this.context = context;
        this.prefs = ApplicationPreferences.getInstance(context);
        log("Sync TaskStatisticsSyncAdapter ctor finish");
    }

    public TaskStatisticsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        log("Sync TaskStatisticsSyncAdapter ctor2 init");
        mContentResolver = context.getContentResolver();
        this.context = context;
        this.prefs = ApplicationPreferences.getInstance(context);
        log("Sync TaskStatisticsSyncAdapter ctor2 finish");
    }

    /**
     * Collects rows from all companies into one list so the local store gets a single insert at
     * the end. Example: two companies returning 3 and 0 rows give one insert of 3 rows, while both
     * companies still have their sync date moved to the server epoch.
     */
    private void syncTaskStatusChangeHistory() {
        ArrayList<QuatenusCompany> companies = ManeageableCompaniesRegistry.getManeageableCompanies(
                context);
        ArrayList<TaskStatusChangeHistory> taskStatusChangeHistories = new ArrayList<>();


        // Read once before the loop so every company is stamped with the same server time, taken
        // before its download starts.
        ServerDateEpoch serverDateEpoch = new ServerDateEpoch();

        logger.report(context.getString(R.string.sync_reading_server_info));
        QuatenusWSReader.loadServerDateEpoch(context, ApplicationPreferences.getInstance(context),
                serverDateEpoch, null);
        logger.report(context.getString(R.string.sync_server_info_readed));
        boolean hasDataChanged = false;
        for (QuatenusCompany company : companies) {
            logger.report(String.format(context.getString(R.string.sync_server_stats_for_company), company.getCode()));
            SyncData companySyncData = getSyncData(company.getCompanyId());
            // With no stored record the proxy is built with 0 as the date.
            long lastSyncDate = companySyncData != null
                    ? companySyncData.getLastTasksStatusChangeDownloadSyncDate() : 0;
            // Becomes true once any company already had a stored download date, so the broker
            // notice below is skipped when every company is syncing for the first time.
            hasDataChanged = hasDataChanged || lastSyncDate > 0;
            ArrayList<TaskStatusChangeHistory> history = new ArrayList<>();
            new TaskStatusChangeHistoryProxy(company.getCompanyId(), lastSyncDate).load(context,
                    prefs, history, null);
            // Each returned row is tagged with the company it was requested for before the rows
            // are merged.
            for (TaskStatusChangeHistory step : history) {
                step.setCompanyId(company.getCompanyId());
            }
            if (history.size() > 0) {
                taskStatusChangeHistories.addAll(history);
            }
            logger.report(String.format(context.getString(R.string.n_server_stats_for_company_readed), history.size(), company.getCode()));
            // Advanced even when the company returned no rows, so the next request starts from
            // this run's server time.
            updateSyncData(company.getCompanyId(), serverDateEpoch.getEpochDateTime());
            // The dispatcher gets the same epoch for both the status and statistics download
            // types, once per company.
            MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(
                    SyncDataType.TASKS_STATUS_DOWNLOAD,
                    serverDateEpoch.getEpochDateTime());
            MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(
                    SyncDataType.TASKS_STATISTICS_DOWNLOAD,
                    serverDateEpoch.getEpochDateTime());

        }
        // Nothing is written or published when no company returned rows.
        if (taskStatusChangeHistories.size() > 0) {
            logger.report(String.format(context.getString(R.string.saving_statistics)));
            ServiceFactory.getInstance().getService(ITaskStatusChangeHistoryManager.class,
                    context).insertTaskStatusChangeHistory(
                    taskStatusChangeHistories);
            if (hasDataChanged) {
                Broker.getInstance().publish(
                        TaskManagementBrokerTopic.TASK_SYNC,
                        TaskManagementBrokerMessage.SYNC_STATISTICS);
            }
            logger.report(String.format(context.getString(R.string.n_statistics_saved), taskStatusChangeHistories.size()));
        }

    }





    /**
     * Returns null when no ISyncDB service is registered, which the caller treats like a missing
     * record.
     */
    public SyncData getSyncData(int syncDataId) {
        ISyncDB syncDB;
        syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, context);
        if (syncDB != null) {
            return syncDB.getSyncData(syncDataId);
        } else {
            return null;
        }
    }

    /**
     * Reuses the stored record when there is one, so its other fields are kept and only the task
     * status change download date changes.
     */
    private void updateSyncData(int syncDataId, long date) {
        log("Starting updateSyncData");
        SyncData lastSyncData = getSyncData(syncDataId);
        if (lastSyncData == null) {
            lastSyncData = new SyncData();
        }
        lastSyncData.setSyncDataId(syncDataId);
        lastSyncData.setLastTasksStatusChangeDownloadSyncDate(date);
        ISyncDB syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, context);
        syncDB.insertOrUpdate(lastSyncData);
        log("Finishing updateSyncData");
    }

    @Override
    protected long getSyncFrequency() {
        return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
    }

    @Override
    public void onPerformSyncQuatenus(Account account, Bundle extras, String authority,
                                      ContentProviderClient provider, SyncResult syncResult) {


        if (logger == null) {
            logger = new QMXDBLog(getContext(), getAuthority());
        }
        logger.delete();

        logger.write(getContext().getString(R.string.start_sync_task_statistics), QMXDBLog.SEVERITY_NORMAL);
        // When the small sync has not completed, the run is rescheduled after
        // SyncConstants.DELAYED_EXECUTION instead of syncing.
        if (MyTeamSynchronizatorDispatcher.getInstance().isSmallSyncCompleted()) {
            if (prefs.getCompanyId() != 0 && SyncUtils.canSync(getContext())) {

                long url_ping = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
                // A ping result of -1 ends the run with an error entry and no finish entry.
                if (url_ping == -1) {
                    logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
                    return;
                } else {
                    logger.write(String.format(getContext().getString(R.string.url_ping_time), url_ping), QMXDBLog.SEVERITY_NORMAL);
                    long time = System.currentTimeMillis();
                    syncTaskStatusChangeHistory();
                    log("Sync TaskStatisticsSyncAdapter Ended, time: " + (System.currentTimeMillis() - time) + "ms");
                    // The last sync date for this authority is recorded only after the history
                    // sync returns.
                    LastSyncDate.setServerSyncData(getContext(), authority);

                }
            } else {
                // Picks which reason to log; a missing company takes precedence over the network
                // check.
                if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext())) {
                    if (prefs.getCompanyId() == 0) {
                        logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_NORMAL);
                    } else {
                        logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_NORMAL);
                    }
                }
                return;
            }
        } else {
            log("Sync TaskStatisticsSyncAdapter Delayed");
            SyncUtils.TriggerRefreshDelayed(authority, SyncConstants.DELAYED_EXECUTION);
        }
        // Reached after a completed sync or a delayed reschedule, not after the early returns
        // above.
        logger.write(getContext().getString(R.string.finish_sync_task_statistics), QMXDBLog.SEVERITY_NORMAL);
    }

    @Override
    public void onInformationReport(String message) {


    }

    @Override
    protected String getUriSyncAdapter() {
        return "com.lorlarel.taskstatistics";
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    protected boolean abortSyncCustom() {
        // Never requests an abort through this hook.
        return false;
    }

    @Override
    protected boolean showDebugLogs() {
        return DBG;
    }




}
