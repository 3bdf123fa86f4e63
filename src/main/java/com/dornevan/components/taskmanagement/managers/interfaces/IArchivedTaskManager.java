package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.ArchivedTask;

import java.util.List;

/**
 * Archive records are per user: a task is archived for one user, so every call takes both user ID
 * and task ID.
 */
public interface IArchivedTaskManager {

    // finds record for archived task for user
    public abstract boolean isArchivedTaskByUserId(int userId, long taskId);

    //adds the record for archived task for user
    public abstract boolean addArchivedTask(int userId, long taskId);

    //removes the record for archived task for user
    public abstract boolean deleteArchivedTask(int userId, long taskId);

    //gets the list of archived tasks for user
    public abstract List<ArchivedTask> getAllArchivedTaskListByUserId(int userId);
}
