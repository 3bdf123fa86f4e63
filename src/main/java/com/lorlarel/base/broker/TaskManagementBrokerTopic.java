/*
 * Lists seven task-management broker topics, covering sync, edits, summaries, new tasks,
 * refreshes, configuration changes and data purges.
 */
package com.lorlarel.base.broker;

public enum TaskManagementBrokerTopic 
{
	TASK_SYNC,
	TASK_EDIT,		
	TASK_SUMMARY,
	CONFIG_CHANGE,
	DATA_PURGE,
	TASK_NEW,     
	TASK_REFRESH,
}
