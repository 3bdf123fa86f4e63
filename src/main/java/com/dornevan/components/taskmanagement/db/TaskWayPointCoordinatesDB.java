/*
 * Stores task waypoint coordinates as rows of one SQLite table, turning each
 * TaskWayPointCoordinates into ContentValues on write and back from the current Cursor row on
 * read. The column constants name the schema built by createTable and are reused by every query
 * and where clause. Each reader opens a readable database, walks the cursor through
 * getEntityFromCursor and closes the cursor and database in finally. Writes go through
 * insertOrUpdate, which tries an update and inserts only when that reports false; addAllFromTask
 * runs it over a task's waypoints inside a transaction, opening its own one only when no shared
 * transaction database is set.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.ITaskWayPointCoordinatesDB;
import com.dornevan.components.taskmanagement.dos.OperationType;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskWayPointCoordinatesDB extends BaseDB<TaskWayPointCoordinates>
	implements ITaskWayPointCoordinatesDB{

	public static final String TABLE_NAME = "task_coordinates";
	
	/**
	 * GEO_ORDER is used below but not declared here, so it comes from the inherited
	 * AbstractTaskGeoObjectColumns.
	 */
	public static class TaskWayPointCoordinatesColumns extends AbstractTaskGeoObjectDB.AbstractTaskGeoObjectColumns {
		
		/**
		 * LOCAL_ID is the INTEGER PRIMARY KEY in createTable and is never put by
		 * getContentValuesForEntity, so SQLite assigns it on insert.
		 */
		public static final String LOCAL_ID = "local_id";
		public static final String WAYPOINT_ID = "waypoint_id";
		public static final String TASK_ID = "task_id";
		public static final String TASK_GEO_OBJECT_ID = "taskGeoObjectId";
		public static final String STREET_ADDRESS = "street_address";
		public static final String CITY_ADDRESS = "city_address";
		public static final String POSTAL_CODE = "postal_code";
		public static final String COUNTRY_ADDRESS = "country_address";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String DESCRIPTION = "description";
		public static final String OPERATION_TYPE = "operation_type";
		public static final String PHOTO_URL = "photo_url";
		public static final String TASK_LOCAL_ID = "task_local_id";
		public static final String DIGITAL_OBJECT_LOCAL_ID = "digital_object_local_id";
	}
	
	public TaskWayPointCoordinatesDB(Context context) {
		super(context);
	}
	
	public synchronized String getTableName() {
		return TABLE_NAME;
	}
	
	/**
	 * LOCAL_ID is left out so inserts get a fresh key and updates never change it; the operation
	 * type must be non-null, as toString is called on it.
	 */
	public synchronized ContentValues getContentValuesForEntity(TaskWayPointCoordinates entity) {
		ContentValues values = new ContentValues();
		values.put(TaskWayPointCoordinatesColumns.WAYPOINT_ID, entity.getId());
		values.put(TaskWayPointCoordinatesColumns.TASK_GEO_OBJECT_ID, entity.getTaskGeoObjectId());
		values.put(TaskWayPointCoordinatesColumns.TASK_ID, entity.getTaskID());
		values.put(TaskWayPointCoordinatesColumns.CITY_ADDRESS, entity.getCityAddress());
		values.put(TaskWayPointCoordinatesColumns.DESCRIPTION, entity.getDescription());
		values.put(TaskWayPointCoordinatesColumns.LATITUDE, entity.getLatitude());
		values.put(TaskWayPointCoordinatesColumns.LONGITUDE, entity.getLongitude());
		values.put(TaskWayPointCoordinatesColumns.POSTAL_CODE, entity.getPostalCode());
		values.put(TaskWayPointCoordinatesColumns.STREET_ADDRESS, entity.getStreetAddress());
		// Stored as the enum's string so getEntityFromCursor can rebuild it with
		// OperationType.valueOf.
		values.put(TaskWayPointCoordinatesColumns.OPERATION_TYPE, entity.getOperationType().toString());
		values.put(TaskWayPointCoordinatesColumns.GEO_ORDER, entity.getGeoOrder());
		values.put(TaskWayPointCoordinatesColumns.PHOTO_URL, entity.getPhotoURL());
		values.put(TaskWayPointCoordinatesColumns.TASK_LOCAL_ID, entity.getTaskLocalID());
		values.put(TaskWayPointCoordinatesColumns.COUNTRY_ADDRESS, entity.getCountryAddress());
		values.put(TaskWayPointCoordinatesColumns.DIGITAL_OBJECT_LOCAL_ID, entity.getDigitalObjectLocalId());
		return values;
	}	
	
	/**
	 * Reads the row the cursor is already on and never moves it, so callers must position it
	 * first; returns null for a null or empty cursor.
	 */
	public synchronized TaskWayPointCoordinates getEntityFromCursor(Cursor cursor) {
		TaskWayPointCoordinates entity = null;
		if (cursor!=null && cursor.getCount()>0) {
			entity = new TaskWayPointCoordinates();
			entity.setId(cursor.getInt(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.WAYPOINT_ID)));
			entity.setTaskGeoObjectId(cursor.getInt(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.TASK_GEO_OBJECT_ID)));
			entity.setTaskID(cursor.getInt(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.TASK_ID)));
			entity.setCityAddress(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.CITY_ADDRESS)));
			entity.setDescription(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.DESCRIPTION)));
			// Latitude and longitude are kept as strings, matching their TEXT columns.
			entity.setLatitude(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.LATITUDE)));
			entity.setLongitude(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.LONGITUDE)));
			entity.setPostalCode(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.POSTAL_CODE)));
			entity.setStreetAddress(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.STREET_ADDRESS)));
			// valueOf throws for a stored name that is no OperationType constant; in the list
			// readers below that exception is caught and logged.
			entity.setOperationType(OperationType.valueOf(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.OPERATION_TYPE))));
			entity.setGeoOrder(cursor.getInt(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.GEO_ORDER)));
			entity.setPhotoURL(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.PHOTO_URL)));
			entity.setTaskLocalID(cursor.getInt(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.TASK_LOCAL_ID)));
			entity.setCountryAddress(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.COUNTRY_ADDRESS)));
			entity.setDigitalObjectLocalId(cursor.getString(cursor.getColumnIndex(TaskWayPointCoordinatesColumns.DIGITAL_OBJECT_LOCAL_ID)));
		}
		return entity;
	}	
	
	@Override
	public synchronized void createTable(SQLiteDatabase db) {
		// The format holds 17 placeholders: the table name, then 16 column names in the same order
		// as the type list, so a new column needs its name and its type added at the same
		// position.
		db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INT, %s INT, %s INT, %s TEXT, " +
				"%s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s TEXT, %s INT, %s TEXT, %s INT, %s TEXT)", 
				getTableName(), 
				TaskWayPointCoordinatesColumns.LOCAL_ID, 
				TaskWayPointCoordinatesColumns.WAYPOINT_ID,
				TaskWayPointCoordinatesColumns.TASK_ID,
				TaskWayPointCoordinatesColumns.TASK_GEO_OBJECT_ID,
				TaskWayPointCoordinatesColumns.STREET_ADDRESS,
				TaskWayPointCoordinatesColumns.CITY_ADDRESS,
				TaskWayPointCoordinatesColumns.POSTAL_CODE,
				TaskWayPointCoordinatesColumns.COUNTRY_ADDRESS,
				TaskWayPointCoordinatesColumns.LATITUDE,
				TaskWayPointCoordinatesColumns.LONGITUDE,
				TaskWayPointCoordinatesColumns.DESCRIPTION,
				TaskWayPointCoordinatesColumns.OPERATION_TYPE,
				TaskWayPointCoordinatesColumns.GEO_ORDER,
				TaskWayPointCoordinatesColumns.PHOTO_URL,
				TaskWayPointCoordinatesColumns.TASK_LOCAL_ID,
				TaskWayPointCoordinatesColumns.DIGITAL_OBJECT_LOCAL_ID));
	}

	@Override
	public synchronized void createIndexes(SQLiteDatabase db) {
		
	}

	/**
	 * Selects rows whose TASK_GEO_OBJECT_ID is below zero; the result is empty when none match.
	 */
	@Override
	public List<TaskWayPointCoordinates> getAllWithoutQuatenusId() {
		List<TaskWayPointCoordinates> entities = new ArrayList<TaskWayPointCoordinates>();
		SQLiteDatabase db = null;
		Cursor cursor = null;		
		try {
			db = getReadableDatabase();
			StringBuffer query = new StringBuffer()
									.append(String.format("SELECT * FROM %s WHERE %s < ?", 
											getTableName(), TaskWayPointCoordinatesColumns.TASK_GEO_OBJECT_ID));
			// The bound value is the text "0"; SQLite converts it to a number for comparison
			// against the INT column, so -1 < 0 matches.
			String[] selectionArgs = {String.valueOf(0)};			
			cursor = db.rawQuery(query.toString(), selectionArgs);
			if (cursor!=null && cursor.getCount()>0) {
				entities = new ArrayList<TaskWayPointCoordinates>();
				// The cursor starts before the first row, so the first moveToNext lands on row 0
				// and the loop ends after the last row.
				while(cursor.moveToNext()) {
					TaskWayPointCoordinates entity = getEntityFromCursor(cursor);
					entities.add(entity);
				}
			}			
		}
		catch (Exception e) {
			// The exception is only logged, so the caller gets the list as filled up to the
			// failing row; for example, if row 3 holds a bad operation type, rows 1 and 2 are
			// returned.
			Logger.Log(e, 5);
		}
		finally {
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null){
				MyTeamDBUtils.close(db);
			}
		}
		return entities;
	}	
	
	/**
	 * Matches on the TASK_ID column, whereas getWaypointsForTask matches on TASK_LOCAL_ID.
	 */
	public synchronized List<TaskWayPointCoordinates> getWaypointsForTaskId(long taskID) {
		List<TaskWayPointCoordinates> entities = new ArrayList<TaskWayPointCoordinates>();
		SQLiteDatabase db = null;
		Cursor cursor = null;		
		try {
			db = getReadableDatabase();
			StringBuffer query = new StringBuffer()
				.append(String.format("select * from %s where %s = ?",
					getTableName(), TaskWayPointCoordinatesColumns.TASK_ID));

			String[] selectionArgs = {String.valueOf(taskID)};
			cursor = db.rawQuery(query.toString(), selectionArgs);
			if (cursor!=null && cursor.getCount()>0) {
				entities = new ArrayList<TaskWayPointCoordinates>();
				while(cursor.moveToNext()) {
					TaskWayPointCoordinates entity = getEntityFromCursor(cursor);
					entities.add(entity);
				}
			}
		}
		catch (Exception e) {
			Logger.Log(e, 5);
		}
		finally {
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null){
				MyTeamDBUtils.close(db);
			}
		}
		return entities;
	}	
	
	public synchronized List<TaskWayPointCoordinates> getWaypointsForTask(long taskLocalID) {
		List<TaskWayPointCoordinates> entities = new ArrayList<TaskWayPointCoordinates>();
		SQLiteDatabase db = null;
		Cursor cursor = null;		
		try {
			db = getReadableDatabase();
			StringBuffer query = new StringBuffer()
				.append(String.format("select * from %s where %s = ?",
					getTableName(), TaskWayPointCoordinatesColumns.TASK_LOCAL_ID));

			String[] selectionArgs = {String.valueOf(taskLocalID)};
			cursor = db.rawQuery(query.toString(), selectionArgs);
			if (cursor!=null && cursor.getCount()>0) {
				entities = new ArrayList<TaskWayPointCoordinates>();
				while(cursor.moveToNext()) {
					TaskWayPointCoordinates entity = getEntityFromCursor(cursor);
					entities.add(entity);
				}
			}
		}
		catch (Exception e) {
			Logger.Log(e, 5);
		}
		finally {
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null){
				MyTeamDBUtils.close(db);
			}
		}
		return entities;
	}		
   
	/**
	 * Removes every waypoint row linked to the given task local id; the result is whatever
	 * BaseDB.delete reports.
	 */
	public synchronized boolean deleteFromTaskLocal(long taskLocalId) {
		String whereClause = String.format("%s = ?", TaskWayPointCoordinatesColumns.TASK_LOCAL_ID);
		String[] whereArgs = {String.valueOf(taskLocalId)};
		return this.delete(whereClause, whereArgs);
	}

	@Override
	public synchronized boolean deleteFromTask(long taskID) {
		String whereClause = String.format("%s = ?", TaskWayPointCoordinatesColumns.TASK_ID);
		String[] whereArgs = {String.valueOf(taskID)};
		return this.delete(whereClause, whereArgs);
	}
	
	/**
	 * Returns false for a null task and true for a task with no waypoint list, as the loop is
	 * skipped.
	 */
	public synchronized boolean addAllFromTask(Task entity) {
		boolean success = true;
		if (entity == null){
			return false;
		}
		// When a caller has already set a transaction database, the writes join that transaction
		// and commit, close and write logging are left to that caller.
		boolean implicitNewTransactionInitialisation = getTransactionDatabase() == null;
		SQLiteDatabase transactionDatabase = null;
		if (implicitNewTransactionInitialisation) {
			transactionDatabase = getWritableDatabase();
			transactionDatabase.beginTransaction();
			setTransactionDatabase(transactionDatabase);
		}		
		List<TaskWayPointCoordinates> wayPointCoordinates = entity.getWaypointCoordinates();
		try {
			if (wayPointCoordinates != null) {
				for (TaskWayPointCoordinates coordinates : wayPointCoordinates) {
					// Each waypoint takes its task's ids before writing, because TASK_LOCAL_ID is
					// part of both where clauses in insertOrUpdate and links the row for the
					// lookup and delete methods.
					coordinates.setTaskLocalID(entity.getTaskLocalID());
					coordinates.setTaskID(entity.getTaskID());
					// The &= keeps the loop going after a failed write, so every waypoint is
					// attempted, but one false blocks the commit: with three waypoints and the
					// second failing, success ends false and an implicit transaction is rolled
					// back for all three.
					success &= (insertOrUpdate(coordinates));
				}
			}
		}
		catch (RuntimeException e) {
			success = false;
			// Success is set false before rethrowing so the finally block ends the transaction
			// without marking it successful.
			throw e;
		}
		finally {
			// Only the transaction opened here is finished; inTransaction guards against ending
			// one that is no longer open.
			if (implicitNewTransactionInitialisation && transactionDatabase != null && transactionDatabase.inTransaction()) {
				if (success) {
					transactionDatabase.setTransactionSuccessful();
				}
				// endTransaction commits only if setTransactionSuccessful ran just above;
				// otherwise every write since beginTransaction is rolled back.
				transactionDatabase.endTransaction();
				MyTeamDBUtils.close(transactionDatabase);
				// Clearing the shared transaction database lets later calls open their own
				// transaction again.
				setTransactionDatabase(null);
				QuatenusDatabaseActivityLogger.getInstance().registerWrite();
			}
		}
		return success;
	}
	
	/**
	 * Returns false for a null entity, otherwise whether the update or the following insert wrote
	 * a row.
	 */
	public synchronized boolean insertOrUpdate(TaskWayPointCoordinates entity) {
		boolean success = false;
		if (entity != null){
			boolean updated;
			
			// An id of 0 means no waypoint id, so the row is matched by task local id and geo
			// order instead; for example, taskLocalID 7 with geo order 2 updates the row holding 7
			// and 2 if one exists.
			if (entity.getId() == 0){				
				String whereClause = String.format("%s = ? AND %s = ?", 
						TaskWayPointCoordinatesColumns.TASK_LOCAL_ID, TaskWayPointCoordinatesColumns.GEO_ORDER );
				String[] whereArgs = {String.valueOf(entity.getTaskLocalID()), String.valueOf(entity.getGeoOrder())};
				updated = update(entity, whereClause, whereArgs); 
			}
			else{
				// With a waypoint id the row is matched by task local id and WAYPOINT_ID, so the
				// same waypoint id under another task local id counts as a different row.
				String whereClause = String.format("%s = ? AND %s = ?", 
						TaskWayPointCoordinatesColumns.TASK_LOCAL_ID, TaskWayPointCoordinatesColumns.WAYPOINT_ID );
				String[] whereArgs = {String.valueOf(entity.getTaskLocalID()), String.valueOf(entity.getId())};
				updated = update(entity, whereClause, whereArgs);				
			}
			// The insert runs only when update reports false, such as when no row matched the
			// where clause.
			if (!updated){
				long localID = insert(entity);			
				// A return of -1 from insert means the row was not written. The entity keeps its
				// waypoint id: the row key (LOCAL_ID) is not a waypoint id.
				success = (localID!= -1);
			}
			else{
				success = updated;
			}			
		}
		return success;
	}
	
}
