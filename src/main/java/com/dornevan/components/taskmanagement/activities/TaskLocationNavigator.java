/*
 * Opens turn-by-turn navigation to a place or person linked to tasks. Each public navigateTo
 * overload gathers candidate locations: one user, one geo object, or everything attached to a
 * task. parseDirection turns the chosen candidate into a two-part destination, and the private
 * navigateTo(String[]) launches a google.navigation intent with it. For a task, candidates that
 * cannot be resolved are dropped first. A single survivor is navigated to at once; otherwise a
 * dialog lets the user pick, and the picked index points back into the filtered list.
 */
package com.dornevan.components.taskmanagement.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.galratec.contract.dal.GeoAreaShort;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;

import java.util.ArrayList;
import java.util.List;

public class TaskLocationNavigator {

    /**
     * Context used for every service lookup, resource string, toast, dialog and the final
     * startActivity call.
     */
    private Context parent;

    public TaskLocationNavigator(Context parent) {
        this.parent = parent;
    }

    public void navigateTo(PlannableUser user) {

        // A user with no last known position has nothing to navigate to, so the call does nothing.
        if (user == null || user.getLastPosition() == null) return;

        // parseDirection reads a list at an index, so the single object is wrapped in a
        // one-element list and read at index 0.
        List<Object> objs = new ArrayList<>();
        objs.add(user);

        String[] directionCoordinates = parseDirection(objs, 0);

        navigateTo(directionCoordinates);
    }

    public void navigateTo(GeoObjectShort geoObject) {

        if (geoObject == null) return;

        List<Object> objs = new ArrayList<>();
        objs.add(geoObject);

        String[] directionCoordinates = parseDirection(objs, 0);

        navigateTo(directionCoordinates);
    }

