/*
 * Stores queued synchronization work items in one SQLite table and maps them to and from
 * PendingSynchronization objects. Rows are written through getContentValuesForEntity and the base
 * class insert and update. They are read back row by row through getEntityFromCursor, whose column
 * positions are looked up from the first cursor it sees and cached in static fields shared by
 * every instance. Each query method opens a database, walks the cursor, and closes both in finally
 * blocks, logging exceptions so callers get an empty list, null or zero instead of an error. The
 * two bulk update methods rewrite the id columns of existing rows inside a transaction, matching
 * rows on work_id_2.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dornevan.components.taskmanagement.db.interfaces.IPendingSynchronizationDB;
import com.dornevan.components.taskmanagement.dos.PendingSynchronization;
import com.dornevan.components.taskmanagement.dos.SynchornizationType;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles storing of Pending synchronization DOS
 */
public class PendingSynchronizationDB extends BaseDB<PendingSynchronization> implements IPendingSynchronizationDB {

	private static String LOG_TAG = "PendingSyncDB";
	private static void log(String msg)
	{
		if (DBG) Log.e(LOG_TAG, msg);
	}
	private static boolean DBG;
	
    /**
     * PendingSychronization columns
     */
    public static class PendingSychronizationColumns {
    	/**
    	 * id
    	 */
        public static final String _ID = "_id";
        
        /**
         * entity id 1 e.g. taskId
         */
        public static final String WORK_ID_1 = "work_id_1";
        
        /**
         * entity id 2 e.g. taskLocalId
         */
        public static final String WORK_ID_2 = "work_id_2";
        
        /**
         * entity id 3
         */
        public static final String WORK_ID_3 = "work_id_3";
        
        /**
         * description text
         */
        public static final String TEXT = "text";
        
        /**
         * synchronization type DOS item
         */
        public static final String TYPE = "type";

        /**
         * synchronization result
         */
        public static final String SYNCHRONIZATION_RESULT = "synchronization_result";
        
        /**
         * synchronization date
         */
        public static final String SYNCHRONIZATION_DATE = "synchronization_date";
        
        /**
         * synchronization errors count
         */
        public static final String SYNCHRONIZATION_ERRORS = "synchronization_errors";
    }

    /**
     * Synch columns index
     */
    public static class PendingSychronizationColumnsIndex {
    	/**
    	 * id
    	 */
        public static int _ID = -1;
        
        /**
         * entity id 1
         */
        public static int WORK_ID_1 = -1;
        
        /**
         * entity id 2
         */
        public static int WORK_ID_2 = -1;
        
        /**
         * entity id 3
         */
        public static int WORK_ID_3 = -1;
        
        /**
         * text
         */
        public static int TEXT = -1;
        
        /**
         * type
         */
        public static int TYPE = -1;
        
        /**
         * synchronization result
         */
        public static int SYNCHRONIZATION_RESULT = -1;
        
        /**
         * synchronization date
         */
        public static int SYNCHRONIZATION_DATE = -1;
        
        /**
         * synchronization errors count
         */
        public static int SYNCHRONIZATION_ERRORS = -1;
    }

    /**
     * Creates instance
     * @param context context
     */
	public PendingSynchronizationDB(Context context) {
		super(context);
	}

	@Override
	public ContentValues getContentValuesForEntity(PendingSynchronization model) {
		// _ID is left out of the values, so an insert lets SQLite assign the INTEGER PRIMARY KEY,
		// and an update with a where clause keeps the row's existing id.
		ContentValues values = new ContentValues();
        
        values.put(PendingSychronizationColumns.WORK_ID_1, model.getWorkId1());
        values.put(PendingSychronizationColumns.WORK_ID_2, model.getWorkId2());
        values.put(PendingSychronizationColumns.WORK_ID_3, model.getWorkId3());
        values.put(PendingSychronizationColumns.TEXT, model.getText());        
        // The type is stored as the decimal string of its code, which is the same form the type
        // queries pass as their selection argument.
        values.put(PendingSychronizationColumns.TYPE, String.valueOf(model.getType().getCode()));
        values.put(PendingSychronizationColumns.SYNCHRONIZATION_RESULT, model.getResult());
        // The date is stored as an epoch long, and getEntityFromCursor reads it back with getLong.
        long syncDate = model.getEpochSynchronizationDate();
        
        values.put(PendingSychronizationColumns.SYNCHRONIZATION_DATE,  syncDate );
        values.put(PendingSychronizationColumns.SYNCHRONIZATION_ERRORS, model.getSynchronizationErrors());
        return values;
	}

