/*
 * Opens the device's message database. It creates both tables on first use, and it drops and
 * recreates both tables when the version changes. The message helpers all reach it through the one
 * lazily built instance.
 */
package com.dornevan.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dornevan.QuatenusBaseApplication;

/**
 * The device's database of the back-office messages (qosd_messages.db): table qosd_message (the
 * messages) and table qosd_message_operation (read/delete operations waiting to be sent).
 */
final class QOSDDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "qosd_messages.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE_MESSAGE = "qosd_message";
    static final String TABLE_OPERATION = "qosd_message_operation";

    private static QOSDDatabaseHelper instance;

    private QOSDDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so two threads asking at once still get one instance. It is built on the
     * application context.
     */
    static synchronized QOSDDatabaseHelper get() {
        if (instance == null) {
            instance = new QOSDDatabaseHelper(QuatenusBaseApplication.get().getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " (message_id INTEGER PRIMARY KEY, sender_name TEXT, "
                + "subject TEXT, body TEXT, priority TEXT, sent_date INTEGER, read_date TEXT, deleted INTEGER)");
        // AUTOINCREMENT row ids rise in insert order, and getAllUnsent orders by them.
        db.execSQL("CREATE TABLE " + TABLE_OPERATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "message_id INTEGER, operation TEXT, operation_date INTEGER, state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION therefore loses every stored message and every unsent
        // operation.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPERATION);
        onCreate(db);
    }
}
