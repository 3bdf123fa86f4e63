/*
 * Declares storage for the geo entities attached to tasks: a bulk insert from a Task, lookups by
 * task id, getAllWithoutQuatenusId, two per-task delete variants and a delete-all. Extending
 * ITransaction exposes the database through getBaseDB.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;

import java.util.List;

public interface ITaskGeoEntityManager extends ITransaction {

	public abstract boolean addAllFromTask(Task task);
    public abstract List<TaskGeoEntity> getAllFromTaskId(long taskId);
    public abstract List<TaskGeoEntity> getAllFromTask(long taskId);
    public abstract List<TaskGeoEntity> getAllWithoutQuatenusId();
    public abstract boolean deleteFromTaskLocal(long taskID);
    public abstract boolean deleteFromTask(long taskID);

    public abstract boolean deleteAll();
}
