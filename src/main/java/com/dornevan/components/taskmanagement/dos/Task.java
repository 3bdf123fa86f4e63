package com.dornevan.components.taskmanagement.dos;

import android.content.Context;
import android.graphics.Color;

import com.dornevan.calendar.dal.ICalendarItem;
import com.dornevan.calendar.dal.ICalendarItemResource;
import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.engine.IManageableFieldEngine;
import com.dornevan.components.taskmanagement.engine.OwnerManageableFieldEngine;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.utils.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Application's Task DO: a piece of work of a company, its owner, the resources (users or devices)
 * doing it, the places where it happens, comments and documents.
 * </p>
 * Dates (start, due, status change, last sync) are epoch seconds, with 0 meaning not set. The
 * component lists start empty; TaskManager.fillTaskData replaces them with the stored ones.
 */
public class Task extends BaseTaskRelated implements ICalendarItem {

	/**
	 * Local row id (0 until stored) and server id (0 until the server assigns one).
	 */
	private long taskLocalID;
	private int taskID;
	private int taskNumber;
	private int taskTypeID;
	private String taskTypeDescription;
	private TaskType taskType;
	private String workOrderNumber;
	private long startDateAsEpoch;
	private long dueDateAsEpoch;
	private Priority priority;
	private String taskColor;
	private Status taskStatus;
	private long statusChangeDate;
	private short totalPercentageDone;
	private int ownerUserID;
	private String resourceImageSmall;
	private int estimatedTime;
	private long workingTime;
	private boolean enabled;
	private boolean allDayTask;
	private boolean hasComments;
	private long lastSyncDate;
	private int containerId;
	private boolean archived;
	/**
	 * Null when the server said nothing about archiving for the current user.
	 */
	private Boolean archivedForUser;

	private List<TaskResource> taskResources = new ArrayList<TaskResource>();
	private List<TaskResourceComment> resourcesComments = new ArrayList<TaskResourceComment>();
	private List<TaskGeoArea> geoAreas = new ArrayList<TaskGeoArea>();
	private List<TaskGeoEntity> geoEntitites = new ArrayList<TaskGeoEntity>();
	private List<TaskWayPointCoordinates> waypointCoordinates = new ArrayList<TaskWayPointCoordinates>();
	private List<TaskDocTypeConfiguration> taskDocTypeConfigurationList = new ArrayList<TaskDocTypeConfiguration>();
	private List<TaskDocumentNormalized> taskDocumentNormalizedList = new ArrayList<TaskDocumentNormalized>();

	/**
	 * Reads and writes status and percentage for the current user: on the task for its owner, on
	 * the user's own resource for a resource.
	 */
	private IManageableFieldEngine manageableFieldEngine;

