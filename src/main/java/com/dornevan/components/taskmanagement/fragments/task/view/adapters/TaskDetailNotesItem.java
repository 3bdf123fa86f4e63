package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

/**
 * Value object for the notes row of a task: the task's notes, which may hold HTML markup.
 */
public class TaskDetailNotesItem {

	private String notes = null;

	public TaskDetailNotesItem(String newNotes) {
		notes = newNotes;
	}

	public String getNotes() {
		return notes;
	}
}
