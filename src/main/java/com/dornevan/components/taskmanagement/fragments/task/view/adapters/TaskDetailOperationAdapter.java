/*
 * ArrayAdapter for the task's timing rows (start date, end date, estimated time), one row per
 * TaskDetailOperationItem. A row is inflated only when the list view offers none to recycle. The
 * TaskDetailOperationHolder built for it is stored in the row's tag and reused, and every getView
 * call refills it from the item at that position.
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

public class TaskDetailOperationAdapter extends ArrayAdapter<TaskDetailOperationItem> {

	private ArrayList<TaskDetailOperationItem> model = new ArrayList<TaskDetailOperationItem>();
	private Activity context = null;
	private int layoutId = -1;

	public TaskDetailOperationAdapter(Context context, ListView listView, ArrayList<TaskDetailOperationItem> model) {
		super(context, R.layout.task_detail_when_row, model);

		this.layoutId = R.layout.task_detail_when_row;
		// This cast requires an Activity context, because getView uses its layout inflater.
		this.context = (Activity) context;
		this.model = model;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		TaskDetailOperationHolder holder = null;

		if (row==null) {
			LayoutInflater inflater = context.getLayoutInflater();
			row = inflater.inflate(layoutId, parent, false);

			holder = new TaskDetailOperationHolder(row);
			row.setTag(holder);
		} else {
			holder = (TaskDetailOperationHolder)row.getTag();
		}

		holder.populateFrom(model.get(position));

		return row;
	}
}
