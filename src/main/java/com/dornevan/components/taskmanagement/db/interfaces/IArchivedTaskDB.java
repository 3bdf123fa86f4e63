/*
 * Archived-task table access: IBaseDB operations plus a per-company listing and a per-user
 * archived check.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.ArchivedTask;

import java.util.List;

public interface IArchivedTaskDB extends IBaseDB<ArchivedTask>
{

	public List<ArchivedTask> getAllArchivedTask(int companyId);

	public boolean isArchivedTaskByUserId(int userID, long taskId);

}
