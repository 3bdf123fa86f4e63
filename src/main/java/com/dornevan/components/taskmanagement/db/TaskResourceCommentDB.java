/*
 * Stores task comments in one SQLite table and maps them to and from TaskResourceComment objects,
 * building on BaseDB for the shared insert, update, delete and transaction helpers. Each read
 * method opens a readable database, builds its entities from the cursor with getEntityFromCursor,
 * and closes both cursor and database in finally, so a failure is logged and yields an empty list.
 * Writes turn entities into rows with getContentValuesForEntity, and addAllFromTask wraps a task's
 * comments in one transaction unless a transaction database is already set. Comments whose id is 0
 * get a temporary negative id from getNextTempCommentId before being stored.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.system.Logger;
import com.dornevan.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TaskResourceCommentDB extends BaseDB<TaskResourceComment> {
	public TaskResourceCommentDB(Context context) {super(context);}

	/**
	 * Column names shared by the table definition, the queries and the cursor mapping; renaming
	 * one here changes all of them together, but an existing table keeps its old column names
	 * unless alterTable renames it.
	 */
	public static class TaskResourceCommentColumns {
		public static final String LOCAL_ID = "local_id";
		public static final String COMMENT_ID = "comment_id";
		public static final String TASK_ID = "task_id";
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String COMMENT_TEXT = "comment_text";
		public static final String COMMENT_TEXT_UNPARSED = "comment_text_unparsed";
		public static final String COMMENT_DATE = "comment_date";
		public static final String NEEDS_SYNC_WITH_SERVER = "needs_sync_with_server";
		public static final String LAST_SERVER_TIME = "last_server_time";
		public static final String TASK_LOCAL_ID = "task_local_id";

		public static final String AUDIO_COMMENT_FILE_NAME = "audio_comment_file_name";
		public static final String MEDIA_ID = "media_id";
	}

	/**
	 * Filters on the task's local id, unlike getCommentsOfTask, which filters on the task id
	 * column; returns an empty list when nothing matches or the query throws.
	 */
	public synchronized List<TaskResourceComment> getCommentsOfTaskWithID(long taskLocalID) {
		List<TaskResourceComment> results = new ArrayList<TaskResourceComment>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			database = this.getReadableDatabase();
			String query = new StringBuffer().append(String.format("select * from %s where %s = ?"
					, this.getTableName()
					, TaskResourceCommentColumns.TASK_LOCAL_ID)).toString();
			String[] args = new String[] {
				String.valueOf(taskLocalID),			
			};			
			cursor = database.rawQuery(query, args);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					results.add(getEntityFromCursor(cursor));
				}
			}			
		} catch (Exception e) {
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())  cursor.close();
			if (database != null) MyTeamDBUtils.close(database);
		}
		return results;
	}
	
	/**
	 * Same flow as getCommentsOfTaskWithID but matched against the task id column, so it finds
	 * comments by the task's other identifier.
	 */
	public synchronized List<TaskResourceComment> getCommentsOfTask(long taskID)
	{
		List<TaskResourceComment> results = new ArrayList<TaskResourceComment>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			database = this.getReadableDatabase();
			String query = new StringBuffer().append(String.format("select * from %s where %s = ?"
					, this.getTableName()
					, TaskResourceCommentColumns.TASK_ID)).toString();
			String[] args = new String[] {
				String.valueOf(taskID),			
			};			
			cursor = database.rawQuery(query, args);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					results.add(getEntityFromCursor(cursor));
				}
			}			
		} catch (Exception e) {
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())  cursor.close();
			if (database != null) MyTeamDBUtils.close(database);
		}
		return results;
	}
	public synchronized List<TaskResourceComment> getAudioCommentsForTask(long taskID)
	{
		List<TaskResourceComment> results = new ArrayList<TaskResourceComment>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			database = this.getReadableDatabase();
			// Selects every row whose audio file name is neither NULL nor the empty string; the
			// query has no placeholders, which is why rawQuery is called with null instead of the
			// args array.
			String query = new StringBuffer().append(String.format("select * from %s where %s not null and %s <> \"\""
					, this.getTableName(), TaskResourceCommentColumns.AUDIO_COMMENT_FILE_NAME, TaskResourceCommentColumns.AUDIO_COMMENT_FILE_NAME)).toString();
			String[] args = new String[] {
				String.valueOf(taskID),			
			};			
			cursor = database.rawQuery(query, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					results.add(getEntityFromCursor(cursor));
				}
			}			
		} catch (Exception e) {
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())  cursor.close();
			if (database != null) MyTeamDBUtils.close(database);
		}
		return results;
	}

	public synchronized List<TaskResourceComment> getUnsynchronizedCommentsForTask(long taskLocalID)
	{
		List<TaskResourceComment> results = new ArrayList<TaskResourceComment>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			database = this.getReadableDatabase();
			// The sync flag is written from a Boolean and read back as nonzero-means-true, so
			// comparing with 1 picks the rows flagged as needing sync.
			String query = new StringBuffer().append(String.format("select * from %s where %s = ? and %s = 1"
					, this.getTableName(), TaskResourceCommentColumns.TASK_LOCAL_ID, TaskResourceCommentColumns.NEEDS_SYNC_WITH_SERVER)).toString();
			String[] args = new String[] {
				String.valueOf(taskLocalID),			
			};			
			cursor = database.rawQuery(query, args);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					results.add(getEntityFromCursor(cursor));
				}
			}			
		} catch (Exception e) {
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())  cursor.close();
			if (database != null) MyTeamDBUtils.close(database);
		}
		return results;
	}

	/**
	 * Sorting on the comment date descending with LIMIT 1 returns the newest comment; when the
	 * task has none or the query fails, the caller gets a freshly constructed empty
	 * TaskResourceComment, never null.
	 */
	public synchronized TaskResourceComment getLastCommentForTask(long taskLocalID){
		TaskResourceComment result = new TaskResourceComment();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			database = this.getReadableDatabase();
			String query = new StringBuffer().append(String.format("SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT 1"
					, this.getTableName(), TaskResourceCommentColumns.TASK_LOCAL_ID, TaskResourceCommentColumns.COMMENT_DATE)).toString();
			String[] args = new String[] {
				String.valueOf(taskLocalID),			
			};			
			cursor = database.rawQuery(query, args);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					result = getEntityFromCursor(cursor);
					break;
				}
			}			
		} catch (Exception e) {
			Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())  cursor.close();
			if (database != null) MyTeamDBUtils.close(database);
		}
		return result;
	}
	
	@Override
	public synchronized ContentValues getContentValuesForEntity(TaskResourceComment entity)
	{
		ContentValues values = new ContentValues();
		
		// The local id is not put into the values, so SQLite assigns it on insert and an update
		// never overwrites it.
		values.put(TaskResourceCommentColumns.TASK_LOCAL_ID, entity.getTaskLocalID());
		values.put(TaskResourceCommentColumns.COMMENT_ID, entity.getCommentID());
		values.put(TaskResourceCommentColumns.TASK_ID, entity.getTaskID());
		values.put(TaskResourceCommentColumns.USER_ID, entity.getUserID());
		values.put(TaskResourceCommentColumns.USER_NAME, entity.getUserName());
		values.put(TaskResourceCommentColumns.COMMENT_TEXT, entity.getText());
		values.put(TaskResourceCommentColumns.COMMENT_TEXT_UNPARSED, entity.getUnparsedText());
		values.put(TaskResourceCommentColumns.COMMENT_DATE, entity.getCommentDate());
		values.put(TaskResourceCommentColumns.NEEDS_SYNC_WITH_SERVER, entity.isNeedsSync());
		values.put(TaskResourceCommentColumns.LAST_SERVER_TIME, entity.getLastServerDate());
		
		values.put(TaskResourceCommentColumns.AUDIO_COMMENT_FILE_NAME, entity.getAudioCommentFileName());
		values.put(TaskResourceCommentColumns.MEDIA_ID, entity.getMediaID());
		
		return values;
	}
	@Override
	public synchronized TaskResourceComment getEntityFromCursor(Cursor cursor)
	{
		TaskResourceComment entity = null;
		
		// Reads only the row the cursor is on; callers must move the cursor first. A null or empty
		// cursor gives null.
		if (cursor != null && cursor.getCount() > 0)
		{
			entity = new TaskResourceComment();
			entity.setLocalID(cursor.getInt(cursor.getColumnIndex(TaskResourceCommentColumns.LOCAL_ID)));
			entity.setCommentID(cursor.getInt(cursor.getColumnIndex(TaskResourceCommentColumns.COMMENT_ID)));
			entity.setTaskID(cursor.getInt(cursor.getColumnIndex(TaskResourceCommentColumns.TASK_ID)));
			entity.setTaskLocalID(cursor.getInt(cursor.getColumnIndex(TaskResourceCommentColumns.TASK_LOCAL_ID)));
			entity.setUserID(cursor.getInt(cursor.getColumnIndex(TaskResourceCommentColumns.USER_ID)));
			entity.setUserName(cursor.getString(cursor.getColumnIndex(TaskResourceCommentColumns.USER_NAME)));
			
			// The unparsed-text column may be absent, for example during the version 29 migration
			// below, which runs before the version 31 step adds it; getColumnIndex then returns -1
			// and the field stays unset.
			if(cursor.getColumnIndex(TaskResourceCommentColumns.COMMENT_TEXT_UNPARSED)!=-1)
				entity.setUnparsedText(cursor.getString(cursor.getColumnIndex(TaskResourceCommentColumns.COMMENT_TEXT_UNPARSED)));
			
			// The parsed text is read only when there is no unparsed text, so a row with both
			// keeps only the unparsed form on the entity.
			if(entity.getUnparsedText()==null)
				entity.setText(cursor.getString(cursor.getColumnIndex(TaskResourceCommentColumns.COMMENT_TEXT)));
			
			entity.setCommentDate(cursor.getLong(cursor.getColumnIndex(TaskResourceCommentColumns.COMMENT_DATE)));
			entity.setNeedsSync(cursor.getInt(cursor.getColumnIndex(TaskResourceCommentColumns.NEEDS_SYNC_WITH_SERVER))!=0 ? true : false);
			entity.setLastServerDate(cursor.getLong(cursor.getColumnIndex(TaskResourceCommentColumns.LAST_SERVER_TIME)));
			
			entity.setAudioCommentFileName(cursor.getString(cursor.getColumnIndex(TaskResourceCommentColumns.AUDIO_COMMENT_FILE_NAME)));
			entity.setMediaID(cursor.getLong(cursor.getColumnIndex(TaskResourceCommentColumns.MEDIA_ID)));
		}
		return entity;
	}
	@Override
	public void createTable(SQLiteDatabase database)
	{
		// Placeholders follow the column order of the arguments below; LOCAL_ID as INTEGER PRIMARY
		// KEY is SQLite's rowid alias, so the id returned by insert is that local id.
		String query = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INT, %s INT, %s INT, %s TEXT, %s TEXT, %s TEXT, %s INT, %s SHORT, %s TEXT, %s INT, %s TEXT, %s INT)"
				, this.getTableName()
				, TaskResourceCommentColumns.LOCAL_ID
				, TaskResourceCommentColumns.COMMENT_ID
				, TaskResourceCommentColumns.TASK_ID
				, TaskResourceCommentColumns.USER_ID
				, TaskResourceCommentColumns.USER_NAME
				, TaskResourceCommentColumns.COMMENT_TEXT
				, TaskResourceCommentColumns.COMMENT_TEXT_UNPARSED
				, TaskResourceCommentColumns.COMMENT_DATE
				, TaskResourceCommentColumns.NEEDS_SYNC_WITH_SERVER
				, TaskResourceCommentColumns.LAST_SERVER_TIME
				, TaskResourceCommentColumns.TASK_LOCAL_ID
				, TaskResourceCommentColumns.AUDIO_COMMENT_FILE_NAME
				, TaskResourceCommentColumns.MEDIA_ID
		);
		database.execSQL(query);
	}
	@Override
	public synchronized void createIndexes(SQLiteDatabase database)
	{
		// Table and column names are written out here and must stay equal to getTableName and
		// TASK_LOCAL_ID; the index serves the task-local-id lookups and deletes.
		database.execSQL("CREATE INDEX idx_task_resource_comments_task_local_id on task_resource_comments(task_local_id)");
	}
	@Override
	public void alterTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		super.alterTable(database, oldVersion, newVersion);
		if(oldVersion < 29) {
			// Shift stored comment dates by the configured time zone's offset
			Cursor cursor = getAllCursor(database);
			try {
		        if (cursor != null && cursor.moveToFirst()) {
		        	// TimeZone.getOffset takes and returns milliseconds while comment dates are in
		        	// seconds, hence the multiply and divide; for an offset of +1 hour, 3600000 ms
		        	// becomes 3600 seconds subtracted from each date.
		        	TimeZone tz = TimeZone.getTimeZone(Constants.QTimeZone.getIanaFromWindows(AppPrefs.get().getTimeZoneId()));
		        	do {
		        		TaskResourceComment comment = getEntityFromCursor(cursor);
		        		comment.setCommentDate(comment.getCommentDate()-tz.getOffset(comment.getCommentDate()*1000)/1000);
		        		String[] whereArgs = new String[] {String.valueOf(comment.getLocalID())};
		        		ContentValues values = new ContentValues();
		        		values.put(TaskResourceCommentColumns.COMMENT_DATE, comment.getCommentDate());
		        		// Each row is updated by its local id, so every stored comment is shifted
		        		// once within this upgrade.
		        		database.update(getTableName(), values, "local_id = ? ", whereArgs);
		            } while (cursor.moveToNext());
		        }
		   } finally {
		       if (cursor != null) {
		          cursor.close();
		       }
			}
		}
		// Tables created at version 31 or later already have this column from createTable, so it
		// is added only for older ones.
		if (oldVersion < 31)
		{
			database.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s TEXT", getTableName()
					, TaskResourceCommentColumns.COMMENT_TEXT_UNPARSED));
		}
	}
	/**
	 * Removes every comment linked to the given task local id and returns what BaseDB.delete
	 * reports.
	 */
	public synchronized boolean deleteFromTask(long taskLocalID){
		String[] args = new String[] {
				String.valueOf(taskLocalID),				
		};
		
		return this.delete(String.format("%s = ?", TaskResourceCommentColumns.TASK_LOCAL_ID), args);
	}
	public synchronized boolean addAllFromTask(Task task) {
		if (task == null) return false;
		// When no transaction database is set, this method owns the transaction: it opens it,
		// makes it the shared transaction database, and must end and clear it on every exit.
		boolean localInTransaction = this.getTransactionDatabase() == null;
		boolean insertResult = true;
		SQLiteDatabase database = null;
		if (localInTransaction) {
			database = getWritableDatabase();
			database.beginTransaction();
			this.setTransactionDatabase(database);
		} else {
			database = this.getTransactionDatabase();
		}			
		for (TaskResourceComment comment : task.getResourcesComments()) {
			// A comment id of 0 means none is assigned, so a temporary negative id is taken from
			// the same database the transaction uses.
			if(comment.getCommentID()==0){
				comment.setCommentID(getNextTempCommentId(database));
			}
			comment.setTaskLocalID(task.getTaskLocalID());
			comment.setTaskID(task.getTaskID());
			// Every comment is tied to the task's local and task ids before insert; -1 from insert
			// means the row was not stored.
			insertResult &= (this.insert(comment)!=-1);
			if (!insertResult){
				// Ending the transaction without marking it successful rolls back the comments
				// already inserted; inside a caller's transaction, the rollback is left to that
				// caller, and the exception still propagates.
				if (localInTransaction) {
					database.endTransaction();
					MyTeamDBUtils.close(database);
					this.setTransactionDatabase(null);
					QuatenusDatabaseActivityLogger.getInstance().registerWrite();
				}
				throw new UnsupportedOperationException("Could not add comment for task: " + task);
			}
		}
		// With an empty comment list the loop is skipped and the transaction commits nothing but
		// still returns true.
		if (localInTransaction && database != null && database.inTransaction()) {
			if (insertResult) {
				database.setTransactionSuccessful();
			}
			if (database != null) {
				database.endTransaction();
				MyTeamDBUtils.close(database);
			}
			this.setTransactionDatabase(null);
			QuatenusDatabaseActivityLogger.getInstance().registerWrite();
		}
		return insertResult;
	}
	@Override
	public String getTableName()
	{
		return "task_resource_comments";
	}
	/**
	 * Uses a readable database that this method does not close.
	 */
	public long getNextTempCommentId() {
		return getNextTempCommentId(getReadableDatabase());
	}
	/**
	 * Takes the smallest stored comment id and goes one below it, so temporary ids keep
	 * decreasing: a minimum of -5 gives -6, while a minimum of 7 gives the default -2; a failed
	 * query is logged and also gives -2.
	 */
	private long getNextTempCommentId(SQLiteDatabase database) {
		long result = -2;
		try {
			Cursor c = database.query(getTableName(), new String[]{"MIN(" + TaskResourceCommentColumns.COMMENT_ID + ")"}, null, null, null, null, null);
			try {
				if (c.moveToFirst()) {
					int index = c.getColumnIndex("MIN(" + TaskResourceCommentColumns.COMMENT_ID + ")");
					if (index != -1) {
						int lastId = c.getInt(index);
						if (lastId < 0) {
							result = lastId - 1;
						}
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception ex) {
			Logger.Log(ex, 5);
		}
		return result;
	}
	@Override
	public synchronized boolean insertOrUpdate(TaskResourceComment entity)
	{
		if (entity != null)
		{
			boolean result = false;
			
			String updateWhereClause = String.format("%s = ? AND %s = ?"
					, TaskResourceCommentColumns.TASK_LOCAL_ID
					, TaskResourceCommentColumns.COMMENT_ID);
			String[] updateWhereArgs = new String[] {
				String.valueOf(entity.getTaskLocalID()),
				String.valueOf(entity.getCommentID()),
			};
			// Rows are matched on task local id plus comment id, so the same comment id under
			// another task is a separate row.
			result = this.update(entity, updateWhereClause, updateWhereArgs);
			
			if (!result)
			{
				long entityID = this.insert(entity);
				result = entityID != -1;
				if (result)
				{
					// After an insert, the value returned by insert is stored as the entity's
					// comment id.
					entity.setCommentID(entityID);
				}
			}
			return result;
		}
		else
		{
			return false;
		}
	}
}
