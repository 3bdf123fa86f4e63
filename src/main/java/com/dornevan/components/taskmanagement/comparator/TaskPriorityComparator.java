/*
 * Orders tasks highest priority code first by subtracting codes: codes 1 and 3 return 3 minus 1,
 * which is 2, so code 3 sorts earlier.
 */
package com.dornevan.components.taskmanagement.comparator;

import com.dornevan.components.taskmanagement.dos.Task;

import java.util.Comparator;

public class TaskPriorityComparator implements Comparator<Task> {


    @Override
    public int compare(Task task, Task task2) {

        return task2.getPriority().getCode() - task.getPriority().getCode();
    }
}
