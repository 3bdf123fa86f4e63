/*
 * Pulls plannable devices from a web service for every manageable company, applies them to the
 * local store, and records how far each company has been synced. onPerformSyncQuatenus runs first.
 * It checks that a company is configured, that the network allows syncing and that the server
 * answers a ping, and only then calls syncPlannableDevices. That method reads the server epoch,
 * fetches each company's devices using that company's stored sync date, and merges the results
 * into one list. It splits the list into deletes, updates and inserts, applies them, and handles
 * device photos. Only when the shared web-service error holder reports success does it write the
 * server epoch back through updateSyncData. The static logger is created in onPerformSyncQuatenus
 * and used by syncPlannableDevices, so that call order is required.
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
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.SyncPoolEntity;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.SyncPoolEntityManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IAbstractSynchronizableEntitiesManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskResourceManager;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.components.taskmanagement.ws.proxies.PlannableDeviceWebProxy;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.dornevan.web.QuatenusWSUtils;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;
import java.util.List;

public class PlannableDevicesSyncAdapter extends QuatenusBaseSyncAdapter {

    /*
     * Define a log tag
     */
    private static final String TAG = "PlannableDevicesSyncAdapter";
    /**
     * Returned by showDebugLogs, so the base class always shows debug logs for this adapter.
     */
    private static final boolean DBG = true;
    /**
     * Static, so every instance of this adapter shares one log. It stays null until the first
     * onPerformSyncQuatenus call creates it.
     */
    private static QMXDBLog logger;

    ContentResolver mContentResolver;

    /**
     * Supplies the company id and the server URL for the checks before a sync, and is passed to
     * every proxy load.
     */
    private ApplicationPreferences prefs;


    public PlannableDevicesSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        log("PlannableDevicesSyncAdapter Ctor started");
        mContentResolver = context.getContentResolver();
        prefs = ApplicationPreferences.getInstance(context);
        log("PlannableDevicesSyncAdapter Ctor Finished");
    }

    public PlannableDevicesSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        log("PlannableDevicesSyncAdapter Ctor2 started");
        mContentResolver = context.getContentResolver();
        prefs = ApplicationPreferences.getInstance(context);
        log("PlannableDevicesSyncAdapter Ctor2 started");
    }

    @Override
    protected String getUriSyncAdapter() {
        return "com.lorlarel.plannabledevices";
    }

    private void syncPlannableDevices() {
        Context context = getContext();
        long startTime = System.currentTimeMillis();

        log("Starting syncPlannableDevices");

        logger.report(getContext().getString(R.string.sync_start_devices));

        // When this check fails, nothing is fetched or written and only the network message is
        // reported before the finish message.
        if (SynchronizationUtils.canPerformSync()) {

            // One error holder is shared by the loads of all companies. It is checked once after
            // every company is processed, to decide whether the stored sync dates advance.
            QuatenusWSUtils.OnWebServiceResultError owsre = new QuatenusWSUtils.OnWebServiceResultError();

            // The server epoch is read before any device is fetched. The date stored at the end is
            // therefore the start of this pass, and server changes made during the fetch fall
            // inside the next pass's window.
            ServerDateEpoch serverDate = new ServerDateEpoch();
            QuatenusWSReader.loadServerDateEpoch(getContext(), ApplicationPreferences.getInstance(getContext()), serverDate, null);

            ArrayList<QuatenusCompany> acceptedCompanies = ManeageableCompaniesRegistry.getManeageableCompanies(context);

            ArrayList<PlannableDevice> companyPlannableDevices = new ArrayList<PlannableDevice>();

            ArrayList<PlannableDevice> plannableDevicesEpoch;

            for (QuatenusCompany companyEpoch : acceptedCompanies) {


                // A company with no stored record gets a fresh SyncData with its id set. The
                // default date of that SyncData becomes the starting point for the fetch.
                SyncData sd = getSyncData(companyEpoch.getCompanyId());

                if (sd == null) {
                    sd = new SyncData();
                    sd.setSyncDataId(companyEpoch.getCompanyId());
                }

                long plannableDevicesSyncDate = sd.getLastPlannableDevicesSyncDate();

                log("SyncPlannableDevices#" + companyEpoch.getCompanyId() + ":" + plannableDevicesSyncDate);

                // Each company gets its own proxy, built with that company's last
                // plannable-devices sync date.
                PlannableDeviceWebProxy proxy = new PlannableDeviceWebProxy(companyEpoch.getCompanyId(), plannableDevicesSyncDate);

                plannableDevicesEpoch = new ArrayList<PlannableDevice>();

                proxy.load(context, prefs, plannableDevicesEpoch, owsre);

                // The company id is stamped on each device because devices from every company are
                // merged into one list. Photo handling and the managers read it from the device
                // afterwards.
                for (PlannableDevice device : plannableDevicesEpoch) {
                    device.setCompanyId(companyEpoch.getCompanyId());
                }

                if (plannableDevicesEpoch.size() > 0) {
                    companyPlannableDevices.addAll(plannableDevicesEpoch);
                }
            }

            log("SyncPlannableDevices#finished Fetching");

            // With no devices fetched, reconciliation is skipped, but the success check below
            // still runs, so sync dates can still advance.
            if (companyPlannableDevices.size() > 0) {

                log("SyncPlannableDevices#finished Step 2");

                IAbstractSynchronizableEntitiesManager syncEntityManager =
                        ServiceFactory.getInstance().getService(IAbstractSynchronizableEntitiesManager.class);

                PlannableDeviceManager plannableDeviceManager = ServiceFactory.getInstance()
                        .getService(PlannableDeviceManager.class, context);
                TaskManager taskManager = ServiceFactory.getInstance()
                        .getService(TaskManager.class, context);

                ITaskResourceManager taskPlannableDeviceManager = ServiceFactory.getInstance()
                        .getService(ITaskResourceManager.class, context);

                // The merged list is split three ways by the synchronizable-entities manager. Of
                // the three results, only the delete list is null-checked here.
                java.util.List<PlannableDevice> lstDeletes = syncEntityManager.getDeletes(companyPlannableDevices);
                java.util.List<PlannableDevice> lstUpdates = syncEntityManager.getUpdates(companyPlannableDevices);
                java.util.List<PlannableDevice> lstInserts = syncEntityManager.getInserts(companyPlannableDevices);

                if (lstDeletes != null && lstDeletes.size() > 0) {

                    // Before a device is removed, its link to every task that uses it as a
                    // resource is deleted, so no task keeps a resource entry for a removed device.
                    for (PlannableDevice deviceDelete : lstDeletes) {

                        java.util.List<Task> lstTasksByDevice = taskManager.getTasksWhereDeviceIsResource(deviceDelete.getDeviceId());

                        if (lstTasksByDevice != null && lstTasksByDevice.size() > 0) {
                            for (Task taskForDelete : lstTasksByDevice) {
                                taskPlannableDeviceManager.deleteTaskResource(deviceDelete.getDeviceId(), taskForDelete.getTaskLocalID());
                            }
                        }
                    }

                    plannableDeviceManager.deleteList(lstDeletes);
                }

                log("SyncPlannableDevices#finished Step 3");

                ImageManager imageManager = ServiceFactory.getInstance().getService(ImageManager.class, getContext());

                // Updates are written before inserts, and one registerWrite call follows all the
                // device writes.
                plannableDeviceManager.updateList(lstUpdates);
                log("SyncPlannableDevices#finished Step 4");

                for (PlannableDevice deviceInsert : lstInserts) {
                    plannableDeviceManager.add(deviceInsert);
                }
                QuatenusDatabaseActivityLogger.getInstance().registerWrite();

                boolean deletedImage = false;

                // For an updated device that has a photo, cached images are deleted under both its
                // company id and company 0, and a photo sync-pool entry is queued. An exception
                // while deleting is only reported, and the entry is still queued. A device without
                // a photo has its image under company 0 deleted.
                for (PlannableDevice deviceUpdate : lstUpdates) {

                    if (deviceUpdate.isHasPhoto()) {

                        try {
                            imageManager.deleteImage(deviceUpdate.getCompanyId(), deviceUpdate.getObjectId(), deviceUpdate.getImageTargetType());
                            imageManager.deleteImage(0, deviceUpdate.getObjectId(), deviceUpdate.getImageTargetType());
                        } catch (Exception e) {
                            LogUtils.sendInformation("plannableDevicesSyncAdapter", "imageManager " + ((imageManager == null) ? "== null" : " not null") + "," +
                                    "plannableDevice " + ((deviceUpdate == null) ? "== null" : " not null"), e);

                        }
                        SyncPoolEntity updatePhotoEntity = SyncPoolEntity.createSyncPoolEntityPhoto(deviceUpdate.getCompanyId(), 0L, deviceUpdate.getDeviceId(), ImageTargetType.DEVICE);

                        SyncPoolEntityManager syncPoolManager = ServiceFactory.getInstance().getService(SyncPoolEntityManager.class, context);
                        syncPoolManager.insertSyncPoolEntity(updatePhotoEntity);


                        // Set when at least one photo entry was queued, so the photos refresh
                        // below is triggered once after the loop instead of once per device.
                        deletedImage = true;

                    } else {
                        imageManager.deleteImage(0, deviceUpdate.getDeviceId(), ImageTargetType.DEVICE);
                    }
                }

                if (deletedImage) {

                    SyncUtils.TriggerRefresh("com.lorlarel.photos");
                }

            }


            // On success, every accepted company gets the same server epoch as its new sync date,
            // and the dispatcher receives it too. On failure, only the error is reported and the
            // stored dates stay as they were, so the next run fetches from the old dates again.
            if (owsre.isSuccess()) {
                log("SyncPlannableDevices#finished Step 5");

                for (QuatenusCompany companyEpoch : acceptedCompanies) {
                    // Update Sync Data
                    updateSyncData(companyEpoch.getCompanyId(), serverDate.getEpochDateTime());
                }

                MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(SyncDataType.PLANNABLE_DEVICES, serverDate.getEpochDateTime());
            } else {
                logger.report(owsre.getError());
            }
        } else {
            logger.report(getContext().getString(R.string.cannot_sync_on_this_network));
        }

        logger.report(getContext().getString(R.string.finish_sync_devices));

        long endTime = System.currentTimeMillis();
        log("Finishing syncPlannableDevices: " + (endTime - startTime));
    }

    /**
     * Loads the existing record so its other values are written back with it. It sets the id and
     * the plannable-devices date, then hands the record to insertOrUpdate, which either creates or
     * replaces it.
     */
    private void updateSyncData(int companyId, long lastSyncEpoch) {
        long startTime = System.currentTimeMillis();
        log("Starting updateSyncData");

        SyncData syncData = getSyncData(companyId);
        if (syncData == null) {
            syncData = new SyncData();
        }

        syncData.setSyncDataId(companyId);
        syncData.setLastPlannableDevicesSyncDate(lastSyncEpoch);

        ServiceFactory.getInstance().getService(ISyncDB.class, getContext()).insertOrUpdate(syncData);

        long endTime = System.currentTimeMillis();
        log("Finishing updateSyncData: " + (endTime - startTime));
    }

    /**
     * Returns null both when the sync service is not available and when the service itself returns
     * null for this company.
     */
    public SyncData getSyncData(int companyId) {
        ISyncDB syncService = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
        if (syncService != null) {
            return syncService.getSyncData(companyId);
        }
        return null;
    }

    @Override
    public void onInformationReport(String information) {

    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    protected boolean showDebugLogs() {
        return DBG;
    }

    @Override
    protected long getSyncFrequency() {
        return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
    }

    @Override
    public void onPerformSyncQuatenus(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {


        // The logger is created lazily with this adapter's authority. delete is then called at the
        // start of every run, before anything is written.
        if (logger == null) {
            logger = new QMXDBLog(getContext(), getAuthority());
        }
        logger.delete();

        logger.write(getContext().getString(R.string.start_sync_plannable_users), QMXDBLog.SEVERITY_NORMAL);

        // A sync needs a configured company, meaning a non-zero id, and SyncUtils.canSync.
        // Otherwise the ping time is still measured and logged, then the reason is written and the
        // run ends.
        if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext())) {

            long elapsedTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());

            logger.write(String.format(getContext().getString(R.string.url_ping_time), elapsedTime), QMXDBLog.SEVERITY_NORMAL);

            if (prefs.getCompanyId() != 0 && SyncUtils.canSync(getContext())) {

            } else {
                // When both conditions fail, the missing company is the reason that gets logged.
                if (prefs.getCompanyId() == 0) {
                    logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_NORMAL);
                } else {
                    logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_NORMAL);
                }
            }

            return;
        }

        long startTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
        // A ping result of -1 is treated as an unreachable server: the error is logged and the run
        // ends before any device work.
        if (startTime == -1) {
            logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
            return;
        }

        logger.write(String.format(getContext().getString(R.string.url_ping_time), startTime), QMXDBLog.SEVERITY_NORMAL);


        logger.write(getContext().getString(R.string.starting_plannable_devices_sync), QMXDBLog.SEVERITY_NORMAL);

        log("Sync PlannableDevicesSyncAdapter Started");

        // A second ping is measured and logged just before the device sync starts.
        long elapsedTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
        logger.write(String.format(getContext().getString(R.string.url_ping_time), elapsedTime), QMXDBLog.SEVERITY_NORMAL);

        long syncTime = System.currentTimeMillis();
        syncPlannableDevices();

        log("Sync PlannableDevicesSyncAdapter Ended, time: " + (System.currentTimeMillis() - syncTime) + "ms");

        // Runs after syncPlannableDevices returns, whether or not its web calls succeeded.
        LastSyncDate.setServerSyncData(getContext(), authority);

        logger.write(getContext().getString(R.string.finishing_plannable_devices_sync), QMXDBLog.SEVERITY_NORMAL);

    }

    @Override
    protected boolean abortSyncCustom() {
        // Always false, so this adapter never asks the base class to abort a sync.
        return false;
    }
}
