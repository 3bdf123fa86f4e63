/*
 * Downloads plannable users from the server for each manageable company and applies them to the
 * local store as deletes, updates and inserts, refreshing each company's resource groups before
 * its users. onPerformSyncQuatenus creates the shared static logger, checks the company setting,
 * the network and server reachability, and then calls syncPlannableUsers. That method reads the
 * server epoch first and passes each company's stored last sync date to the web proxy as an
 * incremental cursor. After saving the users it queues photo downloads in the sync pool and stores
 * the server epoch as every company's new sync date. Before removed users are deleted, the tasks
 * they own are deleted and their task-resource links are cleared.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.QuatenusDatabaseActivityLogger;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.SyncPoolEntity;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.AbstractManager;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.managers.QuatenusResourceGroupManager;
import com.dornevan.components.taskmanagement.managers.SyncPoolEntityManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IAbstractSynchronizableEntitiesManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskResourceManager;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.components.taskmanagement.ws.proxies.PlannableUserWebProxy;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.QuatenusResourceGroup;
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
import com.dornevan.web.loaders.QuatenusResourceGroupLoader;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlannableUsersSyncAdapter extends QuatenusBaseSyncAdapter
{

    private static final boolean DBG = true;
    private final static String TAG = PlannableUsersSyncAdapter.class.getSimpleName();
    /**
     * Shared by all instances and created only in onPerformSyncQuatenus. The other methods write
     * to it without a null check, so they depend on that method having run first in the process.
     */
    private static QMXDBLog logger;

    ContentResolver mContentResolver;
    /**
     * Both constructors fill this field; it supplies the company id and server URL checks and is
     * passed to the web loaders.
     */
    private ApplicationPreferences prefs;

    public PlannableUsersSyncAdapter(Context pContext, boolean pAutoInitialize)
    {
        super(pContext, pAutoInitialize);
        this.mContentResolver = pContext.getContentResolver();
        prefs = ApplicationPreferences.getInstance(pContext);
    }

    public PlannableUsersSyncAdapter(Context pContext, boolean pAutoInitialize, boolean pAllowParallelSyncs)
    {
        super(pContext, pAutoInitialize, pAllowParallelSyncs);
        this.mContentResolver = pContext.getContentResolver();
        prefs = ApplicationPreferences.getInstance(pContext);
    }

    /**
     * Fetches one company's resource groups into lResults, with a listener that records any
     * web-service error. Only a load with no recorded error replaces the stored groups: all groups
     * of that company are deleted, then each loaded group is inserted. A failed load leaves the
     * existing groups in place and logs an error.
     */
    private void syncResourceGroups(QuatenusCompany pCompany, ApplicationPreferences pPrefs)
    {
        logger.write(String.format(Locale.getDefault(), getContext().getString(R.string.sync_resource_groups_start), pCompany.getCompanyName()), QMXDBLog.SEVERITY_NORMAL);
        QuatenusResourceGroupWSListener lWSListener = new QuatenusResourceGroupWSListener();
        List<QuatenusResourceGroup> lResults = new ArrayList<QuatenusResourceGroup>();
        QuatenusResourceGroupLoader lResourceGroupLoader = new QuatenusResourceGroupLoader(pCompany.getCompanyId());
        lResourceGroupLoader.load(getContext(), pPrefs, lResults, lWSListener);
        // TextUtils.isEmpty is true for null, and the message stays null unless onError was
        // called, so a load that reported no error counts as a success.
        if (TextUtils.isEmpty(lWSListener.getErrorMessage()))
        {
            QuatenusResourceGroupManager lResourceGroupManager = ServiceFactory.getInstance().getService(QuatenusResourceGroupManager.class, getContext());
            lResourceGroupManager.deleteAllFromCompanies(new int[]{pCompany.getCompanyId()});
            for (QuatenusResourceGroup lResourceGroup : lResults)
                lResourceGroupManager.insert(lResourceGroup);
            logger.write(String.format(Locale.getDefault(), getContext().getString(R.string.sync_resource_groups_done), lResults.size(), pCompany.getCompanyName()), QMXDBLog.SEVERITY_NORMAL);
        }

        else
            logger.write(String.format(Locale.getDefault(), getContext().getString(R.string.sync_resource_groups_error), pCompany.getCompanyName(), lWSListener.getErrorMessage()), QMXDBLog.SEVERITY_ERROR);

        logger.write(String.format(Locale.getDefault(), getContext().getString(R.string.sync_resource_groups_end), pCompany.getCompanyName()), QMXDBLog.SEVERITY_NORMAL);

    }

    /**
     * Runs the full download-and-apply pass. The order is: resource groups and users per company,
     * then deletes, updates and inserts, then photo bookkeeping, then advancing the sync dates.
     * When canPerformSync is false, nothing is loaded or saved and the stored dates stay as they
     * were.
     */
    private void syncPlannableUsers()
    {
        Context lContext = getContext();
        long lElapsedTime = System.currentTimeMillis();
        log("Starting syncPlannableUsers");
        if (SynchronizationUtils.canPerformSync())
        {
            ApplicationPreferences lPrefs = ApplicationPreferences.getInstance(getContext());


            logger.write(getContext().getString(R.string.sync_reading_server_info), QMXDBLog.SEVERITY_NORMAL);
            // The server epoch is read before any user is downloaded and later becomes the new
            // cursor. Taking it first keeps the stored date from moving past changes made on the
            // server while the download runs.
            ServerDateEpoch serverDateEpoch = new ServerDateEpoch();
            QuatenusWSReader.loadServerDateEpoch(getContext(), prefs, serverDateEpoch, null);
            logger.write(getContext().getString(R.string.sync_server_info_readed), QMXDBLog.SEVERITY_NORMAL);
            logger.write(getContext().getString(R.string.sync_plannable_users_readed_company_info), QMXDBLog.SEVERITY_NORMAL);

            ArrayList<QuatenusCompany> lMainCompanies = ManeageableCompaniesRegistry.getManeageableCompanies(lContext);

            ArrayList<PlannableUser> lResults = new ArrayList<PlannableUser>();
            for (QuatenusCompany lCompany : lMainCompanies)
            {
                syncResourceGroups(lCompany, lPrefs);
                logger.write(String.format(getContext().getString(R.string.read_plannable_users_for_company_started), lCompany.getCode()), QMXDBLog.SEVERITY_NORMAL);
                SyncData lSyncData = getSyncData(lCompany.getCompanyId());
                // A company with no stored SyncData sends 0 as its last date, so the proxy is
                // asked for users changed since epoch 0.
                long mLastCheckInDateEpoch = lSyncData != null ? lSyncData.getLastPlannableUsersSyncDate() : 0;
                ArrayList<PlannableUser> lCompanyUsers = new ArrayList<PlannableUser>();
                PlannableUserWebProxy lProxy = new PlannableUserWebProxy(lCompany.getCompanyId(), mLastCheckInDateEpoch);
                // This adapter is passed as the listener, so information reports from the proxy
                // reach onInformationReport and go into the sync log.
                lProxy.load(lContext, prefs, lCompanyUsers, this);

                // The downloaded users are stamped with the company they were requested for. Later
                // image deletes and sync pool entries read getCompanyId from each user.
                for (PlannableUser lPlannableUser : lCompanyUsers)
                    lPlannableUser.setCompanyId(lCompany.getCompanyId());

                if (lCompanyUsers.size() > 0)
                    lResults.addAll(lCompanyUsers);
                logger.write(String.format(getContext().getString(R.string.read_plannable_users_for_company_finished), lCompanyUsers.size(), lCompany.getCode()), QMXDBLog.SEVERITY_NORMAL);

            }

            log("Starting syncPlannableUsers Load finish: " + lResults.size() + ":" + (System.currentTimeMillis() - lElapsedTime));

            // When no company returned users, the local tables are not touched. Execution skips to
            // advancing the sync dates.
            if (lResults.size() > 0)
            {
                logger.write(getContext().getString(R.string.saving_plannable_users), QMXDBLog.SEVERITY_NORMAL);
                IAbstractSynchronizableEntitiesManager lSyncManager = ServiceFactory.getInstance().getService(IAbstractSynchronizableEntitiesManager.class);
                IPlannableUserManager lPlannableUserManager = ServiceFactory.getInstance().getService(IPlannableUserManager.class, lContext);

                boolean lChangesNeedImageSync = false;
                ImageManager imageManager = ServiceFactory.getInstance().getService(ImageManager.class, getContext());
                // The whole merged list across all companies is split into three groups by the
                // synchronizable-entities manager. Each group is then applied separately below.
                List<PlannableUser> lDeletes = (List<PlannableUser>) lSyncManager.getDeletes(lResults);
                List<PlannableUser> lUpdates = (List<PlannableUser>) lSyncManager.getUpdates(lResults);
                List<PlannableUser> lInserts = (List<PlannableUser>) lSyncManager.getInserts(lResults);
                // deletePlannableUsers runs before deleteList, so tasks that reference a user are
                // cleaned up before the user row itself is removed.
                if (lDeletes.size() > 0)
                {
                    deletePlannableUsers((AbstractManager<?>) lPlannableUserManager, lDeletes);
                    logger.write(String.format(getContext().getString(R.string.n_plannable_users_deleted), lDeletes.size()), QMXDBLog.SEVERITY_NORMAL);
                    lPlannableUserManager.deleteList(lDeletes);
                }

                if (lUpdates.size() > 0)
                {
                    lPlannableUserManager.updateList(lUpdates);
                    logger.write(String.format(getContext().getString(R.string.n_plannable_users_updated), lUpdates.size()), QMXDBLog.SEVERITY_NORMAL);

                }


                if (lInserts.size() > 0)
                {
                    for (PlannableUser lPlannableUser : lInserts)
                    {
                        lPlannableUserManager.add(lPlannableUser);
                    }
                    logger.write(String.format(getContext().getString(R.string.n_plannable_users_inserted), lInserts.size()), QMXDBLog.SEVERITY_NORMAL);
                }


                log("Starting syncPlannableUsers step 3: " + lResults.size() + ":" + (System.currentTimeMillis() - lElapsedTime));
                logger.write(getContext().getString(R.string.sync_users_images), QMXDBLog.SEVERITY_NORMAL);

                // Updated users with a photo have any cached image dropped, both under their own
                // company and under company 0, before a photo download is queued. Updated users
                // without a photo only have the company-0 image keyed by user id removed.
                for (PlannableUser lPlannableUser : lUpdates)
                {
                    if (lPlannableUser != null)
                    {
                        if (lPlannableUser.isHasPhoto())
                        {
                            // Only the two image deletes are guarded. If one throws, the failure
                            // is reported and the photo is still queued below.
                            try
                            {
                                imageManager.deleteImage(lPlannableUser.getCompanyId(), lPlannableUser.getObjectId(), lPlannableUser.getImageTargetType());
                                imageManager.deleteImage(0, lPlannableUser.getObjectId(), lPlannableUser.getImageTargetType());
                            } catch (Exception e)
                            {
                                LogUtils.sendInformation(TAG, "imageManager " + (imageManager == null ? "== null" : " not null") + "," + "plannableUser " + (lPlannableUser == null ? "== null" : " not null"), e);
                            }
                            SyncPoolEntity lSyncPoolEntity = SyncPoolEntity.createSyncPoolEntityPhoto(lPlannableUser.getCompanyId(), 0, lPlannableUser.getUserId(), ImageTargetType.USER);
                            ServiceFactory.getInstance().getService(SyncPoolEntityManager.class, lContext).insertSyncPoolEntity(lSyncPoolEntity);
                            lChangesNeedImageSync = true;
                        }
                        else
                        {
                            imageManager.deleteImage(0, lPlannableUser.getUserId(), ImageTargetType.USER);
                        }
                    }
                }

                // New users have no cached image to replace, so a user with a photo simply gets a
                // queued download. Users without a photo still have any company-0 image for their
                // id removed.
                for (PlannableUser lPlannableUser : lInserts)
                {
                    if (lPlannableUser.isHasPhoto())
                    {
                        SyncPoolEntity lSyncPoolEntity = SyncPoolEntity.createSyncPoolEntityPhoto(lPlannableUser.getCompanyId(), 0, lPlannableUser.getUserId(), ImageTargetType.USER);
                        ServiceFactory.getInstance().getService(SyncPoolEntityManager.class, lContext).insertSyncPoolEntity(lSyncPoolEntity);
                        lChangesNeedImageSync = true;
                    }
                    else
                    {
                        imageManager.deleteImage(0, lPlannableUser.getUserId(), ImageTargetType.USER);
                    }
                }

                // The count is inserts plus updates, whether or not a user had a photo. For
                // example, 3 inserts and 2 updates log 5.
                logger.write(String.format(getContext().getString(R.string.n_users_images_synced), (lInserts.size() + lUpdates.size())), QMXDBLog.SEVERITY_NORMAL);

                QuatenusDatabaseActivityLogger.getInstance().registerWrite();


                // The photo sync is triggered only when at least one pool entry was queued in this
                // run.
                if (lChangesNeedImageSync)
                    SyncUtils.TriggerRefresh("com.lorlarel.photos");

            }


            // Every company in the list gets the same server epoch, including companies whose
            // download returned no users.
            for (QuatenusCompany lCompany : lMainCompanies)
                updateSyncData(lCompany.getCompanyId(), serverDateEpoch.getEpochDateTime());

            MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(SyncDataType.PLANNABLE_USERS, serverDateEpoch.getEpochDateTime());

        }
        else
            logger.write(getContext().getString(R.string.sync_plannable_users_error), QMXDBLog.SEVERITY_ERROR);

        log("Finishing syncPlannableUsers: " + (System.currentTimeMillis() - lElapsedTime));


    }

    /**
     * Returns null both when the ISyncDB service is unavailable and when the database yields no
     * row for the company. Callers treat either case as "never synced".
     */
    public SyncData getSyncData(int pCompanyId)
    {
        ISyncDB lSyncDB = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
        return lSyncDB != null ? lSyncDB.getSyncData(pCompanyId) : null;
    }

    /// <summary>
    /// Method use to Update the sync data for the specified company.
    /// </summary>
    /// <param name="pLastCheckInDateEpoch">The last check in row version epoch.</param>
    /// <param name="pCompanyId">The company identifier.</param>

    private void updateSyncData(int pCompanyId, long pLastCheckInDateEpoch)
    {
        // Reuses the existing row when there is one, so other fields of SyncData are kept and only
        // the plannable-users date changes.
        long lElapsedTime = System.currentTimeMillis();
        log("Starting updateSyncData");
        SyncData lSyncData = getSyncData(pCompanyId);

        if (lSyncData == null)
            lSyncData = new SyncData();
        // The row id is set to the company id, which keeps one SyncData row per company.
        // getSyncData looks rows up by that same id.
        lSyncData.setSyncDataId(pCompanyId);
        lSyncData.setLastPlannableUsersSyncDate(pLastCheckInDateEpoch);

        ISyncDB lSyncDB = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
        lSyncDB.insertOrUpdate(lSyncData);
        log("Finishing updateSyncData: " + (System.currentTimeMillis() - lElapsedTime));
    }


    /**
     * For each removed user, tasks the user owns are deleted locally. On tasks where the user is
     * only a resource, just the user's task-resource link is removed and the task itself stays.
     */
    private void deletePlannableUsers(AbstractManager<?> pLocalContext, List<PlannableUser> pDeletes)
    {
        Context lContext = getContext();
        long lElapsedTime = System.currentTimeMillis();
        log("Starting deletePlannableUsers");
        if (pDeletes != null && pDeletes.size() > 0)
        {
            TaskManager mTaskManager = null;
            ITaskResourceManager mTaskResourceManager = null;
            mTaskManager = ServiceFactory.getInstance().getService(TaskManager.class, lContext);
            mTaskResourceManager = ServiceFactory.getInstance().getService(ITaskResourceManager.class, lContext);
            for (PlannableUser lPlannableUser : pDeletes)
            {
                // Owned tasks are fetched per user and deleted as one batch. A null or empty
                // result skips the delete call.
                List<Task> lTaskForDelete = mTaskManager.getTasksWhereUserIsOwner(lPlannableUser.getUserId());
                if (lTaskForDelete != null && lTaskForDelete.size() > 0)
                    mTaskManager.deleteLocalTasks(lTaskForDelete);

                List<Task> lTasksForRemoveResource = mTaskManager.getTasksWhereUserIsResource(lPlannableUser.getUserId());
                if (lTasksForRemoveResource != null && lTasksForRemoveResource.size() > 0)
                    for (Task lTaskForRemoveResource : lTasksForRemoveResource)
                        mTaskResourceManager.deleteTaskResource(lPlannableUser.getUserId(), lTaskForRemoveResource.getTaskLocalID());

            }
        }
        log("Finishing deletePlannableUsers: " + pDeletes.size() + ", " + (System.currentTimeMillis() - lElapsedTime));

    }

    /**
     * Returns the authority-like identifier this adapter reports to its base class.
     */
    @Override
    protected String getUriSyncAdapter()
    {
        return "com.lorlarel.plannableusers";
    }

    /**
     * Returning false means this adapter adds no abort condition of its own.
     */
    @Override
    protected boolean abortSyncCustom()
    {
        return false;
    }

    /**
     * Follows DBG, which is fixed to true, so debug logs are always requested.
     */
    @Override
    protected boolean showDebugLogs()
    {
        return DBG;
    }

    /**
     * The frequency is looked up in SyncConstants.SYNC_FREQUENCY using this adapter's authority as
     * the key.
     */
    @Override
    protected long getSyncFrequency()
    {
        return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
    }

    @Override
    public String getIssueToInform()
    {

        return null;
    }


    /**
     * Entry point for a sync run. It sets up and clears the log, refuses to run without a company
     * or on a network where SyncUtils forbids syncing, and aborts when the server ping fails.
     * Otherwise it runs syncPlannableUsers and records the last sync date.
     */
    @Override
    public void onPerformSyncQuatenus(Account pAccount, Bundle pBundle, String pAuthority, ContentProviderClient pProvider, SyncResult pSyncResult)
    {
        if (logger == null)
            logger = new QMXDBLog(getContext(), getAuthority());
        // The log is cleared at the start of every run, before the start entry is written.
        logger.delete();
        logger.write(getContext().getString(R.string.start_sync_plannable_users), QMXDBLog.SEVERITY_NORMAL);
        // On this refusal path the ping time is still measured and logged for diagnosis. A company
        // id of 0 is reported ahead of the network reason when both apply.
        if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext()))
        {
            long time = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
            logger.write(String.format(getContext().getString(R.string.url_ping_time), time), QMXDBLog.SEVERITY_NORMAL);
            if (prefs.getCompanyId() == 0)
                logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_NORMAL);
            else
                logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_NORMAL);
            return;
        }
        long lTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
        // A ping result of -1 is treated as the server being unreachable, and the run stops before
        // any data is read.
        if (lTime == -1)
        {
            logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
            return;
        }

        logger.write(String.format(getContext().getString(R.string.url_ping_time), lTime), QMXDBLog.SEVERITY_NORMAL);
        log("Sync PlannableUsersSyncAdapter Started");
        long lSyncStartTime = System.currentTimeMillis();
        syncPlannableUsers();
        lSyncStartTime = System.currentTimeMillis() - lSyncStartTime;
        log("Sync PlannableUsersSyncAdapter Ended, time: " + lSyncStartTime + "ms");
        // LastSyncDate is recorded only after syncPlannableUsers returns. The early returns above
        // leave it unchanged.
        LastSyncDate.setServerSyncData(getContext(), pAuthority);
        logger.write(getContext().getString(R.string.finish_sync_plannable_users), QMXDBLog.SEVERITY_NORMAL);
    }


    /**
     * Listener used only by syncResourceGroups. It keeps the most recent message passed to
     * onError, and all of its other callbacks do nothing.
     */
    private static class QuatenusResourceGroupWSListener implements QuatenusWSUtils.onWebServiceResult
    {
        private String mErrorMessage = null;

        public QuatenusResourceGroupWSListener()
        {
        }

        @Override
        public void clearListener()
        {

        }

        @Override
        public String getIssueToInform()
        {
            return null;
        }

        @Override
        public void secureConnectStarted()
        {

        }

        @Override
        public void secureConnectFinished()
        {

        }

        @Override
        public boolean hasIssueToInform()
        {
            return false;
        }

        @Override
        public void informSecurityIssue(String msg)
        {

        }

        @Override
        public void onFinish(boolean pResult, String pReturn)
        {

        }

        @Override
        public void onError(String pErrorMessage)
        {
            // Each call overwrites the previous message, so only the last error is kept.
            mErrorMessage = pErrorMessage;
        }

        @Override
        public void onInformationReport(String pInfo)
        {

        }

        public String getErrorMessage()
        {
            return mErrorMessage;
        }
    }

    /**
     * Receives information from the PlannableUserWebProxy load started in syncPlannableUsers and
     * writes it to the shared logger.
     */
    @Override
    public void onInformationReport(String message)
    {
        logger.reportInformation(message);
    }
}
