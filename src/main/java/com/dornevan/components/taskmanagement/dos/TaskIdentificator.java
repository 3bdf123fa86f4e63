package com.dornevan.components.taskmanagement.dos;

/**
 * Light reference to a server task: its id and the last synchronization action on it.
 */
public class TaskIdentificator {

	private int taskID;
	private SynchronizationAction synchronizationAction;

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public SynchronizationAction getSynchronizationAction() {
		return synchronizationAction;
	}

	public void setSynchronizationAction(SynchronizationAction synchronizationAction) {
		this.synchronizationAction = synchronizationAction;
	}

	@Override
	public String toString() {
		return String.format("TaskIdentificator [taskID=%s, synchronizationAction=%s]", taskID, synchronizationAction);
	}
}
