/*
 * Provides a generic SQLite table-access base for Android. Subclasses supply the table name, the
 * schema creation and the mapping between an entity and ContentValues or a Cursor row. The base
 * turns those into insert, update, upsert, delete, select and count operations. All subclasses
 * open the same database file at one schema version, and the first writable handle obtained is
 * kept in a static field shared by every instance. Each write runs in its own transaction unless a
 * transaction database has been set on the instance; in that case it joins that transaction and
 * leaves the commit and cleanup to whoever set it. Errors are logged and turned into return values
 * (-1, false, null, an empty list or 0) rather than thrown.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the entity type that each subclass maps to one table. The public data methods are
 * synchronized on the instance, so instances of different subclasses can still run at the same
 * time over the shared static handle.
 */
public abstract class BaseDB<T> extends SQLiteOpenHelper implements IBaseDB<T> {
    /**
     * Matches the -1 that SQLiteDatabase.insert and replace return when no row was written;
     * insertOrUpdate and insert(List) compare against it.
     */
    public static final long INSERT_ERROR = -1;
    private static final String TAG = "BaseDB";
    private static final boolean DBG = false;
    /**
     * Package-visible and static: once getWritableDatabase sets it, every subclass instance gets
     * this handle back without reopening, since all of them use the same file.
     */
    static SQLiteDatabase myDatabase;
    /**
     * Passed to DDL.createTables in onCreate and onUpgrade.
     */
    private Context context;
    /**
     * Set only while a caller drives an outer transaction. While it is non-null, every write
     * method uses this handle and neither begins, ends nor closes a transaction itself. It is held
     * per instance rather than per thread.
     */
    private SQLiteDatabase transactionDatabase;

