/*
 * Holds one event as it moves between EventRelayer, the events table and the server relayer. A
 * latitude and longitude that are both 0.0 mean there is no position yet, which is when
 * EventRelayer looks one up. localId is the row id returned by the insert.
 */
package com.pelsavan.dos;

public class Event {

	private long localId;
	/**
	 * Defaults of 0.0 serve as the no-position marker.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private int eventNumber;
	/**
	 * Milliseconds since the epoch, set when the event is sent.
	 */
	private long eventDate;
	private String extraData;
	private boolean sent;
	/**
	 * Seconds since the epoch of the last successful send.
	 */
	private long lastSentDate;
	/**
	 * EventsDB neither writes nor reads this field.
	 */
	private String userID;

	public int getEventNumber() {
		return eventNumber;
	}

	public void setEventNumber(int eventNumber) {
		this.eventNumber = eventNumber;
	}

	public long getEventDate() {
		return eventDate;
	}

	public void setEventDate(long eventDate) {
		this.eventDate = eventDate;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	public long getLastSentDate() {
		return lastSentDate;
	}

	public void setLastSentDate(long lastSentDate) {
		this.lastSentDate = lastSentDate;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	

	@Override
	public String toString() {
		// This text is logged on failure and stored as the event snapshot in RelayingError.
		return String
				.format("Event [localId=%s, latitude=%s, longitude=%s, eventNumber=%s, eventDate=%s, extraData=%s, sent=%s, lastSentDate=%s, userID=%s]",
						localId, latitude, longitude, eventNumber, eventDate,
						extraData, sent, lastSentDate, userID);
	}

}
