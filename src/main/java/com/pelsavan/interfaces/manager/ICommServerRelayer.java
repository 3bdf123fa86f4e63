/*
 * Sends one event to the communication server and returns the text of the latest result.
 */
package com.pelsavan.interfaces.manager;

import android.content.Context;

import com.pelsavan.dos.Event;

public interface ICommServerRelayer {
    boolean sendEventToCommServer(Event event, Context context);
    String getResult();
}
