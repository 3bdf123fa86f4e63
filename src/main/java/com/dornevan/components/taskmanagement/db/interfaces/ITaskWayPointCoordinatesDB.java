/*
 * Waypoint-coordinate table access with the same per-task shape as ITaskGeoObjectDB without
 * extending it: listings and deletions by task id, a bulk add driven by a Task, and
 * getAllWithoutQuatenusId.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;

import java.util.List;

public interface ITaskWayPointCoordinatesDB extends IBaseDB<TaskWayPointCoordinates>
{
	public List<TaskWayPointCoordinates> getAllWithoutQuatenusId();

	public boolean addAllFromTask(Task task);

	public boolean deleteFromTaskLocal(long taskId);

	public List<TaskWayPointCoordinates> getWaypointsForTaskId(long taskId);

	public List<TaskWayPointCoordinates> getWaypointsForTask(long task);

	public boolean deleteFromTask(long taskId);

}
