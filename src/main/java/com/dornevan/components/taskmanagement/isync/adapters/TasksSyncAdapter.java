/*
 * Runs the Android sync pass for tasks. onPerformSyncQuatenus first checks the company, the
 * network and a ping to the server. It then sends stored pending synchronizations, then uploads
 * unsynchronized tasks with their comments, and last downloads, for each manageable company, the
 * tasks that are new or changed inside a date window or since the last download. Managers and
 * proxies come from ServiceFactory on each call, while the static QMXDBLog is shared by every step
 * and cleared at the start of each run. Each company's SyncData keeps the server epoch of the last
 * download, which the next run uses for its changed-since query.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;

import com.google.common.primitives.Ints;
import com.dornevan.broker.Broker;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.QuatenusDatabaseActivityLogger;
import com.dornevan.components.taskmanagement.db.SyncErrorDB;
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.PendingSynchronization;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.SyncErrorData;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskAction;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.dos.ws.TaskResourceCommentSetServiceResult;
import com.dornevan.components.taskmanagement.dos.ws.TaskSetWebServiceResult;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncConstants;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager;
import com.dornevan.components.taskmanagement.managers.StampManager;
import com.dornevan.components.taskmanagement.managers.SyncErrorManager;
import com.dornevan.components.taskmanagement.managers.SyncPoolEntityManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IAudioCommentsManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPendingSynchronizationManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoAreaManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoEntityManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskWayPointCoordinatesManager;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.components.taskmanagement.ws.proxies.TaskOfUserInsidePeriod;
import com.dornevan.components.taskmanagement.ws.proxies.TaskResourceCommentSetWebProxy;
import com.dornevan.components.taskmanagement.ws.proxies.TaskResourceCommentsWebProxy;
import com.dornevan.components.taskmanagement.ws.proxies.TaskSetWebProxy;
import com.dornevan.components.taskmanagement.ws.proxies.TaskWebProxy;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.QuatenusFileAssociatorItem;
import com.dornevan.dal.QuatenusFileAssociatorResult;
import com.dornevan.dal.QuatenusFileUploadResult;
import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.system.Logger;
import com.dornevan.ticket.loaders.QuatenusResourceGroupTicketLoader;
import com.dornevan.utils.ArrayUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.uploaders.IQuatenusFileUploaded;
import com.dornevan.web.uploaders.QuatenusFileUploadItem;
import com.dornevan.web.uploaders.QuatenusFileUploader;
import com.dornevan.web.writers.QuatenusFileAssociator;
import com.dornevan.xml.QuatenusEncryptedResult;
import com.dornevan.xml.QuatenusFileUploadResultXmlHandler;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class TasksSyncAdapter extends QuatenusBaseSyncAdapter {

	private static final String TAG = "TasksSyncAdapter";

	private static final boolean DBG = false;

	ContentResolver mContentResolver;

	/**
	 * Set from the constructor argument. Some methods read this field and others call
	 * getContext(); both are passed to the same managers.
	 */
	private Context context;

	/**
	 * Application preferences taken from the team edition preferences. They are passed to every
	 * web proxy and supply the user, company and server URL.
	 */
	private ApplicationPreferences prefs;

	private TeamEditionPreferences teamEditionPrefs;

	/**
	 * Static, so every instance of this adapter reports to the same log. A constructor creates it
	 * when it is null, and onPerformSyncQuatenus clears it before each run.
	 */
	private static QMXDBLog logger;

	private static final long TODAY_START;

	private static final long TODAY_END;

	static {
		// Runs once, when the class loads, so both bounds describe that day rather than the day of
		// each sync. MILLISECOND is not reset, but the division by 1000 drops it, so the result is
		// a whole second in epoch seconds.
		Calendar startDay = Calendar.getInstance();
		startDay.set(Calendar.HOUR_OF_DAY, 0);
		startDay.set(Calendar.MINUTE, 0);
		startDay.set(Calendar.SECOND, 0);
		TODAY_START = startDay.getTimeInMillis() / 1000;

		Calendar endDay = Calendar.getInstance();
		endDay.set(Calendar.HOUR_OF_DAY, 23);
		endDay.set(Calendar.MINUTE, 59);
		endDay.set(Calendar.SECOND, 59);
		TODAY_END = endDay.getTimeInMillis() / 1000;
	}

	/**
	 * Uses the ID that the sync DB reports as generic rather than a company ID. Returns null when
	 * ServiceFactory gives no ISyncDB.
	 */
	public SyncData getSyncData() {
		ISyncDB service = ServiceFactory.getInstance().getService(ISyncDB.class, context);
		if (service != null) {
			return service.getSyncData(service.getGenericSyncID());
		}
		return null;
	}

	/**
	 * Uploads each task ID that TaskManager reports as unsynchronized, one at a time through
	 * taskToServerSync, and counts the successes. The work runs only when both
	 * SynchronizationUtils checks pass; otherwise only an error is reported.
	 */
	public void tasksToServerSync() {
		Context context = getContext();
		long start = System.currentTimeMillis();
		log("Starting tasksToServerSync");
		int totalSynced = 0;
		if (SynchronizationUtils.synchronizeTasksToServer && SynchronizationUtils.canPerformSync()) {
			logger.report(context.getResources().getString(R.string.start_sync_task_to_server));
			logger.report(context.getResources().getString(R.string.sync_reading_server_info));

			ServerDateEpoch serverDateEpoch = new ServerDateEpoch();
			// The server epoch is read before any upload. It is recorded as the TASKS_UPLOAD time
			// below, whatever the outcome of the uploads.
			QuatenusWSReader.loadServerDateEpoch(context, ApplicationPreferences.getInstance(context), serverDateEpoch, null);

			logger.report(context.getResources().getString(R.string.sync_server_info_readed));

			TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);
			List<Integer> pendingTaskToSync = taskManager.getUnsynchronizedTaskIds();

			if (pendingTaskToSync != null && pendingTaskToSync.size() != 0) {
				logger.report("Found " + pendingTaskToSync.size() + " to synchronize ...");
				// A failed task does not stop the loop. taskToServerSync records its own sync
				// error, and only returns of true raise totalSynced.
				for (int taskID : pendingTaskToSync) {
					if (taskToServerSync(taskManager.getTaskById(taskID))) {
						totalSynced++;
					}
				}
				log("Finishing synchronizeTasksToServer " + pendingTaskToSync.size());
			} else {
				log("Finishing synchronizeTasksToServer " + 0);
				logger.report(context.getString(R.string.no_tasks_found_to_server));
			}

			// Runs for an empty list too, so the upload time advances even when nothing was sent.
			MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(SyncDataType.TASKS_UPLOAD, serverDateEpoch.getEpochDateTime());
			logger.report(String.format(getContext().getString(R.string.task_sended_to_server), totalSynced));
		} else {
			logger.reportError(context.getResources().getString(R.string.cannot_sync_on_this_network));
		}
		logger.report(context.getResources().getString(R.string.sync_task_to_server_finished));

		long end = System.currentTimeMillis();
		log("Finishing synchronizeTasksToServer: " + (end - start));
	}

	/**
	 * Uploads one task and then its unsynchronized comments, unless it still has pending
	 * synchronizations. Returns true when the task was fully uploaded and saved back.
	 */
	public boolean taskToServerSync(Task task) {
		Context context = getContext();
		TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);
		IPendingSynchronizationManager pendingSynchronizationmanager = ServiceFactory.getInstance().getService(IPendingSynchronizationManager.class, context);
		StampManager stampManager = ServiceFactory.getInstance().getService(StampManager.class, context);
		TaskSetWebProxy tasksProxy = new TaskSetWebProxy();
		TaskSetWebServiceResult result = new TaskSetWebServiceResult();
		PendingDigitalDocumentsManager pddm = ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, getContext());
		// Related data is loaded into the task before it is sent, so the proxy uploads the full
		// task.
		taskManager.fillTaskData(task, true);
		// A task that still has pending synchronizations is neither sent nor counted, and false is
		// returned without a web call. This is why onPerformSyncQuatenus runs
		// pendingTasksToServerSync first.
		if (pendingSynchronizationmanager.getPendingSynchronizationsCount(task) == 0) {
			tasksProxy.updateTask(context, prefs, null, task, result, logger);
			boolean status = true;
			// Comments are only sent after the task itself succeeded, and they use the
			// server-assigned ID so that comments of a newly created task attach to it.
			status &= result.isSuccess();
			if (status) {
				status &= synchronizeResourceCommentsToServer(task, result.getAssignedTaskID());
			}
			if (status) {
				// The server-assigned ID and number overwrite the task's own values before
				// stamping, so the stamp and the saved row carry the server identity.
				task.setTaskID(result.getAssignedTaskID());
				task.setTaskNumber(result.getAssignedTaskNumber());
				stampManager.markEntity(task);
				task.setNeedsSync(false);
				
				// Documents are found by the local task ID cast to int. Only those whose digital
				// object task ID is below 1 are re-parented to the server task ID, but every
				// document found is written back through update.
				List<PendingDigitalDocument> docs = pddm.getAllLocalParentId((int) task.getTaskLocalID());
				for (PendingDigitalDocument doc : docs) {
					if (doc.getDigitalObjectTaskId() < 1) {
						doc.setParentId(task.getTaskID());
						doc.setParentLocalId(task.getTaskLocalID());
					}
					pddm.update(doc);
				}
				
			} else {
				logger.reportError(String.format(getContext().getResources().getString(R.string.error_uploading_task),
						result.getResultMessage()));
				// The failure is stored with the task's local ID, and the broker SYNC_ERROR
				// message lets subscribers on TASK_SYNC react to it. The task keeps needsSync, so
				// the next run tries it again.
				SyncErrorData syncError = new SyncErrorData(result.getResult(), result.getResultMessage(), result.getStatus(),
						result.getDetails(), SyncDataType.TASKS_UPLOAD);
				syncError.setLocalTaskID(task.getTaskLocalID());
				ServiceFactory.getInstance().getService(SyncErrorManager.class, context).insertSyncError(syncError);
				Broker.getInstance().publish(TaskManagementBrokerTopic.TASK_SYNC, TaskManagementBrokerMessage.SYNC_ERROR);

			}
			// Only a task that was fully uploaded is saved back and counted in totalSynced.
			if (status) {
				logger.report(String.format(getContext().getString(R.string.task_sended_to_server), task.getTaskNumber()));
				// The task is on the server: its sync errors, kept under the local id it has
				// before it is saved again, are resolved.
				ServiceFactory.getInstance().getService(SyncErrorDB.class, context).delete(
						SyncErrorDB.SyncErrorColumns.TASK_LOCAL_ID + " = ?", new String[] { String.valueOf(task.getTaskLocalID()) });
				taskManager.insertOrUpdateTask(task, false, false);
			}
			return status;
		}
		return false;
	}

	/**
	 * Loads the task's comments through the proxy with lastDate, gives each one the task's server
	 * and local IDs plus any stored audio file name, and sets the list on the task. Returns false
	 * when the server returns no comments, and then stored comments are left as they are. With
	 * deleteExisting, the task's stored comments are replaced by the loaded ones.
	 */
	private boolean synchronizeCommentsForTask(Task task, boolean deleteExisting, long lastDate) {
		boolean status = false;
		ArrayList<TaskResourceComment> comments = new ArrayList<TaskResourceComment>();
		new TaskResourceCommentsWebProxy(task.getTaskID(), lastDate).load(context, prefs, comments, null);

		int commentsNumber = comments.size();
		if (commentsNumber > 0) {
			status = true;
			for (TaskResourceComment comment : comments) {
				comment.setTaskID(task.getTaskID());
				comment.setTaskLocalID(task.getTaskLocalID());
				injectLocalAudioFileNameInComment(task.getTaskLocalID(), comment);
			}
			task.setResourcesComments(comments);
			if (deleteExisting) {
				TaskResourceCommentManager trcm = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context);
				// &= does not short-circuit, so the insert runs even when the delete reports
				// failure; the result is true only if both succeed.
				status &= trcm.deleteCommentsFromTask(task.getTaskID(), true);
				status &= trcm.insertComments(comments);
			}
		}
		return status;
	}

	/**
	 * Server comments do not carry the local audio file name. It is copied from the stored audio
	 * comment with the same comment ID, but only when that name is non-null and non-empty. The
	 * stored list is read again for each comment.
	 */
	private void injectLocalAudioFileNameInComment(long taskLocalId, TaskResourceComment comment) {
		TaskResourceCommentManager trcm = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context);
		List<TaskResourceComment> localCommentsWithAudioFile = trcm.getAudioCommentsForTask(taskLocalId);
		if (localCommentsWithAudioFile != null && localCommentsWithAudioFile.size() > 0) {
			for (TaskResourceComment localComment : localCommentsWithAudioFile) {
				if (localComment.getCommentID() == comment.getCommentID()) {
					if (localComment.getAudioCommentFileName() != null && !localComment.getAudioCommentFileName().equals(""))
						comment.setAudioCommentFileName(localComment.getAudioCommentFileName());
				}
			}
		}
	}

	/**
	 * Sends each stored pending synchronization of a task to the server. On success with an
	 * assigned ID above 0, the new ID and number are spread by workId2 into other pending
	 * synchronizations and into the task table, and this record is deleted. A success with an ID
	 * of 0 or below leaves the record for the next run. A failure raises the record's error
	 * counter.
	 */
	public void pendingTasksToServerSync() {
		Context context = getContext();
		long start = System.currentTimeMillis();
		log("Starting tasksToServerSync");

		if (SynchronizationUtils.synchronizeTasksToServer && SynchronizationUtils.canPerformSync()) {

			ServerDateEpoch serverDateEpoch = new ServerDateEpoch();
			QuatenusWSReader.loadServerDateEpoch(context, ApplicationPreferences.getInstance(context), serverDateEpoch, logger);
			IPendingSynchronizationManager pendingSynchronizationmanager = ServiceFactory.getInstance().getService(IPendingSynchronizationManager.class, context);
			TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);

			List<Integer> synchronizationIds = pendingSynchronizationmanager.getPendingTasksIds();
			if (synchronizationIds != null) {
				TaskSetWebProxy tasksProxy = new TaskSetWebProxy();
				// One result object serves every iteration, so its fields are read right after
				// each call, before the next call.
				TaskSetWebServiceResult result = new TaskSetWebServiceResult();

				for (int taskID : synchronizationIds) {
					PendingSynchronization pendingSync = pendingSynchronizationmanager.getPendingSynchronization(taskID);
					if (pendingSync != null) {
						QuatenusWSUtils.OnWebServiceResultError onError = new QuatenusWSUtils.OnWebServiceResultError();
						tasksProxy.updatePendingTask(context, prefs, null, pendingSync, result, onError);
						boolean status = true;
						status &= result.isSuccess();
						if (status) {
							if (result.getAssignedTaskID() > 0) {
								pendingSynchronizationmanager.updatePendingSynchronization(pendingSync.getWorkId2(), result.getAssignedTaskID(),
										result.getAssignedTaskNumber());
								taskManager.updatePendingSynchronization(pendingSync.getWorkId2(), result.getAssignedTaskID(),
										result.getAssignedTaskNumber());
								pendingSynchronizationmanager.delete(pendingSync.getId());
							}
						} else {
							// Only a record already stored (ID above 0) gets its error count
							// raised and saved.
							if (pendingSync.getId() > 0) {
								pendingSync.setSynchronizationErrors(pendingSync.getSynchronizationErrors() + 1);
								pendingSynchronizationmanager.insertOrUpdate(pendingSync);
							}
						}
					}
				}
				log("Finishing synchronizeTasksToServer " + synchronizationIds.size());
			} else {
				log("Finishing synchronizeTasksToServer " + 0);
			}
			MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(SyncDataType.TASKS_UPLOAD, serverDateEpoch.getEpochDateTime());
		}
		long end = System.currentTimeMillis();
		log("Finishing synchronizeTasksToServer: " + (end - start));
	}

	/**
	 * Builds a window around now from the interval setting, then compares server tasks in that
	 * window, and tasks changed since the last download, against local action dates for each
	 * company. Tasks marked 'D' are deleted and the rest are downloaded in batches. At the end
	 * every company's last download date becomes the server epoch read before the queries.
	 */
	private void tasksFromServerSync() {

		Long fromDate = 0L;
		Long toDate = 0L;
		int userID = prefs.getUserId();
		Context context = getContext();
		long start = System.currentTimeMillis();

		// The second add is applied to fromDate, not to now, so it spans the whole window. Example
		// for interval 0, with now at N ms: fromDate = N − 14 days and toDate = N + 14 days.
		// Interval 1 gives N − 1 month to N + 1 month.
		Calendar cal = Calendar.getInstance();
		if (teamEditionPrefs.getSynchronizationInterval() == 0) {
			logger.report(String.format(getContext().getString(R.string.start_sync_tasks_from_server), Integer.valueOf(2), getContext().getString(R.string.generic_week)));
			// Rango semanal (-2, +4)
			cal.add(Calendar.WEEK_OF_YEAR, -2);
			fromDate = cal.getTimeInMillis();
			cal.add(Calendar.WEEK_OF_YEAR, 4);
			toDate = cal.getTimeInMillis();

		} else if (teamEditionPrefs.getSynchronizationInterval() == 1) {
			logger.report(String.format(getContext().getString(R.string.start_sync_tasks_from_server), Integer.valueOf(1), getContext().getString(R.string.generic_month)));
			// Rango mensual (-1, +2)
			cal.add(Calendar.MONTH, -1);
			fromDate = cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 2);
			toDate = cal.getTimeInMillis();
		} else if (teamEditionPrefs.getSynchronizationInterval() == 2) {
			logger.report(String.format(getContext().getString(R.string.start_sync_tasks_from_server), Integer.valueOf(2), getContext().getString(R.string.generic_month)));
			// Rango trimestral (-3, +6)
			cal.add(Calendar.MONTH, -3);
			fromDate = cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 6);
			toDate = cal.getTimeInMillis();
		} else if (teamEditionPrefs.getSynchronizationInterval() == 3) {
			logger.report(String.format(getContext().getString(R.string.start_sync_tasks_from_server), Integer.valueOf(6), getContext().getString(R.string.generic_month)));
			// Rango semestral (-6, +12)
			cal.add(Calendar.MONTH, -6);
			fromDate = cal.getTimeInMillis();
			cal.add(Calendar.MONTH, 12);
			toDate = cal.getTimeInMillis();
		} else {
			logger.report(String.format(getContext().getString(R.string.start_sync_tasks_from_server), Integer.valueOf(2), getContext().getString(R.string.generic_week)));
			// Default, rango semanal (-2, +4)
			cal.add(Calendar.WEEK_OF_YEAR, -2);
			fromDate = cal.getTimeInMillis();
			cal.add(Calendar.WEEK_OF_YEAR, 4);
			toDate = cal.getTimeInMillis();
		}

		// The window is computed before this check. When sync is not allowed, nothing else is
		// read, stored or reported.
		if (SynchronizationUtils.canPerformSync()) {
			
			log("Starting tasksFromServerSync: " + teamEditionPrefs.getSynchronizationInterval());
			log("Starting tasksFromServerSync from: " + fromDate + " to: " + toDate);
			
			logger.report(getContext().getString(R.string.sync_server_info_readed));
			int totalSynchronizedTasks = 0;
						
			ServerDateEpoch serverDateResult = new ServerDateEpoch();		
			QuatenusWSReader.loadServerDateEpoch(context, ApplicationPreferences.getInstance(context), serverDateResult, logger);
						
			logger.report(getContext().getString(R.string.sync_server_info_readed));

			TaskOfUserInsidePeriod webServiceReader = new TaskOfUserInsidePeriod(logger);
			
			log("ServerDate: " + serverDateResult);
			
			if (fromDate != null && fromDate.longValue() == -1) {
				fromDate = TODAY_START;
			}
			
			if (toDate != null && toDate.longValue() == -1) {
				toDate = TODAY_END;
			}

			ArrayList<QuatenusCompany> activeCompanies = ManeageableCompaniesRegistry.getManeageableCompanies(context);
			// When set, every matching server task counts as changed whatever its action date. The
			// flag is cleared only after all companies are processed.
			boolean forceTasksDownloadFromLastSyncEpoch = TeamEditionPreferences.getInstance(context).isForceTasksDownloadFromLastSyncEpoch();

			for (QuatenusCompany company : activeCompanies) {
				
				log("Starting tasksFromServerSync:" + company.getCompanyId());
				logger.report(String.format(getContext().getString(R.string.start_reading_tasks_for_company), company.getCode()));

				logger.report(getContext().getString(R.string.start_reading_resources_groups));

				// Only the number of loaded groups is used here, for the report.
				ArrayList<QuatenusResourceGroup> resourceGroupsLoaded = new QuatenusResourceGroupTicketLoader(company.getCompanyId()).load(context, prefs, true, true,
						logger);

				logger.report(String.format(getContext().getString(R.string.n_resource_groups_loaded), resourceGroupsLoaded.size()));

				// Stays 0 when the company has no SyncData yet, and then the changed-since query
				// is skipped, so a first download relies on the window alone.
				long lastSyncDate = 0;
				SyncData syncData = getSyncData(company.getCompanyId());
				if (syncData != null) {
					lastSyncDate = syncData.getLastTasksDownloadSyncDate();
				}
				
				log("lastSyncDate: " + lastSyncDate);
				
				logger.report(String.format(getContext().getString(R.string.start_reading_tasks_for_company), company.getCode()));

				Map<Integer, TaskAction> periodTasks = new HashMap<Integer, TaskAction>();
				Map<Integer, TaskAction> updatedTasks = new HashMap<Integer, TaskAction>();

				// The window bounds are held in milliseconds and are sent to the web service in
				// seconds.
				periodTasks = webServiceReader.getTasksInsidePeriod(context, company.getCompanyId(), TimeUnit.MILLISECONDS.toSeconds(fromDate),
						TimeUnit.MILLISECONDS.toSeconds(toDate));

				if (lastSyncDate > 0) {
					updatedTasks = webServiceReader.getTasksFromDate(context, company.getCompanyId(), lastSyncDate);
				}

				TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);
				Map<Integer, TaskAction> localTasks = taskManager.getTasksActionForCompany(company.getCompanyId());
				Set<Integer> syncTasks = new HashSet<Integer>();
				HashSet<Integer> deleteTasks = new HashSet<Integer>();

				// A task in the window is queued when it is not stored locally, or when its stored
				// action date differs from the server's.
				for (int tid : periodTasks.keySet()) {
					if (localTasks.containsKey(tid)) {
						if (forceTasksDownloadFromLastSyncEpoch || periodTasks.get(tid).getActionDate() != localTasks.get(tid).getActionDate()) {
							syncTasks.add(tid);
						}
					} else {
						syncTasks.add(tid);
					}
				}

				// Changed tasks are considered only if they are already stored locally, so unknown
				// tasks that changed outside the window are not downloaded. Action 'D' sends a
				// task to deletion, and continue keeps it out of syncTasks here. The same ID can
				// still have been queued by the window loop above.
				for (int tid : updatedTasks.keySet()) {
					if (localTasks.containsKey(tid)) {
						if (forceTasksDownloadFromLastSyncEpoch || updatedTasks.get(tid).getActionDate() != localTasks.get(tid).getActionDate()) {
							if (updatedTasks.get(tid).getAction() == 'D') {
								deleteTasks.add(tid);
								continue;
							}
							syncTasks.add(tid);
						}
					}
				}

				logger.report(String.format(getContext().getString(R.string.n_task_readed_for_download), syncTasks.size()));
				
				log("SyncTasks:" + syncTasks.toString());
				log("DeleteTasks:" + deleteTasks.toString());
				// Deletions are applied before the downloads of this company begin.
				taskManager.deleteServerTasks(deleteTasks);
								
				logger.report(String.format(getContext().getString(R.string.synchronizing_tasks), company.getCode()));
				// The set becomes an int array and is split with a batch size of 100. Each
				// non-empty batch is joined with commas into one downloadTasks request.
				int[] tasksIds = Ints.toArray(syncTasks);
				int[][] splittedTasks = ArrayUtils.split(tasksIds, 100);

				for (int tasks[] : splittedTasks) {
					if (tasks.length > 0) {
						// The total is not reset per company, so the report shows a running count
						// across all companies handled so far.
						totalSynchronizedTasks += tasks.length;
						logger.report(String.format(getContext().getString(R.string.synchronizing_n_tasks), totalSynchronizedTasks));

						downloadTasks(company.getCompanyId(), ArrayUtils.join(",", tasks), userID);
					}
				}
				logger.report(String.format(getContext().getString(R.string.n_tasks_synchronized), totalSynchronizedTasks));
			}

			if (forceTasksDownloadFromLastSyncEpoch) {
				TeamEditionPreferences.getInstance(context).setForceTasksDownloadFromLastSyncEpoch(false).save(context);
			}
			
			log("Saving task to DB: Start");

			if (totalSynchronizedTasks <= 0) {
				logger.report(getContext().getString(R.string.no_tasks_found_to_sync));
			}

			long end = System.currentTimeMillis();
			log("Saving task to DB: Finish .:::. Time: " + (end - start) + "ms");
			
			// Each company gets the epoch read before any query. Server changes made during this
			// run carry later dates, so the next changed-since query covers them.
			for (QuatenusCompany company : activeCompanies) {
				updateSyncData(company.getCompanyId(), serverDateResult.getEpochDateTime());
				log("Saving: " + serverDateResult.getEpochDateTime());
			}

			// Records the download time for the team dispatcher, using the same epoch stored per
			// company.
			MyTeamSynchronizatorDispatcher.getInstance().setSynchronizatorData(SyncDataType.TASKS_DOWNLOAD, serverDateResult.getEpochDateTime());
			log("Finishing synchronizeTasksFromServer " + totalSynchronizedTasks);
		}
	}

	/**
	 * Downloads the tasks of the comma-joined ids from the company and stores them. Their geo items
	 * keep the local digital object IDs of the stored copies.
	 */
	public void downloadTasks(int companyId, String taskIds, int userID) {
		Context context = getContext();
		List<Task> newTasks = new ArrayList<Task>();
		new TaskWebProxy(companyId, taskIds, 0).load(context, prefs, newTasks, logger);

		List<Task> resultTasks = new ArrayList<Task>();
		for(Task task : newTasks) {
			
			// The stored geo data is read by server task ID before the new copy is inserted, so
			// matches come from the rows that the download will replace.
			List<TaskGeoArea> areas = ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).getAllFromTaskId(task.getTaskID());
			List<TaskGeoEntity> entities = ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).getAllFromTaskId(task.getTaskID());
			List<TaskWayPointCoordinates> coordinates = ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).getLocationCoordinatesForTaskId(task.getTaskID());
			
			List<TaskGeoArea> resultAreas = new ArrayList<TaskGeoArea>();
			List<TaskGeoEntity> resultEntites = new ArrayList<TaskGeoEntity>();
			List<TaskWayPointCoordinates> resultCoordinates = new ArrayList<TaskWayPointCoordinates>();
			
			// Areas match on geo object ID and entities below do the same. The first match wins,
			// and an item with no match keeps its own local ID and is still kept.
			for(TaskGeoArea area : task.getGeoAreas()) {
				for(TaskGeoArea existingArea : areas) {
					if(area.getGeoObjectID() == existingArea.getGeoObjectID()) {
						area.setDigitalObjectLocalId(existingArea.getDigitalObjectLocalId());
						break;
					}
				}
				resultAreas.add(area);
			}
			
			for(TaskGeoEntity entity : task.getGeoEntitites()) {
				for(TaskGeoEntity existingEntity : entities) {
					if(entity.getGeoObjectID() == existingEntity.getGeoObjectID()) {
						entity.setDigitalObjectLocalId(existingEntity.getDigitalObjectLocalId());
						break;
					}
				}
				resultEntites.add(entity);
			}
			
			// Waypoints have no object ID here, so they match on equal latitude and longitude,
			// compared with equals.
			for(TaskWayPointCoordinates coord : task.getWaypointCoordinates()) {
				for(TaskWayPointCoordinates existingCoord : coordinates) {
					if(coord.getLatitude().equals(existingCoord.getLatitude()) && coord.getLongitude().equals(existingCoord.getLongitude())) {
						coord.setDigitalObjectLocalId(existingCoord.getDigitalObjectLocalId());
						break;
					}
				}
				resultCoordinates.add(coord);
			}
			
			task.setGeoAreas(resultAreas);
			task.setGeoEntitites(resultEntites);
			task.setWaypointCoordinates(resultCoordinates);
			
			resultTasks.add(task);
		}
		
		insertTasks(resultTasks, userID);
	}

	/**
	 * Drops tasks whose synchronization action is DELETE. For the rest it sets the user, copies
	 * the task ID into the geo items, replaces the comments of tasks that have them, and clears
	 * needsSync. All of them are then stored in one insertOrUpdateServerTasks call, after which a
	 * database write is registered.
	 */
	private void insertTasks(List<Task> tasks, int userID) {
		logger.report(getContext().getString(R.string.saving_tasks));

		TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);
		SyncPoolEntityManager sem = ServiceFactory.getInstance().getService(SyncPoolEntityManager.class, context);

		List<Task> syncPoolTasks = new ArrayList<Task>();
		for (Task task : tasks) {
			if (task.getSynchronizationAction() != SynchronizationAction.DELETE) {
				syncPoolTasks.add(task);
			}
		}
		for (Task task : syncPoolTasks) {
			task.setUserID(userID);

			fillTaskDataInGeoData(task);			
			if (task.hasComments()) {
				// lastDate 0 and deleteExisting true, so the stored comments are replaced by
				// whatever the proxy returns for 0. If the server returns none, the stored ones
				// stay.
				synchronizeCommentsForTask(task, true, 0);
			}
			task.setNeedsSync(false);
		}
		taskManager.insertOrUpdateServerTasks(syncPoolTasks);
		QuatenusDatabaseActivityLogger.getInstance().registerWrite();
	}

	/**
	 * Sends the task's unsynchronized comments, found by local task ID, in list order. Comments
	 * whose task ID is still 0 take the taskID argument, which taskToServerSync passes as the
	 * server-assigned ID. Returns true when the list is null.
	 */
	boolean synchronizeResourceCommentsToServer(final Task task, int taskID) {
		long start = System.currentTimeMillis();
		log("Starting synchronizeResourceCommentsToServer");
		boolean status = true;
		TaskResourceCommentManager trcm = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context);
		List<TaskResourceComment> unsynchronizedTaskResourceComments = trcm.getUnsynchronizedCommentsForTask(task.getTaskLocalID());
		StampManager stm = ServiceFactory.getInstance().getService(StampManager.class, context);
		if (unsynchronizedTaskResourceComments != null) {
			TaskResourceCommentSetWebProxy commentsProxy = new TaskResourceCommentSetWebProxy();
			TaskResourceCommentSetServiceResult result = new TaskResourceCommentSetServiceResult();
			for (TaskResourceComment trc : unsynchronizedTaskResourceComments) {
				if (trc.getTaskID() == 0) {
					trc.setTaskID(taskID);
				}
				// The result object is shared across comments and read right after each call.
				commentsProxy.updateComment(context, prefs, null, task, trc, result, null);
				status &= result.isSuccess();

				// The audio upload is started before status is checked, so the audio file is sent
				// even for a comment whose upload just failed.
				if (trc.getAudioCommentFileName() != null && !trc.getAudioCommentFileName().equals("")) {
					sendAudioCommentToServer(trc);
				}
				if (status) {
					stm.markEntity(trc);
					trc.setNeedsSync(false);
					// status is overwritten here, not combined. If the local update returns false,
					// the next comment is still sent to the server and then hits the else branch
					// and stops the loop.
					status = trcm.updateComment(trc);
				} else {
					Logger.Log(String.format("Sync error: \nResult: %s\nMessage: %s", result.getResult(), result.getResultMessage()), 5);
					break;
				}
			}
		}
		long end = System.currentTimeMillis();
		log("Finishing synchronizeResourceCommentsToServer: " + (end - start));
		return status;
	}

	/**
	 * Starts an upload of the audio file found in the audio storage path and hands a callback to
	 * the uploader. The closing log line may run before the callback. In the callback, a
	 * successful first result is associated with the comment's task ID, and when that association
	 * succeeds the returned digital object ID is stored on the comment. A failed association
	 * leaves the comment as it is.
	 */
	private void sendAudioCommentToServer(final TaskResourceComment trc) {

		final long start = System.currentTimeMillis();
		log("Starting sendAudioCommentToServer");

		QuatenusFileUploadItem audioFileItem = new QuatenusFileUploadItem();
		audioFileItem.setFileId(-1);
		audioFileItem.setFileName(ServiceFactory.getInstance().getService(IAudioCommentsManager.class, context).getAudioFilesStoragePath() + "/"
				+ trc.getAudioCommentFileName());

		audioFileItem.setParentId(-1);
		audioFileItem.setResult(null);

		new QuatenusFileUploader(context.getApplicationContext(), audioFileItem, new IQuatenusFileUploaded() {

			@Override
			public void onFileUploadProgress(QuatenusFileUploadItem uploadItem, int progress) {
			}

			@Override
			public void onFileUploaded(QuatenusFileUploadItem item) {
				try {
					log("Finishing sendAudioCommentToServer:onFileUploaded " + (System.currentTimeMillis() - start));

					ArrayList<QuatenusFileUploadResult> output = new ArrayList<QuatenusFileUploadResult>();
					// An empty output list means nothing is parsed, and then the comment is
					// neither updated nor marked unsynced.
					output.clear();

					QuatenusFileUploadResultXmlHandler handler = new QuatenusFileUploadResultXmlHandler(output, new QuatenusEncryptedResult());

					// Only the first parsed upload result is used. Any exception is printed and
					// the comment is marked unsynced so it is picked up again.
					QuatenusWSUtils.parseXML(item.getResult(), handler);
					if (output.size() > 0) {
						QuatenusFileUploadResult result = output.get(0);
						if (result.getSuccess()) {

							// Associate the uploaded file with the task
							QuatenusFileAssociatorItem fileAssociatorItem = new QuatenusFileAssociatorItem();

							fileAssociatorItem.setObjectId(trc.getTaskID());
							fileAssociatorItem.setObjectType("TA");
							fileAssociatorItem.setQuatenusImageId(result.getFileUploadId());

							ArrayList<QuatenusFileAssociatorResult> faResults = new ArrayList<QuatenusFileAssociatorResult>();
							new QuatenusFileAssociator(fileAssociatorItem).load(context.getApplicationContext(), ApplicationPreferences.getInstance(context), faResults,
									null);

							// Only the first associator result is checked.
							if (faResults.size() > 0) {
								QuatenusFileAssociatorResult associatorResult = faResults.get(0);
								if (associatorResult.isStatus()) {
									ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).setMediaIDInComment(trc,
											associatorResult.getDigitalObjectId());
								}
							}
						} else {
							// An upload the server reports as failed puts the comment back among
							// the unsynchronized ones for a later run.
							ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).markCommentAsUnsynced(trc, false);
						}
						log("Finishing sendAudioCommentToServer:onFileUploaded");
					}
				} catch (Exception e) {
					e.printStackTrace();
					ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).markCommentAsUnsynced(trc, false);
				}
			}
		}).execute();
		log("Finishing sendAudioCommentToServer " + (System.currentTimeMillis() - start));
	}

	/**
	 * Copies the task's server ID into every geo area, geo entity and waypoint so they are stored
	 * under the right task. Null lists are skipped.
	 */
	private void fillTaskDataInGeoData(Task task) {
		long start = System.currentTimeMillis();
		if (task.getGeoAreas() != null) {
			for (TaskGeoArea tga : task.getGeoAreas()) {
				tga.setTaskID(task.getTaskID());
			}
		}
		if (task.getGeoEntitites() != null) {
			for (TaskGeoEntity tge : task.getGeoEntitites()) {
				tge.setTaskID(task.getTaskID());
			}
		}
		if (task.getWaypointCoordinates() != null) {
			for (TaskWayPointCoordinates twpc : task.getWaypointCoordinates()) {
				twpc.setTaskID(task.getTaskID());
			}
		}

		long end = System.currentTimeMillis();

		log("Finishing fillTaskDataInGeoData: " + (end - start));
	}

	/**
	 * The company ID doubles as the SyncData ID. A missing record is created, and on an existing
	 * one only the download date changes before insertOrUpdate.
	 */
	private void updateSyncData(int companyId, long syncDate) {
		long start = System.currentTimeMillis();
		log("Starting updateSyncData");
		SyncData syncData = getSyncData(companyId);
		if (syncData == null) {
			syncData = new SyncData();
		}

		syncData.setSyncDataId(companyId);
		syncData.setLastTasksDownloadSyncDate(syncDate);
		ServiceFactory.getInstance().getService(ISyncDB.class, getContext()).insertOrUpdate(syncData);

		long end = System.currentTimeMillis();

		log("Finishing updateSyncData: " + (end - start));
	}

	/**
	 * Same as updateSyncData, but it sets the upload date rather than the download date.
	 */
	private void updateUploadSyncData(int companyId, long syncDate) {
		long start = System.currentTimeMillis();
		log("Starting updateSyncData");
		SyncData syncData = getSyncData(companyId);
		if (syncData == null) {
			syncData = new SyncData();
		}

		syncData.setSyncDataId(companyId);
		syncData.setLastTasksUploadSyncDate(syncDate);
		ServiceFactory.getInstance().getService(ISyncDB.class, getContext()).insertOrUpdate(syncData);

		long end = System.currentTimeMillis();

		log("Finishing updateSyncData: " + (end - start));
	}

	/**
	 * Unlike getSyncData(), this reads the record keyed by company ID. Returns null when no
	 * ISyncDB is available.
	 */
	public SyncData getSyncData(int companyId) {
		ISyncDB service = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
		if (service != null) {
			return service.getSyncData(companyId);
		}
		return null;
	}

	/**
	 * Both constructors do the same setup. The preferences come from TeamEditionPreferences, and
	 * the static logger is created only by the first constructor that finds it null.
	 */
	public TasksSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		log("Sync TasksSyncAdapter ctor init");
		mContentResolver = context.getContentResolver();
		this.context = context;
		teamEditionPrefs = TeamEditionPreferences.getInstance(context);
		prefs = teamEditionPrefs.getAppPreferences();
		// The steps SynchronizationManager calls outside a sync run report to the same log.
		if (logger == null) {
			logger = new QMXDBLog(context, getAuthority());
		}
		log("Sync TasksSyncAdapter ctor finish");
	}

	public TasksSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		log("Sync TasksSyncAdapter ctor2 init");
		mContentResolver = context.getContentResolver();
		this.context = context;
		teamEditionPrefs = TeamEditionPreferences.getInstance(context);
		prefs = teamEditionPrefs.getAppPreferences();
		if (logger == null) {
			logger = new QMXDBLog(context, getAuthority());
		}
		log("Sync TasksSyncAdapter ctor2 finish");
	}

	@Override
	public void onInformationReport(String message) {

	}

	@Override
	protected String getUriSyncAdapter() {
		return "com.lorlarel.tasks";
	}

	/**
	 * The frequency is looked up in SyncConstants.SYNC_FREQUENCY by this adapter's authority.
	 */
	@Override
	protected long getSyncFrequency() {
		return SyncConstants.SYNC_FREQUENCY.get(getAuthority());
	}

	@Override
	protected boolean showDebugLogs() {
		return true;
	}

	/**
	 * The step order matters. Pending synchronizations go first because taskToServerSync skips
	 * tasks that still have some, the uploads follow, and the download runs last. The run is
	 * skipped with a logged error when no company is set or SyncUtils refuses.
	 */
	@Override
	public void onPerformSyncQuatenus(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
		log("Sync TasksSyncAdapter Started");

		if (logger == null) {
			logger = new QMXDBLog(getContext(), getAuthority());
		}
		// Clears the previous run's entries so the log shows only the current run.
		logger.delete();
		logger.report(getContext().getString(R.string.start_sync_tasks));

		if (prefs.getCompanyId() != 0 && SyncUtils.canSync(getContext())) {
			long elapsedTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());
			// A ping time of -1 stops the run before any notification or sync step.
			if (elapsedTime == -1) {
				logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
				return;
			}
			logger.write(String.format(getContext().getString(R.string.url_ping_time), elapsedTime), QMXDBLog.SEVERITY_NORMAL);

			// The start notification carries state=start; the notifications after the uploads and
			// at the end use the plain URI.
			Uri formattedUri = SyncConstants.CONTENT_URI_SYNC_TASKS.buildUpon().appendQueryParameter("state", "start").build();

			getContext().getContentResolver().notifyChange(formattedUri, null, false);

			long start = System.currentTimeMillis();

			pendingTasksToServerSync();

			tasksToServerSync();

			getContext().getContentResolver().notifyChange(SyncConstants.CONTENT_URI_SYNC_TASKS, null, false);

			tasksFromServerSync();

			long end = System.currentTimeMillis();

			log("Sync TasksSyncAdapter Ended, time: " + (end - start) + "ms");

			// Stores the last sync data for the authority passed in by the sync framework.
			LastSyncDate.setServerSyncData(getContext(), authority);
			
			logger.report(getContext().getString(R.string.finish_sync_tasks));
			getContext().getContentResolver().notifyChange(SyncConstants.CONTENT_URI_SYNC_TASKS, null, false);
		} else if (prefs.getCompanyId() != 0 && SyncUtils.canSync(getContext())) {

		} else {
			// A missing company takes precedence in the message; otherwise the failure is reported
			// as a network restriction.
			String message = "";
			if (prefs.getCompanyId() == 0) {
				message = getContext().getString(R.string.company_not_defined);
			} else {
				message = getContext().getString(R.string.cannot_sync_on_this_network);
			}

			logger.write(message, QMXDBLog.SEVERITY_ERROR);
		}
	}

	@Override
	public String getIssueToInform() {		
		return null;
	}

	/**
	 * There is no custom abort condition; false is returned on every call.
	 */
	@Override
	protected boolean abortSyncCustom() {
		return false;
	}
}
