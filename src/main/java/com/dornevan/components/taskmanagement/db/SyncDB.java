/*
 * Stores the timestamps of the last synchronisation runs, one column per kind of data, in a single
 * SQLite table keyed by an integer ID. Rows are turned into SyncData objects by
 * getEntityFromCursor and back into column values by getContentValuesForEntity, and getSyncData
 * uses the first of these to return one row. The two reset methods zero chosen timestamp columns
 * across every row. They join a caller's open transaction when BaseDB reports one, and otherwise
 * open, commit and close their own. alterTable upgrades older tables by adding, step by step, each
 * timestamp column that later versions introduced.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.SyncData;
import com.dornevan.system.Logger;
import com.dornevan.utils.DatabaseUtils;

public class SyncDB extends BaseDB<SyncData> implements ISyncDB {

    private static final String TAG = "SyncDB";
    private static final boolean DBG = false;
    
    private static void log(String msg) {
    }
    
    public SyncDB(Context context) {
        super(context);
    }

    /**
     * Column names shared by createTable, alterTable, the two conversion methods and the raw SQL,
     * so renaming one here renames it everywhere in this class; the names are also the on-disk
     * schema, so changing a value breaks existing databases unless alterTable migrates it.
     */
    private static class SyncColumns {
        public static final String ID = "sync_data_id";
        public static final String LAST_SYNC_DATE = "last_sync_date";
        public static final String TASKS_DOWN_LAST_SYNC_DATE = "tasks_down_last_sync_date";
        public static final String TASKS_UP_LAST_SYNC_DATE = "tasks_up_last_sync_date";
        public static final String TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE = "tasks_status_change_down_last_sync_date";
        public static final String TASKS_DIGITAL_OBJECTS_DOWN_LAST_SYNC_DATE = "tasks_digital_objects_down_last_sync_date";
        public static final String PLANNABLE_DEVICES_SYNC_DATE = "plannable_devices_last_sync_date";
        public static final String PLANNABLE_USERS_SYNC_DATE = "plannable_users_last_sync_date";
        public static final String PLANNABLE_LOCATIONS_SYNC_DATE = "plannable_locations_last_sync_date";
        public static final String TASK_STATISTICS_SYNC_DATE = "task_statistics_last_sync_date";
        public static final String USER_STATES_SYNC_DATE = "user_states_last_sync_date";
        public static final String GEO_OBJECTS_SYNC_DATE = "geo_objects_last_sync_date";
        public static final String TASKS_TYPES_LAST_SYNC_DATE = "tasks_types_last_sync_date";
    }
    
    @Override
    public synchronized void createTable(SQLiteDatabase db) {
        // The table name plus thirteen column names fill the fourteen %s slots in order: the ID as
        // a non-null primary key, then twelve TIMESTAMP columns. A column added here must also get
        // a placeholder, an argument in the same position, and an upgrade step in alterTable.
        db.execSQL(String.format("CREATE TABLE %s (%s INT NOT NULL PRIMARY KEY, %s TIMESTAMP, %s TIMESTAMP, %s TIMESTAMP,%s TIMESTAMP,%s TIMESTAMP,%s TIMESTAMP,%s TIMESTAMP,%s TIMESTAMP,%s TIMESTAMP,%s TIMESTAMP,%s TIMESTAMP,%s TIMESTAMP)", this.getTableName(), SyncColumns.ID, SyncColumns.LAST_SYNC_DATE, SyncColumns.TASKS_DOWN_LAST_SYNC_DATE, SyncColumns.TASKS_UP_LAST_SYNC_DATE,SyncColumns.TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE,SyncColumns.TASKS_DIGITAL_OBJECTS_DOWN_LAST_SYNC_DATE,SyncColumns.PLANNABLE_DEVICES_SYNC_DATE,SyncColumns.PLANNABLE_USERS_SYNC_DATE, SyncColumns.PLANNABLE_LOCATIONS_SYNC_DATE, SyncColumns.TASK_STATISTICS_SYNC_DATE, SyncColumns.USER_STATES_SYNC_DATE, SyncColumns.GEO_OBJECTS_SYNC_DATE, SyncColumns.TASKS_TYPES_LAST_SYNC_DATE));
    }

    @Override
    public synchronized void createIndexes(SQLiteDatabase db) {
    }

    @Override
    public synchronized String getTableName() {

        return "sync_data";
    }

    @Override
    public synchronized SyncData getSyncData(int syncDataID) {
        log("getSyncData: start");
        SQLiteDatabase db = null;
        Cursor c = null;
        SyncData result = null;
        try {
            log("getSyncData: opening DB");
            db = this.getReadableDatabase();
            log("getSyncData: db # " + db.getPath());
            // The ID is passed as a bound argument rather than formatted into the SQL, so only the
            // table and column names come from String.format.
            c = db.rawQuery(String.format("select * from %s where %s = ?", this.getTableName(), SyncColumns.ID), new String[] { String.valueOf(syncDataID) });
            log("getSyncData: open cursor");
            // Only the first matching row is read; ID is the primary key, so there is at most one.
            if (c.moveToNext()) {
                log("getSyncData: cursor has data");
                result = getEntityFromCursor(c);
            }
            else {
                log("getSyncData: cursor has no data");
                result = new SyncData();
            }
        }
        catch (Exception ex) {
            log("getSyncData: excption");
            Logger.Log(ex, 4);
        }
        finally {
            log("getSyncData: finally");
            // The cursor is closed before the database it reads from, and each is checked for null
            // because the exception may have been raised before either was assigned.
            if (c != null) {
                log("getSyncData: testing cursor");
                if (!c.isClosed()) {
                    log("getSyncData: closeing cursor");
                    c.close();
                    log("getSyncData: cursor closed");
                }
            }
            log("getSyncData: testing database");
            if (db != null) {
                log("getSyncData: closing database");
                MyTeamDBUtils.close(db);
                log("getSyncData: database closed");
            }
        }
        return result;
    }

    @Override
    public synchronized ContentValues getContentValuesForEntity(SyncData entity) {
        // Writes every column including the ID, so an insert or update through BaseDB sets the
        // primary key from the entity instead of letting SQLite choose it.
        ContentValues values = new ContentValues();
        values.put(SyncColumns.ID, entity.getSyncDataId());
        values.put(SyncColumns.LAST_SYNC_DATE, entity.getLastSyncDate());
        values.put(SyncColumns.TASKS_DOWN_LAST_SYNC_DATE, entity.getLastTasksDownloadSyncDate());
        values.put(SyncColumns.TASKS_UP_LAST_SYNC_DATE, entity.getLastTasksUploadSyncDate());
        values.put(SyncColumns.TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE, entity.getLastTasksStatusChangeDownloadSyncDate());
        values.put(SyncColumns.TASKS_DIGITAL_OBJECTS_DOWN_LAST_SYNC_DATE, entity.getLastDigitalObjectsDownloadSyncDate());
        values.put(SyncColumns.PLANNABLE_DEVICES_SYNC_DATE, entity.getLastPlannableDevicesSyncDate());
        values.put(SyncColumns.PLANNABLE_USERS_SYNC_DATE, entity.getLastPlannableUsersSyncDate());
        values.put(SyncColumns.PLANNABLE_LOCATIONS_SYNC_DATE, entity.getLastPlannableLocationsSyncDate());
        values.put(SyncColumns.TASK_STATISTICS_SYNC_DATE, entity.getLastTaskStatisticsSyncDate());
        values.put(SyncColumns.USER_STATES_SYNC_DATE, entity.getLastUserStatesSyncDate());
        values.put(SyncColumns.GEO_OBJECTS_SYNC_DATE, entity.getLastGeoObjectsSyncDate());
        values.put(SyncColumns.TASKS_TYPES_LAST_SYNC_DATE, entity.getLastTaskTypesDownloadSyncDate());
        return values;
    }

    @Override
    public synchronized SyncData getEntityFromCursor(Cursor cursor) {
        SyncData result = null;
        if ((cursor != null) && (cursor.getCount() > 0)) {

            result = new SyncData();
            result.setSyncDataId(cursor.getInt(cursor.getColumnIndex(SyncColumns.ID)));
            result.setLastTasksDownloadSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.TASKS_DOWN_LAST_SYNC_DATE)));
            result.setLastTasksUploadSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.TASKS_UP_LAST_SYNC_DATE)));
            result.setLastTasksStatusChangeDownloadSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE)));
            result.setLastDigitalObjectsDownloadSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.TASKS_DIGITAL_OBJECTS_DOWN_LAST_SYNC_DATE)));
            result.setLastPlannableDevicesSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.PLANNABLE_DEVICES_SYNC_DATE)));
            result.setLastPlannableUsersSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.PLANNABLE_USERS_SYNC_DATE)));
            result.setLastPlannableLocationsSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.PLANNABLE_LOCATIONS_SYNC_DATE)));
            result.setLastTaskStatisticsSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.TASK_STATISTICS_SYNC_DATE)));
            result.setLastUserStatesSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.USER_STATES_SYNC_DATE)));
            result.setLastGeoObjectsSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.GEO_OBJECTS_SYNC_DATE)));
            result.setLastTaskTypesDownloadSyncDate(cursor.getLong(cursor.getColumnIndex(SyncColumns.TASKS_TYPES_LAST_SYNC_DATE)));
        }
        return result;
    }

	@Override
	public int getGenericSyncID() {
		return 0;
	}
	
	@Override
	public void resetAllSyncDataForTasks() {
	    SQLiteDatabase db = null;
	    // True when no outer transaction is open. In that case this method opens its own writable
	    // database, transaction and close. Otherwise it writes through the caller's database and
	    // leaves commit, end and close to that caller.
	    boolean ownTransaction = (this.getTransactionDatabase() == null);
	    
	    try {
		    if (ownTransaction) {
		    	db = this.getWritableDatabase();
		    }
		    else {
		    	db = this.getTransactionDatabase();
		    }
		    
		    if (ownTransaction) {
			    db.beginTransaction();
		    }
		    
		    // There is no WHERE clause, so both task timestamp columns are set to 0 on every row.
		    db.execSQL(String.format("update %s set %s = 0, %s = 0", this.getTableName(), SyncColumns.TASKS_DOWN_LAST_SYNC_DATE, SyncColumns.TASKS_UP_LAST_SYNC_DATE));
		    
		    if (ownTransaction) {
			    // Marked successful only after execSQL returns. If it throws, endTransaction in
			    // the finally block rolls the update back; the exception is logged at level 5 and
			    // not rethrown.
			    db.setTransactionSuccessful();
		    }        
	    }
	    catch (Exception ex) {
	        Logger.Log(ex, 5);
	    }
	    finally {
	        if (ownTransaction) {
		        // inTransaction guards endTransaction in case getWritableDatabase or
		        // beginTransaction failed before a transaction was started.
		        if ((db != null) && db.inTransaction()) {
			        db.endTransaction();
		        }
	    		if (db != null) {
	    			MyTeamDBUtils.close(db);
	    		}
	        }
	        
	        // Runs whether or not the update succeeded and whether or not the transaction was this
	        // method's own.
	        QuatenusDatabaseActivityLogger.getInstance().registerWrite();
	    }
	}
	
	@Override
	public void resetAllSyncDataForPeriphericalData() {
	    SQLiteDatabase db = null;
	    boolean ownTransaction = (this.getTransactionDatabase() == null);
	    
	    try {
		    if (ownTransaction) {
		    	db = this.getWritableDatabase();
		    }
		    else {
		    	db = this.getTransactionDatabase();
		    }
		    
		    if (ownTransaction) {
			    db.beginTransaction();
		    }
		    
		    db.execSQL(String.format("update %s set %s = 0", this.getTableName(), SyncColumns.LAST_SYNC_DATE));
		    
		    if (ownTransaction) {
			    db.setTransactionSuccessful();
		    }        
	    }
	    catch (Exception ex) {
	        Logger.Log(ex, 5);
	    }
	    finally {
	        if (ownTransaction) {
		        if ((db != null) && db.inTransaction()) {
			        db.endTransaction();
		        }
	    		if (db != null) {
	    			MyTeamDBUtils.close(db);
	    		}
	        }
	        
	        QuatenusDatabaseActivityLogger.getInstance().registerWrite();
	    }
	}

    @Override
	public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// The base class migration runs first, then the columns this table gained in later schema
    	// versions are added in ascending version order.
    	super.alterTable(db, oldVersion, newVersion);
    	
        if (oldVersion <= 5) {
        	// Added without an existence check, so this step relies on a version-5 or older table
        	// not having the column yet.
        	db.execSQL(String.format("alter table sync_data add column %s TIMESTAMP", SyncColumns.TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE));
        }
        
        if (oldVersion <= 6) {
        	// The check is needed because an upgrade from version 5 or lower also runs the step
        	// above in the same call. For example, with oldVersion 5 the column already exists
        	// here, and a second ALTER TABLE would fail on a duplicate column.
        	if (!DatabaseUtils.columnExists(SyncColumns.TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE, this.getTableName(), db)) {
        		db.execSQL(String.format("alter table sync_data add column %s TIMESTAMP", SyncColumns.TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE));
        	}
        	db.execSQL(String.format("alter table sync_data add column %s TIMESTAMP", SyncColumns.TASKS_DIGITAL_OBJECTS_DOWN_LAST_SYNC_DATE));
        }
        
        // Re-checks both columns so that databases at version 7 get whichever of the two is still
        // absent. For lower versions, the earlier steps have already added both, so nothing is
        // done here. With oldVersion 6, both checks find the columns present.
        if (oldVersion <= 7) {
        	if (!DatabaseUtils.columnExists(SyncColumns.TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE, this.getTableName(), db)) {
        		db.execSQL(String.format("alter table sync_data add column %s TIMESTAMP", SyncColumns.TASKS_STATUS_CHANGE_DOWN_LAST_SYNC_DATE));
        	}

        	if (!DatabaseUtils.columnExists(SyncColumns.TASKS_DIGITAL_OBJECTS_DOWN_LAST_SYNC_DATE, this.getTableName(), db)) {
        		db.execSQL(String.format("alter table sync_data add column %s TIMESTAMP", SyncColumns.TASKS_DIGITAL_OBJECTS_DOWN_LAST_SYNC_DATE));
        	}
        }
        
        // Each of the six columns is added only when absent, so running this step on a table that
        // already has some of them does not fail.
        if (oldVersion <= 9) {
	        // VERSION 9 Columns.
	        
	        if (!DatabaseUtils.columnExists(SyncColumns.PLANNABLE_DEVICES_SYNC_DATE, this.getTableName(), db)) {
		        db.execSQL(String.format("alter table %s add column %s TIMESTAMP", this.getTableName(), SyncColumns.PLANNABLE_DEVICES_SYNC_DATE));
	        }
	        if (!DatabaseUtils.columnExists(SyncColumns.PLANNABLE_USERS_SYNC_DATE, this.getTableName(), db)) {
		        db.execSQL(String.format("alter table %s add column %s TIMESTAMP", this.getTableName(), SyncColumns.PLANNABLE_USERS_SYNC_DATE));
	        }
	        if (!DatabaseUtils.columnExists(SyncColumns.PLANNABLE_LOCATIONS_SYNC_DATE, this.getTableName(), db)) {
		        db.execSQL(String.format("alter table %s add column %s TIMESTAMP", this.getTableName(), SyncColumns.PLANNABLE_LOCATIONS_SYNC_DATE));
	        }
	        if (!DatabaseUtils.columnExists(SyncColumns.TASK_STATISTICS_SYNC_DATE, this.getTableName(), db)) {
		        db.execSQL(String.format("alter table %s add column %s TIMESTAMP", this.getTableName(), SyncColumns.TASK_STATISTICS_SYNC_DATE));
	        }
	        if (!DatabaseUtils.columnExists(SyncColumns.USER_STATES_SYNC_DATE, this.getTableName(), db)) {
		        db.execSQL(String.format("alter table %s add column %s TIMESTAMP", this.getTableName(), SyncColumns.USER_STATES_SYNC_DATE));
	        }
	        if (!DatabaseUtils.columnExists(SyncColumns.GEO_OBJECTS_SYNC_DATE, this.getTableName(), db)) {
		        db.execSQL(String.format("alter table %s add column %s TIMESTAMP", this.getTableName(), SyncColumns.GEO_OBJECTS_SYNC_DATE));
	        }
        }
        
        // Reached by every upgrade from version 29 or lower. For example, with oldVersion 3 all
        // five steps run in turn, and this one adds the task-types column last.
        if (oldVersion <= 29) {
	        if (!DatabaseUtils.columnExists(SyncColumns.TASKS_TYPES_LAST_SYNC_DATE, this.getTableName(), db)) {
		        db.execSQL(String.format("alter table %s add column %s TIMESTAMP", this.getTableName(), SyncColumns.TASKS_TYPES_LAST_SYNC_DATE));
	        }
        }
	}
}
