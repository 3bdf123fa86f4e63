package com.dornevan.dal;

/**
 * The server's current date as epoch seconds (UTC), filled in by
 * QuatenusWSReader.loadServerDateEpoch. It stays 0 until a date has been read, so a failed read
 * gives 0 ("never synchronized") rather than a device-clock value.
 */
public class ServerDateEpoch {

	private long epochDateTime;

	public ServerDateEpoch() {
	}

	/** Server date in epoch seconds, or 0 when none has been read. */
	public long getEpochDateTime() {
		return epochDateTime;
	}

	public void setEpochDateTime(long epochDateTime) {
		this.epochDateTime = epochDateTime;
	}

	@Override
	public String toString() {
		return Long.toString(epochDateTime);
	}
}
