/*
 * Android sync adapter that uploads task documents waiting on the device, then downloads task
 * digital objects for each manageable company. A run proceeds only after the dispatcher reports
 * its small sync complete; otherwise it logs and schedules a delayed retry. It then requires a
 * company id, an allowed network and a reachable server. The upload pass gives each pending
 * document a server parent id taken from the task's geo areas, geo entities or waypoints, uploads
 * the file, associates the returned upload id with that parent, and removes finished records and
 * files. The download pass reads server time first, fetches objects per company since its stored
 * date, replaces same-named local objects and saves that time.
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
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoAreaManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoEntityManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskWayPointCoordinatesManager;
import com.dornevan.components.taskmanagement.ws.proxies.TaskDigitalObjectProxy;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.QuatenusFileAssociatorItem;
import com.dornevan.dal.QuatenusFileAssociatorResult;
import com.dornevan.dal.QuatenusFileUploadResult;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.uploaders.QuatenusFileUploadItem;
import com.dornevan.web.uploaders.QuatenusFileUploader;
import com.dornevan.web.writers.QuatenusFileAssociator;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusFileUploadResultXmlHandler;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class TaskDigitalObjectsSyncAdapter extends QuatenusBaseSyncAdapter {

    private static final boolean DBG = true;
    private static final String TAG = "TaskDigitalObjectsSyncAdapter";
    ContentResolver mContentResolver;

    private ApplicationPreferences prefs;

    /**
     * Static, so one database log is shared by all instances; it is created in
     * onPerformSyncQuatenus before the upload and download helpers write to it.
     */
    private static QMXDBLog logger;


    /**
     * Set up the sync adapter
     */
    public TaskDigitalObjectsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
        this.prefs = ApplicationPreferences.getInstance(context);
    }

    /**
     * Set up the sync adapter, also telling whether parallel syncs are allowed
     */
    public TaskDigitalObjectsSyncAdapter(
            Context context,
            boolean autoInitialize,
            boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
        this.prefs = ApplicationPreferences.getInstance(context);
    }

    /**
     * Associates an uploaded file with its server object. It returns null on success, the server's
     * status detail when the first result reports failure, or a generic upload error when no
     * result came back. Only the first result is read. The upload id is sent as the server image
     * id while the local image id is fixed to 0.
     */
    private String connectDigitalObjectWithTask(Context context, final int localImageId, PendingDigitalDocument digitalObject) {
        String returnMessage = null;
        QuatenusFileAssociatorItem item = new QuatenusFileAssociatorItem();

        item.setLocalImageId(0);
        item.setObjectId(digitalObject.getParentId());
        item.setObjectType(digitalObject.getDocumentType());

        item.setQuatenusImageId(localImageId);

        List<QuatenusFileAssociatorResult> results = new ArrayList<QuatenusFileAssociatorResult>();
        QuatenusFileAssociator associator = new QuatenusFileAssociator(item, digitalObject.getCompanyId());

        associator.load(context, ApplicationPreferences.getInstance(context), results, null);
        if (results.size() > 0) {
            QuatenusFileAssociatorResult result = results.get(0);
            if (!result.isStatus()) {
                returnMessage = result.getStatusDetail();
            }
        } else {
            returnMessage = getContext().getString(R.string.generic_upload_file_error);
        }

        return returnMessage;
    }

    /**
     * Uploads the document synchronously and parses the XML response read back from the item after
     * execute returns. A null return means both upload and association succeeded; any text is the
     * error to record. An empty response, a parse that yields no results, or an unsuccessful first
     * result each produce a message.
     */
    private String uploadPendingDigitalObject(PendingDigitalDocument digitalObject) {

        QuatenusFileUploadItem item = new QuatenusFileUploadItem();

        item.setFileId(-1);
        item.setFileName(digitalObject.getPath());
        item.setParentId((int)digitalObject.getParentId());
        item.setResult(null);
        item.setNotes(digitalObject.getNotes());

        //prepare the uploader
        //synchronous call
        QuatenusFileUploader uploader = new QuatenusFileUploader(getContext(), item, null, digitalObject.getCompanyId());
        uploader.execute();

        String returnMessage = null;
        String encancedResponse = item.getResult();

        if (TextUtils.isEmpty(encancedResponse)) {
            returnMessage = getContext().getString(R.string.generic_upload_file_error);
        } else {
            ArrayList<QuatenusFileUploadResult> results = new ArrayList<QuatenusFileUploadResult>();

            try {
                QuatenusWSUtils.parseXML(
                        encancedResponse,
                        new QuatenusFileUploadResultXmlHandler(results, new QuatenusEncryptedResult()));
            } catch (ParserConfigurationException | SAXException | IOException e) {
                // Parse exceptions are only printed; the results list then stays empty and the
                // generic upload error below is returned.
                e.printStackTrace();
            }

            if (!results.isEmpty()) {
                QuatenusFileUploadResult result = results.get(0);

                if (result.getSuccess()) {
                    int localImageId = result.getFileUploadId();
                    returnMessage = connectDigitalObjectWithTask(getContext(), localImageId, digitalObject);
                } else {
                    returnMessage = result.getMessage();
                }
            } else {
                returnMessage = getContext().getString(R.string.generic_upload_file_error);
            }
        }

        return returnMessage;
    }

    /**
     * Chooses which pending documents can be uploaded, uploads them one by one, then cleans up. A
     * task-linked document is queued once it holds a positive parent id, set from a geo area, geo
     * entity or waypoint of its task whose local digital object id equals the document's. A plain
     * document needs a positive parent id already set. Documents left without one stay pending,
     * untouched, for a later run.
     */
    private void sendPendingDigitalObjects()  {
        log("Starting sendPendingDigitalObjects");

        //get the pending digitalObjects
        PendingDigitalDocumentsManager pendingManager = (PendingDigitalDocumentsManager) ServiceFactory
                .getInstance().getService(PendingDigitalDocumentsManager.class, getContext());

        List<PendingDigitalDocument> data = pendingManager.getAll();

        List<PendingDigitalDocument> digitalObjects = new ArrayList<>();

        //Before we trying to upload pending digital objects
        //check if they have a valid external entity id
        for (PendingDigitalDocument document : data) {
            //check for geofences DO
            if (document.getDigitalObjectTaskId() > 0) {

                //load the geo objects of the task
                List<TaskGeoArea> geoAreas = (List<TaskGeoArea>) ServiceFactory.getInstance().getService(
                        ITaskGeoAreaManager.class, getContext()).getAllFromTaskId(document.getDigitalObjectTaskId());

                List<TaskGeoEntity> geoEntities = (List<TaskGeoEntity>) ServiceFactory.getInstance().getService(
                        ITaskGeoEntityManager.class, getContext()).getAllFromTaskId(document.getDigitalObjectTaskId());

                List<TaskWayPointCoordinates> waypoints = (List<TaskWayPointCoordinates>) ServiceFactory.getInstance().getService(
                        ITaskWayPointCoordinatesManager.class, getContext()).getLocationCoordinatesForTaskId(document.getDigitalObjectTaskId());

                //check for a geo-area have this digital object
                for (TaskGeoArea taskGeoArea : geoAreas) {
                    if (document.getDigitalObjectTaskId() == taskGeoArea.getTaskID()
                            && taskGeoArea.getTaskGeoObjectId() > 0) {
                        if (taskGeoArea.getDigitalObjectLocalId() != null
                                && taskGeoArea.getDigitalObjectLocalId().equals(document.getDigitalObjectLocalId()))
                            document.setParentId(taskGeoArea.getTaskGeoObjectId());

                        if (!digitalObjects.contains(document) && document.getParentId() > 0)
                            digitalObjects.add(document);
                    }
                }

                //check for a geo-entity have this digital object
                for (TaskGeoEntity taskGeoEntity : geoEntities) {
                    // Same matching as for geo areas; a match here overwrites any parent id set
                    // from a geo area.
                    if (document.getDigitalObjectTaskId() == taskGeoEntity.getTaskID()
                            && taskGeoEntity.getTaskGeoObjectId() > 0) {
                        if (taskGeoEntity.getDigitalObjectLocalId() != null
                                && taskGeoEntity.getDigitalObjectLocalId().equals(document.getDigitalObjectLocalId()))
                            document.setParentId(taskGeoEntity.getTaskGeoObjectId());

                        if (!digitalObjects.contains(document) && document.getParentId() > 0)
                            digitalObjects.add(document);
                    }
                }

                //check for a waypoint have this digital object
                for (TaskWayPointCoordinates taskWayPointCoordinates : waypoints) {
                    // Same matching again for waypoints, which are checked last, so a waypoint
                    // match sets the final parent id.
                    if (document.getDigitalObjectTaskId() == taskWayPointCoordinates.getTaskID()
                            && taskWayPointCoordinates.getTaskGeoObjectId() > 0) {
                        if (taskWayPointCoordinates.getDigitalObjectLocalId() != null
                                && taskWayPointCoordinates.getDigitalObjectLocalId().equals(document.getDigitalObjectLocalId()))
                            document.setParentId(taskWayPointCoordinates.getTaskGeoObjectId());

                        if (!digitalObjects.contains(document) && document.getParentId() > 0)
                            digitalObjects.add(document);
                    }
                }
                //else check for simple task DO
            } else {
                // A document not tied to a task is queued only if its parent already has a server
                // id.
                if (document.getParentId() > 0)
                    digitalObjects.add(document);
            }
        }

        logger.write(String.format(Locale.getDefault(), getContext().getString(R.string.sync_pending_digital_objects), digitalObjects.size()), QMXDBLog.SEVERITY_NORMAL);

        List<PendingDigitalDocument> doToDelete = new ArrayList<>();

        int uploadCount = 0;

        // Successful uploads are collected and deleted after this loop. Failures keep their
        // record, with the error text and the current time in milliseconds, so they can be retried
        // and inspected.
        for (PendingDigitalDocument digitalObject : digitalObjects) {
            //check the file existence
            File file = new File(digitalObject.getPath());
            String errorMessage = null;
            if (file.exists()) {
                errorMessage = uploadPendingDigitalObject(digitalObject);
            } else {
                // The file cannot be uploaded when it is gone, so its pending record is deleted
                // and a file-not-found message is logged for it.
                errorMessage = getContext().getString(R.string.file_not_found);
                //delete the record
                pendingManager.delete(digitalObject);
            }

            if (TextUtils.isEmpty(errorMessage)) {
                doToDelete.add(digitalObject);
                uploadCount++;
            } else {
                logger.write(String.format(
                        Locale.getDefault(),
                        getContext().getString(R.string.sync_pending_digital_objects_error),
                        digitalObject.getName(),
                        errorMessage
                ), QMXDBLog.SEVERITY_ERROR);

                digitalObject.setErrorMessage(errorMessage);
                digitalObject.setErrorEpoch(System.currentTimeMillis());
                pendingManager.update(digitalObject);
            }
        }

        //finally delete the records and file from the pending pool
        for (PendingDigitalDocument digitalObject : doToDelete) {
            File file = new File(digitalObject.getPath());
            if (file.exists()) {
                file.delete();
            }
            pendingManager.delete(digitalObject);
        }

        logger.write(String.format(Locale.getDefault(),
                getContext().getString(R.string.n_pending_digital_objects_synced), uploadCount), QMXDBLog.SEVERITY_NORMAL);

        log("End sendPendingDigitalObjects");
    }

    /**
     * Reads the server time before uploading and downloading, so the date saved afterwards does
     * not move past changes made on the server during this run. For each company it requests
     * objects of the Task, TaskResource and TaskGeoObject sources from the stored date, tags each
     * with the company id, and saves the server time as the new date even when nothing came back.
     */
    private void syncTaskDigitalObjects() {
        log("Starting syncTaskDigitalObjects");
        ArrayList<QuatenusCompany> companies = ManeageableCompaniesRegistry.getManeageableCompanies(getContext());
        ArrayList<TaskDigitalObject> syncDigitalObjects = new ArrayList<>();

        ServerDateEpoch serverDate = new ServerDateEpoch();

        QuatenusWSReader.loadServerDateEpoch(getContext(), ApplicationPreferences.getInstance(getContext()), serverDate, null);

        //send the pending digital objects first
        sendPendingDigitalObjects();

        ArrayList<TaskDigitalObject> tmpDigitalObjects;
        String objectTypes;

        for (QuatenusCompany company : companies) {
            long lastSyncDate;
            logger.write(String.format(getContext().getString(R.string.sync_digital_objects_for_company), company.getCode()), QMXDBLog.SEVERITY_NORMAL);
            SyncData syncData = getSyncData(company.getCompanyId());
            // With no stored record, a fresh SyncData supplies the starting date for this
            // company's first request.
            if (syncData == null)
                syncData = new SyncData();
            lastSyncDate = syncData.getLastDigitalObjectsDownloadSyncDate();
            objectTypes = TaskDigitalObject.TaskSource.Task.name() + "," + TaskDigitalObject.TaskSource.TaskResource.name() + "," + TaskDigitalObject.TaskSource.TaskGeoObject.name();
            tmpDigitalObjects = new ArrayList<>();
            TaskDigitalObjectProxy digitalObjectProxy =
                    new TaskDigitalObjectProxy(company.getCompanyId(), lastSyncDate, objectTypes);

            digitalObjectProxy.load(getContext(), prefs, tmpDigitalObjects, null);
            for (TaskDigitalObject it : tmpDigitalObjects) {
                it.setCompanyId(company.getCompanyId());
            }

            if (tmpDigitalObjects.size() > 0) {
                syncDigitalObjects.addAll(tmpDigitalObjects);
            }
            logger.write(String.format(getContext().getString(R.string.n_digital_objects_synced_for_company), tmpDigitalObjects.size(), company.getCode()), QMXDBLog.SEVERITY_NORMAL);
            updateSyncData(company.getCompanyId(), serverDate.getEpochDateTime());
        }

        // A downloaded object deletes at most one local object from getAllTaskGeoObjects with the
        // same name and linked external entity id, because of the break, and the downloaded list
        // is then inserted in full. Only objects in that list are compared.
        if (!syncDigitalObjects.isEmpty()) {
            List<TaskDigitalObject> dbDigitalObjects = ((TaskDigitalObjectManager) ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getContext())).getAllTaskGeoObjects();
            //remove the local objects with the same name and linked entity before inserting
            for (TaskDigitalObject it : syncDigitalObjects) {
                for (TaskDigitalObject it1 : dbDigitalObjects) {
                    if (it.getName().equals(it1.getName()) && it.getLinkExternalEntityId() == it1.getLinkExternalEntityId()) {
                        ((TaskDigitalObjectManager) ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getContext())).deleteTaskDigitalObject(it1);
                        break;
                    }
                }
            }
            ((TaskDigitalObjectManager) ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getContext())).insertDigitalObjects(syncDigitalObjects);
        }

        // The same server time is handed to the dispatcher as the download date for task digital
        // objects.
        MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(SyncDataType.TASKS_DIGITAL_OBJECTS_DOWLOAD, serverDate.getEpochDateTime());

        log("Finishing syncTaskDigitalObjects");
    }

    /**
     * Loads or creates the company's SyncData, keys it by company id and writes the new download
     * date through insertOrUpdate, so the other fields of a loaded record are written back with
     * it.
     */
    private void updateSyncData(int companyId, long digitalObjectsSyncDate) {
        log("Starting updateSyncData");
        SyncData syncData = getSyncData(companyId);
        if (syncData == null)
            syncData = new SyncData();

        syncData.setSyncDataId(companyId);
        syncData.setLastDigitalObjectsDownloadSyncDate(digitalObjectsSyncDate);

        ((ISyncDB) ServiceFactory.
                getInstance().getService(ISyncDB.class, getContext())).insertOrUpdate(syncData);

        log("Finishing updateSyncData");
    }

    /**
     * Returns null when the service factory yields no ISyncDB or the store returns no record for
     * the company; each caller here replaces null with a new SyncData.
     */
    public SyncData getSyncData(int companyId) {
        SyncData result = null;
        ISyncDB syncDB = (ISyncDB) ServiceFactory
                .getInstance().getService(ISyncDB.class, getContext());

        if (syncDB != null) {
            result = syncDB.getSyncData(companyId);
        }

        return result;
    }

    @Override
    protected long getSyncFrequency() {
        // The frequency is looked up by this adapter's authority in SyncConstants.SYNC_FREQUENCY.
        return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
    }

    @Override
    public void onPerformSyncQuatenus(Account account, Bundle extras, String authority,
                                      ContentProviderClient provider, SyncResult syncResult) {
        if (logger == null)
            logger = new QMXDBLog(getContext(), getAuthority());

        logger.delete();
        logger.write(getContext().getString(R.string.start_sync_digital_objects), QMXDBLog.SEVERITY_NORMAL);

        // Downloads wait until the dispatcher reports the small sync done; until then a delayed
        // refresh of this authority is scheduled instead.
        if (MyTeamSynchronizatorDispatcher.getInstance().isSmallSyncCompleted()) {
            if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext())) {
                if (prefs.getCompanyId() != 0 && SyncUtils.canSync(getContext())) {
                    return;
                }

                if (prefs.getCompanyId() == 0) {
                    logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_NORMAL);
                } else {
                    logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_NORMAL);
                }

                return;
            }

            long pingTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());

            // A ping result of -1 means the server is unreachable, and the run stops before any
            // upload or download.
            if (pingTime == -1) {
                logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
                return;
            } else {
                logger.write(String.format(getContext().getString(R.string.url_ping_time), pingTime), QMXDBLog.SEVERITY_NORMAL);
            }

            log("Sync " + TAG + " Started");
            // millis brackets syncTaskDigitalObjects, so the logged time is its duration in
            // milliseconds.
            long millis = System.currentTimeMillis();
            syncTaskDigitalObjects();
            millis = System.currentTimeMillis() - millis;
            log("Sync " + TAG + " Ended, time: " + millis + "ms");

            //set sync data
            LastSyncDate.setServerSyncData(getContext(), authority);
        } else {
            logger.write(getContext().getString(R.string.start_sync_not_finished), QMXDBLog.SEVERITY_ERROR);
            log("Sync " + TAG + " Delayed");

            //trigger sync delayed
            SyncUtils.TriggerRefreshDelayed(authority, SyncConstants.DELAYED_EXECUTION);
        }

        // The finish entry is written on both branches, but not after the early returns above.
        logger.write(getContext().getString(R.string.finish_sync_digital_objects), QMXDBLog.SEVERITY_NORMAL);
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
    protected boolean abortSyncCustom() {
        return false;
    }

    @Override
    public void onInformationReport(String description) {

    }

    @Override
    protected String getUriSyncAdapter() {
        return "com.lorlarel.taskdigitalobjects";
    }

}
