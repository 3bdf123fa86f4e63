/*
 * Keeps the last sync time per content authority in process memory and can fill it from the server
 * clock. setServerSyncData loads the server epoch and stores it under the authority, while
 * getLastSync reads it back and gives 0 for any authority never set.
 */
package com.dornevan.components.taskmanagement.isync;

import android.content.Context;

import com.dornevan.dal.ServerDateEpoch;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.web.QuatenusWSReader;
import com.dornevan.web.QuatenusWSUtils;

import java.util.HashMap;
import java.util.Map;

public class LastSyncDate
{
    /**
     * Shared static state; nothing is persisted, so the values are gone when the process ends.
     */
    private static Map<String, Long> lastSync = new HashMap<>();

    public static void setLastSyncDate(String authority, long newSyncDate)
    {
        lastSync.put(authority, newSyncDate);
    }

    /**
     * Scans the keys and skips null ones, so a null or unknown authority yields 0.
     */
    public static long getLastSync(String authority)
    {
        for (String key : lastSync.keySet()) {
            if (key != null && key.equals(authority)) {
                return lastSync.get(authority);
            }
        }
        return 0L;
    }

    public static void setServerSyncData(Context context, String authority)
    {
        QuatenusWSUtils.OnWebServiceResultError wsError = new QuatenusWSUtils.OnWebServiceResultError();
        ServerDateEpoch date = new ServerDateEpoch();

        QuatenusWSReader.loadServerDateEpoch(context, ApplicationPreferences.getInstance(context), date, wsError);

        // After a failed call the earlier value for the authority stays unchanged.
        if (!wsError.isSuccess()) {
            return;
        }

        LastSyncDate.setLastSyncDate(authority, date.getEpochDateTime());
    }
}
