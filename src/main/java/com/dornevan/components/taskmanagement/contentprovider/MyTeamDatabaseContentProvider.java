/*
 * Exposes a content provider addressed by a URI built from static constants with the cte path.
 * onCreate reports success, while query, insert, update, delete and getType return null or zero
 * rows, so callers must handle those results. onCreate and insert log the current thread through a
 * helper that prints only when DBG is true.
 */
package com.dornevan.components.taskmanagement.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class MyTeamDatabaseContentProvider extends ContentProvider {
    /**
     * Compile-time switch; while it is false, log() drops every message.
     */
    private static final boolean DBG = false;
    private static final String  TAG = "MyTeamDatabaseContentProvider";

    static final String PROVIDER_NAME = "com.dornevan.components.taskmanagement.contentprovider.MyTeamDatabaseContentProvider";
    /**
     * Authority plus the cte path, parsed once into CONTENT_URI when the class loads.
     */
    static final String URL = "content://"+ PROVIDER_NAME + "/cte";
    public static final Uri CONTENT_URI = Uri.parse(URL);

    public MyTeamDatabaseContentProvider() {
    }

    @Override
    public boolean onCreate() {
        log("MyTeamDatabaseContentProvider onCreate: " + Thread.currentThread());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        log("MyTeamDatabaseContentProvider insert : " + Thread.currentThread());
        return null;
    }




    private static void log(String message) {
        if (DBG) {
            if (message != null)
                Log.d(TAG, message);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

}
