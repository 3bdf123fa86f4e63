/*
 * Stores and looks up task types through ITaskTypeDB, which is fetched from ServiceFactory once
 * and then cached. Writes are keyed on task_type_id.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskTypeDB;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskTypeManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class TaskTypeManager extends AbstractManager<TaskType> implements ITaskTypeManager {

	private ITaskTypeDB taskDB;

	public TaskTypeManager(Context context) {
		super(context);
	}

	@Override
	public void deleteAll() {
		getTaskTypeDB().deleteAll();
	}

	@Override
	public void add(TaskType taskType) {
		// add and update make the same call, updateOrInsert matched on task_type_id, so the two
		// can be used interchangeably.
		getTaskTypeDB().updateOrInsert(taskType, String.format("%s = ?",
				"task_type_id"),
				new String[] { String.valueOf(taskType.getTaskTypeId()) });
	}

	@Override
	public void update(TaskType taskType) {
		getTaskTypeDB().updateOrInsert(taskType, String.format("%s = ?",
				"task_type_id"),
				new String[] { String.valueOf(taskType.getTaskTypeId()) });
	}

	@Override
	public TaskType getTaskTypeWithID(int taskTypeID) {
		return getTaskTypeDB().getTaskTypeWithID(taskTypeID);
	}

	@Override
	public List<TaskType> getAll() {
		return getTaskTypeDB().getAll();
	}

	private ITaskTypeDB getTaskTypeDB() {
		if (taskDB == null) {
			taskDB = ServiceFactory.getInstance().getService(ITaskTypeDB.class,
					context);
		}
		return taskDB;
	}

	@Override
	public void delete(TaskType taskType) {
		getTaskTypeDB().delete(taskType);
	}

	@Override
	public IBaseDB<?> getBaseDB() {
		return getTaskTypeDB();
	}

	@Override
	public List<TaskType> getAllFromCompany(int companyID) {
		// Passes null for both the ID filter and the change-history flag; what null selects is
		// left to the DB layer.
		return getTaskTypeDB().getAllFromCompany(companyID, null, null);
	}

	@Override
	public List<TaskType> getAllFromCompany(int companyID, int[] taskTypeIDs, Boolean bChangeHistory) {
		return getTaskTypeDB().getAllFromCompany(companyID, taskTypeIDs, bChangeHistory);
	}
}
