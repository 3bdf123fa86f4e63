/*
 * Result object that adds the task ID and task number assigned by the service to the base result
 * fields. Clearing blanks the result strings and zeroes both numbers, and copying takes both
 * numbers from another instance of the same type.
 */
package com.dornevan.components.taskmanagement.dos.ws;

import java.util.Locale;

public class TaskSetWebServiceResult extends BaseWebServiceResult {
	private int assignedTaskID;
	private int assignedTaskNumber; 
	
	/**
	 * @return the assignedTaskID
	 */
	public int getAssignedTaskID() {
		return assignedTaskID;
	}

	/**
	 * @param assignedTaskID the assignedTaskID to set
	 */
	public void setAssignedTaskID(int assignedTaskID) {
		this.assignedTaskID = assignedTaskID;
	}

	/**
	 * @return the assignedTaskNumber
	 */
	public int getAssignedTaskNumber() {
		return assignedTaskNumber;
	}

	/**
	 * @param assignedTaskNumber the assignedTaskNumber to set
	 */
	public void setAssignedTaskNumber(int assignedTaskNumber) {
		this.assignedTaskNumber = assignedTaskNumber;
	}

	@Override
	protected void doCopy(BaseWebServiceResult base) {
		// The cast requires base to be a TaskSetWebServiceResult; any other subclass throws
		// ClassCastException.
		TaskSetWebServiceResult result = (TaskSetWebServiceResult)base;
		this.assignedTaskID = result.getAssignedTaskID();
		this.assignedTaskNumber = result.getAssignedTaskNumber();
	}

	@Override
	public boolean isSuccess() {
		// Only "success" in any case counts here, so "ok", which the comment result accepts,
		// returns false for this result.
		return (this.getResult() != null && this.getResult().toLowerCase(Locale.US).equals("success"));
	}

	@Override
	public void doClear() {
		// After a clear, an ID or number of 0 is indistinguishable from a real assigned value of
		// 0.
		this.setResult("");
		this.setResultMessage("");
		this.setAssignedTaskID(0);
		this.setAssignedTaskNumber(0);
	}
}
