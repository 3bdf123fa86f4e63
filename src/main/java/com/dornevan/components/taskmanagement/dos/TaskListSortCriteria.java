/*
 * Lists the keys a task list can be sorted by and gives each a localized label through the static
 * map. getNext and getPrevious step through the constants in declaration order and wrap at both
 * ends, so reordering the constants changes the cycle.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Task list sort criteria
 */
public enum TaskListSortCriteria {
	FINISH_DATE,
	START_DATE,
	PRIORITY,
	TASK_DESCRITPION,
	TASK_STATE;

	private static final Map<TaskListSortCriteria, Integer> resources = new HashMap<TaskListSortCriteria, Integer>() {
		{
			put(FINISH_DATE, R.string.task_list_sort_criteria_date_finish);
			put(START_DATE, R.string.task_list_sort_criteria_date);
			put(PRIORITY, R.string.task_list_sort_criteria_priority);
			put(TASK_DESCRITPION, R.string.task_list_sort_criteria_description);
			put(TASK_STATE, R.string.task_list_sort_criteria_state);
		}
	};

	/**
	 * Get next criteria
	 */
	public TaskListSortCriteria getNext() {
		// The modulo wraps the last constant to the first: TASK_STATE has ordinal 4, (4 + 1) % 5 =
		// 0, giving FINISH_DATE.
		return TaskListSortCriteria.values()[(TaskListSortCriteria.this.ordinal() + 1) % TaskListSortCriteria.values().length];
	}

	/**
	 * Get previous criteria
	 */
	public TaskListSortCriteria getPrevious() {
		// Only ordinal 0 takes the else branch, which wraps FINISH_DATE back to TASK_STATE.
		if (TaskListSortCriteria.this.ordinal() > 0) {
			return TaskListSortCriteria.values()[(TaskListSortCriteria.this.ordinal() - 1) % TaskListSortCriteria.values().length];
		}
		else
			return TaskListSortCriteria.values()[TaskListSortCriteria.values().length - 1];

	}

	/**
	 * Get localized description
	 */
	public String getLocalizedDescription(Context context) {
		// A constant with no entry in the map makes get return null, and unboxing it for getString
		// throws NullPointerException.
		return context.getString(resources.get(TaskListSortCriteria.this));
	}
}
