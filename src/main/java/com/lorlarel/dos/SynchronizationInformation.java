package com.lorlarel.dos;

import com.dornevan.components.taskmanagement.dos.SyncDataType;

import java.util.Calendar;
import java.util.EnumSet;

/**
 * What a manual synchronization should do: the kinds of data to synchronize and, for tasks, the
 * period, device and user they are read for.
 */
public class SynchronizationInformation {

    private EnumSet<SyncDataType> syncTypes = EnumSet.noneOf(SyncDataType.class);
    private Calendar startDate;
    private Calendar endDate;
    /** -1: no device, the tasks are read for the user only. */
    private int deviceId = -1;
    private int userId;

    public void setSyncTypes(EnumSet<SyncDataType> syncTypes) {
        this.syncTypes = syncTypes;
    }

    /**
     * Whether the kind of data was selected for synchronization.
     */
    public boolean contains(SyncDataType type) {
        return syncTypes != null && syncTypes.contains(type);
    }

    /** Start of the task period; null when not set. */
    public Calendar getStartDate() {
        return startDate;
    }

    public void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    /** End of the task period; null when not set. */
    public Calendar getEndDate() {
        return endDate;
    }

    public void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
