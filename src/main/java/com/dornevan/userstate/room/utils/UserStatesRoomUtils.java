/*
 * Appends user state snapshots as rows of one SQLite table and reads back the newest row. A single
 * SQLiteOpenHelper is created lazily from the application context on first use, and both add and
 * getLast obtain the writable database through it. Rows keep only a subset of UserStateInfo:
 * getLast rebuilds those columns and leaves the macro state id and code, history id, location and
 * sync date at their constructor defaults. Runtime failures are logged and reported as -1 or null
 * instead of thrown.
 */
package com.dornevan.userstate.room.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.utils.LogUtils;

/**
 * Device history of the user states chosen on this device (database userstates_history.db, table
 * user_state_history), newest last. Uses the application context.
 */
public final class UserStatesRoomUtils {

    private static final String LOG_TAG = "UserStatesRoomUtils";

    private static final String DATABASE_NAME = "userstates_history.db";
    /**
     * Raising this version makes onUpgrade drop and recreate the table, losing every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "user_state_history";

    /**
     * Shared by all callers; guarded by the class lock in getDatabase.
     */
    private static Helper helper;

    private UserStatesRoomUtils() {
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The AUTOINCREMENT _id grows with every insert, which is what lets getLast find the
            // newest row by sorting on it.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "user_id INTEGER, user_name TEXT, company_id INTEGER, "
                    + "user_state_configuration_id INTEGER, user_state_code TEXT, "
                    + "user_state_description TEXT, user_state_color TEXT, user_state_action TEXT, "
                    + "user_macro_state_description TEXT, user_macro_state_color TEXT, "
                    + "user_state_date INTEGER, notes TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards the existing history rather than migrating it.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }

    /**
     * Synchronized so two threads starting at once cannot each create a helper;
     * getWritableDatabase creates the file and runs onCreate on first open.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            Context context = QuatenusBaseApplication.get().getApplicationContext();
            helper = new Helper(context);
        }
        return helper.getWritableDatabase();
    }

    /** Adds the state to the history; returns the new row id, or -1 when it was not stored. */
    public static long add(UserStateInfo info) {
        // A null info gets the same -1 that SQLiteDatabase.insert returns when the insert fails.
        if (info == null) {
            return -1L;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("user_id", info.getUserId());
            values.put("user_name", info.getUserName());
            values.put("company_id", info.getCompanyId());
            values.put("user_state_configuration_id", info.getUserStateConfigurationId());
            values.put("user_state_code", info.getUserStateCode());
            values.put("user_state_description", info.getUserStateDescription());
            values.put("user_state_color", info.getUserStateColor());
            values.put("user_state_action", info.getUserStateAction());
            values.put("user_macro_state_description", info.getUserMacroStateDescription());
            values.put("user_macro_state_color", info.getUserMacroStateColor());
            // The start time in epoch seconds, as held by UserStateInfo.
            values.put("user_state_date", info.getUserStateUTCDateEpoch());
            values.put("notes", info.getNotes());
            // Returns the new row id, or -1 when SQLite rejects the row.
            return getDatabase().insert(TABLE, null, values);
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
            return -1L;
        }
    }

    /** The state added last, or null when the history is empty. */
    public static UserStateInfo getLast() {
        // Ordered by descending _id and limited to "1", so only the newest row is fetched;
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = getDatabase().query(TABLE, null, null, null, null, null, "_id DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            UserStateInfo info = new UserStateInfo();
            // getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, which
            // the RuntimeException catch turns into a null result.
            info.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("user_id")));
            info.setUserName(cursor.getString(cursor.getColumnIndexOrThrow("user_name")));
            info.setCompanyId(cursor.getInt(cursor.getColumnIndexOrThrow("company_id")));
            info.setUserStateConfigurationId(cursor.getInt(cursor.getColumnIndexOrThrow("user_state_configuration_id")));
            info.setUserStateCode(cursor.getString(cursor.getColumnIndexOrThrow("user_state_code")));
            info.setUserStateDescription(cursor.getString(cursor.getColumnIndexOrThrow("user_state_description")));
            info.setUserStateColor(cursor.getString(cursor.getColumnIndexOrThrow("user_state_color")));
            // A NULL column value becomes "" through the setter.
            info.setUserStateAction(cursor.getString(cursor.getColumnIndexOrThrow("user_state_action")));
            info.setUserMacroStateDescription(cursor.getString(cursor.getColumnIndexOrThrow("user_macro_state_description")));
            info.setUserMacroStateColor(cursor.getString(cursor.getColumnIndexOrThrow("user_macro_state_color")));
            info.setUserStateUTCDateEpoch(cursor.getLong(cursor.getColumnIndexOrThrow("user_state_date")));
            info.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("notes")));
            return info;
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
            return null;
        }
    }
}
