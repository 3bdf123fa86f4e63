/*
 * Binds task items to the rows of a ListView and highlights at most one row as selected. getView
 * inflates the row layout only when no recycled view is supplied and caches a
 * QuatenusTaskListHolder in the view's tag. It then passes the item and a selected flag to that
 * holder.
 */
package com.lorlarel.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlarel.R;
import com.lorlarel.dal.QuatenusTaskListItem;

import java.util.ArrayList;

public class QuatenusTaskListAdapter extends ArrayAdapter<QuatenusTaskListItem> {

	private ArrayList<QuatenusTaskListItem> model = new ArrayList<QuatenusTaskListItem>();
	private Activity 						context = null;
	private int 									layoutId = -1;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int 									selectedPosition = -1;
	
	public QuatenusTaskListAdapter(Context context, int resource,			
																 ListView taskListView,
														     ArrayList<QuatenusTaskListItem> model) {
		super(context, resource, model);
		this.layoutId = resource;
		// The cast requires an Activity, because getView uses its layout inflater.
		this.context = (Activity)context;
		this.model = model;		
	}
	
	public QuatenusTaskListAdapter(Context context, ListView taskListView,
													     ArrayList<QuatenusTaskListItem> model) {
		super(context, R.layout.taskviewrow, model);
		this.layoutId = R.layout.taskviewrow;
		this.context = (Activity)context;
		this.model = model;		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		QuatenusTaskListHolder holder = null;		
				
		if(convertView == null) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			convertView 						= inflater.inflate(layoutId, parent, false);
			holder 									= new QuatenusTaskListHolder(convertView);			
			convertView.setTag(holder);			
		}
				
		else
			holder = (QuatenusTaskListHolder) convertView.getTag();
		
		boolean selected = (position == selectedPosition) ? true : false; 
		
		QuatenusTaskListItem item = model.get(position);		
		holder.populateFrom(selected, item);
		
		return(convertView);
		
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Redrawing every row lets the old row lose its highlight and the new row gain it.
		notifyDataSetChanged();
	}

}
