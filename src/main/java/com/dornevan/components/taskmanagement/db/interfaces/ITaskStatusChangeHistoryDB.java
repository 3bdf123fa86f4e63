/*
 * Status-change history table access with one extra query: a count over a date range for a task
 * type id and a char type.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;

public interface ITaskStatusChangeHistoryDB extends IBaseDB<TaskStatusChangeHistory>
{
	public int getCountTaskTypeFromPeriod(long dateFrom, long dateTo, int taskTypeID, char type);
}
