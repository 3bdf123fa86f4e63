/*
 * Holds sync helpers and global settings: a check for whether the current network allows a sync,
 * public mutable static flags and step counts, and a launcher for SyncListActivity.
 */
package com.dornevan.components.taskmanagement.utils;

import android.content.Context;
import android.content.Intent;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.components.taskmanagement.isync.SyncListActivity;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.NetworkUtils;

public class SynchronizationUtils {

    /**
     * To determine if there is a sufficiently fast internet connection for continue with synchronization
     * (really a simple approach but practical enough)
     */
    public static boolean canPerformSync() {
        if (NetworkUtils.readyForLongDownloads(ApplicationContextWrapper.getAppContext(), "connectivity"))
            return true;
        else {
            // When the connection is not ready for long downloads, the application's meta
            // properties service gives the answer, so a setting can still allow syncing without
            // Wi-Fi.
            IApplicationMetaProperties metaProperties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);
            return metaProperties.canPerformLongOperationWithoutWifi();
        }
    }

    public static final int FULL_SYNC_STEPS = 8;
    public static final int MINI_SYNC_STEPS = 4;

    public static boolean syncGeoObjectTypes;
    public static boolean syncUserStates;
    public static boolean syncManageableCompanies;
    public static boolean syncPlannableUsers;
    public static boolean syncPlannableUsersLocation;
    public static boolean syncPlannableDevices;
    public static boolean syncPlannableDevicesLocation;
    public static boolean syncTaskDigitalObjects;
    public static boolean syncTaskTypes;
    public static boolean syncTaskStatusChangeHistory;
    public static boolean syncGeoObjects;
    public static boolean synchronizeTasksFromServer;
    public static boolean synchronizeTasksToServer;
    public static int SYNC_STEPS = 12;

    static {
        // Only these four flags start as true. Every other boolean flag above keeps Java's default
        // of false until something assigns it.
        synchronizeTasksFromServer = true;
        synchronizeTasksToServer = true;
        syncTaskDigitalObjects = true;
        syncTaskTypes = true;
    }

    public static void startSynchronizationActivity(final Context context) {
        final Intent intent = new Intent(context, SyncListActivity.class);
        // Android requires this flag when the context is not an Activity, for example an
        // application context; without it, startActivity is rejected.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
