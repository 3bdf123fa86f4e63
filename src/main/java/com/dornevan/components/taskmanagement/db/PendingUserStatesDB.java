/*
 * Stores NewUserState records in a local SQLite table and converts them to and from rows. Writes
 * go through getContentValuesForEntity, and reads go through getEntityFromCursor, which finds each
 * column by name via fillColumnIndexes. update and delete find rows by matching five fields
 * together: user id, configuration id, history id, and the start and finish epochs. The
 * autoincrement row id is never copied into the entity. Most public methods are synchronized on
 * the instance, so calls through one instance run one at a time; alterTable upgrades older schemas
 * and rewrites stored start epochs.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.preferences.AppPrefs;
import com.dornevan.system.Logger;
import com.dornevan.userstate.dataobj.NewUserState;
import com.dornevan.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Table access for pending user states, built on BaseDB with NewUserState as its entity type.
 */
public class PendingUserStatesDB extends BaseDB<NewUserState> {
    private static final String TABLE_NAME = "pending_user_states";

    /**
     * Column names shared by createTable, the two mappers and the WHERE clauses. KEY_ROW_ID is the
     * only column that getContentValuesForEntity does not write, so SQLite assigns it on insert.
     */
    public static class Columns {
        public static final String KEY_USER_ID = "user_id";
        public static final String KEY_ROW_ID = "_id";
        public static final String KEY_USER_STATE_START_DATE_EPOCH = "user_state_start_date_epoch";
        public static final String KEY_USER_STATE_FINISH_DATE_EPOCH = "user_state_finish_date_epoch";
        public static final String KEY_USER_STATE_CONFIGURATION_ID = "user_state_configuration_id";
        public static final String KEY_USER_STATE_HISTORY_ID = "user_state_history_id";
        public static final String KEY_NOTES = "notes";
        public static final String KEY_LATITUDE = "latitude";
        public static final String KEY_LONGITUDE = "longitude";
        public static final String KEY_APP_TAG = "application_tag";
        public static final String KEY_INTERNAL_NOTES = "internal_notes";
        public static final String KEY_ERROR_EPOCH = "error_epoch";
        public static final String KEY_ERROR_TEXT = "error_text";
    }

    public PendingUserStatesDB(Context context) {
        super(context);
    }

    /**
     * Uses getOrder: user id ascending, then the newest start epoch first within each user.
     */
    public synchronized Cursor getAllCursor() {
        return getAllCursor(getOrder());
    }

    /**
     * Returns every row in the given order, or null if the query throws, in which case the
     * exception is logged. The caller owns the returned cursor and must close it.
     */
    public synchronized Cursor getAllCursor(String order) {
        Cursor cr = null;
        try {
            cr = getReadableDatabase().query(getTableName(), null, null, null, null, null, order);
        } catch (Exception e) {
            Logger.Log(e, 4);
        }
        return cr;
    }

