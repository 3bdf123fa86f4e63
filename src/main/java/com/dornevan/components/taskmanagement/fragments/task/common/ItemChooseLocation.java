package com.dornevan.components.taskmanagement.fragments.task.common;

/**
 * One row of the choose-location dialog: a task location (id, title, position in the task's list)
 * and whether the user ticked it.
 */
public class ItemChooseLocation {

	private final long id;
	private final String title;
	private boolean active;
	private final int position;

	public ItemChooseLocation(long id, String title, boolean active, int position) {
		this.id = id;
		this.title = title;
		this.active = active;
		this.position = position;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getPosition() {
		return position;
	}
}