	@Override
	public PendingSynchronization getEntityFromCursor(Cursor cursor) {
		PendingSynchronization pendingSynchronization = null;
        // Returns null for a null or empty cursor; otherwise the caller must already have moved
        // the cursor onto the row to read.
        if (cursor != null && cursor.getCount() > 0) {
            // Column positions are looked up only while _ID is still -1, then reused by every
            // later call, so every cursor passed here must have the same column layout as the
            // first one. The class lock keeps two threads from filling the cache at the same time.
            synchronized (PendingSychronizationColumnsIndex.class) {
                if (PendingSychronizationColumnsIndex._ID == -1) {
                	fillColumnIndex(cursor);
                }
            }
        	pendingSynchronization = new PendingSynchronization();
        	pendingSynchronization.setId(cursor.getInt(PendingSychronizationColumnsIndex._ID));
        	pendingSynchronization.setWorkId1(cursor.getInt(PendingSychronizationColumnsIndex.WORK_ID_1));
        	// WORK_ID_2 is read as a long, matching the long local id that
        	// updatePendingSynchronization matches on.
        	pendingSynchronization.setWorkId2(cursor.getLong(PendingSychronizationColumnsIndex.WORK_ID_2));
        	pendingSynchronization.setWorkId3(cursor.getInt(PendingSychronizationColumnsIndex.WORK_ID_3));
        	
        	pendingSynchronization.setType(SynchornizationType.TASK);

        	pendingSynchronization.setText(cursor.getString(PendingSychronizationColumnsIndex.TEXT));
        	
        	
        	pendingSynchronization.setResult(cursor.getString(PendingSychronizationColumnsIndex.SYNCHRONIZATION_RESULT));

        	pendingSynchronization.setEpochSynchronizationDate(cursor.getLong(PendingSychronizationColumnsIndex.SYNCHRONIZATION_DATE));
        	pendingSynchronization.setSynchronizationErrors(cursor.getInt(PendingSychronizationColumnsIndex.SYNCHRONIZATION_ERRORS));
        }

        return pendingSynchronization;
    }
	
    /**
     * getColumnIndex returns -1 for a column the cursor lacks; if _ID is missing, the cache stays
     * unfilled and is looked up again on the next call.
     */
    private void fillColumnIndex(Cursor c) {
    	PendingSychronizationColumnsIndex._ID = c.getColumnIndex(PendingSychronizationColumns._ID);
    	PendingSychronizationColumnsIndex.WORK_ID_1 = c.getColumnIndex(PendingSychronizationColumns.WORK_ID_1);
    	PendingSychronizationColumnsIndex.WORK_ID_2 = c.getColumnIndex(PendingSychronizationColumns.WORK_ID_2);
    	PendingSychronizationColumnsIndex.WORK_ID_3 = c.getColumnIndex(PendingSychronizationColumns.WORK_ID_3);
    	PendingSychronizationColumnsIndex.TEXT = c.getColumnIndex(PendingSychronizationColumns.TEXT);
    	PendingSychronizationColumnsIndex.TYPE = c.getColumnIndex(PendingSychronizationColumns.TYPE);    	
    	PendingSychronizationColumnsIndex.SYNCHRONIZATION_DATE = c.getColumnIndex(PendingSychronizationColumns.SYNCHRONIZATION_DATE);
    	PendingSychronizationColumnsIndex.SYNCHRONIZATION_RESULT = c.getColumnIndex(PendingSychronizationColumns.SYNCHRONIZATION_RESULT);
    	PendingSychronizationColumnsIndex.SYNCHRONIZATION_ERRORS = c.getColumnIndex(PendingSychronizationColumns.SYNCHRONIZATION_ERRORS);
    }

