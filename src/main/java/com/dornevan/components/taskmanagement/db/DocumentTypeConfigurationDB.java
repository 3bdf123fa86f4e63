/*
 * Stores document-type configuration rows in the doc_type_configurations SQLite table, on top of
 * BaseDB. createTable defines a schema with one row per (task type, configuration id) pair, and
 * getContentValuesForEntity maps an entity to columns for writing. getAll reads all rows for one
 * task type through getAllCursor and getEntityFromCursor, which finds column positions by name via
 * fillColumnIndexes. deleteAll removes the rows for a set of task types, and the public read and
 * delete methods are synchronized on the instance.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dornevan.components.taskmanagement.db.contract.DocumentTypeConfiguration;
import com.dornevan.system.Logger;
import com.dornevan.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocumentTypeConfigurationDB extends BaseDB<DocumentTypeConfiguration> {

    public DocumentTypeConfigurationDB(Context context) {
        super(context);
    }

    /**
     * Removes every row whose task_type_id is in taskTypeIds and returns the number of rows
     * deleted. The ids are joined by ArrayUtils.join with a "," separator and written straight
     * into the WHERE text, with no bound arguments.
     */
    public synchronized int deleteAll(int[] taskTypeIds) {
        String deleteQuery = DocumentTypeConfigurationDB.Columns.KEY_TASK_TYPE_ID + " IN("
                + ArrayUtils.join(",", taskTypeIds) + ")";
        SQLiteDatabase db = getReadableDatabase();
        return db.delete(getTableName(), deleteQuery, null);
    }

    /**
     * Returns one task type's rows ordered by _id. Because ON CONFLICT REPLACE deletes and
     * reinserts, a replaced configuration gets a new, larger _id and moves to the end of this
     * order. It never returns null: on no rows, a null cursor or an exception (logged at level 5)
     * it returns whatever was collected, possibly an empty list.
     */
    public synchronized List<DocumentTypeConfiguration> getAll(int taskTypeId) {
        Cursor c = null;
        List<DocumentTypeConfiguration> list = new ArrayList<DocumentTypeConfiguration>();
        try {
            c = getAllCursor(Columns.KEY_TASK_TYPE_ID + " = ? ",
                    new String[]{
                            String.valueOf(taskTypeId)
                    }, Columns.KEY_ROW_ID + " ASC"
            );
            // moveToFirst is false on an empty result, so the do-while body runs only when at
            // least one row exists.
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(getEntityFromCursor(c));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            // Closing in finally releases the cursor even when mapping a row throws partway
            // through the loop.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return list;
    }

    /**
     * Queries all columns of the table. If opening the database or the query throws, the exception
     * is logged at level 4 and null is returned, which getAll checks for.
     */
    private synchronized Cursor getAllCursor(String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            Logger.Log(e, 4);
        }
        return cursor;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder sbSQL = new StringBuilder();
        sbSQL.append("CREATE TABLE IF NOT EXISTS ");
        sbSQL.append(getTableName());
        sbSQL.append(" (");
        // _id is never put by getContentValuesForEntity, so SQLite assigns it; AUTOINCREMENT keeps
        // each new id above any id used before, even after deletes.
        sbSQL.append(DocumentTypeConfigurationDB.Columns.KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CONFIGURATION_ID + " INTEGER NOT NULL,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_TASK_TYPE_ID + " INTEGER NOT NULL,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_ID + " INTEGER NOT NULL,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_NAME + " TEXT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CODE + " TEXT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_SHORT_NAME + " TEXT,");
        // is_enabled and is_required hold the booleans written by getContentValuesForEntity, and
        // getEntityFromCursor reads them back as true only when they equal 1.
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_IS_ENABLED + " INTEGER NOT NULL,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_IS_REQUIRED + " INTEGER NOT NULL,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE + " TEXT NOT NULL,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE_GRID + " TEXT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_TASK_STATUS + " TEXT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_TASK_USER_STATUS + " TEXT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_USERNAME + " TEXT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_USER_ID + " INTEGER,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_DEVICE_ID + " INTEGER,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_DEVICE_CODE + " TEXT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_USER_ID + " INTEGER,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_DATE + " TEXT,");
        sbSQL.append(" " + DocumentTypeConfigurationDB.Columns.KEY_STATUS_GRID + " TEXT, ");
        // ON CONFLICT REPLACE turns a second insert of the same task type and configuration id
        // into a replacement. For example, inserting (task type 4, config 9) twice leaves one row,
        // the later one, with a new _id. The comma after status_grid separates the last column
        // from this table constraint.
        sbSQL.append(" UNIQUE (" + DocumentTypeConfigurationDB.Columns.KEY_TASK_TYPE_ID + ", " +
                DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CONFIGURATION_ID + ") ON CONFLICT REPLACE ");
        sbSQL.append(")");
        db.execSQL(sbSQL.toString());
    }

    @Override
    public void createIndexes(SQLiteDatabase db) {

    }

    @Override
    public String getTableName() {
        return "doc_type_configurations";
    }

    /**
     * The column names are private, so only DocumentTypeConfigurationDB itself can build queries
     * with them.
     */
    public static class Columns {

        private static final String KEY_ROW_ID = "_id";
        private static final String KEY_DOC_TYPE_CONFIGURATION_ID = "doc_type_configuration_id";
        private static final String KEY_TASK_TYPE_ID = "task_type_id";
        private static final String KEY_DOC_TYPE_ID = "doc_type_id";
        private static final String KEY_DOC_TYPE_NAME = "doc_type_name";
        private static final String KEY_DOC_TYPE_CODE = "doc_type_code";
        private static final String KEY_DOC_TYPE_SHORT_NAME = "doc_type_short_name";
        private static final String KEY_IS_ENABLED = "is_enabled";
        private static final String KEY_IS_REQUIRED = "is_required";
        private static final String KEY_CONFIGURATION_TYPE = "configuration_type";
        private static final String KEY_CONFIGURATION_TYPE_GRID = "configuration_type_grid";
        private static final String KEY_TASK_STATUS = "task_status";
        private static final String KEY_TASK_USER_STATUS = "task_user_status";
        private static final String KEY_USERNAME = "username";
        private static final String KEY_USER_ID = "user_id";
        private static final String KEY_DEVICE_ID = "device_id";
        private static final String KEY_DEVICE_CODE = "device_code";
        private static final String KEY_LAST_UPDATED_USER_ID = "last_updated_user_id";
        private static final String KEY_LAST_UPDATED_DATE = "last_updated_date";
        private static final String KEY_STATUS_GRID = "status_grid";
    }

    @Override
    public ContentValues getContentValuesForEntity(DocumentTypeConfiguration entity) {
        ContentValues values = new ContentValues();
        values.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CONFIGURATION_ID,
                entity.getDocTypeConfigurationId());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_TASK_TYPE_ID, entity.getTaskTypeId());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_ID, entity.getDocTypeId());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_NAME, entity.getDocTypeName());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CODE, entity.getDocTypeCode());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_SHORT_NAME, entity.getDocTypeShortName());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_IS_ENABLED, entity.isEnabled());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_IS_REQUIRED, entity.isRequired());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE, entity.getConfigurationType());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE_GRID, entity.getConfigurationTypeForGrid());
        // A status is a single character stored as one-letter text; for example, 'A' becomes "A".
        // A null status stays NULL, which getEntityFromCursor turns back into null.
        values.put(DocumentTypeConfigurationDB.Columns.KEY_TASK_STATUS,
                entity.getTaskStatus() == null ? null : String.valueOf(entity.getTaskStatus()));
        values.put(DocumentTypeConfigurationDB.Columns.KEY_TASK_USER_STATUS,
                entity.getTaskUserStatus() == null ? null : String.valueOf(entity.getTaskUserStatus()));
        values.put(DocumentTypeConfigurationDB.Columns.KEY_USERNAME, entity.getUserName());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_USER_ID, entity.getUserId());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_DEVICE_ID, entity.getDeviceId());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_DEVICE_CODE, entity.getDeviceCode());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_USER_ID, entity.getLastUpdatedUserId());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_DATE, entity.getLastUpdatedDate());
        values.put(DocumentTypeConfigurationDB.Columns.KEY_STATUS_GRID, entity.getStatusForGrid());

        return values;
    }

    /**
     * Maps each column name to its position in this cursor; getColumnIndex gives -1 for a column
     * the cursor does not have. The map is rebuilt for every row that getEntityFromCursor reads.
     */
    private Map<String, Integer> fillColumnIndexes(Cursor c) {
        Map<String, Integer> dictionary = new HashMap<String, Integer>();

        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_ROW_ID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_ROW_ID));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CONFIGURATION_ID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CONFIGURATION_ID));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_TASK_TYPE_ID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_TASK_TYPE_ID));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_ID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_ID));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_NAME, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_NAME));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CODE, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CODE));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_SHORT_NAME, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_SHORT_NAME));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_IS_ENABLED, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_IS_ENABLED));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_IS_REQUIRED, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_IS_REQUIRED));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE_GRID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE_GRID));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_TASK_STATUS, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_TASK_STATUS));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_TASK_USER_STATUS, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_TASK_USER_STATUS));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_USERNAME, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_USERNAME));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_USER_ID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_USER_ID));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_DEVICE_ID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_DEVICE_ID));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_DEVICE_CODE, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_DEVICE_CODE));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_USER_ID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_USER_ID));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_DATE, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_DATE));
        dictionary.put(DocumentTypeConfigurationDB.Columns.KEY_STATUS_GRID, c.getColumnIndex(DocumentTypeConfigurationDB.Columns.KEY_STATUS_GRID));

        return dictionary;
    }

    @Override
    public DocumentTypeConfiguration getEntityFromCursor(Cursor c) {
        DocumentTypeConfiguration unit = null;
        if (c != null && !c.isClosed()) {
            unit = new DocumentTypeConfiguration();

            Map<String, Integer> dictionary = fillColumnIndexes(c);

            unit.setRowId(c.getLong(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_ROW_ID)));
            unit.setDocTypeConfigurationId(c.getInt(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CONFIGURATION_ID)));
            unit.setTaskTypeId(c.getInt(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_TASK_TYPE_ID)));
            unit.setDocTypeId(c.getInt(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_ID)));
            unit.setDocTypeName(c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_NAME)));
            unit.setDocTypeCode(c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_CODE)));
            unit.setDocTypeShortName(c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_DOC_TYPE_SHORT_NAME)));
            // Any stored value other than 1, including 0, reads as false.
            unit.setEnabled(c.getInt(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_IS_ENABLED)) == 1);
            unit.setRequired(c.getInt(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_IS_REQUIRED)) == 1);
            unit.setConfigurationType(c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE)));
            unit.setConfigurationTypeForGrid(c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_CONFIGURATION_TYPE_GRID)));
            String taskStatus = c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_TASK_STATUS));
            // Only the first character is kept, so "A" reads back as 'A'; NULL or empty text gives
            // null.
            unit.setTaskStatus(TextUtils.isEmpty(taskStatus) ? null : taskStatus.charAt(0));
            String taskUserStatus = c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_TASK_USER_STATUS));
            unit.setTaskUserStatus(TextUtils.isEmpty(taskUserStatus) ? null : taskUserStatus.charAt(0));
            unit.setUserName(c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_USERNAME)));
            // The setter is skipped when user_id is NULL or the column is missing (index -1), so
            // the entity keeps the value it was constructed with. device_id below follows the same
            // rule.
            int userIdColumnId = dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_USER_ID);
            if (userIdColumnId > -1 && !c.isNull(userIdColumnId)) {
                unit.setUserId(c.getInt(userIdColumnId));
            }
            int deviceIdColumnId = dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_DEVICE_ID);
            if (deviceIdColumnId > -1 && !c.isNull(deviceIdColumnId)) {
                unit.setDeviceId(c.getInt(deviceIdColumnId));
            }
            unit.setDeviceCode(c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_DEVICE_CODE)));
            unit.setLastUpdatedUserId(c.getInt(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_USER_ID)));
            unit.setLastUpdatedDate(c.getString(dictionary.get(DocumentTypeConfigurationDB.Columns.KEY_LAST_UPDATED_DATE)));
            unit.setStatusForGrid(c.getString(dictionary.get(Columns.KEY_STATUS_GRID)));
        }
        return unit;
    }
}
