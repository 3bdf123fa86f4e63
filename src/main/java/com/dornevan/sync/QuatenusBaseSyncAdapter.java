package com.dornevan.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.dornevan.utils.LogUtils;
import com.dornevan.web.QuatenusWSUtils;

/**
 * Base of the app's sync adapters. The framework calls onPerformSync, which runs the adapter's
 * own onPerformSyncQuatenus unless the adapter asks to abort. Each adapter serves one authority
 * (getUriSyncAdapter) and is also the web service listener of the calls it makes.
 */
public abstract class QuatenusBaseSyncAdapter extends AbstractThreadedSyncAdapter implements QuatenusWSUtils.onWebServiceResult {

    private static final String TAG = "QuatenusBaseSyncAdapter";

    public QuatenusBaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    public QuatenusBaseSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /**
     * The content authority this adapter synchronizes, e.g. "com.lorlarel.tasks".
     */
    protected abstract String getUriSyncAdapter();

    /**
     * Periodic sync interval of the adapter, in seconds.
     */
    protected abstract long getSyncFrequency();

    /**
     * Whether log() writes to the debug log.
     */
    protected abstract boolean showDebugLogs();

    /**
     * Lets an adapter skip a run; true aborts it before onPerformSyncQuatenus.
     */
    protected abstract boolean abortSyncCustom();

    /**
     * The adapter's synchronization work.
     */
    public abstract void onPerformSyncQuatenus(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult);

    public String getAuthority() {
        return getUriSyncAdapter();
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        if (abortSyncCustom()) {
            log("Sync aborted: " + authority);
            return;
        }
        log("Sync started: " + authority);
        try {
            onPerformSyncQuatenus(account, extras, authority, provider, syncResult);
        } catch (RuntimeException e) {
            // A failing run is counted as an error of this sync; the framework retries it later.
            LogUtils.printException(e);
            syncResult.stats.numIoExceptions++;
        }
        log("Sync finished: " + authority);
    }

    /**
     * Tells observers of content://&lt;package&gt;/&lt;authority&gt; (registered with descendants) about
     * the adapter's progress, e.g. notifyChange("main", "finish") notifies
     * content://&lt;package&gt;/&lt;authority&gt;/main/finish.
     */
    protected void notifyChange(String part, String state) {
        Uri uri = Uri.parse("content://" + getContext().getPackageName() + "/").buildUpon()
                .appendPath(getAuthority())
                .appendPath(part)
                .appendPath(state)
                .build();
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    protected void log(String message) {
        if (showDebugLogs()) {
            Log.d(TAG, getUriSyncAdapter() + ": " + message);
        }
    }

    @Override
    public void onError(String message) {
        log("Error: " + message);
    }

    @Override
    public void onFinish(boolean success, String message) {
    }

    @Override
    public void secureConnectStarted() {
    }

    @Override
    public void secureConnectFinished() {
    }

    @Override
    public boolean hasIssueToInform() {
        return getIssueToInform() != null;
    }

    @Override
    public void informSecurityIssue(String issue) {
        log("Security issue: " + issue);
    }

    @Override
    public void clearListener() {
    }
}
