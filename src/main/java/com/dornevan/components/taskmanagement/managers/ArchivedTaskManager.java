/*
 * Manages per-user archive markers for tasks, backed by an IArchivedTaskDB obtained from
 * ServiceFactory. The check, delete and add methods go through the database cached by
 * getArchivedTaskDB, while the full list query asks ServiceFactory directly on each call. A marker
 * is an ArchivedTask that pairs a task's local id with a user id.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IArchivedTaskDB;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.dos.ArchivedTask;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.managers.interfaces.IArchivedTaskManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class ArchivedTaskManager extends AbstractManager<TaskResource> implements IArchivedTaskManager {

    private IArchivedTaskDB archivedTaskDB;

    public ArchivedTaskManager(Context context) {
        super(context);
    }

    @Override
    public List<ArchivedTask> getAllArchivedTaskListByUserId(int userId) {
        return ServiceFactory.getInstance().getService(IArchivedTaskDB.class, context).getAllArchivedTask(userId);
    }

    /**
     * Fetches the database from ServiceFactory on first use and reuses the stored reference
     * afterwards.
     */
    public IArchivedTaskDB getArchivedTaskDB() {
        if (archivedTaskDB == null) {
            archivedTaskDB = ServiceFactory.getInstance().getService(IArchivedTaskDB.class, context);
        }
        return archivedTaskDB;
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getArchivedTaskDB();
    }

    @Override
    public boolean isArchivedTaskByUserId(int userId, long taskLocalId) {
        return getArchivedTaskDB().isArchivedTaskByUserId(userId, taskLocalId);
    }

    @Override
    public boolean deleteArchivedTask(int userId, long taskLocalId) {
        // Placeholders are bound in order, so the values array must list the task id before the
        // user id; for example, task 42 for user 7 binds "42" and then "7".
        String whereQuery = "task_id = ? and user_id = ?";
        String[] where = new String[] { String.valueOf(taskLocalId), String.valueOf(userId) };
        return getArchivedTaskDB().delete(whereQuery, where);
    }

    @Override
    public boolean addArchivedTask(int userId, long taskLocalId) {
        ArchivedTask archivedTask = new ArchivedTask();
        archivedTask.setTaskId(taskLocalId);
        archivedTask.setUserId(userId);
        return getArchivedTaskDB().insertOrUpdate(archivedTask);
    }
}
