/*
 * Debug helpers: log writes to Android's Log under the tag MyTeamDBUtils only when DBG is true,
 * and close only logs the database it receives.
 */
package com.dornevan.components.taskmanagement.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MyTeamDBUtils {

    private static final String TAG = "MyTeamDBUtils";
    private static final boolean DBG = false;

    public static void log(String message) {
        if (DBG) {
            Log.d(TAG, message);
        }
    }

    public static synchronized void close(SQLiteDatabase db) {
        log("Closing db: " + db.toString());
    }
}
