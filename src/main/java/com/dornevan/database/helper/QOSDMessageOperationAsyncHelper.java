/*
 * Queues read and delete operations on messages until they are sent. add inserts a row and writes
 * the new row id back into the object. getAllUnsent returns the unsent rows in insert order, and
 * setSent marks one row sent by its id. delete removes a message's operations of one kind. Runtime
 * failures are logged and turned into -1, 0 or a short list.
 */
package com.dornevan.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.database.contract.QOSDMessageOperationAsync;
import com.dornevan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The message operations waiting to be sent to the server (table qosd_message_operation).
 */
public final class QOSDMessageOperationAsyncHelper {

    private static final String LOG_TAG = "QOSDMessageOperation";

    private QOSDMessageOperationAsyncHelper() {
    }

    /**
     * Stores the operation.
     *
     * @param unsent when set, the operation is stored as unsent (to be sent by the worker),
     *               otherwise in the state it carries
     * @return the new row id, or -1
     */
    public static long add(QOSDMessageOperationAsync operation, boolean unsent) {
        try {
            ContentValues values = new ContentValues();
            values.put("message_id", operation.getMessageId());
            values.put("operation", operation.getOperation());
            values.put("operation_date", operation.getOperationDateEpoch());
            // When unsent is set, the stored state is U whatever the object carries.
            values.put("state", unsent ? QOSDMessageOperationAsync.STATE_UNSENT : operation.getState());
            // insert returns -1 instead of throwing when the row cannot be written. The object
            // then gets -1 as its id too.
            long id = QOSDDatabaseHelper.get().getWritableDatabase().insert(QOSDDatabaseHelper.TABLE_OPERATION, null, values);
            // The caller can later pass this id to setSent.
            operation.setOperationId(id);
            return id;
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
            return -1L;
        }
    }

    /**
     * Removes the message's operations of that kind.
     *
     * @param onlyInState when set, only those in state are removed; otherwise every one
     * @return the number removed
     */
    public static int delete(int messageId, boolean onlyInState, String operation, String state) {
        try {
            SQLiteDatabase db = QOSDDatabaseHelper.get().getWritableDatabase();
            // For example, delete(7, true, "R", "U") removes only the unsent read operations of
            // message 7. With onlyInState false, every read operation of message 7 is removed and
            // state is ignored.
            if (onlyInState) {
                return db.delete(QOSDDatabaseHelper.TABLE_OPERATION, "message_id = ? AND operation = ? AND state = ?",
                        new String[]{String.valueOf(messageId), operation, state});
            }
            return db.delete(QOSDDatabaseHelper.TABLE_OPERATION, "message_id = ? AND operation = ?",
                    new String[]{String.valueOf(messageId), operation});
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
            // A failure reports 0, the same as when nothing matched.
            return 0;
        }
    }

    /** The operations not sent yet, oldest first. */
    public static List<QOSDMessageOperationAsync> getAllUnsent() {
        List<QOSDMessageOperationAsync> result = new ArrayList<>();
        try {
            SQLiteDatabase db = QOSDDatabaseHelper.get().getReadableDatabase();
            try (Cursor c = db.query(QOSDDatabaseHelper.TABLE_OPERATION, null, "state = ?",
                    new String[]{QOSDMessageOperationAsync.STATE_UNSENT}, null, null, "_id")) {
                while (c.moveToNext()) {
                    QOSDMessageOperationAsync operation = new QOSDMessageOperationAsync();
                    operation.setOperationId(c.getLong(c.getColumnIndexOrThrow("_id")));
                    operation.setMessageId(c.getInt(c.getColumnIndexOrThrow("message_id")));
                    operation.setOperation(c.getString(c.getColumnIndexOrThrow("operation")));
                    operation.setOperationDateEpoch(c.getLong(c.getColumnIndexOrThrow("operation_date")));
                    operation.setState(c.getString(c.getColumnIndexOrThrow("state")));
                    result.add(operation);
                }
            }
        } catch (RuntimeException e) {
            // After a failure the list holds only the rows read before it.
            LogUtils.d(LOG_TAG, e.toString());
        }
        return result;
    }

    /** Marks the operation sent. */
    public static void setSent(long operationId) {
        try {
            ContentValues values = new ContentValues();
            values.put("state", QOSDMessageOperationAsync.STATE_SENT);
            // An id that matches no row updates nothing, and this is not reported.
            QOSDDatabaseHelper.get().getWritableDatabase().update(QOSDDatabaseHelper.TABLE_OPERATION, values,
                    "_id = ?", new String[]{String.valueOf(operationId)});
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
        }
    }
}
