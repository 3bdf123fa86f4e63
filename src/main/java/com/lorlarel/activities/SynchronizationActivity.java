/*
 * Lets the user choose what to synchronize (peripheral data and/or task upload and download), pick
 * a UTC date range for tasks, and start a Synchronizer thread. The checkbox listeners fill the
 * shared syncTypes set, and the period picker callbacks overwrite START_DATE and END_DATE; the
 * sync button reads all three into a SynchronizationInformation. The Synchronizer reports back
 * through onSynchronizationStarted and onSynchronizationFinished, which show and dismiss a
 * progress dialog on the UI thread. Broker SYNC_ERROR messages only raise a toast here.
 */
package com.lorlarel.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableRow;
import android.widget.Toast;

import com.dornevan.activity.QuatenusActivity;
import com.dornevan.broker.Broker;
import com.dornevan.broker.ISubscriber;
import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.system.Logger;
import com.lorlarel.R;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.lorlarel.dos.SynchronizationInformation;
import com.lorlarel.sync.ISynchronizationEventsListener;
import com.lorlarel.sync.Synchronizer;
import com.bravaren.controls.period.PeriodPicker;

import java.util.Calendar;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.TimeZone;

/**
 * Allows users to synchronize their data.
 */

public class SynchronizationActivity extends QuatenusActivity implements PeriodPicker.IPeriodPickerListener, ISynchronizationEventsListener, ISubscriber
{
	//UI elements
	private CheckBox otherDataChk;
	private CheckBox tasksChk;
	private Button syncButton;
	private Button syncErrorsButton; 
	private TableRow taskDatesRow;
	
	private PeriodPicker periodPicker; 
	/**
	 * Final references whose contents are changed in place; the picker callbacks and initActivity
	 * write into these same two objects.
	 */
	private final Calendar START_DATE = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	private final Calendar END_DATE = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	
	//resources
	private Synchronizer synchronizer;
	private EnumSet<SyncDataType> syncTypes;
	private ProgressDialog syncDialog;
	
	
	/**
	 * Sets up the activity
	 * @param bundle The state of the activity.
	 */
	@Override
	public void initActivity(Bundle bundle)
	{
		// Registers under SYNC_ERROR; processMessage still checks both topic and message before
		// reacting.
		Broker.getInstance().addSubscriber(TaskManagementBrokerMessage.SYNC_ERROR, this);
		//initialize collections
		syncTypes = EnumSet.noneOf(SyncDataType.class);
		
		// Runs first because periodPicker is only assigned inside initControls, and the two
		// setDate calls below would otherwise hit a null field.
		initControls();
		// Keeps today's UTC date and sets the time to 00:00:00. The end date gets 23:59:59, so the
		// default range covers the whole current UTC day.
		START_DATE.set(START_DATE.get(Calendar.YEAR), START_DATE.get(Calendar.MONTH), START_DATE.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		END_DATE.set(END_DATE.get(Calendar.YEAR), END_DATE.get(Calendar.MONTH), END_DATE.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		periodPicker.setStartDate(START_DATE);
		periodPicker.setDueDate(END_DATE);
		
	}

	private void initControls()
	{
		otherDataChk = (CheckBox)findViewById(R.id.other_data_chk);
		otherDataChk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				// EnumSet add and remove are idempotent, so repeated checks or unchecks leave the
				// set consistent.
				if(isChecked)
				{
					syncTypes.add(SyncDataType.PERIPHERIAL_DATA);
				}
				else
				{
					syncTypes.remove(SyncDataType.PERIPHERIAL_DATA);
				}
			}
			
		});
		
