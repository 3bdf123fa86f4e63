/*
 * Fills an SOS info object with the device's current position and identity. It asks GeoUtils for
 * the location, and only when one is found does it also set the IMEI and, if the fix reports one,
 * the satellite count.
 */
package com.lorlarel.dal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.GeoUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.talvovik.dal.IQuatenusSosInfoLoader;
import com.talvovik.dal.QuatenusSosInfo;

public class QuatenusMyTeamSosInfoLoader implements IQuatenusSosInfoLoader {
    @Override
    public void loader(Context context, QuatenusSosInfo data, LocationManager locationManager) {

        if (context instanceof QuatenusWSUtils.onWebServiceResult) {
            QuatenusWSUtils.onWebServiceResult result = (QuatenusWSUtils.onWebServiceResult) context;
        }

        Location loc = GeoUtils.getMyLocation(locationManager, false);
        // With no location, nothing is written: the IMEI, the position and the satellite count all
        // stay as they were.
        if (loc != null) {
            data.setDeviceLocation(loc);
            data.setMyLocation(loc);
            data.setImei(DeviceUtils.getDeviceIMEI(context));

            // The satellite count is copied only when the location's extras bundle has a
            // "satellites" key, so a fix without it leaves the count unchanged rather than zero.
            if (loc.getExtras() != null && loc.getExtras().containsKey("satellites")) {
                data.setSatellites(loc.getExtras().getInt("satellites"));
            }
        }
    }
}
