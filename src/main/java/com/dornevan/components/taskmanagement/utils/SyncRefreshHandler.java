/*
 * Polls on the main thread once a second until no sync is active for the authorities a subclass
 * supplies, then calls onSyncDone once. start clears pending checks, optionally triggers a
 * refresh, and posts the first check.
 */
package com.dornevan.components.taskmanagement.utils;

import android.os.Handler;
import android.os.Looper;

import com.dornevan.components.taskmanagement.isync.SyncUtils;

public abstract class SyncRefreshHandler implements Runnable {

	private static final int CHECK_DELAY = 1000;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public void start() {
		this.start(true);
	}

	public void start(boolean checkUpdates) {
		// Drops any earlier polling, so only one chain of checks is running.
		destroy();

		if (checkUpdates)
			SyncUtils.TriggerRefresh(getSyncAuthorities());

		handler.removeCallbacks(this);
		handler.postDelayed(this, CHECK_DELAY);
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void run() {
		if (isSyncing())
			handler.postDelayed(this, CHECK_DELAY);
		else
			onSyncDone();
	}

	public boolean isSyncing() {
		return SyncUtils.isAnySyncActive(getSyncAuthorities());
	}

	protected abstract String[] getSyncAuthorities();
	protected abstract void onSyncDone();
}
