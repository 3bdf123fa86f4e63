/*
 * Reads and writes the qosd_message rows through the shared database helper. add inserts or
 * replaces a message by its id, and it can carry over a read date already stored. Every getter
 * goes through query. query maps rows to QOSDMessageAsync newest first, and it logs and swallows
 * runtime failures. deleteAll clears the operation table as well.
 */
package com.dornevan.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.database.contract.QOSDMessageAsync;
import com.dornevan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages kept on the device (table qosd_message).
 */
public final class QOSDMessageAsyncHelper {

    private static final String LOG_TAG = "QOSDMessageAsyncHelper";

    private QOSDMessageAsyncHelper() {
    }

    /**
     * Stores the message, replacing a stored one with the same id.
     *
     * @param keepReadDate when set, a read date already stored is kept if the message has none
     * @return false when it could not be stored
     */
    public static boolean add(QOSDMessageAsync message, boolean keepReadDate) {
        try {
            SQLiteDatabase db = QOSDDatabaseHelper.get().getWritableDatabase();
            String readDate = message.getReadDate();
            // When keepReadDate is set, a message read on the device stays read if the server
            // sends it again without a read date.
            if (keepReadDate && (readDate == null || readDate.isEmpty())) {
                // This read happens before the write. If the read fails it gives null, and the
                // message is stored as it came.
                QOSDMessageAsync stored = get(message.getMessageId());
                if (stored != null) {
                    readDate = stored.getReadDate();
                }
            }
            ContentValues values = new ContentValues();
            values.put("message_id", message.getMessageId());
            values.put("sender_name", message.getSenderName());
            values.put("subject", message.getSubject());
            values.put("body", message.getBody());
            values.put("priority", message.getPriority());
            values.put("sent_date", message.getSentDateEpoch());
            values.put("read_date", readDate);
            values.put("deleted", message.isDeleted() ? 1 : 0);
            // CONFLICT_REPLACE replaces the whole row with the same message_id, so every column
            // takes this message's values. The insert gives -1 when the row could not be written.
            return db.insertWithOnConflict(QOSDDatabaseHelper.TABLE_MESSAGE, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
            return false;
        }
    }

    /** Removes every stored message and their queued operations (an account change: they were the previous user's). */
    public static void deleteAll() {
        // Unlike the other methods here, this one does not catch errors, so they reach the caller.
        SQLiteDatabase db = QOSDDatabaseHelper.get().getWritableDatabase();
        db.delete(QOSDDatabaseHelper.TABLE_MESSAGE, null, null);
        db.delete(QOSDDatabaseHelper.TABLE_OPERATION, null, null);
    }

    /** The stored message, or null. */
    public static QOSDMessageAsync get(int messageId) {
        // message_id is the primary key, so at most one row matches.
        List<QOSDMessageAsync> found = query("message_id = ?", new String[]{String.valueOf(messageId)});
        return found.isEmpty() ? null : found.get(0);
    }

    /** The messages not deleted, newest first. */
    public static List<QOSDMessageAsync> getAll() {
        // add always stores deleted as 0 or 1.
        return query("deleted = 0", null);
    }

    /** The unread high-priority messages, newest first. */
    public static List<QOSDMessageAsync> getAllUnreadHighPriority() {
        // Unread means the read date is null or empty, the same test isRead uses. The priority
        // must equal "H" exactly.
        return query("deleted = 0 AND (read_date IS NULL OR read_date = '') AND priority = ?",
                new String[]{QOSDMessageAsync.PRIORITY_HIGH});
    }

    private static List<QOSDMessageAsync> query(String selection, String[] args) {
        List<QOSDMessageAsync> result = new ArrayList<>();
        try {
            SQLiteDatabase db = QOSDDatabaseHelper.get().getReadableDatabase();
            // A null column list selects every column. Messages with the same sent date are
            // ordered by higher id first.
            try (Cursor c = db.query(QOSDDatabaseHelper.TABLE_MESSAGE, null, selection, args, null, null,
                    "sent_date DESC, message_id DESC")) {
                while (c.moveToNext()) {
                    QOSDMessageAsync message = new QOSDMessageAsync();
                    message.setMessageId(c.getInt(c.getColumnIndexOrThrow("message_id")));
                    message.setSenderName(c.getString(c.getColumnIndexOrThrow("sender_name")));
                    message.setSubject(c.getString(c.getColumnIndexOrThrow("subject")));
                    message.setBody(c.getString(c.getColumnIndexOrThrow("body")));
                    message.setPriority(c.getString(c.getColumnIndexOrThrow("priority")));
                    message.setSentDateEpoch(c.getLong(c.getColumnIndexOrThrow("sent_date")));
                    message.setReadDate(c.getString(c.getColumnIndexOrThrow("read_date")));
                    message.setDeleted(c.getInt(c.getColumnIndexOrThrow("deleted")) != 0);
                    result.add(message);
                }
            }
        } catch (RuntimeException e) {
            // After a failure the list holds only the rows read before it, so it may be empty or
            // partial.
            LogUtils.d(LOG_TAG, e.toString());
        }
        return result;
    }
}
