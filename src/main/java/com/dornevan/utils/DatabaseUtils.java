package com.dornevan.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Null-aware cursor reads and schema checks. The column index arguments come from
 * cursor.getColumnIndex, so a null or negative index (column not in the result) reads as null.
 */
public final class DatabaseUtils {

	private DatabaseUtils() {
	}

	/** The column value, or null when the column is missing or SQL NULL. */
	public static Integer getInt(Cursor cursor, Integer columnIndex) {
		if (isAbsent(cursor, columnIndex))
			return null;
		return cursor.getInt(columnIndex);
	}

	/** The column value, or null when the column is missing or SQL NULL. */
	public static String getString(Cursor cursor, Integer columnIndex) {
		if (isAbsent(cursor, columnIndex))
			return null;
		return cursor.getString(columnIndex);
	}

	/** The column read as a 0/1 flag (non-zero is true), or null when missing or SQL NULL. */
	public static Boolean getBooleanOrNull(Cursor cursor, Integer columnIndex) {
		if (isAbsent(cursor, columnIndex))
			return null;
		return cursor.getInt(columnIndex) != 0;
	}

	/** True when the table has a column of that name (names compared ignoring case, as SQLite does). */
	public static boolean columnExists(String columnName, String tableName, SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			// PRAGMA arguments cannot be bound, so the table name is quoted as an identifier.
			cursor = db.rawQuery("PRAGMA table_info(\"" + tableName.replace("\"", "\"\"") + "\")", null);
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				if (columnName.equalsIgnoreCase(cursor.getString(nameIndex)))
					return true;
			}
			return false;
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	private static boolean isAbsent(Cursor cursor, Integer columnIndex) {
		return cursor == null || columnIndex == null || columnIndex < 0 || cursor.isNull(columnIndex);
	}
}
