/*
 * Coordinates task and peripheral-data synchronization with the server and reacts to data-purge
 * broker messages. Each instance subscribes itself to DATA_PURGE when it is built, and
 * processMessage then empties the matching local stores and resets their sync records. Downloads
 * first load the period's task identificators through a web proxy that reports failures to
 * onError. onError keeps the message for getWebServiceMessage and stores a SyncErrorData row.
 * Uploads go through TasksSyncAdapter, and the other managers and stores come from ServiceFactory
 * with the held Context.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.util.Log;

import com.dornevan.broker.Broker;
import com.dornevan.broker.ISubscriber;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.SyncErrorData;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskIdentificator;
import com.dornevan.components.taskmanagement.isync.adapters.TasksSyncAdapter;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ISynchronizationManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoAreaManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoEntityManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskResourceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskTypeManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskWayPointCoordinatesManager;
import com.dornevan.components.taskmanagement.ws.proxies.TaskIdentificatorWebProxy;
import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.system.Logger;
import com.dornevan.utils.ArrayUtils;
import com.dornevan.utils.DateUtils;
import com.dornevan.web.QuatenusWSReader;
import com.dornevan.web.QuatenusWSUtils;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The active parts are the peripheral server-date load, the task download of a period and the task
 * upload, sync error recording in onError, and purge handling received through the broker.
 */
