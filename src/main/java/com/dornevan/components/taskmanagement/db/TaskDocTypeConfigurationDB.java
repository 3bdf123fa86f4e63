/*
 * Keeps per-task document type configuration rows in a SQLite table and converts between
 * TaskDocTypeConfiguration objects and rows. getContentValuesForEntity maps an object to column
 * values, and getEntityFromCursor maps the cursor's current row back, finding column positions by
 * name for each row. getAll reads one task's rows in _id order through the private getAllCursor.
 * The three delete methods all end in a single IN-list delete on task_id. The delete methods and
 * getAll are synchronized on the instance, and their errors are logged and come back as an empty
 * list or a count of 0.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.system.Logger;
import com.dornevan.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Table controlling allowed/disallowed document types in Task-Documents context
// Each record represents either positive or negative configuration of doc types
public class TaskDocTypeConfigurationDB extends BaseDB<TaskDocTypeConfiguration> {

    /**
     * The constants are private, so only the enclosing class uses them. Changing a value here
     * changes the schema, the written values and the reads together. A table that already exists
     * on a device keeps its old column names, because createTable only creates a missing table.
     */
    public static class Columns {
        private static final String KEY_ROW_ID = "_id";
        private static final String KEY_TASK_ID = "task_id";
        private static final String KEY_TASK_DOC_TYPE_CONFIGURATION_ID = "task_doc_type_configuration_id";
        private static final String KEY_DOC_TYPE_ID = "doc_type_id";
        private static final String KEY_IS_ENABLED = "is_enabled";
        private static final String KEY_IS_REQUIRED = "is_required";
        private static final String KEY_CONFIGURATION_TYPE = "configuration_type";
        private static final String KEY_TASK_STATUS = "task_status";
        private static final String KEY_TASK_USER_STATUS = "task_user_status";
        private static final String KEY_USER_ID = "user_id";
        private static final String KEY_DEVICE_ID = "device_id";

        // Denormalized doc type data
        private static final String KEY_DOC_TYPE_NAME = "doc_type_name";
        private static final String KEY_DOC_TYPE_CODE = "doc_type_code";
        private static final String KEY_DOC_TYPE_SHORT_NAME = "doc_type_short_name";
    }

    public TaskDocTypeConfigurationDB(Context context) {
        super(context);
    }

    /**
     * The UNIQUE (task_id, task_doc_type_configuration_id) clause in createTable gives SQLite an
     * implicit index led by task_id. SQLite can use that index for the task_id lookups and deletes
     * in this class.
     */
    @Override
    public void createIndexes(SQLiteDatabase db) {
        // No indexes required at the moment
    }

    @Override
    public String getTableName() {
        return "task_doc_types_configuration";
    }

    /**
     * Deletes every row whose task_id is in the array and returns how many rows were removed. Null
     * or empty input returns 0 without opening the database. The ids are joined with commas
     * straight into the SQL text rather than bound as arguments, so ids {5, 9} give the clause
     * task_id IN(5,9). If opening the database or the delete throws, the exception is logged and 0
     * is returned.
     */
    public synchronized int deleteFromTaskLocalIds(long[] taskLocalIDs) {
        int deleteCount = 0;

        if (taskLocalIDs != null && taskLocalIDs.length > 0) {
            // Build IN condition over task ids
            StringBuilder builder = new StringBuilder();
            builder.append(Columns.KEY_TASK_ID).append(" IN(").append(ArrayUtils.join(",", taskLocalIDs)).append(")");

            try {
                SQLiteDatabase sqlDatabase = getWritableDatabase();
                deleteCount = sqlDatabase.delete(getTableName(), builder.toString(), null);
            } catch (Exception ex) {
                Logger.Log(ex, 4);
            }
        }

        return deleteCount;
    }

    /**
     * Calling the synchronized array version from here is allowed, because Java monitors are
     * reentrant for the same thread on the same instance.
     */
    public synchronized int deleteFromTaskLocalId(long taskLocalID) {
        return deleteFromTaskLocalIds(new long[]{taskLocalID});
    }

    /**
     * Collects each task's local id in list order and deletes them all in one statement. A null or
     * empty list returns 0. A null element throws NullPointerException here, outside any try
     * block, so that exception reaches the caller.
     */
    public synchronized int deleteAllFrom(List<Task> tasks) {
        int deleteCount = 0;

        if (tasks != null && !tasks.isEmpty()) {
            List<Long> localIDs = new ArrayList<Long>();

            for (Task currentTask : tasks) {
                localIDs.add(currentTask.getTaskLocalID());
            }

            long[] longArray = ArrayUtils.toLongArray(localIDs);

            deleteCount = deleteFromTaskLocalIds(longArray);
        }

        return deleteCount;
    }

    /**
     * Returns the task's rows as entities ordered by _id. Any exception, including a
     * NullPointerException from a null task, is logged, and the rows collected before it are
     * returned. The result is therefore never null but may be partial. The finally block closes
     * the cursor on every path.
     */
    public synchronized List<TaskDocTypeConfiguration> getAll(Task task) {
        List<TaskDocTypeConfiguration> records = new ArrayList<TaskDocTypeConfiguration>();

        Cursor cursor = null;

        try {
            // The column name is written out here rather than taken from Columns.KEY_TASK_ID, so
            // the two must be kept equal. The bound string is compared against an INTEGER column,
            // and SQLite's affinity rules let "42" match task_id 42.
            String selectionLines = "task_id = ? ";
            String[] selectionLinesData = new String[]{
                    String.valueOf(task.getTaskLocalID())
            };
            String orderBy = "_id ASC";

            cursor = getAllCursor(selectionLines, selectionLinesData, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TaskDocTypeConfiguration currentRecord = getEntityFromCursor(cursor);

                    records.add(currentRecord);
                }
                while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Logger.Log(ex, 5);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return records;
    }

    /**
     * Queries all columns, since the projection is null. It returns an open cursor, or null if
     * opening or querying failed. The caller owns the cursor and must close it.
     */
    private synchronized Cursor getAllCursor(String whereStr, String[] whereArgs, String orderBy) {
        Cursor cResult = null;

        try {
            SQLiteDatabase sqlDatabase = getReadableDatabase();

            cResult = sqlDatabase.query(getTableName(), null, whereStr, whereArgs, null, null, orderBy);
        } catch (Exception ex) {
            Logger.Log(ex, 4);
        }

        return cResult;
    }

    /**
     * _id is left out, so SQLite assigns one on insert. Because of the UNIQUE ... ON CONFLICT
     * REPLACE constraint, inserting a row whose task_id and task_doc_type_configuration_id match
     * an existing row deletes that row and stores this one under a new _id.
     */
    @Override
    public ContentValues getContentValuesForEntity(TaskDocTypeConfiguration taskDocTypeConfiguration) {
        ContentValues defaultValues = new ContentValues();

        defaultValues.put(Columns.KEY_TASK_DOC_TYPE_CONFIGURATION_ID, taskDocTypeConfiguration.getTaskDocTypeConfigurationId());
        defaultValues.put(Columns.KEY_TASK_ID, taskDocTypeConfiguration.getTaskLocalId());
        defaultValues.put(Columns.KEY_DOC_TYPE_ID, taskDocTypeConfiguration.getDocTypeId());
        // SQLite stores these booleans as 1 or 0. getEntityFromCursor turns them back into true
        // only for 1.
        defaultValues.put(Columns.KEY_IS_ENABLED, taskDocTypeConfiguration.isEnabled());
        defaultValues.put(Columns.KEY_IS_REQUIRED, taskDocTypeConfiguration.isRequired());
        defaultValues.put(Columns.KEY_CONFIGURATION_TYPE, taskDocTypeConfiguration.getConfigurationType());

        // Store task status as character
        String taskStatusCharacter = null;
        // A null status is stored as SQL NULL, and a status such as 'P' is stored as the
        // one-character string "P".
        if (taskDocTypeConfiguration.getTaskStatus() != null) {
            taskStatusCharacter = String.valueOf(taskDocTypeConfiguration.getTaskStatus());
        }
        defaultValues.put(Columns.KEY_TASK_STATUS, taskStatusCharacter);

        // Store task user status as character
        String taskUserStatusCharacter = null;
        if (taskDocTypeConfiguration.getTaskUserStatus() != null) {
            taskUserStatusCharacter = String.valueOf(taskDocTypeConfiguration.getTaskUserStatus());
        }
        defaultValues.put(Columns.KEY_TASK_USER_STATUS, taskUserStatusCharacter);
        defaultValues.put(Columns.KEY_USER_ID, taskDocTypeConfiguration.getUserId());
        defaultValues.put(Columns.KEY_DEVICE_ID, taskDocTypeConfiguration.getDeviceId());

        // Denormalized fields
        defaultValues.put(Columns.KEY_DOC_TYPE_NAME, taskDocTypeConfiguration.getDocTypeName());
        defaultValues.put(Columns.KEY_DOC_TYPE_CODE, taskDocTypeConfiguration.getDocTypeCode());
        defaultValues.put(Columns.KEY_DOC_TYPE_SHORT_NAME, taskDocTypeConfiguration.getDocTypeShortName());

        return defaultValues;
    }

    /**
     * getColumnIndex gives -1 for a name the cursor lacks. Every key is always put, so unboxing a
     * get result never meets null. getEntityFromCursor calls this once per row, so the lookups are
     * repeated for each entity.
     */
    private Map<String, Integer> fillColumnIndexes(Cursor readCursor) {
        Map<String, Integer> result = new HashMap<String, Integer>();

        // Main identification fields
        result.put(Columns.KEY_ROW_ID, readCursor.getColumnIndex(Columns.KEY_ROW_ID));
        result.put(Columns.KEY_TASK_ID, readCursor.getColumnIndex(Columns.KEY_TASK_ID));
        result.put(Columns.KEY_TASK_DOC_TYPE_CONFIGURATION_ID, readCursor.getColumnIndex(Columns.KEY_TASK_DOC_TYPE_CONFIGURATION_ID));
        result.put(Columns.KEY_DOC_TYPE_ID, readCursor.getColumnIndex(Columns.KEY_DOC_TYPE_ID));

        // Other service fields
        result.put(Columns.KEY_IS_ENABLED, readCursor.getColumnIndex(Columns.KEY_IS_ENABLED));
        result.put(Columns.KEY_IS_REQUIRED, readCursor.getColumnIndex(Columns.KEY_IS_REQUIRED));
        result.put(Columns.KEY_CONFIGURATION_TYPE, readCursor.getColumnIndex(Columns.KEY_CONFIGURATION_TYPE));
        result.put(Columns.KEY_TASK_STATUS, readCursor.getColumnIndex(Columns.KEY_TASK_STATUS));
        result.put(Columns.KEY_TASK_USER_STATUS, readCursor.getColumnIndex(Columns.KEY_TASK_USER_STATUS));

        result.put(Columns.KEY_USER_ID, readCursor.getColumnIndex(Columns.KEY_USER_ID));
        result.put(Columns.KEY_DEVICE_ID, readCursor.getColumnIndex(Columns.KEY_DEVICE_ID));

        // De-normalized data
        result.put(Columns.KEY_DOC_TYPE_NAME, readCursor.getColumnIndex(Columns.KEY_DOC_TYPE_NAME));
        result.put(Columns.KEY_DOC_TYPE_CODE, readCursor.getColumnIndex(Columns.KEY_DOC_TYPE_CODE));
        result.put(Columns.KEY_DOC_TYPE_SHORT_NAME, readCursor.getColumnIndex(Columns.KEY_DOC_TYPE_SHORT_NAME));

        return result;
    }

    @Override
    public TaskDocTypeConfiguration getEntityFromCursor(Cursor readCurose) {
        TaskDocTypeConfiguration taskDocTypeConfiguration = null;
        if (readCurose != null && !readCurose.isClosed()) {
            taskDocTypeConfiguration = new TaskDocTypeConfiguration();

            Map<String, Integer> columnIds = fillColumnIndexes(readCurose);

            // Main identification fields
            taskDocTypeConfiguration.setRowId(readCurose.getLong(columnIds.get(Columns.KEY_ROW_ID)));
            taskDocTypeConfiguration.setTaskLocalId(readCurose.getInt(columnIds.get(Columns.KEY_TASK_ID)));
            taskDocTypeConfiguration.setTaskDocTypeConfigurationId(readCurose.getInt(columnIds.get(Columns.KEY_TASK_DOC_TYPE_CONFIGURATION_ID)));
            taskDocTypeConfiguration.setDocTypeId(readCurose.getInt(columnIds.get(Columns.KEY_DOC_TYPE_ID)));

            // Other service fields
            taskDocTypeConfiguration.setEnabled(readCurose.getInt(columnIds.get(Columns.KEY_IS_ENABLED)) == 1);
            taskDocTypeConfiguration.setRequired(readCurose.getInt(columnIds.get(Columns.KEY_IS_REQUIRED)) == 1);
            taskDocTypeConfiguration.setConfigurationType(readCurose.getString(columnIds.get(Columns.KEY_CONFIGURATION_TYPE)));

            // De-normalized data
            // This data is expected to be available always - so no null checks applied
            taskDocTypeConfiguration.setDocTypeName(readCurose.getString(columnIds.get(Columns.KEY_DOC_TYPE_NAME)));
            taskDocTypeConfiguration.setDocTypeCode(readCurose.getString(columnIds.get(Columns.KEY_DOC_TYPE_CODE)));
            taskDocTypeConfiguration.setDocTypeShortName(readCurose.getString(columnIds.get(Columns.KEY_DOC_TYPE_SHORT_NAME)));

            // Read task status
            String taskStatusCharacterStr = readCurose.getString(columnIds.get(Columns.KEY_TASK_STATUS));
            Character taskStatusCharacter = null;
            if (!TextUtils.isEmpty(taskStatusCharacterStr)) {
                taskStatusCharacter = Character.valueOf(taskStatusCharacterStr.charAt(0));
            }
            taskDocTypeConfiguration.setTaskStatus(taskStatusCharacter);

            // Read task user status
            String taskUserStatusCharacterStr = readCurose.getString(columnIds.get(Columns.KEY_TASK_USER_STATUS));
            Character taskUserStatusCharacter = null;
            if (!TextUtils.isEmpty(taskUserStatusCharacterStr)) {
                taskUserStatusCharacter = Character.valueOf(taskUserStatusCharacterStr.charAt(0));
            }
            taskDocTypeConfiguration.setTaskUserStatus(taskUserStatusCharacter);

            // Read user id & device id, handle null values
            int columnPositionForUserId = columnIds.get(Columns.KEY_USER_ID);
            // These columns are nullable. The setter is skipped for SQL NULL or a missing column
            // (-1), which leaves the value a new entity starts with.
            if (columnPositionForUserId > -1 && !readCurose.isNull(columnPositionForUserId)) {
                taskDocTypeConfiguration.setUserId(readCurose.getInt(columnPositionForUserId));
            }

            int columnPositionForDeviceId = columnIds.get(Columns.KEY_DEVICE_ID);
            if (columnPositionForDeviceId > -1 && !readCurose.isNull(columnPositionForDeviceId)) {
                taskDocTypeConfiguration.setDeviceId(readCurose.getInt(columnPositionForDeviceId));
            }
        }

        return taskDocTypeConfiguration;
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS makes this call do nothing when the table already exists. The UNIQUE pair
        // with REPLACE keeps at most one row per task and configuration id, so a second write for
        // task 7, configuration 3 replaces the first.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + getTableName()
                + " ("
                + Columns.KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Columns.KEY_TASK_ID + " INTEGER NOT NULL, "
                + Columns.KEY_TASK_DOC_TYPE_CONFIGURATION_ID + " INTEGER NOT NULL, "
                + Columns.KEY_DOC_TYPE_ID + " INTEGER NOT NULL, "

                // Denormalized doc type data
                + Columns.KEY_DOC_TYPE_NAME + " TEXT, "
                + Columns.KEY_DOC_TYPE_CODE + " TEXT, "
                + Columns.KEY_DOC_TYPE_SHORT_NAME + " TEXT, "

                // Positive / negative configuration flag
                + Columns.KEY_IS_ENABLED + " INTEGER NOT NULL, "
                + Columns.KEY_IS_REQUIRED + " INTEGER NOT NULL, "
                + Columns.KEY_CONFIGURATION_TYPE + " TEXT NOT NULL, "
                + Columns.KEY_TASK_STATUS + " TEXT, "
                + Columns.KEY_TASK_USER_STATUS + " TEXT, "
                + Columns.KEY_USER_ID + " INTEGER, "
                + Columns.KEY_DEVICE_ID + " INTEGER, "

                // Constraints
                + " UNIQUE (" + Columns.KEY_TASK_ID + ", " + Columns.KEY_TASK_DOC_TYPE_CONFIGURATION_ID + ") ON CONFLICT REPLACE "
                + ")";
        database.execSQL(sql);
    }
}
