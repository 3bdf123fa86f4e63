/*
 * Stores plannable devices in the SQLite table plannable_devices, one row per company id and
 * device id, with the device's last known position kept as flat columns in the same row. Reads
 * open a readable database, run a parameterised query and turn each row into a PlannableDevice
 * through getEntityFromCursor. Batch writes go through the base class's updateOrInsert and delete,
 * inside a transaction this class opens only when no transaction database is already registered.
 * Column positions are looked up from the first cursor read and kept in static holders shared by
 * all instances. Table and index creation and version upgrades are handled here, including a
 * conversion of stored last-position times to UTC for databases older than version 29.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.IPlannableDeviceDB;
import com.dornevan.components.taskmanagement.dos.DeviceTrackedObjectType;
import com.dornevan.components.taskmanagement.dos.LastPosition;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.system.Logger;
import com.dornevan.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.BooleanUtils;

public class PlannableDeviceDB extends BaseDB<PlannableDevice> implements IPlannableDeviceDB {

	public PlannableDeviceDB(Context context) {
		super(context);
	}

	@Override
	public synchronized List<PlannableDevice> getPlannableDevicesForCompany(
			int companyId) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<PlannableDevice> plannables = null;

		try {
			db = getReadableDatabase();

			String[] args = new String[] { String.valueOf(companyId) };

			cursor = db
					.rawQuery(String.format("select * from %s where %s = ?",
							getTableName(), PlannableDeviceColumns.COMPANY_ID),
							args);

			plannables = new ArrayList<PlannableDevice>();

			while (cursor.moveToNext())
				plannables.add(getEntityFromCursor(cursor));

		} catch (Exception e) {
			Logger.Log(e, 4);
		} finally {
			// The cursor is closed before the database is handed to MyTeamDBUtils.close, so the
			// cursor is never read after its database is closed.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

			if (db != null) {
				MyTeamDBUtils.close(db);
			}
		}

		return plannables;
	}
	
	@Override
	public synchronized PlannableDevice getPlannableDevice(int companyId,
			int deviceId) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		PlannableDevice plannable = null;

		try {
			db = getReadableDatabase();

			String[] args = new String[] { String.valueOf(companyId),
					String.valueOf(deviceId) };

			cursor = db.rawQuery(String.format(
					"select * from %s where %s = ? and %s = ?", getTableName(),
					PlannableDeviceColumns.COMPANY_ID,
					PlannableDeviceColumns.DEVICE_ID), args);

			if (cursor.moveToNext())  {
				plannable = getEntityFromCursor(cursor);
			}

		} catch (Exception e) {
			Logger.Log(e, 4);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

			if (db != null) {
				MyTeamDBUtils.close(db);
			}
		}

		return plannable;
	}

	@Override
	public synchronized boolean updateList(List<PlannableDevice> list) {
		
		// True when no transaction database is registered yet; this call then opens, registers and
		// finishes the transaction itself, and otherwise it leaves beginning and ending the
		// transaction to whoever registered it.
		boolean inTransaction = getTransactionDatabase() == null;
		
		SQLiteDatabase db = null;
		
		if (inTransaction) {
			db = getWritableDatabase();
			db.beginTransaction();
			// Registering the database makes later getTransactionDatabase checks see the
			// transaction as open until it is cleared again at the end of this method.
			setTransactionDatabase(db);
		}

		boolean result = true;

		for (PlannableDevice plannable : list) {

			String[] args = new String[] { String.valueOf(plannable.getCompanyId()) , String.valueOf(plannable.getDeviceId()) };

			// The where clause matches on the primary key columns, with the arguments in the same
			// order as the placeholders.
			boolean _result = updateOrInsert(
					plannable,
					String.format("%s = ? and %s = ?", PlannableDeviceColumns.COMPANY_ID, PlannableDeviceColumns.DEVICE_ID),
							
					args
			);
			
			// A failed row makes the whole result false but the loop still goes on; with three
			// rows where only the second fails, the result is false, the transaction is never
			// marked successful and SQLite rolls back all three rows when it ends. An empty list
			// leaves the result true and commits an empty transaction.
			result &= _result;
		}
		
		// Only the call that opened the transaction commits or rolls it back, clears the
		// registered database and records the write.
		if (inTransaction && db != null && db.inTransaction()) {
			if (result)
				db.setTransactionSuccessful();
			
			if (db != null) {
				db.endTransaction();
				MyTeamDBUtils.close(db);
			}
			
			setTransactionDatabase(null);
			// Recording the write makes needsRead report every table read before now as stale.
			QuatenusDatabaseActivityLogger.getInstance().registerWrite();
		}
		
		return result;
	}
	
	@Override
	public synchronized boolean deleteList(List<PlannableDevice> list) {
		
		// Same transaction ownership rule as in updateList: this call finishes the transaction
		// only if it opened it.
		boolean inTransaction = getTransactionDatabase() == null;
		
		SQLiteDatabase db = null;
		
		if (inTransaction) {
			db = getWritableDatabase();
			db.beginTransaction();
			setTransactionDatabase(db);
		}

		boolean result = true;

		for (PlannableDevice plannable : list) {

			String[] args = new String[] { String.valueOf(plannable.getCompanyId()) , String.valueOf(plannable.getDeviceId()) };

			boolean _result = delete(
					String.format("%s = ? and %s = ?", PlannableDeviceColumns.COMPANY_ID, PlannableDeviceColumns.DEVICE_ID),
					
					args
			);
			
			// Each delete result is combined the same way as in updateList, so one failed delete
			// rolls back every delete in a transaction this call owns.
			result &= _result;
		}
		
		if (inTransaction && db != null && db.inTransaction()) {
			if (result)
				db.setTransactionSuccessful();
			
			if (db != null) {
				db.endTransaction();
				MyTeamDBUtils.close(db);
			}
			
			setTransactionDatabase(null);
			QuatenusDatabaseActivityLogger.getInstance().registerWrite();
		}
		
		return result;
	}
	
	@Override
	public List<Integer> getPlannableDevicesidsForCompany(int companyId) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Integer> plannabledevices = null;

		try {
			db = getReadableDatabase();

			String[] args = new String[] { String.valueOf(companyId) };

			cursor = db
					.rawQuery(String.format("select device_id from %s where %s = ?",
												getTableName(),
												PlannableDeviceColumns.COMPANY_ID),
												args);

			plannabledevices = new ArrayList<Integer>();

			while (cursor.moveToNext())
				plannabledevices.add(getIdFromCursor(cursor));

		} catch (Exception e) {
			Logger.Log(e, 4);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

			if (db != null) {
				MyTeamDBUtils.close(db);
			}
		}

		return plannabledevices;
	}

	@Override
	public synchronized ContentValues getContentValuesForEntity(
			PlannableDevice entity) {

		ContentValues cv = new ContentValues();

		cv.put(PlannableDeviceColumns.CODE, entity.getCode());
		cv.put(PlannableDeviceColumns.COMPANY_ID, entity.getCompanyId());
		cv.put(PlannableDeviceColumns.DESCRIPTION, entity.getDescription());
		cv.put(PlannableDeviceColumns.DEVICE_ID, entity.getDeviceId());

		cv.put(PlannableDeviceColumns.DEVICE_TRACKED_OBJECT_TYPE, entity
				.getDeviceTrackedObjectType().getCode());
		cv.put(PlannableDeviceColumns.IS_DEVICE_ENABLED,
				BooleanUtils.toIntegerObject(entity.isDeviceEnabled()));
		cv.put(PlannableDeviceColumns.IS_ENABLED,
				BooleanUtils.toIntegerObject(entity.isEnabled()));
		cv.put(PlannableDeviceColumns.IS_PLANNED,
				BooleanUtils.toIntegerObject(entity.isPlannable()));
		cv.put(PlannableDeviceColumns.PHOTO_URL, entity.getPhotoURL());
		
		cv.put("last_latitude", entity.getLastPosition().getLastLatitude());
		cv.put("last_longitude", entity.getLastPosition().getLastLongitude());
		cv.put("last_address", entity.getLastPosition().getLastAddress());
		cv.put("last_geo_object_id", entity.getLastPosition().getLastGeoObjectId());
		cv.put("last_geo_area_id", entity.getLastPosition().getLastGeoAreaId());
		cv.put("last_event_id", entity.getLastPosition().getLastEventId());
		cv.put("last_date_epoch", entity.getLastPosition().getLastDateEpoch());
		cv.put("last_device_code", entity.getLastPosition().getLastDeviceCode());

		return cv;
	}

	/**
	 * Column positions shared by every instance; -1 means not looked up yet, and fillColumnIndexes
	 * sets them all together.
	 */
	public static class PlannableDeviceColumnsIndex {
		public static int COMPANY_ID = -1;
		public static int CODE = -1;
		public static int DESCRIPTION = -1;
		public static int IS_DEVICE_ENABLED = -1;
		public static int DEVICE_ID = -1;
		public static int DEVICE_TRACKED_OBJECT_TYPE = -1;
		public static int IS_ENABLED = -1;
		public static int IS_PLANNED = -1;
		public static int PHOTO_URL = -1;
	}
	
	/**
	 * Positions of the last-position columns, filled at the same moment as the device columns.
	 */
	public static class LastPositionColumnsIndex {
		public static int LAST_LATITUDE = -1;
		public static int LAST_LONGITUDE = -1;
		public static int LAST_ADDRESS = -1;
		public static int LAST_GEO_OBJECT = -1;
		public static int LAST_GEO_AREA = -1;
		public static int LAST_EVENT = -1;
		public static int LAST_DATE_EPOCH = -1;
		public static int LAST_DEVICE_CODE = -1;
	}

	/**
	 * Column names used in queries, content values and the CREATE TABLE statement.
	 */
	public static class PlannableDeviceColumns {

		public static final String COMPANY_ID = "company_id";
		public static final String CODE = "code";
		public static final String DESCRIPTION = "description";
		public static final String IS_DEVICE_ENABLED = "is_device_enabled";
		public static final String DEVICE_ID = "device_id";
		public static final String DEVICE_TRACKED_OBJECT_TYPE = "device_tracked_object_type";
		public static final String IS_ENABLED = "is_enabled";
		public static final String IS_PLANNED = "is_plannable";
		public static final String PHOTO_URL = "photo_url";
	}

	/**
	 * getColumnIndex returns -1 for a column the cursor lacks, so a first cursor without some
	 * column leaves that slot at -1. The device_id-only query in getPlannableDevicesidsForCompany
	 * does not reach this method.
	 */
	private void fillColumnIndexes(Cursor cursor) {

		PlannableDeviceColumnsIndex.COMPANY_ID = cursor.getColumnIndex(PlannableDeviceColumns.COMPANY_ID);
		PlannableDeviceColumnsIndex.CODE = cursor.getColumnIndex(PlannableDeviceColumns.CODE);
		PlannableDeviceColumnsIndex.DESCRIPTION = cursor.getColumnIndex(PlannableDeviceColumns.DESCRIPTION);
		PlannableDeviceColumnsIndex.IS_DEVICE_ENABLED = cursor.getColumnIndex(PlannableDeviceColumns.IS_DEVICE_ENABLED);
		PlannableDeviceColumnsIndex.DEVICE_ID = cursor.getColumnIndex(PlannableDeviceColumns.DEVICE_ID);
		PlannableDeviceColumnsIndex.DEVICE_TRACKED_OBJECT_TYPE = cursor.getColumnIndex(PlannableDeviceColumns.DEVICE_TRACKED_OBJECT_TYPE);
		PlannableDeviceColumnsIndex.IS_ENABLED = cursor.getColumnIndex(PlannableDeviceColumns.IS_ENABLED);
		PlannableDeviceColumnsIndex.IS_PLANNED = cursor.getColumnIndex(PlannableDeviceColumns.IS_PLANNED);
		PlannableDeviceColumnsIndex.PHOTO_URL = cursor.getColumnIndex(PlannableDeviceColumns.PHOTO_URL);
		
		LastPositionColumnsIndex.LAST_LATITUDE = cursor.getColumnIndex("last_latitude");
		LastPositionColumnsIndex.LAST_LONGITUDE = cursor.getColumnIndex("last_longitude");
		LastPositionColumnsIndex.LAST_ADDRESS = cursor.getColumnIndex("last_address");
		LastPositionColumnsIndex.LAST_GEO_OBJECT = cursor.getColumnIndex("last_geo_object_id");
		LastPositionColumnsIndex.LAST_GEO_AREA = cursor.getColumnIndex("last_geo_area_id");
		LastPositionColumnsIndex.LAST_EVENT = cursor.getColumnIndex("last_event_id");
		LastPositionColumnsIndex.LAST_DATE_EPOCH = cursor.getColumnIndex("last_date_epoch");
		LastPositionColumnsIndex.LAST_DEVICE_CODE = cursor.getColumnIndex("last_device_code");
	}

	@Override
	public synchronized PlannableDevice getEntityFromCursor(Cursor cursor) {

		PlannableDevice plannable = null;

		// A null cursor or one with no rows yields null instead of an entity.
		if (cursor != null && cursor.getCount() > 0) {
			plannable = new PlannableDevice();

			// The lock is on the holder class because its static fields are shared by all
			// instances; COMPANY_ID still being -1 means the positions have not been filled.
			synchronized (PlannableDeviceColumnsIndex.class) {
				if (PlannableDeviceColumnsIndex.COMPANY_ID == -1) {
					fillColumnIndexes(cursor);
				}
			}

			plannable.setCode(cursor
					.getString(cursor.getColumnIndex(PlannableDeviceColumns.CODE)));

			plannable.setCompanyId(cursor.getInt(cursor
					.getColumnIndex(PlannableDeviceColumns.COMPANY_ID)));

			plannable
					.setDescription(cursor.getString(cursor
							.getColumnIndex(PlannableDeviceColumns.DESCRIPTION)));

			// Stored integers become booleans through BooleanUtils.toBoolean: 0 is false and any
			// other value is true.
			plannable.setDeviceEnabled(BooleanUtils.toBoolean(cursor.getInt(cursor
					.getColumnIndex(PlannableDeviceColumns.IS_DEVICE_ENABLED))));

			plannable.setDeviceId(cursor.getInt(cursor
					.getColumnIndex(PlannableDeviceColumns.DEVICE_ID)));

			plannable.setDeviceTrackedObjectType(DeviceTrackedObjectType
					.from(cursor.getString(cursor
							.getColumnIndex(PlannableDeviceColumns.DEVICE_TRACKED_OBJECT_TYPE))));

			plannable.setEnabled(BooleanUtils.toBoolean(cursor.getInt(cursor
					.getColumnIndex(PlannableDeviceColumns.IS_ENABLED))));

			plannable.setPlannable(BooleanUtils.toBoolean(cursor.getInt(cursor
					.getColumnIndex(PlannableDeviceColumns.IS_PLANNED))));

			plannable
					.setPhotoURL(cursor.getString(cursor
							.getColumnIndex(PlannableDeviceColumns.PHOTO_URL)));
			
			LastPosition lastPosition = new LastPosition();
			
			// The position is tied to this row's device id, with the user id set to -1.
			lastPosition.setUserId(-1);
			lastPosition.setDeviceId(plannable.getDeviceId());
			
			// Latitude and longitude columns are declared INT, but SQLite keeps a fractional value
			// there as REAL, so getFloat returns it with its fraction.
			lastPosition.setLastLatitude(cursor.getFloat(cursor
					.getColumnIndex("last_latitude")));
			lastPosition.setLastLongitude(cursor.getFloat(cursor
					.getColumnIndex("last_longitude")));
			lastPosition.setLastAddress(cursor.getString(cursor
					.getColumnIndex("last_address")));	
			lastPosition.setLastGeoObjectId(cursor.getInt(cursor
					.getColumnIndex("last_geo_object_id")));	
			lastPosition.setLastGeoAreaId(cursor.getInt(cursor
					.getColumnIndex("last_geo_area_id")));	
			lastPosition.setLastEventId(cursor.getInt(cursor
					.getColumnIndex("last_event_id")));	
			// The epoch is stored in seconds; the upgrade in alterTable multiplies it by 1000
			// before asking for a time-zone offset.
			lastPosition.setLastDateEpoch(cursor.getLong(cursor
					.getColumnIndex("last_date_epoch")));	
			lastPosition.setLastDeviceCode(cursor.getString(cursor
					.getColumnIndex("last_device_code")));	
			
			plannable.setLastPosition(lastPosition);
		}

		return plannable;
	}
	
	/**
	 * Per-instance cache for getIdFromCursor, unlike the static holders used by
	 * getEntityFromCursor.
	 */
	private int deviceIdColumnIndex = -1;
	
	/**
	 * Returns the current row's device_id, or null for a null or empty cursor; the caller
	 * positions the cursor first.
	 */
	public synchronized Integer getIdFromCursor(Cursor cursor) {

		Integer id = null;

		if (cursor != null && cursor.getCount() > 0) {
			if (deviceIdColumnIndex == -1) {
				deviceIdColumnIndex = cursor
						.getColumnIndex(PlannableDeviceColumns.DEVICE_ID);
			}

			id = cursor.getInt(cursor
					.getColumnIndex(PlannableDeviceColumns.DEVICE_ID));

		}

		return id;
	}

	@Override
	public synchronized void createTable(SQLiteDatabase db) {

		String query = String
				.format("CREATE TABLE %s (%s INT NOT NULL, %s INT NOT NULL,"
						+ "%s INT, %s TEXT, %s TEXT, %s TEXT, %s INT, %s INT, %s TEXT, %s INT, %s INT, %s TEXT, %s INT, %s INT, %s INT, %s INT, %s TEXT,"
						+ "  PRIMARY KEY (%s, %s))", this.getTableName(),
						PlannableDeviceColumns.COMPANY_ID,
						PlannableDeviceColumns.DEVICE_ID,
						PlannableDeviceColumns.IS_DEVICE_ENABLED,
						PlannableDeviceColumns.CODE,
						PlannableDeviceColumns.DESCRIPTION,
						PlannableDeviceColumns.DEVICE_TRACKED_OBJECT_TYPE,
						PlannableDeviceColumns.IS_PLANNED,
						PlannableDeviceColumns.IS_ENABLED,
						PlannableDeviceColumns.PHOTO_URL,
						"last_latitude",
						"last_longitude",
						
						"last_address",
						"last_geo_area_id",
						"last_geo_object_id",
						"last_event_id",
						"last_date_epoch",
						"last_device_code",
						
						PlannableDeviceColumns.COMPANY_ID,
						PlannableDeviceColumns.DEVICE_ID);

		db.execSQL(query);

	}

	@Override
	public synchronized void createIndexes(SQLiteDatabase db) {
		
		String queryCompanyIndex = String.format(
				"CREATE INDEX idx_plannable_devices_company_id on %s (%s)",
				this.getTableName(), PlannableDeviceColumns.COMPANY_ID);

		db.execSQL(queryCompanyIndex);
	}

	@Override
	public String getTableName() {
		return "plannable_devices";
	}
	
	@Override
	public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.alterTable(db, oldVersion, newVersion);
		
		if (oldVersion <= 2) {
			db.execSQL(String.format(
					"alter table plannable_devices add column %s int", "last_latitude"));
			db.execSQL(String.format(
					"alter table plannable_devices add column %s int", "last_longitude"));
			db.execSQL(String.format(
					"alter table plannable_devices add column %s text", "last_address"));
			db.execSQL(String.format(
					"alter table plannable_devices add column %s int", "last_geo_object_id"));
			db.execSQL(String.format(
					"alter table plannable_devices add column %s int", "last_geo_area_id"));
			db.execSQL(String.format(
					"alter table plannable_devices add column %s int", "last_event_id"));
		}
		
		if (oldVersion <= 3) {
			db.execSQL(String.format(
					"alter table plannable_devices add column %s int", "last_date_epoch"));
		}
		
		if (oldVersion <= 4) {
			db.execSQL(String.format(
					"alter table plannable_devices add column %s text", "last_device_code"));
		}
		
		if (oldVersion < 29) {
			// Stored last dates were in local time; shift them to UTC using the configured time zone
			Cursor cursor = getAllCursor(db);
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						// The time zone is built from the stored preference id, converted to an
						// IANA id by the Constants helper before TimeZone.getTimeZone reads it.
						TimeZone tz = TimeZone.getTimeZone(Constants.QTimeZone.getIanaFromWindows(AppPrefs.get().getTimeZoneId()));
						
						do {
							PlannableDevice device = getEntityFromCursor(cursor);
							// Rows without a stored date are skipped; in a do-while, continue
							// jumps to the moveToNext condition, so the loop still advances.
							if (device.getLastPosition() == null || device.getLastPosition().getLastDateEpoch() == 0)
								continue;
							
							LastPosition lp = device.getLastPosition();
							// The stored seconds are turned into milliseconds for getOffset and
							// the offset back into seconds. For example, stored 7200 in a zone one
							// hour ahead gives an offset of 3600000 ms, so 7200 - 3600 = 3600 is
							// written.
							lp.setLastDateEpoch(lp.getLastDateEpoch() - (tz.getOffset(lp.getLastDateEpoch() * 1000L) / 1000L));
							
							String[] args = new String[]{ String.valueOf(device.getCompanyId()), String.valueOf(device.getDeviceId()) };
							// The whole row is rewritten through the upgrade's own db handle,
							// matching on the primary key.
							db.update(getTableName(), getContentValuesForEntity(device), PlannableDeviceColumns.COMPANY_ID + " = ? and " + PlannableDeviceColumns.DEVICE_ID + " = ? ", args);
						} while (cursor.moveToNext());
					}
				} finally {
					// The cursor is closed even when a row update throws.
					if (cursor != null)
						cursor.close();
				}
			}
		}
	}
}
