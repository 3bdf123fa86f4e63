/*
 * Provides generic SQLite access for tables that link tasks to geo objects. All such tables share
 * one fixed nine-column layout; subclasses supply only the table name, the row mapping and the
 * name of the geo object id column. The readers open a readable database, run a parameterized
 * select, map each row with getEntityFromCursor, and close the cursor and database in finally.
 * Deletes go through BaseDB.delete, and every public method is synchronized on the instance.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoObjectDB;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTaskGeoObjectDB<T> extends BaseDB<T> implements ITaskGeoObjectDB<T> {

	public AbstractTaskGeoObjectDB(Context context) {
		super(context);
	}

	/**
	 * Returns rows whose task_geo_object_id is negative, so a row holding 0 or a positive id is
	 * left out. An exception is logged and whatever was collected so far is returned, so an empty
	 * list can mean either no match or a failed query.
	 */
	@Override
	public synchronized List<T> getAllWithoutQuatenusId() {
		List<T> geoObjectList = new ArrayList<T>();
		Cursor cursor = null;
		SQLiteDatabase dbh = null;

		try {
			dbh = getReadableDatabase();
			StringBuffer sql = new StringBuffer().append(String.format("SELECT * FROM %s WHERE %s < ?",
					this.getTableName(), AbstractTaskGeoObjectColumns.TASK_GEO_OBJECT_ID));
			String[] args = { String.valueOf(0) };
			cursor = dbh.rawQuery(sql.toString(), args);
			if (cursor != null && cursor.getCount() > 0) {
				geoObjectList = new ArrayList<T>();
				while (cursor.moveToNext()) {
					geoObjectList.add(this.getEntityFromCursor(cursor));
				}
			}

		} catch (Exception e) {
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (dbh != null) {
				MyTeamDBUtils.close(dbh);
			}
		}
		return geoObjectList;
	}

	/**
	 * Matches on task_id, whereas getAllFromTask matches on task_local_id. Both return an empty
	 * list when no rows match or the query fails.
	 */
	@Override
	public synchronized List<T> getAllFromTaskId(long taskId) {
		List<T> geoObjectList = new ArrayList<T>();
		Cursor cursor = null;
		SQLiteDatabase dbh = null;

		try {
			dbh = getReadableDatabase();
			StringBuffer sql = new StringBuffer().append(String.format("select * from %s where %s = ?",
					this.getTableName(), AbstractTaskGeoObjectColumns.TASK_ID));
			String[] args = { String.valueOf(taskId) };
			cursor = dbh.rawQuery(sql.toString(), args);
			if (cursor != null && cursor.getCount() > 0) {
				geoObjectList = new ArrayList<T>();
				while (cursor.moveToNext()) {
					geoObjectList.add(this.getEntityFromCursor(cursor));
				}
			}

		} catch (Exception e) {
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (dbh != null && dbh.isOpen())
				MyTeamDBUtils.close(dbh);
		}
		return geoObjectList;
	}

	/**
	 * Rows are mapped in cursor order, and the same list is returned whether the loop finishes or
	 * an exception cuts it short.
	 */
	@Override
	public synchronized List<T> getAllFromTask(long taskLocalId) {
		List<T> geoObjectList = new ArrayList<T>();
		Cursor cursor = null;
		SQLiteDatabase dbh = null;

		try {
			dbh = getReadableDatabase();
			StringBuffer sql = new StringBuffer().append(String.format("select * from %s where %s = ?",
					this.getTableName(), AbstractTaskGeoObjectColumns.TASK_LOCAL_ID));
			String[] args = { String.valueOf(taskLocalId) };
			cursor = dbh.rawQuery(sql.toString(), args);
			if (cursor != null && cursor.getCount() > 0) {
				geoObjectList = new ArrayList<T>();
				while (cursor.moveToNext()) {
					geoObjectList.add(this.getEntityFromCursor(cursor));
				}
			}

		} catch (Exception e) {
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (dbh != null && dbh.isOpen())
				MyTeamDBUtils.close(dbh);
		}
		return geoObjectList;
	}

	/**
	 * Despite the parameter name, this deletes by task_local_id; deleteFromTask below deletes by
	 * task_id. Both return BaseDB.delete's result.
	 */
	@Override
	public synchronized boolean deleteFromTaskLocal(long taskId) {
		String[] args = { String.valueOf(taskId) };
		return delete(String.format("%s = ?", AbstractTaskGeoObjectColumns.TASK_LOCAL_ID), args);
	}

	@Override
	public synchronized boolean deleteFromTask(long taskId) {
		String[] args = { String.valueOf(taskId) };
		return delete(String.format("%s = ?", AbstractTaskGeoObjectColumns.TASK_ID), args);
	}

	/**
	 * Final, so every subclass gets the same columns; id is the INTEGER PRIMARY KEY, and the sixth
	 * column, named by getGeoObjectIDColumnName, holds INT.
	 */
	@Override
	public final synchronized void createTable(SQLiteDatabase db) {
		db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INT, %s INT, %s TEXT, %s INT, %s INT, %s TEXT, %s INT, %s TEXT)",
				this.getTableName(), AbstractTaskGeoObjectColumns.ID, AbstractTaskGeoObjectColumns.TASK_ID,
				AbstractTaskGeoObjectColumns.TASK_GEO_OBJECT_ID, AbstractTaskGeoObjectColumns.OPERATION_TYPE,
				AbstractTaskGeoObjectColumns.GEO_ORDER, this.getGeoObjectIDColumnName(),
				AbstractTaskGeoObjectColumns.PHOTO_URL, AbstractTaskGeoObjectColumns.TASK_LOCAL_ID,
				AbstractTaskGeoObjectColumns.DIGITAL_OBJECT_LOCAL_ID));
	}

	/**
	 * Must return a name distinct from the fixed column names, because createTable puts it into
	 * the same CREATE TABLE statement.
	 */
	public abstract String getGeoObjectIDColumnName();

	/**
	 * Holds the column names shared by every subclass table, which the query and delete methods
	 * above use directly.
	 */
	protected static class AbstractTaskGeoObjectColumns {
		public final static String ID = "id";
		public final static String TASK_ID = "task_id";
		public final static String TASK_GEO_OBJECT_ID = "task_geo_object_id";
		public final static String OPERATION_TYPE = "operation_type";
		public final static String GEO_ORDER = "geo_order";
		public static final String PHOTO_URL = "photo_url";
		public final static String TASK_LOCAL_ID = "task_local_id";
		public final static String DIGITAL_OBJECT_LOCAL_ID = "digital_object_local_id";
	}
}
