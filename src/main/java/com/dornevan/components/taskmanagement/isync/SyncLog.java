package com.dornevan.components.taskmanagement.isync;

import android.util.Log;

/**
 * Helper class to handle log
 */
public class SyncLog {
    
    /**
     * Public switch; logi writes whether or not it is set.
     */
    public final static boolean DBG = true;
    public final static String TAG = "GenericSync";
    
    /**
     * Add an information log.
     * 
     * @param tag
     * @param text
     */
    public static void logi(String tag, String text) {
        Log.i(tag, text);
    }
}
