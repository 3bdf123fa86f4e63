package com.dornevan.preferences.interfaces;

/**
 * Synchronization timing settings of a module. The global lapse is the minimum time between two
 * synchronizations of the module's global data; the keyed values hold the same for single objects.
 */
public interface ISynchronizationPreferences {

    void setGlobalDataSynchronizationTimeLapseInMillis(long seconds);

    long getGlobalDataSynchronizationTimeLapseInMillis();

    void setSynchronizationTimeForObjectWithKey(String key, Long seconds);

    long getSynchronizationTimeForObjectWithKey(String key);
}
