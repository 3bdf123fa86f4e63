/*
 * Forwards geo-area reads, inserts and deletes for tasks to an ITaskGeoAreasDB service. Most
 * methods fetch that service from ServiceFactory again on every call and never touch the cached
 * field. Only getBaseDB goes through getTaskGeoAreasDB, which stores the first lookup and reuses
 * it. The manager keeps no state of its own beyond that cache and the context, so results and
 * failures are those of the DB service.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoAreasDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoAreaManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class TaskGeoAreaManager extends AbstractManager<TaskGeoArea> implements ITaskGeoAreaManager {

	/**
	 * Filled lazily and read only by getBaseDB; the other methods do their own lookups.
	 */
	private ITaskGeoAreasDB taskGeoAreasDB;

	public TaskGeoAreaManager(Context context) {
		super(context);
	}

	public List<TaskGeoArea> getAllWithoutQuatenusId() {
		return ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context).getAllWithoutQuatenusId();
	}

	/**
	 * Implements the interface query; the argument is passed through unchanged to the DB's
	 * id-based lookup.
	 */
	@Override
	public List<TaskGeoArea> getAllFromTaskId(long taskId) {
		return ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context).getAllFromTaskId(taskId);
	}

	public List<TaskGeoArea> getAllFromTask(long taskID){
		return ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context).getAllFromTask(taskID);
	}

	public boolean insertTaskGeoAreas(List<TaskGeoArea> geoareas) {
		return ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context).insert(geoareas);
	}

	/**
	 * Deletes by task id, whereas deleteFromTaskLocal passes a task local id; the two keys go to
	 * different DB methods.
	 */
	public boolean deleteFromTask(long taskId) {
		return ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context).deleteFromTask(taskId);
	}

	public boolean deleteFromTaskLocal(long taskLocalId){
		return ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context).deleteFromTaskLocal(taskLocalId);
	}

	/**
	 * Unlike the document managers, the whole Task is passed to the DB, so any linking to the
	 * task's ids happens there.
	 */
	public boolean addAllFromTask(Task currentTask) {
		return ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context).addAllFromTask(currentTask);
	}

	/**
	 * Caches the service once it has been looked up with the inherited context.
	 */
	private ITaskGeoAreasDB getTaskGeoAreasDB(){
		if (taskGeoAreasDB == null) {
			taskGeoAreasDB = ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context);
		}
		return taskGeoAreasDB;
	}
	@Override
	public IBaseDB<?> getBaseDB() {
		return getTaskGeoAreasDB();
	}

	public boolean deleteAll() {
		return ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context).deleteAll();
	}
}
