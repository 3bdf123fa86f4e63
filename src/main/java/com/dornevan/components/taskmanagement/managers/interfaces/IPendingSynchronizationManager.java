package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.PendingSynchronization;
import com.dornevan.components.taskmanagement.dos.Task;

import java.util.List;

/**
 * Tracks tasks waiting to go to the server, keyed by local task ID; extends ITransaction for
 * access to the database.
 */
public interface IPendingSynchronizationManager extends ITransaction {
	
    // Updates existing PendingSync record
	public abstract void updatePendingSynchronization(long taskGUID, int localID, int newStatus);

	// Updates existing one or creates a new one
	public abstract boolean insertOrUpdate(PendingSynchronization pendingSync);

	
	// Gets the count of pending synchronizations for local task
	public abstract int getPendingSynchronizationsCount(Task task);
	
	// Gets Pending sync record with specified local ID
	public abstract PendingSynchronization getPendingSynchronization(int localTaskID);

    public abstract List<Integer> getPendingTasksIds();
	public abstract List<PendingSynchronization> getPendingTasks();
	public abstract void delete(int localID);
	/**
	 * Re-keys a pending record when its task gets a new local ID, so the record keeps pointing at
	 * it.
	 */
	public abstract void updatePendingSyncLocalId(int currentLocalID, int newTaskId);

}
