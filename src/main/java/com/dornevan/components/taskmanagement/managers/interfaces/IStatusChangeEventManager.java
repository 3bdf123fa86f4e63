/*
 * Declares one operation that takes a Status, a string-to-string parameter map and an Android
 * Context.
 */
package com.dornevan.components.taskmanagement.managers.interfaces;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.Status;

import java.util.Map;

public interface IStatusChangeEventManager {

    // Reports status change to server (publishing)
    public abstract void sendStatusChangeNotification(Status status, Map<String,String> params, Context context);

}