	@Override
	public void createTable(SQLiteDatabase db) {
		// _id INTEGER PRIMARY KEY makes SQLite assign ids, and the three work id columns are NOT
		// NULL, so every insert must supply them. The placeholders are filled in argument order,
		// with TYPE before TEXT, so the two lists must change together.
		db.execSQL(String.format(
				"CREATE TABLE %s (%s INTEGER NOT NULL PRIMARY KEY, %s INTEGER NOT NULL , %s INTEGER NOT NULL , %s INTEGER NOT NULL , %s text, %s text, %s text, %s int,%s INTEGER )", 
				getTableName(), PendingSychronizationColumns._ID, PendingSychronizationColumns.WORK_ID_1, PendingSychronizationColumns.WORK_ID_2,   
				PendingSychronizationColumns.WORK_ID_3, PendingSychronizationColumns.TYPE, PendingSychronizationColumns.TEXT, PendingSychronizationColumns.SYNCHRONIZATION_RESULT,
				PendingSychronizationColumns.SYNCHRONIZATION_DATE,PendingSychronizationColumns.SYNCHRONIZATION_ERRORS));
	}

	@Override
	public void createIndexes(SQLiteDatabase db) {
	}

	@Override
	public void alterTable(SQLiteDatabase db, int currVersion, int newVersion) {
	}
	
	@Override
	public String getTableName() {
		return "pending_synchronization";
	}
	
	@Override
	public void updatePendingSyncLocalId(int oldLocalId, int newLocalId) {
		// Moves every row that points at an old local id to the new one, for example old 5 and new
		// 12 turns each work_id_2 of 5 into 12. The ids enter the SQL through %d, so only integers
		// are written into the statement.
		log("updatePendingSyncLocalId: ["+oldLocalId +"#"+newLocalId+"]");
		try {
	        SQLiteDatabase db = getWritableDatabase();
	        // If the statement throws, setTransactionSuccessful is skipped and endTransaction
	        // rolls the change back. The error is only logged, so the caller is not told.
	        db.beginTransaction();
	        try {
	            db.execSQL(String.format("UPDATE %s SET %s = %d WHERE %s = %d",
	            		getTableName(), PendingSychronizationColumns.WORK_ID_2, newLocalId, 
	            		PendingSychronizationColumns.WORK_ID_2, oldLocalId));
	            db.setTransactionSuccessful();
	        } catch (Exception ex) {
	           Logger.Log("Quatenus Error", "PendingSynchronizationDB::updatePendingSyncLocalId", ex.toString(), ex, 1);
	        } finally {
	            if (db != null) {
	                db.endTransaction();
	                // The database is closed after each call, so every method here opens its own
	                // connection.
	                MyTeamDBUtils.close(db);
	            }
	        }
		} catch (Exception e) {
			Logger.Log("PendingSynchronizationDB", "updatePendingSyncLocalId", e.toString(), e, 4);
		}
	}
	
	@Override
	public void updatePendingSynchronization(final long newTaskLocalId, final int newTaskId, final int taskRepliesStartId) {
		log("updatePendingSynchronization: ["+newTaskId +"#"+newTaskLocalId+"#"+taskRepliesStartId+"]");
		try {
	        SQLiteDatabase db = getWritableDatabase();
	        db.beginTransaction();
	        try {
	            // For rows whose work_id_2 equals newTaskLocalId, sets work_id_1 to newTaskId and
	            // work_id_3 to taskRepliesStartId. For example, arguments (42, 900, 3) give every
	            // row with work_id_2 = 42 a work_id_1 of 900 and a work_id_3 of 3.
	            db.execSQL(String.format("UPDATE %s SET %s = %d, %s = %d WHERE %s = %d",
	            		getTableName(), PendingSychronizationColumns.WORK_ID_1, newTaskId, 
	            		PendingSychronizationColumns.WORK_ID_3,taskRepliesStartId,
	            		PendingSychronizationColumns.WORK_ID_2, newTaskLocalId));
	            db.setTransactionSuccessful();
	        } catch (Exception ex) {
	           Logger.Log("Quatenus Error", "PendingSynchronizationDB::updatePendingSynchronization", ex.toString(), ex, 1);
	        } finally {
	            if (db != null) {
	                db.endTransaction();
	                MyTeamDBUtils.close(db);
	            }
	        }
		} catch (Exception e) {
			Logger.Log("PendingSynchronizationDB", "updatePendingSynchronization", e.toString(), e, 4);
		}
	}
	
