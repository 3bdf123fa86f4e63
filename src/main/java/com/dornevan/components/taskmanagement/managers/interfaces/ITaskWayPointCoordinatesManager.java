/*
 * Declares storage for the coordinates attached to tasks: a list insert, a bulk insert from a
 * Task, lookups by task id, getAllWithoutQuatenusId, two per-task delete variants and a
 * delete-all. Extending ITransaction exposes the database through getBaseDB for transactions.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;

import java.util.List;

public interface ITaskWayPointCoordinatesManager extends ITransaction {
	//inserts TaskWayPointCoordinates records
	public abstract boolean inserTaskViewPointCoordinates(List<TaskWayPointCoordinates> theCoordinates);

    /**
     * There are two lookups keyed by a long task id, and both return TaskWayPointCoordinates
     * lists.
     */
    public abstract List<TaskWayPointCoordinates> getLocationCoordinatesForTask(long taskId);
	public abstract List<TaskWayPointCoordinates> getLocationCoordinatesForTaskId(long taskId);

    public abstract boolean addAllFromTask(Task task);
    public abstract List<TaskWayPointCoordinates> getAllWithoutQuatenusId();
    public abstract boolean deleteFromTaskLocal(long taskID);
    public abstract boolean deleteFromTask(long taskID);

    public abstract boolean deleteAll();

}
