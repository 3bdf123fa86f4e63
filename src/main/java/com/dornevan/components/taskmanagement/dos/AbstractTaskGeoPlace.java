/*
 * Base data holder for one place a task involves: its own id, a server task id, a local task id,
 * the operation to perform there, its position in the task's sequence and a photo URL. All fields
 * are set through plain setters with no checks.
 */
package com.dornevan.components.taskmanagement.dos;

public abstract class AbstractTaskGeoPlace {
	private long id;
	private long taskID;
	/**
	 * Kept alongside taskID so the task can be referenced by either identifier.
	 */
	private long taskLocalID;
	private OperationType operationType;
	/**
	 * No range is enforced; ordering relative to other places depends entirely on the values
	 * callers assign.
	 */
	private int geoOrder;
	private String photoURL;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getTaskID() {
		return taskID;
	}

	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}

	public OperationType getOperationType() {
		return operationType;
	}

	public void setOperationType(OperationType operationType) {
		this.operationType = operationType;
	}

	public int getGeoOrder() {
		return geoOrder;
	}

	public void setGeoOrder(int geoOrder) {
		this.geoOrder = geoOrder;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public long getTaskLocalID() {
		return taskLocalID;
	}

	public void setTaskLocalID(long taskLocalID) {
		this.taskLocalID = taskLocalID;
	}

	@Override
	public String toString() {
		return String
				.format("AbstractTaskGeoPlace [id=%s, taskID=%s, taskLocalID=%s, operationType=%s, geoOrder=%s, photoURL=%s]",
						id, taskID, taskLocalID, operationType, geoOrder, photoURL);
	}
}
