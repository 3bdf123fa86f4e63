/*
 * A plain holder for a task id and a user id, with a toString that prints both for logging.
 */
package com.dornevan.components.taskmanagement.dos;

/**
 * Marks a task as archived for one user.
 */
public class ArchivedTask {

	/**
	 * A long, while the user id is an int, so task ids beyond the int range still fit.
	 */
	private long taskId;
	private int userId;

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return String.format("ArchivedTask [taskId=%s, userId=%s]", taskId, userId);
	}
}
