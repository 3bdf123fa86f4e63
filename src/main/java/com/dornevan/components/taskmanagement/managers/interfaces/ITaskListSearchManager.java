/*
 * Declares four predicates that test one Task against a filter string, by task number,
 * description, resource and geo object.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.Task;

public interface ITaskListSearchManager {

    public abstract boolean matchesTaskNumber(Task theTask, String filter);
    public abstract boolean matchesDescription(Task theTask, String filter);
    public abstract boolean matchesResource(Task theTask, String filter);
    public abstract boolean matchesGeoObject(Task theTask, String filter);

}
