/*
 * Works through pending photo entries in the sync pool. For each pooled plannable user and
 * plannable device, it fetches the entity's image from the server, saves the entity with the
 * returned photo URL and removes the pool entry. onPerformSyncQuatenus runs only after the
 * dispatcher reports the small sync as completed; otherwise it reschedules itself after a delay.
 * Before syncing it also needs a company id, SyncUtils.canSync and a reachable server. syncPhotos
 * handles users first and then devices, both through setPlannableEntityPhoto, and it needs the
 * static logger that onPerformSyncQuatenus creates.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.AbstractPlannableEntity;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.SyncPoolEntity;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.SyncPoolEntityManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.utils.NetworkUtils;

import java.util.List;

public class PhotosSyncAdapter extends QuatenusBaseSyncAdapter
{
    private final static String TAG = "PhotosSyncAdapter";
    private final static boolean DBG = true;
    /**
     * Shared by every instance and null until onPerformSyncQuatenus first creates it; syncPhotos
     * writes to it without checking.
     */
    private static QMXDBLog logger;

    ContentResolver mContentResolver;
    private ApplicationPreferences prefs;

    public PhotosSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
        this.prefs = ApplicationPreferences.getInstance(context);
    }

    public PhotosSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs)
    {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
        this.prefs = ApplicationPreferences.getInstance(context);
    }

    private void syncPhotos()
    {
        // One pool manager serves both blocks below: it lists the pending entries and deletes each
        // entry once its entity is saved.
        SyncPoolEntityManager spm = ServiceFactory.getInstance().getService(SyncPoolEntityManager.class, getContext());

        // Photos Plannable Users
        {
            logger.write(getContext().getString(R.string.reading_plannable_users_photo_to_sync), QMXDBLog.SEVERITY_NORMAL);
            List<SyncPoolEntity> userPhotos = spm.getAllPlannableUserEntityPhotos();
            if (userPhotos.size() == 0)
                logger.write(getContext().getString(R.string.sync_msg_no_plannable_users_photos_to_synchronize), QMXDBLog.SEVERITY_NORMAL);
            else
            {
                logger.write(getContext().getString(R.string.sync_plannable_users_photo_to_sync), QMXDBLog.SEVERITY_NORMAL);
                IPlannableUserManager manager = ServiceFactory.getInstance().getService(IPlannableUserManager.class, getContext());
                // -1 means no progress report exists yet. The first entry creates the report and
                // keeps its id, and later entries update that same report: with 3 photos it reads
                // 1 of 3, then is rewritten to 2 of 3 and 3 of 3.
                long reportId = -1;
                for (int i = 0; i != userPhotos.size(); i++)
                {
                    SyncPoolEntity pe = userPhotos.get(i);
                    // The entity is looked up by the entry's company id and object id; if none is
                    // found, the entry is skipped and stays in the pool.
                    PlannableUser pu = manager.getPlannableUser(pe.getCompanyId(), pe.getObjectId());
                    {
                        if (reportId == -1)
                            reportId = logger.report(String.format(getContext().getString(R.string.sync_photo_n_of_n), (i + 1), userPhotos.size()));
                        else
                            logger.update(reportId, String.format(getContext().getString(R.string.sync_photo_n_of_n), (i + 1), userPhotos.size()));
                    }
                    if (pu != null)
                    {
                        setPlannableEntityPhoto(pu);
                        // The pool entry is deleted only when the save returns true, so an entity
                        // that fails to save keeps its entry and is picked up again on a later
                        // run.
                        if (manager.insertOrUpdate(pu))
                            spm.delete(pe.getLocalEntityId());
                    }
                }
                // The logged count is the number of pool entries read, not the number of entities
                // saved.
                logger.write(String.format(getContext().getString(R.string.n_plannable_users_photos_synced), userPhotos.size()), QMXDBLog.SEVERITY_NORMAL);
            }
        }

        // Photos Plannable Devices
        {
            logger.write(getContext().getString(R.string.reading_plannable_devices_photo_to_sync), QMXDBLog.SEVERITY_NORMAL);
            List<SyncPoolEntity> devicePhotos = spm.getAllPlannableDeviceEntityPhotos();
            if (devicePhotos.size() == 0)
                logger.write(getContext().getString(R.string.sync_msg_no_plannable_devices_photos_to_synchronize), QMXDBLog.SEVERITY_NORMAL);
            else
            {
                logger.write(getContext().getString(R.string.sync_plannable_devices_photo_to_sync), QMXDBLog.SEVERITY_NORMAL);
                PlannableDeviceManager manager = ServiceFactory.getInstance().getService(PlannableDeviceManager.class, getContext());
                // Follows the same steps as the user block, but without the progress report.
                for (SyncPoolEntity pe : devicePhotos)
                {
                    PlannableDevice pd = manager.getPlannableDevice(pe.getCompanyId(), pe.getObjectId());
                    if (pd != null)
                    {
                        setPlannableEntityPhoto(pd);
                        if (manager.insertOrUpdate(pd))
                            spm.delete(pe.getLocalEntityId());
                    }
                }
                logger.write(String.format(getContext().getString(R.string.n_plannable_devices_photos_synced), devicePhotos.size()), QMXDBLog.SEVERITY_NORMAL);
            }
        }
    }

    /**
     * Builds the image service address from the configured base URL plus the srv_image_get path,
     * asks ImageManager for the object's image and stores the returned URL on the entity. A null
     * or empty result leaves the entity's existing photo URL unchanged. The entity is not saved
     * here; the caller saves it and decides whether to delete the pool entry.
     */
    private void setPlannableEntityPhoto(AbstractPlannableEntity plannableEntity)
    {
        String urlImageGetWs = ApplicationPreferences.getInstance(getContext()).getUrl()
                + getContext().getString(R.string.srv_image_get);
        ImageManager mgr = ServiceFactory.getInstance().getService(ImageManager.class, getContext());
        String photoURL = mgr.fetchImageForObject(urlImageGetWs, 0, plannableEntity.getObjectId(), plannableEntity.getImageTargetType());
        if (photoURL != null && !photoURL.equals(""))
            plannableEntity.setPhotoURL(photoURL);
    }

    /**
     * Makes the same image request as setPlannableEntityPhoto but discards the result, so the
     * entity itself is left unchanged.
     */
    private void downLoadPlannableEntityPhotoForCompanyZero(AbstractPlannableEntity plannableEntity)
    {
        String urlImageGetWs = ApplicationPreferences.getInstance(getContext()).getUrl()
                + getContext().getString(R.string.srv_image_get);
        ImageManager mgr = ServiceFactory.getInstance().getService(ImageManager.class, getContext());
        mgr.fetchImageForObject(urlImageGetWs, 0, plannableEntity.getObjectId(), plannableEntity.getImageTargetType());
    }

    @Override
    protected long getSyncFrequency()
    {
        // editar en caso particular de necesitar frecuencia diferente por servicio de sync específico
        return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
    }

    @Override
    protected boolean abortSyncCustom()
    {
        // Never asks the base class to abort the sync.
        return false;
    }

    @Override
    public void onPerformSyncQuatenus(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult)
    {
        if (logger == null)
            logger = new QMXDBLog(getContext(), getAuthority());
        logger.delete();
        logger.write(getContext().getString(R.string.start_sync_photos), QMXDBLog.SEVERITY_NORMAL);

        // Photos wait for the small sync. Until the dispatcher reports it done, this run only logs
        // an error and schedules another attempt after SyncConstants.DELAYED_EXECUTION.
        if (MyTeamSynchronizatorDispatcher.getInstance().isSmallSyncCompleted())
        {
            logger.write(getContext().getString(R.string.verifying_configurations), QMXDBLog.SEVERITY_NORMAL);
            // Needs a non-zero company id and SyncUtils.canSync; otherwise the ping time and the
            // reason for stopping are logged.
            if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext()))
            {
                logger.write(String.format(getContext().getString(R.string.url_ping_time),
                        NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl())),
                        QMXDBLog.SEVERITY_NORMAL);
                if ((prefs.getCompanyId() == 0) || !SyncUtils.canSync(getContext()))
                {
                    if (prefs.getCompanyId() == 0)
                        logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_NORMAL);
                    else
                        logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_NORMAL);
                }
                // This return is outside the inner check, so the run ends here whatever the second
                // check returns. Like the other early returns, it skips the finish entry and the
                // change notification at the end.
                return;
            }
            else
            {
                long pingTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
                // A result of -1 means the server could not be reached, so nothing is synced.
                if (pingTime == -1)
                {
                    logger.write(getContext().getString(R.string.cannot_reach_quatenus_server),
                            QMXDBLog.SEVERITY_ERROR);
                    return;
                }
                else
                    logger.write(String.format(getContext().getString(R.string.url_ping_time), pingTime),
                            QMXDBLog.SEVERITY_NORMAL);

                if (DBG) log("Sync PhotosSyncAdapter Started");
                long ts = System.currentTimeMillis();
                syncPhotos();
                if (DBG) log("Sync PhotosSyncAdapter Ended" + ", " + "time: " + (System.currentTimeMillis() - ts) + "ms");
                // The last sync date is recorded only on this path, after syncPhotos has returned.
                LastSyncDate.setServerSyncData(getContext(), authority);
            }
        }
        else
        {
            logger.write(getContext().getString(R.string.start_sync_not_finished), QMXDBLog.SEVERITY_ERROR);
            if (DBG) log("Sync PhotosSyncAdapter Delayed");
            SyncUtils.TriggerRefreshDelayed(authority, SyncConstants.DELAYED_EXECUTION);
        }

        // Only a completed sync or a delayed reschedule gets here; both then write the finish
        // entry and send notifyChange with main and finish.
        logger.write(getContext().getString(R.string.finish_sync_photos), QMXDBLog.SEVERITY_NORMAL);
        notifyChange("main", "finish");
    }

    @Override
    protected String getUriSyncAdapter()
    {
        return "com.lorlarel.photos";
    }

    @Override
    protected boolean showDebugLogs()
    {
        return DBG;
    }

    /**
     * Information reports are ignored by this adapter.
     */
    @Override
    public void onInformationReport(String message)
    {
    }

    @Override
    public String getIssueToInform()
    {
        return null;
    }
}
