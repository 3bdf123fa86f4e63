package com.dornevan.dblog.data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Table and content URIs of the log database (see {@link LogsProvider} and
 * {@link com.dornevan.dblog.sql.QMXLogHelper}).
 */
public final class LogsContract {

    /** Authority of {@link LogsProvider}; the manifest must declare the provider with it. */
    public static final String CONTENT_AUTHORITY = "com.dornevan.dblog";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_LOGS = "logs";

    private LogsContract() {
    }

    /**
     * One row per logged message.
     */
    public static final class LogEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LOGS).build();

        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_LOGS;
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_LOGS;

        public static final String TABLE_NAME = "logs";

        /** Module (for the sync adapters: the sync authority) that wrote the row. */
        public static final String COLUMN_MODULE_NAME = "module_name";
        /** Id shared by the rows written by one logger instance. */
        public static final String COLUMN_SYNC_GUID = "sync_guid";
        public static final String COLUMN_MSG = "msg";
        /** 0 normal, 1 debug, 2 information, 3 warning, 4 error (QMXDBLog.SEVERITY_*). */
        public static final String COLUMN_SEVERITY = "severity";
        /** Milliseconds since the epoch. */
        public static final String COLUMN_LOG_DATE = "log_date";

        private LogEntry() {
        }

        public static Uri buildLogUri(long id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }
    }
}
