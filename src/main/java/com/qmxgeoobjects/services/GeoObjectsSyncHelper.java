package com.qmxgeoobjects.services;

import android.content.Context;

import com.dornevan.utils.LogUtils;
import com.galratec.contract.GeoAreaManager;
import com.qmxgeoobjects.contract.GeoObjectManager;

/**
 * Downloads the geo areas and geo objects of a company into the device's stores.
 */
public final class GeoObjectsSyncHelper {

    private static final String LOG_TAG = "GeoObjectsSyncHelper";

    private GeoObjectsSyncHelper() {
    }

    /**
     * Runs the network calls on the calling thread.
     *
     * @param full when set, every area and object is downloaded again, not only the changed ones
     * @return the number of areas and objects received
     */
    public static int sync(Context context, int companyId, boolean full) {
        int count = 0;
        try {
            count += new GeoAreaManager().syncGeoAreas(context, companyId, full);
            count += new GeoObjectManager().syncGeoObjects(context, companyId, full);
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, e.toString());
        }
        return count;
    }
}
