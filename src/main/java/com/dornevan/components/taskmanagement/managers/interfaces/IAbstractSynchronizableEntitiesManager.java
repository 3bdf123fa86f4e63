/*
 * Declares four generic filters over a list of synchronizable entities. Each returns a list of the
 * same element type and splits it by sync outcome: non-deletes, updates, inserts or deletes.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.AbstractSynchronizableEntity;

import java.util.List;

public interface IAbstractSynchronizableEntitiesManager {

    public abstract <T extends AbstractSynchronizableEntity> List<T> getNonDeletes(List<T> source);

    public abstract <T extends AbstractSynchronizableEntity> List<T> getUpdates(List<T> source);

    public abstract <T extends AbstractSynchronizableEntity> List<T> getInserts(List<T> source);

    public abstract <T extends AbstractSynchronizableEntity> List<T> getDeletes(List<T> source);

}