	@Override
	public List<PendingSynchronization> getPendingSyncronizations(SynchornizationType type) {
		
		log("getPendingSyncronizations: start");
		
		List<PendingSynchronization> items = new ArrayList<PendingSynchronization>();

		SQLiteDatabase db = null;
		Cursor c = null;
		try {

			db = getReadableDatabase();		
			StringBuffer queryBuffer = new StringBuffer();
			
			// Only rows with fewer than 10 synchronization errors are returned. Rows at 10 or more
			// stay in the table but are no longer picked up. Results come in ascending _id order.
			queryBuffer.append(String.format("select * from %s where %s = ? and %s < 10  order by _id",
					getTableName(), PendingSychronizationColumns.TYPE, PendingSychronizationColumns.SYNCHRONIZATION_ERRORS));
			String query = queryBuffer.toString();
			
			
			String[] selectionArgs = new String[1];
			
			// The type code is bound as a string to match how getContentValuesForEntity stores it.
			selectionArgs[0] = String.valueOf(type.getCode());

			c = db.rawQuery(query, selectionArgs);
			if (c != null && c.getCount() > 0){
				while (c.moveToNext()) {
					PendingSynchronization item = getEntityFromCursor(c);
					items.add(item);
				}
			}
		} catch (Exception e) {
			// On failure the list built so far is returned, which may be empty or partial.
			Logger.Log(e,Log.WARN);
		}
		finally {
			if (c != null && !c.isClosed()){
				c.close();
			}
			if (db != null){
				MyTeamDBUtils.close(db);
			}			
		}
		return items;
	}
	
	@Override
	public List<Integer> getPendingSyncronizationsIds(SynchornizationType type) {
		
		log("getPendingSyncronizationsIds: start");
		
		List<Integer> items = new ArrayList<Integer>();
		
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<String>();
		Cursor cursor = null;
		try
		{
			// Returns the ids of the rows of the given type in ascending order.
			selection.append(PendingSychronizationColumns.TYPE).append(" = ?");
			args.add(String.valueOf(type.getCode()));
			// Unlike getPendingSyncronizations, this has no error-count filter, so ids of rows
			// with 10 or more errors are included too.
			cursor = db.query(getTableName(),  new String[] {PendingSychronizationColumns._ID}, 
					selection.toString(), args.toArray(new String[0]), null, null,
					PendingSychronizationColumns._ID + " ASC");
			if(cursor != null){
				if (cursor.moveToFirst()) {
					do {
						// Column 0 is the only projected column, _ID.
						items.add(cursor.getInt(0));
					} while(cursor.moveToNext());
				}
			}
		}
		catch(Exception e)
		{
			Logger.Log(e,Log.WARN);
		}
		finally{
			if (cursor != null){
				cursor.close();
			}
			MyTeamDBUtils.close(db);
		}
		
		return items;
	}
	
	@Override
	public void delete(int pendingSynchId) {

		log("delete: ["+pendingSynchId+"]");
		
		// Deletes by primary key; the result of the base delete is not passed on to the caller.
		String where = String.format("%s = ?", PendingSychronizationColumns._ID);

		String[] whereArgs = new String[1];

		whereArgs[0] = String.valueOf(pendingSynchId);

		delete(where, whereArgs);
	}
	
