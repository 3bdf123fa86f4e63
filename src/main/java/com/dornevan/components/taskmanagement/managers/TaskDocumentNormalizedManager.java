/*
 * Gives task-level access to normalized document rows by forwarding each call to a
 * TaskDocumentNormalizedDB service. Every public method, getBaseDB included, goes through getDB,
 * which fetches the service from ServiceFactory on first use and caches it in mDatabase. Reads,
 * delete-by-task and count are synchronized on the manager, while getCurrent, deleteAll and
 * addAllFromTask are not. addAllFromTask stamps each document in a Task with that task's local id
 * before inserting them in one batch.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.database.Cursor;

import com.dornevan.components.taskmanagement.db.TaskDocumentNormalizedDB;
import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class TaskDocumentNormalizedManager extends AbstractManager<TaskDocumentNormalizedDB> {

	/**
	 * Cached database service; null until getDB first runs.
	 */
	private TaskDocumentNormalizedDB mDatabase;

	public TaskDocumentNormalizedManager(Context context) {
		super(context);
	}

	/**
	 * Looks the service up only while the cache is empty, using the context held by the base
	 * class.
	 */
	private TaskDocumentNormalizedDB getDB(){
		if (mDatabase == null) {
			mDatabase  = ServiceFactory.getInstance().getService(TaskDocumentNormalizedDB.class, context);
		}
		return mDatabase;
	}
	
	public TaskDocumentNormalized getCurrent(Cursor cursor) {
		TaskDocumentNormalizedDB db = getDB();
		return db.getEntityFromCursor(cursor);
	}
	
	public synchronized List<TaskDocumentNormalized> getAll(Task task){
		TaskDocumentNormalizedDB db = getDB();
		return db.getAll(task);
	}
	
	public synchronized int deleteAllFrom(List<Task> listTasks){
		TaskDocumentNormalizedDB db = getDB();
		return db.deleteAllFrom(listTasks);
	}
	
	public synchronized int deleteFromTasklocalId(long taskId){
		return getDB().deleteFromTaskLocalId(taskId);
	}

	public synchronized int getAllCount(){
		return getDB().getAllCount();
	}
	
	@Override
	public IBaseDB<?> getBaseDB() {
		return getDB();
	}

	public boolean deleteAll() {
	return getDB().deleteAll();
	}

	/**
	 * Each document is modified in place, so the task's list keeps the assigned local id; the
	 * result is whatever the batch insert reports.
	 */
	public boolean addAllFromTask(Task task) {
		List<TaskDocumentNormalized> list = new ArrayList<TaskDocumentNormalized>();
		for (TaskDocumentNormalized taskDocumentNormalized : task.getTaskDocumentNormalizedList()) {
			taskDocumentNormalized.setTaskLocalId(task.getTaskLocalID());
			list.add(taskDocumentNormalized);
		}
		return getDB().insert(list);
	}
}
