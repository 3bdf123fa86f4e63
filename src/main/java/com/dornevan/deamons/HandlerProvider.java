package com.dornevan.deamons;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one background Handler per owner class. Each owner gets its own HandlerThread, created
 * on first request and kept for the life of the process, so work posted by different owners never
 * waits on each other and never runs on the main thread.
 */
public class HandlerProvider {

    private static HandlerProvider INSTANCE;

    public static HandlerProvider get() {
        if (INSTANCE == null) {
            synchronized (HandlerProvider.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HandlerProvider();
                }
            }
        }
        return INSTANCE;
    }

    private final Map<String, Handler> mHandlers = new HashMap<>();

    private HandlerProvider() {
    }

    public synchronized Handler getHandler(Class<?> owner) {
        String name = owner.getName();
        Handler handler = mHandlers.get(name);
        if (handler == null) {
            HandlerThread thread = new HandlerThread(owner.getSimpleName());
            thread.start();
            handler = new Handler(thread.getLooper());
            mHandlers.put(name, handler);
        }
        return handler;
    }
}
