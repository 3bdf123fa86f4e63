package com.dornevan.components.taskmanagement.dos;

/**
 * Last action the server recorded for a task ('D' means deleted) and when it happened. Sync
 * compares action dates to decide which tasks to download again.
 */
public class TaskAction {

	private final char action;
	private final long actionDate;

	public TaskAction(char action, long actionDate) {
		this.action = action;
		this.actionDate = actionDate;
	}

	public char getAction() {
		return action;
	}

	public long getActionDate() {
		return actionDate;
	}

	@Override
	public String toString() {
		return String.format("TaskAction [action=%s, actionDate=%s]", action, actionDate);
	}
}
