/*
 * Maps task types to and from the task_types table, creates and upgrades that table, and loads
 * task types by id, by company or in full. task_type_id is the primary key and comes from the
 * entity, not from SQLite. alterTable adds the isEnabled, isWorkOrder and container_id columns in
 * version order to older tables, while createTable already includes them for new ones. The list
 * queries share getTaskTypes, which opens a readable database, maps every row with
 * getEntityFromCursor and closes everything. Most methods are synchronized on the instance;
 * getAllFromCompany, getAll and getTaskTypes are not.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.ITaskTypeDB;
import com.dornevan.components.taskmanagement.dos.Priority;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.CharUtils;

public class TaskTypeDB extends BaseDB<TaskType> implements ITaskTypeDB {

    /**
     * Column names shared by the schema, the upgrade steps, both mappers and the queries.
     */
    public static class TaskTypeColumns {

        public static final String TASK_TYPE_ID = "task_type_id";
        public static final String COMPANY_ID = "company_id";
        public static final String ESTIMATED_TIME = "estimated_time";
        public static final String PRIORITY = "priority";
        public static final String ALL_DAY_TASK = "all_day_task";
        public static final String ORIGIN = "origin";
        public static final String TASK_TYPE_COLOR = "task_type_color";
        public static final String TASK_TYPE_NUMBER = "task_type_number";
        public static final String DESCRIPTION = "description";
        public static final String IS_ENABLED = "isEnabled";
        public static final String IS_WORK_ORDER = "isWorkOrder";
        public static final String CONTAINER_ID = "container_id";
    }

	public TaskTypeDB(final Context context) {
		super(context);
	}

    @Override
    public synchronized void createTable(final SQLiteDatabase database) {
        // Already includes the three columns that alterTable adds, so a fresh table needs no
        // upgrade steps.
        final String sql = String.format("CREATE TABLE %s " +
                                            "(" +
                                            "%s INT NOT NULL PRIMARY KEY, " +
                                            "%s INT, " +
                                            "%s INT, " +
                                            "%s INT, " +
                                            "%s INT, " +
                                            "%s CHAR(1), " +
                                            "%s TEXT, " +
                                            "%s INT, " +
                                            "%s TEXT," +
                                            "%s INT," +
                                            "%s INT," +
                                            "%s INT" +
                                            ")",
                getTableName(),
                TaskTypeColumns.TASK_TYPE_ID,
                TaskTypeColumns.COMPANY_ID,
                TaskTypeColumns.ESTIMATED_TIME,
                TaskTypeColumns.PRIORITY,
                TaskTypeColumns.ALL_DAY_TASK,
                TaskTypeColumns.ORIGIN,
                TaskTypeColumns.TASK_TYPE_COLOR,
                TaskTypeColumns.TASK_TYPE_NUMBER,
                TaskTypeColumns.DESCRIPTION,
                TaskTypeColumns.IS_ENABLED,
                TaskTypeColumns.IS_WORK_ORDER,
                TaskTypeColumns.CONTAINER_ID);

        database.execSQL(sql);
    }

    @Override
    public void alterTable(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Runs the inherited upgrade steps before the ones for this table.
        super.alterTable(database, oldVersion, newVersion);

        // Each step depends only on oldVersion, so upgrades run cumulatively: from 21 all three
        // columns are added, from 24 only isWorkOrder and container_id, from 26 only container_id.
        if (oldVersion < 22) {
            database.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + TaskTypeColumns.IS_ENABLED + " INTEGER ");
        }

        if (oldVersion < 25) {
            database.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + TaskTypeColumns.IS_WORK_ORDER + " INTEGER ");
        }

        if (oldVersion < 27) {
            database.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN " + TaskTypeColumns.CONTAINER_ID + " INTEGER ");
        }
    }

    @Override
    public synchronized void createIndexes(final SQLiteDatabase database) {}

    @Override
    public synchronized ContentValues getContentValuesForEntity(final TaskType entity) {
		final ContentValues values = new ContentValues();

        values.put(TaskTypeColumns.TASK_TYPE_ID, entity.getTaskTypeId());
        values.put(TaskTypeColumns.COMPANY_ID, entity.getCompanyId());
        values.put(TaskTypeColumns.ESTIMATED_TIME, entity.getEstimatedTime());
        values.put(TaskTypeColumns.PRIORITY, entity.getPriority().getCode());
        // Stored as 1 or 0 so getEntityFromCursor can read it back as an int.
        values.put(TaskTypeColumns.ALL_DAY_TASK, BooleanUtils.toIntegerObject(entity.isAllDayTask()));
        // Stored as one-character text, matching the CHAR(1) column.
        values.put(TaskTypeColumns.ORIGIN, CharUtils.toString(entity.getOrigin()));
        values.put(TaskTypeColumns.TASK_TYPE_COLOR, entity.getTaskTypeColor());
        values.put(TaskTypeColumns.TASK_TYPE_NUMBER, entity.getTaskTypeNumber());
        values.put(TaskTypeColumns.DESCRIPTION, entity.getDescription());
        values.put(TaskTypeColumns.IS_ENABLED, entity.isEnabled());
        values.put(TaskTypeColumns.IS_WORK_ORDER, entity.isWorkOrder());
        values.put(TaskTypeColumns.CONTAINER_ID, entity.getContainerId());

        return values;
    }

    @Override
    public synchronized TaskType getEntityFromCursor(final Cursor cursor) {
		TaskType taskType = null;

		if ((cursor != null) && (cursor.getCount() > 0)) {
            taskType = new TaskType();

            taskType.setTaskTypeId(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.TASK_TYPE_ID)));
            taskType.setCompanyId(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.COMPANY_ID)));
            taskType.setEstimatedTime(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.ESTIMATED_TIME)));
            taskType.setPriority(Priority.from(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.PRIORITY))));
            // Any non-zero value counts as true here, while isEnabled and isWorkOrder below count
            // only 1 as true: a stored 2 reads as all-day but not enabled.
            taskType.setAllDayTask(BooleanUtils.toBoolean(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.ALL_DAY_TASK))));
            // CharUtils.toChar rejects a null or empty string, so every row needs an origin value.
            taskType.setOrigin(CharUtils.toChar(cursor.getString(cursor.getColumnIndex(TaskTypeColumns.ORIGIN))));
            taskType.setTaskTypeColor(cursor.getString(cursor.getColumnIndex(TaskTypeColumns.TASK_TYPE_COLOR)));
            taskType.setTaskTypeNumber(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.TASK_TYPE_NUMBER)));
            taskType.setDescription(cursor.getString(cursor.getColumnIndex(TaskTypeColumns.DESCRIPTION)));
            // Rows that existed before alterTable added these columns hold NULL, which getInt
            // reads as 0, so they load as not enabled, not a work order and with container id 0.
            taskType.setEnabled(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.IS_ENABLED)) == 1 ? true : false);
            taskType.setWorkOrder(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.IS_WORK_ORDER)) == 1 ? true : false);
            taskType.setContainerId(cursor.getInt(cursor.getColumnIndex(TaskTypeColumns.CONTAINER_ID)));
		}

		return taskType;
	}

	@Override
	public synchronized TaskType getTaskTypeWithID(final int taskTypeID) {

		TaskType t = null;
		SQLiteDatabase database = null;
		Cursor c = null;

		try {

			database = this.getReadableDatabase();

            // task_type_id is the primary key, so at most one row matches and the ordering has no
            // effect.
            final String sql = String.format("select * from %s where %s = ? order by %s", getTableName(), TaskTypeColumns.TASK_TYPE_ID, TaskTypeColumns.DESCRIPTION);
            final String[] whereArgs = {String.valueOf(taskTypeID)};

			c = database.rawQuery(sql.toString(), whereArgs);

			// moveToNext places the cursor on the first row before mapping it.
			if (c != null && c.moveToNext()) {
                t = getEntityFromCursor(c);
			}

		} catch (final Exception e) {
			// Errors are logged and null is returned, the same result as when no row matches.
			Logger.Log(e, 5);
		}
		finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (database != null) {
				MyTeamDBUtils.close(database);
			}
		}

		return t;
	}

	@Override
	public synchronized void delete(final TaskType taskType) {

		final String[] taskTypesWhereClauseArgs = {String.valueOf(taskType.getTaskTypeId())};
		final String taskTypesWhereClause = String.format("%s = ?", TaskTypeColumns.TASK_TYPE_ID);

        // Delegates to the inherited delete that takes a where clause and arguments.
        delete(taskTypesWhereClause, taskTypesWhereClauseArgs);
	}

	@Override
	public List<TaskType> getAllFromCompany(final int companyID, final int[] taskTypeIDs, final Boolean isEnabled) {
        final StringBuilder sb = new StringBuilder();
        final List<String> args = new ArrayList<>();

        // The company filter is always present and bound as the first argument.
        sb.append("select * from ").append(getTableName()).append(" where ").append(TaskTypeColumns.COMPANY_ID).append("  = ? ");

        args.add(String.valueOf(companyID));

        if (isEnabled != null) {
            sb.append(" AND ").append(TaskTypeColumns.IS_ENABLED).append(" = ? ");

            // Only bound when isEnabled is given; with null, enabled and disabled task types are
            // both returned.
            args.add(String.valueOf(isEnabled ? 1 : 0));
        }

        // Also include the given task types, even if they are disabled
        if (taskTypeIDs != null && taskTypeIDs.length > 0) {
            // AND binds tighter than OR, so the condition reads (company AND enabled) OR id IN
            // (...), and the listed ids are returned even when they belong to another company. For
            // example, company 5, isEnabled true and ids {7, 9} give "company_id = ? AND isEnabled
            // = ? OR task_type_id IN ( 7,9)" with arguments "5" and "1". The ids are written into
            // the SQL as integers, not bound.
            sb.append(" OR ").append(TaskTypeColumns.TASK_TYPE_ID).append(" IN ( ").append(taskTypeIDs[0]);

            for (int i = 1; i < taskTypeIDs.length; i++) {
                sb.append(",").append(taskTypeIDs[i]);
            }
            sb.append(") ");
        }

		// Plain ordering by description, unlike getAll, which sorts without regard to case.
		sb.append(" order by ").append(TaskTypeColumns.DESCRIPTION);

        return getTaskTypes(sb.toString(), args.toArray(new String[args.size()]));
	}

	@Override
	public List<TaskType> getAll() {
        // UPPER makes the sort ignore case, so "apple" and "Apple" sort together.
        final String sql = String.format("select * from %s order by UPPER(%s)", getTableName(), TaskTypeColumns.DESCRIPTION);

		return getTaskTypes(sql, null);
	}

    /**
     * Runs the given query, maps each row in cursor order and always returns a list, never null.
     */
    private List<TaskType> getTaskTypes(final String sql, final String[] whereArgs) {
        final List<TaskType> taskTypes = new ArrayList<>();

		SQLiteDatabase database = null;
		Cursor c = null;

		try {
			database = this.getReadableDatabase();
			c = database.rawQuery(sql, whereArgs);

			if (c != null && c.getCount() > 0) {
				while(c.moveToNext()) {
                    taskTypes.add(getEntityFromCursor(c));
				}
			}
		}
		catch (final Exception e) {
			// On failure the list holds only the rows mapped before the error, possibly none.
			Logger.Log(e, 5);
		}
		finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
			if (database != null) {
				MyTeamDBUtils.close(database);
			}
		}

		return taskTypes;
    }

    @Override
    public String getTableName() {
        return "task_types";
    }
}
