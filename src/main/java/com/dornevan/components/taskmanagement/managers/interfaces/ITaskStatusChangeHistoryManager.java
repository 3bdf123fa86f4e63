package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;

import java.util.List;

/**
 * Status change history; counts filter by a date range given as longs, a task type key and a final
 * status code.
 */
public interface ITaskStatusChangeHistoryManager {
	//counts TaskStatusChangeHistory records for period of time, task type, and task final status
	public abstract int getCountTaskTypeFromPeriod(long fromDate, long toDate,
                                                   int taskTypeKey,   //key of record in taskTypes table
                                                   char taskFinalStatusCode//task final status code
    );
	//inserts TaskStatusChangeHistory records
	boolean insertTaskStatusChangeHistory(List<TaskStatusChangeHistory> theTaskHistories);

}
