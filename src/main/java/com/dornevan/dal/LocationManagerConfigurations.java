package com.dornevan.dal;

/**
 * Location request settings an application can give instead of the defaults: the minimum time
 * between updates in milliseconds and the minimum distance in meters.
 */
public class LocationManagerConfigurations {

	private long minTimeMillis;
	private float minDistanceMeters;

	public long getMinTimeMillis() {
		return minTimeMillis;
	}

	public void setMinTimeMillis(long minTimeMillis) {
		this.minTimeMillis = minTimeMillis;
	}

	public float getMinDistanceMeters() {
		return minDistanceMeters;
	}

	public void setMinDistanceMeters(float minDistanceMeters) {
		this.minDistanceMeters = minDistanceMeters;
	}
}