public class SynchronizationManager implements
		ISynchronizationManager,
		QuatenusWSUtils.onWebServiceResult,
		ISubscriber {

	/**
	 * Static and not final; while it is false, log writes nothing.
	 */
	private static boolean DBG = false;
	
	private static String LOG_TAG = "SynchronizationManager";
	/**
	 * Prefixes each message with the UTC date from DateUtils and writes it at info level under
	 * LOG_TAG.
	 */
	private void log(String msg) {
		
		if(DBG) {
			Log.i(LOG_TAG, DateUtils.getDateOnUTC() + " " + msg);
		}
	}
	private Context context;
	/**
	 * Null until onError first runs, then the latest error message; getWebServiceMessage returns
	 * it.
	 */
	private String webServiceMessage = null;
	private ApplicationPreferences applicationPreferences = null;
	
	public SynchronizationManager(Context context) {

		this.context = context;

		applicationPreferences = ApplicationPreferences.getInstance(context);
		
		// Every constructed instance is added as a subscriber, so processMessage runs on each one
		// for every DATA_PURGE message published through the broker.
		Broker.getInstance().addSubscriber(TaskManagementBrokerTopic.DATA_PURGE, this);
	}

	@Override
	public void deletePeripherialData() {

	}

	@Override
	public void deleteTasks() {

	}

	@Override
	public void synchronizeTasksFromServer(int deviceId, int userId,
			Long notifyDateMin, Long notificationDateMax, int DaysAhead) {

		// Throws IllegalArgumentException before any web call when the ids or dates are out of
		// range.
		validateTaskSyncFromServerParameters(deviceId, userId, notifyDateMin, notificationDateMax);
		// The ids of the period's tasks in the current company, then those tasks, downloaded and
		// stored as a tasks sync run stores them.
		ArrayList<TaskIdentificator> tasks = new ArrayList<TaskIdentificator>();
		// Passing this as the listener routes load failures to onError. The loop below reads tasks
		// as soon as load returns, so it only sees identificators added by that point.
		new TaskIdentificatorWebProxy(deviceId, userId, applicationPreferences.getCompanyId(), notifyDateMin,
				notificationDateMax, null, null).load(context, applicationPreferences, tasks, this);
		List<Integer> taskIds = new ArrayList<Integer>();
		for (TaskIdentificator task : tasks) {
			taskIds.add(task.getTaskID());
		}
		// An empty id list would ask the server for every task.
		if (!taskIds.isEmpty()) {
			// The ids are sent joined by commas, so tasks 3, 8 and 15 go out as 3,8,15, together
			// with the current company id from preferences.
			new TasksSyncAdapter(context, false).downloadTasks(applicationPreferences.getCompanyId(),
					ArrayUtils.join(",", ArrayUtils.toIntArray(taskIds)), userId);
		}
	}

	@Override
	public void synchronizePeripherialData() {
		
		long timeStarted = System.currentTimeMillis();
		log("Starting synchronizePeripherialData");
		ServerDateEpoch date = new ServerDateEpoch();
		// Passes null as the listener where the task download passes this, so this object's
		// onError is not handed to this call.
		QuatenusWSReader.loadServerDateEpoch(context, ApplicationPreferences.getInstance(context), date, null);
		log("Finishing synchronizePeripherialData: " + (System.currentTimeMillis() - timeStarted));
	}
	
	@Override
	public String getWebServiceMessage() {
		return webServiceMessage;
	}

	/**
	 * Reads the record for the store's generic sync id, or returns null when ServiceFactory has no
	 * ISyncDB.
	 */
	@Override
	public SyncData getSyncData() {
		SyncData data = null;
		ISyncDB syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, context);
		if(syncDB != null) data = syncDB.getSyncData(syncDB.getGenericSyncID());
		
		return data;
	}
	
	public SyncData getSyncData(int syncID) {
		SyncData data = null;
		ISyncDB syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, context);
		if(syncDB != null) data = syncDB.getSyncData(syncID);
		
		return data;
	}

	/**
	 * Every error reported here is stored with type PERIPHERIAL_DATA, including failures from the
	 * task identificator load in synchronizeTasksFromServer.
	 */
	@Override
	public void onError(String msg) {
		
		// The localized not-available text fills the three SyncErrorData fields for which this
		// callback has no value.
		String na = context.getResources().getString(R.string.not_available);
		webServiceMessage = msg;
		Logger.LogWrite("LORLAREL - SYNC ERROR", webServiceMessage,
				Log.INFO);

		SyncErrorData syncError = new SyncErrorData(na, webServiceMessage,
				na, na, SyncDataType.PERIPHERIAL_DATA);
		ServiceFactory.getInstance().getService(SyncErrorManager.class, context).insertSyncError(syncError);
	}

	@Override
	public void onFinish(boolean success, String message) {

	}

	@Override
	public void onInformationReport(String status) {

	}

	@Override
	public void secureConnectStarted() {

	}

	@Override
	public void secureConnectFinished() {

	}

	/**
	 * Sends the queued and the locally changed tasks as a tasks sync run does; a task that fails is
	 * recorded through SyncErrorManager with its local id. True when no task is left to send.
	 */
	@Override
	public boolean synchronizeTasksToServer() {
		TasksSyncAdapter adapter = new TasksSyncAdapter(context, false);
		adapter.pendingTasksToServerSync();
		adapter.tasksToServerSync();
		// True only when getUnsynchronizedTaskIds returns null; a non-null list, even an empty
		// one, gives false.
		return ServiceFactory.getInstance().getService(TaskManager.class, context).getUnsynchronizedTaskIds() == null;
	}

	/**
	 * Sends the task with this local id, as synchronizeTasksToServer sends each task. A task that
	 * is no longer stored (an empty Task, local id 0) is not sent.
	 */
	@Override
	public boolean synchronizeTaskToServer(long task2synchronizeId) {
		Task task = ServiceFactory.getInstance().getService(TaskManager.class, context).getTaskWithLocalID(task2synchronizeId);
		// The && stops before the adapter is built when the local id is 0, so the method returns
		// false.
		return task.getTaskLocalID() != 0 && new TasksSyncAdapter(context, false).taskToServerSync(task);
	}

	@Override
	public String getIssueToInform() {
		return null;
	}

	@Override
	public boolean hasIssueToInform() {
		return false;
	}

	@Override
	public void informSecurityIssue(String issue) {

	}

	@Override
	public void clearListener() {

	}

	/**
	 * Topics are compared by identity. For DATA_PURGE the content must be a
	 * TaskManagementBrokerMessage: any other type throws ClassCastException, and null throws
	 * NullPointerException at the switch.
	 */
	@Override
	public void processMessage(Object topic, Object content) {
		if(topic == TaskManagementBrokerTopic.DATA_PURGE)
		{
			TaskManagementBrokerMessage message = (TaskManagementBrokerMessage)content;
			
			switch(message)
			{
			// Clears plannable devices, plannable users and task types, then resets the peripheral
			// sync records.
			case DELETE_PERIPHERIAL_DATA:
				ServiceFactory.getInstance().getService(PlannableDeviceManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(IPlannableUserManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(ITaskTypeManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(ISyncDB.class, context).resetAllSyncDataForPeriphericalData();
				break;
			// Clears tasks, task resources, resource comments, geo areas, geo entities, waypoint
			// coordinates and digital objects, then resets the task sync records.
			case DELETE_TASKS:
				ServiceFactory.getInstance().getService(TaskManager.class, context).deleteAllTasks();
				ServiceFactory.getInstance().getService(ITaskResourceManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, context).deleteAll();
				ServiceFactory.getInstance().getService(ISyncDB.class, context).resetAllSyncDataForTasks();
				break;
			
			// Any other purge message is ignored.
			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * Valida parametros para la sincronizacion de tareas desde el servidor
	 * Lanza una excepcion de ser necesario
	 * @param deviceId
	 * @param userId
	 * @param startDate
	 * @param endDate
	 */
	private void validateTaskSyncFromServerParameters(int deviceId, int userId,
			Long startDate, Long endDate) {
		
		// Each id may be -1 but not both: deviceId -1 with userId 12 passes, both -1 throws, and
		// -2 for either one throws.
		if(deviceId < -1) throw new IllegalArgumentException("deviceId must be >= -1! Value was: "+String.valueOf(deviceId));
		if(userId < -1) throw new IllegalArgumentException("userId must be >= -1! Value was: "+String.valueOf(userId));
		if(deviceId == -1 && userId == -1) throw new IllegalArgumentException("At least one of the following must be filled!");
		// Dates may be null; a non-null date below -1, such as -5, throws.
		if(startDate != null && startDate < -1 ) throw new IllegalArgumentException("startDate must be >= -1");
		if(endDate != null && endDate < -1 ) throw new IllegalArgumentException("endDate must be >= -1");
	}
	
	/**
	 * Returns the seconds field of the current local time, from 0 to 61 as Date.getSeconds allows;
	 * the value does not depend on any sync state.
	 */
	public static int getSynchronizationPercentage() {
		
		return new Date().getSeconds();
	}
}
