/*
 * Stores QuatenusResourceGroup entities as rows of one SQLite table and reads them back, with
 * BaseDB supplying the database handle and the generic update and delete calls. Writes go through
 * getContentValuesForEntity, which flattens the team's user ids into one comma-separated text
 * column; reads go through getEntityFromCursor, which parses that text back into a list. Company
 * filters are built as an inline IN clause from the joined ids. Most data methods are synchronized
 * on the instance, so calls on one object run one at a time.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.common.primitives.Ints;
import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuatenusResourceGroupDB extends BaseDB<QuatenusResourceGroup> {

    public QuatenusResourceGroupDB(Context context) {
        super(context);
    }

    /**
     * Default listing, sorted by name ascending; the caller owns the returned cursor and must
     * close it.
     */
    public synchronized Cursor getAllCursor() {
        return getAllCursor(getOrder());
    }

    public synchronized Cursor getAllCursor(String sortOrder) {
        return getAllCursor(null, null, sortOrder);
    }

    /**
     * Returns null when opening the database or running the query throws; the exception is logged
     * rather than rethrown, so every caller must check for null.
     */
    public synchronized Cursor getAllCursor(String selection, String[] selectionArgs, String sort) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.query(getTableName(), null, selection, selectionArgs, null, null, sort);
        } catch (Exception e) {
            Logger.Log(e, 4);
        }
        return cursor;
    }

    /**
     * With null or empty companyIds the selection stays an empty string, which Android's query
     * builder treats as no WHERE clause, so all groups are returned.
     */
    public synchronized List<QuatenusResourceGroup> getAllFromCompanies(int[] companyIds) {
        List<QuatenusResourceGroup> list = new ArrayList<>();
        Cursor cursor = null;
        StringBuilder sb = new StringBuilder();
        if (companyIds != null && companyIds.length > 0) {
            sb.append(QuatenusResourceGroupDB.Columns.KEY_COMPANY_ID);
            sb.append(" IN ( ");
            // The ids are plain integers, so they are inlined instead of bound as arguments; for
            // {3, 7} the clause reads "companyId IN ( 3,7 ) ".
            sb.append(Ints.join(",", companyIds));
            sb.append(" ) ");
        }

        try {
            cursor = getAllCursor(sb.toString(), null, QuatenusResourceGroupDB.Columns.KEY_NAME + " ASC");
            if (cursor != null && cursor.getCount() > 0) {
                // A fresh cursor starts before the first row, so moveToNext visits every row,
                // including the first.
                while (cursor.moveToNext()) {
                    list.add(getEntityFromCursor(cursor));
                }
            }
        } catch (Exception e) {
            // On a failure midway, the groups already read are still returned.
            Logger.Log(e, 5);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public synchronized int getAllCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getAllCursor();
            if (cursor != null && !cursor.isClosed()) {
                count = cursor.getCount();
                cursor.close();
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Rows are matched on teamId, the primary key, so at most one row is updated.
     */
    public synchronized boolean update(QuatenusResourceGroup entity) {
        StringBuilder sb = new StringBuilder();
        List<String> list = new ArrayList<>();
        sb.append(QuatenusResourceGroupDB.Columns.KEY_TEAM_ID).append(" = ? ");
        list.add(String.valueOf(entity.getTeamId()));
        return update(entity, sb.toString(), list.toArray(new String[list.size()]));
    }

    public synchronized boolean delete(QuatenusResourceGroup entity) {
        StringBuilder sb = new StringBuilder();
        List<String> list = new ArrayList<>();
        sb.append(QuatenusResourceGroupDB.Columns.KEY_TEAM_ID).append(" = ? ");
        list.add(String.valueOf(entity.getTeamId()));
        return delete(sb.toString(), list.toArray(new String[list.size()]));
    }

    /**
     * Returns false without touching the table when no company ids are given, so an empty array
     * never clears the whole table.
     */
    public synchronized boolean deleteAllFromCompanies(int[] companyIds) {
        if (companyIds != null && companyIds.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(QuatenusResourceGroupDB.Columns.KEY_COMPANY_ID);
            sb.append(" IN ( ");
            sb.append(Ints.join(",", companyIds));
            sb.append(" ) ");

            return delete(sb.toString(), null);
        }
        return false;
    }

    @Override
    public synchronized ContentValues getContentValuesForEntity(QuatenusResourceGroup entity) {
        ContentValues values = new ContentValues();
        values.put(Columns.KEY_COMPANY_ID, entity.getCompanyId());
        values.put(Columns.KEY_CODE, entity.getCode());
        values.put(Columns.KEY_IS_ENABLED, (entity.getEnabled() != null) ?
                (entity.getEnabled() ? 1 : 0) :
                0);
        values.put(Columns.KEY_NAME, entity.getName());
        values.put(Columns.KEY_RESPONSABLE_USER_ID, entity.getResponsibleUserId());
        values.put(Columns.KEY_TEAM_ID, entity.getTeamId());

        // The set drops duplicate ids, and the stored order follows the set's iteration order
        // rather than the list's: [5, 2, 5] is stored as two ids, such as "2,5". An empty list is
        // stored as "".
        Set<Integer> setOfInt = new HashSet<>(entity.getUsers());
        StringBuilder sb = new StringBuilder();

        int[] usersId = Ints.toArray(setOfInt);
        int length = usersId.length;
        int i = 0;
        // Writing the first id outside the loop puts commas only between ids, never leading or
        // trailing.
        if (length > 0) {
            sb.append(usersId[i]);
            i++;
            while (i < length) {
                sb.append(",");
                sb.append(usersId[i]);
                i++;
            }
        }
        values.put(Columns.KEY_TEAM_USERS, sb.toString());
        return values;
    }

    /**
     * Looks columns up by name, so row reads do not depend on column order; a missing column maps
     * to -1. The map is rebuilt for each row read.
     */
    private Map<String, Integer> fillColumnIndexes(Cursor cursor) {
        Map<String, Integer> map = new HashMap<>();

        map.put(Columns.KEY_COMPANY_ID, cursor.getColumnIndex(Columns.KEY_COMPANY_ID));
        map.put(Columns.KEY_CODE, cursor.getColumnIndex(Columns.KEY_CODE));
        map.put(Columns.KEY_IS_ENABLED, cursor.getColumnIndex(Columns.KEY_IS_ENABLED));
        map.put(Columns.KEY_NAME, cursor.getColumnIndex(Columns.KEY_NAME));
        map.put(Columns.KEY_RESPONSABLE_USER_ID, cursor.getColumnIndex(Columns.KEY_RESPONSABLE_USER_ID));
        map.put(Columns.KEY_TEAM_ID, cursor.getColumnIndex(Columns.KEY_TEAM_ID));
        map.put(Columns.KEY_TEAM_USERS, cursor.getColumnIndex(Columns.KEY_TEAM_USERS));
        return map;
    }

    /**
     * Splits on commas, silently skips tokens that are not integers and removes duplicates;
     * "4,x,4,9" yields the two ids 4 and 9, and null or "" yields an empty array.
     */
    private static Integer[] toIntegerArray(String str) {
        Set<Integer> set = new HashSet<>();
        if (str != null && str.length() > 0) {
            for (String item : str.split(",")) {
                try {
                    set.add(Integer.parseInt(item));
                } catch (NumberFormatException e) {
                    // skip entries that are not numbers
                }
            }
        }
        return set.toArray(new Integer[set.size()]);
    }

    @Override
    public synchronized QuatenusResourceGroup getEntityFromCursor(Cursor cursor) {
        QuatenusResourceGroup entity = null;
        if (cursor != null && !cursor.isClosed()) {
            entity = new QuatenusResourceGroup();

            Map<String, Integer> map = fillColumnIndexes(cursor);

            entity.setCompanyId(cursor.getInt(map.get(Columns.KEY_COMPANY_ID)));
            entity.setCode(cursor.getString(map.get(Columns.KEY_CODE)));
            entity.setEnabled((cursor.getInt(map.get(Columns.KEY_IS_ENABLED)) != 0));
            entity.setName(cursor.getString(map.get(Columns.KEY_NAME)));
            entity.setResponsibleUserId(cursor.getInt(map.get(Columns.KEY_RESPONSABLE_USER_ID)));
            entity.setTeamId(cursor.getInt(map.get(Columns.KEY_TEAM_ID)));

            Integer[] usersId = toIntegerArray(cursor.getString(map.get(Columns.KEY_TEAM_USERS)));
            // Arrays.asList gives a fixed-size list, so the entity's user list cannot grow or
            // shrink.
            List<Integer> list = Arrays.asList(usersId);
            entity.setTeamUsers(list);
        }
        return entity;
    }

    @Override
    public synchronized void createTable(SQLiteDatabase db) {
        // teamId is the INTEGER PRIMARY KEY, which is what update and delete match on. IF NOT
        // EXISTS makes repeated calls harmless, but it also leaves an older existing table
        // unchanged.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ");
        sb.append("IF NOT EXISTS ");
        sb.append(getTableName());
        sb.append(" (");
        sb.append(QuatenusResourceGroupDB.Columns.KEY_TEAM_ID).append(" INTEGER PRIMARY KEY, ");
        sb.append(QuatenusResourceGroupDB.Columns.KEY_COMPANY_ID).append(" INTEGER NOT NULL, ");
        sb.append(QuatenusResourceGroupDB.Columns.KEY_CODE).append(" TEXT, ");
        sb.append(QuatenusResourceGroupDB.Columns.KEY_IS_ENABLED).append(" INTEGER NOT NULL, ");
        sb.append(QuatenusResourceGroupDB.Columns.KEY_NAME).append(" TEXT, ");
        sb.append(QuatenusResourceGroupDB.Columns.KEY_RESPONSABLE_USER_ID).append(" INTEGER, ");
        sb.append(QuatenusResourceGroupDB.Columns.KEY_TEAM_USERS).append(" TEXT");
        sb.append(")");
        db.execSQL(sb.toString());
    }

    @Override
    public synchronized void createIndexes(SQLiteDatabase db) {
        // no indexes for this table
    }

    @Override
    public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.alterTable(db, oldVersion, newVersion);
    }

    private String getOrder() {
        return QuatenusResourceGroupDB.Columns.KEY_NAME + " ASC";
    }

    @Override
    public String getTableName() {
        return "quatenus_resource_group";
    }

    /**
     * These names are used both in the schema and in every query, so renaming one changes the SQL
     * on both sides.
     */
    public static class Columns {
        public static final String KEY_CODE = "code";
        public static final String KEY_COMPANY_ID = "companyId";
        public static final String KEY_IS_ENABLED = "isEnabled";
        public static final String KEY_NAME = "name";
        public static final String KEY_RESPONSABLE_USER_ID = "responsableUserId";
        public static final String KEY_TEAM_ID = "teamId";
        public static final String KEY_TEAM_USERS = "teamUsers";
    }
}
