/*
 * Manager for pending user state records that forwards each call to a PendingUserStatesDB, fetched
 * lazily from ServiceFactory and cached. The insert, update, delete, list and count methods are
 * synchronized on this manager; getCurrent, getBaseDB and deleteAll are not. insertState and
 * addState both call the database insert and return its long result.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.database.Cursor;

import com.dornevan.components.taskmanagement.db.PendingUserStatesDB;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.dataobj.NewUserState;

import java.util.List;

public class PendingUserStatesManager extends AbstractManager<NewUserState> {

    private PendingUserStatesDB mPendingUserStatesDB;

    public PendingUserStatesManager(Context context){
        super(context);
    }

    /**
     * Stores the database on first use so later calls reuse one reference.
     */
    private PendingUserStatesDB getPendingUserStatesDB(){
        if(mPendingUserStatesDB == null){
            mPendingUserStatesDB = ServiceFactory.getInstance().getService(PendingUserStatesDB.class,context);
        }
        return mPendingUserStatesDB;
    }

    public NewUserState getCurrent(Cursor cursor){
        return getPendingUserStatesDB().getEntityFromCursor(cursor);
    }

    public synchronized boolean updateState(NewUserState userState){
        return getPendingUserStatesDB().update(userState);
    }

    public synchronized long insertState(NewUserState userState){
        return getPendingUserStatesDB().insert(userState);
    }

    public synchronized long addState(NewUserState userState){
        return getPendingUserStatesDB().insert(userState);
    }

    public synchronized boolean deleteState(NewUserState userState) {
        return getPendingUserStatesDB().delete(userState);
    }

    public synchronized List<NewUserState> getAll(){
        return getPendingUserStatesDB().getAll();
    }

    public synchronized Cursor getAllCursor(){
        // The cursor is handed to the caller as the database returns it, and entities can be read
        // from it through getCurrent.
        return getPendingUserStatesDB().getAllCursor();
    }

    public synchronized int getAllCount(){
        return getPendingUserStatesDB().getAllCount();
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getPendingUserStatesDB();
    }

    /**
     * Clears all records without taking this manager's monitor.
     */
    public boolean deleteAll() {
        return getPendingUserStatesDB().deleteAll();
    }
}
