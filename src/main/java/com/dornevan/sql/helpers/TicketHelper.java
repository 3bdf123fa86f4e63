package com.dornevan.sql.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's store of "tickets": replies of server calls kept so that reference data (companies,
 * resource groups, folders, time zones, users...) can be shown again without asking the server.
 * <p>
 * A ticket is the reply text of one call, stored under the name of the loader that made it and a
 * key that tells the request apart (user and URL), with the time it was saved. The ticket loaders
 * decide whether a ticket is still fresh. The tickets live in their own database, tickets.db,
 * and are all removed on a new login (deleteAllTickets) so that one user never sees another's.
 */
public class TicketHelper {

    /** One stored reply and when it was saved. */
    public static class Ticket {
        private final String reply;
        private final long savedAt;

        public Ticket(String reply, long savedAt) {
            this.reply = reply;
            this.savedAt = savedAt;
        }

        /** The reply text as the server sent it. */
        public String getReply() {
            return reply;
        }

        /** When the reply was stored, in epoch milliseconds. */
        public long getSavedAt() {
            return savedAt;
        }
    }

    static final String DATABASE_NAME = "tickets.db";
    private static final int DATABASE_VERSION = 1;

    static final String TABLE = "tickets";
    static final String KEY_NAME = "name";
    static final String KEY_TICKET_KEY = "ticket_key";
    static final String KEY_REPLY = "reply";
    static final String KEY_SAVED_AT = "saved_at";

    private static OpenHelper sOpenHelper;
    private static Context sOpenHelperContext;

    private final OpenHelper openHelper;

    public TicketHelper(Context context) {
        this.openHelper = getOpenHelper(context);
    }

    /**
     * One helper (and so one connection) per application, shared by every TicketHelper. A new
     * application context (a new application instance in the same process, as under test) gets a
     * helper of its own.
     */
    private static synchronized OpenHelper getOpenHelper(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sOpenHelper == null || sOpenHelperContext != appContext) {
            sOpenHelper = new OpenHelper(appContext);
            sOpenHelperContext = appContext;
        }
        return sOpenHelper;
    }

    /**
     * The ticket stored for name and key, or null when there is none.
     */
    public Ticket getTicket(String name, String key) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{KEY_REPLY, KEY_SAVED_AT},
                KEY_NAME + " = ? AND " + KEY_TICKET_KEY + " = ?", new String[]{name, key},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return new Ticket(cursor.getString(0), cursor.getLong(1));
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores reply as the ticket of name and key, replacing any earlier one, saved now.
     */
    public void saveTicket(String name, String key, String reply) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_TICKET_KEY, key);
        values.put(KEY_REPLY, reply);
        values.put(KEY_SAVED_AT, System.currentTimeMillis());
        openHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes every ticket stored under name, whatever its key.
     *
     * @return the number of tickets removed
     */
    public int deleteTickets(String name) {
        return openHelper.getWritableDatabase().delete(TABLE, KEY_NAME + " = ?", new String[]{name});
    }

    /**
     * Removes every ticket.
     *
     * @return the number of tickets removed
     */
    public int deleteAllTickets() {
        return openHelper.getWritableDatabase().delete(TABLE, "1", null);
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + KEY_NAME + " TEXT NOT NULL, "
                    + KEY_TICKET_KEY + " TEXT NOT NULL, "
                    + KEY_REPLY + " TEXT NOT NULL, "
                    + KEY_SAVED_AT + " INTEGER NOT NULL, "
                    + "PRIMARY KEY (" + KEY_NAME + ", " + KEY_TICKET_KEY + "))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Tickets are only a cache: start again empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
            onCreate(db);
        }
    }
}
