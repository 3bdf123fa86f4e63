/*
 * Passes waypoint coordinate queries, inserts and deletes straight to ITaskWayPointCoordinatesDB,
 * with no logic of its own. Tasks are identified either by task ID or by local task ID, and each
 * key has its own DB method. Most methods look the DB up from ServiceFactory on every call; only
 * getBaseDB goes through the field cached by getTaskWayPointCoordinatesDB.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskWayPointCoordinatesDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskWayPointCoordinatesManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class TaskWayPointCoordinatesManager extends AbstractManager<TaskWayPointCoordinates> implements ITaskWayPointCoordinatesManager {
    /**
     * Set only by getTaskWayPointCoordinatesDB, which only getBaseDB calls.
     */
    private ITaskWayPointCoordinatesDB taskWayPointCoordinatesDB;

    public TaskWayPointCoordinatesManager(Context context) {
        super(context);
    }

    @Override
    public List<TaskWayPointCoordinates> getAllWithoutQuatenusId() {
        return ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context).getAllWithoutQuatenusId();
    }

    @Override
    public List<TaskWayPointCoordinates> getLocationCoordinatesForTaskId(long taskID) {
        // Keyed by task ID, while getLocationCoordinatesForTask below takes the local task ID and
        // calls a different DB method.
        return ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context).getWaypointsForTaskId(taskID);
    }

    @Override
    public List<TaskWayPointCoordinates> getLocationCoordinatesForTask(long taskLocalId) {
        return ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context).getWaypointsForTask(taskLocalId);
    }

    @Override
    public boolean inserTaskViewPointCoordinates(List<TaskWayPointCoordinates> taskCoordinates) {
        // Returns the single boolean the DB gives for the whole list.
        return ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context).insert(taskCoordinates);
    }

    @Override
    public boolean deleteFromTaskLocal(long taskLocalID) {
        // deleteFromTaskLocal and deleteFromTask mirror the two lookup keys, so use the one that
        // matches the ID you hold.
        return ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context).deleteFromTaskLocal(taskLocalID);
    }

    @Override
    public boolean deleteFromTask(long taskID) {
        return ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context).deleteFromTask(taskID);
    }

    @Override
    public boolean addAllFromTask(Task task) {
        return ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context).addAllFromTask(task);
    }

    private ITaskWayPointCoordinatesDB getTaskWayPointCoordinatesDB() {
        if (taskWayPointCoordinatesDB == null) {
            taskWayPointCoordinatesDB = ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context);
        }
        return taskWayPointCoordinatesDB;
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getTaskWayPointCoordinatesDB();
    }

    @Override
    public boolean deleteAll() {
        // Fetches the DB afresh instead of using the cached field.
        return ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class, context).deleteAll();
    }
}
