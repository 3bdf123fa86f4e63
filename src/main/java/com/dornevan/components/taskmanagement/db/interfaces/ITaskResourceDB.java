/*
 * Task-resource table access: IBaseDB plus the resources of a Task, the task ids linked to a
 * resource id, and bulk add and delete keyed by task.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;

import java.util.List;

public interface ITaskResourceDB extends IBaseDB<TaskResource>
{
	List<TaskResource> getResourcesFromTask(Task task);

	public List<Long> getTaskIDsForResource(long resourceID);

	public boolean addAllFromTask(Task task);

	public boolean deleteFromTask(long taskID);
}
