/*
 * Queues sync pool entities, such as task comments and plannable user or device photos, and reads
 * them back by kind through ISyncPoolEntityDB. The public methods look the store up from
 * ServiceFactory on every call. Only getBaseDB goes through getSyncPoolEntityDatabase, which
 * caches the instance after the first lookup.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncPoolEntityDB;
import com.dornevan.components.taskmanagement.dos.SyncPoolEntity;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class SyncPoolEntityManager extends AbstractManager<SyncPoolEntity> {

	/**
	 * Holds the same Context that is passed to the base constructor; every store lookup in this
	 * class uses it.
	 */
	private Context context;
	private ISyncPoolEntityDB syncPoolEntityDB;
	
	public SyncPoolEntityManager(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Insert a pool entity for later uploading to server.
	 * 
	 * @param pSyncPullEntity
	 */
	public long insertSyncPoolEntity(SyncPoolEntity pSyncPullEntity) {

		return ServiceFactory.getInstance().getService(ISyncPoolEntityDB.class, context).insert(pSyncPullEntity);
	}

	/**
	 * Removes one queued entry by its local id; the boolean returned is the store's result.
	 */
	public boolean delete(int localId) {
		return ServiceFactory.getInstance().getService(ISyncPoolEntityDB.class, context).delete(localId);
	}
	
	/**
	 * Each of the four getters returns one kind of pool entity, as selected by the store method of
	 * the same name.
	 */
	public List<SyncPoolEntity> getAllTaskComments() {
		
		return ServiceFactory.getInstance().getService(ISyncPoolEntityDB.class, context).getAllTaskComments();
	}
	
	public List<SyncPoolEntity> getAllPlannableUserEntityPhotos() {

		
		return ServiceFactory.getInstance().getService(ISyncPoolEntityDB.class, context).getAllPlannableUserEntityPhotos();
	}

	public List<SyncPoolEntity> getAllPlannableDeviceEntityPhotos() {
		
		return ServiceFactory.getInstance().getService(ISyncPoolEntityDB.class, context).getAllPlannableDeviceEntityPhotos();
	}

	@Override
	public IBaseDB<?> getBaseDB() {
		return getSyncPoolEntityDatabase();
	}
	
	private ISyncPoolEntityDB getSyncPoolEntityDatabase() {
		if(syncPoolEntityDB == null)
		{
			syncPoolEntityDB = ServiceFactory.getInstance().getService(ISyncPoolEntityDB.class, context);
		}
		
		return syncPoolEntityDB;
	}

	public List<SyncPoolEntity> getAllTaskCommentsRemoval() {
		
		return ServiceFactory.getInstance().getService(ISyncPoolEntityDB.class, context).getAllTaskCommentsRemoval();
	}
	
}
