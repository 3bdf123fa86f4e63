/*
 * Maps Event objects to rows of the events table for BaseDB. getContentValuesForEntity supplies
 * the columns for writes, getEntityFromCursor rebuilds an Event from the cursor's current row, and
 * createTable defines the schema. The sent flag is stored inverted and both directions agree on
 * it, so getUnsentEvents selects rows where sent is 1. EventRelayer also uses the nested column
 * names to update a row by local_id.
 */
package com.pelsavan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.basedb.db.BaseDB;
import com.pelsavan.dos.Event;
import com.pelsavan.interfaces.db.IEventsDB;

import java.util.List;

public class EventsDB extends BaseDB<Event> implements IEventsDB {

	public EventsDB(Context context) {
		super(context);
	}

	@Override
	public String getTableName() {
		return "events";
	}

	@Override
	public Event getEntityFromCursor(Cursor cursor) {

		Event event = null;

		// Reads the row the cursor is positioned on; a null or empty cursor gives null.
		if (cursor != null && cursor.getCount() > 0) {

			event = new Event();
			event.setLocalId(cursor.getLong(cursor
					.getColumnIndex(EventsColumnNames.LOCAL_ID)));
			event.setLatitude(cursor.getDouble(cursor
					.getColumnIndex(EventsColumnNames.LATITUDE)));
			event.setLongitude(cursor.getDouble(cursor
					.getColumnIndex(EventsColumnNames.LONGITUDE)));
			event.setEventNumber(cursor.getInt(cursor
					.getColumnIndex(EventsColumnNames.EVENT_NUMBER)));
			event.setEventDate(cursor.getLong(cursor
					.getColumnIndex(EventsColumnNames.EVENT_DATE)));
			event.setExtraData(cursor.getString(cursor
					.getColumnIndex(EventsColumnNames.EVENT_EXTRA_DATA)));
			// A stored 0 reads back as sent and a 1 as unsent, mirroring the write below.
			event.setSent(cursor.getInt(cursor
					.getColumnIndex(EventsColumnNames.SENT)) == 0 ? true : false);
			event.setLastSentDate(cursor.getLong(cursor
					.getColumnIndex(EventsColumnNames.LAST_SENT_DATE)));

		}

		return event;
	}

	@Override
	public ContentValues getContentValuesForEntity(Event entity) {

		ContentValues cv = new ContentValues();

		// local_id is not written, so on insert SQLite assigns it as the INTEGER PRIMARY KEY.
		cv.put(EventsColumnNames.LATITUDE, entity.getLatitude());
		cv.put(EventsColumnNames.LONGITUDE, entity.getLongitude());
		cv.put(EventsColumnNames.EVENT_NUMBER, entity.getEventNumber());
		cv.put(EventsColumnNames.EVENT_DATE, entity.getEventDate());
		cv.put(EventsColumnNames.EVENT_EXTRA_DATA, entity.getExtraData());
		// The sent column is stored inverted: 1 marks an unsent event.
		cv.put(EventsColumnNames.SENT, !entity.isSent() ? 1 : 0);
		cv.put(EventsColumnNames.LAST_SENT_DATE, entity.getLastSentDate());
		
		return cv;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		// The format arguments follow the column order, so a new column needs both a placeholder
		// and an argument in the same position.
		String sqlCommand = String
				.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY, %s DOUBLE, %s DOUBLE, %s INT, %s INT, %s TEXT, %s INT, %s INT )",
						getTableName(), EventsColumnNames.LOCAL_ID,
						EventsColumnNames.LATITUDE, EventsColumnNames.LONGITUDE,
						EventsColumnNames.EVENT_NUMBER,
						EventsColumnNames.EVENT_DATE,
						EventsColumnNames.EVENT_EXTRA_DATA,
						EventsColumnNames.SENT,
						EventsColumnNames.LAST_SENT_DATE);
		db.execSQL(sqlCommand);
	}

	public static class EventsColumnNames {
		public static final String LOCAL_ID = "local_id";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String EVENT_NUMBER = "event_number";
		public static final String EVENT_DATE = "event_date";
		public static final String EVENT_EXTRA_DATA = "event_extra_data";
		public static final String SENT = "sent";
		public static final String LAST_SENT_DATE = "last_sent_date";
	}

	@Override
	public void createIndexes(SQLiteDatabase db) {
	}

	@Override
	public List<Event> getUnsentEvents() {
		// Rows with sent = 1 are the events not yet sent; the second argument is passed as null.
		return getEntities(String.format("%s = 1", EventsColumnNames.SENT), null);
	}

}
