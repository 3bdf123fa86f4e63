package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

/**
 * Value object for the "when" row of a task: start date, end date and estimated time, each already
 * formatted for display.
 */
public class TaskDetailOperationItem {

	private String startDate = null;
	private String endDate = null;
	private String estimatedTime = null;

	public TaskDetailOperationItem(String newStartDate, String newEndDate, String newEstimatedTime) {
		startDate = newStartDate;
		endDate = newEndDate;
		estimatedTime = newEstimatedTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getEstimatedTime() {
		return estimatedTime;
	}
}