		tasksChk = (CheckBox)findViewById(R.id.tasks_chk);
		tasksChk.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) 
			{
				// One checkbox controls both task directions, and it also shows the date row,
				// because the range only applies to tasks.
				if(isChecked)
				{
					taskDatesRow.setVisibility(TableRow.VISIBLE);
					syncTypes.add(SyncDataType.TASKS_DOWNLOAD);
					syncTypes.add(SyncDataType.TASKS_UPLOAD);
				}
				else
				{
					taskDatesRow.setVisibility(TableRow.GONE);
					syncTypes.remove(SyncDataType.TASKS_DOWNLOAD);
					syncTypes.remove(SyncDataType.TASKS_UPLOAD);
				}
			}
		});
		
		// The listener above uses this field, but it can only fire after a check change, by which
		// time the row has been assigned here.
		taskDatesRow = (TableRow)findViewById(R.id.task_dates_row);
		taskDatesRow.setVisibility(TableRow.GONE);
		syncButton = (Button)findViewById(R.id.btn_sync);
		syncButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				// With no type selected, the click is silently ignored.
				if(!syncTypes.isEmpty())
				{
					SynchronizationInformation syncInfo = new SynchronizationInformation();
					
					syncInfo.setSyncTypes(syncTypes);
					syncInfo.setStartDate(START_DATE);
					syncInfo.setEndDate(END_DATE);
					syncInfo.setUserId(ApplicationPreferences.getInstance(SynchronizationActivity.this).getUserId());
					
					// Asks an earlier, still-running synchronizer to stop before the field is
					// replaced. Interrupt only requests the stop, so both threads may briefly
					// overlap.
					if(synchronizer != null && synchronizer.isAlive())
					{
						synchronizer.interrupt();
					}
					
					// This activity is passed for both arguments; it is also the
					// ISynchronizationEventsListener that receives the start and finish callbacks.
					synchronizer = new Synchronizer(SynchronizationActivity.this, SynchronizationActivity.this, syncInfo);
					synchronizer.start();
				}
			}
			
		});
		
		syncErrorsButton = (Button)findViewById(R.id.btn_errors);
		syncErrorsButton.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View view) 
			{
				Intent intent = new Intent(SynchronizationActivity.this, SyncErrorsListActivity.class);
				
				startActivity(intent);
			}
			
		});
		
		periodPicker = (PeriodPicker)findViewById(R.id.period_picker);
		periodPicker.registerListener(this);
	}
	
	
	/**
	 * Returns the description of the entity
	 */
	@Override
	public String getEntityDescription() 
	{
		return "";
	}

	/**
	 * Defines whether or not a wait dialog should be shown while the main tasks associated with the activity are being performed.
	 * @return True if a main dialog should be shown while the main tasks are being performed.
	 */
	@Override
	public boolean showWaitDialog()
	{
		// This screen manages its own syncDialog, driven by synchronizer events.
		return false;
	}

	/**
	 * Helper method for updating the results in the UI
	 */
	@Override
	public void updateResultsInUi()
	{

	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.sync;
	}
	
	/**
	 * Helper method to retrieve the window title 
	 */
	@Override
	public String getWindowTitle() {
		return getString(R.string.synchronize);
	}

	/**
	 * Helper method to retrieve the activity title
	 */
	@Override
	protected String getActivityTitle() {
		return getString(R.string.stack_sync);
	}
	
	/* (non-Javadoc)
	 * @see com.bravaren.controls.period.PeriodPicker.IPeriodPickerListener#onStartDateChanged(java.util.Calendar)
	 */
	@Override
	public void onStartDateChanged(Calendar date) 
	{
		// Copies the picked instant into the existing calendar, so the next sync request reads the
		// new start.
		START_DATE.setTimeInMillis(date.getTimeInMillis());
	}

	/* (non-Javadoc)
	 * @see com.bravaren.controls.period.PeriodPicker.IPeriodPickerListener#onDueDateChanged(java.util.Calendar)
	 */
	@Override
	public void onDueDateChanged(Calendar date) 
	{
		END_DATE.setTimeInMillis(date.getTimeInMillis());
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarel.sync.ISynchronizationEventsListener#onSynchronizationStarted(java.lang.String)
	 */
	@Override
	public void onSynchronizationStarted(final String data)
	{	
		// May be called off the UI thread, so beginSyncDialog moves the dialog work onto it with
		// runOnUiThread.
		beginSyncDialog(data);
	}
	
	/* (non-Javadoc)
	 * @see com.lorlarel.sync.ISynchronizationEventsListener#onSynchronizationFinished(boolean)
	 */
	@Override
	public void onSynchronizationFinished(boolean isSuccessful)
	{
		//Update the UI once the synchronization is over.
		finalLoadHandler.post(new Runnable(){
            // Posted through the inherited finalLoadHandler so that the dialog is dismissed
            // outside the caller's thread.
            @Override
            public void run() {
            	updateSyncResultsInUi();
            }                
    	});
	}

	/**
	 * Starts a sync dialog
	 */
	public void beginSyncDialog(final String data)
	{
		this.runOnUiThread(new Runnable(){
			
			@Override
			public void run()
			{
				//If a dialog is still going, finish it.
				if(syncDialog != null && syncDialog.isShowing())
				{
					syncDialog.dismiss();
					syncDialog = null;
				}
				
				// The message reads "<synchronizing> <data>. <wait>...", and the dialog is
				// indeterminate.
				syncDialog = ProgressDialog.show(SynchronizationActivity.this, getString(R.string.synchronize), String.format("%s %s. %s...", getString(R.string.synchronizing), data, getString(R.string.msg_wait)), true);
				
				syncDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{
						// Back interrupts the running synchronizer and closes the dialog. The key
						// handler can run for both key down and key up, which repeats the
						// interrupt and dismiss.
						if (keyCode == KeyEvent.KEYCODE_BACK) 
						{
							//Check to see if we need to stop it.
							if(synchronizer != null && synchronizer.isAlive())
							{
								synchronizer.interrupt();
							}
							
							//Close the dialog
							syncDialog.dismiss();
					    }
						
						// Returning false lets the back key continue through normal handling.
						return false;
					}
					
				});
				
			}
		});
	}
	
	
	/**
	 * Updates the data in the UI
	 */
	public void updateSyncResultsInUi()
	{
		//Dismiss the progress dlog at the conclusion of processing.
		if(!synchronizer.isInterrupted())
		{
			// Reached only if the thread was not interrupted, because the back handler has already
			// dismissed the dialog in that case. The catch also covers a null syncDialog when no
			// start event arrived before the finish.
			try
			{
				syncDialog.dismiss();
			}
			catch(Exception e)
			{
				Logger.Log("Quatenus Error", e.toString(), "Exit", e, 1);
			}
		}
	}

	@Override
	public void processMessage(Object topic, Object message)
	{
		TaskManagementBrokerTopic t = (TaskManagementBrokerTopic)topic;
		TaskManagementBrokerMessage m = (TaskManagementBrokerMessage)message;
		
		// The casts assume broker topics and messages of these enum types; any other type would
		// throw a ClassCastException.
		if(t == TaskManagementBrokerTopic.TASK_SYNC && m == TaskManagementBrokerMessage.SYNC_ERROR)
		{
			Toast.makeText(this, R.string.sync_errors_msg, Toast.LENGTH_SHORT).show();
		}
		
	}

	
	/**
	 * Helper method that defines the permissions required for this class.
	 */
	@Override
	public LinkedHashSet<QuatenusPermission> getPermissions()
	{
		return MyTeamPermissions.get();
	}
	
	
}
