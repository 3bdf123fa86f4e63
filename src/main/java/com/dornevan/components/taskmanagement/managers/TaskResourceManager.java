/*
 * Reads and writes the users or devices assigned to tasks through ITaskResourceDB. Rows are
 * addressed by user_id together with task_local_id, by task_local_id alone, or by task_id alone.
 * Only getResourcesFromTask and getAll pass their results through fillComplementaryData, which
 * sets each resource's photo URL. The other reads return the DB result as it comes, and the DB
 * handle is fetched from ServiceFactory again on every call.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskResourceDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskResourceManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class TaskResourceManager extends AbstractManager<TaskResource> implements ITaskResourceManager {

    public TaskResourceManager(Context context) {
        super(context);
    }

    @Override
    public List<TaskResource> getResourcesFromTask(Task task) {
        List<TaskResource> resources = getTaskResourceDB().getResourcesFromTask(task);
        fillComplementaryData(resources);
        return resources;
    }

    @Override
    public List<Long> getTaskIDsForResource(long resourceID) {
        return getTaskResourceDB().getTaskIDsForResource(resourceID);
    }

    @Override
    public boolean addTaskResource(TaskResource resource) {
        boolean inserted;

        // Uses insertOrUpdate, while addTaskResources calls plain insert.
        inserted = getTaskResourceDB().insertOrUpdate(resource);

        return inserted;
    }

    @Override
    public boolean addTaskResources(List<TaskResource> resources) {
        return getTaskResourceDB().insert(resources);
    }

    @Override
    public boolean updateTaskResource(TaskResource resource) {
        // The argument order must match the placeholders: user ID first, then local task ID.
        String[] whereArgs = {String.valueOf(resource.getUserId()),
                String.valueOf(resource.getTaskLocalId())};
        boolean updated = getTaskResourceDB().update(resource, String.format("%s = ? and %s = ?",
                "user_id",
                "task_local_id"), whereArgs);

        return updated;
    }

    @Override
    public void deleteTaskResource(int userID, long taskLocalId) {
        String[] whereArgs = {String.valueOf(userID), String.valueOf(taskLocalId)};
        // The delete result is discarded because the method returns void.
        getTaskResourceDB().delete(String.format("%s = ? and %s = ?",
                "user_id",
                "task_local_id"), whereArgs);
    }

    @Override
    public boolean deleteAllFromTaskLocal(long taskLocalId) {
        String[] whereArgs = {String.valueOf(taskLocalId)};
        return getTaskResourceDB().delete(String.format("%s = ?", "task_local_id"), whereArgs);
    }

    @Override
    public boolean deleteAllFromTask(long taskID) {
        String[] whereArgs = {String.valueOf(taskID)};
        return getTaskResourceDB().delete(String.format("%s = ?",
                "task_id"), whereArgs);
    }

    @Override
    public boolean addAllFromTask(Task task) {
        return getTaskResourceDB().addAllFromTask(task);
    }

    @Override
    public List<TaskResource> getAll() {
        List<TaskResource> taskResources = getTaskResourceDB().getAll();
        fillComplementaryData(taskResources);
        return taskResources;
    }

    private void fillComplementaryData(List<TaskResource> resources) {
        if (resources != null) {
            for (TaskResource resource : resources) {
                // A non-negative user ID takes precedence over the device ID. A resource with both
                // IDs negative keeps the photo URL it already had. The company ID, and the device
                // ID on the device path, are narrowed to int for the lookups.
                if (resource.getUserId() >= 0) {
                    resource.setPhotoURL(
                            ServiceFactory.getInstance().getService(IPlannableUserManager.class, context)
                                    .getPlannableUser((int) resource.getCompanyId(), resource.getUserId()).getPhotoURL());
                } else if (resource.getDeviceId() >= 0) {
                    resource.setPhotoURL(
                            ServiceFactory.getInstance().getService(PlannableDeviceManager.class, context)
                                    .getPlannableDevice((int) resource.getCompanyId(), (int) resource.getDeviceId()).getPhotoURL());
                }
            }
        }
    }

    private ITaskResourceDB getTaskResourceDB() {
        // Nothing is cached, so each call asks ServiceFactory again.
        return ServiceFactory.getInstance().getService(ITaskResourceDB.class, context);
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getTaskResourceDB();
    }

    @Override
    public boolean deleteAll() {
        return getTaskResourceDB().deleteAll();
    }
}
