/*
 * Stores which tasks are archived for which user, in a two-column table whose primary key is the
 * task and user pair. isArchivedTaskByUserId and getAllArchivedTask read rows with parameterized
 * selects and close the cursor and database in finally. insertOrUpdate tries an update of the pair
 * before inserting. Each method times itself and hands the elapsed milliseconds to log.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.IArchivedTaskDB;
import com.dornevan.components.taskmanagement.dos.ArchivedTask;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Records which tasks are archived for which user, keyed by task and user.
 */
public class ArchivedTaskDB extends BaseDB<ArchivedTask> implements IArchivedTaskDB {

	private final static boolean DBG = false;
	public final static String LOG_TAG = "PROFILING";

	/**
	 * The body is empty, so the timing messages built by the other methods produce no output.
	 */
	protected void log(String message) {
	}

	public ArchivedTaskDB(Context context) {
		super(context);
	}

	@Override
	public boolean isArchivedTaskByUserId(int userId, long taskId) {
		long t1 = 0;
		t1 = System.currentTimeMillis();

		List<ArchivedTask> archivedList = new ArrayList<ArchivedTask>();
		Cursor cursor = null;
		SQLiteDatabase dbh = null;
		try {
			dbh = getReadableDatabase();

			String[] sqlParams = new String[] { Integer.toString(userId), Long.toString(taskId) };
			cursor = dbh.rawQuery(String.format("select * from %s where %s = ? and %s = ?", this.getTableName(),
					ArchivedTaskColumns.USER_ID, ArchivedTaskColumns.TASK_ID), sqlParams);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					archivedList.add(this.getEntityFromCursor(cursor));
				}
			}
		} catch (Exception e) {
			Logger.Log(e, 4);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (dbh != null) {
				MyTeamDBUtils.close(dbh);
			}
		}
		long t2 = System.currentTimeMillis();
		log(" isArchivedTaskByUserId: " + String.valueOf(t2 - t1) + "ms");

		return (archivedList.size() == 0) ? false : true;
	}

	@Override
	public synchronized List<ArchivedTask> getAllArchivedTask(int userId) {
		long t1 = 0;
		t1 = System.currentTimeMillis();
		List<ArchivedTask> archivedList = new ArrayList<ArchivedTask>();
		Cursor cursor = null;
		SQLiteDatabase dbh = null;
		try {
			dbh = getReadableDatabase();

			String[] sqlParams = new String[] { Integer.toString(userId) };
			cursor = dbh.rawQuery(String.format("select * from %s where %s = ?", this.getTableName(),
					ArchivedTaskColumns.USER_ID), sqlParams);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					archivedList.add(this.getEntityFromCursor(cursor));
				}
			}
		} catch (Exception e) {
			Logger.Log(e, 4);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (dbh != null) {
				MyTeamDBUtils.close(dbh);
			}
		}
		long t2 = System.currentTimeMillis();
		log("getAllArchivedTask: " + String.valueOf(t2 - t1) + "ms");

		return archivedList;
	}

	@Override
	public synchronized boolean insertOrUpdate(ArchivedTask archivedTask) {
		long t1 = 0;
		t1 = System.currentTimeMillis();
		boolean success = true;
		if (archivedTask != null) {
			boolean isUpdated = update(
					archivedTask,
					String.format("%s = ? and %s = ?", ArchivedTaskColumns.TASK_ID, ArchivedTaskColumns.USER_ID),
					new String[] { String.valueOf(archivedTask.getTaskId()), String.valueOf(archivedTask.getUserId()) });

			if (!isUpdated)
				success &= this.insert(archivedTask) == -1 ? false : true;
			else
				success &= isUpdated;
		}
		long t2 = System.currentTimeMillis();
		log("insertOrUpdate: " + String.valueOf(t2 - t1) + "ms");
		return success;
	}

	@Override
	public synchronized void createTable(SQLiteDatabase db) {
		// A task is archived per user, so the key is the task and user pair.
		db.execSQL(String.format("CREATE TABLE %s (%s NUMBER NOT NULL, %s INT NOT NULL, PRIMARY KEY (%s, %s))",
				this.getTableName(), ArchivedTaskColumns.TASK_ID, ArchivedTaskColumns.USER_ID,
				ArchivedTaskColumns.TASK_ID, ArchivedTaskColumns.USER_ID));

	}

	/**
	 * No indexes are created beyond the composite primary key.
	 */
	@Override
	public void createIndexes(SQLiteDatabase db) {

	}

	@Override
	public String getTableName() {
		return "archived_task";
	}

	@Override
	public synchronized ArchivedTask getEntityFromCursor(Cursor cursor) {
		ArchivedTask archivedTask = null;
		if (cursor != null && cursor.getCount() > 0) {
			archivedTask = new ArchivedTask();
			archivedTask.setTaskId(cursor.getInt(cursor.getColumnIndex(ArchivedTaskColumns.TASK_ID)));
			archivedTask.setUserId(cursor.getInt(cursor.getColumnIndex(ArchivedTaskColumns.USER_ID)));
		}
		return archivedTask;
	}

	@Override
	public synchronized ContentValues getContentValuesForEntity(ArchivedTask archivedTask) {
		ContentValues values = new ContentValues();
		values.put(ArchivedTaskColumns.TASK_ID, archivedTask.getTaskId());
		values.put(ArchivedTaskColumns.USER_ID, archivedTask.getUserId());
		return values;
	}

	public static class ArchivedTaskColumns {
		public static final String TASK_ID = "task_id";
		public static final String USER_ID = "user_id";
	}
}
