package com.dornevan.dblog.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dornevan.dblog.data.LogsContract;
import com.dornevan.dblog.data.LogsContract.LogEntry;
import com.dornevan.utils.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Reads and writes the rows of the log table. A null module selects the rows written without a
 * module. Writes made with notifyChange = true notify {@link LogEntry#CONTENT_URI}, so an open log
 * viewer reloads.
 */
public class QMXLogHelper {

    /** Rows older than this are removed by {@link #purge()}. */
    public static final long MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);

    private static final String[] ALL_COLUMNS = {
            LogEntry._ID, LogEntry.COLUMN_MODULE_NAME, LogEntry.COLUMN_SYNC_GUID,
            LogEntry.COLUMN_MSG, LogEntry.COLUMN_SEVERITY, LogEntry.COLUMN_LOG_DATE};

    private final Context context;
    private final QMXLogDatabase database;

    public QMXLogHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.database = QMXLogDatabase.getInstance(context);
    }

    /**
     * @return the id of the new row, -1 when it could not be written
     */
    public long insert(String module, String guid, String msg, int severity, boolean notifyChange) {
        ContentValues values = new ContentValues();
        values.put(LogEntry.COLUMN_MODULE_NAME, module);
        values.put(LogEntry.COLUMN_SYNC_GUID, guid);
        values.put(LogEntry.COLUMN_MSG, msg);
        values.put(LogEntry.COLUMN_SEVERITY, severity);
        values.put(LogEntry.COLUMN_LOG_DATE, System.currentTimeMillis());

        long id;
        try {
            id = database.getWritableDatabase().insert(LogEntry.TABLE_NAME, null, values);
        } catch (SQLiteException e) {
            LogUtils.printException(e);
            return -1;
        }
        if (id != -1 && notifyChange) {
            notifyChange();
        }
        return id;
    }

    /**
     * Replaces the message of one row.
     *
     * @return the number of rows changed (0 or 1)
     */
    public long update(long id, String msg, boolean notifyChange) {
        ContentValues values = new ContentValues();
        values.put(LogEntry.COLUMN_MSG, msg);
        int count;
        try {
            count = database.getWritableDatabase().update(LogEntry.TABLE_NAME, values,
                    LogEntry._ID + "=?", new String[]{String.valueOf(id)});
        } catch (SQLiteException e) {
            LogUtils.printException(e);
            return 0;
        }
        if (count > 0 && notifyChange) {
            notifyChange();
        }
        return count;
    }

    /**
     * Removes the rows older than {@link #MAX_AGE_MILLIS}.
     *
     * @return the number of rows removed
     */
    public int purge() {
        long limit = System.currentTimeMillis() - MAX_AGE_MILLIS;
        int count;
        try {
            count = database.getWritableDatabase().delete(LogEntry.TABLE_NAME,
                    LogEntry.COLUMN_LOG_DATE + "<?", new String[]{String.valueOf(limit)});
        } catch (SQLiteException e) {
            LogUtils.printException(e);
            return 0;
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Adds the rows of the module to logs, newest first.
     */
    public void getAllFromModule(String module, ArrayList<QMXLog> logs) {
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().query(LogEntry.TABLE_NAME, ALL_COLUMNS,
                    moduleSelection(module), moduleArgs(module), null, null, LogEntry._ID + " DESC");
            while (cursor.moveToNext()) {
                logs.add(fromCursor(cursor));
            }
        } catch (SQLiteException e) {
            LogUtils.printException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @return the number of rows removed
     */
    public int deleteFromModule(String module) {
        int count;
        try {
            count = database.getWritableDatabase().delete(LogEntry.TABLE_NAME,
                    moduleSelection(module), moduleArgs(module));
        } catch (SQLiteException e) {
            LogUtils.printException(e);
            return 0;
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * Highest severity logged by the module (a sync authority for the sync adapters).
     *
     * @return 0 to 4, or -1 when the module has no rows
     */
    public int getMaxiumSeverityAuthority(String authority) {
        Cursor cursor = null;
        try {
            cursor = database.getReadableDatabase().query(LogEntry.TABLE_NAME,
                    new String[]{"MAX(" + LogEntry.COLUMN_SEVERITY + ")"},
                    moduleSelection(authority), moduleArgs(authority), null, null, null);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
            return -1;
        } catch (SQLiteException e) {
            LogUtils.printException(e);
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Builds a QMXLog from the current row of a cursor over the log table. */
    public static QMXLog fromCursor(Cursor cursor) {
        QMXLog log = new QMXLog();
        log.setId(cursor.getLong(cursor.getColumnIndexOrThrow(LogEntry._ID)));
        log.setModuleName(cursor.getString(cursor.getColumnIndexOrThrow(LogEntry.COLUMN_MODULE_NAME)));
        log.setSyncGUID(cursor.getString(cursor.getColumnIndexOrThrow(LogEntry.COLUMN_SYNC_GUID)));
        log.setMsg(cursor.getString(cursor.getColumnIndexOrThrow(LogEntry.COLUMN_MSG)));
        log.setSeverity(cursor.getInt(cursor.getColumnIndexOrThrow(LogEntry.COLUMN_SEVERITY)));
        log.setLogDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow(LogEntry.COLUMN_LOG_DATE))));
        return log;
    }

    private static String moduleSelection(String module) {
        return module == null
                ? LogEntry.COLUMN_MODULE_NAME + " IS NULL"
                : LogEntry.COLUMN_MODULE_NAME + "=?";
    }

    private static String[] moduleArgs(String module) {
        return module == null ? null : new String[]{module};
    }

    private void notifyChange() {
        context.getContentResolver().notifyChange(LogsContract.LogEntry.CONTENT_URI, null);
    }
}
