/*
 * Four package-private interval fields, all zero, sit in a non-static inner class, so reading them
 * needs an instance of it bound to an outer instance.
 */
package com.dornevan.components.taskmanagement.utils;

public class TeamEditionConstants {

    public class SynchronizationIntervalConstants {
        int SYNC_INTERVAL_01 = 0;

        int SYNC_INTERVAL_02 = 0;

        int SYNC_INTERVAL_03 = 0;

        int SYNC_INTERVAL_04 = 0;
    }
}
