/*
 * Splits lists of synchronizable entities by their pending synchronization action and returns a
 * new list on each call. Each filter keeps input order. Together getDeletes and getNonDeletes
 * cover every element, while the insert, update and delete results never share an element.
 */
package com.dornevan.components.taskmanagement.managers;

import com.dornevan.components.taskmanagement.dos.AbstractSynchronizableEntity;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.managers.interfaces.IAbstractSynchronizableEntitiesManager;

import java.util.ArrayList;
import java.util.List;

public class AbstractSynchronizableEntitiesManager implements IAbstractSynchronizableEntitiesManager {

    @Override
    public <T extends AbstractSynchronizableEntity> List<T> getDeletes(List<T> entities) {
        // An empty input yields an empty list, and a null input list throws when iterated.
        List<T> out = new ArrayList<>();
        for (T t : entities) {
            if (SynchronizationAction.DELETE.equals(t.getSynchronizationAction())) {
                out.add(t);
            }
        }
        return out;
    }

    @Override
    public <T extends AbstractSynchronizableEntity> List<T> getNonDeletes(List<T> entities) {
        List<T> out = new ArrayList<>();
        for (T t : entities) {
            // An entity whose action is null, or anything other than DELETE, lands here because
            // DELETE.equals(null) is false.
            if (SynchronizationAction.DELETE.equals(t.getSynchronizationAction()) == false) {
                out.add(t);
            }
        }
        return out;
    }

    @Override
    public <T extends AbstractSynchronizableEntity> List<T> getUpdates(List<T> entities) {
        ArrayList<T> out = new ArrayList<>();
        for (T t : entities) {
            if (SynchronizationAction.UPDATE.equals(t.getSynchronizationAction())) {
                out.add(t);
            }
        }
        return out;
    }

    @Override
    public <T extends AbstractSynchronizableEntity> List<T> getInserts(List<T> entities) {

        ArrayList<T> out = new ArrayList<>();
        for (T t : entities) {
            if (SynchronizationAction.INSERT.equals(t.getSynchronizationAction())) {
                out.add(t);
            }
        }
        return out;
    }
}
