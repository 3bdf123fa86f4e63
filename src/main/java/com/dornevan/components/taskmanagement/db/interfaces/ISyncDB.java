/*
 * Sync-data table access: per-company SyncData lookup, a generic sync id, and two resets, one for
 * tasks and one for peripheral data.
 */
package com.dornevan.components.taskmanagement.db.interfaces;

import com.dornevan.components.taskmanagement.dos.SyncData;

public interface ISyncDB extends IBaseDB<SyncData>
{
	public SyncData getSyncData(int companyID);

	public int getGenericSyncID();

	public void resetAllSyncDataForTasks();

	public void resetAllSyncDataForPeriphericalData();

}
