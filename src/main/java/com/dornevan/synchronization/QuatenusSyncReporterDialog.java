package com.dornevan.synchronization;

/**
 * The synchronization report of a screen. A screen that can synchronize on request implements
 * {@link ISyncPerformer}.
 */
public final class QuatenusSyncReporterDialog {

    private QuatenusSyncReporterDialog() {
    }

    /**
     * A screen that starts a full synchronization.
     */
    public interface ISyncPerformer {
        /** Starts the synchronization. */
        void performSync();

        /** How many steps the synchronization reports, for its progress. */
        int getSteps();
    }
}
