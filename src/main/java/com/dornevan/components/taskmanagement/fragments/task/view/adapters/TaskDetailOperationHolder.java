/*
 * Keeps the three text views of a timing row and fills them from a TaskDetailOperationItem,
 * rendering start date, end date and estimated time as HTML.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;

public class TaskDetailOperationHolder {

	private TextView startDate = null;
	private TextView endDate = null;
	private TextView estimatedTime = null;

	public TaskDetailOperationHolder(View row) {
		this.startDate = (TextView) row.findViewById(R.id.view_start_date_info);
		this.endDate = (TextView) row.findViewById(R.id.view_end_date_info);
		this.estimatedTime = (TextView) row.findViewById(R.id.view_time_info);
	}

	public void populateFrom(TaskDetailOperationItem so)
	{
		// Each value is parsed as HTML, so markup in the strings is formatted rather than shown as
		// literal text.
		this.startDate.setText(Html.fromHtml(so.getStartDate()));
		this.endDate.setText(Html.fromHtml(so.getEndDate()));
		this.estimatedTime.setText(Html.fromHtml(so.getEstimatedTime()));
	}
}
