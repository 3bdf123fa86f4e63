/*
 * Stores users per company in the plannable_users table, keyed on company_id and user_id, with
 * each user's last position flattened into extra columns of the same row. Reads open a readable
 * database, run one query, map rows through getEntityFromCursor, and close the cursor and database
 * in finally. Errors are logged and swallowed, so callers get null, a default object or a partial
 * list instead of an exception. Batch writes join a transaction already set through
 * setTransactionDatabase, or open, commit and close their own. Column positions are cached in
 * static fields the first time a row is mapped, and alterTable upgrades the schema one version
 * step at a time.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.IPlannableUserDB;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.LastPosition;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.system.Logger;
import com.dornevan.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.BooleanUtils;

public class PlannableUserDB extends BaseDB<PlannableUser> implements IPlannableUserDB {

	public static class PlannableUserColumns {
		public static final String COMPANY_ID = "company_id";
		public static final String USER_ID = "user_id";
		public static final String IS_LOCKED = "is_locked";
		public static final String LOGIN = "login";
		public static final String NAME = "name";
		public static final String IS_PLANNABLE = "is_plannable";
		public static final String IS_ENABLED = "is_enabled";
		public static final String PHOTO_URL = "photo_url";
		public static final String PHONE_NUMBER = "phone_number";
		public static final String EMAIL = "email";
	}

	/**
	 * Cached cursor positions shared by every instance; -1 means not yet filled. They are filled
	 * once, from the first cursor mapped, so every cursor passed to getEntityFromCursor must have
	 * the same full-row column layout.
	 */
	public static class PlannableUserColumnsIndex {
		public static int COMPANY_ID = -1;
		public static int USER_ID = -1;
		public static int IS_LOCKED = -1;
		public static int LOGIN = -1;
		public static int NAME = -1;
		public static int IS_PLANNABLE = -1;
		public static int IS_ENABLED = -1;
		public static int PHOTO_URL = -1;
		public static int PHONE_NUMBER = -1;
		public static int EMAIL = -1;
	}

	/**
	 * Filled by the same fillColumnIndexes call as the user columns. These columns have no name
	 * constants, so the literal names here must match those in getContentValuesForEntity,
	 * createTable and alterTable.
	 */
	public static class LastPositionColumnsIndex {
		public static int LAST_LATITUDE = -1;
		public static int LAST_LONGITUDE = -1;
		public static int LAST_DATE_EPOCH = -1;
		public static int LAST_ADDRESS = -1;
		public static int LAST_DEVICE_CODE = -1;
		public static int LAST_GEO_OBJECT = -1;
		public static int LAST_EVENT = -1;
		public static int LAST_GEO_AREA = -1;
	}

	public PlannableUserDB(final Context context) {
		super(context);
	}

	/**
	 * Includes locked users, unlike getPlannableUsersForCompany. Returns null if opening or
	 * querying fails before the list is created, and an empty list when the company has no rows.
	 */
	@Override
	public synchronized List<Integer> getPlannableUsersIdForCompany(final int companyId) {
		List<Integer> ret = null;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			String[] parameters = new String[] {String.valueOf(companyId)};
			c = db.rawQuery(String.format("select user_id from %s where %s = ?", this.getTableName(), PlannableUserColumns.COMPANY_ID), parameters);
			ret = new ArrayList<Integer>();
			while ( c.moveToNext() ) {
				ret.add(getIdFromCursor(c));
			}
		} catch(Exception ex) {
			Logger.Log(ex, 4);
		}
		finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null) {
				MyTeamDBUtils.close(db);
			}
		}
		return ret;
	}

	@Override
	public List<PlannableUser> getFromIds(final int[] ids) {
		final List<PlannableUser> ret = new ArrayList<PlannableUser>();
		Cursor c = null;
		SQLiteDatabase db = null;
		if(ids != null && ids.length > 0){
			// The ids are ints, so they are inlined rather than bound; for {4, 7, 9} the clause is
			// "user_id IN(4,7,9) ".
			final StringBuilder sb = new StringBuilder();
			sb.append(PlannableUserColumns.USER_ID);
			sb.append(" IN(");
			sb.append(ids[0]);
			for (int i = 1, j = ids.length; i < j; i++) {
				sb.append(",");
				sb.append(ids[i]);
			}
			sb.append(") ");
			try{
				db = this.getReadableDatabase();
				c = db.query(this.getTableName(), null, sb.toString(), null, null, null, "name ASC");
				while ( c.moveToNext() ) {
					ret.add(getEntityFromCursor(c));
				}
			} catch(Exception ex) {
				Logger.Log(ex, 4);
			}
			finally {
				if(c != null && !c.isClosed()){
					c.close();
				}
				if (db != null) {
					MyTeamDBUtils.close(db);
				}
			}
		}
		return ret;
	}

	@Override
	public synchronized List<PlannableUser> getPlannableUsersForCompany(final int companyId) {
		List<PlannableUser> ret = null;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			String[] parameters = new String[] {String.valueOf(companyId)};
			c = db.rawQuery(String.format("select * from %s where %s = ? and %s = 0", this.getTableName(), PlannableUserColumns.COMPANY_ID, PlannableUserColumns.IS_LOCKED), parameters);
			ret = new ArrayList<PlannableUser>();
			while ( c.moveToNext() ) {
				ret.add(getEntityFromCursor(c));
			}
		} catch(Exception ex) {
			Logger.Log(ex, 4);
		}
		finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null) {
				MyTeamDBUtils.close(db);
			}
		}
		return ret;
	}

	@Override
	public synchronized PlannableUser getPlannableUser(int companyId, int userId) {
		// Starts as a default PlannableUser, so a missing row or a failure returns that empty
		// object and not null. The primary key allows at most one match.
		PlannableUser ret = new PlannableUser();
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			String[] parameters = new String[] {String.valueOf(companyId), String.valueOf(userId)};
			c = db.rawQuery(String.format("select * from %s where %s = ? and %s = ?", this.getTableName(), PlannableUserColumns.COMPANY_ID, PlannableUserColumns.USER_ID), parameters);
			if ( c.moveToNext() ) {
				ret = getEntityFromCursor(c);
			}
		} catch(Exception ex) {
			Logger.Log(ex, 4);
		}
		finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null) {
				MyTeamDBUtils.close(db);
			}
		}
		return ret;
	}

	@Override
	public synchronized boolean updateList(List<PlannableUser> entityList) {
		// True when no outer transaction is set; this call then owns the transaction and commits,
		// ends and clears it itself. Otherwise the updates run inside the caller's transaction and
		// the caller decides on commit.
		boolean keepTransaction = getTransactionDatabase() == null;
		SQLiteDatabase transactionDB = null;
		if(keepTransaction){
			transactionDB = getWritableDatabase();
			transactionDB.beginTransaction();
			setTransactionDatabase(transactionDB);
		}

		boolean success = true;

		// Uses &= so one failed row makes the whole result false while the remaining rows are
		// still attempted.
		for(PlannableUser plannableUser : entityList){
			String[] parameters = new String[] {String.valueOf(plannableUser.getCompanyId()), String.valueOf(plannableUser.getUserId())};
			// Matches on the full primary key, so each entity touches exactly its own row.
			success &= this.updateOrInsert(plannableUser, String.format("%s = ? and %s = ?", PlannableUserColumns.COMPANY_ID, PlannableUserColumns.USER_ID), parameters);
		}

		if(keepTransaction && transactionDB != null && transactionDB.inTransaction()){
			// The transaction is committed only when every row succeeded; ending it without
			// setTransactionSuccessful rolls back the whole batch.
			if(success){
				transactionDB.setTransactionSuccessful();
			}
			if(transactionDB != null){
				transactionDB.endTransaction();
				MyTeamDBUtils.close(transactionDB);
			}
			// Cleared before logging the write, so later calls open their own transaction again.
			setTransactionDatabase(null);
			QuatenusDatabaseActivityLogger.getInstance().registerWrite();
		}

		return success;
	}

	@Override
	public synchronized boolean deleteList(final List<PlannableUser> entityList) {
		boolean keepTransaction = getTransactionDatabase() == null;
		SQLiteDatabase transactionDB = null;
		if(keepTransaction){
			transactionDB = getWritableDatabase();
			transactionDB.beginTransaction();
			setTransactionDatabase(transactionDB);
		}

		boolean success = true;

		for(PlannableUser plannableUser : entityList){
			String[] parameters = new String[] {String.valueOf(plannableUser.getCompanyId()), String.valueOf(plannableUser.getUserId())};
			success &= this.delete(String.format("%s = ? and %s = ?", PlannableUserColumns.COMPANY_ID, PlannableUserColumns.USER_ID), parameters);
		}

		if(keepTransaction && transactionDB != null && transactionDB.inTransaction()){
			if(success){
				transactionDB.setTransactionSuccessful();
			}
			if(transactionDB != null){
				transactionDB.endTransaction();
				MyTeamDBUtils.close(transactionDB);
			}
			setTransactionDatabase(null);
			QuatenusDatabaseActivityLogger.getInstance().registerWrite();
		}

		return success;
	}

	@Override
	public synchronized int getUserIDFromLogin(String login) {
		int userId = -1;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = this.getReadableDatabase();
			String[] parameters = new String[] {login};
			c = db.rawQuery(String.format("select %s from %s where %s = ?", PlannableUserColumns.USER_ID, this.getTableName(), PlannableUserColumns.LOGIN), parameters);
			if ( c.moveToNext() ) {
				userId = c.getInt(c.getColumnIndex(PlannableUserColumns.USER_ID));
			}
		} catch(Exception ex) {
			Logger.Log(ex, 4);
		}
		finally {
			if(c != null && !c.isClosed()) {
				c.close();
			}
			if (db != null) {
				MyTeamDBUtils.close(db);
			}
		}
		return userId;
	}

	@Override
	public synchronized ContentValues getContentValuesForEntity(final PlannableUser entity) {
		final ContentValues values = new ContentValues();
		values.put(PlannableUserColumns.COMPANY_ID, entity.getCompanyId());
		values.put(PlannableUserColumns.USER_ID, entity.getUserId());
		values.put(PlannableUserColumns.IS_LOCKED, BooleanUtils.toIntegerObject(entity.isLocked()));
		values.put(PlannableUserColumns.LOGIN, entity.getLogin());
		values.put(PlannableUserColumns.NAME, entity.getName());
		values.put(PlannableUserColumns.IS_PLANNABLE, BooleanUtils.toIntegerObject(entity.isPlannable()));
		values.put(PlannableUserColumns.IS_ENABLED, BooleanUtils.toIntegerObject(entity.isEnabled()));
		values.put(PlannableUserColumns.PHOTO_URL, entity.getPhotoURL());
		values.put(PlannableUserColumns.PHONE_NUMBER, entity.getPhoneNumber());
		values.put(PlannableUserColumns.EMAIL, entity.getEmail());
		values.put("last_latitude", entity.getLastPosition().getLastLatitude());
		values.put("last_longitude", entity.getLastPosition().getLastLongitude());
		values.put("last_address", entity.getLastPosition().getLastAddress());
		values.put("last_geo_area_id", entity.getLastPosition().getLastGeoAreaId());
		values.put("last_geo_object_id", entity.getLastPosition().getLastGeoObjectId());
		values.put("last_event_id", entity.getLastPosition().getLastEventId());
		values.put("last_date_epoch", entity.getLastPosition().getLastDateEpoch());
		values.put("last_device_code", entity.getLastPosition().getLastDeviceCode());
		return values;
	}

	/**
	 * Writes the shared static index fields; called only under the lock on
	 * PlannableUserColumnsIndex.class.
	 */
	private void fillColumnIndexes(Cursor pCursor) {
		PlannableUserColumnsIndex.COMPANY_ID = pCursor.getColumnIndex(PlannableUserColumns.COMPANY_ID);
		PlannableUserColumnsIndex.USER_ID = pCursor.getColumnIndex(PlannableUserColumns.USER_ID);
		PlannableUserColumnsIndex.IS_LOCKED = pCursor.getColumnIndex(PlannableUserColumns.IS_LOCKED);
		PlannableUserColumnsIndex.LOGIN = pCursor.getColumnIndex(PlannableUserColumns.LOGIN);
		PlannableUserColumnsIndex.NAME = pCursor.getColumnIndex(PlannableUserColumns.NAME);
		PlannableUserColumnsIndex.IS_PLANNABLE = pCursor.getColumnIndex(PlannableUserColumns.IS_PLANNABLE);
		PlannableUserColumnsIndex.IS_ENABLED = pCursor.getColumnIndex(PlannableUserColumns.IS_ENABLED);
		PlannableUserColumnsIndex.PHOTO_URL = pCursor.getColumnIndex(PlannableUserColumns.PHOTO_URL);
		PlannableUserColumnsIndex.PHONE_NUMBER = pCursor.getColumnIndex(PlannableUserColumns.PHONE_NUMBER);
		PlannableUserColumnsIndex.EMAIL = pCursor.getColumnIndex(PlannableUserColumns.EMAIL);
		LastPositionColumnsIndex.LAST_LATITUDE = pCursor.getColumnIndex("last_latitude");
		LastPositionColumnsIndex.LAST_LONGITUDE = pCursor.getColumnIndex("last_longitude");
		LastPositionColumnsIndex.LAST_ADDRESS = pCursor.getColumnIndex("last_address");
		LastPositionColumnsIndex.LAST_GEO_OBJECT = pCursor.getColumnIndex("last_geo_object_id");
		LastPositionColumnsIndex.LAST_GEO_AREA = pCursor.getColumnIndex("last_geo_area_id");
		LastPositionColumnsIndex.LAST_EVENT = pCursor.getColumnIndex("last_event_id");
		LastPositionColumnsIndex.LAST_DATE_EPOCH = pCursor.getColumnIndex("last_date_epoch");
		LastPositionColumnsIndex.LAST_DEVICE_CODE = pCursor.getColumnIndex("last_device_code");
	}

	@Override
	public synchronized PlannableUser getEntityFromCursor(final Cursor c) {
		PlannableUser ret = null;
		if (c != null && c.getCount() > 0) {
			ret = new PlannableUser();
			// Check and fill happen under one class lock so only one thread fills the indexes.
			// Only COMPANY_ID is tested, since all fields are set together.
			synchronized (PlannableUserColumnsIndex.class) {
				if (PlannableUserColumnsIndex.COMPANY_ID == -1) {
					fillColumnIndexes(c);
				}
			}
			ret.setCompanyId(c.getInt(PlannableUserColumnsIndex.COMPANY_ID));
			ret.setUserId(c.getInt(PlannableUserColumnsIndex.USER_ID));
			ret.setLocked(BooleanUtils.toBoolean(c.getInt(PlannableUserColumnsIndex.IS_LOCKED)));
			ret.setLogin(c.getString(PlannableUserColumnsIndex.LOGIN));
			ret.setName(c.getString(PlannableUserColumnsIndex.NAME));
			ret.setPlannable(BooleanUtils.toBoolean(c.getInt(PlannableUserColumnsIndex.IS_PLANNABLE)));
			ret.setEnabled(BooleanUtils.toBoolean(c.getInt(PlannableUserColumnsIndex.IS_ENABLED)));
			ret.setPhotoURL(c.getString(PlannableUserColumnsIndex.PHOTO_URL));
			ret.setPhoneNumber(c.getString(PlannableUserColumnsIndex.PHONE_NUMBER));
			ret.setEmail(c.getString(PlannableUserColumnsIndex.EMAIL));
			final LastPosition pos = new LastPosition();
			// Rows carry no device id, so -1 is set, and the position's user id is copied from the
			// row.
			pos.setDeviceId(-1);
			pos.setUserId(ret.getUserId());
			pos.setLastLatitude(c.getFloat(LastPositionColumnsIndex.LAST_LATITUDE));
			pos.setLastLongitude(c.getFloat(LastPositionColumnsIndex.LAST_LONGITUDE));
			pos.setLastAddress(c.getString(LastPositionColumnsIndex.LAST_ADDRESS));
			pos.setLastGeoObjectId(c.getInt(LastPositionColumnsIndex.LAST_GEO_OBJECT));
			pos.setLastGeoAreaId(c.getInt(LastPositionColumnsIndex.LAST_GEO_AREA));
			pos.setLastEventId(c.getInt(LastPositionColumnsIndex.LAST_EVENT));
			pos.setLastDateEpoch(c.getLong(LastPositionColumnsIndex.LAST_DATE_EPOCH));
			pos.setLastDeviceCode(c.getString(LastPositionColumnsIndex.LAST_DEVICE_CODE));
			ret.setLastPosition(pos);
		}
		return ret;
	}

	int getIdFromCursorColumnIDX = -1;
	/**
	 * Returns the user_id of the current row, or null for a null or empty cursor.
	 */
	public synchronized Integer getIdFromCursor(final Cursor c) {
		Integer ret = null;
		if (c != null && c.getCount() > 0) {
			if (getIdFromCursorColumnIDX == -1) {
				getIdFromCursorColumnIDX = c.getColumnIndex(PlannableUserColumns.USER_ID);
			}
			ret = c.getInt(c.getColumnIndex(PlannableUserColumns.USER_ID));
		}
		return ret;
	}
	
	@Override
	public synchronized void createTable(final SQLiteDatabase db) {
		db.execSQL(String.format("" +
				"CREATE TABLE %s (" +
				"%s INT NOT NULL, " +
				" %s INT NOT NULL, " +
				"%s INT, " +
				"%s TEXT, " +
				"%s TEXT, " +
				"%s INT, " +
				"%s INT, " +
				"%s TEXT, " +
				"%s TEXT, " +
				"%s TEXT, " +
						"%s INT, " +
						"%s INT, " +
						"%s TEXT, " +
						"%s INT, " +
						"%s INT, " +
						"%s INT, " +
						"%s INT, " +
						"%s TEXT, " + //LAST_DEVICE_CODE
				" PRIMARY KEY (%s, %s))",
				getTableName(),
				PlannableUserColumns.COMPANY_ID,
				PlannableUserColumns.USER_ID,
				PlannableUserColumns.IS_LOCKED,
				PlannableUserColumns.LOGIN,
				PlannableUserColumns.NAME,
				PlannableUserColumns.IS_PLANNABLE,
				PlannableUserColumns.IS_ENABLED,
				PlannableUserColumns.PHOTO_URL,
				PlannableUserColumns.PHONE_NUMBER,
				PlannableUserColumns.EMAIL,
				"last_latitude",
				"last_longitude",
				"last_address",
				"last_geo_object_id",
				"last_geo_area_id",
				"last_event_id",
				"last_date_epoch",
				"last_device_code",
				PlannableUserColumns.COMPANY_ID,
				PlannableUserColumns.USER_ID
		));
	}

	@Override
	public synchronized void createIndexes(final SQLiteDatabase db){
		// Backs the company_id filters used by the per-company reads.
		db.execSQL(String.format("CREATE INDEX idx_plannable_users_company_id on %s (%s)", getTableName(), PlannableUserColumns.COMPANY_ID));
	}

	@Override
	public void alterTable(final SQLiteDatabase db, final int prev_version, final int new_version){
		super.alterTable(db, prev_version, new_version);

		// Uses == rather than <=, so only a version 1 database gets these columns and the sync
		// reset.
		if(prev_version == 1) {
			db.execSQL("alter table plannable_users add column phone_number text");
			db.execSQL("alter table plannable_users add column email text");
			ISyncDB syncDB = ServiceFactory.getInstance().getService(ISyncDB.class, getContext());
			// Hands the upgrade's database handle to the sync service so its reset writes through
			// the same connection.
			syncDB.setTransactionDatabase(db);
			syncDB.resetAllSyncDataForPeriphericalData();
		}

		if (prev_version <= 2) {
			db.execSQL(String.format("alter table plannable_users add column %s int", "last_latitude"));
			db.execSQL(String.format("alter table plannable_users add column %s int", "last_longitude"));
			db.execSQL(String.format("alter table plannable_users add column %s text", "last_address"));
			db.execSQL(String.format("alter table plannable_users add column %s int", "last_geo_object_id"));
			db.execSQL(String.format("alter table plannable_users add column %s int", "last_geo_area_id"));
			db.execSQL(String.format("alter table plannable_users add column %s int", "last_event_id"));
		}

		if (prev_version <= 3) {
			db.execSQL(String.format("alter table plannable_users add column %s int", "last_date_epoch"));
		}

		if (prev_version <= 4) {
			db.execSQL(String.format("alter table plannable_users add column %s text", "last_device_code"));
		}

		// Each stored epoch, in seconds, is moved back by the zone offset in force at that
		// instant. Example: epoch 1,700,000,000 with an offset of 3,600,000 ms becomes
		// 1,700,000,000 − 3,600 = 1,699,996,400.
		if (prev_version < 29) { // Shift stored last position epochs by the configured time zone offset
			try{
				Cursor c = this.getAllCursor(db);
				if(c != null) {
					try {
						if (c.moveToFirst()) {
							// The preference holds a Windows zone id, which is mapped to an IANA
							// id. TimeZone.getTimeZone falls back to GMT for an unknown id, which
							// gives a zero offset and leaves epochs unchanged.
							String windowsTimeZoneId = AppPrefs.get().getTimeZoneId();
							String timeZoneId = Constants.QTimeZone.getIanaFromWindows(windowsTimeZoneId);
							TimeZone tz = TimeZone.getTimeZone(timeZoneId);

							do {
								PlannableUser user = getEntityFromCursor(c);
								// Rows with an epoch of 0 are left untouched.
								if (user.getLastPosition() != null && user.getLastPosition().getLastDateEpoch() != 0) {
									LastPosition lastPosition = user.getLastPosition();

									// getOffset takes milliseconds, so the epoch is scaled up
									// here, and the offset is scaled back to seconds before
									// subtracting.
									long epochMS = lastPosition.getLastDateEpoch() * 1000L;
									long offsetMS = tz.getOffset(epochMS);  // offset at that instant, DST included

									lastPosition.setLastDateEpoch(lastPosition.getLastDateEpoch() - (offsetMS / 1000L));

									// Keyed on company_id and user_id, so only this row is
									// rewritten.
									db.update(this.getTableName()
											, this.getContentValuesForEntity(user)
											, PlannableUserColumns.COMPANY_ID + " = ? and " + PlannableUserColumns.USER_ID + " = ? "
											, new String[]{String.valueOf(user.getCompanyId()), String.valueOf(user.getUserId())});
								}
							} while (c.moveToNext());
						}
					} finally {
						// The cursor is closed even when mapping or updating a row throws. Such an
						// error is then logged at level 5, and the upgrade goes on with the rows
						// already rewritten.
						if (c != null)
							c.close();
					}
				}
			} catch (Exception ex) {
				Logger.Log(ex,5);
			}
		}
	}

	@Override
	public String getTableName() {
		return "plannable_users";
	}

}
