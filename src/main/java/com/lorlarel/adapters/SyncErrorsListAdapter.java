/*
 * Shows sync error records in a ListView, one row per SyncErrorData. The syncerrorrow layout is
 * inflated only when no recycled view is supplied. The row's two text views are looked up once and
 * kept in a SyncErrorsListHolder stored as the view tag. Each call then fetches the record at its
 * position and lets the holder fill the header and the result message.
 */
package com.lorlarel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.dos.SyncErrorData;
import com.lorlarel.R;

import java.util.List;

public class SyncErrorsListAdapter extends ArrayAdapter<SyncErrorData> {

	private Activity 									context = null;
	private List<SyncErrorData> 			model = null;
	
	public SyncErrorsListAdapter(Activity context, ListView resultsListView, List<SyncErrorData> model) {
		
		super(context, R.layout.syncerrorrow, model);
							
		// The context is kept as an Activity because getView needs its layout inflater.
		this.context = context;
		this.model 	 = model;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		SyncErrorsListHolder holder = null;
		
		if(convertView == null) {
			
			LayoutInflater inflater 			= context.getLayoutInflater();
			convertView 									= inflater.inflate(R.layout.syncerrorrow, null);
			holder 												= new SyncErrorsListHolder();
			holder.header 								= (TextView)convertView.findViewById(R.id.sync_error_row_header);
			holder.resultMessage	 				= (TextView)convertView.findViewById(R.id.sync_error_row_result_message);
			
			convertView.setTag(holder);			
		}
		
		else {		
			holder = (SyncErrorsListHolder) convertView.getTag();
		}
		
		SyncErrorData server = model.get(position);		
		holder.populateFrom(context, server);
		return(convertView);
	}
}
