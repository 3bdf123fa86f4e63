/*
 * Records one failed attempt to relay an event. The constructor that takes an event captures the
 * time, the event's local id, its toString text and the relayer's result. The no-argument
 * constructor lets RelayingErrorDB fill the fields from a row.
 */
package com.pelsavan.dos;

import java.util.Calendar;

public class RelayingError {
	private long localId;
	private long timestamp;
	private long eventLocalId;
	private String eventData;
	private String errorData;

	public RelayingError() {
	}

	public RelayingError(Event event, String commServerRelayerResponse) {
		// Whole seconds since the epoch, e.g. 90500 ms gives 90.
		timestamp = Calendar.getInstance().getTimeInMillis()
				/ 1000L;

		// The event must already hold its localId from the insert for this link back to its row to
		// work.
		eventLocalId = event.getLocalId();
		eventData = event.toString();
		this.errorData = commServerRelayerResponse;
	}

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getEventLocalId() {
		return eventLocalId;
	}

	public void setEventLocalId(long eventLocalId) {
		this.eventLocalId = eventLocalId;
	}

	public String getEventData() {
		return eventData;
	}

	public void setEventData(String eventData) {
		this.eventData = eventData;
	}

	public String getErrorData() {
		return errorData;
	}

	public void setErrorData(String errorData) {
		this.errorData = errorData;
	}
}
