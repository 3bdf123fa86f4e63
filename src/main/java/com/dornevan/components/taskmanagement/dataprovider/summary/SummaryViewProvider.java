package com.dornevan.components.taskmanagement.dataprovider.summary;

import android.content.Context;
import android.view.View;

import com.dornevan.components.taskmanagement.adpaters.TodoListItemAdapter;
import com.dornevan.components.taskmanagement.dos.DataPerspective;
import com.dornevan.components.taskmanagement.dos.Task;

/**
 * View provider that relies on the input perspective to display the correct information.
 * 
 */
public class SummaryViewProvider {
	
	/**
	 * Private so that the only instance is the one handed out by getInstance.
	 */
	private SummaryViewProvider(){
		
	}
	
	/**
	 * The holder class is initialised on the first getInstance call, and JVM class initialisation
	 * creates exactly one instance even across threads.
	 */
	private static class SummaryViewProviderHolder{
		public static final SummaryViewProvider instance = new SummaryViewProvider();
	}
	
	public static SummaryViewProvider getInstance(){
		return SummaryViewProviderHolder.instance;
	}
	
	
	/**
	 * Build the summary view
	 * @param dataPerspective
	 * @param task
	 * @param todoListItemAdapter
	 * @param context
	 */
	public View getSummaryView(DataPerspective dataPerspective, Task task, TodoListItemAdapter todoListItemAdapter,Context context){
		
		// A fresh provider is built on every call, so no view state is shared between summaries. A
		// null perspective throws NullPointerException here.
		switch (dataPerspective) {
			case WHAT:
				return new TaskWhatSummaryViewProvider().getSummaryView(task, todoListItemAdapter,context);
			case WHO:
				return new TaskWhoSummaryViewProvider().getSummaryView(task, todoListItemAdapter,context);
			case WHERE:
				return new TaskWhereSummaryViewProvider().getSummaryView(task, todoListItemAdapter,context);				
			default:
				break;
		}		
		
		// If we got here no perspective was found, so default to "What"
		return new TaskWhatSummaryViewProvider().getSummaryView(task, todoListItemAdapter,context);
	}

}
