/*
 * Downloads task types and their document type configurations from the server and applies them to
 * the local store, then loads geo object types for each manageable company. onPerformSyncQuatenus
 * checks the company, network and a server ping, then runs taskTypesSync followed by
 * geoObjectTypesSync. taskTypesSync splits the downloaded types into deletes, inserts and updates,
 * then fetches configurations for inserted and updated types in batches. Only when every batch
 * succeeds does it apply all changes and store the server epoch as the task type download date
 * under the generic sync id. The static logger is created by onPerformSyncQuatenus and must exist
 * before either sync method reports to it.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.QuatenusDatabaseActivityLogger;
import com.dornevan.components.taskmanagement.db.SyncDB;
import com.dornevan.components.taskmanagement.db.contract.DocumentTypeConfiguration;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.DocumentTypeConfigurationManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IAbstractSynchronizableEntitiesManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskTypeManager;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.components.taskmanagement.ws.loaders.TaskTypeDocumentTypeConfigurationLoader;
import com.dornevan.components.taskmanagement.ws.proxies.TaskTypeWebProxy;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ContextInstantiator;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.utils.ArrayUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.dornevan.web.QuatenusWSUtils;
import com.qmxgeoobjects.ticket.loaders.QuatenusGeoObjectTypesTicketLoader;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;
import java.util.List;

public class TaskTypesSyncAdapter extends QuatenusBaseSyncAdapter {

    //CONSTS
    private final static int DOCUMENT_TYPES_CONFIGURATION_LIMIT = 10;
    private static final boolean DBG = true;
    private static final String TAG = TaskTypesSyncAdapter.class.getSimpleName();
    ContentResolver mContentResolver;
    private ApplicationPreferences prefs;

    /**
     * Shared by every instance; created on the first run and cleared at the start of each run.
     */
    private static QMXDBLog logger;

    public TaskTypesSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        log("Sync TaskTypesSyncAdapter ctor init");
        mContentResolver = context.getContentResolver();
        this.prefs = ApplicationPreferences.getInstance(getContext());
        log("Sync TaskTypesSyncAdapter ctor finish");
    }

    public TaskTypesSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        log("Sync TaskTypesSyncAdapter ctor2 init");
        mContentResolver = context.getContentResolver();
        this.prefs = ApplicationPreferences.getInstance(getContext());
        log("Sync TaskTypesSyncAdapter ctor2 finish");
    }

    //PUBLIC
    public SyncData getSyncData() {
        ISyncDB syncDB;
        SyncData lastSyncData;
        syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
        if (syncDB != null) {
            lastSyncData = syncDB.getSyncData(syncDB.getGenericSyncID());
            if (lastSyncData == null) {
                lastSyncData = new SyncData();
                lastSyncData.setSyncDataId(syncDB.getGenericSyncID());
            }
            return lastSyncData;
        } else {
            log("syncDB == null");
            ServiceFactory.getInstance().addService(ISyncDB.class,
                    new ContextInstantiator<SyncDB>(SyncDB.class));
            syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
            if (syncDB != null) {
                lastSyncData = syncDB.getSyncData(syncDB.getGenericSyncID());
                if (lastSyncData == null) {
                    lastSyncData = new SyncData();
                    lastSyncData.setSyncDataId(syncDB.getGenericSyncID());
                }
                return lastSyncData;
            }
        }
        return null;

    }

    //PRIVATE
    private void geoObjectTypesSync() {
        ArrayList<QuatenusCompany> companies;

        Context context = getContext();
        if (SynchronizationUtils.canPerformSync()) {
            companies = ManeageableCompaniesRegistry.getManeageableCompanies(
                    context);
            for (QuatenusCompany company : companies) {
                logger.report(String.format(getContext().getString(R.string.sync_task_types_for_company), company.getCode()));
                QuatenusGeoObjectTypesTicketLoader loader = new QuatenusGeoObjectTypesTicketLoader(company.getCompanyId
                        ());
                List response = loader.load(context, prefs, false, true, null);

                logger.report(String.format(getContext().getString(R.string.n_task_types_sync), response.size(), company.getCode()));
            }
        }

    }

    /**
     * Downloaded types are applied all together or not at all: any failed configuration batch sets
     * abort, which skips deletes, inserts, updates, configuration writes and the sync date update.
     * An empty download also leaves the stored date unchanged.
     */
    private void taskTypesSync() {

        Context context = getContext();

        long time = System.currentTimeMillis();
        log("Starting syncUserStates");
        if (SynchronizationUtils.canPerformSync()) {

            // Server time is read before the download, so the date saved at the end does not
            // postdate the data fetched.
            ServerDateEpoch serverDateEpoch = new ServerDateEpoch();

            QuatenusWSReader.loadServerDateEpoch(context, ApplicationPreferences.getInstance(context),
                    serverDateEpoch, null);

            ArrayList<TaskType> taskTypes = new ArrayList<>();
            // Built with 0L on every run rather than with the stored download date.
            TaskTypeWebProxy taskTypeWebProxy = new TaskTypeWebProxy(0L);
            taskTypeWebProxy.load(context, prefs, taskTypes, null);

            if (taskTypes.size() > 0) {

                IAbstractSynchronizableEntitiesManager syncManager = ServiceFactory.getInstance()
                        .getService(IAbstractSynchronizableEntitiesManager
                                .class);
                ITaskTypeManager typeManager = ServiceFactory.getInstance().getService(ITaskTypeManager
                        .class,
                        getContext());

                TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager
                        .class,
                        getContext());
                // Registers a context-instantiated TaskManager and fetches it again when none is
                // registered, since the delete loop below calls it.
                if (taskManager == null) {
                    log("taskManager == null");
                    ServiceFactory.getInstance().addService(TaskManager.class,
                            new ContextInstantiator<TaskManager>(TaskManager.class));
                    taskManager = ServiceFactory.getInstance().getService(TaskManager
                                    .class,
                            getContext());
                }


                // The same downloaded list is split three ways by the synchronizable entities
                // manager; only inserts and updates need configurations.
                List<TaskType> deletedObjects = syncManager.getDeletes(taskTypes);
                List<TaskType> newObjects = syncManager.getInserts(taskTypes);
                List<TaskType> existingObjects = syncManager.getUpdates(taskTypes);
                List<TaskType> changedTypes = new ArrayList<>();
                changedTypes.addAll(newObjects);
                changedTypes.addAll(existingObjects);
                DocumentTypeConfigurationManager documentTypeConfigurationManager = ServiceFactory
                        .getInstance()
                        .getService(
                                DocumentTypeConfigurationManager.class,
                                getContext());
                List<DocumentTypeConfiguration> documentTypeConfigurations = new ArrayList<>();
                boolean abort = false;
                QuatenusWSUtils.OnWebServiceResultError errorListener = new
                        QuatenusWSUtils.OnWebServiceResultError();
                List<Integer> taskTypesToQueryForConfiguration = new ArrayList<>();
                // Document type configurations are requested in batches of task type ids
                for (TaskType taskType : changedTypes) {
                    taskTypesToQueryForConfiguration.add(taskType.getTaskTypeId());
                    if (taskTypesToQueryForConfiguration.size() == DOCUMENT_TYPES_CONFIGURATION_LIMIT) {
                        // The listener is reset before each batch and its isSuccess is read right
                        // after the load, so a failed batch stops the loop without adding that
                        // batch's configurations.
                        errorListener.clearListener();
                        ArrayList<DocumentTypeConfiguration> docConfigs = new
                                ArrayList<>();
                        TaskTypeDocumentTypeConfigurationLoader documentTypeConfigurationLoader = new
                                TaskTypeDocumentTypeConfigurationLoader(ArrayUtils
                                .toIntArray
                                        (taskTypesToQueryForConfiguration));
                        documentTypeConfigurationLoader.load(
                                getContext()
                                , ApplicationPreferences
                                        .getInstance(), docConfigs
                                , errorListener);
                        abort = !errorListener.isSuccess();
                        if (abort) {
                            break;
                        }
                        documentTypeConfigurations.addAll(docConfigs);
                        // Cleared only after a successful batch, so after a break the list still
                        // holds the failed ids and the check below skips them because abort is
                        // set.
                        taskTypesToQueryForConfiguration.clear();
                    }
                }
                // Sends the final partial batch; when the count is an exact multiple of 10 the
                // list is empty and no extra request is made.
                if (!abort && !taskTypesToQueryForConfiguration.isEmpty()) {
                    errorListener.clearListener();
                    ArrayList<DocumentTypeConfiguration> docConfigs = new ArrayList<>();
                    TaskTypeDocumentTypeConfigurationLoader documentTypeConfigurationLoader = new
                            TaskTypeDocumentTypeConfigurationLoader(ArrayUtils
                            .toIntArray
                                    (taskTypesToQueryForConfiguration));
                    documentTypeConfigurationLoader.load(getContext(), ApplicationPreferences
                            .getInstance(), docConfigs, errorListener);
                    abort = !errorListener.isSuccess();
                    if (!abort) {
                        documentTypeConfigurations.addAll(docConfigs);
                    }
                }
                if (!abort) {
                    if (deletedObjects.size() > 0) {
                        List<Integer> taskTypesToDelete = new ArrayList<>();
                        // For each deleted type its tasks are removed before the type itself, then
                        // configurations for all deleted ids are removed in one call.
                        for (TaskType obj : deletedObjects) {
                            taskTypesToDelete.add(obj.getTaskTypeId());
                            taskManager.deleteAllTasksFromTaskTypeWithId(obj.getTaskTypeId());
                            typeManager.delete(obj);
                        }
                        if (!taskTypesToDelete.isEmpty()) {
                            documentTypeConfigurationManager.deleteAll(ArrayUtils.toIntArray
                                    (taskTypesToDelete));
                        }
                    }
                    for (TaskType obj : newObjects) {
                        typeManager.add(obj);
                    }
                    for (TaskType obj : existingObjects) {
                        typeManager.update(obj);
                    }
                    // Configurations for inserted and updated types are added after the types
                    // themselves are written.
                    if (!documentTypeConfigurations.isEmpty()) {
                        documentTypeConfigurationManager.addAll(documentTypeConfigurations);
                    }
                    // Registered as a single write after all local changes are applied.
                    QuatenusDatabaseActivityLogger.getInstance().registerWrite();
                    int syncDataId = ServiceFactory.getInstance().getService(ISyncDB.class,
                            getContext()
                    ).getGenericSyncID();
                    // Saved last, so an exception anywhere earlier in this block leaves the
                    // previous download date in place.
                    updateSyncData(syncDataId, serverDateEpoch.getEpochDateTime());
                    log("Saving: " + serverDateEpoch.getEpochDateTime());
                }
            }

            log("Finishing syncTaskTypes: " + taskTypes.size() + ": " +
                    (System.currentTimeMillis() -
                            time));
        }
    }

    /**
     * Reuses the stored record when present so only the task type download date changes; a null
     * result from getSyncData yields a fresh record with the id set here.
     */
    private void updateSyncData(int syncDataId, long date) {
        long time = System.currentTimeMillis();
        log("Starting updateSyncData");
        SyncData lastSyncData = getSyncData(syncDataId);
        if (lastSyncData == null) {
            lastSyncData = new SyncData();
        }
        lastSyncData.setSyncDataId(syncDataId);
        lastSyncData.setLastTaskTypesDownloadSyncDate(date);
        ISyncDB syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
        syncDB.insertOrUpdate(lastSyncData);
        log("Finishing updateSyncData: " + (System.currentTimeMillis() - time));
    }

    /**
     * Returns null when no ISyncDB service is registered, otherwise whatever the store returns for
     * the id; unlike the no-argument overload it neither registers the service nor creates a
     * record.
     */
    public SyncData getSyncData(int syncDataId) {
        SyncData lastSyncData;
        ISyncDB syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
        if (syncDB != null) {
            lastSyncData = syncDB.getSyncData(syncDataId);
        } else {
            lastSyncData = null;
        }
        return lastSyncData;

    }

    @Override
    protected long getSyncFrequency() {
        return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
    }

    @Override
    public void onPerformSyncQuatenus(Account account, Bundle extras, String authority,
                                      ContentProviderClient provider, SyncResult syncResult) {

        log("Sync TaskTypesSyncAdapter Started");

        if (logger == null) {
            logger = new QMXDBLog(getContext(), getAuthority());
        }
        logger.delete();

        logger.report(getContext().getString(R.string.start_sync_task_types));
        // Without a company or a network that allows syncing, only an error entry naming the
        // reason is written.
        if (prefs.getCompanyId() != 0 && SyncUtils.canSync(getContext())) {

            long url_ping = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
            // A ping result of -1 is logged as an error and nothing is synced, and no finish entry
            // is written.
            if (url_ping == -1) {
                logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
            } else {
                logger.write(String.format(getContext().getString(R.string.url_ping_time), url_ping), QMXDBLog.SEVERITY_NORMAL);

                long time = System.currentTimeMillis();
                // Task types are synced before geo object types, both in this same pass.
                taskTypesSync();
                geoObjectTypesSync();
                log("Sync TaskTypesSyncAdapter Ended, time: " + (System.currentTimeMillis() - time) + "ms");
                LastSyncDate.setServerSyncData(getContext(), authority);


                // The finish message is formatted with a second, fresh ping time rather than the
                // one measured above.
                logger.write(String.format(getContext().getString(R.string.finish_sync_task_types), NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl())), QMXDBLog.SEVERITY_NORMAL);
            }
        } else if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext())) {
            if (prefs.getCompanyId() == 0) {
                logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_ERROR);
            } else {
                logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_ERROR);
            }
        }
    }

    @Override
    public void onInformationReport(String message) {
    }

    @Override
    protected String getUriSyncAdapter() {
        return "com.lorlarel.tasktypes";
    }


    @Override
    protected boolean abortSyncCustom() {
        // Never requests an abort through this hook.
        return false;
    }


    @Override
    public String getIssueToInform() {

        return null;
    }

    @Override
    protected boolean showDebugLogs() {
        // Debug logging is on because DBG is a true constant.
        return DBG;
    }


}
