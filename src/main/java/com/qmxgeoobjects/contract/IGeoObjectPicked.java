/*
 * Callback that receives the object the user chose in GeoObjectManager's picker.
 */
package com.qmxgeoobjects.contract;

import com.qmxgeoobjects.contract.dal.GeoObjectShort;

public interface IGeoObjectPicked {
    void onGeoObjectPicked(GeoObjectShort geoObject);
}
