/*
 * Static helpers for tasks: a weighted work-done percentage summed over a task's resources, and an
 * edit-permission check by user type that can show a refusal message box.
 */
package com.dornevan.components.taskmanagement.utils;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.dal.UserType;
import com.dornevan.utils.MessageBox;

public class TaskUtils {

    /**
     * Each resource adds its percentage done scaled by its share of the task; resources at 50%
     * done with share 60 and 100% done with share 40 give 30 + 40 = 70. The float sum is truncated
     * by the short cast, and a task with no resources gives 0.
     */
    public static short calcWorkDoneFromResources(Task task) {
        float acumulative = 0;
        for (TaskResource taskResource : task.getTaskResources()) {
            acumulative += (taskResource.getTotalPercentageDone() * taskResource.getTaskPercentage()) / 100;
        }
        return (short)acumulative;
    }

    /**
     * ADMINISTATOR, MANAGER, SUPERUSER and USER may edit; GUEST, INTERNAL, UNKNOWN and any
     * unlisted code may not. The message box appears only when access is refused and showMessage
     * is true.
     */
    public static boolean canEditTasks(Context context, char userType, boolean showMessage) {
        boolean result = false;
        if (userType == UserType.ADMINISTATOR) {
            result = true;
        } else if (userType == UserType.GUEST) {
            result = false;
        } else if (userType == UserType.INTERNAL) {
            result = false;
        } else if (userType == UserType.MANAGER) {
            result = true;
        } else if (userType == UserType.SUPERUSER) {
            result = true;
        } else if (userType == UserType.UNKNOWN) {
            result = false;
        } else if (userType == UserType.USER) {
            result = true;
        }

        if (!result && showMessage) {
            MessageBox.msgBoxOk(context, context.getResources().getString(R.string.my_team),
                    context.getResources().getString(R.string.cannot_edit_tasks_no_permission), null);
        }

        return result;
    }
}
