/*
 * Stores Task objects in a SQLite table named tasks and rebuilds them from it, on top of
 * BaseDB<Task>. createTable, alterTable and createIndexes define the schema.
 * getContentValuesForEntity turns a Task into a row, and getEntityFromCursor turns a row back into
 * a Task, using column positions cached in the static TaskColumnsIndex. The list queries build SQL
 * text from the archive flags, QueryFilter lists, search text, sort order and paging, then map
 * each row through getEntityFromCursor. Most read methods open a readable database and close the
 * cursor and database in finally; exceptions are logged and the method returns its starting value
 * (null, an empty Task, an empty map or 0).
 */
package com.dornevan.components.taskmanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.dos.DateFilterType;
import com.dornevan.components.taskmanagement.dos.Priority;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskAction;
import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Task-specific subclass of BaseDB. It supplies the table name, schema, upgrade steps, indexes and
 * the two-way mapping between a Task and a row, plus query, delete and upsert helpers.
 */
public class TaskDB extends BaseDB<Task> {

    // LOG AND DEBUG
    protected static final String LOG_TAG = "TaskDB";
    /**
     * With DBG false, log() never reaches Logger, but callers still build their message string
     * before the call.
     */
    private static final boolean DBG = false;
    protected static void log(String msg) {
        if (DBG)
            Logger.Log(LOG_TAG, msg);
    }
    
    // ATTRIBUTES
    public static class TaskColumns {
        /**
         * Column names of the tasks table. The same constants feed createTable, alterTable,
         * getContentValuesForEntity and fillColumnsIndexes, so renaming one changes all four.
         * Hand-written SQL elsewhere spells names such as task_id, archived and owner_user_id
         * literally and does not follow a rename.
         */
        public static final String ID = "local_id";
        public static final String TASK_ID = "task_id";
        public static final String TASK_TYPE_ID = "task_type_id";
        public static final String WORK_ORDER_NUMBER = "work_order_number";
        public static final String START_DATE = "start_date";
        public static final String DUE_DATE = "due_date";
        public static final String PRIORITY = "priority";
        public static final String TASK_COLOR = "task_color";
        public static final String TASK_STATUS = "task_status";
        public static final String USER_ID = "user_id";
        public static final String COMPANY_ID = "company_id";
        public static final String DESCRIPTION = "description";
        public static final String TOTAL_PERCENTAGE_DONE = "total_percentage_done";
        public static final String NOTES = "notes";
        public static final String LAST_UPDATE_TIME = "last_update_time";
        public static final String NEEDS_SYNC_WITH_SERVER = "needs_sync_with_server";
        public static final String OWNER_USER_ID = "owner_user_id";
        public static final String TASK_NUMBER = "task_number";
        public static final String RESOURCE_IMAGE_SMALL = "resource_image_small";
        public static final String ESTIMATED_TIME = "estimated_time";
        public static final String IS_ENABLED = "is_enabled";
        public static final String TASK_OPERATOR = "task_operator";
        public static final String ALL_DAY_TASK = "all_day_task";
        /**
         * The constant name differs from its value status_change_date; code here always uses the
         * constant, never the literal.
         */
        public static final String STATE_CHANGE_DATE="status_change_date";
        public static final String WORKING_TIME="working_time";
        public static final String LAST_SYNC_DATE="last_sync_date";
        public static final String CONTAINER_ID = "container_id";
        public static final String ARCHIVED = "archived";
        public static final String ARCHIVED_FOR_USER = "archived_for_user";
    }
    
    /**
     * Cursor column positions cached for the whole process and shared by every TaskDB instance; -1
     * means not yet resolved. They are filled once, from the first cursor given to
     * getEntityFromCursor, and reused for every later cursor. So every cursor mapped to a Task
     * must expose the full tasks column set in the same order, as select * and select t.* do.
     */
    public static class TaskColumnsIndex {
        public static int ID = -1;
        public static int TASK_ID = -1;
        public static int TASK_TYPE_ID = -1;
        public static int WORK_ORDER_NUMBER = -1;
        public static int START_DATE = -1;
        public static int DUE_DATE = -1;
        public static int PRIORITY = -1;
        public static int TASK_COLOR = -1;
        public static int TASK_STATUS = -1;
        public static int USER_ID = -1;
        public static int COMPANY_ID = -1;
        public static int DESCRIPTION = -1;
        public static int TOTAL_PERCENTAGE_DONE = -1;
        public static int NOTES = -1;
        public static int LAST_UPDATE_TIME = -1;
        public static int NEEDS_SYNC_WITH_SERVER = -1;
        public static int OWNER_USER_ID = -1;
        public static int TASK_NUMBER = -1;
        public static int RESOURCE_IMAGE_SMALL = -1;
        public static int ESTIMATED_TIME = -1;
        public static int IS_ENABLED = -1;
        public static int TASK_OPERATOR = -1;
        public static int ALL_DAY_TASK = -1;
        public static int STATE_CHANGE_DATE= -1;
        public static int WORKING_TIME= -1;
        public static int LAST_SYNC_DATE= -1;
        public static int CONTAINER_ID = -1;
        public static int ARCHIVED = -1;
        public static int ARCHIVED_FOR_USER = -1;
    }
    
    /*
     * CONSTRUCTORS
     */
    public TaskDB(Context context) {
        // The Context is handed to BaseDB unchanged.
        super(context);
    }
    
    /*
     * ABSTRACT METHODS
     */
    @Override
    public String getTableName() {
        // Several queries below hard-code the name tasks instead of calling this method, so
        // renaming the table means changing both.
        return "tasks";
    }
    
