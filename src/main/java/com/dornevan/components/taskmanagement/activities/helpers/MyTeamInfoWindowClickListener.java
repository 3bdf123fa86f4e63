/*
 * Handles taps on a map marker's info window. It finds the MyTeamMarker the parent activity holds
 * for the marker id, then opens a menu chosen by the runtime type of the marker's attached object.
 * A user gets the user menu. A geo entity point gets the geo object menu, or, if it carries a
 * task, that task's archived menu at its list position. A waypoint gets its task's archived menu.
 */
package com.dornevan.components.taskmanagement.activities.helpers;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;

public class MyTeamInfoWindowClickListener implements GoogleMap.OnInfoWindowClickListener {
    private TodoTaskListActivity parent;

    public MyTeamInfoWindowClickListener(TodoTaskListActivity parent) {
        this.parent = parent;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {

        MyTeamMarker myTeamMarker = parent.getMarkerInfo(marker.getId());
        // Markers the activity has no record of are ignored.
        if (myTeamMarker == null)
            return;

        PlannableUser user = null;
        TodoTaskListActivityHelper.TaskGeoEntityMapPoint geo = null;
        TodoTaskListActivityHelper.TaskWayPointMapPoint taskPoint = null;
        // Device markers, and any attached type not matched below, leave the tap without effect.
        if (myTeamMarker.getMarkerInfo() instanceof PlannableDevice) {
            // devices have no menu
        } else if (myTeamMarker.getMarkerInfo() instanceof PlannableUser) {
            user = (PlannableUser) myTeamMarker.getMarkerInfo();
            parent.showUserMenu(user);
        } else if (myTeamMarker.getMarkerInfo() instanceof TodoTaskListActivityHelper.TaskGeoEntityMapPoint) {
            geo = (TodoTaskListActivityHelper.TaskGeoEntityMapPoint) myTeamMarker.getMarkerInfo();
            if (geo.getTask() == null)
                parent.showGeoObjectMenu(geo.getGeoObjectShort());
            else
                parent.showArchivedMenu(parent.getListPositionForTask(geo.getTask()));
        } else if (myTeamMarker.getMarkerInfo() instanceof TodoTaskListActivityHelper.TaskWayPointMapPoint) {
            taskPoint = (TodoTaskListActivityHelper.TaskWayPointMapPoint) myTeamMarker.getMarkerInfo();
            parent.showArchivedMenu(parent.getListPositionForTask(taskPoint.getTask()));
        }
    }
}
