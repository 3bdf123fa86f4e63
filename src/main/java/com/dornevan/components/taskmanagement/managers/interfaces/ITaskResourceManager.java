package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;

import java.util.List;

/**
 * Links users to tasks as resources; deleteTaskResource removes one link, identified by user ID
 * and task ID.
 */
public interface ITaskResourceManager extends ITransaction {
    public abstract List<TaskResource> getResourcesFromTask(Task theTask);
    public abstract boolean addTaskResource(TaskResource theResource);
    public abstract boolean updateTaskResource(TaskResource theResource);
    public abstract void deleteTaskResource(int userId, long taskId);
    public abstract boolean addTaskResources(List<TaskResource> resources);

    /**
     * Gets all tasks IDs for specified resource
     * @param resourceId task resource type ID
     * @return task IDs for that task resource type
     */
	public abstract List<Long> getTaskIDsForResource(long resourceId);
	
	// Adds resources for task
	public abstract boolean addAllFromTask(Task task);
    public abstract List<TaskResource> getAll();
    /**
     * Whole-task removals come in two forms, one suffixed Local, both keyed by task ID.
     */
    public abstract boolean deleteAllFromTask(long taskID);
    public abstract boolean deleteAllFromTaskLocal(long taskID);

    public abstract boolean deleteAll();
}
