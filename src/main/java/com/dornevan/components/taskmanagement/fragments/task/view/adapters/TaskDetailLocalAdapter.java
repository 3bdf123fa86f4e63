/*
 * ArrayAdapter that shows location rows in a ListView. When no recycled row is offered, getView
 * inflates the row layout through data binding and stores a TaskDetailLocalHolder in the row's
 * tag. On every call the holder fills the row from the item at the requested position.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

import java.util.ArrayList;

public class TaskDetailLocalAdapter extends ArrayAdapter<TaskDetailLocalItem> {

	private ArrayList<TaskDetailLocalItem> model = new ArrayList<TaskDetailLocalItem>();
	private Activity context = null;
	private int layoutId = -1;

	public TaskDetailLocalAdapter(Context context, ListView listView, ArrayList<TaskDetailLocalItem> model) {
		super(context, R.layout.task_detail_where_row, model);

		this.layoutId = R.layout.task_detail_where_row;
		// The context must be an Activity, because getView uses its layout inflater; any other
		// context makes this cast throw a ClassCastException.
		this.context = (Activity) context;
		this.model = model;
	}

	@NonNull
	public View getView(final int position, View convertView, @NonNull ViewGroup parent)
	{
		View row = convertView;
		TaskDetailLocalHolder holder = null;

		if (row==null) {
			ViewDataBinding binding = DataBindingUtil.inflate(context.getLayoutInflater(), layoutId, parent, false);
			row = binding.getRoot();
			holder = new TaskDetailLocalHolder(row);
			row.setTag(holder);
		} else {
			holder = (TaskDetailLocalHolder)row.getTag();
		}

		holder.populateFrom(model.get(position));

		return row;
	}

}
