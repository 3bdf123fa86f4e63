/*
 * Task geo-entity table access combining IBaseDB and ITaskGeoObjectDB, plus a bulk add driven by a
 * Task; deleteFromTask repeats the shared signature.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;

public interface ITaskGeoEntitiesDB extends IBaseDB<TaskGeoEntity>, ITaskGeoObjectDB<TaskGeoEntity>
{

	public boolean addAllFromTask(Task task);

	public boolean deleteFromTask(long taskId);

}
