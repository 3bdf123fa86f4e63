/*
 * Marks the start and end of a task search on the task list screen, doing its work in the
 * AsyncTask UI callbacks. onPreExecute shows a searching message and turns on fast scroll for the
 * list, the background step returns at once, and onPostExecute clears the activity's searching
 * flag.
 */
package com.dornevan.components.taskmanagement.activities;

import android.os.AsyncTask;
import android.widget.ListView;

import com.dornevan.components.taskmanagement.R;

public class SearchTasks extends AsyncTask<Void, Void, Void>{

	private TodoTaskListActivity parent;
	
	public SearchTasks(TodoTaskListActivity parent){
		this.parent = parent;
	}
	
	
	@Override
	protected void onPreExecute() {
		if (!parent.isFinishing()){
			String id = Thread.currentThread().getName();
			Thread.currentThread().setName("SearchTasks");
			parent.changeInformationText(parent.getString(R.string.list_searching),true);
			ListView view = parent.getTodoListViews();
			if (view != null){
				view.setFastScrollEnabled(true);
			}			
			Thread.currentThread().setName(id);
		}
	}
	

	@Override
	protected Void doInBackground(Void... params){
		return null;
	}
	
	@Override
	protected void onPostExecute(Void arg){
		// Runs even when the activity is finishing, unlike onPreExecute.
		parent.setSearching(false);
	}
	
}
