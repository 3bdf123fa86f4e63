/*
 * ArrayAdapter that shows task notes in a ListView, one row per TaskDetailNotesItem. getView
 * inflates the notes row layout only when no recycled row is offered, and keeps a
 * TaskDetailNotesHolder in the row's tag. Every call refills that holder from the item at the
 * requested position. The context must be an Activity because getView uses its layout inflater.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornevan.components.taskmanagement.R;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailNotesAdapter extends ArrayAdapter<TaskDetailNotesItem> {

	private List<TaskDetailNotesItem> model = new ArrayList<>();
	private Activity context = null;
	private int layoutId = -1;

	public TaskDetailNotesAdapter(Context context, ListView listView, List<TaskDetailNotesItem> model) {
		super(context, R.layout.task_detail_notes_row, model);

		this.layoutId = R.layout.task_detail_notes_row;
		this.context = (Activity) context;
		this.model = model;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		TaskDetailNotesHolder holder = null;

		if (row==null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutId, parent, false);

			holder = new TaskDetailNotesHolder(row);
			// The tag lets a recycled row return its holder without looking up its views again.
			row.setTag(holder);
		} else {
			holder = (TaskDetailNotesHolder)row.getTag();
		}

		holder.populateFrom(model.get(position));

		return row;
	}
}
