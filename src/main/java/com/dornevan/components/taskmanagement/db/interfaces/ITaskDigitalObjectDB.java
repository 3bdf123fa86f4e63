/*
 * Task digital-object table access: IBaseDB plus listings overall and by task id, deletion by
 * entity or by digital-object id, and the tasks table name.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;

import java.util.List;

public interface ITaskDigitalObjectDB extends IBaseDB<TaskDigitalObject>
{

	public List<TaskDigitalObject> getAllTaskGeoObjects();

	public List<TaskDigitalObject> getDigitalObjectsOfTasksWithID(int taskID);

	public boolean deleteTaskDigitalObject(TaskDigitalObject task_object);

	public String getTasksTableName();

	public boolean deleteFromDigitalObjectId(int tag_id);

}
