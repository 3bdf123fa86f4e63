/*
 * Maps task status change records to and from the task_status_change_history table, defines that
 * table and an index on the action date, and counts matching changes over a date range.
 * getContentValuesForEntity and getEntityFromCursor are inverse column mappings, so a column added
 * in createTable must be added to both. The status is kept as one character: written from the
 * status code and read back from the first character of the stored text.
 * getCountTaskTypeFromPeriod opens a readable database per call and always closes its cursor and
 * database before returning.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.dornevan.components.taskmanagement.db.interfaces.ITaskStatusChangeHistoryDB;
import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.system.Logger;

import java.util.Locale;

public class TaskStatusChangeHistoryDB extends BaseDB<TaskStatusChangeHistory> implements ITaskStatusChangeHistoryDB {

	/**
	 * Column names shared by the table definition, both mappers, the index and the count query.
	 */
	public static class TaskStatusChangeHistoryColumns {

		public static final String ACTION_DATE_AS_EPOCH = "action_date_as_epoch";
		public static final String ACTION_USER_ID = "action_user_id";
		public static final String ACTION_USER_NAME = "action_user_name";
		public static final String COMPANY_ID = "company_id";
		public static final String TASK_ID = "task_id";
		public static final String TASK_STATUS = "task_status";
	}

	public TaskStatusChangeHistoryDB(final Context context) {
		super(context);
	}

    @Override
    public ContentValues getContentValuesForEntity(final TaskStatusChangeHistory entity) {
        final ContentValues values = new ContentValues();

        values.put(TaskStatusChangeHistoryColumns.ACTION_DATE_AS_EPOCH, entity.getActionDateAsEpoch());
        values.put(TaskStatusChangeHistoryColumns.ACTION_USER_ID, entity.getActionUserId());
        values.put(TaskStatusChangeHistoryColumns.ACTION_USER_NAME, entity.getActionUserName());
        values.put(TaskStatusChangeHistoryColumns.COMPANY_ID, entity.getCompanyId());
        values.put(TaskStatusChangeHistoryColumns.TASK_ID, entity.getTaskId());
        // Stored as text so it matches the CHAR(1) column and the string argument bound in
        // getCountTaskTypeFromPeriod.
        values.put(TaskStatusChangeHistoryColumns.TASK_STATUS, String.valueOf(entity.getStatus().getCode()));

        return values;
    }

    @Override
    public TaskStatusChangeHistory getEntityFromCursor(final Cursor cursor) {
		TaskStatusChangeHistory history = null;

		if ((cursor != null) && (cursor.getCount() > 0)) {
			history = new TaskStatusChangeHistory();

            history.setActionDateAsEpoch(cursor.getLong(cursor.getColumnIndex(TaskStatusChangeHistoryColumns.ACTION_DATE_AS_EPOCH)));
            history.setActionUserId(cursor.getInt(cursor.getColumnIndex(TaskStatusChangeHistoryColumns.ACTION_USER_ID)));
            history.setActionUserName(cursor.getString(cursor.getColumnIndex(TaskStatusChangeHistoryColumns.ACTION_USER_NAME)));
            history.setCompanyId(cursor.getInt(cursor.getColumnIndex(TaskStatusChangeHistoryColumns.COMPANY_ID)));
            history.setTaskId(cursor.getInt(cursor.getColumnIndex(TaskStatusChangeHistoryColumns.TASK_ID)));
            // Needs a non-empty status value, because charAt(0) throws on an empty string.
            history.setStatus(TaskStatus.from(cursor.getString(cursor.getColumnIndex(TaskStatusChangeHistoryColumns.TASK_STATUS)).charAt(0)));
		}

		return history;
	}

    @Override
    public void createTable(final SQLiteDatabase database) {
        // _id is generated by SQLite; the entity does not map it, so records carry no row id.
        final String sql = String.format("CREATE TABLE %s " +
                        "(" +
                            "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                            "%s INT, " +
                            "%s INT, " +
                            "%s TEXT, " +
                            "%s INT, " +
                            "%s INT, " +
                            "%s CHAR(1)" +
                        ")",
                getTableName(),
                TaskStatusChangeHistoryColumns.ACTION_DATE_AS_EPOCH,
                TaskStatusChangeHistoryColumns.ACTION_USER_ID,
                TaskStatusChangeHistoryColumns.ACTION_USER_NAME,
                TaskStatusChangeHistoryColumns.COMPANY_ID,
                TaskStatusChangeHistoryColumns.TASK_ID,
                TaskStatusChangeHistoryColumns.TASK_STATUS);

        database.execSQL(sql);
    }

    @Override
    public void createIndexes(final SQLiteDatabase database) {
        // Serves the BETWEEN range on the action date in getCountTaskTypeFromPeriod.
        final String sql = String.format(Locale.US, "CREATE INDEX idx_task_status_change_action_date on %s(%s)",
                getTableName(),
                TaskStatusChangeHistoryColumns.ACTION_DATE_AS_EPOCH);

        database.execSQL(sql);
    }

	@Override
	public int getCountTaskTypeFromPeriod(final long fromDate, final long toDate, final int companyId, final char status) {
		Cursor cursor = null;
		int count = 0;
		SQLiteDatabase db = null;

		try {
			db = getReadableDatabase();

			// Order must match the placeholders: company, status, then the two range ends.
			final String[] whereArgs =
				new String[] { String.valueOf(companyId), String.valueOf(status), String.valueOf(fromDate), String.valueOf(toDate) };

			// The queryNumEntries overload that takes selection arguments is only used above API
			// 10; older devices run an equivalent COUNT(*) query.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                count = (int)DatabaseUtils.queryNumEntries(
                        db,
                        getTableName(),
                        TaskStatusChangeHistoryColumns.COMPANY_ID + " = ? and " +
                                TaskStatusChangeHistoryColumns.TASK_STATUS + " = ? and " +
                                TaskStatusChangeHistoryColumns.ACTION_DATE_AS_EPOCH + " BETWEEN ? and ?",
                        whereArgs);
			}
			else {
                cursor = db.rawQuery("SELECT COUNT(*) FROM " + getTableName() + " t WHERE t." +
                        TaskStatusChangeHistoryColumns.COMPANY_ID + " = ? and t." +
                        TaskStatusChangeHistoryColumns.TASK_STATUS + " = ? and t." +
                        TaskStatusChangeHistoryColumns.ACTION_DATE_AS_EPOCH + " BETWEEN ? and ?", whereArgs);
                // COUNT(*) always returns exactly one row, so the first row holds the total.
                cursor.moveToFirst();
                count = cursor.getInt(0);
			}

		}
		catch (final Exception e) {
			// Any failure is logged and the method returns 0, since count is only set after a
			// query succeeds.
			Logger.Log(e, 5);
		}
		finally {
			// Runs on success and on failure, closing the cursor before the database it came from.
			if ((cursor != null) && (!cursor.isClosed())) {
				cursor.close();
			}
			if (db != null) {
				MyTeamDBUtils.close(db);
			}
		}
		return count;
	}

    @Override
    public String getTableName() {
        return "task_status_change_history";
    }
}
