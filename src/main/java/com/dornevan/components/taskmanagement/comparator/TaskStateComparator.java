/*
 * Orders tasks highest status code first: codes 4 and 2 return 2 minus 4, a negative value, so
 * code 4 stays ahead.
 */
package com.dornevan.components.taskmanagement.comparator;

import com.dornevan.components.taskmanagement.dos.Task;

import java.util.Comparator;

public class TaskStateComparator implements Comparator<Task> {


    @Override
    public int compare(Task task, Task task2) {

        return task2.getTaskStatus().getCode() - task.getTaskStatus().getCode();
    }
}
