/*
 * Stores digital object records in the task_digital_object table, keyed by the server digital
 * object id. getContentValuesForEntity maps an entity to columns, and getEntityFromCursor maps a
 * row back using column positions that are cached once in static fields for every instance.
 * Queries select rows by task source or by linked external entity id. insertOrUpdate tries an
 * update keyed on the digital object id and inserts only when that update reports false, and the
 * deletes match on the same id. alterTable runs the base upgrade, then rewrites the stored
 * last-updated timestamps when upgrading from a version below 29.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.ITaskDigitalObjectDB;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.system.Logger;
import com.dornevan.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TaskDigitalObjectDB extends BaseDB<TaskDigitalObject> implements ITaskDigitalObjectDB
{
    public static final String TABLE_NAME = "task_digital_object";

    public TaskDigitalObjectDB(Context context)
    {
        super(context);
    }

    @Override
    public List<TaskDigitalObject> getAllTaskGeoObjects()
    {
        List<TaskDigitalObject> mList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = this.getReadableDatabase();
            // The source is bound as a query argument and compared for equality with the enum
            // constant's name().
            String[] filterValues = new String[]
                    {
                            TaskDigitalObject.TaskSource.TaskGeoObject.name()
                    };

            StringBuffer query = new StringBuffer();
            query = query.append(String.format("SELECT * FROM %s WHERE %s = ?", getTableName(),
                    TaskDigitalObjectColumns.TASK_SOURCE));
            cursor = db.rawQuery(query.toString(), filterValues);
            // If there are no rows the list stays empty. If an exception happens partway through
            // the loop, the list keeps the rows already read.
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    TaskDigitalObject digitalObject = getEntityFromCursor(cursor);
                    mList.add(digitalObject);
                }
            }
        }
        catch (Exception e)
        {
            // Errors are only logged, so the caller cannot tell a failed query from a missing
            // result.
            Logger.Log(e, 5);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if (db != null)
            {
                MyTeamDBUtils.close(db);
            }
        }
        return mList;
    }

    @Override
    public boolean deleteTaskDigitalObject(TaskDigitalObject digitalObject)
    {
        boolean delete = true;
        String selection = String.format("%s = ?", TaskDigitalObjectColumns.DIGITAL_OBJECT_ID);
        // Removes only the row of this digital object id.
        String[] selectionArg = { String.valueOf(digitalObject.getDigitalObjectId()) };
        // Starting from true, the result equals the inherited delete's result for this selection.
        delete = delete & delete(selection, selectionArg);
        return delete;
    }

    @Override
    public List<TaskDigitalObject> getDigitalObjectsOfTasksWithID(int taskID)
    {
        Cursor cursor = null;
        List<TaskDigitalObject> mList = new ArrayList<>();
        SQLiteDatabase db = null;
        try
        {
            db = this.getReadableDatabase();

            StringBuffer query = new StringBuffer();
            query.append(String.format("select * from %s", getTableName()));

            // The task id is matched against link_external_entity_id; for example, taskID 42 binds
            // the argument "42".
            query.append(String.format(" where %s = ?",
                    TaskDigitalObjectColumns.LINK_EXTERNAL_ENTITY_ID));

            String[] values = { String.valueOf(taskID) };

            cursor = db.rawQuery(query.toString(), values);
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    TaskDigitalObject digitalObject = getEntityFromCursor(cursor);
                    mList.add(digitalObject);
                }
            }
        }
        catch (Exception e)
        {
            Logger.Log(e, 5);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db != null)
                MyTeamDBUtils.close(db);
        }
        return mList;
    }

    @Override
    public synchronized boolean insertOrUpdate(TaskDigitalObject obj)
    {
        boolean success = true;
        // A null object leaves the database untouched and still returns true.
        if (obj != null)
        {
            String selection = String.format("%s = ?",
                    TaskDigitalObjectColumns.DIGITAL_OBJECT_ID);
            String[] selectionArg = { String.valueOf(obj.getDigitalObjectId()) };
            // Update comes first because digital_object_id is the primary key, so inserting an id
            // that already exists would fail.
            boolean updated = this.update(obj, selection, selectionArg);
            if (updated)
                success = success & updated;
            else
            {
                // An insert result of -1 marks failure and makes the method return false.
                updated = (this.insert(obj) != -1);
                success = success & updated;
            }
        }
        return success;
    }

    @Override
    public boolean deleteFromDigitalObjectId(int objectID)
    {
        boolean delete = true;
        String selection = String.format("%s = ?", TaskDigitalObjectColumns.DIGITAL_OBJECT_ID);
        String[] selectionArg = { String.valueOf(objectID) };

        delete = delete & delete(selection, selectionArg);

        return delete;
    }

    @Override
    public ContentValues getContentValuesForEntity(TaskDigitalObject entity)
    {
        ContentValues cv = new ContentValues();

        // The company id is widened to long before it is stored in the INT column.
        cv.put(TaskDigitalObjectColumns.COMPANY_ID, (long) entity.getCompanyId());
        cv.put(TaskDigitalObjectColumns.DIGITAL_OBJECT_ID, entity.getDigitalObjectId());
        cv.put(TaskDigitalObjectColumns.DIGITAL_OBJECT_TYPE, entity.getDigitalObjectType());
        cv.put(TaskDigitalObjectColumns.LAST_CHANGE_USER, entity.getLastChangeUser());
        cv.put(TaskDigitalObjectColumns.LAST_UPDATED_DATE_AS_EPOCH,
                entity.getLastUpdatedDateAsEpoch());
        cv.put(TaskDigitalObjectColumns.LINK_EXTERNAL_ENTITY_ID, entity.getLinkExternalEntityId());
        cv.put(TaskDigitalObjectColumns.MIME_TYPE, entity.getMimeType());
        cv.put(TaskDigitalObjectColumns.NAME, entity.getName());
        cv.put(TaskDigitalObjectColumns.NOTES, entity.getNotes());
        cv.put(TaskDigitalObjectColumns.SIZE, entity.getSize());
        cv.put(TaskDigitalObjectColumns.TASK_SOURCE, entity.getSourceAsString());
        // The local id is stored and read back as text, unlike the numeric server id.
        cv.put(TaskDigitalObjectColumns.DIGITAL_OBJECT_LOCAL_ID,
                entity.getDigitalObjectLocalId());
        cv.put(TaskDigitalObjectColumns.ABSOLUTE_PATH, entity.getAbsolutePath());

        return cv;
    }

    @Override
    public TaskDigitalObject getEntityFromCursor(Cursor cursor)
    {
        TaskDigitalObject item = null;
        if (cursor != null && cursor.getCount() > 0)
        {
            // Column positions are resolved from the first cursor seen and then reused for every
            // cursor and instance. COMPANY_ID stands in for all of them because fillColumnIndex
            // sets them together. The class lock keeps two threads from filling the positions at
            // the same time, and every cursor passed in must have the same column layout as SELECT
            // * on this table.
            synchronized (TaskDigitalObjectColumnsIndex.class)
            {
                if (TaskDigitalObjectColumnsIndex.COMPANY_ID == -1)
                    fillColumnIndex(cursor);
            }

            // This reads the row the cursor is currently on, so callers must have moved the cursor
            // to a valid row.
            item = new TaskDigitalObject();
            item.setCompanyId(cursor.getInt(TaskDigitalObjectColumnsIndex.COMPANY_ID));
            item.setDigitalObjectId(cursor.getInt(TaskDigitalObjectColumnsIndex.DIGITAL_OBJECT_ID));
            item.setDigitalObjectType(
                    cursor.getString(TaskDigitalObjectColumnsIndex.DIGITAL_OBJECT_TYPE));
            item.setLastChangeUser(
                    cursor.getString(TaskDigitalObjectColumnsIndex.LAST_CHANGE_USER));
            item.setLastUpdatedDateAsEpoch(
                    cursor.getLong(TaskDigitalObjectColumnsIndex.LAST_UPDATED_DATE_AS_EPOCH));
            item.setLinkExternalEntityId(
                    cursor.getInt(TaskDigitalObjectColumnsIndex.LINK_EXTERNAL_ENTITY_ID));
            item.setMimeType(cursor.getString(TaskDigitalObjectColumnsIndex.MIME_TYPE));
            item.setName(cursor.getString(TaskDigitalObjectColumnsIndex.NAME));
            item.setNotes(cursor.getString(TaskDigitalObjectColumnsIndex.NOTES));
            item.setSize(cursor.getInt(TaskDigitalObjectColumnsIndex.SIZE));
            item.setSource(cursor.getString(TaskDigitalObjectColumnsIndex.TASK_SOURCE));
            item.setDigitalObjectLocalId(cursor.getString(TaskDigitalObjectColumnsIndex.DIGITAL_OBJECT_LOCAL_ID));
            item.setAbsolutePath(cursor.getString(TaskDigitalObjectColumnsIndex.ABSOLUTE_PATH));
        }
        return item;
    }

    /**
     * Each index is the column's position in this cursor, or -1 if the cursor lacks that column.
     */
    private void fillColumnIndex(Cursor cursor) {
        TaskDigitalObjectColumnsIndex.COMPANY_ID = cursor.getColumnIndex(TaskDigitalObjectColumns.COMPANY_ID);
        TaskDigitalObjectColumnsIndex.DIGITAL_OBJECT_ID = cursor.getColumnIndex(TaskDigitalObjectColumns.DIGITAL_OBJECT_ID);
        TaskDigitalObjectColumnsIndex.DIGITAL_OBJECT_TYPE = cursor.getColumnIndex(TaskDigitalObjectColumns.DIGITAL_OBJECT_TYPE);
        TaskDigitalObjectColumnsIndex.LAST_CHANGE_USER = cursor.getColumnIndex(TaskDigitalObjectColumns.LAST_CHANGE_USER);
        TaskDigitalObjectColumnsIndex.LAST_UPDATED_DATE_AS_EPOCH = cursor.getColumnIndex(TaskDigitalObjectColumns.LAST_UPDATED_DATE_AS_EPOCH);
        TaskDigitalObjectColumnsIndex.LINK_EXTERNAL_ENTITY_ID = cursor.getColumnIndex(TaskDigitalObjectColumns.LINK_EXTERNAL_ENTITY_ID);
        TaskDigitalObjectColumnsIndex.MIME_TYPE = cursor.getColumnIndex(TaskDigitalObjectColumns.MIME_TYPE);
        TaskDigitalObjectColumnsIndex.NAME = cursor.getColumnIndex(TaskDigitalObjectColumns.NAME);
        TaskDigitalObjectColumnsIndex.NOTES = cursor.getColumnIndex(TaskDigitalObjectColumns.NOTES);
        TaskDigitalObjectColumnsIndex.SIZE = cursor.getColumnIndex(TaskDigitalObjectColumns.SIZE);
        TaskDigitalObjectColumnsIndex.TASK_SOURCE = cursor.getColumnIndex(TaskDigitalObjectColumns.TASK_SOURCE);
        TaskDigitalObjectColumnsIndex.DIGITAL_OBJECT_LOCAL_ID = cursor.getColumnIndex(TaskDigitalObjectColumns.DIGITAL_OBJECT_LOCAL_ID);
        TaskDigitalObjectColumnsIndex.ABSOLUTE_PATH = cursor.getColumnIndex(TaskDigitalObjectColumns.ABSOLUTE_PATH);
    }

    @Override
    public void createTable(SQLiteDatabase db)
    {
        // digital_object_id is declared INTEGER PRIMARY KEY, so in SQLite it aliases the rowid and
        // must be unique.
        String query = String.format(
                "CREATE TABLE %s (" +
                        "%s INT, " +
                        "%s INTEGER PRIMARY KEY, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s INT, " +
                        "%s INT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s TEXT, " +
                        "%s INT, " +
                        "%s TEXT, " +
                        "%s TEXT," +
                        "%s TEXT)",
                getTableName(),
                TaskDigitalObjectColumns.COMPANY_ID,
                TaskDigitalObjectColumns.DIGITAL_OBJECT_ID,
                TaskDigitalObjectColumns.DIGITAL_OBJECT_TYPE,
                TaskDigitalObjectColumns.LAST_CHANGE_USER,
                TaskDigitalObjectColumns.LAST_UPDATED_DATE_AS_EPOCH,
                TaskDigitalObjectColumns.LINK_EXTERNAL_ENTITY_ID,
                TaskDigitalObjectColumns.MIME_TYPE,
                TaskDigitalObjectColumns.NAME,
                TaskDigitalObjectColumns.NOTES,
                TaskDigitalObjectColumns.SIZE,
                TaskDigitalObjectColumns.TASK_SOURCE,
                TaskDigitalObjectColumns.DIGITAL_OBJECT_LOCAL_ID,
                TaskDigitalObjectColumns.ABSOLUTE_PATH);
        db.execSQL(query);
    }


    @Override
    public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The base upgrade runs before this data rewrite.
        super.alterTable(db, oldVersion, newVersion);

        // Only upgrades from a version below 29 rewrite existing rows; fresh tables and later
        // upgrades skip this block.
        if (oldVersion < 29) {
            Cursor cursor = null;
            try {
                // The cursor is read from the db passed to the upgrade, not from
                // getReadableDatabase, and covers every row of the table.
                cursor = this.getAllCursor(db);
                if (cursor != null && cursor.moveToFirst()) {
                    // The Windows zone id saved in preferences is converted to an IANA id before
                    // it is looked up. Java maps an unknown id to GMT, whose offset of zero leaves
                    // the timestamps unchanged.
                    TimeZone qTimeZone = TimeZone.getTimeZone(Constants.QTimeZone.getIanaFromWindows(AppPrefs.get().getTimeZoneId()));

                    do {
                        // Shift each stored timestamp (in seconds) by the configured time zone offset
                        TaskDigitalObject obj = getEntityFromCursor(cursor);
                        // The offset is taken at each row's own instant, so daylight saving
                        // applies per row. For example, 1,000,000 s with a +2 h offset gives
                        // 7,200,000 ms, which divides to 7,200 s and leaves 992,800.
                        obj.setLastUpdatedDateAsEpoch(obj.getLastUpdatedDateAsEpoch() - (qTimeZone.getOffset(obj.getLastUpdatedDateAsEpoch() * 1000L) / 1_000L));

                        String whereClause = String.format("%s = ? ",
                                TaskDigitalObjectColumns.DIGITAL_OBJECT_ID);
                        String[] argsValues = {String.valueOf(obj.getDigitalObjectId())};
                        // Every column is rewritten from the adjusted entity, matched by its
                        // digital object id, on the same upgrade db.
                        db.update
                                (getTableName(), getContentValuesForEntity(obj), whereClause, argsValues);

                    } while (cursor.moveToNext());
                }
            } finally {
                // The cursor is closed even if an update throws, while the db itself is left open
                // here.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public String getTableName()
    {
        return TABLE_NAME;
    }
    @Override
    public String getTasksTableName()
    {
        return "tasks";
    }

    @Override
    public void createIndexes(SQLiteDatabase db)
    {
    }

    /**
     * These names are shared by the schema, the content values, the queries and the
     * column-position lookup in fillColumnIndex.
     */
    public static class TaskDigitalObjectColumns
    {
        public static final String COMPANY_ID = "company_id";
        public static final String DIGITAL_OBJECT_ID = "digital_object_id";
        public static final String DIGITAL_OBJECT_LOCAL_ID = "digital_object_local_id";
        public static final String DIGITAL_OBJECT_TYPE = "digital_object_type";
        public static final String LAST_CHANGE_USER = "last_change_user";
        public static final String LAST_UPDATED_DATE_AS_EPOCH = "last_updated_date_as_epoch";
        public static final String LINK_EXTERNAL_ENTITY_ID = "link_external_entity_id";
        public static final String MIME_TYPE = "mime_type";
        public static final String NAME = "name";
        public static final String NOTES = "notes";
        public static final String SIZE = "size";
        public static final String TASK_SOURCE = "task_source";
        public static final String ABSOLUTE_PATH = "absolute_path";
    }

    /**
     * A value of -1 means the position has not been filled yet, and getEntityFromCursor checks
     * COMPANY_ID for that value.
     */
    private static class TaskDigitalObjectColumnsIndex
    {
        private static int COMPANY_ID = -1;
        private static int DIGITAL_OBJECT_ID = -1;
        private static int DIGITAL_OBJECT_TYPE = -1;
        private static int LAST_CHANGE_USER = -1;
        private static int LAST_UPDATED_DATE_AS_EPOCH = -1;
        private static int LINK_EXTERNAL_ENTITY_ID = -1;
        private static int MIME_TYPE = -1;
        private static int NAME = -1;
        private static int NOTES = -1;
        private static int SIZE = -1;
        private static int TASK_SOURCE = -1;
        private static int DIGITAL_OBJECT_LOCAL_ID = -1;
        private static int ABSOLUTE_PATH = -1;
    }

}
