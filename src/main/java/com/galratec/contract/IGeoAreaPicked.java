/*
 * Callback that receives the geo area summary the user chose.
 */
package com.galratec.contract;

import com.galratec.contract.dal.GeoAreaShort;

public interface IGeoAreaPicked {
    void onGeoAreaPicked(GeoAreaShort geoArea);
}
