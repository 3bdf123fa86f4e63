/*
 * Helpers for the resources of a task: a display line for one user and device assignment, deletion
 * and lookup by user and device ids, and index lookups in lists of plannable users, devices and
 * statuses, which return -1 when nothing matches.
 */
package com.dornevan.components.taskmanagement.fragments.task.common;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;

import java.util.ArrayList;

public class TaskDetailResourceUtils {

	/**
	 * A null user name is skipped and the device code is added only when non-empty; user "u1",
	 * device "D7" and 50 give "u1 @ D7 (50% " plus the localized effort label plus " )".
	 */
	public static String buildUserInfo(Context mContext, TaskResource tmpResource) {

		StringBuffer result = new StringBuffer();

		if (tmpResource.getUserName() != null) {
			result.append(tmpResource.getUserName());
		}

		if (tmpResource.getDeviceCode() != null && tmpResource.getDeviceCode().length() > 0) {
			if (result.length() > 0) {
				result.append(" @ ");
			}
			result.append(tmpResource.getDeviceCode());
		}

		// The percent sign is passed as an argument because a lone % inside the pattern would be
		// read as a format specifier.
		result.append(String.format(" (%d%s %s )", tmpResource.getTaskPercentage(), "%", mContext.getResources()
		      .getString(R.string.task_work_effort)));

		return result.toString();

	}

	public static void deleteResource(Task mTask, long userId, long deviceId) {
		if (mTask == null) {
			return;
		}

		// Unlike the geo deletes, this does not stop at a match, so every resource with this user
		// and device pair is removed; iterating a copy allows the removal.
		for (TaskResource tmpResource : new ArrayList<TaskResource>(mTask.getTaskResources())) {
			if (tmpResource.getUserId() == userId && tmpResource.getDeviceId() == deviceId) {
				mTask.getTaskResources().remove(tmpResource);
			}
		}
	}

	public static TaskResource findResource(Task mTask, int userId, int deviceId) {
		if (mTask == null) {
			return null;
		}

		for (TaskResource tmpResource : mTask.getTaskResources()) {
			if (tmpResource.getUserId() == userId && tmpResource.getDeviceId() == deviceId) {
				return tmpResource;
			}
		}

		return null;
	}

	/**
	 * Returns the zero-based index of the first match; device and status lookups below follow the
	 * same scheme.
	 */
	public static int findUserPositionById(ArrayList<PlannableUser> plannableUsers, long userId) {
		int i = 0;
		for (PlannableUser tmpUser : plannableUsers) {
			if (tmpUser.getUserId() == userId) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public static int findDevicePositionById(ArrayList<PlannableDevice> plannableDevices, long deviceId) {
		int i = 0;
		for (PlannableDevice tmpDevice : plannableDevices) {
			if (tmpDevice.getDeviceId() == deviceId) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public static int findStatusPositionByCode(ArrayList<Status> statuses, char mCode) {
		int i = 0;
		for (Status tmpStatus : statuses) {
			if (tmpStatus.getCode() == mCode) {
				return i;
			}
			i++;
		}
		return -1;
	}
}