    /**
     * This method will return the database which is open for writing.
     * Since all the operations are using this method, the resulting value is the existing DB instance(created by the first call)
     *
     * @return instance
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Fast path without locking once the shared handle exists.
        if (myDatabase != null) {
            return myDatabase;
        }
        // Locks on the class rather than the instance because the handle is static. The second
        // null check stops two threads that both missed the fast path from opening it twice.
        synchronized (BaseDB.class) {
            if (myDatabase == null) {
                // Picks a frame a few levels up the current stack so the log line names the
                // calling method.
                final String TAG_FUNCTION = Thread.currentThread().getStackTrace()[3].getMethodName();
                log("getWritableDatabase start : " + getDatabaseName() + "#" + getClass().getCanonicalName() + "(" + TAG_FUNCTION + ")");
                myDatabase = null;
                int counter = 0;
                // Makes up to five attempts; each failure is logged, waits 20 ms and increments
                // counter. For example, if opening fails three times and succeeds on the fourth,
                // counter ends at 3 and the handle is kept. After five failures null is returned,
                // so the write methods throw when they use it and end in their catch blocks.
                do {
                    try {
                        myDatabase = super.getWritableDatabase();
                    } catch (Exception e) {
                        Logger.Log(e, 5);
                        try {
                            // An interruption during the pause is ignored and the loop carries on.
                            Thread.sleep(20);
                        } catch (InterruptedException e1) {
                        }
                        counter++;
                    }
                } while (myDatabase == null && counter != 5);
                if (myDatabase != null) {
                    log("getWritableDatabase finish with db: " + myDatabase.toString());
                } else {
                    log("getWritableDatabase finish with null");
                }
            }
            return myDatabase;
        }
    }

    /**
     * This method will return the database which is open for reading.
     *
     * @return instance
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Unlike the writable path, this one is neither cached nor retried: every call goes to the
        // helper, and any exception propagates to the caller.
        final String TAG_FUNCTION = Thread.currentThread().getStackTrace()[3].getMethodName();
        log("getReadableDatabase: " + getDatabaseName() + "#" + getClass().getCanonicalName() + "(" + TAG_FUNCTION + ")");
        SQLiteDatabase dbInstance = super.getReadableDatabase();
        if (dbInstance != null) {
            log("getReadableDatabase finish with db: " + dbInstance.toString());
        } else {
            log("getReadableDatabase finish with null");
        }
        return dbInstance;
    }

    @Override
    public synchronized void close() {
        log("close: " + getDatabaseName() + "#" + getClass().getCanonicalName());
        super.close();
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        log("onOpen: " + getDatabaseName() + "#" + getClass().getCanonicalName());
        super.onOpen(db);
    }

    public BaseDB(Context context) {
        // The file name and schema version 35 are fixed here. onCreate passes the same 35 to
        // DDL.createTables, so raising the version means changing both places.
        super(context, "task_management.db", null, 35);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replacing the context changes what later onCreate or onUpgrade calls hand to
     * DDL.createTables.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public SQLiteDatabase getReadableDatabaseInstance() {
        return getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabaseInstance() {
        return getWritableDatabase();
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        // A fresh database is built by running the schema steps from version 0 up to 35.
        DDL.createTables(db, 0, 35, context);
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs the steps from oldVersion to newVersion inside one transaction so they are
        // committed together.
        db.beginTransaction();
        DDL.createTables(db, oldVersion, newVersion, context);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    @Override
    public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to do here
    }

    @Override
    public abstract void createIndexes(SQLiteDatabase db);

    @Override
    public synchronized void dropTable(SQLiteDatabase db) {
        // IF EXISTS makes dropping an absent table a no-op instead of an error.
        db.execSQL(String.format("DROP TABLE IF EXISTS %s", getTableName()));
    }

    @Override
    public abstract void createTable(SQLiteDatabase db);

    @Override
    public abstract String getTableName();

    @Override
    public abstract ContentValues getContentValuesForEntity(T entity);

    @Override
    public abstract T getEntityFromCursor(Cursor cur);

    @Override
    public synchronized long insert(T entity) {
        // Stays -1 for a null entity or on any exception. Otherwise it holds the result of
        // SQLiteDatabase.insert, which is itself -1 when the row is rejected.
        long id = -1;
        if (entity != null) {
            // A null transaction database means this call owns its transaction. Otherwise it
            // writes through the outer handle, as when insert(List) calls it for each element.
            boolean useTransaction = (getTransactionDatabase() == null);
            SQLiteDatabase myWritableDatabase = null;
            try {
                myWritableDatabase = useTransaction ? getWritableDatabase() : getTransactionDatabase();
                if (useTransaction) {
                    myWritableDatabase.beginTransaction();
                }
                ContentValues contentValues = getContentValuesForEntity(entity);
                id = myWritableDatabase.insert(getTableName(), null, contentValues);
                if (useTransaction) {
                    myWritableDatabase.setTransactionSuccessful();
                }
            } catch (SQLiteConstraintException e) {
                Logger.Log(e, 5);
            } catch (Exception e) {
                Logger.Log(e, 5);
            } finally {
                // Only the owning call ends the transaction, and only if one is open. The changes
                // are committed only when setTransactionSuccessful was reached.
                if (useTransaction) {
                    if (myWritableDatabase != null && myWritableDatabase.inTransaction()) {
                        myWritableDatabase.endTransaction();
                    }
                }
                if (useTransaction && myWritableDatabase != null) {
                    // The owning call alone releases the handle through the utility; a joined call
                    // must leave the outer handle open.
                    MyTeamDBUtils.close(myWritableDatabase);
                }
                // A write is registered after every attempt with a non-null entity, whether it
                // succeeded or not.
                QuatenusDatabaseActivityLogger.getInstance().registerWrite();
            }
        }
        return id;
    }

    @Override
    public synchronized boolean insert(List<T> entities) {
        // A null list returns true without touching the database. An empty list commits an empty
        // transaction and also returns true.
        boolean result = true;
        if (entities != null) {
            boolean useTransaction = (getTransactionDatabase() == null);
            SQLiteDatabase myWritableDatabase = null;
            try {
                myWritableDatabase = useTransaction ? getWritableDatabase() : getTransactionDatabase();
                if (useTransaction) {
                    myWritableDatabase.beginTransaction();
                    // Publishing the handle makes each nested insert(entity) below join this
                    // transaction instead of opening and closing its own.
                    setTransactionDatabase(myWritableDatabase);
                }
                for (T entity : entities) {
                    final long insert = insert(entity);
                    // Per-row failures are caught inside insert(entity) and only clear result,
                    // while the transaction is still marked successful. With three rows where the
                    // second fails, the first and third are committed and false is returned.
                    result &= (insert != INSERT_ERROR);
                }
                if (useTransaction) {
                    myWritableDatabase.setTransactionSuccessful();
                }
            } catch (SQLiteConstraintException e) {
                Logger.Log(e, 5);
                result = false;
            } catch (Exception e) {
                Logger.Log(e, 5);
                e.printStackTrace();
                result = false;
            } finally {
                if (useTransaction) {
                    if (myWritableDatabase != null && myWritableDatabase.inTransaction()) {
                        myWritableDatabase.endTransaction();
                        // Cleared together with ending the transaction, so the instance goes back
                        // to per-call transactions.
                        setTransactionDatabase(null);
                    }
                }
                if (useTransaction && myWritableDatabase != null) {
                    MyTeamDBUtils.close(myWritableDatabase);
                }
                QuatenusDatabaseActivityLogger.getInstance().registerWrite();
            }
        }
        return result;
    }

    @Override
    public synchronized boolean update(T entity, String where, String[] args) {
        boolean result = false;
        if (entity != null) {
            boolean useTransaction = (getTransactionDatabase() == null);
            SQLiteDatabase myWritableDatabase = null;
            try {
                myWritableDatabase = useTransaction ? getWritableDatabase() : getTransactionDatabase();
                if (useTransaction) {
                    myWritableDatabase.beginTransaction();
                }
                ContentValues contentValues = getContentValuesForEntity(entity);
                // True when at least one row matched. A null where applies the values to every row
                // of the table.
                result = myWritableDatabase.update(getTableName(), contentValues, where, args) > 0;
                if (useTransaction) {
                    myWritableDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                result = false;
                Logger.Log(e, 5);
            } finally {
                if (useTransaction) {
                    if (myWritableDatabase != null && myWritableDatabase.inTransaction()) {
                        myWritableDatabase.endTransaction();
                    }
                }
                if (useTransaction && myWritableDatabase != null) {
                    MyTeamDBUtils.close(myWritableDatabase);
                }
                QuatenusDatabaseActivityLogger.getInstance().registerWrite();
            }
        }
        return result;
    }

    @Override
    public synchronized boolean updateOrInsert(T entity, String where, String[] args) {
        boolean result = false;
        if (entity != null) {
            boolean useTransaction = (getTransactionDatabase() == null);
            SQLiteDatabase myWritableDatabase = null;
            try {
                myWritableDatabase = useTransaction ? getWritableDatabase() : getTransactionDatabase();
                if (useTransaction) {
                    myWritableDatabase.beginTransaction();
                }
                ContentValues contentValues = getContentValuesForEntity(entity);
                // Tries the update first, and inserts the entity only when zero rows matched. Both
                // steps run inside the same transaction when this call owns it. The ContentValues
                // are built again for the insert.
                if (myWritableDatabase.update(getTableName(), contentValues, where, args) == 0) {
                    // A negative insert result (-1) means the row was rejected.
                    if (myWritableDatabase.insert(getTableName(), null, getContentValuesForEntity(entity)) < 0) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    result = true;
                }
                if (useTransaction) {
                    myWritableDatabase.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // result is not reset here, so an exception after it was set leaves its value
                // unchanged.
                Logger.Log(e, 5);
            } finally {
                if (useTransaction) {
                    if (myWritableDatabase != null && myWritableDatabase.inTransaction()) {
                        myWritableDatabase.endTransaction();
                    }
                }
                if (useTransaction && myWritableDatabase != null) {
                    MyTeamDBUtils.close(myWritableDatabase);
                }
                QuatenusDatabaseActivityLogger.getInstance().registerWrite();
            }
        }
        return result;
    }

    @Override
    public synchronized T getEntity(String selection, String[] args) {
        T result = null;
        SQLiteDatabase myReadableDatabase = null;
        Cursor localCursor = null;
        try {
            myReadableDatabase = getReadableDatabase();
            StringBuffer selectQuery = new StringBuffer();
            selectQuery.append(String.format("select * from %s", getTableName()));
            // A null or empty selection reads without a filter. args bind to the ? placeholders in
            // selection.
            if (selection != null && !selection.equals("")) {
                selectQuery.append(" where " + selection);
            }
            // Only one row is fetched: the first that SQLite returns, with no ordering applied.
            selectQuery.append(" limit 1");
            localCursor = myReadableDatabase.rawQuery(selectQuery.toString(), args);
            if (localCursor != null) {
                if (localCursor.moveToNext()) {
                    result = getEntityFromCursor(localCursor);
                }
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            // The cursor and the readable database are released on every path, including when no
            // row matched and null is returned.
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
            if (myReadableDatabase != null) {
                MyTeamDBUtils.close(myReadableDatabase);
            }
        }
        return result;
    }

    @Override
    public synchronized List<T> getEntities(String selection, String[] args) {
        // Starts empty, so no match or an early failure yields an empty list. If mapping a row
        // throws midway, the rows already mapped are still returned.
        List<T> result = new ArrayList<T>();
        SQLiteDatabase myReadableDatabase = null;
        Cursor localCursor = null;
        try {
            myReadableDatabase = getReadableDatabase();
            StringBuffer selectQuery = new StringBuffer();
            selectQuery.append(String.format("select * from %s", getTableName()));
            if (selection != null && !selection.equals("")) {
                selectQuery.append(" where " + selection);
            }
            localCursor = myReadableDatabase.rawQuery(selectQuery.toString(), args);
            if (localCursor != null) {
                if (localCursor.getCount() > 0) {
                    while (localCursor.moveToNext()) {
                        T entity = getEntityFromCursor(localCursor);
                        result.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
            if (myReadableDatabase != null) {
                MyTeamDBUtils.close(myReadableDatabase);
            }
        }
        return result;
    }

    /**
     * Returns cursor containing all table rows for provided filter.
     *
     * @return cursor
     */
    public synchronized Cursor getAllCursor(SQLiteDatabase myReadableDatabase, String whereClause, String[] whereClauseArgs) {
        // The caller supplies and keeps the database and must close the returned cursor. A null or
        // empty clause gives an unfiltered query.
        String where = whereClause != null && whereClause.length() > 0 ? " WHERE " + whereClause : "";
        String selectQuery = String.format("select * from %s %s", getTableName(), where);
        return myReadableDatabase.rawQuery(selectQuery, whereClauseArgs);
    }

