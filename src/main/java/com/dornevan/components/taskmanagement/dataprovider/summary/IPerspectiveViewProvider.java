package com.dornevan.components.taskmanagement.dataprovider.summary;

import android.content.Context;
import android.view.View;

import com.dornevan.components.taskmanagement.adpaters.TodoListItemAdapter;
import com.dornevan.components.taskmanagement.dos.Task;

/**
 * Interface for classes that provide views for the Summary section
 * 
 */
public interface IPerspectiveViewProvider {
	/**
	 * Returns the summary view of the given task for one perspective.
	 */
	View getSummaryView(Task task, TodoListItemAdapter todoListItemAdapter,Context context);
}
