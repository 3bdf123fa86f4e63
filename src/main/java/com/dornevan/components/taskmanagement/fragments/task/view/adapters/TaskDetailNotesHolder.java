package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;

public class TaskDetailNotesHolder {

	private TextView notes = null;

	public TaskDetailNotesHolder(View row) {
		this.notes = (TextView) row.findViewById(R.id.view_notes_info);
	}

	public void populateFrom(TaskDetailNotesItem so)
	{
		// Null notes clear the previous text, which on a recycled row belongs to the
		// earlier item.
		if (so.getNotes() != null) {
			this.notes.setText(Html.fromHtml(so.getNotes()));
		} else {
			this.notes.setText("");
		}
	}
}
