/*
 * Persists the resources assigned to tasks in the task_resource table on top of BaseDB,
 * implementing ITaskResourceDB. Rows are linked to a task by its local id, and reading a task's
 * resources maps each row with getEntityFromCursor, then copies the task's company id onto it.
 * Writing goes through addAllFromTask, which stamps each resource with the task's ids and calls
 * insertOrUpdate inside a transaction. That transaction is either opened and registered by this
 * call or joined when one is already registered through getTransactionDatabase. insertOrUpdate
 * tries an update keyed by local_id and falls back to an insert whose generated key is written
 * back to the resource.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dornevan.components.taskmanagement.db.interfaces.ITaskResourceDB;
import com.dornevan.components.taskmanagement.dos.ResourceStatus;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskResourceDB extends BaseDB<TaskResource> implements ITaskResourceDB
{
	/** Tag for log */
	private static final String TAG = "TaskResourceDB";
	/**
	 * Constant false, so log writes nothing; with true it would send each loaded row's task id to
	 * the debug log under TAG.
	 */
	private static final boolean DBG = false;
	
	/**
	 * Constructor
	 * @param context
	 */
	public TaskResourceDB(Context context)
	{
		super(context);
	}
	
/*************************************************************************************************************
 * Local methods -- Implemented from ITaskResourceDB
 *************************************************************************************************************/

	@Override
	public synchronized List<TaskResource> getResourcesFromTask(Task task)
	{
		// Cursor and database are declared outside the try so the finally block can close
		// whichever was actually opened.
		Cursor c = null;
		TaskResource resource = null;
		List<TaskResource> resources = null;
		SQLiteDatabase database = null;
		try
		{
			database = getReadableDatabase();
			StringBuffer query = new StringBuffer();
			// Selects all columns of the rows whose task_local_id equals the task's local id,
			// passed as a bound argument.
			query.append(String.format("select * from %s where %s = ?", getTableName(), TaskResourceColumns.TASK_LOCAL_ID));

			c = database.rawQuery(query.toString(), new String[] { String.valueOf(task.getTaskLocalID()) });
			// The list is created only after the query succeeds, so an exception while opening the
			// database or querying returns null; no matches give an empty list, and an error
			// inside the loop returns the rows added so far.
			resources = new ArrayList<TaskResource>();
			while (c.moveToNext())
			{
				resource = getEntityFromCursor(c);
				// The table has no company column, so each resource takes the company id of the
				// task it was loaded for.
				resource.setCompanyId(task.getCompanyId());
				resources.add(resource);
			}
		}
		catch (Exception e)
		{
			Logger.Log(e, 5);
		}
		finally
		{
			// The cursor is closed before the database handle is passed to MyTeamDBUtils.close.
			if (c != null && !c.isClosed())
			{
				c.close();
			}
			if(database != null)
			{
				MyTeamDBUtils.close(database);
			}
		}
        return resources;
	}
	
	@Override
	public synchronized List<Long> getTaskIDsForResource(long resourceId)
	{
		// Collects local task ids where the given id appears as either device_id or user_id; with
		// resourceId 7, a row with device_id 7 and another with user_id 7 both add their
		// task_local_id. A task with several matching rows is listed once per row.
		List<Long> taskIDs = new ArrayList<Long>();
		Cursor c = null;
		SQLiteDatabase database = null;
		try
		{
			database = getReadableDatabase();
			StringBuffer query = new StringBuffer();
			query.append( String.format("select %s from %s where %s = ? or %s = ?", 
					TaskResourceColumns.TASK_LOCAL_ID, getTableName(), TaskResourceColumns.DEVICE_ID, TaskResourceColumns.USER_ID) );

			c = database.rawQuery(query.toString(), 
					new String[]{String.valueOf(resourceId), String.valueOf(resourceId)});
			while (c.moveToNext())
			{
				// task_local_id is read with getInt and then widened to Long, so ids are expected
				// to fit in 32 bits.
				taskIDs.add(Long.valueOf(c.getInt(c.getColumnIndex(TaskResourceColumns.TASK_LOCAL_ID))));
			}
		}
		catch (Exception e)
		{
			Logger.Log(e, 5);
		}
		finally
		{
			if (c != null && !c.isClosed())
			{
				c.close();
			}
			if(database != null)
			{
				MyTeamDBUtils.close(database);
			}
		}
        return taskIDs;
	}

	/**
	 * Delete resources from the given task.
	 * 
	 * @param taskId
	 * 
	 * @return delete status.
	 */
	@Override
	public synchronized boolean deleteFromTask(long taskId)
	{
		// Deletes by task_local_id, the same link getResourcesFromTask reads by, and returns the
		// inherited delete's result.
		String where = String.format("%s = ?", TaskResourceColumns.TASK_LOCAL_ID);
		String[] whereArgs = { String.valueOf(taskId) };
		return delete(where, whereArgs);
	}
	
	/**
	 * Add task resources
	 * @param task
	 * @return whether added successfully or not
	 */
	@Override
	public synchronized boolean addAllFromTask(Task task)
	{
		// A null task is rejected before any transaction is opened.
		if(task == null)
		{
			return false;
		}
		
		SQLiteDatabase database = getTransactionDatabase();
		// A database already registered means an enclosing caller is running a transaction; this
		// call then joins it and leaves commit and close to that caller.
		boolean startedNewTransaction = (database == null);
	    boolean success = true;
        try 
        {
        	
        	if( startedNewTransaction )
        	{
	        	// Otherwise this call owns the transaction: it opens a writable database, begins
	        	// the transaction and registers it, so getTransactionDatabase returns it while the
	        	// loop runs.
	        	database = getWritableDatabase();
	        	
	        	/* begin a transaction */
	        	database.beginTransaction();
	        	
	        	/* register the transaction */
	        	this.setTransactionDatabase(database);
        	}
        	
        	// Each resource is stamped with the task's local id and its server task id before
        	// being written; an empty resource list leaves success true.
        	for(TaskResource resource : task.getTaskResources())
        	{
            	resource.setTaskLocalId(task.getTaskLocalID());
            	resource.setTaskId(task.getTaskID());
            	// The &= keeps writing after a failure but remembers it: with three resources
            	// where the second fails, success ends false, and when this call owns the
            	// transaction none of the three writes is committed.
            	success &= insertOrUpdate(resource);
        	}
        	
        	
        } 
        catch (Exception e) {
        	// An exception also clears success, so an owned transaction is rolled back rather than
        	// committed.
        	success = false;
        	Logger.Log(e, 5);
        } 
        finally 
        {
        	/* If we started a transaction than we need to 
        	 * send transaction success
        	 *  
        	 */
        	if( startedNewTransaction 
        			&& database != null 
        			&& database.inTransaction() )
    		{
        		/* success is still true?  */
    			if( success )
    			{
    				// Only marking the transaction successful before endTransaction commits it;
    				// ending without the mark rolls back every write since beginTransaction.
    				database.setTransactionSuccessful();
    			}
    			
    			/* end transaction */
    			if( database != null )
    			{
    				database.endTransaction();
    				MyTeamDBUtils.close(database);
    			}
    			
    			/* de-register the transaction */
    			this.setTransactionDatabase(null);
    			// Only the call that owned the transaction reports a write to the activity logger,
    			// after the transaction ends, whether it committed or rolled back.
    			QuatenusDatabaseActivityLogger.getInstance().registerWrite();
        	}
        }
		// A caller joined to an outer transaction only receives this flag and decides itself
		// whether that transaction commits.
		return success;
	}
	
	/**
	 * Insert or Update the task resource 
	 * @param resource
	 */
	@Override
	public synchronized boolean insertOrUpdate(TaskResource resource)
	{
		boolean ret = false;
		if(resource != null)
		{
	        /* filter criteria */
			String where = String.format("%s = ?", TaskResourceColumns.LOCAL_ID);	
			
			/* arguments */
			String[] 
					whereArgs = new String[]
							{	
								String.valueOf(resource.getLocalId())
							};
			/* 
			 * First try to update..
			 */
			ret = update(resource, where, whereArgs);	
			
			/* 
			 * If update fails..
			 */
			if( !ret )
			{				
				/* insert resource */
				long resourceId = insert(resource);
				// An inherited insert result of -1 is treated as failure; any other value is taken
				// as the new row's id.
				ret = resourceId != -1;
				
				/* assign the id */
				if(ret)
				{
					// local_id is the INTEGER PRIMARY KEY and is not among the values written, so
					// SQLite assigns it. Copying it back makes the next insertOrUpdate on this
					// object match that row instead of inserting another one. The cast keeps only
					// the low 32 bits.
					resource.setLocalId((int) resourceId);
				}
			}
		}
		return ret;
	}
	
	
	/**
	 * Writes to the Android debug log only when DBG is true.
	 */
	private void log(String message){
		if(DBG){
			Log.d(TAG, message);
		}
	}
