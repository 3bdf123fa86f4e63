/*
 * Tracks, for each kind of synchronized data, the last sync value as a long, where 0 means not yet
 * synced. The readiness checks and calcPercentage treat a field as done once it is above 0.
 * reset() returns every timestamp to 0 without touching the id. getLastSyncDate takes the smallest
 * of five of the fields, so it stays 0 until all five are set.
 */
package com.dornevan.components.taskmanagement.dos;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SyncData {

	/**
	 * This matches the value syncDataId holds after construction, since neither the constructor
	 * nor reset assigns that field.
	 */
	public static final int GENERIC_SYNC_DATA_ID = 0;

	private int syncDataId;
	private long lastTasksUploadSyncDate;
	private long lastTasksDownloadSyncDate;
	private long lastTaskTypesDownloadSyncDate;
	private long lastTasksStatusChangeDownloadSyncDate;
	private long lastDigitalObjectsDownloadSyncDate;
	private long lastGeoObjectsSyncDate;
	private long lastUserStatesSyncDate;
	private long lastTaskStatisticsSyncDate;
	private long lastPlannableUsersSyncDate;
	private long lastPlannableDevicesSyncDate;
	private long lastPlannableLocationsSyncDate;
	
	public SyncData() {
		this.reset();
	}

	public long getLastSyncDate() {
        List<Long> list = new LinkedList<>();
        list.add(lastTasksDownloadSyncDate);
        list.add(this.lastTaskTypesDownloadSyncDate);
        list.add(this.lastGeoObjectsSyncDate);
        list.add(this.lastPlannableUsersSyncDate);
        list.add(this.lastPlannableDevicesSyncDate);
		// A null comparator makes Collections.min use the natural Long order. For example, with
		// tasks download 500, task types 300 and the other three at 400, the result is 300, and a
		// single 0 keeps it at 0. Upload, status change, digital objects, user states, statistics
		// and locations do not take part.
		return Collections.min(list, null );
	}

	public long getLastTasksUploadSyncDate() {
		return lastTasksUploadSyncDate;
	}
	public void setLastTasksUploadSyncDate(long lastTasksUploadSyncDate) {
		this.lastTasksUploadSyncDate = lastTasksUploadSyncDate;
	}
	public long getLastTasksDownloadSyncDate() {
		return lastTasksDownloadSyncDate;
	}

	public long getLastTaskTypesDownloadSyncDate() {return lastTaskTypesDownloadSyncDate;};

	public void setLastTasksDownloadSyncDate(long lastTasksDownloadSyncDate) {
		this.lastTasksDownloadSyncDate = lastTasksDownloadSyncDate;
	}

    public void setLastTaskTypesDownloadSyncDate(long lastTaskTypesDownloadSyncDate) {
        this.lastTaskTypesDownloadSyncDate = lastTaskTypesDownloadSyncDate;
    }

	public long getLastTasksStatusChangeDownloadSyncDate() {
		return lastTasksStatusChangeDownloadSyncDate;
	}


	public void setLastTasksStatusChangeDownloadSyncDate(
			long lastTasksStatusChangeDownloadSyncDate) {
		this.lastTasksStatusChangeDownloadSyncDate = lastTasksStatusChangeDownloadSyncDate;
	}
	public long getLastDigitalObjectsDownloadSyncDate() {
		return lastDigitalObjectsDownloadSyncDate;
	}
	public void setLastDigitalObjectsDownloadSyncDate(
			long lastDigitalObjectsDownloadSyncDate) {
		this.lastDigitalObjectsDownloadSyncDate = lastDigitalObjectsDownloadSyncDate;
	}
	public int getSyncDataId() {
		return syncDataId;
	}
	public void setSyncDataId(int syncDataId) {
		this.syncDataId = syncDataId;
	}

	public long getLastGeoObjectsSyncDate() {
		return lastGeoObjectsSyncDate;
	}

	public void setLastGeoObjectsSyncDate(long lastGeoObjectsSyncDate) {
		this.lastGeoObjectsSyncDate = lastGeoObjectsSyncDate;
	}

	public long getLastUserStatesSyncDate() {
		return lastUserStatesSyncDate;
	}

	public void setLastUserStatesSyncDate(long lastUserStatesSyncDate) {
		this.lastUserStatesSyncDate = lastUserStatesSyncDate;
	}

	public long getLastTaskStatisticsSyncDate() {
		return lastTaskStatisticsSyncDate;
	}
	public void setLastTaskStatisticsSyncDate(long lastTaskStatisticsSyncDate) {
		this.lastTaskStatisticsSyncDate = lastTaskStatisticsSyncDate;
	}

	public long getLastPlannableUsersSyncDate() {
        return lastPlannableUsersSyncDate;
    }

    public void setLastPlannableUsersSyncDate(long lastPlannableUsersSyncDate) {
        this.lastPlannableUsersSyncDate = lastPlannableUsersSyncDate;
    }

	public long getLastPlannableDevicesSyncDate() {
		return lastPlannableDevicesSyncDate;
	}

	public void setLastPlannableDevicesSyncDate(long lastPlannableDevicesSyncDate) {
		this.lastPlannableDevicesSyncDate = lastPlannableDevicesSyncDate;
	}

	public long getLastPlannableLocationsSyncDate() {
		return lastPlannableLocationsSyncDate;
	}

	public void setLastPlannableLocationsSyncDate(long lastPlannableLocationsSyncDate) {
		this.lastPlannableLocationsSyncDate = lastPlannableLocationsSyncDate;
	}

	public void reset() {
		// Negative values also count as not done, because every check compares with > 0.
		lastTasksUploadSyncDate = 0;
		lastTasksDownloadSyncDate = 0;
		lastTaskTypesDownloadSyncDate = 0;
		lastTasksStatusChangeDownloadSyncDate = 0;
		lastDigitalObjectsDownloadSyncDate = 0;
		lastGeoObjectsSyncDate = 0;
		lastUserStatesSyncDate = 0;
		lastTaskStatisticsSyncDate = 0;
		lastPlannableUsersSyncDate = 0;
		lastPlannableDevicesSyncDate = 0;
		lastPlannableLocationsSyncDate = 0;
	}

	public boolean isSmallSynchronizationReadyToProcess() {
		// This requires the same five fields that calcPercentage counts, so it is true exactly
		// when calcPercentage returns 100.
		return lastTasksUploadSyncDate > 0 && lastGeoObjectsSyncDate > 0 && lastPlannableUsersSyncDate > 0 && lastPlannableDevicesSyncDate > 0 && lastTasksDownloadSyncDate > 0;
	}

	public boolean isFullSynchronizationReadyToProcess() {
		// Adds status change, statistics and locations to the small set. Task types, digital
		// objects and user states are checked by neither readiness method.
		return isSmallSynchronizationReadyToProcess() && lastTasksStatusChangeDownloadSyncDate > 0 && lastTaskStatisticsSyncDate > 0 && lastPlannableLocationsSyncDate > 0;
	}
	
	public int calcPercentage() {
		// This total equals the number of fields tested below; it must change with them to keep
		// 100 as the all-done result.
		int syncDataTotal = 5;
		int syncDataDone = 0;

		if (lastTasksUploadSyncDate > 0) {
            syncDataDone ++;

        }
        if (lastGeoObjectsSyncDate > 0) {
            syncDataDone ++;

        }
        if (lastPlannableUsersSyncDate > 0) {
            syncDataDone ++;

        }
        if (lastPlannableDevicesSyncDate > 0) {
            syncDataDone ++;

        }
        if (lastTasksDownloadSyncDate > 0) {
            syncDataDone ++;

        }
		// Integer division truncates; for example, 3 of 5 gives 300 / 5 = 60, so the result is
		// always one of 0, 20, 40, 60, 80 or 100.
		return syncDataDone * 100 / syncDataTotal;
	}

}
