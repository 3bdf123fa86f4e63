package com.dornevan.components.taskmanagement.dos;

import com.dornevan.preferences.interfaces.ISynchronizationPreferences;

/**
 * TaskManagement synchronization preferences
 */
public class TaskManagementSynchronizationPreferences implements ISynchronizationPreferences {

	/**
	 * One day in milliseconds. The setter stores its argument exactly as given, with no unit
	 * conversion.
	 */
	private long globalDataSynchronizationTimeLapseInMillis = 60 * 60 * 24 * 1000L;

	/**
	 * Sets the time for global data last synchronization time lapse
	 */
	@Override
	public void setGlobalDataSynchronizationTimeLapseInMillis(long seconds) {
		this.globalDataSynchronizationTimeLapseInMillis = seconds;
	}

	/**
	 * Gets the time for global data last synchronization time lapse
	 */
	@Override
	public long getGlobalDataSynchronizationTimeLapseInMillis() {
		return this.globalDataSynchronizationTimeLapseInMillis;
	}

	/**
	 * Both key-based methods always throw UnsupportedOperationException, so callers must not use
	 * per-key sync times with this class.
	 */
	@Override
	public void setSynchronizationTimeForObjectWithKey(String key, Long seconds) {
		throw new UnsupportedOperationException("Não implementado");
	}

	@Override
	public long getSynchronizationTimeForObjectWithKey(String key) {
		throw new UnsupportedOperationException("Não implementado");
	}
}