    public void navigateTo(final Task task) {

        if (task == null) return;

        // Candidates are collected in a fixed order (geo areas, geo entities, waypoints, then
        // resource users and devices), and this order is kept in the dialog.
        List<Object> gos = new ArrayList<>();
        gos.addAll(task.getGeoAreas());
        gos.addAll(task.getGeoEntitites());
        gos.addAll(task.getWaypointCoordinates());
        gos.addAll(getPlannableUsers(task));
        gos.addAll(getPlannableDevices(task));

        // The toast shows only when the task has no candidates at all; candidates later rejected
        // by the filter below do not trigger it.
        if(gos.size() < 1){
            Toast.makeText(
                    parent,
                    parent.getResources().getString(R.string.no_locals_defined),
                    Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // Both lists grow together, so the label at index i always describes the object at index
        // i; the dialog relies on this to map the tapped position back to a destination.
        List<Object> gosFiltered = new ArrayList<>();
        List<String> navigateOptions = new ArrayList<>();

        for(int i = 0; i < gos.size(); i ++) {

            if (gos.get(i) instanceof TaskGeoArea) {

                // Geo areas and entities are offered only if the service resolves their id, since
                // parseDirection looks the same record up again to read its address or
                // coordinates.
                GeoAreaShort geoa =
                        ServiceFactory.getInstance()
                                .getService(GeoAreaManager.class, parent)
                                .getGeoArea(parent,((TaskGeoArea) gos.get(i)).getGeoObjectID());

                if (geoa != null) {

                    gosFiltered.add(gos.get(i));
                    navigateOptions.add(geoa.getName());
                }
            }
            else if (gos.get(i) instanceof TaskGeoEntity) {

                GeoObjectShort gobj =
                        ServiceFactory.getInstance()
                                .getService(GeoObjectManager.class, parent)
                                .getGeoObject(parent,((TaskGeoEntity) gos.get(i)).getGeoObjectID());

                if (gobj != null) {

                    gosFiltered.add(gos.get(i));
                    navigateOptions.add(gobj.getName());
                }
            }
            else if (gos.get(i) instanceof TaskWayPointCoordinates) {

                TaskWayPointCoordinates wpc = (TaskWayPointCoordinates) gos.get(i);

                // A waypoint needs a non-empty full address to be offered, even though
                // parseDirection prefers its latitude and longitude when both are set.
                if ( wpc.getFullAddress() != null && !wpc.getFullAddress().equals(""))
                {
                    gosFiltered.add(gos.get(i));
                    navigateOptions.add(wpc.getDescription());
                }
            }
            else if (gos.get(i) instanceof PlannableUser) {

                PlannableUser puser = (PlannableUser) gos.get(i);

                if (puser.getLastPosition() != null) {

                    gosFiltered.add(gos.get(i));
                    navigateOptions.add(puser.getName());
                }
            }
            else if (gos.get(i) instanceof PlannableDevice) {

                PlannableDevice pdevice = (PlannableDevice) gos.get(i);

                if (pdevice.getLastPosition() != null) {

                    gosFiltered.add(gos.get(i));
                    navigateOptions.add(pdevice.getDescriptionAndCode());
                }
            }
        }

        // With exactly one usable destination the dialog is skipped and navigation starts
        // directly.
        if(gosFiltered.size() == 1){

            String[] directionCoordinates = parseDirection(gosFiltered, 0);

            navigateTo(directionCoordinates);
        }
        else {

            showNavigateDialog(navigateOptions.toArray(new CharSequence[navigateOptions.size()]), gosFiltered);
        }

    }

    /**
     * Resolves each task resource with a positive user id to a PlannableUser in the current
     * company. Only users that exist, have a positive id and have a last position are kept. A
     * resource carrying both a user and a device id contributes to both lists.
     */
    private List<PlannableUser> getPlannableUsers(Task task) {

        List<PlannableUser> users = new ArrayList<>();

        IPlannableUserManager iPlannableUserManager = ServiceFactory.getInstance().getService(IPlannableUserManager.class, parent);

        for(TaskResource tr : task.getTaskResources()) {

            if (tr.getUserId() <= 0) continue;

            PlannableUser user = iPlannableUserManager
                    .getPlannableUser(ApplicationPreferences.getInstance().getCompanyId(), tr.getUserId());

            if (user == null
                    || user.getLastPosition() == null
                    || user.getUserId() <= 0) continue;

            users.add(user);
        }

        return users;
    }

    /**
     * Mirrors getPlannableUsers for device ids; the resource's device id is narrowed to int for
     * the lookup.
     */
    private List<PlannableDevice> getPlannableDevices(Task task) {

        List<PlannableDevice> devices = new ArrayList<>();

        PlannableDeviceManager plannableDeviceManager = ServiceFactory.getInstance().getService(PlannableDeviceManager.class, parent);

        for(TaskResource tr : task.getTaskResources()) {

            if (tr.getDeviceId() <= 0) continue;

            PlannableDevice device = plannableDeviceManager
                    .getPlannableDevice(ApplicationPreferences.getInstance().getCompanyId(), (int) tr.getDeviceId());

                if (device == null
                        || device.getLastPosition() == null
                        || device.getDeviceId() <= 0) continue;

            devices.add(device);
        }

        return devices;
    }

    private void showNavigateDialog(CharSequence[] options, final List<Object> gos) {

        // The wrapper styles the dialog with the Holo light dialog theme instead of the parent
        // context's own theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(parent, android.R.style.Theme_Holo_Light_Dialog));

        builder.setTitle(parent.getResources().getString(R.string.generic_navigate_to));
        // -1 preselects no item; a tap navigates immediately and closes the dialog, so there is no
        // confirm button.
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which){

                String[] directionCoordinates = parseDirection(gos, which);

                navigateTo(directionCoordinates);

                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Builds a two-element destination for the entry at index which. Element 0 holds either "lat,"
     * or a textual address; element 1 holds "lon" or "". Concatenated they give "lat,lon" or the
     * address alone; for example 38.72 and -9.14 give "38.72," and "-9.14", which join to
     * "38.72,-9.14".
     */
    private String[] parseDirection(List<Object> gos, int which) {

        String[] directionCoordinates = new String[2];

        if (gos.get(which) instanceof TaskGeoArea) {

            TaskGeoArea taskGeoArea = (TaskGeoArea) gos.get(which);

            // Geo areas always navigate by address, never by coordinates.
            directionCoordinates[0] = ServiceFactory.getInstance()
                    .getService(GeoAreaManager.class, parent)
                    .getGeoArea(parent, taskGeoArea.getGeoObjectID()).getAddress();

            directionCoordinates[1] = "";

        } else if (gos.get(which) instanceof TaskGeoEntity) {

            TaskGeoEntity taskGeoEntity = (TaskGeoEntity) gos.get(which);

            GeoObjectShort go = ServiceFactory.getInstance()
                    .getService(GeoObjectManager.class, parent)
                    .getGeoObject(parent, taskGeoEntity.getGeoObjectID());

            directionCoordinates[0] = String.valueOf(go.getLatitude()) + ",";

            directionCoordinates[1] = String.valueOf(go.getLongitude());

        } else if (gos.get(which) instanceof TaskWayPointCoordinates) {

            TaskWayPointCoordinates taskWaypointCoords = (TaskWayPointCoordinates) gos.get(which);

            // Waypoint coordinates are strings; if either is null or empty, the full address is
            // used instead.
            if ( (taskWaypointCoords.getLatitude() == null || taskWaypointCoords.getLatitude().equals("")) ||
                    (taskWaypointCoords.getLongitude() == null || taskWaypointCoords.getLongitude().equals("")) )
            {
                directionCoordinates[0] = taskWaypointCoords.getFullAddress();
                directionCoordinates[1] = "";
            }
            else
            {
                directionCoordinates[0] = String.valueOf(taskWaypointCoords.getLatitude()) + ",";

                directionCoordinates[1] = String.valueOf(taskWaypointCoords.getLongitude());
            }

        } else if (gos.get(which) instanceof PlannableUser) {

            PlannableUser puser = (PlannableUser) gos.get(which);

            // A latitude or longitude of exactly 0 counts as unknown, so the last recorded address
            // is used instead of coordinates; devices below follow the same rule.
            if (puser.getLastPosition().getLastLatitude() == 0
                    || puser.getLastPosition().getLastLongitude() == 0){

                directionCoordinates[0] = puser.getLastPosition().getLastAddress();
                directionCoordinates[1] = "";

            } else {

                directionCoordinates[0] = String.valueOf(puser.getLastPosition().getLastLatitude()) + ",";
                directionCoordinates[1] = String.valueOf(puser.getLastPosition().getLastLongitude());
            }

        } else if (gos.get(which) instanceof PlannableDevice) {

            PlannableDevice pdevice = (PlannableDevice) gos.get(which);

            if (pdevice.getLastPosition().getLastLatitude() == 0
                    || pdevice.getLastPosition().getLastLongitude() == 0){

                directionCoordinates[0] = pdevice.getLastPosition().getLastAddress();
                directionCoordinates[1] = "";

            } else {

                directionCoordinates[0] = String.valueOf(pdevice.getLastPosition().getLastLatitude()) + ",";

                directionCoordinates[1] = String.valueOf(pdevice.getLastPosition().getLastLongitude());
            }
        } else if (gos.get(which) instanceof GeoObjectShort) {

            // Plain GeoObjectShort entries come only from navigateTo(GeoObjectShort); the task
            // path wraps geo objects in TaskGeoEntity.
            GeoObjectShort go = (GeoObjectShort) gos.get(which);

            directionCoordinates[0] = String.valueOf(go.getLatitude()) + ",";

            directionCoordinates[1] = String.valueOf(go.getLongitude());
        }

        return directionCoordinates;
    }

    private void navigateTo(String[] directionCoordinates) {

        // Uri.encode leaves commas unescaped, so "38.72,-9.14" reaches the maps app as a
        // coordinate pair, while spaces and other characters in an address are percent-encoded.
        Intent navigationIntent = new Intent(
                Intent.ACTION_VIEW,
                Uri.parse("google.navigation:q="+ Uri.encode(directionCoordinates[0] + directionCoordinates[1], ",")));

        try {
            parent.startActivity(navigationIntent);
        } catch (ActivityNotFoundException e) {
            // No installed app can handle the navigation intent.
        }
    }
}
