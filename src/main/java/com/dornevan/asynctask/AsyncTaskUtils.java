package com.dornevan.asynctask;

import android.os.AsyncTask;

/**
 * Helpers for AsyncTask handles that may be null.
 */
public final class AsyncTaskUtils {

    private AsyncTaskUtils() {
    }

    /**
     * Cancels every given task that is not null and not finished yet.
     */
    public static void cancel(boolean mayInterruptIfRunning, AsyncTask<?, ?, ?>... tasks) {
        if (tasks == null) {
            return;
        }
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(mayInterruptIfRunning);
            }
        }
    }
}
