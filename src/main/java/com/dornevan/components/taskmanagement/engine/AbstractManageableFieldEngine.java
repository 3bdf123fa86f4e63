/*
 * Base for the field engines: keeps the task and Android context for subclasses and offers a check
 * that the task's resource list exists and is non-empty before subclasses search it.
 */
package com.dornevan.components.taskmanagement.engine;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.Task;

public abstract class AbstractManageableFieldEngine implements IManageableFieldEngine {

	protected Task task;
	protected Context context;
	
	public AbstractManageableFieldEngine(Task task, Context context) {
		this.task = task;
		this.context = context;
	}

	/**
	 * Throws exception if invalid
	 */
	protected void validateTaskResources() {
		// A null list throws NullPointerException and an empty list throws IllegalStateException,
		// so callers never get a quiet false result.
		if (task.getTaskResources() == null) {
			throw new NullPointerException("Task resources must not be null!");
		}
		
		if (task.getTaskResources().size() == 0) {
			throw new IllegalStateException("There must be at least one resource! There were: " + task.getTaskResources().size());
		}
		
	}
	
}
