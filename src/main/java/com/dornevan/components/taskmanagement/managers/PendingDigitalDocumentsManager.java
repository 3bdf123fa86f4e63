/*
 * Manager over PendingDigitalObjectsDB, fetched lazily from ServiceFactory, that forwards create,
 * read, update, delete and query calls for pending digital documents. Most methods are
 * synchronized on this manager, so they run one at a time per instance; getCurrent, getBaseDB and
 * deleteAll are not. insert and add both call the database insert and return its long result.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.database.Cursor;

import com.dornevan.components.taskmanagement.db.PendingDigitalObjectsDB;
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class PendingDigitalDocumentsManager extends AbstractManager<PendingDigitalDocument> {

    private PendingDigitalObjectsDB mPendingDigitalObjectsDB;

    public PendingDigitalDocumentsManager(Context context) {
        super(context);
    }

    /**
     * Caches the database reference on first call; the synchronized methods reach it while holding
     * this manager's monitor.
     */
    private PendingDigitalObjectsDB getPendingDigitalObjectsDB() {
        if (mPendingDigitalObjectsDB == null) {
            mPendingDigitalObjectsDB = ServiceFactory.getInstance().getService(PendingDigitalObjectsDB.class, context);
        }
        return mPendingDigitalObjectsDB;
    }

    /**
     * Delegates mapping of the cursor's row to an entity to the database, without synchronization.
     */
    public PendingDigitalDocument getCurrent(Cursor cursor) {
        return getPendingDigitalObjectsDB().getEntityFromCursor(cursor);
    }

    public synchronized boolean update(PendingDigitalDocument pendingDigitalDocument) {
        return getPendingDigitalObjectsDB().update(pendingDigitalDocument);
    }

    public synchronized long insert(PendingDigitalDocument pendingDigitalDocument) {
        return getPendingDigitalObjectsDB().insert(pendingDigitalDocument);
    }

    public synchronized long add(PendingDigitalDocument pendingDigitalDocument) {
        return getPendingDigitalObjectsDB().insert(pendingDigitalDocument);
    }

    public synchronized boolean delete(PendingDigitalDocument pendingDigitalDocument) {
        return getPendingDigitalObjectsDB().delete(pendingDigitalDocument);
    }

    public synchronized List<PendingDigitalDocument> getAll() {
        return getPendingDigitalObjectsDB().getAll();
    }

    public synchronized List<PendingDigitalDocument> getAll(boolean partRecord) {
        return getPendingDigitalObjectsDB().getAll(partRecord);
    }

    /**
     * taskId goes to the database's getAll(int) overload, while getAllLocalParentId sends the same
     * kind of int to a separate query.
     */
    public synchronized List<PendingDigitalDocument> getAll(int taskId) {
        return getPendingDigitalObjectsDB().getAll(taskId);
    }

    public synchronized List<PendingDigitalDocument> getAllLocalParentId(int taskId) {
        return getPendingDigitalObjectsDB().getAllLocalParentId(taskId);
    }

    public synchronized boolean existsPendingDigitalObjectWithPath(String path) {
        return getPendingDigitalObjectsDB().existsPendingDigitalObjectWithPath(path);
    }

    /**
     * Returns the database's cursor directly, and the caller receives it after the monitor is
     * released.
     */
    public synchronized Cursor getAllCursor() {
        return getPendingDigitalObjectsDB().getAllCursor();
    }

    public synchronized int getAllCount() {
        return getPendingDigitalObjectsDB().getAllCount();
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getPendingDigitalObjectsDB();
    }

    public boolean deleteAll() {
        return getPendingDigitalObjectsDB().deleteAll();
    }
}
