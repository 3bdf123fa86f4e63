package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskListSortCriteria;

import java.util.List;

/**
 * Sorting is in place: the given list is reordered and nothing is returned.
 */
public interface ITaskListSortManager {

    // Sorts the given task list by the given criteria
    public abstract void sortListByCriteria(TaskListSortCriteria criteria, List<Task> list);
}
