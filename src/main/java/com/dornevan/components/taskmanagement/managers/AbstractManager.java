/*
 * Base for managers that hold an Android Context and expose their backing database object through
 * getBaseDB.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;

public abstract  class AbstractManager<T> {

    protected Context context;

    public AbstractManager(Context context){
        this.context = context;
    }

    public abstract IBaseDB<?> getBaseDB();

}
