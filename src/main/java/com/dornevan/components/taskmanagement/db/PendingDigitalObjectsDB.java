/*
 * Keeps a single SQLite table of documents waiting for upload and converts its rows to and from
 * PendingDigitalDocument objects. Every read goes through the three-argument getAllCursor, which
 * returns a cursor or null. The list methods walk that cursor with getEntityFromCursor and close
 * it in a finally block. Writes build their values with getContentValuesForEntity and match rows
 * on the _id column through the inherited update and delete overloads. Column names come only from
 * the nested Columns class, so the schema, the ContentValues and the cursor mapping stay in step.
 * Most public methods are synchronized on the instance, so those calls run one at a time across
 * threads.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database class to manage table of pending digital objects for upload.
 */
public class PendingDigitalObjectsDB extends BaseDB<PendingDigitalDocument> {

    /**
     * Returned by getTableName, so every query, write and the CREATE statement in this class
     * target the table named here.
     */
    public static String TABLE_NAME = "pending_digital_documents";

    public PendingDigitalObjectsDB(Context context) {
        // The context goes to BaseDB, which supplies the getReadableDatabase used by the queries
        // below.
        super(context);
    }

    /*
     * Database methods
     */

    /**
     * Get all stored pending digital objects
     * 
     * @return cursor with query result
     */
    public synchronized Cursor getAllCursor() {
        // The default order is newest first (_id DESC, from getOrder), while the list methods
        // below all sort by _id ASC.
        return getAllCursor(getOrder());
    }

    /**
     * Get all stored pending digital objects with specific order
     * 
     * @param order
     * @return cursor with query result
     */
    public synchronized Cursor getAllCursor(String order) {
        // A null where clause and null arguments select every row in the table.
        return getAllCursor(null, null, order);
    }

