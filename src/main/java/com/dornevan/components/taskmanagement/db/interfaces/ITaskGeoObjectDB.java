/*
 * Per-task geo-object operations shared by the geo-area and geo-entity stores: listings and
 * deletions by task id, plus getAllWithoutQuatenusId.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import java.util.List;

public interface ITaskGeoObjectDB<T>
{
	public List<T> getAllWithoutQuatenusId();

	public boolean deleteFromTaskLocal(long taskID);

	public List<T> getAllFromTaskId(long taskId);

	public List<T> getAllFromTask(long taskId);

	public boolean deleteFromTask(long taskId);

}