    @Override
    public synchronized List<NewUserState> getAll() {
        List<NewUserState> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorts by start epoch alone rather than by getOrder, so rows from different users are
            // interleaved by time.
            cursor = getAllCursor(Columns.KEY_USER_STATE_START_DATE_EPOCH + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    list.add(getEntityFromCursor(cursor));
                }
            }
        } catch (Exception ex) {
            Logger.Log(ex, 5);
        } finally {
            // Closes the cursor on every path, including after a caught exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Builds a WHERE clause that matches all five identifying fields. For user 7, configuration 3,
     * history 12, start 1000 and finish 2000, the arguments are {"7","3","12","1000","2000"}.
     * Every row with those values is overwritten. If the caller has changed the start or finish
     * epoch on the entity, no stored row matches.
     */
    public synchronized boolean update(NewUserState userState) {
        StringBuilder conditionBuilder = new StringBuilder();
        List<String> values = new ArrayList<>();
        conditionBuilder.append(Columns.KEY_USER_ID).append(" = ? ");
        values.add(String.valueOf(userState.getUserId()));
        conditionBuilder.append(" AND ").append(Columns.KEY_USER_STATE_CONFIGURATION_ID).append(" = ? ");
        values.add(String.valueOf(userState.getUserStateConfigurationId()));
        conditionBuilder.append(" AND ").append(Columns.KEY_USER_STATE_HISTORY_ID).append(" = ? ");
        values.add(String.valueOf(userState.getUserStateHistoryId()));
        conditionBuilder.append(" AND ").append(Columns.KEY_USER_STATE_START_DATE_EPOCH).append(" = ? ");
        values.add(String.valueOf(userState.getUserStateStartDateEpoch()));
        conditionBuilder.append(" AND ").append(Columns.KEY_USER_STATE_FINISH_DATE_EPOCH).append(" = ? ");
        values.add(String.valueOf(userState.getUserStateFinishDateEpoch()));

        // The argument array keeps the order in which the values were appended, which lines each
        // value up with its placeholder.
        return update(userState, conditionBuilder.toString(), values.toArray(new String[values.size()]));
    }

    /**
     * Uses the same five-field match as update, so every row that shares those values is removed,
     * not only one.
     */
    public synchronized boolean delete(NewUserState userState) {
        StringBuilder conditionBuilder = new StringBuilder();
        List<String> values = new ArrayList<>();
        conditionBuilder.append(Columns.KEY_USER_ID).append(" = ? ");
        values.add(String.valueOf(userState.getUserId()));
        conditionBuilder.append(" AND ").append(Columns.KEY_USER_STATE_CONFIGURATION_ID).append(" = ? ");
        values.add(String.valueOf(userState.getUserStateConfigurationId()));
        conditionBuilder.append(" AND ").append(Columns.KEY_USER_STATE_HISTORY_ID).append(" = ? ");
        values.add(String.valueOf(userState.getUserStateHistoryId()));
        conditionBuilder.append(" AND ").append(Columns.KEY_USER_STATE_START_DATE_EPOCH).append(" = ? ");
        values.add(String.valueOf(userState.getUserStateStartDateEpoch()));
        conditionBuilder.append(" AND ").append(Columns.KEY_USER_STATE_FINISH_DATE_EPOCH).append(" = ? ");
        values.add(String.valueOf(userState.getUserStateFinishDateEpoch()));

        return delete(conditionBuilder.toString(), values.toArray(new String[values.size()]));
    }

    @Override
    public synchronized ContentValues getContentValuesForEntity(NewUserState entity) {
        ContentValues values = new ContentValues();
        values.put(Columns.KEY_USER_ID, entity.getUserId());
        values.put(Columns.KEY_USER_STATE_CONFIGURATION_ID, entity.getUserStateConfigurationId());
        values.put(Columns.KEY_USER_STATE_HISTORY_ID, entity.getUserStateHistoryId());
        values.put(Columns.KEY_USER_STATE_START_DATE_EPOCH, entity.getUserStateStartDateEpoch());
        values.put(Columns.KEY_USER_STATE_FINISH_DATE_EPOCH, entity.getUserStateFinishDateEpoch());
        values.put(Columns.KEY_NOTES, entity.getNotes());
        values.put(Columns.KEY_LATITUDE, entity.getLatitude());
        values.put(Columns.KEY_LONGITUDE, entity.getLongitude());
        values.put(Columns.KEY_APP_TAG, entity.getApplicationTag());
        values.put(Columns.KEY_INTERNAL_NOTES, entity.getInternalNotes());
        values.put(Columns.KEY_ERROR_EPOCH, entity.getErrorEpoch());
        values.put(Columns.KEY_ERROR_TEXT, entity.getErrorText());
        return values;
    }

    /**
     * Resolves each column name to its cursor index. Android's getColumnIndex returns -1 for a
     * name the cursor lacks.
     */
    private Map<String, Integer> fillColumnIndexes(Cursor cursor) {
        Map<String, Integer> dictionary = new HashMap<>();
        dictionary.put(Columns.KEY_USER_ID, cursor.getColumnIndex(Columns.KEY_USER_ID));
        dictionary.put(Columns.KEY_USER_STATE_CONFIGURATION_ID, cursor.getColumnIndex(Columns.KEY_USER_STATE_CONFIGURATION_ID));
        dictionary.put(Columns.KEY_USER_STATE_HISTORY_ID, cursor.getColumnIndex(Columns.KEY_USER_STATE_HISTORY_ID));
        dictionary.put(Columns.KEY_USER_STATE_START_DATE_EPOCH, cursor.getColumnIndex(Columns.KEY_USER_STATE_START_DATE_EPOCH));
        dictionary.put(Columns.KEY_USER_STATE_FINISH_DATE_EPOCH, cursor.getColumnIndex(Columns.KEY_USER_STATE_FINISH_DATE_EPOCH));
        dictionary.put(Columns.KEY_NOTES, cursor.getColumnIndex(Columns.KEY_NOTES));
        dictionary.put(Columns.KEY_LATITUDE, cursor.getColumnIndex(Columns.KEY_LATITUDE));
        dictionary.put(Columns.KEY_LONGITUDE, cursor.getColumnIndex(Columns.KEY_LONGITUDE));
        dictionary.put(Columns.KEY_APP_TAG, cursor.getColumnIndex(Columns.KEY_APP_TAG));
        dictionary.put(Columns.KEY_INTERNAL_NOTES, cursor.getColumnIndex(Columns.KEY_INTERNAL_NOTES));
        dictionary.put(Columns.KEY_ERROR_EPOCH, cursor.getColumnIndex(Columns.KEY_ERROR_EPOCH));
        dictionary.put(Columns.KEY_ERROR_TEXT, cursor.getColumnIndex(Columns.KEY_ERROR_TEXT));
        return dictionary;
    }

    @Override
    public synchronized NewUserState getEntityFromCursor(Cursor cursor) {
        NewUserState state = null;
        if (cursor != null && !cursor.isClosed()) {
            state = new NewUserState();
            // The index map is rebuilt on every call, so each row in a loop repeats the name
            // lookups.
            Map<String, Integer> dict = fillColumnIndexes(cursor);
            state.setUserId(cursor.getInt(dict.get(Columns.KEY_USER_ID)));
            state.setUserStateConfigurationId(cursor.getInt(dict.get(Columns.KEY_USER_STATE_CONFIGURATION_ID)));
            state.setUserStateHistoryId(cursor.getInt(dict.get(Columns.KEY_USER_STATE_HISTORY_ID)));
            state.setUserStateStartDateEpoch(cursor.getLong(dict.get(Columns.KEY_USER_STATE_START_DATE_EPOCH)));
            state.setUserStateFinishDateEpoch(cursor.getLong(dict.get(Columns.KEY_USER_STATE_FINISH_DATE_EPOCH)));
            state.setNotes(cursor.getString(dict.get(Columns.KEY_NOTES)));
            // Latitude and longitude are read as int, which matches their INTEGER column type.
            state.setLatitude(cursor.getInt(dict.get(Columns.KEY_LATITUDE)));
            state.setLongitude(cursor.getInt(dict.get(Columns.KEY_LONGITUDE)));
            state.setInternalNotes(cursor.getString(dict.get(Columns.KEY_INTERNAL_NOTES)));
            state.setApplicationTag(cursor.getString(dict.get(Columns.KEY_APP_TAG)));
            state.setErrorEpoch(cursor.getLong(dict.get(Columns.KEY_ERROR_EPOCH)));
            state.setErrorText(cursor.getString(dict.get(Columns.KEY_ERROR_TEXT)));
        }
        return state;
    }

    @Override
    public synchronized void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes repeated calls leave an existing table and its rows untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + getTableName() +
                " (" + Columns.KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                Columns.KEY_USER_ID + " INTEGER, " +
                Columns.KEY_USER_STATE_CONFIGURATION_ID + " INTEGER, " +
                Columns.KEY_USER_STATE_HISTORY_ID + " INTEGER, " +
                Columns.KEY_USER_STATE_START_DATE_EPOCH + " INTEGER, " +
                Columns.KEY_USER_STATE_FINISH_DATE_EPOCH + " INTEGER, " +
                Columns.KEY_NOTES + " TEXT, " +
                Columns.KEY_LATITUDE + " INTEGER, " +
                Columns.KEY_LONGITUDE + " INTEGER, " +
                Columns.KEY_INTERNAL_NOTES + " TEXT, " +
                Columns.KEY_APP_TAG + " TEXT, " +
                Columns.KEY_ERROR_EPOCH + " INTEGER, " +
                Columns.KEY_ERROR_TEXT + " TEXT " +
                ")");
    }

    /**
     * Creates no indexes for this table.
     */
    @Override
    public synchronized void createIndexes(SQLiteDatabase db) {
    }

    @Override
    public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.alterTable(db, oldVersion, newVersion);
        // Adds the internal notes column only when upgrading from exactly version 20.
        if (oldVersion == 20) {
            db.execSQL("alter table " + getTableName() + " add column " + Columns.KEY_INTERNAL_NOTES + " TEXT");
        }
        if (oldVersion < 29) {
            // shift stored start epochs by the configured time zone offset
            Cursor cursor = null;
            try {
                cursor = getAllCursor(db);
                if (cursor != null && cursor.moveToFirst()) {
                    // Converts the stored Windows-style zone id to an IANA id and resolves it
                    // once, so every row is shifted using the same zone.
                    TimeZone tz = TimeZone.getTimeZone(Constants.QTimeZone.getIanaFromWindows(AppPrefs.get().getTimeZoneId()));
                    do {
                        // Reuses the normal row mapper, so the update below writes back every data
                        // column with its current value except the start epoch.
                        NewUserState enState = getEntityFromCursor(cursor);
                        // The row id is read before the update, so the WHERE clause targets exactly
                        // this row and no other.
                        long rowId = cursor.getLong(cursor.getColumnIndex(Columns.KEY_ROW_ID));
                        // Stored epochs are seconds. They are multiplied by 1000 for getOffset,
                        // and the millisecond offset is divided back to seconds. For example,
                        // start 100000 in a zone at +2 hours gives an offset of 7200000 ms, which
                        // is 7200 s, so 92800 is stored. Because the offset is taken at that
                        // instant, daylight saving is included, and zones west of UTC have
                        // negative offsets that increase the epoch.
                        enState.setUserStateStartDateEpoch(enState.getUserStateStartDateEpoch() - (tz.getOffset(enState.getUserStateStartDateEpoch() * 1000L) / 1000L));
                        String[] args = new String[]{
                                String.valueOf(rowId)
                        };
                        // This matches on the row id, so only this row is rewritten.
                        db.update(getTableName(), getContentValuesForEntity(enState),
                                Columns.KEY_ROW_ID + " = ? ",
                                args);
                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed even if an update throws; the exception itself still
                // propagates out of alterTable.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Default sort for getAllCursor(): user id ascending, then the latest start epoch first.
     */
    private String getOrder() {
        return Columns.KEY_USER_ID + " ASC, " + Columns.KEY_USER_STATE_START_DATE_EPOCH + " DESC";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}
