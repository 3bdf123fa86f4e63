/*
 * Tracks a list cell's position and content index for one task. The task ID is fixed at
 * construction, while the position starts at the given value and the content index starts at 0,
 * and both can be changed later through setters.
 */
package com.dornevan.components.taskmanagement.dos.dataprovider;

public class CellContentInfo {

	private final long taskID;
	private int contentIndex;
	private int position;

	public CellContentInfo(int position, long taskID) {
		this.position = position;
		this.contentIndex = 0;
		this.taskID = taskID;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getContentIndex() {
		return contentIndex;
	}

	public void setContentIndex(int contentIndex) {
		this.contentIndex = contentIndex;
	}

	public long getTaskID() {
		return taskID;
	}	
	
}
