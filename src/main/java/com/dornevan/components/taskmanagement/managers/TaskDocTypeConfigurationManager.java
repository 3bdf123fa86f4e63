/*
 * Gives task-level access to document-type configuration rows by forwarding every call to a
 * TaskDocTypeConfigurationDB service. Each public method, including getBaseDB, reaches that
 * service through getDB, which looks it up in ServiceFactory on first use and then reuses it. The
 * read, delete-by-task and count methods are synchronized on the manager instance, while
 * getCurrent, deleteAll and addAllFromTask are not. addAllFromTask is the write path: it ties each
 * configuration carried by a Task to that task's local id, then inserts them as one batch.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.database.Cursor;

import com.dornevan.components.taskmanagement.db.TaskDocTypeConfigurationDB;
import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class TaskDocTypeConfigurationManager extends AbstractManager<TaskDocTypeConfigurationDB> {

	/**
	 * Cached database service; it stays null until the first getDB call fills it.
	 */
	private TaskDocTypeConfigurationDB mTaskDocTypeConfigurationDB;

	public TaskDocTypeConfigurationManager(Context context) {
		super(context);
	}

	/**
	 * Lazy lookup: the ServiceFactory call uses the inherited context and runs only while the
	 * field is null, so later calls return the same instance.
	 */
	private TaskDocTypeConfigurationDB getDB(){
		if (mTaskDocTypeConfigurationDB == null) {
			mTaskDocTypeConfigurationDB  = ServiceFactory.getInstance().getService(TaskDocTypeConfigurationDB.class, context);
		}
		return mTaskDocTypeConfigurationDB;
	}
	
	public TaskDocTypeConfiguration getCurrent(Cursor cursor) {
		TaskDocTypeConfigurationDB db = getDB();
		return db.getEntityFromCursor(cursor);
	}
	
	public synchronized List<TaskDocTypeConfiguration> getAll(Task task){
		TaskDocTypeConfigurationDB db = getDB();
		return db.getAll(task);
	}
	
	public synchronized int deleteAllFrom(List<Task> listTasks){
		TaskDocTypeConfigurationDB db = getDB();
		return db.deleteAllFrom(listTasks);
	}
	
	public synchronized int deleteFromTasklocalId(long taskId){
		return getDB().deleteFromTaskLocalId(taskId);
	}
	
	public synchronized int getAllCount(){
		return getDB().getAllCount();
	}
	
	public boolean deleteAll() {
		
		return getDB().deleteAll();
	}

	
	/**
	 * The task's configuration objects are changed in place, so the Task's own list also carries
	 * the new local id after this returns; the boolean comes straight from the DB insert.
	 */
	public boolean addAllFromTask(Task task) {
		List<TaskDocTypeConfiguration> listTaskDoctypeconfiguration = new ArrayList<TaskDocTypeConfiguration>();
		for (TaskDocTypeConfiguration taskDocTypeConfiguration : task.getTaskDocTypeConfigurationList()) {
			taskDocTypeConfiguration.setTaskLocalId(task.getTaskLocalID());
			listTaskDoctypeconfiguration.add(taskDocTypeConfiguration);
		}
		return getDB().insert(listTaskDoctypeconfiguration);
	}


	@Override
	public IBaseDB<?> getBaseDB() {
		return getDB();
	}
}
