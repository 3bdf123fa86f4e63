package com.dornevan.components.taskmanagement.comparator;

import com.dornevan.components.taskmanagement.dos.TaskResourceComment;

import java.util.Comparator;

/**
 * Sorts comments by comment date, newest first.
 */
public class TaskResourceCommentDateComparator implements Comparator<TaskResourceComment> {


    public TaskResourceCommentDateComparator() {

    }


    @Override
    public int compare(TaskResourceComment task, TaskResourceComment task2) {

        // Dates 100 and 250 give a positive result, so the date-100 comment sorts after the date-250
        // comment.
        return Long.compare(task2.getCommentDate(), task.getCommentDate());
    }
}
