/*
 * Contract for getting and setting a status and a short percentage-done value, implemented here by
 * the owner and resource engines.
 */
package com.dornevan.components.taskmanagement.engine;

import com.dornevan.components.taskmanagement.dos.Status;

public interface IManageableFieldEngine {
	public Status getStatus();
	public void setStatus(Status status);
	public void setPercentageDone(short percentage);
	public short getPercentageDone();	
}
