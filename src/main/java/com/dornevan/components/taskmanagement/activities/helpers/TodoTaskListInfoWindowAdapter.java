/*
 * Builds the custom popup Google Maps shows when a task-list marker is tapped. getInfoWindow
 * inflates a fresh layout, stores its views in the fields, looks up the parent's MyTeamMarker by
 * marker ID and picks the populateMarkerInfo overload matching the info object's runtime type:
 * device, user, geo object or waypoint. The overloads write into those fields, so they only work
 * after getInfoWindow has set them for the current popup. Device and user popups also get a third
 * line saying how long ago their last position was reported.
 */
package com.dornevan.components.taskmanagement.activities.helpers;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.activities.helpers.TodoTaskListActivityHelper.TaskGeoEntityMapPoint;
import com.dornevan.components.taskmanagement.activities.helpers.TodoTaskListActivityHelper.TaskWayPointMapPoint;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.utils.DateUtils;

import java.util.Date;

public class TodoTaskListInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Supplies the layout inflater, the string resources and the marker registry looked up by
     * marker ID.
     */
    TodoTaskListActivity parent;
    public TodoTaskListInfoWindowAdapter(TodoTaskListActivity parent) {
        this.parent = parent;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated on every call, so the fields always point at the popup being
        // built and never at an earlier one.
        View popup = parent.getLayoutInflater().inflate(R.layout.tasklistmappopup, null);
        this.title = (TextView)popup.findViewById(R.id.popupTitle);
        this.subtitle = (TextView)popup.findViewById(R.id.popupSubTitle);
        this.address = (TextView)popup.findViewById(R.id.popupAddress);
        this.image = (ImageView)popup.findViewById(R.id.popupImage);

        this.line1Title = (TextView) popup.findViewById(R.id.popupText1Title);
        this.line2Title = (TextView) popup.findViewById(R.id.popupText2Title);
        this.line3Title = (TextView) popup.findViewById(R.id.popupText3Title);

        this.line1 = (TextView) popup.findViewById(R.id.popupText1);
        this.line2 = (TextView) popup.findViewById(R.id.popupText2);
        this.line3 = (TextView) popup.findViewById(R.id.popupText3);

        // A marker unknown to the parent, or an info object of any other class, gets the layout
        // exactly as inflated, with no text filled in.
        MyTeamMarker myTeamMarker = parent.getMarkerInfo(marker.getId());
        if (myTeamMarker != null) {
            if (myTeamMarker.getMarkerInfo() instanceof PlannableDevice) {
                populateMarkerInfo(popup, myTeamMarker.getDrawable(), (PlannableDevice) myTeamMarker.getMarkerInfo());
            } else if (myTeamMarker.getMarkerInfo() instanceof PlannableUser) {
                populateMarkerInfo(popup, myTeamMarker.getDrawable(), (PlannableUser) myTeamMarker.getMarkerInfo());
            } else if (myTeamMarker.getMarkerInfo() instanceof TaskGeoEntityMapPoint) {
                populateMarkerInfo(popup, myTeamMarker.getDrawable(), (TaskGeoEntityMapPoint) myTeamMarker.getMarkerInfo());
            } else if (myTeamMarker.getMarkerInfo() instanceof TaskWayPointMapPoint) {
                populateMarkerInfo(popup, myTeamMarker.getDrawable(), (TaskWayPointMapPoint) myTeamMarker.getMarkerInfo());
            }
        }

        return popup;
    }

    private void populateMarkerInfo(View view, Drawable drawable, TaskWayPointMapPoint taskWayPointMapPoint) {
        // The title joins task number and description with #, so task 12 described as Install
        // shows 12#Install. The third line and its label are hidden because waypoints carry no
        // timestamp.
        title.setText(taskWayPointMapPoint.getTask().getTaskNumber() + "#" + taskWayPointMapPoint.getTask().getDescription());
        address.setText(taskWayPointMapPoint.getWayPoint().getDescription());
        image.setImageDrawable(drawable);

        line1Title.setText(parent.getResources().getString(R.string.dlg_lbl_latitude));
        line2Title.setText(parent.getResources().getString(R.string.dlg_lbl_longitude));
        line3Title.setVisibility(View.GONE);

        // Six decimals; String.format uses the default locale, so the decimal separator may be a
        // comma.
        line1.setText(String.format("%.6f", taskWayPointMapPoint.getWayPoint().getLatitude()));
        line2.setText(String.format("%.6f", taskWayPointMapPoint.getWayPoint().getLongitude()));
        line3.setVisibility(View.GONE);
    }

    private void populateMarkerInfo(View view, Drawable drawable, TaskGeoEntityMapPoint taskGeoEntityMapPoint) {
        // Geo objects from the area query have no task; the title then keeps the layout's own
        // text.
        if (taskGeoEntityMapPoint.getTask() != null)
            title.setText(taskGeoEntityMapPoint.getTask().getTaskNumber() + "#" + taskGeoEntityMapPoint.getTask().getDescription());
        // Geo objects are the only popups that make the subtitle visible, using it for the
        // object's name.
        subtitle.setVisibility(View.VISIBLE);
        subtitle.setText(taskGeoEntityMapPoint.getGeoObjectShort().getName());
        address.setText(taskGeoEntityMapPoint.getGeoObjectShort().getAddress());
        image.setImageDrawable(drawable);

        line1Title.setText(parent.getResources().getString(R.string.dlg_lbl_latitude));
        line2Title.setText(parent.getResources().getString(R.string.dlg_lbl_longitude));
        line3Title.setVisibility(View.GONE);

        line1.setText(String.format("%.6f", taskGeoEntityMapPoint.getGeoObjectShort().getLatitude()));
        line2.setText(String.format("%.6f", taskGeoEntityMapPoint.getGeoObjectShort().getLongitude()));
        line3.setVisibility(View.GONE);
    }

    /**
     * Views of the popup currently being built, set by getInfoWindow and read by the populate
     * overloads.
     */
    TextView title;
    TextView subtitle;
    TextView address;
    ImageView image;

    TextView line1Title;
    TextView line1;
    TextView line2Title;
    TextView line2;
    TextView line3Title;
    TextView line3;

    private void populateMarkerInfo(View view, Drawable drawable, PlannableDevice plannableDevice) {
        // The device's last position is read without a null check; getListOfDevices only lets
        // devices with a last position onto the map.
        title.setText(plannableDevice.getDescriptionAndCode());
        address.setText(plannableDevice.getLastPosition().getLastAddress());
        image.setImageDrawable(drawable);

        line1Title.setText(parent.getResources().getString(R.string.dlg_lbl_latitude));
        line2Title.setText(parent.getResources().getString(R.string.dlg_lbl_longitude));
        line3Title.setText(parent.getResources().getString(R.string.position_date_title));

        line1.setText(String.format("%.6f", plannableDevice.getLastPosition().getLastLatitude()));
        line2.setText(String.format("%.6f", plannableDevice.getLastPosition().getLastLongitude()));

        //Make the difference between the last position datetime and current
        String dateDiff = DateUtils.dateDiffInMinutes(parent,
                new Date(plannableDevice.getLastPosition().getLastDateEpoch() * 1000L),
                new Date(System.currentTimeMillis()),
                2,
                0);
        // The epoch seconds are multiplied by 1000 because Date takes milliseconds. A null or
        // empty difference shows the generic now text; otherwise minus signs are removed so the
        // difference reads as a plain duration inside the position_date_text format.
        if (dateDiff == null || dateDiff.length() == 0) {
            line3.setText(parent.getResources().getString(R.string.generic_now));
        } else {
            String text = String.format(parent.getResources().getString(R.string.position_date_text),
                    dateDiff.replace("-", ""));
            line3.setText(text);
        }
    }

    private void populateMarkerInfo(View view, Drawable drawable, PlannableUser plannableUser) {

        // With a last device code the title reads code@name; a null or empty code shows the name
        // alone.
        if (plannableUser.getLastPosition().getLastDeviceCode() == null || plannableUser.getLastPosition().getLastDeviceCode().equals(""))
            title.setText(plannableUser.getName());
        else
            title.setText(plannableUser.getLastPosition().getLastDeviceCode()+ "@" +plannableUser.getName());
        address.setText(plannableUser.getLastPosition().getLastAddress());
        image.setImageDrawable(drawable);

        line1Title.setText(parent.getResources().getString(R.string.dlg_lbl_latitude));
        line2Title.setText(parent.getResources().getString(R.string.dlg_lbl_longitude));
        line3Title.setText(parent.getResources().getString(R.string.position_date_title));

        line1.setText(String.format("%.6f", plannableUser.getLastPosition().getLastLatitude()));
        line2.setText(String.format("%.6f", plannableUser.getLastPosition().getLastLongitude()));

        //Make the difference between the last position datetime and current
        String dateDiff = DateUtils.dateDiffInMinutes(parent,
                new Date(plannableUser.getLastPosition().getLastDateEpoch() * 1000L),
                new Date(System.currentTimeMillis()),
                2,
                0);
        // Same time-since-last-position logic as the device popup, based on the user's last
        // position.
        if (dateDiff == null || dateDiff.length() == 0) {
            line3.setText(parent.getResources().getString(R.string.generic_now));
        } else {
            String text = String.format(parent.getResources().getString(R.string.position_date_text),
                    dateDiff.replace("-", ""));
            line3.setText(text);
        }
    }

    /**
     * Because getInfoWindow always returns a view, Google Maps uses that view as the whole window
     * and this contents callback is not needed.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

}
