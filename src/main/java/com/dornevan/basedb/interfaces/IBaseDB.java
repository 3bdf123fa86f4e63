/*
 * Contract for one SQLite table whose rows map to entities of type T. It covers querying, updating
 * and deleting by a string with string-array arguments, converting cursors and content values,
 * bulk and single inserts, and creating or dropping the table and its indexes on a given database.
 */
package com.dornevan.basedb.interfaces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface IBaseDB<T> {
    public String getTableName();

    public T getEntity(String c, String[] s);

    public List<T> getEntities(String s, String[] ss);

    public T getEntityFromCursor(Cursor c);

    public boolean insert(List<T> messages);

    public long insert(T message);

    public boolean update(T message, String s, String[] ss);

    public boolean deleteAll();

    public boolean delete(String s, String[] ss);

    public void dropTable(SQLiteDatabase db);

    public void createTable(SQLiteDatabase db);

    public void createIndexes(SQLiteDatabase db);

    public ContentValues getContentValuesForEntity(T entity);

    public List<T> getAll();

    public boolean insertOrUpdate(T entity);
}
