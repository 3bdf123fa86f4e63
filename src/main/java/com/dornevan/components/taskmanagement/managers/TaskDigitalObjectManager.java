/*
 * Stores and reads the digital objects attached to tasks through ITaskDigitalObjectDB. Every
 * method reaches the store through getTaskDigitalObjectDB, so one instance is cached after the
 * first ServiceFactory lookup. Single inserts use the store's insert, while list inserts and
 * updates go through insertOrUpdate one object at a time.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskDigitalObjectDB;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class TaskDigitalObjectManager extends AbstractManager<TaskDigitalObject>{

	private ITaskDigitalObjectDB digitalObjectDB;
	
	public TaskDigitalObjectManager(Context context) {
		super(context);
	}

	public List<TaskDigitalObject> getDigitalObjectsOfTasksWithID(int pTaskID) {
		
		return getTaskDigitalObjectDB().getDigitalObjectsOfTasksWithID(pTaskID);
	}

	public boolean insertDigitalObject(TaskDigitalObject digitalObject) {
		
		// A store result of -1 maps to false; any other value maps to true.
		return getTaskDigitalObjectDB().insert(digitalObject) == -1 ? false : true;
	}

	public boolean insertDigitalObjects(List<TaskDigitalObject> digitalObjects) {
		
		// Delegates to updateDigitalObjects, so each object is written with insertOrUpdate rather
		// than insert.
		return updateDigitalObjects(digitalObjects);
	}

	public boolean updateDigitalObject(TaskDigitalObject digitalObject) {
		return getTaskDigitalObjectDB().insertOrUpdate(digitalObject);
	}

	public List<TaskDigitalObject> getAllDigitalObjects() {
		return getTaskDigitalObjectDB().getAll();
	}
	
	public List<TaskDigitalObject> getAllTaskGeoObjects() {
		return getTaskDigitalObjectDB().getAllTaskGeoObjects();
	}


	public boolean updateDigitalObjects(List<TaskDigitalObject> digitalObjects) {
		
		// Starts at true, so an empty list returns true. The non-short-circuit &= still writes
		// every object after one fails: results true, false, true give false, and all three
		// objects are written.
		boolean result = true;
		for (TaskDigitalObject digitalObject : digitalObjects) {
			result &= updateDigitalObject(digitalObject);
		}
		
		return result;
	}

	private ITaskDigitalObjectDB getTaskDigitalObjectDB() {
		if(digitalObjectDB == null)
		{
			digitalObjectDB = ServiceFactory.getInstance().getService(ITaskDigitalObjectDB.class, super.context);
		}
		
		return digitalObjectDB;
	}

	@Override
	public IBaseDB<?> getBaseDB() {
		return getTaskDigitalObjectDB();
	}
	
	public boolean deleteAll() {
		return getTaskDigitalObjectDB().deleteAll();
	}

	public boolean deleteTaskDigitalObject(
			TaskDigitalObject digitalObjectToDelete) {
		
		return getTaskDigitalObjectDB().deleteTaskDigitalObject(digitalObjectToDelete);
	}

}