	/**
	 * Prepares a task about to be created by the current user on this device. The company stays 0,
	 * which the editor takes as "new task", and the dates stay 0 so the editor sets them; no type
	 * (-1) and no priority are chosen yet.
	 */
	public void initializeForInsert(Context context) {
		this.taskLocalID = 0;
		this.taskID = 0;
		this.taskNumber = 0;
		this.taskTypeID = -1;
		this.taskStatus = TaskStatus.from(TaskStatus.OPEN);
		this.totalPercentageDone = 0;
		this.enabled = true;
		this.archived = false;
		this.archivedForUser = null;
		setSynchronizationAction(SynchronizationAction.INSERT);
		setNeedsSync(true);
		this.manageableFieldEngine = new OwnerManageableFieldEngine(this, context);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Status logic
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets the task status as the owner does. When the code changes, the status change date is
	 * stamped. The resources whose local ids are given take the matching resource status (see
	 * getResourceStatusFor); other resources keep theirs.
	 */
	public void setTaskStatus(Status status, int[] resourceLocalIds) {
		if (status == null) {
			this.taskStatus = null;
			return;
		}
		long now = currentEpochSeconds();
		if (this.taskStatus == null || this.taskStatus.getCode() != status.getCode()) {
			this.statusChangeDate = now;
		}
		this.taskStatus = status;

		Status resourceStatus = getResourceStatusFor(status);
		if (resourceStatus == null || resourceLocalIds == null || resourceLocalIds.length == 0 || taskResources == null) {
			return;
		}
		for (TaskResource resource : taskResources) {
			if (contains(resourceLocalIds, resource.getLocalId())) {
				changeResourceStatus(resource, resourceStatus, now);
			}
		}
	}

	/**
	 * Sets the status of the resource of the given user (or, for a resource without user, device)
	 * and then lets the task status follow its resources (see getStatusFromResources). Nothing
	 * happens when there is no such resource.
	 */
	public void setTaskUserStatus(Status status, long userOrDeviceId) {
		TaskResource resource = getTaskResourceByUserId(userOrDeviceId);
		if (resource == null || status == null) {
			return;
		}
		long now = currentEpochSeconds();
		changeResourceStatus(resource, status, now);

		Status derived = getStatusFromResources();
		if (derived != null && (taskStatus == null || taskStatus.getCode() != derived.getCode())) {
			this.taskStatus = derived;
			this.statusChangeDate = now;
		}
	}

	/**
	 * Resource status a resource takes when the owner moves the task to the given status: open,
	 * started, paused, completed, aborted and declined follow the task's open, started, suspended,
	 * closed, canceled and rejected. Scheduled, ready and validation leave resources alone (null).
	 */
	private static Status getResourceStatusFor(Status taskStatus) {
		switch (taskStatus.getCode()) {
			case TaskStatus.OPEN:
				return ResourceStatus.from(ResourceStatus.OPEN);
			case TaskStatus.STARTED:
				return ResourceStatus.from(ResourceStatus.STARTED);
			case TaskStatus.SUSPENDED:
				return ResourceStatus.from(ResourceStatus.PAUSED);
			case TaskStatus.CLOSED:
				return ResourceStatus.from(ResourceStatus.COMPLETED);
			case TaskStatus.CANCELED:
				return ResourceStatus.from(ResourceStatus.ABORTED);
			case TaskStatus.REJECTED:
				return ResourceStatus.from(ResourceStatus.DECLINED);
			default:
				return null;
		}
	}

	/**
	 * Task status implied by the resource statuses, or null to keep the current one. A closed or
	 * canceled task is left as it is. Otherwise: any resource started gives started; every resource
	 * declined gives rejected; every resource finished (completed, declined or aborted) with at
	 * least one completed gives validation, for the owner to close; a started task whose resources
	 * are paused (none started) becomes suspended. Resources without status are not counted.
	 */
	private Status getStatusFromResources() {
		if (taskResources == null || taskResources.isEmpty()) {
			return null;
		}
		if (taskStatus != null && (taskStatus.getCode() == TaskStatus.CLOSED || taskStatus.getCode() == TaskStatus.CANCELED)) {
			return null;
		}
		int counted = 0, started = 0, paused = 0, completed = 0, declined = 0, finished = 0;
		for (TaskResource resource : taskResources) {
			Status status = resource.getTaskUserStatus();
			if (status == null) {
				continue;
			}
			counted++;
			switch (status.getCode()) {
				case ResourceStatus.STARTED:
					started++;
					break;
				case ResourceStatus.PAUSED:
					paused++;
					break;
				case ResourceStatus.COMPLETED:
					completed++;
					finished++;
					break;
				case ResourceStatus.DECLINED:
					declined++;
					finished++;
					break;
				case ResourceStatus.ABORTED:
					finished++;
					break;
				default:
					break;
			}
		}
		if (counted == 0) {
			return null;
		}
		if (started > 0) {
			return TaskStatus.from(TaskStatus.STARTED);
		}
		if (declined == counted) {
			return TaskStatus.from(TaskStatus.REJECTED);
		}
		if (finished == counted && completed > 0) {
			return TaskStatus.from(TaskStatus.VALIDATION);
		}
		if (paused > 0 && taskStatus != null && taskStatus.getCode() == TaskStatus.STARTED) {
			return TaskStatus.from(TaskStatus.SUSPENDED);
		}
		return null;
	}

	/**
	 * The change epoch is stamped only when the code really changes.
	 */
	private static void changeResourceStatus(TaskResource resource, Status status, long now) {
		if (resource.getTaskUserStatus() == null || resource.getTaskUserStatus().getCode() != status.getCode()) {
			resource.setTaskUserStatus(status);
			resource.setTaskUserStatusChangedEpoch(now);
		}
	}

	/**
	 * Now in seconds, on the same clock the status engines stamp changes with.
	 */
	private static long currentEpochSeconds() {
		return Constants.QTimeZone.getCurrentEpochFromWindowsTimezoneOffset(AppPrefs.get().getTimeZoneId()) / 1000;
	}

	private static boolean contains(int[] values, int value) {
		for (int each : values) {
			if (each == value) {
				return true;
			}
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Resources
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * True when one of the resources is the given user.
	 */
	public boolean isTaskResource(long userId) {
		if (taskResources == null || userId <= 0) {
			return false;
		}
		for (TaskResource resource : taskResources) {
			if (resource.getUserId() == userId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Resources are keyed by their user id, or by their device id when they have no user. Returns
	 * the first match, or null.
	 */
	public TaskResource getTaskResourceByUserId(long userOrDeviceId) {
		if (taskResources == null) {
			return null;
		}
		for (TaskResource resource : taskResources) {
			if (resource.getUserId() > 0 && resource.getUserId() == userOrDeviceId) {
				return resource;
			}
		}
		for (TaskResource resource : taskResources) {
			if (resource.getUserId() <= 0 && resource.getDeviceId() == userOrDeviceId) {
				return resource;
			}
		}
		return null;
	}

	/**
	 * Adds a document answered for this task; it is stored with the task.
	 */
	public void addDocument(TaskDocumentNormalized document) {
		if (taskDocumentNormalizedList == null) {
			taskDocumentNormalizedList = new ArrayList<TaskDocumentNormalized>();
		}
		taskDocumentNormalizedList.add(document);
	}

	/**
	 * Parameters sent with a status change event: the task's server id, number and company.
	 */
	public Map<String, String> buildExtraData() {
		Map<String, String> data = new LinkedHashMap<String, String>();
		data.put("taskid", String.valueOf(taskID));
		data.put("tasknumber", String.valueOf(taskNumber));
		data.put("companyid", String.valueOf(getCompanyId()));
		return data;
	}

	/**
	 * Number and description, e.g. "#42 - Fix the door"; only the description while the task has
	 * no number yet.
	 */
	public String getFullDescription() {
		String description = getDescription() == null ? "" : getDescription();
		if (taskNumber <= 0) {
			return description;
		}
		return String.format("#%d - %s", taskNumber, description);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// ICalendarItem
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Short text for a calendar bar: the task number, or the description for unnumbered tasks.
	 */
	@Override
	public String getLabel() {
		if (taskNumber > 0) {
			return String.format("#%d", taskNumber);
		}
		return getDescription() == null ? "" : getDescription();
	}

	/**
	 * The status colour; light grey without a status.
	 */
	@Override
	public int getColor() {
		if (taskStatus != null && taskStatus.getColor() != null) {
			return Color.parseColor(taskStatus.getColor());
		}
		return Color.LTGRAY;
	}

	@Override
	public int getTextColor() {
		if (taskStatus != null && taskStatus.getTextColor() != null) {
			return Color.parseColor(taskStatus.getTextColor());
		}
		return Color.BLACK;
	}

	/**
	 * The server id.
	 */
	@Override
	public int getId() {
		return getTaskID();
	}

	@Override
	public List<ICalendarItemResource> getListableResources() {
		List<ICalendarItemResource> result = new ArrayList<ICalendarItemResource>();
		if (taskResources != null) {
			result.addAll(taskResources);
		}
		return result;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// Getters and setters
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	public long getTaskLocalID() {
		return taskLocalID;
	}

	public void setTaskLocalID(long taskLocalID) {
		this.taskLocalID = taskLocalID;
	}

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public int getTaskNumber() {
		return taskNumber;
	}

	public void setTaskNumber(int taskNumber) {
		this.taskNumber = taskNumber;
	}

	public int getTaskTypeID() {
		return taskTypeID;
	}

	public void setTaskTypeID(int taskTypeID) {
		this.taskTypeID = taskTypeID;
	}

	public String getTaskTypeDescription() {
		return taskTypeDescription;
	}

	public void setTaskTypeDescription(String taskTypeDescription) {
		this.taskTypeDescription = taskTypeDescription;
	}

	public TaskType getTaskType() {
		return taskType;
	}

	public void setTaskType(TaskType taskType) {
		this.taskType = taskType;
	}

	public String getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(String workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public long getStartDateAsEpoch() {
		return startDateAsEpoch;
	}

	public void setStartDateAsEpoch(long startDateAsEpoch) {
		this.startDateAsEpoch = startDateAsEpoch;
	}

	public long getDueDateAsEpoch() {
		return dueDateAsEpoch;
	}

	public void setDueDateAsEpoch(long dueDateAsEpoch) {
		this.dueDateAsEpoch = dueDateAsEpoch;
	}

	public Priority getPriority() {
		return priority;
	}

	public void setPriority(Priority priority) {
		this.priority = priority;
	}

	public String getTaskColor() {
		return taskColor;
	}

	public void setTaskColor(String taskColor) {
		this.taskColor = taskColor;
	}

	public Status getTaskStatus() {
		return taskStatus;
	}

	/**
	 * Plain set, with no date stamp and no effect on the resources.
	 */
	public void setTaskStatus(Status taskStatus) {
		this.taskStatus = taskStatus;
	}

	public long getStatusChangeDate() {
		return statusChangeDate;
	}

	public void setStatusChangeDate(long statusChangeDate) {
		this.statusChangeDate = statusChangeDate;
	}

	public short getTotalPercentageDone() {
		return totalPercentageDone;
	}

	public void setTotalPercentageDone(short totalPercentageDone) {
		this.totalPercentageDone = totalPercentageDone;
	}

	public int getOwnerUserID() {
		return ownerUserID;
	}

	public void setOwnerUserID(int ownerUserID) {
		this.ownerUserID = ownerUserID;
	}

	public String getResourceImageSmall() {
		return resourceImageSmall;
	}

	public void setResourceImageSmall(String resourceImageSmall) {
		this.resourceImageSmall = resourceImageSmall;
	}

	public int getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(int estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public long getWorkingTime() {
		return workingTime;
	}

	public void setWorkingTime(long workingTime) {
		this.workingTime = workingTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isAllDayTask() {
		return allDayTask;
	}

	public void setAllDayTask(boolean allDayTask) {
		this.allDayTask = allDayTask;
	}

	/**
	 * Reported by the server: comments exist and have to be downloaded.
	 */
	public boolean hasComments() {
		return hasComments;
	}

	public void setHasComments(boolean hasComments) {
		this.hasComments = hasComments;
	}

	/**
	 * Date of the server's last action on the task, used to tell whether it must be downloaded
	 * again.
	 */
	public long getLastSyncDate() {
		return lastSyncDate;
	}

	public void setLastSyncDate(long lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}

	public int getContainerId() {
		return containerId;
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public Boolean getArchivedForUser() {
		return archivedForUser;
	}

	public void setArchivedForUser(Boolean archivedForUser) {
		this.archivedForUser = archivedForUser;
	}

	public List<TaskResource> getTaskResources() {
		return taskResources;
	}

	public void setTaskResources(List<TaskResource> taskResources) {
		this.taskResources = taskResources;
	}

	public List<TaskResourceComment> getResourcesComments() {
		return resourcesComments;
	}

	public void setResourcesComments(List<TaskResourceComment> resourcesComments) {
		this.resourcesComments = resourcesComments;
	}

	public List<TaskGeoArea> getGeoAreas() {
		return geoAreas;
	}

	public void setGeoAreas(List<TaskGeoArea> geoAreas) {
		this.geoAreas = geoAreas;
	}

	public List<TaskGeoEntity> getGeoEntitites() {
		return geoEntitites;
	}

	public void setGeoEntitites(List<TaskGeoEntity> geoEntitites) {
		this.geoEntitites = geoEntitites;
	}

	public List<TaskWayPointCoordinates> getWaypointCoordinates() {
		return waypointCoordinates;
	}

	public void setWaypointCoordinates(List<TaskWayPointCoordinates> waypointCoordinates) {
		this.waypointCoordinates = waypointCoordinates;
	}

	public List<TaskDocTypeConfiguration> getTaskDocTypeConfigurationList() {
		return taskDocTypeConfigurationList;
	}

	public void setTaskDocTypeConfigurationList(List<TaskDocTypeConfiguration> taskDocTypeConfigurationList) {
		this.taskDocTypeConfigurationList = taskDocTypeConfigurationList;
	}

	public List<TaskDocumentNormalized> getTaskDocumentNormalizedList() {
		return taskDocumentNormalizedList;
	}

	public void setTaskDocumentNormalizedList(List<TaskDocumentNormalized> taskDocumentNormalizedList) {
		this.taskDocumentNormalizedList = taskDocumentNormalizedList;
	}

	public IManageableFieldEngine getManageableFieldEngine() {
		return manageableFieldEngine;
	}

	public void setManageableFieldEngine(IManageableFieldEngine manageableFieldEngine) {
		this.manageableFieldEngine = manageableFieldEngine;
	}

	/**
	 * The full description, which the calendar list shows as the row title.
	 */
	@Override
	public String toString() {
		return getFullDescription();
	}
}