    /**
     * Get all cursor given parameters
     * 
     * @see SQLiteDatabase#query(String, String[], String, String[],
     *      String, String, String)
     * @param where
     * @param parameters
     * @param orderBy
     * @return cursor with query result, or null on error
     */
    public synchronized Cursor getAllCursor(String where, String[] parameters, String orderBy) {
        // Stays null if opening the database or running the query throws, so every caller must
        // check for null; the open cursor is handed to the caller, who must close it.
        Cursor mCursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            mCursor = database.query(getTableName(), null, where, parameters, null, null, orderBy);
        } catch (Exception mException) {
            Logger.Log(mException, 4);
        }
        return mCursor;
    }

    /**
     * Collects the matching rows into a list only to test whether it is empty, so two rows with
     * the same path still give true; any exception is logged and leaves the list empty, which
     * gives false.
     */
    public synchronized boolean existsPendingDigitalObjectWithPath(String path) {
        Cursor cursor = null;
        List<PendingDigitalDocument> pendingList = new ArrayList<PendingDigitalDocument>();

        try {
            // The path is bound through the ? placeholder rather than joined into the SQL text, so
            // quotes or other special characters in a file path cannot break the statement.
            cursor = getAllCursor(Columns.KEY_PATH + " = ? ", new String[] {path},
                    "_id ASC");

            // A null cursor from a failed query skips the loop, so the result is simply false.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    pendingList.add((getEntityFromCursor(cursor)));
                }
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            // Runs even when the mapping throws, so the cursor is never left open.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return pendingList.isEmpty() ? false : true;
    }

    /**
     * Returns the rows whose parent_local_id equals the argument, oldest _id first; on error it
     * logs the exception and returns whatever was gathered before it, possibly an empty list.
     */
    public synchronized List<PendingDigitalDocument> getAllLocalParentId(int localParentId) {
        Cursor mCursor = null;
        List<PendingDigitalDocument> mObjects = new ArrayList<PendingDigitalDocument>();
        try {
            // Selection arguments are strings, so the int id is passed as text; for example 7
            // becomes "7" and is bound to parent_local_id = ?.
            mCursor = getAllCursor(Columns.KEY_PARENT_LOCAL_ID + " = ? ",
                    new String[]{String.valueOf(localParentId)}, "_id ASC");
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    mObjects.add((getEntityFromCursor(mCursor)));
                }
            }
        } catch (Exception mException) {
            Logger.Log(mException, 5);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return mObjects;
    }

    /**
     * Get all pendingDigitalObjects with specified parentId
     * 
     * @param parentId
     * @return List<PendingDigitalDocument>
     */
    public synchronized List<PendingDigitalDocument> getAll(int parentId) {
        Cursor mCursor = null;
        List<PendingDigitalDocument> mObjects = new ArrayList<PendingDigitalDocument>();
        try {
            mCursor = getAllCursor(Columns.KEY_PARENT_ID + " = ? ",
                    new String[]{String.valueOf(parentId)}, "_id ASC");
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    mObjects.add((getEntityFromCursor(mCursor)));
                }
            }
        } catch (Exception mException) {
            Logger.Log(mException, 5);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return mObjects;
    }

    @Override
    public synchronized List<PendingDigitalDocument> getAll() {

        // Passing false applies no filter, so this returns every row in ascending _id order, the
        // reverse of getAllCursor().
        return getAll(false);
    }

    /**
     * Get all pendingDigitalObjects, optionally only those with a parent id above 0
     * 
     * @param hasParent
     * @return List<PendingDigitalDocument>
     */
    public synchronized List<PendingDigitalDocument> getAll(boolean hasParent) {
        List<PendingDigitalDocument> mObjects = new ArrayList<PendingDigitalDocument>();
        Cursor mCursor = null;
        try {
            // When hasParent is true the condition is a literal with no placeholder, which is why
            // the parameters below are null. For example, rows with parent_id 0 and 7 give only
            // the 7 row; when it is false every row is returned.
            String where = hasParent ? Columns.KEY_PARENT_ID + " > 0" : null;

            mCursor = getAllCursor(where, null, "_id ASC");
            if (mCursor != null && mCursor.getCount() > 0) {
                while (mCursor.moveToNext()) {
                    mObjects.add((getEntityFromCursor(mCursor)));
                }
            }
        } catch (Exception mException) {
            Logger.Log(mException, 5);
        } finally {
            if (mCursor != null && !mCursor.isClosed())
                mCursor.close();
        }

        return mObjects;
    }

    /**
     * Get all objects count
     * 
     * @return number of stored rows
     */
    @Override
    public synchronized int getAllCount() {
        // Loads the whole table through the default query just to read its size; a null cursor
        // from a failed query leaves the count at 0.
        Cursor mCursor = getAllCursor();
        int count = 0;
        if (mCursor != null && !mCursor.isClosed()) {
            count = mCursor.getCount();
            mCursor.close();
        }
        return count;
    }

    /**
     * Update a object on database
     * 
     * @param object
     * @return result of the update
     */
    public synchronized boolean update(PendingDigitalDocument object) {
        // Matches the row by its primary key. For example, an object with id 42 gives the clause
        // "_id = ? " with the arguments ["42"], which go with the object to the inherited
        // three-argument update.
        StringBuilder mWhere = new StringBuilder();

        List<String> mParameters = new ArrayList<String>();
        mWhere.append(Columns.KEY_ROW_ID).append(" = ? ");
        mParameters.add(String.valueOf(object.getId()));

        return update(object, mWhere.toString(), mParameters.toArray(new String[mParameters.size()]));
    }

    /**
     * Delete a object from database
     * 
     * @param object
     * @return result of the delete
     */
    public synchronized boolean delete(PendingDigitalDocument object) {
        // Builds the same _id match as update and deletes only that row; an id that matches no row
        // deletes nothing.
        StringBuilder mWhere = new StringBuilder();

        List<String> mParameters = new ArrayList<String>();
        mWhere.append(Columns.KEY_ROW_ID).append(" = ? ");
        mParameters.add(String.valueOf(object.getId()));

        return delete(mWhere.toString(), mParameters.toArray(new String[mParameters.size()]));
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    /**
     * Define order preferred for query on stored list on database
     * 
     * @return Query order
     */
    private String getOrder() {
        // ordering by row id descending
        return Columns.KEY_ROW_ID + " DESC";
    }

    @Override
    public synchronized ContentValues getContentValuesForEntity(PendingDigitalDocument object) {
        // _id is left out, so an insert gets a new AUTOINCREMENT key and an update never changes
        // the key. Six of these columns are NOT NULL in createTable, so a null document type, path
        // or name on the object makes the write fail.
        ContentValues values = new ContentValues();
        values.put(Columns.KEY_DOCUMENT_TYPE, object.getDocumentType());
        values.put(Columns.KEY_PARENT_ID, object.getParentId());
        values.put(Columns.KEY_PARENT_LOCAL_ID, object.getParentLocalId());
        values.put(Columns.KEY_COMPANY_ID, object.getCompanyId());
        values.put(Columns.KEY_PATH, object.getPath());
        values.put(Columns.KEY_NAME, object.getName());
        values.put(Columns.KEY_NOTES, object.getNotes());
        values.put(Columns.KEY_ERROR_EPOCH, object.getErrorEpoch());
        values.put(Columns.KEY_ERROR_TEXT, object.getErrorMessage());
        values.put(Columns.DIGITAL_OBJECT_LOCAL_ID, object.getDigitalObjectLocalId());
        values.put(Columns.DIGITAL_OBJECT_TASK_ID, object.getDigitalObjectTaskId());

        return values;
    }

    /**
     * Fill object local vars mapping cursor columns to table columns
     * 
     * @param cursor cursor object from query
     * @return Map with local vars and columns index
     */
    private Map<String, Integer> fillColumnIndexes(Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor does not contain, so the cursor must
        // come from a query over all columns of this table, as the getAllCursor overloads do by
        // passing null columns.
        Map<String, Integer> positions = new HashMap<String, Integer>();
        positions.put(Columns.KEY_ROW_ID, cursor.getColumnIndex(Columns.KEY_ROW_ID));
        positions.put(Columns.KEY_DOCUMENT_TYPE, cursor.getColumnIndex(Columns.KEY_DOCUMENT_TYPE));
        positions.put(Columns.KEY_PARENT_ID, cursor.getColumnIndex(Columns.KEY_PARENT_ID));
        positions.put(Columns.KEY_PARENT_LOCAL_ID, cursor.getColumnIndex(Columns.KEY_PARENT_LOCAL_ID));
        positions.put(Columns.KEY_COMPANY_ID, cursor.getColumnIndex(Columns.KEY_COMPANY_ID));
        positions.put(Columns.KEY_PATH, cursor.getColumnIndex(Columns.KEY_PATH));
        positions.put(Columns.KEY_NAME, cursor.getColumnIndex(Columns.KEY_NAME));
        positions.put(Columns.KEY_NOTES, cursor.getColumnIndex(Columns.KEY_NOTES));
        positions.put(Columns.KEY_ERROR_EPOCH, cursor.getColumnIndex(Columns.KEY_ERROR_EPOCH));
        positions.put(Columns.KEY_ERROR_TEXT, cursor.getColumnIndex(Columns.KEY_ERROR_TEXT));
        positions.put(Columns.DIGITAL_OBJECT_LOCAL_ID, cursor.getColumnIndex(Columns.DIGITAL_OBJECT_LOCAL_ID));
        positions.put(Columns.DIGITAL_OBJECT_TASK_ID, cursor.getColumnIndex(Columns.DIGITAL_OBJECT_TASK_ID));

        return positions;
    }

    @Override
    public synchronized PendingDigitalDocument getEntityFromCursor(Cursor cursor) {
        // A null or closed cursor yields null rather than throwing; the list methods add that
        // result to their list as is.
        PendingDigitalDocument mPendingDigitalDocument = null;
        if (cursor != null && !cursor.isClosed()) {
            mPendingDigitalDocument = new PendingDigitalDocument();

            // The index map is rebuilt each time a row is mapped, so each call depends only on the
            // cursor passed in.
            Map<String, Integer> positions = fillColumnIndexes(cursor);

            // Reads the row the cursor currently points at, so the caller must already have moved
            // onto a row, as the moveToNext loops do.
            mPendingDigitalDocument.setId(cursor.getLong(positions.get(Columns.KEY_ROW_ID)));
            mPendingDigitalDocument.setDocumentType(cursor.getString(positions.get(Columns.KEY_DOCUMENT_TYPE)));
            mPendingDigitalDocument.setParentId(cursor.getLong(positions.get(Columns.KEY_PARENT_ID)));
            mPendingDigitalDocument.setParentLocalId(cursor.getLong(positions.get(Columns.KEY_PARENT_LOCAL_ID)));
            mPendingDigitalDocument.setCompanyId(cursor.getInt(positions.get(Columns.KEY_COMPANY_ID)));
            mPendingDigitalDocument.setPath(cursor.getString(positions.get(Columns.KEY_PATH)));
            mPendingDigitalDocument.setName(cursor.getString(positions.get(Columns.KEY_NAME)));
            mPendingDigitalDocument.setNotes(cursor.getString(positions.get(Columns.KEY_NOTES)));
            mPendingDigitalDocument.setErrorEpoch(cursor.getLong(positions.get(Columns.KEY_ERROR_EPOCH)));
            mPendingDigitalDocument.setErrorMessage(cursor.getString(positions.get(Columns.KEY_ERROR_TEXT)));
            // The digital object local id is read as a string and the task id as an int, matching
            // the TEXT and INTEGER columns declared in createTable.
            mPendingDigitalDocument.setDigitalObjectLocalId(cursor.getString(positions
                    .get(Columns.DIGITAL_OBJECT_LOCAL_ID)));
            mPendingDigitalDocument.setDigitalObjectTaskId(cursor
                    .getInt(positions.get(Columns.DIGITAL_OBJECT_TASK_ID)));
        }
        return mPendingDigitalDocument;
    }

    @Override
    public synchronized void createTable(SQLiteDatabase db) {
        StringBuilder mStringBuilder = new StringBuilder();

        // IF NOT EXISTS makes repeated calls harmless, but it also means changes to the statement
        // below never reach a table that already exists; only alterTable can change one.
        mStringBuilder.append("CREATE TABLE IF NOT EXISTS ");
        mStringBuilder.append(getTableName());
        mStringBuilder.append(" (");
        // With AUTOINCREMENT, SQLite does not reuse the ids of deleted rows, so update and delete
        // by _id never reach a later row that got an old id.
        mStringBuilder.append(Columns.KEY_ROW_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        mStringBuilder.append(Columns.KEY_DOCUMENT_TYPE).append(" TEXT NOT NULL, ");
        mStringBuilder.append(Columns.KEY_PARENT_ID).append(" INTEGER NOT NULL, ");
        mStringBuilder.append(Columns.KEY_PARENT_LOCAL_ID).append(" INTEGER NOT NULL, ");
        mStringBuilder.append(Columns.KEY_COMPANY_ID).append(" INTEGER NOT NULL, ");
        mStringBuilder.append(Columns.KEY_PATH).append(" TEXT NOT NULL, ");
        mStringBuilder.append(Columns.KEY_NAME).append(" TEXT NOT NULL, ");
        mStringBuilder.append(Columns.KEY_NOTES).append(" TEXT, ");
        mStringBuilder.append(Columns.KEY_ERROR_EPOCH).append(" INTEGER, ");
        mStringBuilder.append(Columns.KEY_ERROR_TEXT).append(" TEXT, ");
        mStringBuilder.append(Columns.DIGITAL_OBJECT_LOCAL_ID).append(" TEXT, ");
        // The last column has no trailing comma, so any new column must be added before it with a
        // comma, or the CREATE statement becomes invalid.
        mStringBuilder.append(Columns.DIGITAL_OBJECT_TASK_ID).append(" INTEGER ");

        mStringBuilder.append(")");

        db.execSQL(mStringBuilder.toString());
    }

    @Override
    public synchronized void createIndexes(SQLiteDatabase database) {
        // No indexes to create.
    }

    @Override
    public void alterTable(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Leaves all upgrade handling to BaseDB; this table has no migration steps of its own.
        super.alterTable(database, oldVersion, newVersion);
    }

    /**
     * Columns of pending digital documents table
     * 
     */
    public static class Columns {
        /**
         * These names are shared by the schema, the ContentValues and the cursor mapping. Renaming
         * one changes only newly created tables, because createTable uses IF NOT EXISTS, so
         * existing databases would keep the old names.
         */
        public static final String KEY_ROW_ID            = "_id";
        public static final String KEY_DOCUMENT_TYPE     = "document_type";
        public static final String KEY_PARENT_ID         = "parent_id";
        public static final String KEY_PARENT_LOCAL_ID   = "parent_local_id";
        public static final String KEY_COMPANY_ID        = "companyId";
        public static final String KEY_PATH              = "path";
        public static final String KEY_NAME              = "name";
        public static final String KEY_NOTES             = "notes";
        public static final String KEY_ERROR_EPOCH       = "error_epoch";
        public static final String KEY_ERROR_TEXT        = "error_text";
        public static final String DIGITAL_OBJECT_LOCAL_ID = "digital_object_local_id";
        public static final String DIGITAL_OBJECT_TASK_ID = "digital_object_task_id";
    }
}
