/*
 * Keeps a queue of pending sync records in the sync_pool_entities table, one row per queued item.
 * getContentValuesForEntity turns an entity into column values, getEntityFromCursor reads a row
 * back, and createTable defines the schema from the same column names. All reads go through
 * getAllSyncEntities, which appends a caller-built WHERE fragment; the task comment, comment
 * removal and photo queries only build that fragment from the entity type and image target type
 * text. The database is opened per read and closed in finally, so no connection is held between
 * calls, and rows are deleted by their local _ID.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dornevan.components.taskmanagement.db.interfaces.ISyncPoolEntityDB;
import com.dornevan.components.taskmanagement.dos.SyncPoolEntity;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SyncPoolEntityDB extends BaseDB<SyncPoolEntity> implements ISyncPoolEntityDB {
	public SyncPoolEntityDB(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return "sync_pool_entities";
	}

	@Override
	public synchronized ContentValues getContentValuesForEntity(
		SyncPoolEntity entity) {
		ContentValues cv = new ContentValues();

		cv.put(SyncPoolEntityColumns.COMPANY_ID, entity.getCompanyId());
		cv.put(SyncPoolEntityColumns.OBJECT_ID, entity.getObjectId());
		// The entity type is stored as its string form, and the filters below compare against that
		// same string form.
		cv.put(SyncPoolEntityColumns.ENTITY_TYPE, entity.getEntityType()
			.toString());
		cv.put(SyncPoolEntityColumns.INSERTED_DATE, entity.getInsertedDate());
		cv.put(SyncPoolEntityColumns.TASK_ID, entity.getTaskId());
		// The image target type must be non-null here because toString is called on it; the two
		// photo queries match this stored text.
		cv.put(SyncPoolEntityColumns.IMAGE_TARGET_TYPE, entity.getImageTargetType().toString());

		return cv;
	}

	@Override
	public SyncPoolEntity getEntityFromCursor(Cursor cursor) {
		SyncPoolEntity entity = null;
		// Returns null for a null or empty cursor; otherwise it reads whatever row the cursor is
		// on, so callers must position it first, as the moveToNext loop does.
		if (cursor != null && cursor.getCount() > 0) {
			entity = new SyncPoolEntity();
			entity.setEntityType(cursor.getString(cursor.getColumnIndex(SyncPoolEntityColumns.ENTITY_TYPE)));
			// The autoincrement _ID becomes the local entity id, which is the key that delete(int)
			// matches on.
			entity.setLocalEntityId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
			entity.setCompanyId(cursor.getInt(cursor.getColumnIndex(SyncPoolEntityColumns.COMPANY_ID)));
			entity.setInsertedDate(cursor.getLong(cursor.getColumnIndex(SyncPoolEntityColumns.INSERTED_DATE)));
			entity.setTaskId(cursor.getInt(cursor.getColumnIndex(SyncPoolEntityColumns.TASK_ID)));
			entity.setObjectId(cursor.getInt(cursor.getColumnIndex(SyncPoolEntityColumns.OBJECT_ID)));
			entity.setImageTargetType(cursor.getString(cursor.getColumnIndex(SyncPoolEntityColumns.IMAGE_TARGET_TYPE)));

		}

		return entity;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. INT columns still hold
		// the full 64-bit inserted date.
		String query = String.format(
			Locale.US,
			"CREATE TABLE %s (%s INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INT, %s INT, %s INT, %s INT, %s TEXT )",
			getTableName(),
			SyncPoolEntityColumns.ID,
			SyncPoolEntityColumns.ENTITY_TYPE,
			SyncPoolEntityColumns.OBJECT_ID,
			SyncPoolEntityColumns.COMPANY_ID,
			SyncPoolEntityColumns.INSERTED_DATE,
			SyncPoolEntityColumns.TASK_ID,
			SyncPoolEntityColumns.IMAGE_TARGET_TYPE);
		db.execSQL(query);
	}

	@Override
	public void createIndexes(SQLiteDatabase db) {
	}

	@Override
	public List<SyncPoolEntity> getAllSyncEntities(String filter) {
		Cursor cursor = null;
		List<SyncPoolEntity> mList = new ArrayList<>();
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();

			StringBuffer query = new StringBuffer();
			query.append(String.format("select * from %s",
				getTableName()));

			// A null or empty filter returns every row. Otherwise the text is appended verbatim
			// after WHERE, so it must already be a complete SQL condition.
			if (filter != null && !filter.equals("")) {
				query.append(" where " + filter);
			}

			cursor = db.rawQuery(query.toString(), null);
			if (cursor != null && cursor.getCount() > 0) {
				// On no rows or on an exception the method returns an empty list, never null.
				mList = new ArrayList<>();
				while (cursor.moveToNext()) {
					SyncPoolEntity entity = getEntityFromCursor(cursor);
					mList.add(entity);
				}
			}
		} catch (Exception e) {
			// The exception is logged and swallowed, so a failed query looks the same as an empty
			// table to the caller.
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();

			if (db != null)
				MyTeamDBUtils.close(db);
		}
		return mList;
	}

	@Override
	public List<SyncPoolEntity> getAllTaskComments() {
		// LIKE without wildcards matches the whole value, but it is case-insensitive for ASCII.
		// This builds, for example, entity_type like '<type text>'.
		String filter = SyncPoolEntityColumns.ENTITY_TYPE + " like '"
			+ SyncPoolEntity.SyncPoolEntityType.TASK_COMMENT + "'";

		return getAllSyncEntities(filter);
	}

	@Override
	public List<SyncPoolEntity> getAllPlannableUserEntityPhotos() {
		String filter = SyncPoolEntityColumns.ENTITY_TYPE + " like '"
				+ SyncPoolEntity.SyncPoolEntityType.PLANNABLE_ENTITY_PHOTO + "'"
			+ " and " + SyncPoolEntityColumns.IMAGE_TARGET_TYPE + " like '"
			+ ImageTargetType.USER + "'";

		return getAllSyncEntities(filter);
	}

	@Override
	public List<SyncPoolEntity> getAllPlannableDeviceEntityPhotos() {
		String filter = SyncPoolEntityColumns.ENTITY_TYPE + " like '"
				+ SyncPoolEntity.SyncPoolEntityType.PLANNABLE_ENTITY_PHOTO + "'"
			+ " and " + SyncPoolEntityColumns.IMAGE_TARGET_TYPE + " like '"
			+ ImageTargetType.DEVICE + "'";

		return getAllSyncEntities(filter);
	}

	@Override
	public boolean delete(int localId) {
		boolean delete = true;
		String selection = String.format("%s = ?",
			SyncPoolEntityColumns.ID);
		String[] selectionArg = { String.valueOf(localId) };

		// With delete starting at true, the result is exactly what the inherited selection delete
		// returns.
		delete = delete & delete(selection, selectionArg);

		return delete;
	}

	@Override
	public List<SyncPoolEntity> getAllTaskCommentsRemoval() {
		String filter = SyncPoolEntityColumns.ENTITY_TYPE + " like '"
			+ SyncPoolEntity.SyncPoolEntityType.TASK_COMMENT_REMOVAL + "'";

		return getAllSyncEntities(filter);
	}

	/**
	 * These names are shared by the schema, the row mapping and the hand-built filters, so
	 * renaming one changes all three.
	 */
	public static class SyncPoolEntityColumns {
		public static final String ID = BaseColumns._ID;
		public static final String ENTITY_TYPE = "entity_type";
		public static final String OBJECT_ID = "object_id";
		public static final String COMPANY_ID = "company_id";
		public static final String INSERTED_DATE = "inserted_date";
		public static final String TASK_ID = "task_id";
		public static final String IMAGE_TARGET_TYPE = "image_target_type";
	}
}
