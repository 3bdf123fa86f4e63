/*
 * Creates and holds the SQLite file of the log table. getInstance lazily builds one helper bound
 * to the application context, and SQLiteOpenHelper runs onCreate the first time a connection opens
 * an empty file, making the table and its module index.
 */
package com.dornevan.dblog.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornevan.dblog.data.LogsContract.LogEntry;

/**
 * The log database (qmxlog.db). One instance per process, shared by every QMXLogHelper and by
 * LogsProvider, so all writers use the same connection.
 */
public class QMXLogDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "qmxlog.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    private static QMXLogDatabase instance;

    /**
     * Synchronized so that two threads calling it first cannot build two helpers.
     */
    public static synchronized QMXLogDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context lives as long as the process, so the singleton holds no
            // Activity; the given context is used only when getApplicationContext returns null.
            Context appContext = context.getApplicationContext();
            instance = new QMXLogDatabase(appContext != null ? appContext : context);
        }
        return instance;
    }

    private QMXLogDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + LogEntry.TABLE_NAME + " ("
                + LogEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + LogEntry.COLUMN_MODULE_NAME + " TEXT, "
                + LogEntry.COLUMN_SYNC_GUID + " TEXT, "
                + LogEntry.COLUMN_MSG + " TEXT, "
                + LogEntry.COLUMN_SEVERITY + " INTEGER NOT NULL DEFAULT 0, "
                + LogEntry.COLUMN_LOG_DATE + " INTEGER NOT NULL)");
        // Index on the module name, for the per-module selects and deletes.
        db.execSQL("CREATE INDEX idx_" + LogEntry.TABLE_NAME + "_module ON "
                + LogEntry.TABLE_NAME + " (" + LogEntry.COLUMN_MODULE_NAME + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only version 1 exists
    }
}
