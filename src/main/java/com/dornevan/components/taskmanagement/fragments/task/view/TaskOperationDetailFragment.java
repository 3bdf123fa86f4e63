/*
 * Fills the operation tab of a task detail screen from the task held by TaskDetailActivity. It
 * shows one row with the start date, the due date and the estimated duration, then a list of the
 * task's resources with their status and image. updateResultsInUi rebuilds both backing lists on
 * each call, looks up the list views in the host activity and installs fresh adapters. It returns
 * without touching any view when the fragment has no activity or no task is loaded. The other
 * lifecycle hooks do nothing.
 */
package com.dornevan.components.taskmanagement.fragments.task.view;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskDetailActivity;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.fragments.task.common.TaskDetailResourceUtils;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailOperationAdapter;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailOperationItem;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailResourceAdapter;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailResourceItem;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DateUtils;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TaskOperationDetailFragment extends QuatenusFragment implements QuatenusFragmentInterface {

	/**
	 * Created on the first refresh and reused afterwards; the adapter below is rebuilt around it
	 * on every refresh.
	 */
	private ArrayList<TaskDetailOperationItem> operationModel = null;
	private TaskDetailOperationAdapter operationAdapter = null;
	private ArrayList<TaskDetailResourceItem> resourceModel = null;
	private TaskDetailResourceAdapter resourceAdapter = null;
	
	public static TaskOperationDetailFragment newInstance() {
		TaskOperationDetailFragment fragment = new TaskOperationDetailFragment();
		return fragment;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_task_view_operation;
	}
	
	@Override
	protected void updateResultsInUi() {
		
		if(getLifecycleActivity() == null) {
			return;
		}
		
		Task task = TaskDetailActivity.getTask();
		if(task == null) {
			return;
		}
		
		// Both lists are created once and cleared on later calls, so each refresh starts from
		// empty and a second call does not duplicate rows.
		if(operationModel == null) {
			operationModel = new ArrayList<TaskDetailOperationItem>();
		}
		else {
			operationModel.clear();
		}
		
		if(resourceModel == null) {
			resourceModel = new ArrayList<TaskDetailResourceItem>();
		}
		else {
			resourceModel.clear();
		}
		
		// Views are found through the activity, not the fragment's own view, so these ids must be
		// reachable from the activity's view hierarchy.
		ListView listViewDate = (ListView)getLifecycleActivity().findViewById(R.id.taskoperationdate);
		ListView listViewResources = (ListView)getLifecycleActivity().findViewById(R.id.taskoperationresources);
		TextView noResourcesTitle = (TextView)getLifecycleActivity().findViewById(R.id.noresourcestitle);

		SimpleDateFormat sdf;
		// All-day tasks drop the trailing HH:mm, so only weekday, day, month and year are shown
		// for them.
		if(task.isAllDayTask()) {
			sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.getDefault());
		}
		else {
			sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy HH:mm", Locale.getDefault());
		}
				
		Calendar calendar = Calendar.getInstance();
		// The task epochs are in seconds; multiplying by 1000L gives milliseconds and makes the
		// product a long.
		calendar.setTimeInMillis(task.getStartDateAsEpoch() * 1000L);	
		// Calendar.getTime returns a new Date, so startDate keeps its value when the calendar is
		// reused for the due date.
		Date startDate = calendar.getTime();		
		String startDateStr = sdf.format(calendar.getTime());
	
		calendar.setTimeInMillis(task.getDueDateAsEpoch() * 1000L);
		Date endDate = calendar.getTime();
		String endDateStr = sdf.format(calendar.getTime());	
		
		//for all day tasks the end date is extended by 1 sec before computing the estimated time
		long taskEndDateTime = endDate.getTime() + ((task.isAllDayTask() == true) ? 1000 : 0);
		// Only endDate is moved; endDateStr was already formatted, so the displayed due date is
		// unchanged and only the computed duration sees the extra second.
		endDate.setTime(taskEndDateTime);
		
		// The label is the estimated_time string followed by the duration text produced by
		// DateUtils from the start and adjusted end dates.
		String estimatedTime = String.format("%s %s", getLifecycleActivity().getResources().getString(R.string.estimated_time), DateUtils.dateDiffInMinutes(getLifecycleActivity(), startDate, endDate, 2));
		
		operationModel.add(new TaskDetailOperationItem(startDateStr, endDateStr, estimatedTime));

		// A new adapter is created on every refresh, and the list view is pointed at it.
		operationAdapter = new TaskDetailOperationAdapter(getLifecycleActivity(), listViewDate, operationModel);
		listViewDate.setAdapter(operationAdapter);
		
		// A null resource list leaves both visibilities as they were; an empty list hides the list
		// and shows the no-resources title instead.
		if(task.getTaskResources() != null) {
			if(task.getTaskResources().size() == 0) {
				listViewResources.setVisibility(View.GONE);
				noResourcesTitle.setVisibility(View.VISIBLE);
			}
			else {
				listViewResources.setVisibility(View.VISIBLE);
				noResourcesTitle.setVisibility(View.GONE);
				
				// cnt gives each resource item its index in iteration order, starting at 0.
				int cnt = 0;
				for(TaskResource tr : task.getTaskResources()) {
					
					String currUserInfo = TaskDetailResourceUtils.buildUserInfo(getLifecycleActivity(), tr);
					String userStatus = String.format("%s: %s", getLifecycleActivity().getResources().getString(R.string.generic_state), tr.getTaskUserStatus().getDescription());
					Drawable userImage = null;
					// A positive user id selects the user's image; otherwise the device id,
					// narrowed to int, selects a device image.
					if(tr.getUserId() > 0) { //it is an user
						userImage = ServiceFactory.getInstance().getService(ImageManager.class, getLifecycleActivity()).getImage(0, tr.getUserId(), ImageTargetType.USER);
					}
					else {
						userImage = ServiceFactory.getInstance().getService(ImageManager.class, getLifecycleActivity()).getImage(0, (int)tr.getDeviceId(), ImageTargetType.DEVICE);
					}

					resourceModel.add(new TaskDetailResourceItem(cnt++, tr.getUserId(), tr.getDeviceId(), currUserInfo, tr.getTotalPercentageDone(), userStatus, userImage));
				}
			}
		}
		
		// Runs even when the resource list is null, so the list view then gets an adapter with
		// zero rows.
		resourceAdapter = new TaskDetailResourceAdapter(getLifecycleActivity(), listViewResources, resourceModel);
		listViewResources.setAdapter(resourceAdapter);		
	}
	
	/**
	 * No work happens on fragment change or save; the views are filled only by updateResultsInUi.
	 */
	@Override
	public void fragmentWillChange() {
		
	
	}
	
	@Override
	public void fragmentChanged(boolean willAppear) {
	
		
	}

	@Override
	protected void saveFragmentData() {
		
	}
}
