/*
 * Orders tasks by start epoch, latest first, returning 1, -1 or 0 from two explicit comparisons.
 */
package com.dornevan.components.taskmanagement.comparator;

import com.dornevan.components.taskmanagement.dos.Task;

import java.util.Comparator;

public class TaskStartDateComparator implements Comparator<Task> {


    @Override
    public int compare(Task task, Task task2) {

        // Starts 100 and 250 return 1, so the 250 task sorts first.
        if (task.getStartDateAsEpoch() < task2.getStartDateAsEpoch())
            return 1;

        if (task.getStartDateAsEpoch() > task2.getStartDateAsEpoch())
            return -1;

        return 0;

    }
}
