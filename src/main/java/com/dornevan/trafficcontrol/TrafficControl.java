package com.dornevan.trafficcontrol;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide signalling of milestones between screens and background jobs (for example the end of
 * a login). Each signal is counted per event id and wakes the threads waiting on this object.
 */
public final class TrafficControl {

    private static final TrafficControl INSTANCE = new TrafficControl();

    private final Map<Integer, Integer> signals = new HashMap<>();

    private TrafficControl() {
    }

    public static TrafficControl getInstance() {
        return INSTANCE;
    }

    /**
     * Records that the event happened once more and wakes the waiting threads.
     */
    public synchronized void signalEvent(int event) {
        Integer count = signals.get(event);
        signals.put(event, count == null ? 1 : count + 1);
        notifyAll();
    }
}
