package com.dornevan.components.taskmanagement.dos;

/**
 * One status change of a task as reported by the server: the new status, who set it and when (epoch
 * seconds). Rows are counted per period for the statistics.
 */
public class TaskStatusChangeHistory {

	/**
	 * Calendar periods the statistics are counted over.
	 */
	public enum TaskStatusChangePeriod {
		DAY, WEEK, MONTH, YEAR
	}

	private long actionDateAsEpoch;
	private int actionUserId;
	private String actionUserName;
	private int companyId;
	private int taskId;
	private Status status;

	public long getActionDateAsEpoch() {
		return actionDateAsEpoch;
	}

	public void setActionDateAsEpoch(long actionDateAsEpoch) {
		this.actionDateAsEpoch = actionDateAsEpoch;
	}

	public int getActionUserId() {
		return actionUserId;
	}

	public void setActionUserId(int actionUserId) {
		this.actionUserId = actionUserId;
	}

	public String getActionUserName() {
		return actionUserName;
	}

	public void setActionUserName(String actionUserName) {
		this.actionUserName = actionUserName;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return String.format(
				"TaskStatusChangeHistory [taskId=%s, companyId=%s, status=%s, actionDateAsEpoch=%s, actionUserId=%s, actionUserName=%s]",
				taskId, companyId, status, actionDateAsEpoch, actionUserId, actionUserName);
	}
}
