package com.dornevan.sync;

/**
 * The last entry a synchronization module (a sync authority) wrote to the sync log: the module and
 * the time of the entry in epoch milliseconds.
 */
public class SyncLog {

    private String table;
    private long epoch;

    public SyncLog(String table, long epoch) {
        this.table = table;
        this.epoch = epoch;
    }

    /** The module (sync authority) the entry belongs to. */
    public String getTable() {
        return table;
    }

    /** Time of the entry, epoch milliseconds. */
    public long getEpoch() {
        return epoch;
    }
}
