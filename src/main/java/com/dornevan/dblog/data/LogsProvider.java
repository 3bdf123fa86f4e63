/*
 * Exposes the shared log table through content URIs. query, update and delete send each URI
 * through URI_MATCHER to either the whole table or one row by id, and insert accepts only the
 * table URI; any other URI throws IllegalArgumentException. Single-row calls put the id test in
 * front of the caller's own selection with withId and withIdArg, which must be used as a pair so
 * that the first ? gets the id. Each insert, update or delete that changes a row notifies
 * CONTENT_URI, and every cursor from query watches that same URI, so loaders reload after a
 * change.
 */
package com.dornevan.dblog.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dornevan.dblog.data.LogsContract.LogEntry;
import com.dornevan.dblog.sql.QMXLogDatabase;

/**
 * Content provider over the log table, for loaders such as the one of ShowLog3. It must be
 * declared with android:authorities="com.dornevan.dblog" ({@link LogsContract#CONTENT_AUTHORITY}).
 * <p>
 * URIs: {@link LogEntry#CONTENT_URI} (all rows) and CONTENT_URI/&lt;id&gt; (one row).
 */
public class LogsProvider extends ContentProvider {

    /**
     * Match codes returned by URI_MATCHER; they only need to differ from each other and from
     * UriMatcher.NO_MATCH.
     */
    private static final int LOGS = 100;
    private static final int LOG_ID = 101;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(LogsContract.CONTENT_AUTHORITY, LogsContract.PATH_LOGS, LOGS);
        // "#" matches only a numeric segment, so CONTENT_URI/abc gives NO_MATCH and every call
        // throws.
        URI_MATCHER.addURI(LogsContract.CONTENT_AUTHORITY, LogsContract.PATH_LOGS + "/#", LOG_ID);
    }

    /**
     * Set in onCreate to the process-wide instance that QMXLogHelper also uses, so writes by
     * either path go through one helper.
     */
    private QMXLogDatabase database;

    @Override
    public boolean onCreate() {
        database = QMXLogDatabase.getInstance(getContext());
        // The database is not opened here; each call opens it through getReadableDatabase or
        // getWritableDatabase.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor;
        switch (URI_MATCHER.match(uri)) {
            case LOGS:
                cursor = db.query(LogEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case LOG_ID:
                cursor = db.query(LogEntry.TABLE_NAME, projection,
                        withId(selection), withIdArg(uri, selectionArgs), null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // Cursors watch the table URI, the one URI that every write here notifies, whichever URI
        // was queried.
        cursor.setNotificationUri(getContext().getContentResolver(), LogEntry.CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case LOGS:
                return LogEntry.CONTENT_TYPE;
            case LOG_ID:
                return LogEntry.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A CONTENT_URI/<id> URI is rejected too, because the database assigns the id.
        if (URI_MATCHER.match(uri) != LOGS) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // Works on a copy, so adding the date leaves the caller's values unchanged.
        ContentValues row = new ContentValues(values);
        // The date column is NOT NULL with no default, so an insert without it would fail; a date
        // supplied by the caller is kept.
        if (!row.containsKey(LogEntry.COLUMN_LOG_DATE)) {
            row.put(LogEntry.COLUMN_LOG_DATE, System.currentTimeMillis());
        }
        long id = database.getWritableDatabase().insert(LogEntry.TABLE_NAME, null, row);
        // SQLiteDatabase.insert returns -1 on failure; the caller gets null and no notification is
        // sent.
        if (id == -1) {
            return null;
        }
        notifyChange();
        // For example, id 42 gives CONTENT_URI/42, which matches LOG_ID.
        return ContentUris.withAppendedId(LogEntry.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case LOGS:
                // A null selection deletes every row and still returns the count.
                count = db.delete(LogEntry.TABLE_NAME, selection, selectionArgs);
                break;
            case LOG_ID:
                count = db.delete(LogEntry.TABLE_NAME, withId(selection), withIdArg(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // Observers are notified only when rows were actually removed, so an empty delete triggers
        // no reload.
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = database.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case LOGS:
                count = db.update(LogEntry.TABLE_NAME, values, selection, selectionArgs);
                break;
            case LOG_ID:
                count = db.update(LogEntry.TABLE_NAME, values, withId(selection), withIdArg(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    /**
     * The caller's selection is wrapped in parentheses so an OR inside it cannot escape the id
     * test; "severity>?" gives "_ID=? AND (severity>?)" with LogEntry._ID's value.
     */
    private static String withId(String selection) {
        return TextUtils.isEmpty(selection)
                ? LogEntry._ID + "=?"
                : LogEntry._ID + "=? AND (" + selection + ")";
    }

    /**
     * parseId reads the last path segment as a long. The id goes first to match the first ? from
     * withId, so URI .../7 with args {"3"} gives {"7", "3"}.
     */
    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        String id = String.valueOf(ContentUris.parseId(uri));
        // Null and empty args both give just the id.
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    private void notifyChange() {
        // A null observer means no observer is skipped.
        getContext().getContentResolver().notifyChange(LogEntry.CONTENT_URI, null);
    }
}
