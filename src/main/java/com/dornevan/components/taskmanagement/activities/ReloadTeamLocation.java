/*
 * Refreshes the last known positions of plannable users and devices in a background AsyncTask and
 * reports the count on the task list screen. onPreExecute shows a loading message, doInBackground
 * checks connectivity and runs the user sync then the device sync for the company in preferences,
 * and onPostExecute shows either the error or the number of positions received before resetting
 * the activity's list. Each public sync splits its entities into batches of one company and at
 * most 100 entries, fetches positions per batch through LastPositionWebProxy, copies them onto
 * matching entities and saves each batch through its manager.
 */
package com.dornevan.components.taskmanagement.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.LastPosition;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.components.taskmanagement.ws.proxies.LastPositionWebProxy;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.synchronization.SyncReporter;
import com.dornevan.utils.DateUtils;
import com.dornevan.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class ReloadTeamLocation extends AsyncTask<Void, Void, Void> {

    /**
     * Batch cap: once a batch already holds this many entries it is flushed before the next entity
     * is added, so no single request carries more than 100 ids.
     */
    private static final int MAX_SIZE_DEVICE_USER_PART = 100;
    /**
     * Gates log(); while false no timing messages are written.
     */
    private static boolean DBG = false;
    private static String LOG_TAG = "ReloadTeamLocation";
    /**
     * Set only in doInBackground when offline; a non-null value makes onPostExecute show it
     * instead of the count.
     */
    private String error = null;
    private TodoTaskListActivity parent;
    /**
     * Sum of positions received by both syncs; written on the background thread and read in
     * onPostExecute, which AsyncTask runs after doInBackground completes.
     */
    private int locations = 0;

    public ReloadTeamLocation(TodoTaskListActivity parent) {
        this.parent = parent;
        locations = 0;
    }


    private void log(String msg) {
        if (DBG) {
            Log.i(LOG_TAG, DateUtils.getDateOnUTC() + " " + msg);
        }
    }

    @Override
    protected void onPreExecute() {
        // Reset before counting so the total reflects only this run.
        locations = 0;
        if (!parent.isFinishing()) {
            parent.changeInformationText(parent.getString(R.string.loading_team_locations), true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Skips all network work when the activity is already closing; onPostExecute checks again
        // before touching the UI.
        if (!parent.isFinishing()) {
            // The worker thread's name is saved, replaced for the duration of the work and
            // restored afterwards, so the pooled thread keeps its own name.
            String id = Thread.currentThread().getName();
            Thread.currentThread().setName("LoadTasksForCalendar");

            if (NetworkUtils.isOnline(parent)) {
                // Users are synced before devices; both run with showSyncReport false, so neither
                // asks canPerformSync nor posts progress messages, and only the NetworkUtils check
                // above decides whether to go online.
                locations += syncPlannableUsersLocation(ApplicationPreferences.getInstance().getCompanyId(), false);
                locations += syncPlannableDevicesLocation(ApplicationPreferences.getInstance().getCompanyId(), false);
            } else {
                error = parent.getResources().getString(R.string.no_network_available);
            }

            Thread.currentThread().setName(id);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!parent.isFinishing()) {
            if (error != null) {
                parent.changeInformationText(error, false);
            } else {
                // Example: 12 user positions and 3 device positions give "15 locations updated!".
                parent.changeInformationText(String.format("%d locations updated!", locations));
            }
            // The list is reset on both the error and the success path.
            parent.resetList();
        }
    }

    /**
     * Syncronize the current locations from all the plannable users of the difrent companies
     */
    public int syncPlannableUsersLocation(int companyId, boolean showSyncReport) {
        long activityStart = System.currentTimeMillis();
        log("Starting syncPlannableUsersLocation");

        int updates = 0;

        Context ctx = parent;
        boolean isOnline = true;

        // Only a reporting caller asks SynchronizationUtils.canPerformSync(); otherwise the sync
        // proceeds as if online.
        if (showSyncReport) {
            isOnline = SynchronizationUtils.canPerformSync();
        }

        if (isOnline) {
            if (showSyncReport) {
                SyncReporter.getInstance().syncAction(ctx.getResources().getString(R.string.sync_msg_syncronizing_plannable_users_locations), true);
            }

            List<PlannableUser> plannableUsers;
            IPlannableUserManager manager = ServiceFactory.getInstance().getService(IPlannableUserManager.class, ctx);

            // A positive id limits the query to that company; zero or a negative id loads every
            // plannable user.
            if (companyId > 0) {
                plannableUsers = manager.getPlannableUsersForCompany(companyId);
            } else {
                plannableUsers = manager.getAll();
            }

            // -1 means no user has been seen yet, so the first user never triggers a flush.
            int companyIdAux = -1;
            List<PlannableUser> partialPlannableUsers = new ArrayList<PlannableUser>();
            for (PlannableUser plannableUser : plannableUsers) {
                boolean syncCompanyUsers = false;
                // Batches are cut on each change of company between consecutive users, so users
                // grouped by company give one batch per company. Trace with companies [5, 5, 7]:
                // the third user differs from 5, so the two company-5 users are synced and
                // cleared, and the company-7 user is left for the call after the loop.
                if (companyIdAux >= 0 && plannableUser.getCompanyId() != companyIdAux) {
                    syncCompanyUsers = true;
                } else if (partialPlannableUsers.size() == MAX_SIZE_DEVICE_USER_PART) {
                    syncCompanyUsers = true;
                }
                if (syncCompanyUsers) {
                    //Syncronice the list..
                    updates += syncPlannableUsersLocation(manager, companyIdAux, partialPlannableUsers);
                    partialPlannableUsers.clear();
                }
                partialPlannableUsers.add(plannableUser);
                companyIdAux = plannableUser.getCompanyId();
            }
            // Flushes the last batch; with no users at all it still runs once, with an empty id
            // list and company id -1.
            updates += syncPlannableUsersLocation(manager, companyIdAux, partialPlannableUsers);

            // The message depends on whether any users were loaded, not on how many positions came
            // back.
            if (plannableUsers != null && plannableUsers.size() != 0) {
                if (showSyncReport) {
                    SyncReporter.getInstance().syncAction(ctx.getResources().getString(R.string.sync_msg_user_locations_synchronized, updates));
                }
            } else {
                if (showSyncReport) {
                    SyncReporter.getInstance().syncAction(ctx.getResources().getString(R.string.sync_msg_no_locations_found_to_synchronize));
                }
            }
        } else {
            if (showSyncReport) {
                SyncReporter.getInstance().syncAction(ctx.getResources().getString(R.string.sync_msg_cannot_sync));
            }
        }
        // finishAction is called on every path, including the non-reporting one this task uses.
        SyncReporter.getInstance().finishAction();
        log("Finishing syncPlannableUsersLocations: " + (System.currentTimeMillis() - activityStart));
        return updates;
    }

    /**
     * Syncronize the current locations from all the plannable users of the specified company
     */
    private int syncPlannableUsersLocation(IPlannableUserManager manager, int companyId, List<PlannableUser> plannableUsers) {
        long activityStart = System.currentTimeMillis();
        log("Starting syncPlannableUsersLocation");
        Context ctx = parent;

        List<Integer> userIds = new ArrayList<Integer>();
        for (PlannableUser user : plannableUsers) {
            userIds.add(user.getUserId());
        }

        ArrayList<LastPosition> lastCompanyUsersPosition = new ArrayList<LastPosition>();
        // One request per batch: the proxy is built for the batch's company, the user agent type
        // and the collected user ids, and load() fills lastCompanyUsersPosition in place.
        LastPositionWebProxy lastPositionWebProxy = new LastPositionWebProxy(companyId, LastPositionWebProxy.LastPositionAgentType.TYPE_USER, userIds);
        lastPositionWebProxy.load(ctx, ApplicationPreferences.getInstance(ctx), lastCompanyUsersPosition, null);

        //Update the user locations
        for (LastPosition lastPosition : lastCompanyUsersPosition) {
            // Each position is matched by user id against every user in the batch, so the cost is
            // positions times users; a user with no returned position is not touched here, yet the
            // whole batch is still saved by updateList below.
            for (PlannableUser plannableUserAux : plannableUsers) {
                if (plannableUserAux.getUserId() == lastPosition.getUserId()) {
                    plannableUserAux.setLastPosition(lastPosition);
                }
            }
        }

        //Save the user locations
        manager.updateList(plannableUsers);

        log("Finishing syncPlannableUsersLocation: " + (System.currentTimeMillis() - activityStart));
        // Returns the number of positions received, which can differ from the number of users
        // updated.
        return lastCompanyUsersPosition.size();
    }

    /**
     * Syncronize the current locations from all the plannable devices of the specified company
     */
    public int syncPlannableDevicesLocation(int companyId, boolean showSyncReport) {
        long activityStart = System.currentTimeMillis();
        log("Starting syncPlannableDevicesLocation");

        Context ctx = parent;
        int updates = 0;

        boolean isOnline = true;

        // The device sync mirrors the user sync step for step: the same connectivity rule, company
        // filter, batching by company with the 100-entry cap, and the same report messages.
        if (showSyncReport) {
            isOnline = SynchronizationUtils.canPerformSync();
        }

        if (isOnline) {
            if (showSyncReport) {
                SyncReporter.getInstance().syncAction(ctx.getResources().getString(R.string.sync_msg_syncronizing_plannable_devices_locations), true);
            }
            List<PlannableDevice> plannableDevices;
            PlannableDeviceManager manager = ServiceFactory.getInstance().getService(PlannableDeviceManager.class, ctx);

            if (companyId > 0) {
                plannableDevices = manager.getPlannableDevicesForCompany(companyId);
            } else {
                plannableDevices = manager.getAll();
            }
            List<PlannableDevice> partialPlannableDevices = new ArrayList<PlannableDevice>();
            int companyIdAux = -1;
            // As for users, a change of company or a full batch of 100 flushes the devices
            // collected so far.
            for (PlannableDevice plannableDevice : plannableDevices) {
                boolean syncCompanyDevices = false;
                if (companyIdAux >= 0 && plannableDevice.getCompanyId() != companyIdAux) {
                    syncCompanyDevices = true;
                } else if (partialPlannableDevices.size() == MAX_SIZE_DEVICE_USER_PART) {
                    syncCompanyDevices = true;
                }
                if (syncCompanyDevices) {
                    //Syncronice the list..
                    updates += syncPlannableDevicesLocation(manager, companyIdAux, partialPlannableDevices);
                    partialPlannableDevices.clear();
                }
                partialPlannableDevices.add(plannableDevice);
                companyIdAux = plannableDevice.getCompanyId();
            }
            // Final flush, run even when no devices were loaded.
            updates += syncPlannableDevicesLocation(manager, companyIdAux, partialPlannableDevices);

            if (plannableDevices != null && plannableDevices.size() != 0) {
                if (showSyncReport) {
                    SyncReporter.getInstance().syncAction(ctx.getResources().getString(R.string.sync_msg_devices_locations_synchronized, updates));
                }
            } else {
                if (showSyncReport) {
                    SyncReporter.getInstance().syncAction(ctx.getResources().getString(R.string.sync_msg_no_locations_found_to_synchronize));
                }
            }
        } else {
            if (showSyncReport) {
                SyncReporter.getInstance().syncAction(ctx.getResources().getString(R.string.sync_msg_cannot_sync));
            }
        }
        // Called on every path, as in the user sync.
        SyncReporter.getInstance().finishAction();
        log("Finishing syncPlannableDevicesLocation: " + (System.currentTimeMillis() - activityStart));
        return updates;
    }

    /**
     * Fetches positions for one batch of devices from a single company, copies each onto the
     * devices with a matching device id, saves the batch and returns how many positions came back.
     */
    private int syncPlannableDevicesLocation(PlannableDeviceManager manager, int companyId, List<PlannableDevice> plannableDevices) {
        long activityStart = System.currentTimeMillis();
        log("Starting syncPlannableDevicesLocation");
        Context ctx = parent;

        List<Integer> deviceIds = new ArrayList<Integer>();
        for (PlannableDevice device : plannableDevices) {
            deviceIds.add(device.getDeviceId());
        }

        ArrayList<LastPosition> lastCompanyDevicesPosition = new ArrayList<LastPosition>();
        // Same request shape as for users, with the device agent type and device ids.
        LastPositionWebProxy lastPositionWebProxy = new LastPositionWebProxy(companyId, LastPositionWebProxy.LastPositionAgentType.TYPE_DEVICE, deviceIds);
        lastPositionWebProxy.load(ctx, ApplicationPreferences.getInstance(ctx), lastCompanyDevicesPosition, null);

        //Update the device locations
        for (LastPosition lastPosition : lastCompanyDevicesPosition) {
            for (PlannableDevice plannableDeviceAux : plannableDevices) {
                if (plannableDeviceAux.getDeviceId() == lastPosition.getDeviceId()) {
                    plannableDeviceAux.setLastPosition(lastPosition);
                }
            }
        }

        //Save the device locations
        manager.updateList(plannableDevices);

        log("Finishing syncPlannableDevicesLocation: " + (System.currentTimeMillis() - activityStart));
        return lastCompanyDevicesPosition.size();
    }

}
