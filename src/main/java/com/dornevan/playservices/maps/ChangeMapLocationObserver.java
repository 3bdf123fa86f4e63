/*
 * Callback given a new map position and a searchLocation flag.
 */
package com.dornevan.playservices.maps;

import com.google.android.gms.maps.model.LatLng;

public interface ChangeMapLocationObserver {
    void locationChanged(LatLng newLatLng, boolean searchLocation);
}
