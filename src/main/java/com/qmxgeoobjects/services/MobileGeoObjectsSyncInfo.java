package com.qmxgeoobjects.services;

/**
 * Counts of one upload of the geo objects created on the device.
 */
public class MobileGeoObjectsSyncInfo {

    /** Objects sent and accepted. */
    public int objectsSynced;

    /** Images sent with them. */
    public int imagesSynced;

    /** Objects the server refused (kept with their error). */
    public int objectsWithErrors;

    public void clear() {
        objectsSynced = 0;
        imagesSynced = 0;
        objectsWithErrors = 0;
    }
}
