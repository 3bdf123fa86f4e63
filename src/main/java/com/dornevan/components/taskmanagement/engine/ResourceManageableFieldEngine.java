/*
 * Reads and writes status and percentage done on the task resource whose user ID matches the
 * current user, instead of on the task itself. Each method first validates that the task has
 * resources, then scans them for a match. When no resource matches, getStatus falls back to the
 * status built from code 'X', getPercentageDone returns -1, and both setters leave the task
 * untouched.
 */
package com.dornevan.components.taskmanagement.engine;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.ResourceStatus;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.Constants;

public class ResourceManageableFieldEngine extends AbstractManageableFieldEngine {

	private final int resourceId;
	
	public ResourceManageableFieldEngine(Task task, Context context) {
		super(task, context);
		// The user ID is read once at construction, so a later change to that preference is not
		// seen by this engine.
		this.resourceId = ApplicationPreferences.getInstance(context).getUserId();
	}

	@Override
	public Status getStatus() {
		validateTaskResources();
		if (getTaskResource() == null) {
			// Fallback status for a task that has resources but none belonging to the current
			// user.
			return ResourceStatus.from('X');
		}
		
		return getTaskResource().getTaskUserStatus();
	}

	@Override
	public void setStatus(Status status) {
		validateTaskResources();

		TaskResource taskResource = getTaskResource();
		if (taskResource != null) {
			taskResource.setTaskUserStatus(status);
			// Unlike the owner engine, this stamps the change epoch on every call, even when the
			// status code is unchanged.
			taskResource.setTaskUserStatusChangedEpoch(Constants.QTimeZone.getCurrentEpochFromWindowsTimezoneOffset(AppPrefs.get().getTimeZoneId())/1000);
		}
	}

	@Override
	public void setPercentageDone(short percentage) {
		validateTaskResources();		
		
		TaskResource taskResource = getTaskResource();
		if (taskResource != null) {
			taskResource.setTotalPercentageDone(percentage);
		}
	}

	@Override
	public short getPercentageDone() {
		validateTaskResources();		
		
		TaskResource taskResource = getTaskResource();
		if (taskResource != null) {
			return getTaskResource().getTotalPercentageDone();
		}
		
		// -1 signals that the current user is not among the task's resources.
		return -1;
	}

	private TaskResource getTaskResource() {
		// Linear scan that returns the first resource with a matching user ID; any later
		// duplicates for the same user are ignored.
		for (TaskResource eachTaskResource : task.getTaskResources()) {
			if (eachTaskResource.getUserId() == resourceId) {
				return eachTaskResource;
			}
		}
		return null;
	}

}
