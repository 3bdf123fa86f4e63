/*
 * Keeps a log of synchronisation errors in its own SQLite table and converts rows to and from
 * SyncErrorData. Each record holds result texts, a local timestamp, the SyncDataType code that
 * identifies the kind of sync, and an associated task local ID. Two query methods read the records
 * back, one filtered by sync type and one newest-first. Both open and close the database
 * themselves and fall back to an empty list on error.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.SyncErrorData;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

public class SyncErrorDB extends BaseDB<SyncErrorData> {

    public SyncErrorDB(Context context) {
        super(context);
    }

    /**
     * Public so other classes can refer to the error table's column names; the values form the
     * on-disk schema.
     */
    public static class SyncErrorColumns {
        public final static String LOCAL_ID = "local_id";
        public final static String RESULT = "result";
        public final static String RESULT_MESSAGE = "result_message";
        public final static String STATUS = "status";
        public final static String DETAILS = "detailss";
        public final static String TIMESTAMP = "timestamp";
        public final static String SYNC_TYPE = "sync_type";
        public final static String TASK_LOCAL_ID = "task_local_id";
    }

    /**
     * Collects every error row whose stored type code equals type.getCode(). The list is created
     * before the query, so callers get an empty list, never null, when nothing matches or the
     * query throws.
     */
    public synchronized List<SyncErrorData> getSyncErrorDataForType(SyncDataType type) {
        SQLiteDatabase db = null;
        Cursor c = null;
        List<SyncErrorData> result = new ArrayList<SyncErrorData>();
        try {
            db = this.getReadableDatabase();
            c = db.rawQuery(String.format("select * from %s where %s = ?", this.getTableName(), SyncErrorColumns.SYNC_TYPE), new String[] { type.getCode() });
            if ((c != null) && (c.getCount() > 0)) {
                while (c.moveToNext()) {
                    SyncErrorData sed = getEntityFromCursor(c);
                    result.add(sed);
                }
            }
        }
        catch (Exception ex) {
            Logger.Log(ex, 4);
        }
        finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
            if (db != null) {
                MyTeamDBUtils.close(db);
            }
        }

        return result;
    }

    /**
     * Returns all error rows ordered by the stored timestamp, largest value first. Like the typed
     * query, it returns an empty list when there are no rows or the query fails.
     */
    public List<SyncErrorData> getSyncErrorsSortDateDesc() {
        SQLiteDatabase db = null;
        Cursor c = null;
        List<SyncErrorData> result = new ArrayList<SyncErrorData>();
        try {
            db = this.getReadableDatabase();
            c = db.rawQuery(String.format("select * from %s order by %s desc", this.getTableName(), SyncErrorColumns.TIMESTAMP), null);
            if ((c != null) && (c.getCount() > 0)) {
                while (c.moveToNext()) {
                    SyncErrorData sed = getEntityFromCursor(c);
                    result.add(sed);
                }
            }
        }
        catch (Exception ex) {
            Logger.Log(ex, 4);
        }
        finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
            if (db != null) {
                MyTeamDBUtils.close(db);
            }
        }

        return result;
    }

    @Override
    public synchronized void createTable(SQLiteDatabase db) {
		// LOCAL_ID is an INTEGER PRIMARY KEY, so SQLite assigns it automatically when an insert
		// leaves it out.
		db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TIMESTAMP, %s TEXT, %s INT)", this.getTableName(), SyncErrorColumns.LOCAL_ID, SyncErrorColumns.RESULT,
								SyncErrorColumns.RESULT_MESSAGE, SyncErrorColumns.STATUS, SyncErrorColumns.DETAILS, SyncErrorColumns.TIMESTAMP, SyncErrorColumns.SYNC_TYPE, SyncErrorColumns.TASK_LOCAL_ID));
    }

    @Override
    public synchronized void createIndexes(SQLiteDatabase db) {
    }

    @Override
    public String getTableName() {
        return "sync_error";
    }

    @Override
    public synchronized ContentValues getContentValuesForEntity(SyncErrorData entity) {
        // LOCAL_ID is not written, so new rows receive an ID generated by SQLite rather than the
        // entity's value.
        ContentValues result = new ContentValues();
        result.put(SyncErrorColumns.RESULT, entity.getResult());
        result.put(SyncErrorColumns.RESULT_MESSAGE, entity.getResultMessage());
        result.put(SyncErrorColumns.STATUS, entity.getStatus());
        result.put(SyncErrorColumns.DETAILS, entity.getDetails());
        result.put(SyncErrorColumns.TIMESTAMP, entity.getLocalTimeStamp());
        // The sync type is stored as its code string; getEntityFromCursor reverses this with
        // SyncDataType.from.
        result.put(SyncErrorColumns.SYNC_TYPE, entity.getSyncType().getCode());
        result.put(SyncErrorColumns.TASK_LOCAL_ID, entity.getLocalTaskID());
        return result;
    }

    @Override
    public synchronized SyncErrorData getEntityFromCursor(Cursor cursor) {
        SyncErrorData result = null;

        if ((cursor != null) && (cursor.getCount() > 0)) {
            result = new SyncErrorData();
            result.setLocalID(cursor.getInt(cursor.getColumnIndex(SyncErrorColumns.LOCAL_ID)));
            result.setResult(cursor.getString(cursor.getColumnIndex(SyncErrorColumns.RESULT)));
            result.setResultMessage(cursor.getString(cursor.getColumnIndex(SyncErrorColumns.RESULT_MESSAGE)));
            result.setStatus(cursor.getString(cursor.getColumnIndex(SyncErrorColumns.STATUS)));
            result.setDetails(cursor.getString(cursor.getColumnIndex(SyncErrorColumns.DETAILS)));
            result.setLocalTimeStamp(cursor.getLong(cursor.getColumnIndex(SyncErrorColumns.TIMESTAMP)));
            result.setSyncType(SyncDataType.from(cursor.getString(cursor.getColumnIndex(SyncErrorColumns.SYNC_TYPE))));
            result.setLocalTaskID(cursor.getLong(cursor.getColumnIndex(SyncErrorColumns.TASK_LOCAL_ID)));
        }
        return result;
    }
}
