/*
 * Task-type table access: IBaseDB plus delete by entity, lookup by id, and a company listing
 * filtered by an id array and a nullable Boolean active flag.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.TaskType;

import java.util.List;

public interface ITaskTypeDB extends IBaseDB<TaskType>
{

	public void delete(TaskType type);

	public List<TaskType> getAllFromCompany(int companyId, int inTypeIds[], Boolean inIsActive);

	TaskType getTaskTypeWithID(int type_id);

}
