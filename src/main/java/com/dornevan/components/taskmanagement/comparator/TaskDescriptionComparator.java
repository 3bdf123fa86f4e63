/*
 * Orders tasks ascending by the natural ordering of their descriptions, so identical descriptions
 * compare as 0.
 */
package com.dornevan.components.taskmanagement.comparator;

import com.dornevan.components.taskmanagement.dos.Task;

import java.util.Comparator;

public class TaskDescriptionComparator implements Comparator<Task> {


    @Override
    public int compare(Task task, Task task2) {
        return task.getDescription().compareTo(task2.getDescription());
    }
}
