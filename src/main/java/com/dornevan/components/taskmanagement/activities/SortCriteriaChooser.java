/*
 * Shows a single-choice dialog of every task list sort criterion, checks the one the activity
 * currently uses, and passes the picked criterion back to the activity.
 */
package com.dornevan.components.taskmanagement.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.TaskListSortCriteria;

public class SortCriteriaChooser {
	
    private TodoTaskListActivity parent;
	public SortCriteriaChooser(TodoTaskListActivity parent){
		this.parent = parent;
		
	}

	public void choose(){
		
		final TaskListSortCriteria[] crits = TaskListSortCriteria.values();
    	final int length = crits.length;
    	// Stays -1, leaving nothing checked, when the activity's current criterion matches none of
    	// the values.
    	int currentlySelectedInt = -1;
    	
    	final CharSequence strings[] = new CharSequence[length];
    	// Entries follow the enum's declaration order, so dialog item i is crits[i].
    	for (int i = 0; i < length; i++) {
        	strings[i] = crits[i].getLocalizedDescription(parent);
        	
        	if (crits[i] == parent.getTaskListSortCriteria()){
        		currentlySelectedInt = i;
        	}
    	}
    	
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(parent);
    	builder.setTitle(parent.getResources().getString(R.string.sort_order_title));
    	builder.setSingleChoiceItems(strings, currentlySelectedInt,new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	    	// The activity is told of the choice before the dialog is dismissed.
    	    	parent.sortCriteriaChoosed(crits[item]);
    	    	dialog.dismiss();
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    	
	}
	
	
}
