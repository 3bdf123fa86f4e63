/*
 * Compares an edited task with its stored copy, which it looks up by local ID through the
 * TaskManager service, and reports the outcome through the ITaskStatusManage callback. The
 * callback gets the edited task, a set of task-resource local IDs or null, and the stored task.
 * The stored task is null when the task has no stored copy. When the status moves to 'S' from 'R'
 * or 'P' and some resource has a user, a multi-choice user picker is posted to the UI thread. In
 * that case the callback comes later, from the picker's selection handler, after manageTaskStatus
 * has already returned.
 */
package com.dornevan.components.taskmanagement.utils;

import android.app.Activity;
import android.util.Log;

import com.google.common.primitives.Ints;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dialogs.UsersPickerDialog;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskStatusUtils {

    public interface ITaskStatusManage {
        /**
         * taskResourceIdsToComplete is non-null only when the picker ran and the user made a
         * selection; oldTask is null when the task is new or its local ID is not found.
         */
        void onTaskStatusManageFinish(Task newTask, Set<Integer> taskResourceIdsToComplete, Task oldTask);
    }

    private Activity activity;
    private final ITaskStatusManage listener;

    public TaskStatusUtils(Activity activity, ITaskStatusManage listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void manageTaskStatus(final Task task) {
        // A local ID of zero or less means the task was never stored, so there is nothing to
        // compare against and the callback gets only the task.
        if (task.getTaskLocalID() <= 0) {
            if (listener != null) {
                listener.onTaskStatusManageFinish(task, null, null);
            }
            return;
        }

        final Task oldTask = ServiceFactory.getInstance().getService(TaskManager.class, this).getTaskWithLocalID(task.getTaskLocalID());
        if (oldTask == null) {
            if (listener != null) {
                listener.onTaskStatusManageFinish(task, null, null);
            }
            return;
        }

        // The stored copy is filled before its status is read below, so the comparison uses the
        // full stored data.
        ServiceFactory.getInstance().getService(TaskManager.class, this).fillTaskData(oldTask,true);

        final Status newStatus = task.getManageableFieldEngine().getStatus();
        final Status oldStatus = oldTask.getManageableFieldEngine().getStatus();
        // Only a change from 'R' or 'P' to 'S' leads to the picker; any other change, or an
        // unchanged status, reports at once with no resource IDs.
        if (newStatus != oldStatus) {
            boolean getWorkLeftReporting = false;
            if (newStatus.getCode()== 'S') {
                if ((oldStatus.getCode()== 'R' || oldStatus.getCode()== 'P')) {
                    getWorkLeftReporting = true;
                }
            }

            if (getWorkLeftReporting) {
                // The dialog is shown through runOnUiThread, so this method may be called off the
                // UI thread; the listener is then called only when the user picks.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showResourceChooserDialog(task, newStatus, oldTask);
                    }
                });
            } else {
                if (listener != null) {
                    listener.onTaskStatusManageFinish(task, null, oldTask);
                }
            }
        } else {
            if (listener != null) {
                listener.onTaskStatusManageFinish(task, null, oldTask);
            }
        }
        Log.d("Marta oldStatus", task.getTaskStatus().toString());
        Log.d("Marta newStatus", task.getTaskStatus().toString());
    }

    private void showResourceChooserDialog(final Task task, final Status status, final Task oldTask) {
        // Distinct user IDs of the task's resources, skipping resources whose user ID is zero or
        // negative, become the choices offered in the picker.
        Set<Integer> userIDs = new HashSet<>();
        for (TaskResource taskResource : task.getTaskResources()) {
            if (taskResource.getUserId() > 0) {
                userIDs.add(taskResource.getUserId());
            }
        }

        // With no user-bound resource there is nothing to pick, so the callback is made directly
        // with no resource IDs.
        if (userIDs.size() > 0) {
            List<PlannableUser> users = ServiceFactory.getInstance().getService(IPlannableUserManager.class, activity.getApplicationContext()).getFromIds(Ints.toArray(userIDs));
            UsersPickerDialog plannableUserPickerDialog =
                    new UsersPickerDialog(activity, activity.getString(R.string.filter_task_users), new UsersPickerDialog.SelectDevicesDialogListener() {
                @Override
                public void onUserSelected(PlannableUser... users) {
                    // Picked users are mapped back to every resource assigned to them; for
                    // resources (local 5, user 7) and (local 6, user 9), picking user 7 yields
                    // {5}.
                    Set<Integer> userIds = new HashSet<>();
                    for (PlannableUser user : users) {
                        userIds.add(user.getId());
                    }

                    Set<Integer> tasks = new HashSet<Integer>();
                    for (TaskResource taskResource : task.getTaskResources()) {
                        if (userIds.contains(taskResource.getUserId())) {
                            tasks.add(taskResource.getLocalId());
                        }
                    }

                    if (listener != null) {
                        listener.onTaskStatusManageFinish(task, tasks, oldTask);
                    }
                }
                }, UsersPickerDialog.PickerMode.MULTIPLE_CHOICE, new ArrayList<>(), users);
            plannableUserPickerDialog.show();

        } else {
            if (listener != null) {
                listener.onTaskStatusManageFinish(task, null, oldTask);
            }
        }
    }
}
