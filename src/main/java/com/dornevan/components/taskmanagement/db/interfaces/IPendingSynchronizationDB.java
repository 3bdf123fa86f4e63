/*
 * Pending-synchronization table access: IBaseDB plus lookups by SynchornizationType, by id and by
 * Task, deletion by id or by entity, and a per-task count.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.PendingSynchronization;
import com.dornevan.components.taskmanagement.dos.SynchornizationType;
import com.dornevan.components.taskmanagement.dos.Task;

import java.util.List;

public interface IPendingSynchronizationDB extends IBaseDB<PendingSynchronization> {

    /**
     * The type here is a plain int, not a SynchornizationType.
     */
    public void updatePendingSynchronization(long task_id, int type, int value);

    List<PendingSynchronization> getPendingSyncronizations(SynchornizationType type);

    List<Integer> getPendingSyncronizationsIds(SynchornizationType task);

    void delete(int id);

    void updatePendingSyncLocalId(int oldLocalId, int newLocalId);

    int getPendingSynchronizationsCount(Task task);

    PendingSynchronization getPendingSyncronization(int id);

    boolean delete(PendingSynchronization pending_sync);
}
