/*
 * Orders tasks by due epoch, latest first: due dates 100 and 250 return 1, so the 250 task sorts
 * before the 100 task, and equal dates return 0.
 */
package com.dornevan.components.taskmanagement.comparator;

import com.dornevan.components.taskmanagement.dos.Task;

import java.util.Comparator;

public class TaskFinishDateComparator implements Comparator<Task> {


    @Override
    public int compare(Task task, Task task2) {

        if (task.getDueDateAsEpoch() < task2.getDueDateAsEpoch())
            return 1;

        if (task.getDueDateAsEpoch() > task2.getDueDateAsEpoch())
            return -1;

        return 0;

    }
}
