/*
 * Generic table contract for an entity type T over Android SQLite: schema create, index, drop and
 * alter, selection-based queries and counts, conversion of T to ContentValues and from a Cursor,
 * and insert, update and delete. A transaction database can be set and read back separately from
 * the writable and readable instances.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public interface IBaseDB<T>
{
	public SQLiteDatabase getWritableDatabaseInstance();

	public SQLiteDatabase getReadableDatabaseInstance();

	public void setTransactionDatabase(SQLiteDatabase db);

	public SQLiteDatabase getTransactionDatabase();

	public void createTable(SQLiteDatabase db);

	public void createIndexes(SQLiteDatabase db);

	public void dropTable(SQLiteDatabase db);

	/**
	 * Takes the schema version before and after the change.
	 */
	public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion);

	public List<T> getEntities(String selection, String[] selectionArgs);

	public List<T> getAll();

	public int getAllCount();

	public int getAllCount(String selection, String[] selection_args);

	public T getEntity(String selection, String[] selectionArgs);

	public ContentValues getContentValuesForEntity(T t);

	/**
	 * The list insert reports one boolean for the whole batch, while the single insert returns a
	 * long.
	 */
	public boolean insert(List<T> ListT);

	public T getEntityFromCursor(Cursor cursor);

	public long insert(T t);

	public boolean insertOrUpdate(T t);

	public boolean update(T t, String selection, String[] selectionArgs);

	public boolean delete(String selection, String[] selectionArgs);

	public String getTableName();

	public boolean updateOrInsert(T t, String selection, String[] selectionArgs);

	public boolean deleteAll();

}
