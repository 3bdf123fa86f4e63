/*
 * Starts and stops listeners and sends one event or the stored backlog, each with a Context; both
 * sends return a boolean.
 */
package com.pelsavan.interfaces;

import android.content.Context;

import com.pelsavan.dos.Event;

public interface IEventRelayer{
    void startListeners(Context context);
    void stopListeners(Context context);
    boolean sendEvent(Event event,Context context);
    boolean sendBackLog(Context context);
}
