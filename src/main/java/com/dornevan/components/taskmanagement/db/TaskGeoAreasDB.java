/*
 * Stores the geo areas of a task in the task_geoareas table and converts each TaskGeoArea to and
 * from a row. addAllFromTask saves every area of a task through insertOrUpdate, inside a
 * transaction that it opens only when no transaction is already shared. insertOrUpdate first
 * updates the row matched by task and geo_order, and inserts only when that update reports no
 * match. getEntityFromCursor looks up column positions once and keeps them in static fields that
 * every instance shares.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoAreasDB;
import com.dornevan.components.taskmanagement.dos.OperationType;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;

public class TaskGeoAreasDB extends AbstractTaskGeoObjectDB<TaskGeoArea>
		implements ITaskGeoAreasDB {
	public static final String TABLE_NAME = "task_geoareas";

	public TaskGeoAreasDB(Context context) {
		super(context);
	}

	/**
	 * Cached cursor column positions, where -1 means not looked up yet; being static, they are
	 * shared across all instances and threads.
	 */
	protected static class TaskGeoAreasColumnsIndex {
		public static int ID = -1;
		public static int TASK_ID = -1;
		public static int TASK_GEO_OBJECT_ID = -1;
		public static int GEOAREA_ID = -1;
		public static int OPERATION_TYPE = -1;
		public static int GEO_ORDER = -1;
		public static int PHOTO_URL = -1;
		public static int TASK_LOCAL_ID = -1;
		public static int DIGITAL_OBJECT_LOCAL_ID = -1;
	}

	private static class TaskGeoAreasColumns extends
			AbstractTaskGeoObjectColumns {
		public static final String GEOAREA_ID = "geoarea_id";

	}

	/**
	 * operation_type is written as toString() text and read back with OperationType.valueOf, so
	 * the two must produce the same text.
	 */
	@Override
	public synchronized ContentValues getContentValuesForEntity(
			TaskGeoArea taskGeoArea) {
		ContentValues values = new ContentValues();
		values.put("task_geo_object_id",
				taskGeoArea.getTaskGeoObjectId());
		values.put("task_id",
				taskGeoArea.getTaskID());
		values.put("task_local_id",
				taskGeoArea.getTaskLocalID());
		values.put(TaskGeoAreasColumns.GEOAREA_ID,
				taskGeoArea.getGeoObjectID());
		values.put("operation_type", taskGeoArea
				.getOperationType().toString());
		values.put("geo_order",
				taskGeoArea.getGeoOrder());
		values.put("photo_url",
				taskGeoArea.getPhotoURL());
		values.put("digital_object_local_id",
				taskGeoArea.getDigitalObjectLocalId());

		return values;
	}

	@Override
	public synchronized void createIndexes(SQLiteDatabase db) {
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Reads the row the cursor is already on, without moving it, and returns null for a null or
	 * empty cursor. The cached positions assume every cursor has the column layout of the first
	 * one seen.
	 */
	@Override
	public synchronized TaskGeoArea getEntityFromCursor(Cursor cursor) {
		TaskGeoArea returnEntity = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				returnEntity = new TaskGeoArea();
				// The class lock keeps two threads from filling the cache at once; only GEOAREA_ID
				// is tested, so if that column is absent it stays -1 and the lookup repeats on
				// every call.
				synchronized (TaskGeoAreasColumnsIndex.class) {
					if (TaskGeoAreasColumnsIndex.GEOAREA_ID == -1) {
						fillColumnIndex(cursor);
					}
				}
				returnEntity.setId(cursor
						.getInt(TaskGeoAreasColumnsIndex.ID));
				returnEntity.setTaskID(cursor
						.getInt(TaskGeoAreasColumnsIndex.TASK_ID));
				returnEntity.setTaskGeoObjectId(cursor
						.getInt(TaskGeoAreasColumnsIndex.TASK_GEO_OBJECT_ID));
				returnEntity.setGeoObjectID(cursor
						.getInt(TaskGeoAreasColumnsIndex.GEOAREA_ID));
				returnEntity.setOperationType(OperationType.valueOf(cursor
						.getString(TaskGeoAreasColumnsIndex.OPERATION_TYPE)));
				returnEntity.setGeoOrder(cursor
						.getInt(TaskGeoAreasColumnsIndex.GEO_ORDER));
				returnEntity.setPhotoURL(cursor
						.getString(TaskGeoAreasColumnsIndex.PHOTO_URL));
				returnEntity
						.setTaskLocalID(cursor
								.getInt(TaskGeoAreasColumnsIndex.TASK_LOCAL_ID));
				returnEntity
						.setDigitalObjectLocalId(cursor
								.getString(TaskGeoAreasColumnsIndex.DIGITAL_OBJECT_LOCAL_ID));
			}
		}
		return returnEntity;
	}

	private void fillColumnIndex(Cursor cursor) {
		TaskGeoAreasColumnsIndex.ID = cursor
				.getColumnIndex("id");
		TaskGeoAreasColumnsIndex.TASK_ID = cursor
				.getColumnIndex("task_id");
		TaskGeoAreasColumnsIndex.TASK_GEO_OBJECT_ID = cursor
				.getColumnIndex("task_geo_object_id");
		TaskGeoAreasColumnsIndex.GEOAREA_ID = cursor
				.getColumnIndex(TaskGeoAreasColumns.GEOAREA_ID);
		TaskGeoAreasColumnsIndex.OPERATION_TYPE = cursor
				.getColumnIndex("operation_type");
		TaskGeoAreasColumnsIndex.GEO_ORDER = cursor
				.getColumnIndex("geo_order");
		TaskGeoAreasColumnsIndex.PHOTO_URL = cursor
				.getColumnIndex("photo_url");
		TaskGeoAreasColumnsIndex.TASK_LOCAL_ID = cursor
				.getColumnIndex("task_local_id");
		TaskGeoAreasColumnsIndex.DIGITAL_OBJECT_LOCAL_ID = cursor
				.getColumnIndex("digital_object_local_id");
	}

	@Override
	public synchronized String getGeoObjectIDColumnName() {
		return TaskGeoAreasColumns.GEOAREA_ID;
	}

	/**
	 * Attempts every area even after one fails, and returns false if any save failed; a null list
	 * returns true without opening a database.
	 */
	@Override
	public synchronized boolean addAllFromTask(Task task) {
		// Only the caller that opened no transaction yet owns and commits it
		boolean isLastStage = getTransactionDatabase() == null ? true : false;
		boolean isSuccess = true;
		if (task.getGeoAreas() != null) {
			SQLiteDatabase database = null;

			if (isLastStage) {
				database = this.getWritableDatabase();
				database.beginTransaction();
				setTransactionDatabase(database);
			}
			boolean completed = false;
			try {
			for (TaskGeoArea taskGeoArea : task.getGeoAreas()) {
				// Copies the owning task's local and server ids onto each area, so that
				// insertOrUpdate matches rows of this task.
				taskGeoArea.setTaskLocalID(task.getTaskLocalID());
				taskGeoArea.setTaskID(task.getTaskID());
				isSuccess &= insertOrUpdate(taskGeoArea);
			}
			// An exception skips this line, so the transaction ends without being marked
			// successful and is rolled back.
			completed = true;
			} finally {
			// Only the caller that opened the transaction ends it; a nested call leaves commit or
			// rollback to that caller, and the shared database is cleared for the next call.
			if (isLastStage && database != null && database.inTransaction()) {
				if (isSuccess && completed) {
					database.setTransactionSuccessful();

				}
				if (database != null) {
					database.endTransaction();
					MyTeamDBUtils.close(database);

				}
				setTransactionDatabase(null);
				QuatenusDatabaseActivityLogger.getInstance().registerWrite();
			}
			}
		}
		return isSuccess;
	}

	/**
	 * Example: local id 0, task id 42, geo order 3 updates where task_id = '42' AND geo_order =
	 * '3'; with local id 5 the key becomes task_local_id = '5'. An id of -1 from insert leaves the
	 * result false.
	 */
	@Override
	public synchronized boolean insertOrUpdate(TaskGeoArea taskGeoArea) {
		boolean updated = false;
		if (taskGeoArea != null) {
			if (taskGeoArea.getTaskLocalID() == 0) {
				updated = update(taskGeoArea,
						String.format("%s = ? AND %s = ?",
								"task_id",
								"geo_order"),
						new String[] {
								String.valueOf(taskGeoArea.getTaskID()),
								String.valueOf(taskGeoArea.getGeoOrder()) });
			} else {
				updated = update(taskGeoArea,
						String.format("%s = ? AND %s = ?",
								"task_local_id",
								"geo_order"),
						new String[] {
								String.valueOf(taskGeoArea.getTaskLocalID()),
								String.valueOf(taskGeoArea.getGeoOrder()) });
			}
			if (!updated) {
				long insertedId = this.insert(taskGeoArea);
				boolean insertSuccess = insertedId == -1 ? false : true;
				if (insertSuccess) {
					updated = insertSuccess;
					taskGeoArea.setId(insertedId);
				}
			}
		}
		return updated;
	}

}
