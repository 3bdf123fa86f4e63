package com.dornevan.synchronization;

import android.util.Log;

/**
 * Process-wide report of the synchronization running in the foreground: each step is written to
 * the log, and an action stays open from a step that starts it until {@link #finishAction()}.
 */
public final class SyncReporter {

    private static final String TAG = "SyncReporter";
    private static final SyncReporter INSTANCE = new SyncReporter();

    private String currentAction;
    private boolean running;

    private SyncReporter() {
    }

    public static SyncReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Reports a step of the running action.
     */
    public void syncAction(String message) {
        syncAction(message, false);
    }

    /**
     * Reports a step; starting true opens a new action named by the message.
     */
    public synchronized void syncAction(String message, boolean starting) {
        if (starting) {
            currentAction = message;
            running = true;
        }
        Log.i(TAG, message);
    }

    /**
     * Closes the running action.
     */
    public synchronized void finishAction() {
        if (running) {
            Log.i(TAG, "finished: " + currentAction);
        }
        running = false;
        currentAction = null;
    }
}
