/*
 * Builds the "What" summary view of a task: its priority, work order, notes and a percentage-done
 * indicator, and lets the user edit that percentage. Clicking the indicator opens a
 * PercentageEditorDialog that reports back through onPercentageChanged on this instance. That
 * method debounces changes on a Handler, then saves the task through TaskManager and publishes a
 * refresh on the Broker. The instance keeps the task and context from its first getSummaryView
 * call, and its Handler field requires it to be built on a thread with a Looper.
 */
package com.dornevan.components.taskmanagement.dataprovider.summary;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dornevan.broker.Broker;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.adpaters.TodoListItemAdapter;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.engine.ResourceManageableFieldEngine;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.utils.TaskUtils;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.MessageBox;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.bravaren.PercentageEditor;
import com.bravaren.PercentageEditorDialog;
import com.bravaren.PercentageIndicator;

public class TaskWhatSummaryViewProvider extends AbstractSummaryViewProvider implements IPerspectiveViewProvider,PercentageEditor.IPercentageChanged{

	/**
	 * Set by the first getSummaryView call only; the click listener and the delayed save read
	 * these fields rather than the call's arguments.
	 */
	private Context context;
	private Task task;
	private PercentageIndicator percentageIndicator;
	private TextView percentageIndicatorLabel;
	
	private static final boolean DBG = false;
	private static final String LOG_TAG = "TaskWhatSummaryViewProvider";
	
	@Override
	public View getSummaryView(final Task task, final TodoListItemAdapter todoListItemAdapter,Context context) {
		if (this.task == null){
			this.task = task;
		}
		if (this.context == null){
			this.context = context;
		}
		
		View view = getView(R.layout.what_summary, context);
		
		final Resources res = this.context.getResources();
		
		percentageIndicator = (PercentageIndicator) view.findViewById(R.id.perc_indicator);
		percentageIndicatorLabel= (TextView) view.findViewById(R.id.percentage_label);
		
		// Make sure we set correct label for the percentage indicator 
		if (task.getManageableFieldEngine() instanceof ResourceManageableFieldEngine){
			// Resource engines get the per-user label and any other engine the per-task label; the
			// same instanceof test in the click listener decides whether editing is allowed.
			percentageIndicatorLabel.setText(res.getString(R.string.precentage_done_for_user));
		}else{
			percentageIndicatorLabel.setText(res.getString(R.string.precentage_done_for_task));
		}
		
		// Only show the percentage indicator if the percentage done is between 0 and 100
		if (task.getManageableFieldEngine().getPercentageDone()>=0 && task.getManageableFieldEngine().getPercentageDone()<=100){
			// Only values 0 through 100 show the indicator. For example, a percentage of -1 hides
			// it, and no click listener is attached.
			percentageIndicator.setVisibility(View.VISIBLE);
			percentageIndicator.setPercentage(task.getManageableFieldEngine().getPercentageDone());
			percentageIndicator.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only a resource engine's percentage is editable; the dialog starts at the
					// stored value and registers this provider as its observer. Other engines get
					// an OK message box instead.
					if (task.getManageableFieldEngine() instanceof ResourceManageableFieldEngine){
						PercentageEditorDialog pDialog = new PercentageEditorDialog(TaskWhatSummaryViewProvider.this.context);
						pDialog.setPercentage(TaskWhatSummaryViewProvider.this.task.getManageableFieldEngine().getPercentageDone());
						pDialog.addObserver(TaskWhatSummaryViewProvider.this);					
						pDialog.setTitle(TaskWhatSummaryViewProvider.this.context.getResources().getString(R.string.percentage_done_summary));
						pDialog.show();
					}else{
						MessageBox.msgBoxOk(TaskWhatSummaryViewProvider.this.context, res.getString(R.string.app_name), res.getString(R.string.cannot_edit_task_percentage), null);
					}
				}
			});
		}else{
			percentageIndicator.setVisibility(View.GONE);
		}
		
		TextView txtPriority = (TextView) view.findViewById(R.id.priority_value);
		TextView txtWorkOrder = (TextView) view.findViewById(R.id.work_order_value);			
		TextView txtNotes = (TextView) view.findViewById(R.id.notes_value);
		
		txtPriority.setText(task.getPriority().getDescription());
		
		// A null or empty work order, and likewise null or empty notes, show the not-available
		// string.
		txtWorkOrder.setText(task.getWorkOrderNumber() ==null ||task.getWorkOrderNumber().equals("") ?context.getResources().getString(R.string.not_available):String.valueOf(task.getWorkOrderNumber()));
		txtNotes.setText(task.getNotes()==null||task.getNotes().equals("")?context.getResources().getString(R.string.not_available):String.valueOf(task.getNotes()));
		return view;
	}
		
	@Override
	public void onPercentageChanged(int source, final int percentage) {
		// The indicator updates at once, but any pending save is dropped and a new one is
		// scheduled DELAY_TIME_FOR_SAVE later, so only the last value in a burst is saved. For
		// example, changes at 0 ms and 1000 ms lead to one save at 2500 ms with the second value.
		percentageIndicator.setPercentage(percentage);				
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				log("Executing percentage");
				// Skips the save when the value equals the stored one. Otherwise it sets the
				// resource's percentage, recalculates the task total from all resources, and flags
				// the task for sync before writing it and publishing a refresh.
				if (percentage != TaskWhatSummaryViewProvider.this.task.getManageableFieldEngine().getPercentageDone()){
					TaskWhatSummaryViewProvider.this.task.getManageableFieldEngine().setPercentageDone((short) percentage);
					TaskWhatSummaryViewProvider.this.task.setTotalPercentageDone(TaskUtils.calcWorkDoneFromResources(TaskWhatSummaryViewProvider.this.task));
					TaskManager taskManager =  ServiceFactory.getInstance().getService(TaskManager.class, context);
					TaskWhatSummaryViewProvider.this.task.setNeedsSync(true);
					taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);
					taskManager.insertOrUpdateTask(TaskWhatSummaryViewProvider.this.task, true,true);
					
					Broker.getInstance().publish(TaskManagementBrokerTopic.TASK_EDIT, TaskManagementBrokerMessage.REFRESH_TASKS);
					
				}				
			}
			
		}, DELAY_TIME_FOR_SAVE);					
	}	
	
    protected void log(String msg) {
	}
	
	/**
	 * Bound to the Looper of the thread that constructs this provider; new Handler() throws on a
	 * thread without one.
	 */
	Handler handler = new Handler();
	/**
	 * Debounce delay in milliseconds between the last percentage change and the save.
	 */
	private static final long DELAY_TIME_FOR_SAVE = 1500;

}
