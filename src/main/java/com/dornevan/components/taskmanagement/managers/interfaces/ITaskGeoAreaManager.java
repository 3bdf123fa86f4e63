/*
 * Declares storage for the geo areas attached to tasks: a bulk insert from a Task, lookups by task
 * id, two per-task delete variants, a delete-all, and getAllWithoutQuatenusId. Extending
 * ITransaction exposes the database through getBaseDB.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;

import java.util.List;

public interface ITaskGeoAreaManager extends ITransaction {
	
	public abstract boolean addAllFromTask(Task task);
    public abstract List<TaskGeoArea> getAllFromTaskId(long taskId);
    public abstract List<TaskGeoArea> getAllFromTask(long taskid);
    public abstract boolean deleteFromTask(long taskID);
    public abstract boolean deleteFromTaskLocal(long taskID);

    public abstract boolean deleteAll();

    public abstract List<TaskGeoArea> getAllWithoutQuatenusId();
}
