/*
 * Pairs a map marker with the drawable used for it and an untyped info object.
 * MyTeamInfoWindowClickListener reads that object and chooses a menu by its runtime type: user,
 * device, geo point or waypoint.
 */
package com.dornevan.components.taskmanagement.activities.helpers;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.Marker;

public class MyTeamMarker {
    private Marker marker;
    /**
     * Holds any type; callers check it with instanceof.
     */
    private Object markerInfo;
    private Drawable drawable;

    public MyTeamMarker(Marker marker, Drawable drawable, Object markerInfo ) {
        this.marker = marker;
        this.markerInfo = markerInfo;
        setDrawable(drawable);
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public Object getMarkerInfo() {
        return markerInfo;
    }

    public void setMarkerInfo(Object markerInfo) {
        this.markerInfo = markerInfo;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
