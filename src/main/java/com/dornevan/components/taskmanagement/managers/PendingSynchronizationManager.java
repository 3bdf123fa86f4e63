/*
 * Manager for pending synchronization records that delegates every call to an
 * IPendingSynchronizationDB fetched lazily from ServiceFactory. Task lookups pass
 * SynchornizationType.TASK, so they return only task records. Insert, update, delete and single
 * lookups work by local id or by whole record. None of the methods are synchronized.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.IPendingSynchronizationDB;
import com.dornevan.components.taskmanagement.dos.PendingSynchronization;
import com.dornevan.components.taskmanagement.dos.SynchornizationType;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.managers.interfaces.IPendingSynchronizationManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class PendingSynchronizationManager extends AbstractManager<PendingSynchronization> implements IPendingSynchronizationManager {

    private IPendingSynchronizationDB pendingSynchronizationDB;

    public PendingSynchronizationManager(Context context) {
        super(context);
    }

    @Override
    public List<PendingSynchronization> getPendingTasks() {
        // Filters by type TASK; getPendingTasksIds applies the same filter but returns only the
        // ids.
        return getPendingSynchronizationDB().getPendingSyncronizations(SynchornizationType.TASK);
    }

    public List<Integer> getPendingTasksIds() {
        return getPendingSynchronizationDB().getPendingSyncronizationsIds(SynchornizationType.TASK);
    }

    /**
     * The first call looks up the database with the stored Context and keeps it for reuse.
     */
    private IPendingSynchronizationDB getPendingSynchronizationDB() {
        if (pendingSynchronizationDB == null) {
            pendingSynchronizationDB = ServiceFactory.getInstance().getService(IPendingSynchronizationDB.class, context);
        }
        return pendingSynchronizationDB;
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getPendingSynchronizationDB();
    }

    @Override
    public boolean insertOrUpdate(PendingSynchronization pendingSynchronization) {
        return getPendingSynchronizationDB().insertOrUpdate(pendingSynchronization);
    }

    @Override
    public void updatePendingSyncLocalId(int oldLocalId, int newLocalId) {
        // Argument order matters: the old local id comes first, then the new one.
        getPendingSynchronizationDB().updatePendingSyncLocalId(oldLocalId, newLocalId);
    }

    @Override
    public void updatePendingSynchronization(long localId, int synchornizationType, int synchronizationAction) {
        // Type and action are passed as raw ints, not enum values, so callers supply their numeric
        // codes.
        getPendingSynchronizationDB().updatePendingSynchronization(localId, synchornizationType, synchronizationAction);
    }

    @Override
    public void delete(int localId) {
        getPendingSynchronizationDB().delete(localId);
    }

    @Override
    public PendingSynchronization getPendingSynchronization(int localId) {
        return getPendingSynchronizationDB().getPendingSyncronization(localId);
    }

    @Override
    public int getPendingSynchronizationsCount(Task task) {
        // Counts pending records for the given task; the matching rule is defined in the database.
        return getPendingSynchronizationDB().getPendingSynchronizationsCount(task);
    }
}
