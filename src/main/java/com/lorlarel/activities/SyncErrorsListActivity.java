package com.lorlarel.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevan.activity.QuatenusActivity;
import com.dornevan.broker.Broker;
import com.dornevan.broker.ISubscriber;
import com.dornevan.components.taskmanagement.activities.TaskEditActivity;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.dos.SyncErrorData;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.managers.SyncErrorManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ISynchronizationManager;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.servicefactory.ServiceFactory;
import com.lorlarel.R;
import com.lorlarel.adapters.SyncErrorsListAdapter;
import com.lorlarel.adapters.SyncErrorsListHolder;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.base.utils.MyTeamPermissions;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * List view of the synchronization errors. 
 */
public class SyncErrorsListActivity extends QuatenusActivity implements ISubscriber 
{
		
	//Class Members
	private LoadSyncErrorsThread loadSyncErrors = new LoadSyncErrorsThread(); 
	
	//Controls
	private TextView noSyncErrorsTextView;
	private ListView syncErrorsListView;
	
	//Data
	private List<SyncErrorData> syncErrors;
	
	

	/**
	 * Sets up the activity
	 * @param bundle The state of the activity.
	 */
	@Override
	public void initActivity(Bundle bundle)
	{
		Broker.getInstance().addSubscriber(TaskManagementBrokerMessage.SYNC_ERROR, this);
		loadData(true);
	}

	/**
	 * Places the results in the UI
	 */
	@Override
	public void updateResultsInUi() 
	{
		SyncErrorsListAdapter adapter = new SyncErrorsListAdapter(this, syncErrorsListView, syncErrors);
		
		syncErrorsListView.setAdapter(adapter);
	}

	@Override
	protected String getActivityTitle() 
	{
		return getResources().getString(R.string.sync_errors_title);
	}

	/**
	 * Helper method to retrieve the window title 
	 */
	@Override
	public String getWindowTitle() 
	{
		return getResources().getString(R.string.sync_errors_title);
	}
		


	/**
	 * Helper method to provide entity description
	 */
	@Override
	public String getEntityDescription() 
	{
		
		return getResources().getString(R.string.sync_error_entity_description);
	}
	
	/**
	 * Builds the menu that belongs to the activity
	 * @param menu The menu to be built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = new MenuInflater(getApplication());
		
		inflater.inflate(R.menu.syncerrors, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * @param item The menu item that was selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = false;
		
		switch (item.getItemId())
		{
		case R.id.sync_errors_delete:
			ServiceFactory.getInstance().getService(SyncErrorManager.class, this).deleteAll();
			loadData(false);
			result = true;
		}

	
		if(result == false)
		{
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Helper method to create the context menu
	 * @param menu The menu to be built
	 * @param v The view from which the context menu was created.
	 * @param menuInfo The information about the source of the menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		if(v.getId() == R.id.sync_error_list)
		{
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			
			int position = info.position;
			
			SyncErrorData sed = syncErrors.get(position);
			
			if(sed != null)
			{
				long localTaskID = sed.getLocalTaskID();
				
				if(localTaskID >= 0)
				{
					String header = SyncErrorsListHolder.buildHeader(SyncErrorsListActivity.this, sed);
					
					menu.setHeaderTitle(header);
					Resources res = getResources();
					String[] menuOptions = res.getStringArray(R.array.sync_error_context_menu_options);
					
					for(int i = 0; i < menuOptions.length; i++)
					{
						menu.add(Menu.NONE, i, i, menuOptions[i]);
					}
				}
			}
		}
	}
	
	/**
	 * Helper method to preform actions when an item in the context menu is selected by the user
	 * @param item The item selected by the user
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		
		int id = item.getItemId();
		
		int index = info.position;
		
		final SyncErrorData sed = syncErrors.get(index);
		
		switch(id)
		{
		case 0://Open
			showTaskDetail(sed.getLocalTaskID());
			break;
		case 1://Delete
			ServiceFactory.getInstance().getService(TaskManager.class, this).deleteLocalTask(sed.getLocalTaskID());
			ServiceFactory.getInstance().getService(SyncErrorManager.class, this).deleteSyncErrorWithLocalID(sed.getLocalID());
			loadData(false);
			break;
		case 2://Resend
				closeContextMenu();
				beginProgressDialog(getResources().getString(R.string.sync_errors_resend_task));
				new Handler().post(new Runnable()
				{
					@Override
					public void run() 
					{
				
						ServiceFactory.getInstance().getService(ISynchronizationManager.class, this).synchronizeTaskToServer(sed.getLocalTaskID());
						
						loadData(false);
					}	
				});
				break;
		}
		
		return true;
	}
	
	/**
	 * Wires up the controls.
	 */
	private void initializeControls()
	{
		noSyncErrorsTextView = (TextView)findViewById(R.id.no_sync_errors);
		syncErrorsListView = (ListView)findViewById(R.id.sync_error_list);
		SyncErrorsListAdapter adapter = new SyncErrorsListAdapter(this, syncErrorsListView, syncErrors);
		
		syncErrorsListView.setAdapter(adapter);
		registerForContextMenu(syncErrorsListView);
	}
	

