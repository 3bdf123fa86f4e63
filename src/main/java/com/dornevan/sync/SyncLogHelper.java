package com.dornevan.sync;

import android.content.Context;

import com.dornevan.dblog.sql.QMXLog;
import com.dornevan.dblog.sql.QMXLogHelper;

import java.util.ArrayList;

/**
 * Reads the synchronization log (the dblog database, where each sync authority logs under its own
 * module name).
 */
public final class SyncLogHelper {

    private SyncLogHelper() {
    }

    /**
     * The newest log entry of the module (sync authority) table, or null when the module has
     * logged nothing (or its entries were purged).
     */
    public static SyncLog getLastSyncLog(Context context, String table) {
        ArrayList<QMXLog> logs = new ArrayList<>();
        new QMXLogHelper(context).getAllFromModule(table, logs);
        // getAllFromModule returns the newest entry first.
        if (logs.isEmpty() || logs.get(0).getLogDate() == null) {
            return null;
        }
        return new SyncLog(table, logs.get(0).getLogDate().getTime());
    }
}
