/*
 * ArrayAdapter for header rows using a view-holder pattern. A new row is inflated from the
 * configured layout and gets a TaskDetailHeaderHolder as its plain tag; recycled rows reuse that
 * holder. One constructor defaults to task_detail_header_row, and the other takes any layout that
 * contains the ids the holder looks up.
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

public class TaskDetailHeaderAdapter extends ArrayAdapter<TaskDetailHeaderItem> {
	private ArrayList<TaskDetailHeaderItem> model = new ArrayList<TaskDetailHeaderItem>();
	private Activity context = null;
	private int layoutId = -1;
	
	public TaskDetailHeaderAdapter(Context context, int layoutId, ListView list, ArrayList<TaskDetailHeaderItem> model) {
		super(context, layoutId, model);
		this.layoutId = layoutId;
		// The context is cast to Activity to get its layout inflater, so any other Context type
		// throws ClassCastException here.
		this.context = (Activity)context;
		this.model = model;	
	}
	
	public TaskDetailHeaderAdapter(Context context, ListView list, ArrayList<TaskDetailHeaderItem> model) {
		super(context, R.layout.task_detail_header_row, model);
		
		this.layoutId = R.layout.task_detail_header_row;
		
		this.context = (Activity)context;
		this.model = model;	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		TaskDetailHeaderHolder holder = null;
				
		if (convertView == null) {
			 
			LayoutInflater inflater = context.getLayoutInflater();
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new TaskDetailHeaderHolder(convertView);			
			convertView.setTag(holder);
		} else {
			// Every row here comes from the same layout, so a recycled view already carries a
			// holder.
			holder = (TaskDetailHeaderHolder)convertView.getTag();
		}
				
		holder.populateFrom(model.get(position));		
		return convertView;	
	}
}
