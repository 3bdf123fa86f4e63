package com.dornevan.components.taskmanagement.isync.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dornevan.components.taskmanagement.isync.SyncLog;
import com.dornevan.components.taskmanagement.isync.adapters.UserStatesSyncAdapter;

/**
 * Define a Service that returns an IBinder for the
 * sync adapter class, allowing the sync adapter framework to call
 * onPerformSync().
 */
public class UserStatesSyncService extends Service {

    /**
     * Every sync service here uses this same tag, so its log entries don't name the service.
     */
    private static final String TAG = "SyncService";
    /**
     * One adapter per process, reused by later instances of this service; onDestroy never clears
     * it.
     */
    private static UserStatesSyncAdapter sSyncAdapter = null;

    private static final Object sSyncAdapterLock = new Object();

    /*
     * Instantiate the sync adapter object.
     */

    @Override
    public void onCreate() {
        super.onCreate();
        SyncLog.logi(TAG, "Service created");
        // The check and the creation both happen under the lock, so at most one adapter is ever
        // built.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                // The application context is used because the adapter outlives this service
                // instance.
                sSyncAdapter = new UserStatesSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncLog.logi(TAG, "Service destroyed");
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the SyncAdapter
         * constructors call super()
         */
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
