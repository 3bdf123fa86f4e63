/*
 * Keeps a flattened per-task view of task documents in a SQLite table: task ids, document and doc
 * type details, creator and device data, and status fields in one row. getContentValuesForEntity
 * and getEntityFromCursor convert between TaskDocumentNormalized objects and rows, and
 * getEntityFromCursor finds column positions by name for each row. getAll reads one task's rows in
 * _id order through the private getAllCursor. The three delete methods all end in a single IN-list
 * delete on task_local_id. Numeric columns that may be NULL are read only when present, and each
 * task holds at most one row per doc_answer_id because of the table's UNIQUE ... ON CONFLICT
 * REPLACE constraint.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.system.Logger;
import com.dornevan.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Denormalized mirror of Task-Documents combined with doc type and document data
public class TaskDocumentNormalizedDB extends BaseDB<TaskDocumentNormalized> {

    /**
     * The constants are private, so only the enclosing class reads them. Raw SQL must use the
     * string values, which differ from the constant names in places:
     * KEY_DOC_CREATION_USER_USERNAME is stored as doc_creation_user_name, and
     * KEY_DOC_CREATION_DATE_EPOCH_UTC as doc_creation_data_epoch_utc.
     */
    public static class Columns {
        private static final String KEY_ROW_ID = "_id";

        // Task fields
        private static final String KEY_TASK_LOCAL_ID = "task_local_id";
        private static final String KEY_TASK_DOC_ID = "task_doc_id";

        // Document fields
        private static final String KEY_DOC_ID = "doc_id";
        private static final String KEY_DOC_REF_NUMBER = "doc_ref_number";

        // Doc type fields
        private static final String KEY_DOC_TYPE_ID = "doc_type_id";
        private static final String KEY_DOC_TYPE_CODE = "doc_type_code";
        private static final String KEY_DOC_TYPE_NAME = "doc_type_name";
        private static final String KEY_DOC_TYPE_SHORT_NAME = "doc_type_short_name";

        // Document additional fields
        private static final String KEY_DOC_ANSWER_ID = "doc_answer_id";
        private static final String KEY_DOC_DEVICE_IMEI = "doc_device_imei";
        private static final String KEY_DOC_CREATION_USER_LOGIN = "doc_creation_user_login";
        private static final String KEY_DOC_CREATION_USER_USERNAME = "doc_creation_user_name";
        private static final String KEY_DOC_LOCATION_LATITUDE = "doc_location_latitude";
        private static final String KEY_DOC_LOCATION_LONGITUDE = "doc_location_longitude";
        private static final String KEY_DOC_CREATION_DATE_EPOCH_UTC = "doc_creation_data_epoch_utc";
        private static final String KEY_DOC_NUMBER_ATTACHMENTS = "doc_number_attachments";

        // Normal table fields
        private static final String KEY_CONFIGURATION_TYPE = "configuration_type";
        private static final String KEY_TASK_STATUS = "task_status";
        private static final String KEY_TASK_USER_STATUS = "task_user_status";
        private static final String KEY_INTERNAL_DATA = "internal_data";
        private static final String KEY_USER_ID = "user_id";
        private static final String KEY_USER_NAME = "username";
        private static final String KEY_USER_LOGIN = "userlogin";
        private static final String KEY_DEVICE_ID = "device_id";
        private static final String KEY_DEVICE_CODE = "device_code";
    }

    public TaskDocumentNormalizedDB(Context context) {
        super(context);
    }

    /**
     * The UNIQUE (task_local_id, doc_answer_id) clause gives SQLite an implicit index led by
     * task_local_id. SQLite can use that index for the per-task queries and deletes below.
     */
    @Override
    public void createIndexes(SQLiteDatabase db) {
        // No indexes required at the moment
    }

    @Override
    public String getTableName() {
        return "task_document_normalized";
    }

    /**
     * Deletes every row whose task_local_id is in the array and returns the count removed. Null or
     * empty input returns 0 without touching the database. The ids are joined with commas into the
     * SQL text, so {3, 8} gives task_local_id IN(3,8). A failure while opening the database or
     * deleting is logged, and the method returns 0.
     */
    public synchronized int deleteFromTaskLocalIds(long[] taskLocalIDs) {
        int deleteCount = 0;

        if (taskLocalIDs != null && taskLocalIDs.length > 0) {
            // Build IN condition over task ids
            StringBuilder builder = new StringBuilder();
            builder.append(Columns.KEY_TASK_LOCAL_ID).append(" IN(").append(ArrayUtils.join(",", taskLocalIDs)).append(")");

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
     * Reuses the array version with a one-element array. Entering the same instance's monitor
     * again is allowed, because Java monitors are reentrant.
     */
    public synchronized int deleteFromTaskLocalId(long taskLocalID) {
        return deleteFromTaskLocalIds(new long[]{taskLocalID});
    }

    /**
     * Gathers each task's local id and removes them all in one statement. A null or empty list
     * returns 0. A null element throws NullPointerException outside any try block, so that
     * exception reaches the caller.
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
     * Collects the task's rows as entities in _id order. Any exception, including a
     * NullPointerException from a null task, is logged, and the rows built before it are still
     * returned, so the list may be partial but is never null. The finally block closes the cursor
     * whether or not reading succeeded.
     */
    public synchronized List<TaskDocumentNormalized> getAll(Task task) {
        List<TaskDocumentNormalized> records = new ArrayList<TaskDocumentNormalized>();

        Cursor cursor = null;

        try {
            // The column name is spelled out instead of using Columns.KEY_TASK_LOCAL_ID, so both
            // must stay the same. SQLite's affinity rules let the bound string match the INTEGER
            // column.
            String selectionLines = "task_local_id = ? ";
            String[] selectionLinesData = new String[]{
                    String.valueOf(task.getTaskLocalID())
            };
            String orderBy = "_id ASC";

            cursor = getAllCursor(selectionLines, selectionLinesData, orderBy);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    TaskDocumentNormalized currentRecord = getEntityFromCursor(cursor);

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
     * Returns an open cursor over all columns, or null when opening or querying fails. The caller
     * is responsible for closing it.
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
     * _id is not put, so SQLite assigns it on insert. An insert that repeats an existing
     * task_local_id and doc_answer_id pair replaces the old row through the UNIQUE ... ON CONFLICT
     * REPLACE constraint, and the new row gets a new _id.
     */
    @Override
    public ContentValues getContentValuesForEntity(TaskDocumentNormalized taskDocumentNormalized) {
        ContentValues defaultValues = new ContentValues();

        // Task fields
        defaultValues.put(Columns.KEY_TASK_LOCAL_ID, taskDocumentNormalized.getTaskLocalId());
        defaultValues.put(Columns.KEY_TASK_DOC_ID, taskDocumentNormalized.getTaskDocId());

        // Document fields
        defaultValues.put(Columns.KEY_DOC_ID, taskDocumentNormalized.getDocId());
        defaultValues.put(Columns.KEY_DOC_REF_NUMBER, taskDocumentNormalized.getDocRefNumber());

        // Document Type fields
        defaultValues.put(Columns.KEY_DOC_TYPE_ID, taskDocumentNormalized.getDocTypeId());
        defaultValues.put(Columns.KEY_DOC_TYPE_CODE, taskDocumentNormalized.getDocTypeCode());
        defaultValues.put(Columns.KEY_DOC_TYPE_NAME, taskDocumentNormalized.getDocTypeName());
        defaultValues.put(Columns.KEY_DOC_TYPE_SHORT_NAME, taskDocumentNormalized.getDocTypeShortName());

        // Document additional fields
        defaultValues.put(Columns.KEY_DOC_ANSWER_ID, taskDocumentNormalized.getDocAnswerId());
        defaultValues.put(Columns.KEY_DOC_DEVICE_IMEI, taskDocumentNormalized.getDocDeviceImei());
        defaultValues.put(Columns.KEY_DOC_CREATION_USER_LOGIN, taskDocumentNormalized.getDocCreationUserLogin());
        defaultValues.put(Columns.KEY_DOC_CREATION_USER_USERNAME, taskDocumentNormalized.getDocCreationUserName());
        // Latitude and longitude go into REAL columns. A null here becomes SQL NULL, which
        // getEntityFromCursor skips on reading.
        defaultValues.put(Columns.KEY_DOC_LOCATION_LATITUDE, taskDocumentNormalized.getDocLocationLatitude());
        defaultValues.put(Columns.KEY_DOC_LOCATION_LONGITUDE, taskDocumentNormalized.getDocLocationLongitude());
        defaultValues.put(Columns.KEY_DOC_CREATION_DATE_EPOCH_UTC, taskDocumentNormalized.getDocCreationDateAsEpochUtc());
        defaultValues.put(Columns.KEY_DOC_NUMBER_ATTACHMENTS, taskDocumentNormalized.getDocNumberOfAttachments());

        // Normal fields
        defaultValues.put(Columns.KEY_CONFIGURATION_TYPE, taskDocumentNormalized.getConfigurationType());

        // Store task status as character
        String taskStatusCharacter = null;
        // A null status is stored as SQL NULL, and a status such as 'C' is stored as the text "C".
        if (taskDocumentNormalized.getTaskStatus() != null) {
            taskStatusCharacter = String.valueOf(taskDocumentNormalized.getTaskStatus());
        }
        defaultValues.put(Columns.KEY_TASK_STATUS, taskStatusCharacter);

        // Store task user status as character
        String taskUserStatusCharacter = null;
        if (taskDocumentNormalized.getTaskUserStatus() != null) {
            taskUserStatusCharacter = String.valueOf(taskDocumentNormalized.getTaskUserStatus());
        }
        defaultValues.put(Columns.KEY_TASK_USER_STATUS, taskUserStatusCharacter);

        defaultValues.put(Columns.KEY_INTERNAL_DATA, taskDocumentNormalized.getInternalData());
        defaultValues.put(Columns.KEY_USER_ID, taskDocumentNormalized.getUserId());
        defaultValues.put(Columns.KEY_USER_NAME, taskDocumentNormalized.getUserName());
        defaultValues.put(Columns.KEY_USER_LOGIN, taskDocumentNormalized.getUserLogin());
        defaultValues.put(Columns.KEY_DEVICE_ID, taskDocumentNormalized.getDeviceId());
        defaultValues.put(Columns.KEY_DEVICE_CODE, taskDocumentNormalized.getDeviceCode());

        return defaultValues;
    }

    /**
     * getColumnIndex returns -1 for a name the cursor does not have. Every key is put, so unboxing
     * a map value never meets null. This runs once per entity, because getEntityFromCursor calls
     * it for each row.
     */
    private Map<String, Integer> fillColumnIndexes(Cursor readCursor) {
        Map<String, Integer> result = new HashMap<String, Integer>();

        // Main identification fields
        result.put(Columns.KEY_ROW_ID, readCursor.getColumnIndex(Columns.KEY_ROW_ID));

        // Task data
        result.put(Columns.KEY_TASK_LOCAL_ID, readCursor.getColumnIndex(Columns.KEY_TASK_LOCAL_ID));
        result.put(Columns.KEY_TASK_DOC_ID, readCursor.getColumnIndex(Columns.KEY_TASK_DOC_ID));

        // Props
        result.put(Columns.KEY_DOC_ID, readCursor.getColumnIndex(Columns.KEY_DOC_ID));
        result.put(Columns.KEY_DOC_REF_NUMBER, readCursor.getColumnIndex(Columns.KEY_DOC_REF_NUMBER));

        result.put(Columns.KEY_DOC_TYPE_ID, readCursor.getColumnIndex(Columns.KEY_DOC_TYPE_ID));
        result.put(Columns.KEY_DOC_TYPE_CODE, readCursor.getColumnIndex(Columns.KEY_DOC_TYPE_CODE));
        result.put(Columns.KEY_DOC_TYPE_NAME, readCursor.getColumnIndex(Columns.KEY_DOC_TYPE_NAME));
        result.put(Columns.KEY_DOC_TYPE_SHORT_NAME, readCursor.getColumnIndex(Columns.KEY_DOC_TYPE_SHORT_NAME));

        result.put(Columns.KEY_DOC_ANSWER_ID, readCursor.getColumnIndex(Columns.KEY_DOC_ANSWER_ID));
        result.put(Columns.KEY_DOC_DEVICE_IMEI, readCursor.getColumnIndex(Columns.KEY_DOC_DEVICE_IMEI));
        result.put(Columns.KEY_DOC_CREATION_USER_LOGIN, readCursor.getColumnIndex(Columns.KEY_DOC_CREATION_USER_LOGIN));
        result.put(Columns.KEY_DOC_CREATION_USER_USERNAME, readCursor.getColumnIndex(Columns.KEY_DOC_CREATION_USER_USERNAME));

        result.put(Columns.KEY_DOC_LOCATION_LATITUDE, readCursor.getColumnIndex(Columns.KEY_DOC_LOCATION_LATITUDE));
        result.put(Columns.KEY_DOC_LOCATION_LONGITUDE, readCursor.getColumnIndex(Columns.KEY_DOC_LOCATION_LONGITUDE));
        result.put(Columns.KEY_DOC_CREATION_DATE_EPOCH_UTC, readCursor.getColumnIndex(Columns.KEY_DOC_CREATION_DATE_EPOCH_UTC));
        result.put(Columns.KEY_DOC_NUMBER_ATTACHMENTS, readCursor.getColumnIndex(Columns.KEY_DOC_NUMBER_ATTACHMENTS));

        // Other normal fields
        result.put(Columns.KEY_CONFIGURATION_TYPE, readCursor.getColumnIndex(Columns.KEY_CONFIGURATION_TYPE));
        result.put(Columns.KEY_TASK_STATUS, readCursor.getColumnIndex(Columns.KEY_TASK_STATUS));
        result.put(Columns.KEY_TASK_USER_STATUS, readCursor.getColumnIndex(Columns.KEY_TASK_USER_STATUS));
        result.put(Columns.KEY_INTERNAL_DATA, readCursor.getColumnIndex(Columns.KEY_INTERNAL_DATA));
        result.put(Columns.KEY_USER_ID, readCursor.getColumnIndex(Columns.KEY_USER_ID));
        result.put(Columns.KEY_USER_NAME, readCursor.getColumnIndex(Columns.KEY_USER_NAME));
        result.put(Columns.KEY_USER_LOGIN, readCursor.getColumnIndex(Columns.KEY_USER_LOGIN));
        result.put(Columns.KEY_DEVICE_ID, readCursor.getColumnIndex(Columns.KEY_DEVICE_ID));
        result.put(Columns.KEY_DEVICE_CODE, readCursor.getColumnIndex(Columns.KEY_DEVICE_CODE));

        return result;
    }

    @Override
    public TaskDocumentNormalized getEntityFromCursor(Cursor readCursor) {
        TaskDocumentNormalized taskDocumentNormalized = null;
        if (readCursor != null && !readCursor.isClosed()) {
            taskDocumentNormalized = new TaskDocumentNormalized();

            Map<String, Integer> columnIds = fillColumnIndexes(readCursor);

            // Main identification fields
            taskDocumentNormalized.setRowId(readCursor.getLong(columnIds.get(Columns.KEY_ROW_ID)));

            // Task data
            taskDocumentNormalized.setTaskLocalId(readCursor.getLong(columnIds.get(Columns.KEY_TASK_LOCAL_ID)));
            taskDocumentNormalized.setTaskDocId(readCursor.getLong(columnIds.get(Columns.KEY_TASK_DOC_ID)));

            // Props
            int colId = columnIds.get(Columns.KEY_DOC_ID);
            if (colId > -1 && !readCursor.isNull(colId)) {
                taskDocumentNormalized.setDocId(readCursor.getLong(colId));
            }
            // Cursor.getString returns null for SQL NULL, so nullable text columns such as this
            // one need no separate check.
            taskDocumentNormalized.setDocRefNumber(readCursor.getString(columnIds.get(Columns.KEY_DOC_REF_NUMBER)));

            colId = columnIds.get(Columns.KEY_DOC_TYPE_ID);
            if (colId > -1 && !readCursor.isNull(colId)) {
                taskDocumentNormalized.setDocTypeId(readCursor.getInt(colId));
            }
            taskDocumentNormalized.setDocTypeCode(readCursor.getString(columnIds.get(Columns.KEY_DOC_TYPE_CODE)));
            taskDocumentNormalized.setDocTypeName(readCursor.getString(columnIds.get(Columns.KEY_DOC_TYPE_NAME)));
            taskDocumentNormalized.setDocTypeShortName(readCursor.getString(columnIds.get(Columns.KEY_DOC_TYPE_SHORT_NAME)));

            taskDocumentNormalized.setDocAnswerId(readCursor.getString(columnIds.get(Columns.KEY_DOC_ANSWER_ID)));
            taskDocumentNormalized.setDocDeviceImei(readCursor.getString(columnIds.get(Columns.KEY_DOC_DEVICE_IMEI)));
            taskDocumentNormalized.setDocCreationUserLogin(readCursor.getString(columnIds.get(Columns.KEY_DOC_CREATION_USER_LOGIN)));
            taskDocumentNormalized.setDocCreationUserName(readCursor.getString(columnIds.get(Columns.KEY_DOC_CREATION_USER_USERNAME)));

            // The check separates a missing value from a real 0.0 coordinate: NULL skips the
            // setter, while a stored 0.0 is set.
            colId = columnIds.get(Columns.KEY_DOC_LOCATION_LATITUDE);
            if (colId > -1 && !readCursor.isNull(colId)) {
                taskDocumentNormalized.setDocLocationLatitude(readCursor.getDouble(colId));
            }

            colId = columnIds.get(Columns.KEY_DOC_LOCATION_LONGITUDE);
            if (colId > -1 && !readCursor.isNull(colId)) {
                taskDocumentNormalized.setDocLocationLongitude(readCursor.getDouble(colId));
            }

            // The creation time is read back as a long, exactly as it was stored in the INTEGER
            // column.
            colId = columnIds.get(Columns.KEY_DOC_CREATION_DATE_EPOCH_UTC);
            if (colId > -1 && !readCursor.isNull(colId)) {
                taskDocumentNormalized.setDocCreationDateAsEpochUtc(readCursor.getLong(colId));
            }

            colId = columnIds.get(Columns.KEY_DOC_NUMBER_ATTACHMENTS);
            if (colId > -1 && !readCursor.isNull(colId)) {
                taskDocumentNormalized.setDocNumberOfAttachments(readCursor.getInt(colId));
            }

            // Normal fields
            taskDocumentNormalized.setConfigurationType(readCursor.getString(columnIds.get(Columns.KEY_CONFIGURATION_TYPE)));

            // Read task status
            String taskStatusCharacterStr = readCursor.getString(columnIds.get(Columns.KEY_TASK_STATUS));
            Character taskStatusCharacter = null;
            if (!TextUtils.isEmpty(taskStatusCharacterStr)) {
                taskStatusCharacter = Character.valueOf(taskStatusCharacterStr.charAt(0));
            }
            taskDocumentNormalized.setTaskStatus(taskStatusCharacter);

            // Read task user status
            String taskUserStatusCharacterStr = readCursor.getString(columnIds.get(Columns.KEY_TASK_USER_STATUS));
            Character taskUserStatusCharacter = null;
            if (!TextUtils.isEmpty(taskUserStatusCharacterStr)) {
                taskUserStatusCharacter = Character.valueOf(taskUserStatusCharacterStr.charAt(0));
            }
            taskDocumentNormalized.setTaskUserStatus(taskUserStatusCharacter);

            taskDocumentNormalized.setInternalData(readCursor.getString(columnIds.get(Columns.KEY_INTERNAL_DATA)));

            // user_id and device_id are nullable INTEGER columns. They are set only when the
            // column exists and holds a value, while their name and code columns are plain text
            // reads.
            int columnPositionForUserId = columnIds.get(Columns.KEY_USER_ID);
            if (columnPositionForUserId > -1 && !readCursor.isNull(columnPositionForUserId)) {
                taskDocumentNormalized.setUserId(readCursor.getInt(columnPositionForUserId));
            }
            taskDocumentNormalized.setUserName(readCursor.getString(columnIds.get(Columns.KEY_USER_NAME)));
            taskDocumentNormalized.setUserLogin(readCursor.getString(columnIds.get(Columns.KEY_USER_LOGIN)));

            int columnPositionForDeviceId = columnIds.get(Columns.KEY_DEVICE_ID);
            if (columnPositionForDeviceId > -1 && !readCursor.isNull(columnPositionForDeviceId)) {
                taskDocumentNormalized.setDeviceId(readCursor.getInt(columnPositionForDeviceId));
            }
            taskDocumentNormalized.setDeviceCode(readCursor.getString(columnIds.get(Columns.KEY_DEVICE_CODE)));

        }

        return taskDocumentNormalized;
    }

    @Override
    public void createTable(SQLiteDatabase database) {
        // IF NOT EXISTS makes a repeated call do nothing, so column changes here never reach a
        // table that already exists. Two writes for task 7 with answer id "a1" leave one row,
        // holding the later write.
        String sql = "CREATE TABLE IF NOT EXISTS "
                + getTableName()
                + " ("
                + Columns.KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Columns.KEY_TASK_LOCAL_ID + " INTEGER NOT NULL, "
                + Columns.KEY_TASK_DOC_ID + " INTEGER NOT NULL, "

                // Document props
                // Document id and doc ref number may be null
                + Columns.KEY_DOC_ID + " INTEGER, "
                + Columns.KEY_DOC_REF_NUMBER + " TEXT, "

                // Doc type props, all nullable
                + Columns.KEY_DOC_TYPE_ID + " INTEGER, "
                + Columns.KEY_DOC_TYPE_CODE + " TEXT, "
                + Columns.KEY_DOC_TYPE_NAME + " TEXT, "
                + Columns.KEY_DOC_TYPE_SHORT_NAME + " TEXT, "

                // Other document props
                // Document answer is required for documents
                + Columns.KEY_DOC_ANSWER_ID + " TEXT NOT NULL, "
                + Columns.KEY_DOC_DEVICE_IMEI + " TEXT, "
                + Columns.KEY_DOC_CREATION_USER_LOGIN + " TEXT, "
                + Columns.KEY_DOC_CREATION_USER_USERNAME + " TEXT, "
                + Columns.KEY_DOC_LOCATION_LATITUDE + " REAL, "
                + Columns.KEY_DOC_LOCATION_LONGITUDE + " REAL, "
                + Columns.KEY_DOC_CREATION_DATE_EPOCH_UTC + " INTEGER, "
                + Columns.KEY_DOC_NUMBER_ATTACHMENTS + " INTEGER, "

                // Normal fields
                + Columns.KEY_CONFIGURATION_TYPE + " TEXT NOT NULL, "
                + Columns.KEY_TASK_STATUS + " TEXT, "
                + Columns.KEY_TASK_USER_STATUS + " TEXT, "
                + Columns.KEY_INTERNAL_DATA + " TEXT, "
                + Columns.KEY_USER_ID + " INTEGER, "
                + Columns.KEY_USER_NAME + " TEXT, "
                + Columns.KEY_USER_LOGIN + " TEXT, "
                + Columns.KEY_DEVICE_ID + " INTEGER, "
                + Columns.KEY_DEVICE_CODE + " TEXT, "

                // Constraints
                + " UNIQUE (" + Columns.KEY_TASK_LOCAL_ID + ", " + Columns.KEY_DOC_ANSWER_ID + ") ON CONFLICT REPLACE "
                + ")";
        database.execSQL(sql);
    }
}
