/*
 * Records, lists and removes synchronization errors kept in SyncErrorDB. Each method looks the
 * store up from ServiceFactory with the stored Context on every call instead of caching it.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.SyncErrorDB;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.SyncErrorData;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class SyncErrorManager{

	private Context context;
	
	public SyncErrorManager(Context context) {
		this.context = context;
	}

	/**
	 * Goes through insertOrUpdate, so the boolean returned is that call's result.
	 */
	public boolean insertSyncError(SyncErrorData pSyncError) {
		return ServiceFactory.getInstance().getService(SyncErrorDB.class, context).insertOrUpdate(pSyncError);
	}

	public List<SyncErrorData> getAll() {
		// Returns the rows in whatever order getSyncErrorsSortDateDesc gives them.
		return ServiceFactory.getInstance().getService(SyncErrorDB.class, context).getSyncErrorsSortDateDesc();
	}

	public List<SyncErrorData> getSyncErrorDataForType(SyncDataType pSyncDataType) {
		return ServiceFactory.getInstance().getService(SyncErrorDB.class, context).getSyncErrorDataForType(pSyncDataType);
	}

	public boolean deleteAll() {

		return ServiceFactory.getInstance().getService(SyncErrorDB.class, context).deleteAll();
	}

	public boolean deleteSyncErrorWithLocalID(int pSyncErrorLocalId) {
		// Deletes by local id; id 5 gives the clause local_id = ? with the single argument "5".
		String where = String.format("%s = ?", "local_id");
		String[] args = new String[] { String.valueOf(pSyncErrorLocalId) };
		return ServiceFactory.getInstance().getService(SyncErrorDB.class, context).delete(where, args);
	}

}