	/**
	 * Loads the data required by the activity.
	 */
	private void loadModel() 
	{
		syncErrors = ServiceFactory.getInstance().getService(SyncErrorManager.class, this).getAll();
	}


	/**
	 * Helper method to load data.
	 * @param initialize Whether or not the controls should be initialized.
	 */
	private void loadData(boolean initialize) 
	{
		loadThread = new Thread(loadSyncErrors, LoadSyncErrorsThread.class.getSimpleName());
		
		loadSyncErrors.isInitializing = initialize;
		
		loadThread.start();
	}
	
	
	private void chooseViews()
	{
		if(syncErrors == null || syncErrors.size() <= 0)
		{
			noSyncErrorsTextView.setVisibility(View.VISIBLE);
			syncErrorsListView.setVisibility(View.GONE);
		}
		else
		{
			noSyncErrorsTextView.setVisibility(View.GONE);
			syncErrorsListView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Helper method to show the task detail window.
	 * @param localid The local id of the task to show.
	 */
	private void showTaskDetail(long localid)
	{
		Task task = ServiceFactory.getInstance().getService(TaskManager.class, this).getTaskWithLocalID(localid);
		
		// TaskManager returns an empty Task (local id 0) when no task has this local id.
		if(task != null && task.getTaskLocalID() != 0)
		{
			Intent intent = new Intent(this, TaskEditActivity.class);
			
			TaskEditActivity.setTask(task);
			TaskEditActivity.setOtherButtonImageResourceID(TodoTaskListActivity.getOtherButtonImageResourceID());
			TaskEditActivity.setOtherButtonClickListener(TodoTaskListActivity.getOtherButtonClickListener());
			
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, R.string.sync_error_task_not_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	

	
	//INNER CLASSES
	/**
	 * Loads the data for the synchronization errors.
	 *
	 */
	private class LoadSyncErrorsThread implements Runnable
	{
		public boolean isInitializing = false;
		
		@Override
		public void run() 
		{
			loadModel();
						
			runOnUiThread(new Runnable(){

				@Override
				public void run() 
				{				
					if(isInitializing)
					{
						initializeControls();
					}
					
					chooseViews();
				}
				
			});
			
			finalLoadHandler.post(finalLoadResults);
		}
		
	}


	@Override
	public void processMessage(Object topic, Object message) 
	{
		TaskManagementBrokerTopic t = (TaskManagementBrokerTopic)topic;
		TaskManagementBrokerMessage m = (TaskManagementBrokerMessage)message;
		
		if(t == TaskManagementBrokerTopic.TASK_SYNC && m == TaskManagementBrokerMessage.SYNC_ERROR)
		{
			Toast.makeText(this, R.string.sync_error, Toast.LENGTH_SHORT).show();
			loadData(false);
		}
		
	}

	/**
	 * Helper method responsible for updating the text within the dialog to reflect the task being performed.
	 * @param task The task being performed.
	 */
	@Override
	public void beginProgressDialog(String task)
	{
		
		
			dialog = ProgressDialog.show(this, "", String.format("%s %s. %s...", getString(R.string.msg_load), task, getString(R.string.msg_wait)), true);
			
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				{
					if (keyCode == KeyEvent.KEYCODE_BACK) 
					{
						//Check to see if we need to stop it.
						if(loadThread != null && loadThread.isAlive())
						{
							loadThread.interrupt();
						}
						
						//Close the dialog
						dialog.dismiss();
						
						if(finishActivityOnThreadStop())
						{
							finish();
						}
			           
			        }
					
					return false;
				}
			});
			
	}

	@Override
	public LinkedHashSet<QuatenusPermission> getPermissions() {
		return MyTeamPermissions.get();
	}

	@Override
	public int getLayoutId() {
		return R.layout.syncerrors;
	}
}
