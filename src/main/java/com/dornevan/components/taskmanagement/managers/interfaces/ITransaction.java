package com.dornevan.components.taskmanagement.managers.interfaces;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;

// Gives access to the manager's database, e.g. for running transactions
public interface ITransaction {

    /**
     * Wildcard type: callers get the database without knowing its record type.
     */
    public abstract IBaseDB<?> getBaseDB();

}
