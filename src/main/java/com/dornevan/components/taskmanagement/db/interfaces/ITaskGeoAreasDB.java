/*
 * Task geo-area table access combining IBaseDB and ITaskGeoObjectDB, plus a bulk add driven by a
 * Task.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;

public interface ITaskGeoAreasDB extends IBaseDB<TaskGeoArea>, ITaskGeoObjectDB<TaskGeoArea>
{

	public boolean addAllFromTask(Task task);

}
