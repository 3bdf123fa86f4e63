/*
 * Mutable record of one queued synchronization: id, type, text, result, an epoch-based date, an
 * error counter and three generic work ids. The constructor runs reset, so a new instance starts
 * with type TASK, empty text and result, and a date of -1. Everything else keeps Java's zero
 * defaults.
 */
package com.dornevan.components.taskmanagement.dos;

public class PendingSynchronization {
	private int id;
	private SynchornizationType type;
	private String text;

	public SynchornizationType getType() {
		return type;
	}
	public void setType(SynchornizationType type) {
		this.type = type;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public long getEpochSynchronizationDate() {
		return epochSynchronizationDate;
	}
	public void setEpochSynchronizationDate(long epochSynchronizationDate) {
		this.epochSynchronizationDate = epochSynchronizationDate;
	}

	private String result;
	private long epochSynchronizationDate;

	public PendingSynchronization() {
		reset();
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSynchronizationErrors() {
		return synchronizationErrors;
	}
	public void setSynchronizationErrors(int synchronizationErrors) {
		this.synchronizationErrors = synchronizationErrors;
	}
	/**
	 * The three work ids carry no fixed meaning here; the second is a long, the others ints.
	 */
	private int workId1;
	private long workId2;
	private int workId3;
	private int synchronizationErrors;

	/**
	 * Only the constructor calls this. The id, work ids and error counter are not touched and stay
	 * at 0.
	 */
	private void reset() {

		type = SynchornizationType.TASK;
		text = "";
		result = "";

		// Starts at -1 rather than 0 as the initial date value.
		epochSynchronizationDate = -1;
	}
	public int getWorkId1() {
		return workId1;
	}
	public void setWorkId1(int workId1) {
		this.workId1 = workId1;
	}
	public int getWorkId3() {
		return workId3;
	}
	public void setWorkId3(int workId3) {
		this.workId3 = workId3;
	}
	public long getWorkId2() {
		return workId2;
	}
	public void setWorkId2(long workId2) {
		this.workId2 = workId2;
	}

}
