package com.dornevan.playservices.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.dornevan.utils.LogUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Position helpers on the maps library's LatLng (degrees).
 */
public final class GeoUtilsPlayServices {

    private static final String LOG_TAG = "GeoUtilsPlayServices";

    /** Mean radius of the Earth, in meters. */
    private static final double EARTH_RADIUS_METERS = 6371000.0;

    private GeoUtilsPlayServices() {
    }

    /** The position of location; null for a null location. */
    public static LatLng getGeoPoint(Location location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * The four points at distanceMeters north, east, south and west of center (in this order): the
     * box around the circle of that radius.
     */
    public static ArrayList<LatLng> addDistanceToGeoPoint(LatLng center, int distanceMeters) {
        ArrayList<LatLng> points = new ArrayList<>();
        double latitudeDelta = Math.toDegrees(distanceMeters / EARTH_RADIUS_METERS);
        double cos = Math.cos(Math.toRadians(center.latitude));
        double longitudeDelta = cos > 1E-9 ? Math.toDegrees(distanceMeters / (EARTH_RADIUS_METERS * cos)) : 180.0;
        points.add(new LatLng(Math.min(90.0, center.latitude + latitudeDelta), center.longitude));
        points.add(new LatLng(center.latitude, center.longitude + longitudeDelta));
        points.add(new LatLng(Math.max(-90.0, center.latitude - latitudeDelta), center.longitude));
        points.add(new LatLng(center.latitude, center.longitude - longitudeDelta));
        return points;
    }

    public static double getMinLatitudeFromGeoPoints(ArrayList<LatLng> points) {
        double min = Double.MAX_VALUE;
        for (LatLng point : points) {
            min = Math.min(min, point.latitude);
        }
        return min;
    }

    public static double getMaxLatitudeFromGeoPoints(ArrayList<LatLng> points) {
        double max = -Double.MAX_VALUE;
        for (LatLng point : points) {
            max = Math.max(max, point.latitude);
        }
        return max;
    }

    public static double getMinLongitudeFromGeoPoints(ArrayList<LatLng> points) {
        double min = Double.MAX_VALUE;
        for (LatLng point : points) {
            min = Math.min(min, point.longitude);
        }
        return min;
    }

    public static double getMaxLongitudeFromGeoPoints(ArrayList<LatLng> points) {
        double max = -Double.MAX_VALUE;
        for (LatLng point : points) {
            max = Math.max(max, point.longitude);
        }
        return max;
    }

    /**
     * The address at the position (the device's geocoder). When there is none, or no geocoder, an
     * address holding just the position.
     */
    public static Address searchLocationByPosition(Context context, double latitude, double longitude) {
        try {
            if (Geocoder.isPresent()) {
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    return addresses.get(0);
                }
            }
        } catch (Exception e) {
            LogUtils.d(LOG_TAG, e.toString());
        }
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }
}
