/*
 * Holds, for one status-change history period, a comparison of task counts per status between the
 * current and the previous period. The constructor stores the period and seeds one TaskStats per
 * tracked status. Callers then fetch the list and call fillData on each entry to set the counts
 * and the percentage change.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class TaskStatusChangeHistoryPeriod {

	private final int ONE_HUNDRED = 100;
	
	private TaskStatusChangeHistory.TaskStatusChangePeriod period;
	
	/**
	 * The getter returns this list itself, not a copy, so fillData on its entries updates this
	 * period's data.
	 */
	private ArrayList<TaskStats> periodStats;
	

	public TaskStatusChangeHistoryPeriod(TaskStatusChangeHistory.TaskStatusChangePeriod period, Context context) {
		
		this.period = period;

		this.periodStats = new ArrayList<TaskStatusChangeHistoryPeriod.TaskStats>();

		// tracked statuses: READY, STARTED, REJECTED, SUSPENDED, CLOSED
		this.initStatus();
	}

	private void initStatus() {

		periodStats.add(new TaskStats(TaskStatus.READY));
		periodStats.add(new TaskStats(TaskStatus.STARTED));
		periodStats.add(new TaskStats(TaskStatus.REJECTED));
		periodStats.add(new TaskStats(TaskStatus.SUSPENDED));
		periodStats.add(new TaskStats(TaskStatus.CLOSED));
	}

	public TaskStatusChangeHistory.TaskStatusChangePeriod getPeriod() {
		return period;
	}


	public ArrayList<TaskStats> getPeriodStats() {
		return periodStats;
	}

	/**
	 * 
	 * Holds the stats of one task status: number of actual and previous
	 * tasks, variance (percentage) and an icon
	 * 
	 */
	public class TaskStats {

		private Status status;

		private int numActualTasks;
		private int numPreviousTasks;
		private int variance;
		private Drawable icone;

		/**
		 * Set true by fillData when no percentage can be formed; fillData never sets it back to
		 * false.
		 */
		private boolean noVariance = false;

		public TaskStats(char code) {
			// Null if the code is not among the resource-defined task status codes.
			this.status = TaskStatus.from(code);
		}
		
		public TaskStats(char code, Drawable icon) {
			this.status = TaskStatus.from(code);
			this.icone = icon;
		}

		/**
		 * Integer division truncates the percentage: 15 now against 10 before gives 1500/10 - 100
		 * = 50, 5 against 10 gives -(100 - 50) = -50, and 7 against 3 gives 233 - 100 = 133. Equal
		 * nonzero counts give 0, and a drop to zero gives -100. Zero before, including 0 and 0,
		 * sets noVariance and leaves variance unchanged. actualTasks * 100 overflows above about
		 * 21 million.
		 */
		public void fillData(int actualTasks, int previousTasks) {
			
			this.numActualTasks = actualTasks;
			this.numPreviousTasks = previousTasks;
			
			if (actualTasks == previousTasks) {

				if (actualTasks == 0) {
					this.setNoVariance(true);
					
				} else {
					variance = 0;
				}
			} else if (actualTasks > previousTasks) {

				if (previousTasks == 0) {
					
					this.setNoVariance(true);
					
				} else {
					variance = (actualTasks * ONE_HUNDRED / previousTasks) - ONE_HUNDRED;
				}
			} else {

				if (actualTasks == 0) {
					variance = -ONE_HUNDRED;
				} else {
					variance = ((ONE_HUNDRED - (actualTasks * ONE_HUNDRED
							/ previousTasks)) * -1);
				}
			}
		}

		public Status getStatus() {
			return status;
		}

		public void setStatus(Status status) {
			this.status = status;
		}

		public int getNumActualTasks() {
			return numActualTasks;
		}

		public void setNumActualTasks(int numActualTasks) {
			this.numActualTasks = numActualTasks;
		}

		public int getNumPreviousTasks() {
			return numPreviousTasks;
		}

		public void setNumPreviousTasks(int numPreviousTasks) {
			this.numPreviousTasks = numPreviousTasks;
		}

		public int getVariance() {
			return variance;
		}

		public void setVariance(int variance) {
			this.variance = variance;
		}

		public Drawable getIcone() {
			return icone;
		}

		public void setIcone(Drawable icone) {
			this.icone = icone;
		}

		public boolean isNoVariance() {
			return noVariance;
		}

		public void setNoVariance(boolean noVariance) {
			this.noVariance = noVariance;
		}
	}
}
