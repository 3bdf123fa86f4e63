/*
 * Persists RelayingError records in the relaying_errors table through the BaseDB hooks. One method
 * turns a record into column values, another rebuilds a record from the current cursor row, and
 * createTable defines the five columns. Each row ties back to its event through event_local_id and
 * keeps both the event and the error as text.
 */
package com.pelsavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.basedb.db.BaseDB;
import com.pelsavan.dos.RelayingError;
import com.pelsavan.interfaces.db.IRelayingErrorDB;

public class RelayingErrorDB extends BaseDB<RelayingError> implements IRelayingErrorDB {

	public RelayingErrorDB(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return "relaying_errors";
	}

	@Override
	public RelayingError getEntityFromCursor(Cursor cursor) {
		RelayingError relayingError = null;
		
		// Returns null for a null or empty cursor; otherwise reads the row the cursor points at.
		if (cursor != null && cursor.getCount() > 0) {
			relayingError = new RelayingError();
			
			relayingError.setLocalId(cursor.getLong(cursor.getColumnIndex(RelayingErrorColumnNames.LOCAL_ID)));
			relayingError.setTimestamp(cursor.getLong(cursor.getColumnIndex(RelayingErrorColumnNames.TIMESTAMP)));
			relayingError.setEventLocalId(cursor.getLong(cursor.getColumnIndex(RelayingErrorColumnNames.EVENT_LOCAL_ID)));
			relayingError.setEventData(cursor.getString(cursor.getColumnIndex(RelayingErrorColumnNames.EVENT_DATA)));
			relayingError.setErrorData(cursor.getString(cursor.getColumnIndex(RelayingErrorColumnNames.ERROR_DATA)));
		}
		return relayingError;
	}

	@Override
	public ContentValues getContentValuesForEntity(RelayingError entity) {

		ContentValues cv = new ContentValues();
		
		// local_id is left out so SQLite assigns it; the timestamp is in seconds, as set by
		// RelayingError.
		cv.put(RelayingErrorColumnNames.TIMESTAMP, entity.getTimestamp());
		cv.put(RelayingErrorColumnNames.EVENT_LOCAL_ID, entity.getEventLocalId());
		cv.put(RelayingErrorColumnNames.EVENT_DATA, entity.getEventData());
		cv.put(RelayingErrorColumnNames.ERROR_DATA, entity.getErrorData());

		return cv;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// Placeholders are filled in order: local_id, timestamp, event_local_id, event_data,
		// error_data.
		String sqlCommand = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s INT, %s INT, %s TEXT, %s TEXT )", 
				                           getTableName(),
				                           RelayingErrorColumnNames.LOCAL_ID,
				                           RelayingErrorColumnNames.TIMESTAMP,
				                           RelayingErrorColumnNames.EVENT_LOCAL_ID,
				                           RelayingErrorColumnNames.EVENT_DATA,
				                           RelayingErrorColumnNames.ERROR_DATA);
		db.execSQL(sqlCommand);
	}

	@Override
	public void createIndexes(SQLiteDatabase db) {
	}

	/**
	 * Private, so these names are used only inside this class.
	 */
	private static class RelayingErrorColumnNames {
		
		public static final String LOCAL_ID = "local_id";
		public static final String EVENT_LOCAL_ID = "event_local_id";
		public static final String TIMESTAMP = "timestamp";
		public static final String EVENT_DATA = "event_data";
		public static final String ERROR_DATA = "error_data";
	}
	
}
