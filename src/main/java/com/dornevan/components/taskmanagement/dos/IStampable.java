package com.dornevan.components.taskmanagement.dos;

/**
 * Interface representing entities able to be stamped
 */
public interface IStampable {

	/**
	 * Stored as a plain long. This interface sets no rule on its unit.
	 */
	public long getLastUpdateStamp();
	
	public void setLastUpdateStamp(long lastUpdateStamp);
}
