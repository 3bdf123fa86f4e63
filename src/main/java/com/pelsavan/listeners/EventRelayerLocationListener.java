package com.pelsavan.listeners;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;

/**
 * Registered by EventRelayer while it runs, to keep the GPS and network providers producing fixes.
 * Events read their position from LocationManager's last known location, so the updates
 * themselves need no handling here.
 */
@SuppressWarnings("deprecation")
public class EventRelayerLocationListener implements LocationListener, GpsStatus.Listener {

    @Override
    public void onLocationChanged(Location location) {
        // The provider has already stored the fix as its last known location.
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Satellite status is not used; the registration only keeps the GPS engine running.
    }
}
