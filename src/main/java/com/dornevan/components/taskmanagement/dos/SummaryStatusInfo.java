package com.dornevan.components.taskmanagement.dos;

import android.view.View;

/**
 * Whether the summary of the task list row at a position is open, and the row's view.
 */
public class SummaryStatusInfo {

	private boolean open;
	private int position;
	private View view;

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