    @Override
    public synchronized void createTable(SQLiteDatabase availableDB) {
        // Builds one CREATE TABLE statement with 29 columns. Each %s after the table name takes,
        // in order, the argument at the same position, so the type list and the argument list must
        // be reordered together. local_id declared INTEGER PRIMARY KEY is SQLite's rowid alias and
        // gets a value on insert when none is given. SHORT and LONG are not SQLite types; by
        // SQLite's affinity rules such columns get NUMERIC affinity.
        availableDB.execSQL(String.format("CREATE TABLE %s (" 
                + "%s INTEGER PRIMARY KEY, "
                + "%s INT, "
                + "%s INT, "
                + "%s INT, "
                + "%s INT, "
                + "%s INT, "
                + "%s INT, "
                + "%s TEXT, "
                + "%s INT, "
                + "%s INT, "
                + "%s INT, "
                + "%s TEXT, "
                + "%s INT, "
                + "%s TEXT, "
                + "%s INT, "
                + "%s TEXT, "
                + "%s SHORT, "
                + "%s INT, "
                + "%s TEXT, "
                + "%s INT, "
                + "%s SHORT, "
                + "%s TEXT, "
                + "%s SHORT,"
                + "%s INT, "
                + "%s INT, "
                + "%s LONG, "
                + "%s INT, "
                + "%s SHORT, "
                + "%s SHORT "
                + ")", 
                getTableName(),
                TaskColumns.ID,
                TaskColumns.TASK_ID,
                TaskColumns.TASK_TYPE_ID,
                TaskColumns.WORK_ORDER_NUMBER,
                TaskColumns.START_DATE,
                TaskColumns.DUE_DATE,
                TaskColumns.PRIORITY,
                TaskColumns.TASK_COLOR,
                TaskColumns.TASK_STATUS,
                TaskColumns.USER_ID,
                TaskColumns.COMPANY_ID,
                TaskColumns.DESCRIPTION,
                TaskColumns.TOTAL_PERCENTAGE_DONE,
                TaskColumns.NOTES,
                TaskColumns.OWNER_USER_ID,
                TaskColumns.LAST_UPDATE_TIME,
                TaskColumns.NEEDS_SYNC_WITH_SERVER,
                TaskColumns.TASK_NUMBER,
                TaskColumns.RESOURCE_IMAGE_SMALL,
                TaskColumns.ESTIMATED_TIME,
                TaskColumns.IS_ENABLED,
                TaskColumns.TASK_OPERATOR,
                TaskColumns.ALL_DAY_TASK,
                TaskColumns.STATE_CHANGE_DATE,
                TaskColumns.WORKING_TIME,
                TaskColumns.LAST_SYNC_DATE,
                TaskColumns.CONTAINER_ID,
                TaskColumns.ARCHIVED,
                TaskColumns.ARCHIVED_FOR_USER
                ));
    }