    public synchronized Cursor getAllCursor(SQLiteDatabase myReadableDatabase) {
        return getAllCursor(myReadableDatabase, null, null);
    }

    @Override
    public synchronized List<T> getAll() {
        List<T> elements = new ArrayList<T>();
        Cursor localCursor = null;
        try {
            // Only the cursor is closed here.
            localCursor = getAllCursor(getReadableDatabase());
            if (localCursor != null) {
                if (localCursor.getCount() > 0) {
                    while (localCursor.moveToNext()) {
                        T formItem = getEntityFromCursor(localCursor);
                        elements.add(formItem);
                    }
                }
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
        }
        return elements;
    }

    @Override
    public synchronized int getAllCount() {
        return getAllCount(null, null);
    }

    @Override
    public synchronized int getAllCount(String whereClause, String[] whereClauseArgs) {
        // Stays 0 on failure, so a failed count cannot be told apart from an empty table.
        int result = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        sb.append("COUNT(*)");
        sb.append(" FROM ");
        sb.append(getTableName());
        if (whereClause != null && whereClause.length() > 0) {
            sb.append(" WHERE ");
            sb.append(whereClause);
        }
        Cursor localCursor = null;
        SQLiteDatabase myReadableDatabase = null;
        try {
            myReadableDatabase = getReadableDatabase();
            localCursor = myReadableDatabase.rawQuery(sb.toString(), whereClauseArgs);
            if (localCursor.moveToFirst()) {
                // The count column is looked up by the expression text COUNT(*), which is its name
                // because it has no alias. If it is not found, result stays 0.
                int columnIndex = localCursor.getColumnIndex("COUNT(*)");
                if (columnIndex != -1) {
                    result = localCursor.getInt(columnIndex);
                }
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            if (localCursor != null && !localCursor.isClosed()) {
                localCursor.close();
            }
            if (myReadableDatabase != null) {
                MyTeamDBUtils.close(myReadableDatabase);
            }
        }
        return result;
    }

    @Override
    public synchronized boolean insertOrUpdate(T entity) {
        boolean result = false;
        boolean useTransaction = (getTransactionDatabase() == null);
        SQLiteDatabase myWritableDatabase = null;
        try {
            myWritableDatabase = useTransaction ? getWritableDatabase() : getTransactionDatabase();
            if (useTransaction) {
                myWritableDatabase.beginTransaction();
            }
            ContentValues contentValues = getContentValuesForEntity(entity);
            // replace resolves a unique or primary key conflict by removing the old row and
            // inserting this one. result is false when the row could not be written.
            long rowId = myWritableDatabase.replace(getTableName(), null, contentValues);
            if (useTransaction) {
                myWritableDatabase.setTransactionSuccessful();
            }
            // Assigned only after the commit mark, so an exception anywhere above leaves result
            // false.
            result = rowId != INSERT_ERROR;
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            if (useTransaction) {
                if (myWritableDatabase != null && myWritableDatabase.inTransaction()) {
                    myWritableDatabase.endTransaction();
                }
            }
            if (useTransaction && myWritableDatabase != null) {
                MyTeamDBUtils.close(myWritableDatabase);
            }
            QuatenusDatabaseActivityLogger.getInstance().registerWrite();
        }
        return result;
    }

    @Override
    public synchronized boolean deleteAll() {
        boolean result = false;
        boolean useTransaction = (getTransactionDatabase() == null);
        SQLiteDatabase myWritableDatabase = null;
        try {
            myWritableDatabase = useTransaction ? getWritableDatabase() : getTransactionDatabase();
            if (useTransaction) {
                myWritableDatabase.beginTransaction();
            }
            // A null where with null args removes every row; the number of deleted rows is
            // discarded.
            myWritableDatabase.delete(getTableName(), null, null);
            if (useTransaction) {
                myWritableDatabase.setTransactionSuccessful();
            }
            // True whenever delete did not throw, even if the table was already empty.
            result = true;
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            if (useTransaction) {
                if (myWritableDatabase != null && myWritableDatabase.inTransaction()) {
                    myWritableDatabase.endTransaction();
                }
            }
            if (useTransaction && myWritableDatabase != null) {
                MyTeamDBUtils.close(myWritableDatabase);
            }
            QuatenusDatabaseActivityLogger.getInstance().registerWrite();
        }
        return result;
    }

    @Override
    public synchronized boolean delete(String where, String[] whereArgs) {
        boolean result = false;
        boolean useTransaction = (getTransactionDatabase() == null);
        SQLiteDatabase myWritableDatabase = null;
        try {
            myWritableDatabase = useTransaction ? getWritableDatabase() : getTransactionDatabase();
            if (useTransaction) {
                myWritableDatabase.beginTransaction();
            }
            myWritableDatabase.delete(getTableName(), where, whereArgs);
            if (useTransaction) {
                myWritableDatabase.setTransactionSuccessful();
            }
            // True even when no row matched where.
            result = true;
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            if (useTransaction) {
                if (myWritableDatabase != null && myWritableDatabase.inTransaction()) {
                    myWritableDatabase.endTransaction();
                }
            }
            if (useTransaction && myWritableDatabase != null) {
                MyTeamDBUtils.close(myWritableDatabase);
            }
            QuatenusDatabaseActivityLogger.getInstance().registerWrite();
        }
        return result;
    }

    private static void log(String message) {
    }

    @Override
    public SQLiteDatabase getTransactionDatabase() {
        return transactionDatabase;
    }

    @Override
    public void setTransactionDatabase(SQLiteDatabase transactionDatabase) {
        // The logged flag is true when the transaction handle is being cleared.
        log("Set transaction " + (transactionDatabase == null) + " Database For Thread " + Thread.currentThread().toString());
        this.transactionDatabase = transactionDatabase;
    }

    /**
     * The values are the SQL keywords for ascending and descending order, so they can follow a
     * column name in an ORDER BY clause as they are.
     */
    public static class OrderType {
        public static final String ASCENDING = "asc";
        public static final String DESCENDING = "desc";
    }
}
