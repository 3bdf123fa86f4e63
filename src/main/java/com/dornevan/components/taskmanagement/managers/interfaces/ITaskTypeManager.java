/*
 * Declares add, update, delete and delete-all for task types, a lookup by id, and listing of all
 * types or of one company's types. Extends ITransaction for database access.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.dos.TaskType;

import java.util.List;

public interface ITaskTypeManager extends ITransaction {
    public abstract void add(TaskType tt);
    public abstract TaskType getTaskTypeWithID(int taskTypeID);
    public abstract List<TaskType> getAll();
    public abstract void update(TaskType tt);
    public abstract void delete(TaskType tt);
    public abstract void deleteAll();
    public abstract List<TaskType> getAllFromCompany(int companyId);
    /**
     * isAssociatedWithResource is a boxed Boolean and so can be passed as null; includedTypes is
     * an int array of type ids.
     */
    public abstract List<TaskType> getAllFromCompany(int companyId, int[] includedTypes, Boolean isAssociatedWithResource);

}
