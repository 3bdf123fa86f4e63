/*
 * Stores the geo entities of a task in the task_geoentities table and converts each TaskGeoEntity
 * to and from a row. addAllFromTask sends each entity of a task through insertOrUpdate, inside a
 * transaction that it opens only when no other caller has set one as the shared transaction
 * database. insertOrUpdate writes over rows matched by task and geo_order, then decides between
 * update and insert by matching on task and geoentity_id. Column positions for reads are looked up
 * from the first cursor and kept in static fields that all instances share.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoEntitiesDB;
import com.dornevan.components.taskmanagement.dos.OperationType;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;

public class TaskGeoEntitiesDB extends AbstractTaskGeoObjectDB<TaskGeoEntity> implements
		ITaskGeoEntitiesDB {
	public static final String TABLE_NAME = "task_geoentities";

	public TaskGeoEntitiesDB(Context context) {
		super(context);
	}

	/**
	 * Static cache of cursor column positions, where -1 means unset; it is shared by all instances
	 * and guarded by locking this class.
	 */
	protected static class TaskGeoEntitiesColumnsIndex {
		public static int ID = -1;
		public static int TASK_ID = -1;
		public static int TASK_GEO_OBJECT_ID = -1;
		public static int GEOENTITY_ID = -1;
		public static int OPERATION_TYPE = -1;
		public static int GEO_ORDER = -1;
		public static int PHOTO_URL = -1;
		public static int TASK_LOCAL_ID = -1;
		public static int DIGITAL_OBJECT_LOCAL_ID = -1;
	}

	private static class TaskGeoEntitiesColumns extends AbstractTaskGeoObjectColumns {
		public static final String GEOENTITY_ID = "geoentity_id";

	}

	/**
	 * operation_type is stored as toString() text that getEntityFromCursor parses with
	 * OperationType.valueOf, so the two must agree.
	 */
	@Override
	public synchronized ContentValues getContentValuesForEntity(TaskGeoEntity taskGeoEntity) {
		ContentValues values = new ContentValues();
		values.put("task_geo_object_id",
				taskGeoEntity.getTaskGeoObjectId());
		values.put("task_id", taskGeoEntity.getTaskID());
		values.put(TaskGeoEntitiesColumns.GEOENTITY_ID, taskGeoEntity.getGeoObjectID());
		values.put("operation_type", taskGeoEntity.getOperationType()
				.toString());
		values.put("geo_order", taskGeoEntity.getGeoOrder());
		values.put("photo_url", taskGeoEntity.getPhotoURL());
		values.put("task_local_id", taskGeoEntity.getTaskLocalID());
		values.put("digital_object_local_id",
				taskGeoEntity.getDigitalObjectLocalId());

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
	 * Maps the row the cursor currently points at and never moves the cursor; returns null when
	 * the cursor is null or has no rows.
	 */
	@Override
	public synchronized TaskGeoEntity getEntityFromCursor(Cursor cursor) {
		TaskGeoEntity returnEntity = null;

		if (cursor != null) {

			if (cursor.getCount() > 0) {
				returnEntity = new TaskGeoEntity();
				// Only GEOENTITY_ID is checked, so all columns are filled together from one
				// cursor, and every later cursor is assumed to have the same column order.
				synchronized (TaskGeoEntitiesColumnsIndex.class) {
					if (TaskGeoEntitiesColumnsIndex.GEOENTITY_ID == -1) {
						fillColumnIndex(cursor);
					}
				}
				returnEntity.setId(cursor.getInt(TaskGeoEntitiesColumnsIndex.ID));
				returnEntity.setTaskID(cursor.getInt(TaskGeoEntitiesColumnsIndex.TASK_ID));
				returnEntity.setTaskGeoObjectId(cursor
						.getInt(TaskGeoEntitiesColumnsIndex.TASK_GEO_OBJECT_ID));
				returnEntity.setGeoObjectID(cursor
						.getInt(TaskGeoEntitiesColumnsIndex.GEOENTITY_ID));
				// valueOf throws IllegalArgumentException when the stored text names no
				// OperationType constant.
				returnEntity.setOperationType(OperationType.valueOf(cursor
						.getString(TaskGeoEntitiesColumnsIndex.OPERATION_TYPE)));
				returnEntity.setGeoOrder(cursor.getInt(TaskGeoEntitiesColumnsIndex.GEO_ORDER));
				returnEntity.setPhotoURL(cursor.getString(TaskGeoEntitiesColumnsIndex.PHOTO_URL));
				returnEntity.setTaskLocalID(cursor
						.getInt(TaskGeoEntitiesColumnsIndex.TASK_LOCAL_ID));
				returnEntity.setDigitalObjectLocalId(cursor
						.getString(TaskGeoEntitiesColumnsIndex.DIGITAL_OBJECT_LOCAL_ID));
			}

		}
		return returnEntity;
	}

	private void fillColumnIndex(Cursor cursor) {
		TaskGeoEntitiesColumnsIndex.ID = cursor.getColumnIndex("id");
		TaskGeoEntitiesColumnsIndex.TASK_ID = cursor
				.getColumnIndex("task_id");
		TaskGeoEntitiesColumnsIndex.TASK_GEO_OBJECT_ID = cursor
				.getColumnIndex("task_geo_object_id");
		TaskGeoEntitiesColumnsIndex.GEOENTITY_ID = cursor
				.getColumnIndex(TaskGeoEntitiesColumns.GEOENTITY_ID);
		TaskGeoEntitiesColumnsIndex.OPERATION_TYPE = cursor
				.getColumnIndex("operation_type");
		TaskGeoEntitiesColumnsIndex.GEO_ORDER = cursor
				.getColumnIndex("geo_order");
		TaskGeoEntitiesColumnsIndex.PHOTO_URL = cursor
				.getColumnIndex("photo_url");
		TaskGeoEntitiesColumnsIndex.TASK_LOCAL_ID = cursor
				.getColumnIndex("task_local_id");
		TaskGeoEntitiesColumnsIndex.DIGITAL_OBJECT_LOCAL_ID = cursor
				.getColumnIndex("digital_object_local_id");
	}

	@Override
	public synchronized String getGeoObjectIDColumnName() {
		return TaskGeoEntitiesColumns.GEOENTITY_ID;
	}

	/**
	 * Keeps saving after a failed entity and returns false if any save failed; a null entity list
	 * returns true and touches no database.
	 */
	@Override
	public synchronized boolean addAllFromTask(Task task) {
		// Only the caller that opened no transaction yet owns and commits it
		boolean isLastStage = getTransactionDatabase() == null ? true : false;
		boolean isSuccess = true;

		if (task.getGeoEntitites() != null) {
			SQLiteDatabase database = null;

			// The owner opens the writable database, begins the transaction and shares it until
			// the finally block clears it.
			if (isLastStage) {
				database = this.getWritableDatabase();
				database.beginTransaction();
				setTransactionDatabase(database);
			}
			try {
				for (TaskGeoEntity taskGeoEntity : task.getGeoEntitites()) {
					// Each entity takes the task's local and server ids before saving, so the
					// match keys in insertOrUpdate point at this task.
					taskGeoEntity.setTaskLocalID(task.getTaskLocalID());
					taskGeoEntity.setTaskID(task.getTaskID());
					isSuccess &= insertOrUpdate(taskGeoEntity);
				}
			} catch (RuntimeException e) {
				// Clearing the flag before rethrowing keeps the finally block from marking the
				// transaction successful, so it is rolled back.
				isSuccess = false;
				throw e;
			} finally {
				// A nested call, which found a shared transaction already set, skips this block
				// and leaves commit or rollback to the caller that opened it.
				if (isLastStage && database != null && database.inTransaction()) {
					if (isSuccess) {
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

	@Override
	public synchronized boolean insertOrUpdate(TaskGeoEntity taskGeoEntity) {
		boolean updated = false;
		if (taskGeoEntity != null) {
			if (taskGeoEntity.getTaskLocalID() == 0) {
				// Writes the values over rows that share this task and geo_order.
				update(taskGeoEntity,
						String.format("%s = ? AND %s = ?", "task_id",
								"geo_order"),
						new String[] { String.valueOf(taskGeoEntity.getTaskID()),
								String.valueOf(taskGeoEntity.getGeoOrder()) });
			} else {
				update(taskGeoEntity,
						String.format("%s = ? AND %s = ?", "task_local_id",
								"geo_order"),
						new String[] { String.valueOf(taskGeoEntity.getTaskLocalID()),
								String.valueOf(taskGeoEntity.getGeoOrder()) });
			}
			// Only this match decides whether to insert; a task local id of 0 makes it use the
			// server task_id. E.g. local id 5, geo object 9 matches task_local_id = '5' AND geoentity_id =
			// '9'.
			updated = update(
					taskGeoEntity,
					String.format("%s = ? AND %s = ?",
							taskGeoEntity.getTaskLocalID() == 0 ? "task_id" : "task_local_id",
							getGeoObjectIDColumnName()),
					new String[] { String.valueOf(taskGeoEntity.getTaskLocalID() == 0
									? taskGeoEntity.getTaskID() : taskGeoEntity.getTaskLocalID()),
							String.valueOf(taskGeoEntity.getGeoObjectID()) });
			// When no row matched, the entity is inserted; -1 from insert leaves the result false,
			// and any other value is copied back as the entity's id.
			if (!updated) {
				long insertedId = this.insert(taskGeoEntity);
				boolean insertSuccess = insertedId == -1 ? false : true;
				if (insertSuccess) {
					updated = insertSuccess;
					taskGeoEntity.setId(insertedId);
				}
			}
		}
		return updated;
	}

}
