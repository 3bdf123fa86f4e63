/*
 * Forwards geo-entity reads, inserts and deletes for tasks to an ITaskGeoEntitiesDB service. Apart
 * from getBaseDB, each method asks ServiceFactory for the service again on every call instead of
 * using the cached field. getBaseDB uses getTaskGeoEntitiesDB, which performs the lookup once and
 * then reuses it. Return values, including the booleans from inserts and deletes, come straight
 * from the DB service, and the manager adds no checks of its own.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoEntitiesDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoEntityManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class TaskGeoEntityManager extends AbstractManager<TaskGeoEntity> 
							      implements ITaskGeoEntityManager {	
	
	/**
	 * Cache used only by getTaskGeoEntitiesDB, which stays null until getBaseDB is first called.
	 */
	private ITaskGeoEntitiesDB taskGeoEntitiesDB;
	
	 public TaskGeoEntityManager(Context context) {
		super(context);
		
	}

	public List<TaskGeoEntity> getAllWithoutQuatenusId() {
		return ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context).getAllWithoutQuatenusId();
	}

	/**
	 * The interface query; the id goes to the DB unchanged.
	 */
	@Override
	public List<TaskGeoEntity> getAllFromTaskId(long taskId) {
		return ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context).getAllFromTaskId(taskId);
	}

	public List<TaskGeoEntity> getAllFromTask(long taskID){
		return ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context).getAllFromTask(taskID);
	}

	public boolean inserTaskGeoEntities(List<TaskGeoEntity> geoentities) {
		return ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context).insert(geoentities);
	}

	/**
	 * Keys on the task's local id, while deleteFromTask uses the task id; callers must pass the id
	 * that matches the method.
	 */
	public boolean deleteFromTaskLocal(long currentTaskLocalID){
		return ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context).deleteFromTaskLocal(currentTaskLocalID);
	}

	public boolean deleteFromTask(long taskId) {
		return ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context).deleteFromTask(taskId);
	}

	/**
	 * The full Task is handed to the DB, which does any per-entity linking itself.
	 */
	public boolean addAllFromTask(Task currentTask) {
		return ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context).addAllFromTask(currentTask);
	}

	/**
	 * Fetches the service with the inherited context only while the cache is empty.
	 */
	private ITaskGeoEntitiesDB getTaskGeoEntitiesDB(){
		if (taskGeoEntitiesDB == null) {
			taskGeoEntitiesDB = ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context);
		}
		return taskGeoEntitiesDB;
	}
	@Override
	public IBaseDB<?> getBaseDB() {
		return getTaskGeoEntitiesDB();
	}

	public boolean deleteAll() {
		return ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context).deleteAll();
	}
}