/*************************************************************************************************************
 * Local methods -- Implemented from BaseDB
 *************************************************************************************************************/
	@Override // BaseDB
	public String getTableName() {
	
		return "task_resource";
	}

	@Override // BaseDB
	public synchronized ContentValues getContentValuesForEntity(TaskResource resource) {
		
		// Every column except local_id is written, leaving the key to SQLite.
		ContentValues content = new ContentValues();
		
		content.put(TaskResourceColumns.DEVICE_CODE, resource.getDeviceCode());
		content.put(TaskResourceColumns.DEVICE_ID, resource.getDeviceId());
		content.put(TaskResourceColumns.TASK_ID, resource.getTaskId());
        content.put(TaskResourceColumns.TASK_LOCAL_ID, resource.getTaskLocalId());
        content.put(TaskResourceColumns.TASK_PERCENTAGE, resource.getTaskPercentage());
        content.put(TaskResourceColumns.TASK_RESOURCE_ID, resource.getTaskResourceId());
        // The status is stored as its one-character code turned into a string; getEntityFromCursor
        // reverses this by passing the first character to ResourceStatus.from.
        content.put(TaskResourceColumns.TASK_USER_STATUS, String.valueOf(resource.getTaskUserStatus().getCode()));
        content.put(TaskResourceColumns.TASK_USER_STATUS_CHANGED_EPOCH, resource.getTaskUserStatusChangedEpoch());
        content.put(TaskResourceColumns.TOTAL_PERCENTAGE_DONE, resource.getTotalPercentageDone());
        content.put(TaskResourceColumns.USER_ID, resource.getUserId());
        content.put(TaskResourceColumns.USER_NAME, resource.getUserName());

        return content;
	}
	
	@Override //BaseDB
	public synchronized TaskResource getEntityFromCursor(Cursor cursor) {
		
		TaskResource resource = null;
		// Only checks that the cursor has rows, not its position, so the caller must already have
		// moved it onto a row; a null or empty cursor yields null.
		if (cursor != null && cursor.getCount() > 0) 
		{
			resource = new TaskResource();			
			log("Loading task: " + cursor.getInt(cursor.getColumnIndex(TaskResourceColumns.TASK_ID)));
			
			// The literal "local_id" is the same name as TaskResourceColumns.LOCAL_ID.
			resource.setLocalId(cursor.getInt(cursor.getColumnIndex("local_id")));
			resource.setDeviceCode(cursor.getString(cursor.getColumnIndex(TaskResourceColumns.DEVICE_CODE)));
			resource.setDeviceId(cursor.getInt(cursor.getColumnIndex(TaskResourceColumns.DEVICE_ID)));
			resource.setTaskId(cursor.getInt(cursor.getColumnIndex(TaskResourceColumns.TASK_ID)));
			resource.setTaskLocalId(cursor.getInt(cursor.getColumnIndex(TaskResourceColumns.TASK_LOCAL_ID)));
			// Percentages are read as shorts, matching the SHORT type declared for these columns
			// in createTable.
			resource.setTaskPercentage(cursor.getShort(cursor.getColumnIndex(TaskResourceColumns.TASK_PERCENTAGE)));
			resource.setTaskResourceId(cursor.getInt(cursor.getColumnIndex(TaskResourceColumns.TASK_RESOURCE_ID)));
			resource.setTaskUserStatus(ResourceStatus.from( cursor.getString(cursor.getColumnIndex(TaskResourceColumns.TASK_USER_STATUS)).charAt(0)));
			resource.setTaskUserStatusChangedEpoch(cursor.getLong(cursor.getColumnIndex(TaskResourceColumns.TASK_USER_STATUS_CHANGED_EPOCH)));
			resource.setTotalPercentageDone(cursor.getShort(cursor.getColumnIndex(TaskResourceColumns.TOTAL_PERCENTAGE_DONE)));
			resource.setUserId(cursor.getInt(cursor.getColumnIndex(TaskResourceColumns.USER_ID)));
			resource.setUserName(cursor.getString(cursor.getColumnIndex(TaskResourceColumns.USER_NAME)));
			
		}
		return resource;
	}

	@Override //BaseDB
	public synchronized void createTable(SQLiteDatabase database) 
	{
		// Plain CREATE TABLE without IF NOT EXISTS, so running it on a database that already has
		// the table throws. local_id INTEGER PRIMARY KEY aliases SQLite's rowid, which is why
		// inserts that omit it receive a fresh id.
		StringBuffer sql = new StringBuffer();
		sql.append( String.format("CREATE TABLE %s (", getTableName()) );
		sql.append( TaskResourceColumns.LOCAL_ID ).append(" INTEGER PRIMARY KEY, ");
		sql.append( TaskResourceColumns.DEVICE_CODE ).append(" TEXT, ");
		sql.append( TaskResourceColumns.DEVICE_ID ).append(" INT, ");
		sql.append( TaskResourceColumns.TASK_ID ).append(" INT NOT NULL, ");
		sql.append( TaskResourceColumns.TASK_PERCENTAGE ).append(" SHORT, ");
		sql.append( TaskResourceColumns.TASK_RESOURCE_ID ).append(" INT, ");
		sql.append( TaskResourceColumns.TASK_USER_STATUS ).append(" TEXT, ");
		sql.append( TaskResourceColumns.TOTAL_PERCENTAGE_DONE ).append(" SHORT, ");
		sql.append( TaskResourceColumns.USER_ID ).append(" INT NOT NULL, ");
		// task_local_id and the status-change epoch come last; alterTable also adds the epoch
		// column to databases older than version 28.
		sql.append( TaskResourceColumns.USER_NAME ).append(" TEXT,").append( TaskResourceColumns.TASK_LOCAL_ID ).append(" INT, ");
		sql.append( TaskResourceColumns.TASK_USER_STATUS_CHANGED_EPOCH ).append(" INT)");

		
        // creating required tables
        database.execSQL(sql.toString()); 
	}

	/**
	 * Creates no indexes; the index on task_id and user_id is created only in alterTable.
	 */
	@Override //BaseDB
	public synchronized void createIndexes(SQLiteDatabase db) {
		
	}

	@Override //BaseDB
	public void alterTable(SQLiteDatabase db, int currentVersion, int newVersion)
	{
		// Upgrade steps depend on the old version: from 25 both the index and the epoch column are
		// added, from 26 or 27 only the column, and from 28 on nothing. This override does not
		// call the inherited alterTable.
		if(currentVersion < 26)
		{
			db.execSQL("CREATE INDEX " + 
					TaskResourceColumns.IDX_TASK_USER_ID + " ON " 
					+ getTableName() + " (" + TaskResourceColumns.TASK_ID + "," 
							+ TaskResourceColumns.USER_ID + ")");
		}
		
		if( currentVersion < 28 )
		{
			db.execSQL("ALTER TABLE " + getTableName() + " ADD COLUMN "
					+ TaskResourceColumns.TASK_USER_STATUS_CHANGED_EPOCH + " INT ");
		}
	}
	
	/**
	 * Class defining Columns for the 
	 * Task Resource table.
	 *
	 */
	public static class TaskResourceColumns
	{
		/**
		 * local_id is the table's primary key and the value insertOrUpdate matches on.
		 */
		public static final String LOCAL_ID = "local_id";
		public static final String DEVICE_CODE = "device_code";
		public static final String DEVICE_ID = "device_id";
		public static final String TASK_ID = "task_id";
		public static final String TASK_PERCENTAGE = "task_percentage";
		public static final String TASK_RESOURCE_ID = "task_resource_id";
		public static final String TASK_USER_STATUS = "task_user_status";
		public static final String TOTAL_PERCENTAGE_DONE = "total_percentage_done";
		public static final String USER_ID = "user_id";
		public static final String USER_NAME = "user_name";
		public static final String TASK_LOCAL_ID = "task_local_id";
		/**
		 * An index name, not a column: the index on task_id and user_id that alterTable creates.
		 */
		public static final String IDX_TASK_USER_ID = "idx_tr_task_user_id";
		public static final String TASK_USER_STATUS_CHANGED_EPOCH = "task_user_status_changed_epoch";
	}

}