    /**
     * Upgrades an existing table step by step. Each block adds the columns introduced after a
     * given schema version, so an old database runs every later block in order. For example,
     * oldVersion 16 skips the first two blocks and runs the CONTAINER_ID and ARCHIVED blocks. A
     * new column needs a block here as well as an entry in createTable, so fresh and upgraded
     * tables end up alike.
     */
    @Override
    public void alterTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // BaseDB's own upgrade work runs before the task columns are added.
        super.alterTable(db, oldVersion, newVersion);
        if(oldVersion <= 2){
            db.execSQL(String.format("alter table %s add column %s int",
                    getTableName(),
                    TaskColumns.STATE_CHANGE_DATE));
            db.execSQL(String.format("alter table %s add column %s int",
                    getTableName(),
                    TaskColumns.WORKING_TIME));
        }
        if(oldVersion<=15){
        	 db.execSQL(String.format("alter table %s add column %s long",
                     getTableName(),
                     TaskColumns.LAST_SYNC_DATE));
        }
        if (oldVersion < 20) {
        	db.execSQL(String.format("alter table %s add column %s int",
                    getTableName(),
                    TaskColumns.CONTAINER_ID));
   	 	}
        // Both archive flags are added in the same step. Rows that existed before it hold NULL in
        // both, and the list queries treat NULL as not archived.
        if (oldVersion < 32) {
			db.execSQL(String.format("alter table %s add column %s short",
					getTableName(), TaskColumns.ARCHIVED));
			
			db.execSQL(String.format("alter table %s add column %s short",
					getTableName(), TaskColumns.ARCHIVED_FOR_USER));
		}
    }
    
    /**
     * CREATE INDEX without IF NOT EXISTS fails when the index already exists, so this must only
     * run where the indexes are absent. Both indexed columns appear in the per-owner and
     * per-company WHERE clauses below.
     */
    @Override
    public synchronized void createIndexes(SQLiteDatabase db) {
        db.execSQL(String.format("CREATE INDEX idx_tasks_owner_user_id on tasks(%s)", 
                TaskColumns.OWNER_USER_ID));
        db.execSQL(String.format("CREATE INDEX idx_tasks_company_id on tasks(%s)", 
                TaskColumns.COMPANY_ID));
    }
    
    @Override
    public synchronized ContentValues getContentValuesForEntity(Task task) {
        // local_id is never put, so an insert lets SQLite assign the row id and an update leaves
        // the existing one in place.
        ContentValues values = new ContentValues();
        values.put(TaskColumns.TASK_ID, task.getTaskID());
        values.put(TaskColumns.TASK_TYPE_ID, task.getTaskTypeID());
        values.put(TaskColumns.WORK_ORDER_NUMBER, task.getWorkOrderNumber());
        // Dates are stored as epoch numbers and restored through the matching setStartDateAsEpoch
        // and setDueDateAsEpoch setters.
        values.put(TaskColumns.START_DATE, task.getStartDateAsEpoch());
        values.put(TaskColumns.DUE_DATE, task.getDueDateAsEpoch());
        values.put(TaskColumns.PRIORITY, task.getPriority().getCode());
        values.put(TaskColumns.TASK_COLOR, task.getTaskColor());
        // Status and synchronization action are stored as the string form of their code.
        // getEntityFromCursor rebuilds each from only the first character, so the round trip holds
        // only when that string is one character long.
        values.put(TaskColumns.TASK_STATUS, String.valueOf(task.getTaskStatus().getCode()));
        values.put(TaskColumns.USER_ID, task.getUserID());
        values.put(TaskColumns.COMPANY_ID, task.getCompanyId());
        values.put(TaskColumns.DESCRIPTION, task.getDescription());
        values.put(TaskColumns.TOTAL_PERCENTAGE_DONE, task.getTotalPercentageDone());
        values.put(TaskColumns.NOTES, task.getNotes());
        values.put(TaskColumns.LAST_UPDATE_TIME, task.getLastUpdateStamp());
        // Flags are stored as 1 or 0 to match the == 1 checks on reading. ALL_DAY_TASK and
        // ARCHIVED are put as Boolean values, which Android's SQLite binding also stores as 1 or
        // 0.
        values.put(TaskColumns.NEEDS_SYNC_WITH_SERVER, task.isNeedsSync() ? 1 : 0);
        values.put(TaskColumns.OWNER_USER_ID, task.getOwnerUserID());
        values.put(TaskColumns.TASK_NUMBER, task.getTaskNumber());
        values.put(TaskColumns.RESOURCE_IMAGE_SMALL, task.getResourceImageSmall());
        values.put(TaskColumns.ESTIMATED_TIME, task.getEstimatedTime());
        values.put(TaskColumns.IS_ENABLED, task.isEnabled() ? 1 : 0);
        values.put(TaskColumns.TASK_OPERATOR, String.valueOf(task.getSynchronizationAction().getActionCode()));
        values.put(TaskColumns.ALL_DAY_TASK, task.isAllDayTask());
        values.put(TaskColumns.STATE_CHANGE_DATE, task.getStatusChangeDate());
        values.put(TaskColumns.WORKING_TIME, task.getWorkingTime());
        values.put(TaskColumns.LAST_SYNC_DATE, task.getLastSyncDate());
        values.put(TaskColumns.CONTAINER_ID, task.getContainerId());
        values.put(TaskColumns.ARCHIVED, task.isArchived());
        // When getArchivedForUser yields null, the column holds SQL NULL, and getEntityFromCursor
        // maps it back to null rather than false.
        values.put(TaskColumns.ARCHIVED_FOR_USER, task.getArchivedForUser());
        return values;
    }
    
    /**
     * Builds a Task from the cursor's current row. It returns null only for a null or empty
     * cursor, and the caller must already have moved the cursor onto a row.
     */
    @Override
    public synchronized Task getEntityFromCursor(Cursor cursor) {
        Task task = null;
        if (cursor != null && cursor.getCount() > 0) {
            task = new Task();
            // The lookup runs once, under a lock on the index class, so TaskDB instances on
            // different threads do not fill the static fields at the same time; TASK_ID stands as
            // the sentinel for the whole set.
            synchronized (TaskColumnsIndex.class) {
                if (TaskColumnsIndex.TASK_ID == -1)
                    fillColumnsIndexes(cursor);
            }
            // Android's SQLite cursor returns 0 from getInt, getLong and getShort on a NULL
            // column, so numeric columns left NULL by the upgrade steps come back as 0.
            task.setTaskLocalID(cursor.getInt(TaskColumnsIndex.ID));
            task.setTaskID(cursor.getInt(TaskColumnsIndex.TASK_ID));
            task.setTaskTypeID(cursor.getInt(TaskColumnsIndex.TASK_TYPE_ID));
            task.setWorkOrderNumber(cursor.getString(TaskColumnsIndex.WORK_ORDER_NUMBER));
            task.setStartDateAsEpoch(cursor.getLong(TaskColumnsIndex.START_DATE));
            task.setDueDateAsEpoch(cursor.getLong(TaskColumnsIndex.DUE_DATE));
            task.setPriority(Priority.from(cursor.getInt(TaskColumnsIndex.PRIORITY)));
            task.setTaskColor(cursor.getString(TaskColumnsIndex.TASK_COLOR));
            // Every row must hold a non-empty status string, because only its first character is
            // passed to TaskStatus.from.
            task.setTaskStatus(TaskStatus.from(cursor.getString(TaskColumnsIndex.TASK_STATUS).charAt(0)));
            task.setUserID(cursor.getInt(TaskColumnsIndex.USER_ID));
            task.setCompanyId(cursor.getInt(TaskColumnsIndex.COMPANY_ID));
            task.setDescription(cursor.getString(TaskColumnsIndex.DESCRIPTION));
            task.setTotalPercentageDone(cursor.getShort(TaskColumnsIndex.TOTAL_PERCENTAGE_DONE));
            task.setNotes(cursor.getString(TaskColumnsIndex.NOTES));
            task.setLastUpdateStamp(cursor.getLong(TaskColumnsIndex.LAST_UPDATE_TIME));
            task.setNeedsSync(cursor.getShort(TaskColumnsIndex.NEEDS_SYNC_WITH_SERVER) == 1);
            task.setOwnerUserID(cursor.getInt(TaskColumnsIndex.OWNER_USER_ID));
            task.setTaskNumber(cursor.getInt(TaskColumnsIndex.TASK_NUMBER));
            task.setResourceImageSmall(cursor.getString(TaskColumnsIndex.RESOURCE_IMAGE_SMALL));
            task.setEstimatedTime(cursor.getInt(TaskColumnsIndex.ESTIMATED_TIME));
            task.setEnabled(cursor.getShort(TaskColumnsIndex.IS_ENABLED) == 1);
            // The same one-character rule applies to task_operator, which is decoded by
            // SynchronizationAction.fromActionCode.
            task.setSynchronizationAction(SynchronizationAction.fromActionCode(cursor.getString(TaskColumnsIndex.TASK_OPERATOR).charAt(0)));
            task.setAllDayTask(cursor.getShort(TaskColumnsIndex.ALL_DAY_TASK) == 1);
            task.setStatusChangeDate(cursor.getLong(TaskColumnsIndex.STATE_CHANGE_DATE));
            task.setWorkingTime(cursor.getLong(TaskColumnsIndex.WORKING_TIME));
            task.setLastSyncDate(cursor.getLong(TaskColumnsIndex.LAST_SYNC_DATE));
            task.setContainerId(cursor.getInt(TaskColumnsIndex.CONTAINER_ID));
            task.setArchived(cursor.getShort(TaskColumnsIndex.ARCHIVED) == 1);
            // NULL stays null, 1 becomes true and any other value false; the three states let
            // callers tell an unset flag from false.
            task.setArchivedForUser(
            		!cursor.isNull(TaskColumnsIndex.ARCHIVED_FOR_USER) ?
            				cursor.getShort(TaskColumnsIndex.ARCHIVED_FOR_USER) == 1 : null
            		);
            
        }
        return task;
    }
    
    /**
     * Resolves each column position by name; a name missing from the cursor yields -1. It is
     * called only while the lock on TaskColumnsIndex is held.
     */
    private void fillColumnsIndexes(Cursor cursor) {
        TaskColumnsIndex.ID = cursor.getColumnIndex(TaskColumns.ID);
        TaskColumnsIndex.TASK_ID = cursor.getColumnIndex(TaskColumns.TASK_ID);
        TaskColumnsIndex.TASK_TYPE_ID = cursor.getColumnIndex(TaskColumns.TASK_TYPE_ID);
        TaskColumnsIndex.WORK_ORDER_NUMBER = cursor.getColumnIndex(TaskColumns.WORK_ORDER_NUMBER);
        TaskColumnsIndex.START_DATE = cursor.getColumnIndex(TaskColumns.START_DATE);
        TaskColumnsIndex.DUE_DATE = cursor.getColumnIndex(TaskColumns.DUE_DATE);
        TaskColumnsIndex.PRIORITY = cursor.getColumnIndex(TaskColumns.PRIORITY);
        TaskColumnsIndex.TASK_COLOR = cursor.getColumnIndex(TaskColumns.TASK_COLOR);
        TaskColumnsIndex.TASK_STATUS = cursor.getColumnIndex(TaskColumns.TASK_STATUS);
        TaskColumnsIndex.USER_ID = cursor.getColumnIndex(TaskColumns.USER_ID);
        TaskColumnsIndex.COMPANY_ID = cursor.getColumnIndex(TaskColumns.COMPANY_ID);
        TaskColumnsIndex.DESCRIPTION = cursor.getColumnIndex(TaskColumns.DESCRIPTION);
        TaskColumnsIndex.TOTAL_PERCENTAGE_DONE = cursor.getColumnIndex(TaskColumns.TOTAL_PERCENTAGE_DONE);
        TaskColumnsIndex.NOTES = cursor.getColumnIndex(TaskColumns.NOTES);
        TaskColumnsIndex.LAST_UPDATE_TIME = cursor.getColumnIndex(TaskColumns.LAST_UPDATE_TIME);
        TaskColumnsIndex.NEEDS_SYNC_WITH_SERVER = cursor.getColumnIndex(TaskColumns.NEEDS_SYNC_WITH_SERVER);
        TaskColumnsIndex.OWNER_USER_ID = cursor.getColumnIndex(TaskColumns.OWNER_USER_ID);
        TaskColumnsIndex.TASK_NUMBER = cursor.getColumnIndex(TaskColumns.TASK_NUMBER);
        TaskColumnsIndex.RESOURCE_IMAGE_SMALL = cursor.getColumnIndex(TaskColumns.RESOURCE_IMAGE_SMALL);
        TaskColumnsIndex.ESTIMATED_TIME = cursor.getColumnIndex(TaskColumns.ESTIMATED_TIME);
        TaskColumnsIndex.IS_ENABLED = cursor.getColumnIndex(TaskColumns.IS_ENABLED);
        TaskColumnsIndex.TASK_OPERATOR = cursor.getColumnIndex(TaskColumns.TASK_OPERATOR);
        TaskColumnsIndex.ALL_DAY_TASK = cursor.getColumnIndex(TaskColumns.ALL_DAY_TASK);
        TaskColumnsIndex.STATE_CHANGE_DATE= cursor.getColumnIndex(TaskColumns.STATE_CHANGE_DATE);
        TaskColumnsIndex.WORKING_TIME= cursor.getColumnIndex(TaskColumns.WORKING_TIME);
        TaskColumnsIndex.LAST_SYNC_DATE= cursor.getColumnIndex(TaskColumns.LAST_SYNC_DATE);
        TaskColumnsIndex.CONTAINER_ID = cursor.getColumnIndex(TaskColumns.CONTAINER_ID);
        TaskColumnsIndex.ARCHIVED = cursor.getColumnIndex(TaskColumns.ARCHIVED);
        TaskColumnsIndex.ARCHIVED_FOR_USER = cursor.getColumnIndex(TaskColumns.ARCHIVED_FOR_USER);
    }
    
    /*
     * HELPER METHODS
     */
 
    public void appendPageInfoToQuery(StringBuilder sql,int offset,int count){
    	// Example: offset 40 and count 20 append " limit 20 offset 40". A count of 0 or less adds
    	// nothing, so the offset is ignored without a positive count, and a negative offset gives
    	// a plain limit.
    	if(count > 0){
    		sql.append(" limit "+count);
    		if(offset >=0){
    			sql.append(" offset "+offset);
    		}
    	}
    }
    
    /**
     * Adds a case-insensitive substring match over task number, work order, description, resource
     * users, assigned user, owner and resource devices. It refers to the aliases t and tr, so only
     * queries that join task_resource as tr can use it. Its seven placeholders are bound by values
     * appended after the arguments already in args.
     */
    private void appendSearchToQuery(StringBuilder sql, List<String> args, String filterQuery){
    	// Example: "ab" becomes "%ab%", which matches any value containing ab. A % or _ in the
    	// user's text keeps its LIKE meaning.
    	String filterLikeQuery = "%"+filterQuery+"%";
    	sql.append("  and (");
    	sql.append("  lower(t.task_number) like lower(?) or");
    	sql.append("  lower(t.work_order_number) like lower(?) or");
    	sql.append("  lower(t.description) like lower(?) or");
    	sql.append("  tr.user_id in (select pu.user_id from plannable_users pu where name like lower(?)) or");
    	sql.append("  t.user_id in (select pu.user_id from plannable_users pu where name like lower(?)) or");
    	sql.append("  t.owner_user_id in (select pu.user_id from plannable_users pu where name like lower(?)) or");
    	sql.append("  tr.device_id in (select pd.device_id from plannable_devices pd where description like lower(?))");
    	sql.append("  )");
    	// One argument for each ? above; adding or removing an OR branch means changing this
    	// count.
    	for(int i = 0; i < 7; i++){
    		args.add(filterLikeQuery);
    	}
    }
    
    /**
     * Counts rows flagged for sync through BaseDB.getAllCount. SQLite column names are
     * case-insensitive, so the upper-case name matches needs_sync_with_server.
     */
    public int getPendingCount() {
   	 return getAllCount("NEEDS_SYNC_WITH_SERVER = ?", new String[]{"1"});
    }
    
    /**
     * 
     * <p>Gets all the tasks of the company</p>
     * @param companyId
     * @return List<Task>
     */
    public synchronized List<Task> getTasksForCompany(int userId, int companyId, long dateFrom, long dateUntil, boolean withArchived, int offset, int count,String defaultSortColName,String sortDirection,ArrayList<QueryFilter> prevFilters,String filterQuery) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Task> result = null;
        // Returns one page of a company's tasks, narrowed by the archive flags, the filters and
        // the search text. The result is an empty list when nothing matches and null when any step
        // throws, because the exception is only logged.
        try {
            db = getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            // distinct collapses the duplicate rows the task_resource join produces when a task
            // has several resources.
            sql.append("SELECT distinct t.* FROM tasks t left outer join task_resource tr   ");
            sql.append(" on t.task_id = tr.task_id " );
            sql.append(" where t.company_id = ? ");
            Iterator<QueryFilter> qfIt = prevFilters.iterator();
            // Without archived tasks, a row passes only when both archive flags are NULL or 0.
            if(!withArchived){
	    		sql.append(" and (t."+TaskColumns.ARCHIVED+" is null or t."+TaskColumns.ARCHIVED+" = 0)"
	    				+ " and (t."+TaskColumns.ARCHIVED_FOR_USER+" is null or "+TaskColumns.ARCHIVED_FOR_USER+" = 0)");
	    	}
            // Filters with a null or empty list are skipped, and each remaining filter adds one
            // AND condition. Filter lists are written into the SQL text, so they must already be
            // valid list text such as 4,7.
            while(qfIt.hasNext()){
            	QueryFilter qf = qfIt.next();
            	if(qf.getInList() != null && qf.getInList().length()>0){
            		if(qf.getColumnName().equals(TaskColumns.USER_ID)){
            			// For the user column, the current userId joins the list. For example,
            			// inList "4,7" and userId 9 match a task_resource user or an owner in
            			// (4,7,9).
            			sql.append(String.format(" and (t.task_id in ( select tr2.task_id from task_resource tr2 where tr2.user_id in (%s,%s)) or t.owner_user_id in (%s,%s) )",qf.getInList(),String.valueOf(userId),qf.getInList(),String.valueOf(userId)));
            		}else if(qf.getColumnName().equals(TaskColumns.START_DATE)
            				){
            			appendDatesToQuery(sql,qf);
            		}else{
            			sql.append(String.format("  and t.%s in (%s)",qf.getColumnName(),qf.getInList()));
            		}
            	}
            }
            
            // companyId binds the first ?, so it is added before any search terms, in the same
            // order as in the SQL.
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(companyId));
            if(filterQuery!=null && !filterQuery.equals("")){
            	appendSearchToQuery(sql, args, filterQuery);
            }
            // The sort column and direction are inserted as text, so they must name a result
            // column and a direction such as asc or desc.
            sql.append(String.format(" order by %s %s",defaultSortColName,sortDirection));
            appendPageInfoToQuery(sql,offset,count);
            if(withArchived){
            	cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            }else{
            	cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            }
            result = new ArrayList<Task>();
            while (cursor.moveToNext()) {
                result.add(getEntityFromCursor(cursor));
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            // Cleanup runs on success and failure alike, and the database handle is released
            // through MyTeamDBUtils.close.
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                MyTeamDBUtils.close(db);
        }
        return result;
    }
    
    /**
     * Turns a comma-separated list of DateFilterType ids into one date window: the earliest start
     * and the latest finish among them. Nothing is added unless the first id is positive. Example:
     * if one type spans 100–200 and another 150–300, the window is 100–300. A task then matches
     * when its start or due date lies inside the window, or when it starts before 100 and is due
     * after 300.
     */
    private void appendDatesToQuery(StringBuilder sql,QueryFilter qf){
    	String dateFilterStringIds = qf.getInList();
    	StringTokenizer st = new StringTokenizer(dateFilterStringIds,",");
    	ArrayList<Integer> dateFilterIds = new ArrayList<Integer>();
    	while(st.hasMoreTokens()){
    		// Integer.valueOf throws on a non-numeric token; the calling list methods catch the
    		// exception, log it and return null.
    		dateFilterIds.add(Integer.valueOf(st.nextToken()));
    	}
    	if(dateFilterIds.size()>0 & dateFilterIds.get(0).intValue()>0){
    		long minStartDate = DateFilterType.from(Integer.valueOf(dateFilterIds.get(0).intValue())).getStartDate();
    		long maxEndDate = DateFilterType.from(Integer.valueOf(dateFilterIds.get(0).intValue())).getFinishDate();
    		for(int i=1 ; i<dateFilterIds.size() ; i++){
    			minStartDate = Math.min(minStartDate,DateFilterType.from(Integer.valueOf(dateFilterIds.get(i).intValue())).getStartDate());
    			maxEndDate = Math.max(maxEndDate,DateFilterType.from(Integer.valueOf(dateFilterIds.get(i).intValue())).getFinishDate());
    		}
    		// The start side of the test uses the filter's own column and the end side uses
    		// due_date; the final parenthesis closes the group of three OR branches.
    		sql.append(String.format("  and (t.%s between %d and %d",qf.getColumnName(),minStartDate,maxEndDate));
    		sql.append(String.format("  or t.%s between %d and %d",TaskColumns.DUE_DATE,minStartDate,maxEndDate));
    		sql.append(String.format("  or (t.%s < %d and t.%s > %d))",qf.getColumnName(),minStartDate,TaskColumns.DUE_DATE,maxEndDate));
    	}
    }
    /**
     * Follows getTasksForCompany with two differences. A user filter matches the listed users as
     * resource or owner, without adding userId. Without a user filter, only tasks tied to
     * plannable users, or owned by userId, are kept. The result is an empty list when nothing
     * matches and null on exception.
     */
    public synchronized List<Task> getTasksForUserAndCompany(int userId, int companyId, long dateFrom, long dateUntil, boolean withArchived, int offset, int count,String defaultSortColName,String sortDirection,ArrayList<QueryFilter> prevFilters,String filterQuery) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Task> result = null;
        try {
            db = getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT distinct t.* FROM tasks t ");
            sql.append("left outer join  task_resource tr ");
            sql.append("   on t.task_id = tr.task_id ");
            sql.append(" where t.company_id = ? ");
            Iterator<QueryFilter> qfIt = prevFilters.iterator();
            if(!withArchived){
	    		sql.append(" and (t."+TaskColumns.ARCHIVED+" is null or t."+TaskColumns.ARCHIVED+" = 0)"
	    				+ " and (t."+TaskColumns.ARCHIVED_FOR_USER+" is null or "+TaskColumns.ARCHIVED_FOR_USER+" = 0)");
	    	}
            boolean userFilterExists = false;
            while(qfIt.hasNext()){
            	QueryFilter qf = qfIt.next();
            	if(qf.getInList() != null && qf.getInList().length()>0){
            		if(qf.getColumnName().equals(TaskColumns.USER_ID)){
                		userFilterExists = true;
                		sql.append(String.format(" and (tr.user_id in (%s) or t.owner_user_id in (%s) )",qf.getInList(),qf.getInList()));
            		}else if(qf.getColumnName().equals(TaskColumns.START_DATE)
            				){
            			appendDatesToQuery(sql,qf);
            		}else{
            			sql.append(String.format("  and t.%s in (%s)",qf.getColumnName(),qf.getInList()));
            		}
            	}
            }
            // The clause checks the resource, assigned user and owner against plannable_users, or
            // the owner against userId. String.format fills its single %s with the first argument,
            // userId.
            if(!userFilterExists){
        		sql.append(
        				String.format(
        						" and (tr.user_id in "
        								+ "(select pu.user_id from plannable_users pu) or t.user_id "
        								+ "in (select pu.user_id from plannable_users pu) or t.owner_user_id in "
        								+ "(select pu.user_id from plannable_users pu) or t.owner_user_id = %s)",
        						userId,userId,ApplicationPreferences.getInstance().getUserId()));
        	}
            
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(companyId));
            if(filterQuery!=null && !filterQuery.equals("")){
            	appendSearchToQuery(sql, args, filterQuery);
            }
            sql.append(String.format(" order by %s %s",defaultSortColName,sortDirection));
            appendPageInfoToQuery(sql,offset,count);
            if(withArchived){
            	cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            }else{
            	cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            }
            result = new ArrayList<Task>();
            while (cursor.moveToNext()) {
                result.add(getEntityFromCursor(cursor));
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                MyTeamDBUtils.close(db);
        }
        return result;
    }
    
    /**
     * 
     * <p>Gets all the tasks where this user is assigned as an user</p>
     * @param userId
     * @param companyId
     * @return List<Task>
     */
    public synchronized List<Task> getTasksForUserAndCompanyAsResource(int userId, int companyId, long dateFrom, long dateUntil, boolean withArchived, int offset, int count,String defaultSortColName,String sortDirection,ArrayList<QueryFilter> prevFilters,String filterQuery) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Task> result = null;
        try {
            db = getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            // Returns a company's tasks in which userId appears as a task_resource user. The
            // condition on tr.user_id drops tasks with no resource row, so the outer join keeps
            // only matched rows.
            sql.append("SELECT distinct t.* FROM tasks t left outer join  task_resource tr ");
            sql.append("   on t.task_id = tr.task_id ");
            sql.append(" where tr.user_id = ? ");
            sql.append(" and t.company_id = ? ");
            Iterator<QueryFilter> qfIt = prevFilters.iterator();
            if(!withArchived){
	    		sql.append(" and (t."+TaskColumns.ARCHIVED+" is null or t."+TaskColumns.ARCHIVED+" = 0)"
	    				+ " and (t."+TaskColumns.ARCHIVED_FOR_USER+" is null or "+TaskColumns.ARCHIVED_FOR_USER+" = 0)");
	    	}
            while(qfIt.hasNext()){
            	QueryFilter qf = qfIt.next();
            	if(qf.getInList() != null && qf.getInList().length()>0){
            		if(qf.getColumnName().equals(TaskColumns.USER_ID)){
                		sql.append(String.format(" and (tr.user_id in (%s) or t.owner_user_id in (%s) )",qf.getInList(),qf.getInList()));
            		}else if(qf.getColumnName().equals(TaskColumns.START_DATE)
            				){
            			appendDatesToQuery(sql,qf);
            		}else{
            			sql.append(String.format("  and t.%s in (%s)",qf.getColumnName(),qf.getInList()));
            		}
            	}
            }
            // The bind order follows the SQL: userId for tr.user_id, then companyId, then any
            // search terms.
            List<String> args = new ArrayList<String>();
            args.add(String.valueOf(userId));
            args.add(String.valueOf(companyId));
            if(filterQuery!=null && !filterQuery.equals("")){
            	appendSearchToQuery(sql, args, filterQuery);
            }
            sql.append(String.format(" order by %s %s",defaultSortColName,sortDirection));
            appendPageInfoToQuery(sql,offset,count);
            if(withArchived){
            	cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            }else{
            	cursor = db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            }
            result = new ArrayList<Task>();
            while (cursor.moveToNext()) {
                result.add(getEntityFromCursor(cursor));
            }
        } catch (Exception e) {
            Logger.Log(e, 5);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                MyTeamDBUtils.close(db);
        }
        return result;
    }
    
    /**
     * 
     * <p>Gets all the tasks for this user from all the companies</p>
     * @param quatenusCompanyList
     * @return List<Task>
     */
    public synchronized List<Task> getTasksForUserAndCompanies(int userId,  List<QuatenusCompany> quatenusCompanyList, long dateFrom, long dateUntil, boolean withArchived, int offset, int count,String defaultSortColName,String sortDirection) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Task> result = null;
        try {
            db = getReadableDatabase();
            StringBuilder sql = new StringBuilder();
            // Returns tasks owned by or assigned to userId, limited to the given companies when
            // the list is non-empty and across all companies when it is empty. Unlike the other
            // list methods, it returns null rather than an empty list when no row matches, as well
            // as on exception.
            String companyIds = "";
            StringBuilder companySb = new StringBuilder();
            // Example: companies 3 and 8 give "3,8" once the trailing comma is removed below; an
            // empty list gives an empty string.
            for(QuatenusCompany quatenusCompany : quatenusCompanyList) {
            	companySb.append(quatenusCompany.getCompanyId());
            	companySb.append(",");

            }
            if(companySb.length() > 0)
            	companySb.deleteCharAt(companySb.length() - 1);
            companyIds = companySb.toString();
            if(withArchived){
	            if(companyIds != null && !companyIds.equals("")){
		            sql.append(String.format("select distinct t.* from %s t", getTableName()));
		            // This join links task_resource by user id, not by task id; distinct then
		            // removes the repeated task rows it creates.
		            sql.append(String.format(" left outer join task_resource tr on t.%s = tr.user_id or t.%s = tr.user_id", TaskColumns.OWNER_USER_ID, TaskColumns.USER_ID));
		            sql.append(String.format(" where (t.%s = ? or t.%s = ?) ", TaskColumns.OWNER_USER_ID, TaskColumns.USER_ID));
		            sql.append(String.format(" and t.%s in(%s) ", TaskColumns.COMPANY_ID, companyIds));
		            sql.append(String.format("order by %s %s ",defaultSortColName,sortDirection));
	            }else{
			        sql.append("select distinct t.* from "+getTableName()+" t");
			        sql.append(" left outer join task_resource tr on t.owner_user_id = tr.user_id or t.user_id = tr.user_id");
			        sql.append(" where (t.owner_user_id = ? or t.user_id = ?) ");
			        sql.append(String.format("order by %s %s ",defaultSortColName,sortDirection));
	            }
	            // Paging follows order by, as SQL requires; both placeholders are bound to userId.
	            appendPageInfoToQuery(sql,offset,count);
		        cursor = db.rawQuery(sql.toString(), new String[] {String.valueOf(userId), String.valueOf(userId)});
            }else{
	            if(companyIds != null && !companyIds.equals("")){
		            sql.append(String.format("select distinct t.* from %s t", getTableName()));
		            sql.append(String.format(" left outer join task_resource tr on t.%s = tr.user_id or t.%s = tr.user_id", TaskColumns.OWNER_USER_ID, TaskColumns.USER_ID));
		            sql.append(String.format(" where (t.%s = ? or t.%s = ?) ", TaskColumns.OWNER_USER_ID, TaskColumns.USER_ID));
		            sql.append(String.format(" and t.%s in(%s) ", TaskColumns.COMPANY_ID, companyIds));
		            // The same archive rule as in the other list methods, written here with
		            // literal column names.
		            sql.append(String.format(" and (t.archived is null or t.archived = 0) and (t.archived_for_user is null or archived_for_user = 0) "));
		            sql.append(String.format("order by %s %s ",defaultSortColName,sortDirection));
	            }else{
			        sql.append("select distinct t.* from "+getTableName()+" t");
			        sql.append(" left outer join task_resource tr on t.owner_user_id = tr.user_id or t.user_id = tr.user_id");
			        sql.append(" where (t.owner_user_id = ? or t.user_id = ?) ");
			        sql.append(String.format(" and (t.archived is null or t.archived = 0) and (t.archived_for_user is null or archived_for_user = 0) "));
			        sql.append(String.format("order by %s %s ",defaultSortColName,sortDirection));
	            }
	            appendPageInfoToQuery(sql,offset,count);
		        cursor = db.rawQuery(sql.toString(), new String[] {String.valueOf(userId), String.valueOf(userId)});
	        }
	        
	        // result stays null when the cursor has no rows.
	        if (cursor != null && cursor.getCount() > 0) {
	            result = new ArrayList<Task>();
	            while (cursor.moveToNext())
	                result.add(getEntityFromCursor(cursor));
	        }
        } catch (Exception e) {
        	Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())
    			cursor.close();
    		if (db != null)
    			MyTeamDBUtils.close(db);
		}
        return result;
    }
    
    /**
     * Returns every task of the given task type, or null when none match or the query fails.
     */
    public List<Task> getTasksFromTypeWithId(long taskTypeId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String sql = "";
        List<Task> result = null;
        try {
            db = this.getReadableDatabase();
            sql = String.format("select * from %s where %s = ?", getTableName(), TaskColumns.TASK_TYPE_ID);
            cursor = db.rawQuery(sql + "", new String[] { String.valueOf(taskTypeId) });
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList<Task>();
                while (cursor.moveToNext())
                    result.add(getEntityFromCursor(cursor));
            }
        } catch (Exception e) {
        	Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())
    			cursor.close();
    		if (db != null)
    			MyTeamDBUtils.close(db);
		}
        return result;
    }
    
    /**
     * Deletes by local row id and returns true whatever BaseDB.delete reports.
     */
    public synchronized boolean deleteWithLocalID(long localId) {
        super.delete(String.format("%s = ?", TaskColumns.ID), new String[]{String.valueOf(localId) });
        return true;
    }
    
    /**
     * Deletes every row whose task_id matches and returns true whatever BaseDB.delete reports.
     */
    public synchronized boolean delete(long taskId) {
        super.delete(String.format("%s = ?", TaskColumns.TASK_ID), new String[]{String.valueOf(taskId) });
        return true;
    }
    
    /**
     * Returns the task with this local id, or a new empty Task when no row exists or the query
     * fails; it never returns null.
     */
    public Task getTaskWithLocalID(long localId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String sql = "";
        Task result = new Task();
        try {
            db = this.getReadableDatabase();
            sql = String.format("select * from %s where %s = ?", getTableName(), TaskColumns.ID);
            cursor = db.rawQuery(sql + "", new String[] { String.valueOf(localId) });
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) 
                    result = getEntityFromCursor(cursor);
            }
        } catch (Exception e) {
        	Logger.Log(e, 5);
		} finally {
			if (cursor != null && !cursor.isClosed())
    			cursor.close();
    		if (db != null)
    			MyTeamDBUtils.close(db);
		}
        return result;
    }
    
    @Override
    public synchronized boolean insertOrUpdate(Task entity) {
    	log("insertOrUpdate: "+entity.getTaskID());
        boolean res = true;
        if (entity != null) {
            boolean updateRes = update(entity, String.format("%s = ?", TaskColumns.TASK_ID), new String[]{String.valueOf(entity.getTaskID())});
            if (!updateRes) {
            	log("inserted: "+entity.getTaskID());
                long id = -1;
                id = this.insert(entity);
                // An insert id of -1 counts as failure.
                res &= id != -1 ? true : false;
            }else{
            	log("updated: "+entity.getTaskID());
            	res &= updateRes;
            }
        }
        return res;
    }
    
    /**
     * Upserts a list of tasks. When no transaction database is set, it opens a writable database,
     * begins a transaction and registers it with setTransactionDatabase for the loop. It then
     * commits only if every task succeeded, ends the transaction, closes the database, clears the
     * registration and records a write. When a transaction database is already set, each task is
     * written here without opening, committing or ending anything.
     */
    public synchronized boolean insertOrUpdateTasks(List<Task> taskList) {
    	boolean res = true;
    	SQLiteDatabase db = null;
    	boolean internalSqliteConnection = false;
    	// Ownership is decided before the null check, and a null list returns true without
    	// touching the database.
    	if(getTransactionDatabase()==null){
    		internalSqliteConnection = true;
    	}
    	if (taskList != null) {
    		if(internalSqliteConnection){
	    		db = getWritableDatabase();
	    		db.beginTransaction();
	    		setTransactionDatabase(db);
    		}
    		
    		Iterator<Task> taskIt = taskList.iterator();
    		while(taskIt.hasNext()) {
    			Task t = taskIt.next();
	            // Once any task fails, res stays false, but the loop still processes the remaining
	            // tasks.
	            res &= insertOrUpdate(t);
    		}
    		
    		if(internalSqliteConnection && db != null && db.inTransaction()){
	    		// Without setTransactionSuccessful, endTransaction rolls back every write in the
	    		// batch.
	    		if(res){
	    			db.setTransactionSuccessful();
	    		}
	    		
	    		if (db != null){
	    			db.endTransaction();
	    			MyTeamDBUtils.close(db);
	    		}
	    		setTransactionDatabase(null);
	    		QuatenusDatabaseActivityLogger.getInstance().registerWrite();
    		}
        }
        
        return res;
    }
    
    public synchronized boolean deleteAllTasksFromTaskTypeWithId(long taskTypeId) {
        // Removes every task of the type and returns true whatever BaseDB.delete reports.
        super.delete(String.format("%s = ?", TaskColumns.TASK_TYPE_ID), new String[] { String.valueOf(taskTypeId) });
        return true;
    }
    
    /**
     * Maps each of the company's task_id values to a TaskAction built from 'X' and the row's
     * last_sync_date; for a repeated task_id, the last row read wins. It returns an empty map when
     * nothing matches or on error.
     */
    public Map<Integer, TaskAction> getTasksActionForCompany(int companyId) {
    	SQLiteDatabase db = null;
        Cursor cursor = null;
        Map<Integer, TaskAction> result =  new HashMap<Integer, TaskAction>();
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT task_id, last_sync_date FROM tasks t where t.company_id = ? ", new String[] { String.valueOf(companyId) });
            while (cursor.moveToNext()) {
            	int taskId = cursor.getInt(0);
            	long lastSyncDate = cursor.getLong(1);
                result.put(taskId, new TaskAction('X', lastSyncDate));
            }
            
        } catch(Exception ex){
        	Logger.Log(ex, 5);
        } finally {
			if (cursor != null && !cursor.isClosed())
    			cursor.close();
    		if (db != null)
    			MyTeamDBUtils.close(db);
		}
        return result;
    }
    
    /**
     * Counts a company's tasks and returns 0 on exception. The finally block still closes the
     * cursor and database after the early return.
     */
    public long getTasksForCompany(int companyId) {
    	SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT count(*) FROM tasks t where t.company_id = ? ", new String[] { String.valueOf(companyId) });
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch(Exception ex){
        	Logger.Log(ex, 5);
        } finally {
			if (cursor != null && !cursor.isClosed())
    			cursor.close();
    		if (db != null)
    			MyTeamDBUtils.close(db);
		}
        return 0;
    }
    
    /**
     * Returns the first row with this task_id, or a new empty Task when no row exists or the query
     * fails.
     */
    public Task getTaskById(long taskID) {
    	SQLiteDatabase db = null;
        Cursor cursor = null;
        Task result =  new Task();
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM tasks where task_id = ? ", new String[] { String.valueOf(taskID) });
            if(cursor.moveToFirst()){
            	result = getEntityFromCursor(cursor);
            }
            
        } catch(Exception ex){
        	Logger.Log(ex, 5);
        } finally {
			if (cursor != null && !cursor.isClosed())
    			cursor.close();
    		if (db != null)
    			MyTeamDBUtils.close(db);
		}
        return result;
    }
    
    /**
     * Writes taskId and taskNumber into the row whose local_id is targetID, inside a transaction;
     * the values are formatted into the SQL as numbers with %d.
     */
    public void updatePendingSynchronization(long targetID, int taskId, int taskNumber) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(String.format("UPDATE %s SET %s = %d, %s = %d WHERE %s = %d", 
                        getTableName(), 
                        TaskColumns.TASK_ID, taskId,
                        TaskColumns.TASK_NUMBER, taskNumber,
                        TaskColumns.ID, targetID));
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Logger.Log("PendingSynchronizationDB", "PendingSynchronizationDB::updatePendingSyncLocalId", e.toString(), e, 1);
            } finally {
                if (db != null) {
                    db.endTransaction();
                    MyTeamDBUtils.close(db);
                }
            }
        } catch (Exception ex) {
            Logger.Log("PendingSynchronizationDB", "updatePendingSyncLocalId", ex.toString(), ex, 4);
        }
    }
    
    /**
     * Returns every task whose needs_sync_with_server flag is 1, or null when there are none or
     * the query fails.
     */
    public List<Task> getUnsynchronizedTask() {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String sql = "";
            List<Task> result = null;
            try {
                db = this.getReadableDatabase();
                sql = String.format("select * from %s where %s = ? ", getTableName(), TaskColumns.NEEDS_SYNC_WITH_SERVER);
                cursor = db.rawQuery(sql + "", new String[] { "1" });
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList<Task>();
                    while (cursor.moveToNext())
                        result.add(getEntityFromCursor(cursor));
                }
            } catch (Exception e) {
            	Logger.Log(e, 5);
    		} finally {
    			if (cursor != null && !cursor.isClosed())
        			cursor.close();
        		if (db != null)
        			MyTeamDBUtils.close(db);
    		}
            return result;
     }

    /**
     * Returns the task_id of each flagged row, read from the first column by getIdFromCursor; the
     * result is null when there are none.
     */
    public List<Integer> getUnsynchronizedTaskIds() {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            String sql = "";
            List<Integer> result = null;
            try {
                db = this.getReadableDatabase();
                sql = String.format("select %s from %s where %s = ? ", TaskColumns.TASK_ID, getTableName(), TaskColumns.NEEDS_SYNC_WITH_SERVER);
                cursor = db.rawQuery(sql + "", new String[] { "1" });
                if (cursor != null && cursor.getCount() > 0) {
                    result = new ArrayList<Integer>();
                    while (cursor.moveToNext())
                        result.add(getIdFromCursor(cursor));
                }
            } catch (Exception e) {
            	Logger.Log(e, 5);
    		} finally {
    			if (cursor != null && !cursor.isClosed())
        			cursor.close();
        		if (db != null)
        			MyTeamDBUtils.close(db);
    		}
            return result;
     }    
    /**
     * Reads column 0 of the current row as an Integer; it returns null only for a null or empty
     * cursor.
     */
    public synchronized Integer getIdFromCursor(Cursor cursor) {
        Integer toReturn = null;
        if (cursor != null && cursor.getCount() > 0)
            toReturn = cursor.getInt(0);
        return toReturn;
    }

	/**
	 * Since SQLite gives a new rowid one above the current maximum, the highest local_id is
	 * normally the latest inserted row still present. A new empty Task comes back when the table
	 * is empty or the query fails.
	 */
	public Task getLastInsertedTask() {
		SQLiteDatabase db = null;
        Cursor cursor = null;
        Task result =  new Task();
        try {
            db = this.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM tasks ORDER BY "+TaskColumns.ID+" DESC LIMIT 1", null);
            if(cursor.moveToFirst()){
            	result = getEntityFromCursor(cursor);
            }
        } catch(Exception ex){
        	Logger.Log(ex, 5);
        } finally {
			if (cursor != null && !cursor.isClosed())
    			cursor.close();
    		if (db != null)
    			MyTeamDBUtils.close(db);
		}
        return result;
	}

}
