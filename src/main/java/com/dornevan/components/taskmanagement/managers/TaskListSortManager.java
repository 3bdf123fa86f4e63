/*
 * Sorts a task list in place by one chosen criterion, picking the matching comparator in a switch
 * and handing it to Collections.sort. The list must be modifiable because it is reordered
 * directly, and nothing is returned. A criterion with no case here leaves the order unchanged, and
 * a null criterion makes the enum switch throw NullPointerException. Each private helper creates a
 * new comparator on every call, so no comparator state carries over between sorts.
 */
package com.dornevan.components.taskmanagement.managers;

import com.dornevan.components.taskmanagement.comparator.TaskDescriptionComparator;
import com.dornevan.components.taskmanagement.comparator.TaskFinishDateComparator;
import com.dornevan.components.taskmanagement.comparator.TaskPriorityComparator;
import com.dornevan.components.taskmanagement.comparator.TaskStartDateComparator;
import com.dornevan.components.taskmanagement.comparator.TaskStateComparator;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskListSortCriteria;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskListSortManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskListSortManager implements ITaskListSortManager {

	@Override
	public void sortListByCriteria(TaskListSortCriteria sortCriteria, List<Task> taskList) {
		// Each case hands the list to its own helper, and the break stops execution falling into
		// the next sort.
		switch (sortCriteria) {
			case FINISH_DATE:
				sortByFinishDate(taskList);
				break;
			case PRIORITY:
				sortByPriority(taskList);
				break;
			case START_DATE:
				sortByStartDate(taskList);
				break;
			case TASK_DESCRITPION:
				sortByDescription(taskList);
				break;
			case TASK_STATE:
				sortByState(taskList);
				break;
			// Any criterion not listed above falls through here and leaves the list exactly as
			// given.
			default:
				break;
		}
	}

	private void sortByStartDate(List<Task> taskList) {
		Comparator<Task> comparator = new TaskStartDateComparator();
		// Collections.sort is stable, so tasks the comparator ranks equal keep their previous
		// relative order.
		Collections.sort(taskList, comparator);
	}

	private void sortByFinishDate(List<Task> taskList) {
		Comparator<Task> comparator = new TaskFinishDateComparator();
		Collections.sort(taskList, comparator);
	}

	private void sortByPriority(List<Task> taskList) {
		Comparator<Task> comparator = new TaskPriorityComparator();
		Collections.sort(taskList, comparator);
	}

	private void sortByState(List<Task> taskList) {
		Comparator<Task> comparator = new TaskStateComparator();
		Collections.sort(taskList, comparator);
	}

	private void sortByDescription(List<Task> taskList) {
		Comparator<Task> comparator = new TaskDescriptionComparator();
		Collections.sort(taskList, comparator);
	}
}
