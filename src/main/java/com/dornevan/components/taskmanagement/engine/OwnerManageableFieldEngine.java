/*
 * Applies status and percentage-done changes directly to the task itself, as opposed to one of its
 * resources. Setting a status also records a change timestamp when the code differs.
 */
package com.dornevan.components.taskmanagement.engine;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.utils.Constants;

public class OwnerManageableFieldEngine extends AbstractManageableFieldEngine {

	public OwnerManageableFieldEngine(Task task, Context context) {
		super(task, context);
	}
	
	@Override
	public Status getStatus() {
		return task.getTaskStatus();
	}

	@Override
	public void setStatus(Status status) {
        // The date is stamped only when the status code actually changes, so setting the same
        // status again keeps the earlier change date.
        if (task.getTaskStatus().getCode() != status.getCode()) {
            // Current epoch from the user's configured time zone, divided by 1000 before it is
            // stored on the task.
            task.setStatusChangeDate(Constants.QTimeZone.getCurrentEpochFromWindowsTimezoneOffset(AppPrefs.get().getTimeZoneId())/1000);
        }
		task.setTaskStatus(status);
	}

	@Override
	public void setPercentageDone(short percentage) {
		task.setTotalPercentageDone(percentage);
	}

	@Override
	public short getPercentageDone() {
		return task.getTotalPercentageDone();
	}
}