	@Override
	public boolean delete(PendingSynchronization pendingSynchronization) {

		// Only getId selects the row; the work ids are used just for logging. A null argument
		// fails here, before any database work.
		log("delete: ["+pendingSynchronization.getWorkId1() +"#"+pendingSynchronization.getWorkId2()+"#"+pendingSynchronization.getWorkId3()+"]");
		
		String where = String.format(
				"%s = ?", PendingSychronizationColumns._ID);

		String[] whereArgs = new String[1];

		whereArgs[0] = String.valueOf(pendingSynchronization.getId());

		return delete(where, whereArgs);
	}
	
	@Override
	public PendingSynchronization getPendingSyncronization(int pendingSynchId) 
	{
		log("getPendingSyncronization: ["+pendingSynchId+"]");
		
		PendingSynchronization item = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {

			db = getReadableDatabase();		
			StringBuffer queryBuffer = new StringBuffer();
			
			// _id is the primary key, so at most one row matches. The loop takes the first row and
			// stops, and null is returned when no row matches or the query fails.
			queryBuffer.append(String.format("select * from %s where %s = ? order by _id",
					getTableName(), PendingSychronizationColumns._ID));
			
			String query = queryBuffer.toString();
			
			
			String[] selectionArgs = new String[1];
			
			selectionArgs[0] = String.valueOf(pendingSynchId);

			c = db.rawQuery(query, selectionArgs);
			if (c != null && c.getCount() > 0){
				while (c.moveToNext()) {
					item = getEntityFromCursor(c);
					break;
				}
			}
		} catch (Exception e) {
			Logger.Log(e,Log.WARN);
		}
		finally {
			if (c != null && !c.isClosed()){
				c.close();
			}
			if (db != null){
				MyTeamDBUtils.close(db);
			}			
		}
		return item;
	}

	@Override
	public synchronized boolean insertOrUpdate(PendingSynchronization pendingSynchronization) {

		// res starts true, so a null argument returns true without writing anything.
		boolean res = true;
		if (pendingSynchronization != null) {
			log("insertOrUpdate: ["+pendingSynchronization.getWorkId1() +"#"+pendingSynchronization.getWorkId2()+"#"+pendingSynchronization.getWorkId3()+"]");
			boolean updated = false;
			int localPendingSyncId = pendingSynchronization.getId();
			// An id above 0 tries an update of that row first. An id of 0 or less goes straight to
			// insert.
			if (localPendingSyncId > 0) {
				String where = String.format("%s = ?", PendingSychronizationColumns._ID);
				String[] whereArgs = new String[1];
				whereArgs[0] = String.valueOf(pendingSynchronization.getId());
				updated = update(pendingSynchronization, where, whereArgs);
			}
			if (!updated) {
				// When the update reports false, the object is inserted instead. Because
				// getContentValuesForEntity omits _ID, the new row gets a fresh id rather than the
				// one on the object. The result is true only if insert did not return -1.
				res &= insert(pendingSynchronization) != -1;
			} else {
				res &= updated;
			}
		}
		return res;
	}

	@Override
	public int getPendingSynchronizationsCount(Task task)
	{
		// Counts the rows whose work_id_2 equals the task's local id, whatever their type or error
		// count. task must be non-null.
		SQLiteDatabase db = getReadableDatabase();
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<String>();
		selection.append(PendingSychronizationColumns.WORK_ID_2).append(" = ?");
		args.add(String.valueOf(task.getTaskLocalID()));
		Cursor cursor = null;
		int count = 0;
		try
		{
			// COUNT(*) yields a single row, so moveToFirst and column 0 give the count, and the
			// count stays 0 if the query fails.
			cursor = db.query(getTableName(),  new String[] {"COUNT(*)"}, 
					selection.toString(), args.toArray(new String[0]), null, null,
					 null);
			if(cursor != null){
				if (cursor.moveToFirst()) {
					count =  cursor.getInt(0);
				}
			}
		}
		catch(Exception e)
		{
			Logger.Log(e,Log.WARN);
		}
		finally{
			if (cursor != null){
				cursor.close();
			}
			MyTeamDBUtils.close(db);
		}

		return count;
	}
}
