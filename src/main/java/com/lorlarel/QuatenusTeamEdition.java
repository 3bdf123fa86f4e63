/*
 * Sets up the application process and migrates stored data after an upgrade. As the base context
 * is attached it installs multidex. onCreate then starts a background thread for broadcasts,
 * registers the context holders and the task-list helper, fills both service locators, touches the
 * sync database and content provider, and creates the sync account. onUpdate runs migrations, each
 * gated on the previous version code: URL repair, login flag, capped task download dates with a
 * forced resync, background re-download of GIS objects and tasks, and a licensing reload. The
 * static instance and broadcast handler are shared with the rest of the app.
 */
package com.lorlarel;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.multidex.MultiDex;

import com.google.common.primitives.Ints;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dornevan.QuatenusBaseApplication;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.components.taskmanagement.contentprovider.MyTeamDatabaseContentProvider;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.SynchronizationManager;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoAreaManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoEntityManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskWayPointCoordinatesManager;
import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.components.taskmanagement.ws.proxies.TaskDigitalObjectProxy;
import com.dornevan.components.taskmanagement.ws.proxies.TaskResourceCommentsWebProxy;
import com.dornevan.components.taskmanagement.ws.proxies.TaskWebProxy;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.database.helper.LicensingHelper;
import com.dornevan.firebase.messaging.FirebaseConnectionWorker;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.IInstantiator;
import com.dornevan.servicefactory.Instantiator;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.ArrayUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.FixUtils;
import com.dornevan.utils.IntentUtils;
import com.lorlarel.base.helper.TaskListHelper;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QuatenusTeamEdition extends QuatenusBaseApplication {
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "QuatenusTeamEdition";
	
	@SuppressWarnings("unused")
	private final static boolean DBG=false;

	private static final String acraService = "/Quatenus10/QDats/ACRA.aspx";

    /**
     * Supplies the base application with the factory that builds TeamEditionMetaProperties.
     */
    @Override
    protected IInstantiator getApplicationMetaPropertiesService() {
        return new Instantiator<>(TeamEditionMetaProperties.class);
    }

	/**
	 * Set in the constructor, so it is available once the process has created the application
	 * object, even before onCreate runs.
	 */
	private static QuatenusTeamEdition instance;

	/**
	 * Stays null until onCreate has started the broadcast thread.
	 */
	private static Handler broadcastHandler;


	@Override
	protected IInstantiator getContextApplicationMetaPropertiesService() {
        return null;
	}
	
	/**
	 * Each check compares oldVersion with its own threshold, so a jump across several thresholds
	 * runs all of them. For example, oldVersion 3400 runs the server fix (below 3551), skips the
	 * preferences fix (below 3330) and both date caps (below 3335 and 3374), runs the GIS
	 * re-download (below 3503) and reloads licensing (at most 3522).
	 */
	@Override
	protected void onUpdate(long oldVersion, long newVersion) {
		checkServerChanges(oldVersion);

		checkPreferencesChanges(oldVersion);
		checkTasksDownloadChanges(oldVersion);
		checkGetHierarchicalGISObjectsChanges(oldVersion);
		
		checkLicensingHelperChanges(oldVersion);
	}

	private void checkServerChanges(long oldVersion) {
		if (oldVersion < 3551)
			FixUtils.fixPreferenceServerUrl(this.getApplicationContext());
	}

	private void checkPreferencesChanges(long oldVersion) {
		// Only installs with a stored user name are marked as logged in; an empty or missing name
		// leaves the flag untouched.
		if (oldVersion < 3330)
			if (!TextUtils.isEmpty(TeamEditionPreferences.getInstance(this).getAppPreferences().getUserName())) {
				TeamEditionPreferences.getInstance(this).getAppPreferences().setLoginSuccessfully(true).save();
			}
	}

	/**
	 * The download runs in a BaseAsyncTask, so onUpdate returns before it finishes. For each
	 * manageable company it loads GeoObject-sourced digital objects, tags each with that company's
	 * id so the merged list keeps its origin, and inserts everything in one call. syncTasks then
	 * runs inside the same background work, after the insert.
	 */
	private void checkGetHierarchicalGISObjectsChanges(long oldVersion) {
		if (oldVersion < 3503) {
			BaseAsyncTask.execSimple(this, (currentContext) -> {
				Context context = currentContext.getApplicationContext();
				ApplicationPreferences appPreferences = ApplicationPreferences.getInstance();

				//download gis objects based on hierarchy
				ArrayList<QuatenusCompany> companies = ManeageableCompaniesRegistry.getManeageableCompanies(context);
				ArrayList<TaskDigitalObject> fullGisObjectList = new ArrayList<>();
				String taskSource = TaskDigitalObject.TaskSource.TaskGeoObject.name();
				for (QuatenusCompany company : companies) {
					ArrayList<TaskDigitalObject> gisObjectsForTaskAndHierarchy = new ArrayList<>();
					new TaskDigitalObjectProxy(company.getCompanyId(), 0L, taskSource).load(context, appPreferences, gisObjectsForTaskAndHierarchy, null);
					for (TaskDigitalObject digitalObject : gisObjectsForTaskAndHierarchy) {
						digitalObject.setCompanyId(company.getCompanyId());
					}
					if (gisObjectsForTaskAndHierarchy.size() > 0) {
						fullGisObjectList.addAll(gisObjectsForTaskAndHierarchy);
					}
				}

				//insert downloaded gis objects
				if (!fullGisObjectList.isEmpty()) {
					TaskDigitalObjectManager taskDigitalObjectsManager = ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, context);
					taskDigitalObjectsManager.insertDigitalObjects(fullGisObjectList);
				}

				syncTasks();

				return null;
			}, null);
		}
	}

	/**
	 * Collects the task ids referenced by geo areas, geo entities and waypoint coordinates that
	 * lack a Quatenus id. It downloads those tasks per company in comma-joined groups and stores
	 * them through insertTasks.
	 */
	private void syncTasks() {
		ApplicationPreferences appPreferences = ApplicationPreferences.getInstance();
		Context context = this.getApplicationContext();

		int currentUserId = appPreferences.getUserId();
		ArrayList<QuatenusCompany> companies = ManeageableCompaniesRegistry.getManeageableCompanies(context);
		// Never reassigned, so every TaskWebProxy request gets 0 as its third argument.
		Integer companyId = 0;

		for (QuatenusCompany company : companies) {
			// These queries take no company argument and run inside the loop, so every company is
			// asked for the same id set under its own company id.
			List<TaskGeoArea> taskGeoAreas = ServiceFactory.getInstance()
					.getService(ITaskGeoAreaManager.class, context)
					.getAllWithoutQuatenusId();
			List<TaskGeoEntity> taskGeoEntities = ServiceFactory.getInstance()
					.getService(ITaskGeoEntityManager.class, context)
					.getAllWithoutQuatenusId();
			List<TaskWayPointCoordinates> taskWayPointCoordinates = ServiceFactory.getInstance()
					.getService(ITaskWayPointCoordinatesManager.class, context)
					.getAllWithoutQuatenusId();

			// The set removes duplicates: a task with both a geo area and waypoints is requested
			// once per company.
			Set<Integer> taskIds = new HashSet<>();
			for (TaskGeoArea taskGeoArea : taskGeoAreas) {
				taskIds.add((int) taskGeoArea.getTaskID());
			}
			for (TaskGeoEntity taskGeoEntity : taskGeoEntities) {
				taskIds.add((int) taskGeoEntity.getTaskID());
			}
			for (TaskWayPointCoordinates taskWayPointCoordinate : taskWayPointCoordinates) {
				taskIds.add((int) taskWayPointCoordinate.getTaskID());
			}

			int[] taskIdsArray = Ints.toArray(taskIds);
			// ArrayUtils.split is given a size of 100 for each request group; groups with no ids
			// send no request.
			for (int[] taskIdsArraySplit : ArrayUtils.split(taskIdsArray, 100)) {
				ArrayList<Task> downloadTasks = new ArrayList<>();
				if (taskIdsArraySplit.length > 0) {
					String taskIdsJoined = ArrayUtils.join(",", taskIdsArraySplit);
					new TaskWebProxy(company.getCompanyId(), taskIdsJoined, companyId).load(context, appPreferences, downloadTasks, null);
					this.insertTasks(downloadTasks, currentUserId);
				}
			}
		}
	}

	/**
	 * Drops tasks marked DELETE, stamps the rest with the current user and their own task id on
	 * child records, and refreshes their comments from the server. All kept tasks are then stored
	 * in a single insertOrUpdateServerTasks call at the end.
	 */
	private void insertTasks(List<Task> downloadTasks, int currentUserId) {
		Context context = this.getApplicationContext();

		TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);
		List<Task> tasksToInsert = new ArrayList<>();
		ApplicationPreferences appPreferences = ApplicationPreferences.getInstance();

		//drop deleted tasks
		for (Task task : downloadTasks) {
			if (task.getSynchronizationAction() != SynchronizationAction.DELETE) {
				tasksToInsert.add(task);
			}
		}

		//insert tasks
		for (Task task : tasksToInsert) {
			task.setUserID(currentUserId);
			// Children are relinked to the downloaded task id so stored geo areas, entities and
			// waypoints point at the server task; null lists are skipped.
			if (task.getGeoAreas() != null) {
				for (TaskGeoArea taskGeoArea : task.getGeoAreas()) {
					taskGeoArea.setTaskID(task.getTaskID());
				}
			}
			if (task.getGeoEntitites() != null) {
				for (TaskGeoEntity taskGeoEntity : task.getGeoEntitites()) {
					taskGeoEntity.setTaskID(task.getTaskID());
				}
			}
			if (task.getWaypointCoordinates() != null) {
				for (TaskWayPointCoordinates taskWayPointCoordinates : task.getWaypointCoordinates()) {
					taskWayPointCoordinates.setTaskID(task.getTaskID());
				}
			}

			if (task.hasComments()) {
				ArrayList<TaskResourceComment> taskComments = new ArrayList<TaskResourceComment>();
				new TaskResourceCommentsWebProxy(task.getTaskID(), 0).load(context, appPreferences, taskComments, null);
				if (!taskComments.isEmpty()) {
					for (TaskResourceComment taskResourceComment : taskComments) {
						taskResourceComment.setTaskID(task.getTaskID());
						taskResourceComment.setTaskLocalID(task.getTaskLocalID());
						// The stored audio comments are fetched again for each downloaded comment.
						// A stored comment with the same comment id and a non-empty audio file
						// name passes that name on, so the local file reference survives the
						// replacement below.
						List<TaskResourceComment> existingTaskComments = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).getAudioCommentsForTask(task.getTaskID());
						//Keep audio comment file name from existing task

						if (existingTaskComments != null && existingTaskComments.size() > 0) {
							for (TaskResourceComment taskResourceComment_ : existingTaskComments) {
								if (taskResourceComment_.getCommentID() == taskResourceComment.getCommentID()) {
									if (taskResourceComment_.getAudioCommentFileName() != null && !taskResourceComment_.getAudioCommentFileName().equals(""))
										taskResourceComment.setAudioCommentFileName(taskResourceComment_.getAudioCommentFileName());
								}
							}
						}
					}
					//Update task with List of comments
					task.setResourcesComments(taskComments);

					// The stored comments must be read before this delete. Once deleted they can
					// no longer supply audio file names, and the new list replaces them.
					TaskResourceCommentManager taskResourceCommentManager = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context);
					taskResourceCommentManager.deleteCommentsFromTask(task.getTaskID(), true);
					taskResourceCommentManager.insertComments(taskComments);
				}
			}

			// Tasks that come straight from the server are stored as not needing sync.
			task.setNeedsSync(false);

		}

		taskManager.insertOrUpdateServerTasks(tasksToInsert);
	}

	/**
	 * Lowers each company's last task download sync date to a fixed cutoff and forces a download.
	 * Below 3335 both blocks run. The second cutoff is larger than the first, so after the first
	 * cap the second changes nothing, yet it still saves the force flag and triggers a refresh
	 * again.
	 */
	private void checkTasksDownloadChanges(long oldVersion) {
		if (oldVersion < 3335) {
			// Populated here so the ISyncDB lookup below can resolve during the upgrade path.
			ServiceLocatorPopulator.populate();

			//(1) cap the last tasks download date so the user redownloads from 2018-12-01
			ISyncDB sync;

			ArrayList<QuatenusCompany> maneageableCompanies = ManeageableCompaniesRegistry.getManeageableCompanies(this.getApplicationContext());
			// With no manageable companies nothing happens, not even the forced download.
			if(maneageableCompanies!=null && maneageableCompanies.size()>0)
			{
				for(QuatenusCompany company : maneageableCompanies){
					sync = ServiceFactory.getInstance().getService(ISyncDB.class, getApplicationContext());
					if(sync!=null)
					{
						SyncData syncData = sync.getSyncData(company.getCompanyId());
						
						// The date is only ever lowered; a stored date already at or below the
						// cutoff is kept.
						if(syncData.getLastTasksDownloadSyncDate()>1543622400)
						{
							syncData.setLastTasksDownloadSyncDate(1543622400); 
							ServiceFactory.getInstance().getService(ISyncDB.class, getApplicationContext()).insertOrUpdate(syncData);
						}
					}
				}
				
				//(2) force a sync download since the date to download has changed
				TeamEditionPreferences.getInstance(QuatenusBaseApplication.get()).setForceTasksDownloadFromLastSyncEpoch(true).save(QuatenusBaseApplication.get());
				SyncUtils.TriggerRefresh("com.lorlarel.tasks");
			}
		}
		if(oldVersion<3374)
		{
			ServiceLocatorPopulator.populate();

			//(1) cap the last tasks download date so the user redownloads from 2020-01-01
			ArrayList<QuatenusCompany> maneageableCompanies = ManeageableCompaniesRegistry.getManeageableCompanies(this.getApplicationContext());
			if(maneageableCompanies!=null && maneageableCompanies.size()>0) {
				for(QuatenusCompany company : maneageableCompanies){
					ISyncDB internal_sync = ServiceFactory.getInstance().getService(ISyncDB.class, getApplicationContext());
					if(internal_sync!=null)
					{
						SyncData syncData = internal_sync.getSyncData(company.getCompanyId());
						// Same capping rule as above with a later cutoff: only dates above it are
						// lowered.
						if(syncData.getLastTasksDownloadSyncDate()>1577836800)
						{
							syncData.setLastTasksDownloadSyncDate(1577836800);//01-01-2020
							ServiceFactory.getInstance().getService(ISyncDB.class, getApplicationContext()).insertOrUpdate(syncData);
						}
					}
				}
				
				//(2) force a sync download since the date to download has changed
				TeamEditionPreferences.getInstance(QuatenusBaseApplication.get()).setForceTasksDownloadFromLastSyncEpoch(true).save(QuatenusBaseApplication.get());
				SyncUtils.TriggerRefresh("com.lorlarel.tasks");
			}
		}
		
	}


	private void checkLicensingHelperChanges(long lastVersionCode) {
		// Inclusive threshold, unlike the strict comparisons above, so version 3522 itself also
		// reloads licensing.
		if (lastVersionCode <= 3522)
			LicensingHelper.reload(this.getBaseContext());
	}


	public QuatenusTeamEdition() {
		super();
		instance = this;
	}	

	/**
	 * MultiDex.install follows super.attachBaseContext because it needs the attached base context.
	 */
	@Override
	protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

	@Override
	public void onCreate() {
		log("onCreate: start");
		super.onCreate();

		// Sends an implicit broadcast carrying a home intent before any service setup.
		broadcastWidget();

		//create handler for broadcasts
		HandlerThread handlerThread = new HandlerThread("Broadcast Thread");
        handlerThread.start();
        Looper broadcastLooper = handlerThread.getLooper();
        broadcastHandler = new Handler(broadcastLooper);

		TeamEditionMetaProperties.registerApplicationContext(this.getApplicationContext());
		ApplicationContextWrapper.setAppContext(this.getApplicationContext());

        // Registered before the service locators are populated; TaskListHelper callers are routed
        // to TaskListConcreteHelper.
        TaskListHelper.registerConcreteHelper(new TaskListConcreteHelper());

		com.lorlarel.servicelocator.ServiceLocatorPopulator.populate(this.getApplicationContext());
		com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator.populate();
		
		//Init sync factory before trigger a sync on load
		ISyncDB db = ServiceFactory.getInstance().getService(ISyncDB.class, getApplicationContext());
		db.getSyncData(0);

		getContentResolver().insert(MyTeamDatabaseContentProvider.CONTENT_URI, null);

		ApplicationPreferences.getInstance(getApplicationContext()).setValidateCompany(false);

		@SuppressWarnings("unused")
		SynchronizationManager manager = new SynchronizationManager(getApplicationContext());	
		//Initialize Sync after preferences
	    SyncUtils.CreateSyncAccount(this, false);

		// Runs last, after the services Firebase messaging may rely on are in place.
		initIfPermissions();

		log("onCreate:finish");
	}

	/**
	 * With READ_PHONE_STATE granted it starts the Firebase connection worker and records device
	 * identifiers as Crashlytics keys at once. Otherwise it waits for a "permissionADD" broadcast
	 * whose int extra, keyed by the permission name, reports the grant.
	 */
	public void initIfPermissions() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			FirebaseConnectionWorker.start(getApplicationContext());
			FirebaseCrashlytics.getInstance().setCustomKey("IMEI", DeviceUtils.getDeviceIMEI(QuatenusTeamEdition.this));
			FirebaseCrashlytics.getInstance().setCustomKey("AndroidID", DeviceUtils.getAndroidID(QuatenusTeamEdition.this));
		} else {
			//wait until the phone state permission is granted
			registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if ("permissionADD".equals(intent.getAction())) {
						if (intent.getExtras() != null) {
							// A missing extra defaults to -1, which differs from
							// PERMISSION_GRANTED, so such broadcasts are ignored and the receiver
							// stays registered.
							int result = intent.getExtras().getInt(Manifest.permission.READ_PHONE_STATE, -1);
							if (result == PackageManager.PERMISSION_GRANTED) {
								// Unregistering first means the start-up work runs at most once
								// for this receiver.
								context.unregisterReceiver(this);
								FirebaseConnectionWorker.start(QuatenusTeamEdition.this.getApplicationContext());
								FirebaseCrashlytics.getInstance().setCustomKey("IMEI", DeviceUtils.getDeviceIMEI(context));
								FirebaseCrashlytics.getInstance().setCustomKey("AndroidID", DeviceUtils.getAndroidID(context));
							}
						}
					}
				}
			}, new IntentFilter("permissionADD"));
		}
	}


	private void broadcastWidget() {
	 	IntentUtils.sendImplicitBroadcast(this, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
	}

	public static QuatenusTeamEdition getInstance() {
		return instance;
	}
	
    /**
     * Handler that should be used for broadcasts
     */
    public static Handler getBroadcastHandler() {
        return broadcastHandler;
    }
	
	protected void log(@SuppressWarnings("unused") String logMessage){
	}
}
