package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.SyncData;

public interface ISynchronizationManager {
    // Synchronizes tasks back to server
    public abstract boolean synchronizeTasksToServer();

    // Synchronizes Deleted Tasks on the server
    public abstract void deleteTasks();

    // Synchronizes single Task to server
    public abstract boolean synchronizeTaskToServer(long taskID);

    /**
     * Pulls tasks for one device and user; notifyDateMin and notificationDateMax are boxed Long
     * values and so accept null.
     */
    public abstract void synchronizeTasksFromServer(int deviceId, int userId, Long notifyDateMin, Long notificationDateMax, int tasksCount);

    // Synchronizes peripherial data with server
    public abstract void synchronizePeripherialData();

    // Deletes local peripherial data
    public abstract void deletePeripherialData();

    /**
     * Sync state and the last web service message are read back separately after a run.
     */
    public abstract SyncData getSyncData();

    public abstract String getWebServiceMessage();

}
