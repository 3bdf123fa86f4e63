/*
 * Stores the tags attached to task resource comments in one SQLite table, converting between
 * TaskResourceCommentTag objects and rows through the getContentValuesForEntity and
 * getEntityFromCursor overrides of the generic BaseDB. A tag is identified by its comment id plus
 * its position. The table's unique constraint on that pair, with ON CONFLICT REPLACE, means
 * writing a tag at an occupied position replaces the earlier row. Reads go through getAllCursor,
 * which getAll walks and closes, while deletes build a parameterised where clause and hand it to
 * the inherited delete. The query, delete and mapping methods are synchronized on the instance;
 * alterTable and getTableName are not.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskResourceCommentTag;
import com.dornevan.system.Logger;
import com.dornevan.utils.DatabaseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskResourceCommentTagDB extends BaseDB<TaskResourceCommentTag>
{
	/*************************************************************************************************************
	 * Constructor
	 *************************************************************************************************************/
	public TaskResourceCommentTagDB(Context context)
	{
		super(context);
	}

	/*************************************************************************************************************
	 * Local methods
	 *************************************************************************************************************/

	public synchronized Cursor getAllCursor(TaskResourceComment comment)
	{
		// Returns an open cursor that the caller must close, or null when the query throws; any
		// failure is logged instead of propagated.
		Cursor cursor = null;
		StringBuilder where = new StringBuilder();
		List<String> values = new ArrayList<String>();
		// With a null comment no condition is added, and the empty selection with an empty
		// argument array makes the query return every tag row in the table.
		if (comment != null)
		{
			where.append(Columns.KEY_TASK_COMMENT_ID).append(" = ? ");
			// The comment id is bound to the ? placeholder as a string argument rather than
			// concatenated into the SQL.
			values.add(String.valueOf(comment.getCommentID()));
		}

		try
		{
			// Passing null for the columns selects all of them, and no grouping, having or
			// ordering is given, so row order is whatever SQLite returns.
			cursor = getReadableDatabase().query(getTableName(), null, where.toString(), values.toArray(new String[] {}), null, null, null);
		}
		catch (Exception e)
		{
			Logger.Log(e, 4);
		}

		return cursor;
	}

	public synchronized List<TaskResourceCommentTag> getAll(TaskResourceComment comment)
	{
		// The list is created up front and returned on every path, so callers get an empty list,
		// never null, when the cursor is null or has no rows.
		List<TaskResourceCommentTag> tags = new ArrayList<TaskResourceCommentTag>();
		try
		{
			Cursor cursor = getAllCursor(comment);
			if (cursor != null)
			{
				try
				{
					// moveToFirst returns false on an empty result and skips the loop; the
					// do-while reads the first row before advancing with moveToNext.
					if (cursor.moveToFirst())
					{
						do
						{
							TaskResourceCommentTag tag = getEntityFromCursor(cursor);
							tags.add(tag);
						}
						while (cursor.moveToNext());
					}
				}
				finally
				{
					// The cursor is closed even when mapping a row throws, and errors from close
					// are swallowed so they do not replace the original exception.
					if (cursor != null)
					{
						try
						{
							cursor.close();
						}
						catch (Throwable t)
						{}
					}
				}
			}
		}
		catch (Exception e)
		{
			// After a logged error the tags mapped before the failure are still returned.
			Logger.Log(e, 5);
		}

		return tags;
	}

	public synchronized boolean delete(TaskResourceComment comment)
	{
		// Removes every tag of the given comment in one statement; the comment must be non-null
		// because its id is read directly.
		StringBuilder where = new StringBuilder();
		List<String> values = new ArrayList<String>();

		where.append(Columns.KEY_TASK_COMMENT_ID).append(" = ? ");
		values.add(String.valueOf(comment.getCommentID()));

		return delete(where.toString(), values.toArray(new String[] {}));
	}

	public synchronized boolean delete(TaskResourceCommentTag tag)
	{
		// Matches on the same comment id and position pair that the table's unique constraint
		// covers, so at most one row can be deleted.
		StringBuilder where = new StringBuilder();
		List<String> values = new ArrayList<String>();

		where.append(Columns.KEY_TASK_COMMENT_ID).append(" = ? ");
		values.add(String.valueOf(tag.getTaskCommentId()));
		where.append(" AND ").append(Columns.KEY_POSITION).append(" = ? ");
		values.add(String.valueOf(tag.getPosition()));

		return delete(where.toString(), values.toArray(new String[] {}));
	}

	/*************************************************************************************************************
	 * Local methods -- Inherited from BaseDB
	 * 
	 *************************************************************************************************************/
	@Override
	public synchronized ContentValues getContentValuesForEntity(TaskResourceCommentTag entity)
	{
		// Maps every column except the autoincrement _id, which SQLite assigns when the row is
		// inserted.
		ContentValues content = new ContentValues();

		content.put(Columns.KEY_TASK_COMMENT_ID, entity.getTaskCommentId());
		content.put(Columns.KEY_POSITION, entity.getPosition());
		content.put(Columns.KEY_USER_ID, entity.getUserId());
		content.put(Columns.KEY_USER_LOGIN, entity.getUserLogin());
		content.put(Columns.KEY_USER_NAME, entity.getUserName());
		content.put(Columns.KEY_USER_EMAIL, entity.getUserEmail());

		content.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_ID, entity.getBusinessEntityContactInfoDetailId());
		content.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_NAME, entity.getBusinessEntityContactInfoName());
		content.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DEPARTMENT, entity.getBusinessEntityContactInfoDepartment());
		content.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_TYPE, entity.getBusinessEntityContactInfoDetailContactType());
		content.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_ADDRESS, entity.getBusinessEntityContactInfoDetailContactAddress());
		content.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_IS_DEFAULT, entity.getBusinessEntityContactInfoDetailIsDefault());

		return content;
	}

	private Map<String, Integer> fillColumnIndexes(Cursor c)
	{
		// Each column's position is looked up by name in this cursor, so mapping does not depend
		// on the column order of the query; getColumnIndex gives -1 for a column the cursor lacks.
		Map<String, Integer> indexes = new HashMap<String, Integer>();

		indexes.put(Columns.KEY_ROW_ID, c.getColumnIndex(Columns.KEY_ROW_ID));
		indexes.put(Columns.KEY_TASK_COMMENT_ID, c.getColumnIndex(Columns.KEY_TASK_COMMENT_ID));
		indexes.put(Columns.KEY_POSITION, c.getColumnIndex(Columns.KEY_POSITION));
		indexes.put(Columns.KEY_USER_ID, c.getColumnIndex(Columns.KEY_USER_ID));
		indexes.put(Columns.KEY_USER_LOGIN, c.getColumnIndex(Columns.KEY_USER_LOGIN));
		indexes.put(Columns.KEY_USER_NAME, c.getColumnIndex(Columns.KEY_USER_NAME));
		indexes.put(Columns.KEY_USER_EMAIL, c.getColumnIndex(Columns.KEY_USER_EMAIL));

		indexes.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_ID, c.getColumnIndex(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_ID));
		indexes.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_NAME, c.getColumnIndex(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_NAME));
		indexes.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DEPARTMENT, c.getColumnIndex(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DEPARTMENT));
		indexes.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_TYPE, c.getColumnIndex(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_TYPE));
		indexes.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_ADDRESS, c.getColumnIndex(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_ADDRESS));
		indexes.put(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_IS_DEFAULT, c.getColumnIndex(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_IS_DEFAULT));

		return indexes;
	}

	@Override
	public synchronized TaskResourceCommentTag getEntityFromCursor(Cursor cursor)
	{
		TaskResourceCommentTag tag = null;

		// A null or closed cursor yields null; otherwise the current row is read, so the caller
		// must already have positioned the cursor on a row.
		if ((cursor != null) && (!cursor.isClosed()))
		{
			// The index map is rebuilt for every row mapped, since this method receives only the
			// cursor.
			Map<String, Integer> indexes = fillColumnIndexes(cursor);

			// Comment id and position are read as primitive ints because they form the tag's key;
			// the other columns go through DatabaseUtils helpers that return boxed values.
			int taskCommentId = cursor.getInt(indexes.get(Columns.KEY_TASK_COMMENT_ID));
			int position = cursor.getInt(indexes.get(Columns.KEY_POSITION));
			Integer userId = DatabaseUtils.getInt(cursor, indexes.get(Columns.KEY_USER_ID));
			String userLogin = DatabaseUtils.getString(cursor, indexes.get(Columns.KEY_USER_LOGIN));
			String userName = DatabaseUtils.getString(cursor, indexes.get(Columns.KEY_USER_NAME));
			String userEmail = DatabaseUtils.getString(cursor, indexes.get(Columns.KEY_USER_EMAIL));

			Integer businessEntityContactInfoDetailId = DatabaseUtils.getInt(cursor, indexes.get(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_ID));
			String businessEntityContactInfoName = DatabaseUtils.getString(cursor, indexes.get(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_NAME));
			Integer businessEntityContactInfoDepartment = DatabaseUtils.getInt(cursor, indexes.get(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DEPARTMENT));
			Integer businessEntityContactInfoDetailContactType = DatabaseUtils.getInt(cursor, indexes.get(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_TYPE));
			String businessEntityContactInfoDetailContactAddress = DatabaseUtils.getString(cursor, indexes.get(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_ADDRESS));
			Boolean businessEntityContactInfoDetailIsDefault = DatabaseUtils.getBooleanOrNull(cursor, indexes.get(Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_IS_DEFAULT));

			tag = new TaskResourceCommentTag(taskCommentId, position, 
					userId, userLogin, userName, userEmail, 
					businessEntityContactInfoDetailId, businessEntityContactInfoName, businessEntityContactInfoDepartment, 
					businessEntityContactInfoDetailContactType, businessEntityContactInfoDetailContactAddress, businessEntityContactInfoDetailIsDefault);
		}
		return tag;
	}

	/**
	 * IF NOT EXISTS lets alterTable call this during an upgrade without failing when the table
	 * already exists. The UNIQUE clause with ON CONFLICT REPLACE makes inserting an existing
	 * comment id and position pair delete the old row and insert the new one, which also gives it
	 * a new _id.
	 */
	@Override
	public synchronized void createTable(SQLiteDatabase database)
	{
		//@formatter:off
		String sql = "CREATE TABLE IF NOT EXISTS " + getTableName()
				+ " ("
				+ Columns.KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Columns.KEY_TASK_COMMENT_ID + " INTEGER NON NULL, "
				+ Columns.KEY_POSITION + " INTEGER NON NULL, " 
				+ Columns.KEY_USER_ID + " INTEGER, " 
				+ Columns.KEY_USER_LOGIN + " TEXT, " 
				+ Columns.KEY_USER_NAME + " TEXT, "
				+ Columns.KEY_USER_EMAIL + " TEXT, " 
				+ Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_ID + " INTEGER, "
				+ Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_NAME + " TEXT, "
				+ Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DEPARTMENT + " INTEGER, "
				+ Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_TYPE + " INTEGER, "
				+ Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_ADDRESS + " TEXT, "
				+ Columns.KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_IS_DEFAULT + " INTEGER, "
				+ " UNIQUE (" + Columns.KEY_TASK_COMMENT_ID + ", " + Columns.KEY_POSITION + ") ON CONFLICT REPLACE" 
				+ ")";
		//@formatter:on

		database.execSQL(sql);
	}

	/**
	 * No extra indexes are created; lookups by comment id can use the index SQLite builds for the
	 * UNIQUE constraint, whose leading column is task_comment_id.
	 */
	@Override
	public synchronized void createIndexes(SQLiteDatabase db)
	{}

	@Override
	public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// The inherited upgrade steps run first, then the table is created for databases older
		// than version 31; an upgrade from 30 creates it, while one from 31 or later leaves it
		// untouched.
		super.alterTable(db, oldVersion, newVersion);
		if (oldVersion < 31)
		{
			createTable(db);
		}
	}

	@Override
	public String getTableName()
	{
		return "task_resource_comment_tag";
	}

	/** Columns in task resource comment tag table */
	public static class Columns
	{
		/**
		 * _id is the autoincrement primary key of each tag row and is not copied into the entity.
		 */
		public static final String KEY_ROW_ID = "_id";
		/**
		 * task_comment_id and position together form the unique key of a tag row.
		 */
		public static final String KEY_TASK_COMMENT_ID = "task_comment_id";
		public static final String KEY_POSITION = "position";
		public static final String KEY_USER_ID = "user_id";
		public static final String KEY_USER_LOGIN = "user_login";
		public static final String KEY_USER_NAME = "user_name";
		public static final String KEY_USER_EMAIL = "user_email";

		public static final String KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_ID = "business_entity_contact_info_detail_id";
		public static final String KEY_BUSINESS_ENTITY_CONTACT_INFO_NAME = "business_entity_contact_info_name";
		public static final String KEY_BUSINESS_ENTITY_CONTACT_INFO_DEPARTMENT = "business_entity_contact_info_department";
		public static final String KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_TYPE = "business_entity_contact_info_detail_contact_type";
		public static final String KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_ADDRESS = "business_entity_contact_info_detail_contact_address";
		public static final String KEY_BUSINESS_ENTITY_CONTACT_INFO_DETAIL_CONTACT_IS_DEFAULT = "business_entity_contact_info_detail_contact_is_default";
	}
}
