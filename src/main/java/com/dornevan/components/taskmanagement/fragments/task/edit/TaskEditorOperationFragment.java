/*
 * Edits the scheduling side of the task that TaskEditActivity holds: its start and due times, the
 * all-day flag, and its list of resources, each a user and/or device pair with a share of the
 * work, a done percentage and a status. initializeFragment binds the views, seeds startCalendar
 * and finishCalendar from the task's epoch seconds, fills the user, device and status spinners and
 * wires the listeners. updateResultsInUi then rebuilds the resource list from the task after each
 * change. The same screen switches between the list and an inline resource editor, and
 * currentOpertion and currentSelectedRow tell confirmResource whether to add a new resource or
 * update an existing one. Date pickers, percentage dialogs and the editor all write into that
 * shared task, and validate checks the dates and the work-share total.
 */
package com.dornevan.components.taskmanagement.fragments.task.edit;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskEditActivity;
import com.dornevan.components.taskmanagement.dialogs.UsersPickerDialog;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.ResourceStatus;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.fragments.task.common.TaskDetailResourceUtils;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailResourceAdapter;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailResourceItem;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.utils.SyncRefreshHandler;
import com.dornevan.components.taskmanagement.utils.TaskUtils;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dialogs.DateTimePickerDialog;
import com.dornevan.dialogs.QuatenusDatePickerDialog;
import com.dornevan.dialogs.QuatenusDateTimePickerDialog;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.Constants;
import com.dornevan.utils.DateUtils;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.view.DateTimePicker;
import com.bravaren.PercentageEditor;
import com.bravaren.PercentageEditorDialog;
import com.bravaren.PercentageIndicator;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Implements the resource-row and percentage-editor callbacks so that list rows and
 * PercentageEditorDialog report back to this fragment, through onTaskResourceDeleted,
 * onTaskResourcePercentage and onPercentageChanged.
 */
public class TaskEditorOperationFragment extends QuatenusFragment implements QuatenusFragmentInterface, TaskDetailResourceItem.ITaskDetailResource, PercentageEditor.IPercentageChanged{

	private static final boolean DBG = false;

	protected void log(String msg) {
	}


	static final int DATE_DIALOG_START = 0;
	static final int DATE_DIALOG_FINISH = 1;

	protected static final String LOG_TAG = "TaskEditorOperFragment";

	/**
	 * Takes no arguments; everything the fragment shows is read from TaskEditActivity.getTask()
	 * when initializeFragment and updateResultsInUi run.
	 */
	public static TaskEditorOperationFragment newInstance() {

		TaskEditorOperationFragment fragment = new TaskEditorOperationFragment();

		return fragment;
	}

	private LinearLayout resourceEditorLayout;
	private LinearLayout operationHeaderLayout;
	private LinearLayout operationListLayout;
	
	private Button startDate;
	private Button finishDate;
	private ImageView addResource;
	private Button editResourceOk;
	private Button editResourceCancel;
	private CheckBox allDay;
	private TextView estimatedTime; 

	private TextView titleText;
	private TextView noResoursesTitle;
	
	private Spinner userSpinner;
	private Spinner deviceSpinner;
	private Spinner stateSpinner;
	private AppCompatTextView mSelectedUserTextView;
	private PlannableUser mSelectedUser;

	/**
	 * Rebuilds the list model from the task's resources and sets which date controls are enabled.
	 * Confirming or cancelling the editor, redistributing work, deleting a row and changing a
	 * percentage all call it. It returns early, changing nothing, when there is no activity or no
	 * task.
	 */
	@Override
	public void updateResultsInUi() {

		if (getLifecycleActivity() == null) {
			return;
		}

		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return;
		}

		// Recomputed on every refresh, so editResource and onTaskResourcePercentage always check
		// the permission that held at the last rebuild.
		canChangeTask = TaskEditorUtils.canChangeTask(getLifecycleActivity(), task);

		// The same list object is reused and cleared, so rows never pile up across repeated
		// refreshes.
		if (model == null) {
			model = new ArrayList<>();
		} else {
			model.clear();
		}

		// Mode 0 is a task whose company id is zero or negative; in that mode the dates and the
		// add button stay enabled whatever canChangeTask says.
		operation = task.getCompanyId() <= 0 ? 0 : 1;

		// Both branches load the calendars the same way, multiplying the stored epoch seconds by
		// 1000 to get milliseconds, for example 1700000000 becomes 1700000000000.
		if (operation == 0) {
			startCalendar.setTimeInMillis(task.getStartDateAsEpoch() * 1000);
			finishCalendar.setTimeInMillis(task.getDueDateAsEpoch() * 1000);

		} else {
			startCalendar.setTimeInMillis(task.getStartDateAsEpoch() * 1000);
			finishCalendar.setTimeInMillis(task.getDueDateAsEpoch() * 1000);
		}

		// Each text setter also reruns setEstimatedTime, so the estimate label follows the
		// reloaded dates.
		setStartDateText(startCalendar.getTime());
		setFinishDateText(finishCalendar.getTime());

		// When the resource list is null, the list and the no-resources label keep whatever
		// visibility they already had.
		if (task.getTaskResources() != null) {
			if (task.getTaskResources().size() == 0) {
				taskOperationResourceList.setVisibility(View.GONE);
				noResoursesTitle.setVisibility(View.VISIBLE);
			} else {
				taskOperationResourceList.setVisibility(View.VISIBLE);
				noResoursesTitle.setVisibility(View.GONE);

				// rowId is the resource's position in task.getTaskResources(), which is what lets
				// editResource, onTaskResourcePercentage and onPercentageChanged use a row index
				// directly as a list index.
				int rowId = 0;
				for (TaskResource resource : task.getTaskResources()) {

					String userdata = TaskDetailResourceUtils.buildUserInfo(getLifecycleActivity(), resource);

					String taskStatus = String.format("%s: %s", 
							getLifecycleActivity().getResources().getString(R.string.generic_state),
							resource.getTaskUserStatus().getDescription());

					Drawable icon;
					// A row with a positive user id shows the user's image; any other row falls
					// back to its device image, with the long device id narrowed to int for the
					// image lookup.
					if (resource.getUserId() > 0) {
						icon = ServiceFactory.getInstance()
								.getService(ImageManager.class, getLifecycleActivity())
								.getImage(0, resource.getUserId(), ImageTargetType.USER);
					} else {
						icon = ServiceFactory.getInstance()
								.getService(ImageManager.class, getLifecycleActivity())
								.getImage(0, (int)resource.getDeviceId(), ImageTargetType.DEVICE);
					}

					// Both kinds of row get this fragment as their callback; only the trailing
					// false argument differs when the task can't be changed.
					if (canChangeTask) {
						model.add(new TaskDetailResourceItem(rowId,
								resource.getUserId(), resource.getDeviceId(),
								userdata, resource.getTotalPercentageDone(),
								taskStatus, icon, this));
					} else {
						model.add(new TaskDetailResourceItem(rowId,
								resource.getUserId(), resource.getDeviceId(),
								userdata, resource.getTotalPercentageDone(),
								taskStatus, icon, this, false));
					}
					rowId++;
				}
			}
		}

		if (operation == 0) {
			allDay.setEnabled(true);
			startDate.setEnabled(true);
			finishDate.setEnabled(true);
			addResource.setVisibility(View.VISIBLE);
		} else {
			allDay.setEnabled(canChangeTask);
			startDate.setEnabled(canChangeTask);
			finishDate.setEnabled(canChangeTask);
			addResource.setVisibility(canChangeTask? View.VISIBLE: View.INVISIBLE);
		}

		// A new adapter is built each time instead of updating the old one, so any state held by
		// the previous adapter is dropped.
		adapter = new TaskDetailResourceAdapter(getLifecycleActivity(), taskOperationResourceList, model);
		taskOperationResourceList.setAdapter(adapter);
	}

	/**
	 * Both stay null until initializeFragment creates them, so every method that reads the dates
	 * relies on initializeFragment having run first.
	 */
	private Calendar startCalendar = null; 
	private Calendar finishCalendar = null;

	/**
	 * Row items for the list, in the same order as the task's resources.
	 */
	private ArrayList<TaskDetailResourceItem> model = null;
	private TaskDetailResourceAdapter adapter = null;

	//resource editor
	private ListView taskOperationResourceList;
	/**
	 * Indicators in the inline editor: userPerc holds the resource's done percentage, taskPerc its
	 * share of the whole task.
	 */
	private PercentageIndicator userPerc = null, taskPerc = null;
	private ArrayAdapter<CharSequence> usersAdapter, stateAdapter, devicesAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_task_edit_operation;
	}

	/**
	 * 0 or 1, set from the task's company id in updateResultsInUi.
	 */
	private int operation;        

	/**
	 * Whether the current user may edit the whole task; when false, only a user's own row stays
	 * partly editable.
	 */
	private boolean canChangeTask;        

	/**
	 * The checks run in a fixed order and the first failure wins, because each later check runs
	 * only while errorMessage is still null. All-day times are snapped before fillData, so the
	 * task stores the normalised 00:00:00 and 23:59:59 values.
	 */
	@Override
	public boolean validate() {

		log("Start Validating Task Header");
		String errorMessage = null;
		Task task = TaskEditActivity.getTask();        	

		boolean allDay = this.allDay.isChecked();

		if (allDay) {
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);

			finishCalendar.set(Calendar.HOUR_OF_DAY, 23);
			finishCalendar.set(Calendar.MINUTE, 59);
			finishCalendar.set(Calendar.SECOND, 59);			
		}

		// With no task the error is set here, and every later check is skipped by its null guard,
		// so none of them read the missing task.
		if (task == null) {
			errorMessage = getLifecycleActivity().getResources().getString(R.string.tv_no_task_selected);
		}

		if (errorMessage == null) {
			if (!fillData()) {
				errorMessage = getLifecycleActivity().getResources().getString(R.string.tv_unable_to_load_data);
			}
		}

		// The subtraction and division run in long arithmetic before the result becomes float, so
		// a 59-second span gives 0 minutes and fails the check below.
		float minutesDiff = (finishCalendar.getTimeInMillis() -
				startCalendar.getTimeInMillis()) / (1000 * 60);

		if (errorMessage == null) {
			if (minutesDiff < 1) {
				errorMessage = getLifecycleActivity().getResources().getString(R.string.tv_invalid_task_dates);
			}
		}

		// A due time more than two years from now is rejected, for example a finish three years
		// ahead exceeds now plus 2 years.
		if (errorMessage == null) {

			java.util.Calendar container = java.util.Calendar.getInstance(TimeZone.getDefault());

			container.add(Calendar.YEAR, 2);
			long timeDiff = container.getTimeInMillis();

			if (timeDiff < finishCalendar.getTimeInMillis()) {
				errorMessage = getLifecycleActivity().getResources().getString(R.string.tv_invalid_task_dates_2_year);
			}		    		
		}

		if (errorMessage == null ) {
			if (task.getDescription() == null) {
				errorMessage = getLifecycleActivity().getResources().getString(R.string.tv_invalid_description);
			}
		}

		// When resources exist, their work shares must add up to exactly 100; an empty list skips
		// this check. For example 33 + 33 + 33 = 99 fails, while distributeWorkEffort's 33, 33 and
		// 34 pass.
		if (errorMessage == null ) {
			if (task.getTaskResources() != null) {
				if (task.getTaskResources().size() > 0) {
					int perc = 0;
					for(TaskResource resource: task.getTaskResources()) {
						perc += resource.getTaskPercentage();
					}
					if (perc != 100) {
						errorMessage = getLifecycleActivity().getResources().getString(R.string.tv_invalid_work_effort_perc);	
					}		        		    
				}
			}
		}

		if (errorMessage == null) {
			log("Finish Validating Task Header");
		} else {
			log("Finish Validating Task Header with error");
		}

		((TaskEditActivity)getLifecycleActivity()).showError(errorMessage);

		return errorMessage == null;
	}

	/**
	 * Returns true without writing anything; the task's fields are copied from the controls by
	 * fillData, which validate and saveFragmentData call.
	 */
	@Override
	public boolean save() {
		log("Start Saving Task Header");

		log("Finish Saving Task Header");

		return true;
	}

	/**
	 * When checked, start snaps to 00:00:00 and finish to 23:59:59 on their current days.
	 * Unchecking leaves the times as they are, and the texts are redrawn because setDateText picks
	 * its format from the checkbox.
	 */
	protected void changeAllDay() {
		if (this.allDay.isChecked()) {
			startCalendar.set(Calendar.HOUR_OF_DAY, 0);
			startCalendar.set(Calendar.MINUTE, 0);
			startCalendar.set(Calendar.SECOND, 0);

			finishCalendar.set(Calendar.HOUR_OF_DAY, 23);
			finishCalendar.set(Calendar.MINUTE, 59);
			finishCalendar.set(Calendar.SECOND, 59);			
		}

		setStartDateText(startCalendar.getTime());
		setFinishDateText(finishCalendar.getTime());

		setEstimatedTime();
	}

	/**
	 * Copies the checkbox, both dates and the estimate into the task. It returns false only when
	 * there is no task. Millisecond values are divided by 1000, which truncates to whole epoch
	 * seconds.
	 */
	@Override
	public boolean fillData() {

		Task task = TaskEditActivity.getTask();        	

		if (task == null) {
			return false;
		}

		task.setAllDayTask(allDay.isChecked());
		task.setStartDateAsEpoch(startCalendar.getTimeInMillis() / 1000);
		task.setDueDateAsEpoch(finishCalendar.getTimeInMillis() / 1000);
		task.setEstimatedTime((int) calcEstimatedTime());

		return true;
	}

	@Override
	protected void saveFragmentData() {
		fillData();
	}

	/**
	 * All-day tasks show only a short date; other tasks use the default date-and-time format of
	 * DateFormat.getInstance().
	 */
	private void setDateText(TextView textView, Date date) {

		final DateFormat formatter = allDay.isChecked()? 
				DateFormat.getDateInstance(DateFormat.SHORT): 
					DateFormat.getInstance();   

				String dateValue = formatter.format(date);

				textView.setText(dateValue);



	}

	private void setStartDateText(Date date) {

		setDateText(startDate, date);
		setEstimatedTime();
	}

	private void setFinishDateText(Date date) {
		setDateText(finishDate, date);
		setEstimatedTime();        
	}

	/**
	 * Whole minutes between start and finish, truncated; for example 09:00 to 17:30 gives 30600000
	 * ms, which is 510 minutes. The result is negative when the finish is before the start.
	 */
	private long calcEstimatedTime() {
		long startTime = startCalendar.getTimeInMillis();
		long finishTime = finishCalendar.getTimeInMillis();

		long totalTime = finishTime - startTime;        
		long val = (totalTime / 1000) / 60;

		return val;
	}

	/**
	 * Shows the estimated duration, or a red message when the range is empty or ends more than two
	 * years from now. Only a valid estimate is written back to the task.
	 */
	private void setEstimatedTime() {

		long val = calcEstimatedTime();

		// For all-day tasks one second is added so that 00:00:00 to 23:59:59 counts as 1440
		// minutes rather than 1439.
		if (this.allDay.isChecked()) {
			val = ((finishCalendar.getTimeInMillis() + 1000) - startCalendar.getTimeInMillis()) / 1000 / 60;
		}

		if (val > 0) {

			java.util.Calendar container = java.util.Calendar.getInstance(TimeZone.getDefault());

			container.add(Calendar.YEAR, 2);
			long timeDiff = container.getTimeInMillis();

			// This is the same two-years-from-now limit that validate enforces, so the label warns
			// before validation fails.
			if (timeDiff >= finishCalendar.getTimeInMillis()) {

				Date startDateEpoch = startCalendar.getTime();
				// Calendar.getTime returns a new Date, so adding the all-day second here changes
				// only the value used for display, not finishCalendar.
				Date finishDateEpoch = finishCalendar.getTime();
				finishDateEpoch.setTime(finishDateEpoch.getTime() + (this.allDay.isChecked()?1000:0));

				String str = DateUtils.dateDiffInMinutes(getLifecycleActivity(),
						startDateEpoch, finishDateEpoch, 2);

				estimatedTime.setText(String.format("%s %s", 
						getLifecycleActivity().getResources().getString(R.string.estimated_time),
						str));

				TaskEditActivity.getTask().setEstimatedTime((int) val);
				estimatedTime.setTextColor(Color.BLACK);
			} else {
				estimatedTime.setText(getLifecycleActivity().getResources().getString(R.string.invalid_estimated_time_2_year));
				estimatedTime.setTextColor(Color.RED);
			}
		} else {
			estimatedTime.setText(getLifecycleActivity().getResources().getString(R.string.invalid_estimated_time));
			estimatedTime.setTextColor(Color.RED);
		}
	}

	/**
	 * Copies the current dates into the task first, then opens the editor empty, with the
	 * placeholder user (id -1), the first status, the first device and both percentages at 0.
	 * Setting currentOpertion to 0 makes confirmResource append a new resource.
	 */
	protected void addNewResource() {

		TaskEditActivity.getTask().setStartDateAsEpoch(startCalendar.getTimeInMillis() / 1000);
		TaskEditActivity.getTask().setDueDateAsEpoch(finishCalendar.getTimeInMillis() / 1000);

		PlannableUser noUserSelected = new PlannableUser();
		noUserSelected.setCompanyId(-1);
		noUserSelected.setUserId(-1);
		noUserSelected.setName(getResources().getString(R.string.no_user_selected));
		mSelectedUser = noUserSelected;

		mSelectedUserTextView.setText(noUserSelected.getName());

		titleText.setText(getResources().getString((R.string.newresource)));
		operationHeaderLayout.setVisibility(View.GONE);
		allDay.setVisibility(View.GONE);
		operationListLayout.setVisibility(View.GONE);
		resourceEditorLayout.setVisibility(View.VISIBLE);

		stateSpinner.setSelection(0);
		userSpinner.setSelection(0);
		deviceSpinner.setSelection(0);

		userPerc.setPercentage(0);
		taskPerc.setPercentage(0);

		currentOpertion = 0;
	}

	// 0 = adding a resource, 1 = editing a resource, 3 = no resource editing
	private int currentOpertion = 3;
	/**
	 * Negative ids, so they never clash with the row indices (0 and up) that also travel as
	 * parentId through onTaskResourcePercentage and onPercentageChanged.
	 */
	private int ID_USER_PERCENTAGE = -10;
	private int ID_TASK_PERCENTAGE = -11;

	/**
	 * Index of the resource open in the editor; -1 until a row is picked. Duplicate checks skip
	 * this index while currentOpertion is 1.
	 */
	private int currentSelectedRow = -1;

	/**
	 * rowId is the list position, which matches the resource index because updateResultsInUi
	 * builds the rows in list order. A user who can't change the task can open only a row whose
	 * user is themselves, and then only the status and the done percentage are enabled.
	 */
	protected void editResource(int rowId) {

		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return;
		}

		TaskResource resource = task.getTaskResources().get(rowId);

		boolean isCurrentUser = resource.getUserId() == ApplicationPreferences.getInstance(getLifecycleActivity()).getUserId();

		if (!canChangeTask && !isCurrentUser) {
			return;
		}

		titleText.setText(getResources().getString((R.string.editresource)));
		operationHeaderLayout.setVisibility(View.GONE);
		allDay.setVisibility(View.GONE);
		operationListLayout.setVisibility(View.GONE);
		resourceEditorLayout.setVisibility(View.VISIBLE);

		// users must already be loaded, which initializeFragment does through getUsers. A lookup
		// that returns -1 falls back to index 0, the placeholder entry.
		int indexUser = TaskDetailResourceUtils.findUserPositionById(users, resource.getUserId());                     
		mSelectedUser = users.get(indexUser < 0 ? 0 : indexUser);

		int indexDevice = TaskDetailResourceUtils.findDevicePositionById(devices, resource.getDeviceId());                                

		int indexState = TaskDetailResourceUtils.findStatusPositionByCode(status, resource.getTaskUserStatus().getCode());                                

		mSelectedUserTextView.setText(mSelectedUser.getName());
		stateSpinner.setSelection(indexState < 0 ? 0 : indexState);
		userSpinner.setSelection(indexUser < 0 ? 0 : indexUser);
		deviceSpinner.setSelection(indexDevice < 0 ? 0 : indexDevice);

		userPerc.setPercentage(resource.getTotalPercentageDone());
		taskPerc.setPercentage(resource.getTaskPercentage());

		currentOpertion = 1;
		currentSelectedRow = rowId;

		stateSpinner.setEnabled((canChangeTask || isCurrentUser)? true: false);
		userSpinner.setEnabled(canChangeTask? true: false);
		deviceSpinner.setEnabled(canChangeTask? true: false);
		userPerc.setEnabled(canChangeTask || isCurrentUser);
		taskPerc.setEnabled(canChangeTask? true: false);
	}

	/**
	 * Assigned in initializeFragment and passed to the date-time dialogs that onDateClick builds
	 * when a date button is clicked.
	 */
	DateTimePicker.OnDateTimeChangedListener onStartDateTimeChangeListener;
	DateTimePicker.OnDateTimeChangedListener onFinishDateTimeChangeListener;

	/**
	 * Date-only picker used for all-day tasks. Calendar.set(year, month, day) keeps the calendar's
	 * existing hour, minute and second, which changeAllDay snapped to midnight.
	 */
	private QuatenusDatePickerDialog.OnDateSetListener onStartDateSet = new QuatenusDatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			startCalendar.set(year, monthOfYear, dayOfMonth);
			setStartDateText(startCalendar.getTime());

			checkStartDate();
		}
	};
	/**
	 * Same as the start listener, but for the finish date, and it keeps the 23:59:59 time that
	 * changeAllDay set.
	 */
	private QuatenusDatePickerDialog.OnDateSetListener onFinishDateSet = new QuatenusDatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			finishCalendar.set(year, monthOfYear, dayOfMonth);
			setFinishDateText(finishCalendar.getTime());

			checkFinishDate();
		}
	};

	/**
	 * Keeps the start from passing the finish by moving the finish. For an all-day task it moves
	 * to 23:59 on the start's day; otherwise it becomes equal to the start. For example, with
	 * start 12 May 10:00 and finish 11 May 18:00, the finish becomes 12 May 10:00. The branch
	 * follows the task's stored all-day flag, which fillData copies from the checkbox.
	 */
	private void checkStartDate() {
		if (startCalendar.getTimeInMillis() > finishCalendar.getTimeInMillis()) {

			if (TaskEditActivity.getTask().isAllDayTask()) {
				finishCalendar.set(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DATE), 23, 59);
			} else {
				finishCalendar.setTimeInMillis(startCalendar.getTimeInMillis());
			}

			setFinishDateText(finishCalendar.getTime());


			TaskEditActivity.getTask().setDueDateAsEpoch(finishCalendar.getTimeInMillis() / 1000);
		}
	}

	/**
	 * Mirror of checkStartDate: a finish set earlier than the start pulls the start back, to 00:00
	 * of the finish's day for all-day tasks, otherwise to the finish time itself.
	 */
	private void checkFinishDate() {
		if (startCalendar.getTime().getTime() > finishCalendar.getTime().getTime()) {

			if (TaskEditActivity.getTask().isAllDayTask()) {
				startCalendar.set(finishCalendar.get(Calendar.YEAR), finishCalendar.get(Calendar.MONTH), finishCalendar.get(Calendar.DATE), 0, 0);
			} else {
				startCalendar.setTime(finishCalendar.getTime());
			}

			setStartDateText(startCalendar.getTime());

			TaskEditActivity.getTask().setStartDateAsEpoch(startCalendar.getTimeInMillis() / 1000);                   
		}
	}

	/**
	 * One listener serves both date buttons and picks the start or the finish by view id. All-day
	 * tasks get a date-only picker. Other tasks get a date-and-time dialog, with the older
	 * DateTimePickerDialog below Honeycomb.
	 */
	private View.OnClickListener onDateClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_start_date) {

				if (allDay.isChecked()) {
					QuatenusDatePickerDialog dlg = new QuatenusDatePickerDialog(getLifecycleActivity(), 
							onStartDateSet, 
							startCalendar.get(Calendar.YEAR), 
							startCalendar.get(Calendar.MONTH), 
							startCalendar.get(Calendar.DATE));

					dlg.show();
				} else {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						QuatenusDateTimePickerDialog dlg = new QuatenusDateTimePickerDialog(getLifecycleActivity(), 
								onStartDateTimeChangeListener,
								startCalendar.get(Calendar.YEAR), 
								startCalendar.get(Calendar.MONTH), 
								startCalendar.get(Calendar.DATE),
								startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));

						dlg.show();
					} else {
						DateTimePickerDialog dlg = new DateTimePickerDialog(getLifecycleActivity(), 
								onStartDateTimeChangeListener,
								startCalendar);

						dlg.show();
					}




				}
			}

			if (v.getId() == R.id.btn_finish_date) { 

				if (allDay.isChecked()) {

					QuatenusDatePickerDialog dlg = new QuatenusDatePickerDialog(getLifecycleActivity(), onFinishDateSet, 

							finishCalendar.get(Calendar.YEAR), 
							finishCalendar.get(Calendar.MONTH), 
							finishCalendar.get(Calendar.DATE)); 

					dlg.show();

				} else {

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						QuatenusDateTimePickerDialog dlg = new QuatenusDateTimePickerDialog(getLifecycleActivity(), onFinishDateTimeChangeListener, 

								finishCalendar.get(Calendar.YEAR), 
								finishCalendar.get(Calendar.MONTH), 
								finishCalendar.get(Calendar.DATE),
								finishCalendar.get(Calendar.HOUR_OF_DAY), finishCalendar.get(Calendar.MINUTE)); 					
						dlg.show();
					} else {						
						DateTimePickerDialog dlg = new DateTimePickerDialog(getLifecycleActivity(), onFinishDateTimeChangeListener, 

								finishCalendar); 					
						dlg.show();
					}


				}
			}
		}
	};

	/**
	 * Cancelling only closes the editor. Confirming checks that a user or a device was chosen and
	 * that the pair isn't already on the task. It then updates the edited resource in place, or
	 * fills a new one that is appended when adding. Both paths end by restoring the list layout
	 * and rebuilding it.
	 */
	protected void confirmResource(boolean confirm) {

		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return;
		}

		if (confirm) {

			PlannableDevice deviceId = getSelectedDevice();
			PlannableUser userRow = getSelectedUser();

			// -1 is the id of the placeholder entries from loadUsers, loadDevices and
			// addNewResource, so this rejects a resource with neither a user nor a device.
			if (deviceId.getDeviceId() == -1 && userRow.getUserId() == -1) {
				Toast.makeText(getLifecycleActivity(),
						getResources().getText(R.string.must_define_user_or_device), Toast.LENGTH_LONG).show();    		   	

				return;     
			} 

			if (isUserAndDeviceAlreadyOnTask(userRow, deviceId)) {
				Toast.makeText(getLifecycleActivity(),
						getResources().getText(R.string.user_and_device_already_defined), Toast.LENGTH_LONG).show();    		   	

				return;   
			}             
			TaskResource resource;            

			// Editing reuses the resource object at the selected row, so its changes apply
			// directly inside the task's list.
			if (currentOpertion != 0 && task.getTaskResources().size() > currentSelectedRow) {
				resource = task.getTaskResources().get(currentSelectedRow);
			} else {
				resource = new TaskResource();
			}

			if (deviceId != null) {
				resource.setDeviceId(deviceId.getDeviceId());
				resource.setDeviceCode(deviceId.getCode());
			}                

			resource.setTaskId(TaskEditActivity.getTask().getTaskID());
			resource.setTaskPercentage((short)taskPerc.getPercentage());
			if (currentOpertion == 0) {

				// New resources get id 0; an edited resource keeps the id it already had.
				resource.setTaskResourceId(0);
			}
			resource.setTaskUserStatus(getSelectedStatus());
			// The status time is stored in epoch seconds, taken from the current epoch for the
			// app's time zone id and divided by 1000.
			resource.setTaskUserStatusChangedEpoch(Constants.QTimeZone.getCurrentEpochFromWindowsTimezoneOffset(AppPrefs.get().getTimeZoneId()) / 1000);
			resource.setTotalPercentageDone((short) userPerc.getPercentage());

			if (userRow != null) {
				resource.setUserId(userRow.getUserId());
				resource.setUserName(userRow.getName());
				resource.setPhotoURL("");
			} else {
				resource.setUserId(-1);
				resource.setUserName("");
				resource.setPhotoURL("");
			}

			if (currentOpertion == 0) {
				TaskEditActivity.getTask().getTaskResources().add(resource);                	
			}

			// Status is recorded against the user id when a user is set, otherwise against the
			// device id, the same choice used for the row icons.
			long id = resource.getUserId() > 0? resource.getUserId(): resource.getDeviceId();
			TaskEditActivity.getTask().setTaskUserStatus(resource.getTaskUserStatus(), id);
		}

		currentOpertion = 3;


		addResource.setVisibility(View.VISIBLE);                

		// This reads the model from the previous refresh; updateResultsInUi below sets these two
		// views again from the task's current list.
		if (model.size() == 0) {
			taskOperationResourceList.setVisibility(View.GONE);
			noResoursesTitle.setVisibility(View.VISIBLE);
		} else {
			taskOperationResourceList.setVisibility(View.VISIBLE);
			noResoursesTitle.setVisibility(View.GONE);
		}

		operationHeaderLayout.setVisibility(View.VISIBLE);
		allDay.setVisibility(View.VISIBLE);
		operationListLayout.setVisibility(View.VISIBLE);
		resourceEditorLayout.setVisibility(View.GONE);

		titleText.setText(R.string.when);
		updateResultsInUi();

	}

	/**
	 * A duplicate is another resource with the same user id and the same device id. While editing,
	 * the row being edited doesn't count, so saving row 2 with its pair unchanged passes.
	 * Placeholder ids take part in the comparison, so user -1 with device 5 clashes with another
	 * row holding -1 and 5.
	 */
	private boolean isUserAndDeviceAlreadyOnTask(PlannableUser userRow, PlannableDevice deviceId) {
		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return false;
		}                       

		int idx = 0;
		for(TaskResource mResource: task.getTaskResources()) {
			if (userRow.getUserId() == mResource.getUserId() && mResource.getDeviceId() == deviceId.getDeviceId()) {
				if (currentOpertion != 1) {
					return true;
				} else {
					if (currentSelectedRow != idx) {
						return true;
					}
				}
			}
			idx++;
		}

		return false;
	}

	/**
	 * Checks whether another resource already uses the chosen device; the placeholder id -1 never
	 * counts, and the edited row is skipped as above.
	 */
	private boolean isDeviceAlreadyOnTask(PlannableDevice deviceId) {
		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return false;
		}                      

		if (deviceId.getDeviceId() == -1) {
			return false;
		}

		int idx = 0;
		for(TaskResource mResource: task.getTaskResources()) {
			if (mResource.getDeviceId() == deviceId.getDeviceId()) {
				if (currentOpertion != 1) {
					return true;
				} else {
					if (currentSelectedRow != idx) {
						return true;
					}
				}
			}
			idx++;
		}

		return false;
	}

	/**
	 * Checks whether another resource already uses the chosen user, with the same placeholder and
	 * edited-row rules as the device check.
	 */
	private boolean isUserAlreadyOnTask(PlannableUser userRow) {
		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return false;
		}                       

		if (userRow.getUserId() == -1) {
			return false;
		}

		int idx = 0;
		for(TaskResource mResource: task.getTaskResources()) {
			if (mResource.getUserId() == userRow.getUserId()) {
				if (currentOpertion != 1) {
					return true;
				} else {
					if (currentSelectedRow != idx) {
						return true;
					}
				}
			}
			idx++;
		}

		return false;
	}

	@Override
	public void fragmentWillChange() {
	}

	@Override
	public void fragmentChanged(boolean currentFragment) {
	}

	/**
	 * Views are found through the activity, not this fragment's own view. The order matters: the
	 * calendars have to exist before the date texts are set, and the user, device and status lists
	 * are loaded through the spinner adapters before any resource can be edited.
	 */
	@Override
	public void initializeFragment() {

		allDay = (CheckBox)getLifecycleActivity().findViewById(R.id.all_day_task);

		startDate = (Button) getLifecycleActivity().findViewById(R.id.btn_start_date);
		finishDate = (Button) getLifecycleActivity().findViewById(R.id.btn_finish_date);        
		estimatedTime = (TextView) getLifecycleActivity().findViewById(R.id.estimated_time);

		addResource = (ImageView) getLifecycleActivity().findViewById(R.id.add_resource);
		operationHeaderLayout = (LinearLayout) getLifecycleActivity().findViewById(R.id.operationheader);
		resourceEditorLayout = (LinearLayout) getLifecycleActivity().findViewById(R.id.resourceeditor);
		operationListLayout = (LinearLayout) getLifecycleActivity().findViewById(R.id.operationlist);

		editResourceOk = (Button) getLifecycleActivity().findViewById(R.id.tasknewresourceok);
		resourceDistButton = (ImageView) getLifecycleActivity().findViewById(R.id.distribute_work_force);
		editResourceCancel = (Button) getLifecycleActivity().findViewById(R.id.tasknewresourcecancel);

		titleText = (TextView) getLifecycleActivity().findViewById(R.id.title);
		noResoursesTitle = (TextView) getLifecycleActivity().findViewById(R.id.noresourcestitle);

		userSpinner = (Spinner) getLifecycleActivity().findViewById(R.id.userspinner);
		deviceSpinner = (Spinner) getLifecycleActivity().findViewById(R.id.devicespinner);
		stateSpinner = (Spinner) getLifecycleActivity().findViewById(R.id.statespinner);

		userPerc = (PercentageIndicator)getLifecycleActivity().findViewById(R.id.perc_user_indicator);
		taskPerc = (PercentageIndicator)getLifecycleActivity().findViewById(R.id.perc_task_indicator);
		taskOperationResourceList = (ListView) getLifecycleActivity().findViewById(R.id.taskoperationresources);

		mSelectedUserTextView = (AppCompatTextView)getLifecycleActivity().findViewById(R.id.selectedUser);

		// Opens a single-choice user picker that preselects the current user unless it is the
		// placeholder. The company's users are fetched on every click. confirmResource takes the
		// user from mSelectedUser, which this picker sets, not from userSpinner.
		mSelectedUserTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PlannableUser> preselectedUser = new ArrayList<>();
				if( mSelectedUser!=null && mSelectedUser.getUserId() != -1 )
					preselectedUser.add(mSelectedUser);
				List<PlannableUser> plannableUsers = ServiceFactory.getInstance().getService(IPlannableUserManager.class, getContext())
						.getPlannableUsersForCompany(ApplicationPreferences.getInstance().getCompanyId());
				UsersPickerDialog usersPickerDialog =
						new UsersPickerDialog(getLifecycleActivity(),
						getString(R.string.newresource), new UsersPickerDialog.SelectDevicesDialogListener() {
							@Override
							public void onUserSelected(PlannableUser... users) {
								if (users != null && users.length > 0) {
									mSelectedUser = users[0];
									mSelectedUserTextView.setText(users[0].getName());
								}
							}
						}, UsersPickerDialog.PickerMode.SINGLE_CHOICE, preselectedUser, plannableUsers);
				usersPickerDialog.show();
			}
		});

		// The checkbox is set before the date texts so that setDateText picks the right format.
		allDay.setChecked(TaskEditActivity.getTask().isAllDayTask());            
		// An epoch of 0 is treated as unset: the calendar defaults to now, and that value is
		// written back to the task at once.
		if (TaskEditActivity.getTask().getStartDateAsEpoch() == 0) {                
			startCalendar = Calendar.getInstance();
			TaskEditActivity.getTask().setStartDateAsEpoch(startCalendar.getTimeInMillis() / 1000);
		} else {
			startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(TaskEditActivity.getTask().getStartDateAsEpoch() * 1000);
		}

		if (TaskEditActivity.getTask().getDueDateAsEpoch() == 0) {                
			finishCalendar = Calendar.getInstance();
			TaskEditActivity.getTask().setDueDateAsEpoch(finishCalendar.getTimeInMillis() / 1000);
		} else {
			finishCalendar = Calendar.getInstance();
			finishCalendar.setTimeInMillis(TaskEditActivity.getTask().getDueDateAsEpoch() * 1000);
		}        

		setStartDateText(startCalendar.getTime());
		setFinishDateText(finishCalendar.getTime());

		// getUsers, getDevices and getTaskStatus also fill users, devices and status, so each
		// spinner position equals an index into those lists.
		usersAdapter = new ArrayAdapter<>(getLifecycleActivity(), android.R.layout.simple_spinner_item, getUsers());            	
		devicesAdapter = new ArrayAdapter<>(getLifecycleActivity(), android.R.layout.simple_spinner_item, getDevices());            	
		stateAdapter = new ArrayAdapter<>(getLifecycleActivity(), android.R.layout.simple_spinner_item, getTaskStatus());            	

		usersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		devicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);            
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		userSpinner.setAdapter(usersAdapter);            	
		deviceSpinner.setAdapter(devicesAdapter);            	
		stateSpinner.setAdapter(stateAdapter);
		taskOperationResourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				editResource(position);
			}
		});

		startDate.setOnClickListener(onDateClick);
		finishDate.setOnClickListener(onDateClick);

		// Unlike the date-only listeners, these write the new epoch seconds into the task straight
		// away, before checking the start and finish order.
		onStartDateTimeChangeListener = new DateTimePicker.OnDateTimeChangedListener() {
			@Override
			public void onDateTimeChanged(DateTimePicker view,
					int year,
					int monthOfYear,
					int dayOfMonth,
					int hourOfDay,
					int minute) {
				startCalendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
				setStartDateText(startCalendar.getTime());
				TaskEditActivity.getTask().setStartDateAsEpoch(startCalendar.getTimeInMillis() / 1000);

				checkStartDate();
			}
		};

		onFinishDateTimeChangeListener = new DateTimePicker.OnDateTimeChangedListener() {
			@Override
			public void onDateTimeChanged(DateTimePicker view,
					int year,
					int monthOfYear,
					int dayOfMonth,
					int hourOfDay,
					int minute) {
				finishCalendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
				setFinishDateText(finishCalendar.getTime());
				TaskEditActivity.getTask().setDueDateAsEpoch(finishCalendar.getTimeInMillis() / 1000);

				checkFinishDate();
			}
		};

		if (allDay != null) {
			allDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeAllDay();
				}
			});
		}

		if (addResource != null) {
			addResource.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addNewResource();
				}
			});
		}

		if (editResourceOk != null) {
			editResourceOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmResource(true);
				}
			});
		}

		if (editResourceCancel != null) {
			editResourceCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmResource(false);
				}
			});
		}

		if (userPerc != null) {
			userPerc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onTaskResourcePercentage(ID_USER_PERCENTAGE);
				}
			});
		}

		if (taskPerc != null) {
			taskPerc.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onTaskResourcePercentage(ID_TASK_PERCENTAGE);
				}
			});
		}

		if (resourceDistButton != null) {
			resourceDistButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {                	
					onResourceDistribution();
				}
			});
		}
		// Each refresh icon starts a sync; its handler swaps the icon for a progress bar until the
		// sync finishes.
		ProgressBar progressBarUsers = getLifecycleActivity().findViewById(R.id.refreshUsersProgress);
		ImageView imageViewUsers = getLifecycleActivity().findViewById(R.id.refreshUsersIcon);
		mRefreshUsersHandler = new RefreshUsersHandler(progressBarUsers, imageViewUsers, this);
		ProgressBar progressBarDevices = getLifecycleActivity().findViewById(R.id.refreshDevicesProgress);
		ImageView imageViewDevices = getLifecycleActivity().findViewById(R.id.refreshDevicesIcon);
		mRefreshDevicesHandler = new RefreshDevicesHandler(progressBarDevices, imageViewDevices, this);
		imageViewUsers.setOnClickListener(v -> mRefreshUsersHandler.start());
		imageViewDevices.setOnClickListener(v -> mRefreshDevicesHandler.start());
	}

	private RefreshUsersHandler mRefreshUsersHandler = null;
	private RefreshDevicesHandler mRefreshDevicesHandler = null;

	/**
	 * Static nested class holding an explicit fragment reference. When the sync finishes it only
	 * restores the icon, because the user picker reloads users on every click.
	 */
	private static class RefreshUsersHandler extends SyncRefreshHandler {
		private final ProgressBar progressBar;
		private final ImageView refreshIcon;
		private final TaskEditorOperationFragment fragment;

		RefreshUsersHandler(ProgressBar progressBar, ImageView refreshIcon, TaskEditorOperationFragment fragment) {
			this.progressBar = progressBar;
			this.refreshIcon = refreshIcon;
			this.fragment = fragment;
		}

		@Override
		public void start() {
			super.start();
			refreshIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onSyncDone() {
			// isAdded keeps the handler from touching views after the fragment has been detached;
			// exceptions from the view updates are only logged.
			if (fragment.isAdded()) {
				try {
					refreshIcon.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					LogUtils.printException(e);
				}
			}
		}

		/**
		 * The sync authorities given to SyncRefreshHandler for this refresh; the device handler
		 * shares the second entry.
		 */
		@Override
		protected String [] getSyncAuthorities() {
			return new String[] { "com.lorlarel.plannableusers", "com.lorlarel.photos" };
		}
	}

	/**
	 * When its sync finishes, it rebuilds the devices list and the spinner adapter from fresh
	 * data, so spinner positions again match list indices. The spinner's selection resets as a
	 * result.
	 */
	private static class RefreshDevicesHandler extends SyncRefreshHandler {
		private final ProgressBar progressBar;
		private final ImageView refreshIcon;
		private final TaskEditorOperationFragment fragment;

		RefreshDevicesHandler(ProgressBar progressBar, ImageView refreshIcon, TaskEditorOperationFragment fragment) {
			this.progressBar = progressBar;
			this.refreshIcon = refreshIcon;
			this.fragment = fragment;
		}

		@Override
		public void start() {
			super.start();
			refreshIcon.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onSyncDone() {
			if (fragment.isAdded()) {
				try {
					fragment.loadDevices();
					fragment.devicesAdapter = new ArrayAdapter<>(
							fragment.getLifecycleActivity(),
							android.R.layout.simple_spinner_item,
							fragment.getDevices());
					fragment.devicesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					fragment.deviceSpinner.setAdapter(fragment.devicesAdapter);
					refreshIcon.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					LogUtils.printException(e);
				}
			}
		}

		@Override
		protected String [] getSyncAuthorities() {
			return new String[] { "com.lorlarel.plannabledevices", "com.lorlarel.photos" };
		}
	}
	private ImageView resourceDistButton;

	/**
	 * Asks for confirmation and redistributes only when the dialog reports which == 0.
	 */
	private void onResourceDistribution() {

		MessageBox.msgBoxYesNo(getLifecycleActivity(), 
				getResources().getString(R.string.my_team), 
				getResources().getString(R.string.tr_dist_work_effort),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					distributeWorkEffort();
				}                                                     
			}
		}); 

	}

	/**
	 * Splits 100% as evenly as integer division allows and gives the remainder to the last
	 * resource, so the total is always exactly 100 as validate requires. Three resources get 33,
	 * 33 and 34; seven get 14 each for the first six (84) and 16 for the last. An empty or null
	 * list shows a toast instead.
	 */
	private void distributeWorkEffort() {
		List<TaskResource> resources = TaskEditActivity.getTask().getTaskResources();
		if (resources != null && resources.size() != 0) {
			short percentage = (short)(100 / resources.size());
			short accumPercentage = 0;
			for(int i = 0; i < resources.size(); i++) {
				TaskResource taskResource = resources.get(i);
				if (i == resources.size() - 1)  {
					//approx to 100
					taskResource.setTaskPercentage((short)(100 - accumPercentage));
				} else {
					accumPercentage += percentage;
					taskResource.setTaskPercentage(percentage);
				}
			}
			updateResultsInUi();
		} else {
			Toast.makeText(getLifecycleActivity(),
					getLifecycleActivity().getResources().getString(R.string.no_resources_defined), 
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Removes a resource by its user and device ids rather than by row, then rebuilds the list so
	 * row indices again match list positions.
	 */
	@Override
	public void onTaskResourceDeleted(long userId, long deviceId) {

		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return;
		}

		TaskDetailResourceUtils.deleteResource(task, userId, deviceId);

		updateResultsInUi();
	}

	/**
	 * parentId is either one of the two negative editor ids or a row index into the task's
	 * resources. For a row, users who can't change the task may adjust only their own resource.
	 * The dialog opens at the current value and reports back to onPercentageChanged with the same
	 * parentId. The refresh at the end runs right after the dialog is shown, before any value is
	 * picked.
	 */
	@Override
	public void onTaskResourcePercentage(int parentId) {

		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return;
		}

		log("TaskPercentage");

		PercentageEditorDialog dialog = new PercentageEditorDialog(getLifecycleActivity());

		if (parentId != ID_TASK_PERCENTAGE && parentId != ID_USER_PERCENTAGE) {
			// parentId is the row of the resource in the task
			TaskResource taskResource = task.getTaskResources().get(parentId);
			if (!canChangeTask && taskResource.getUserId() != ApplicationPreferences.getInstance(getLifecycleActivity()).getUserId()) {
				return;
			}
			if (taskResource == null) {
				return;
			}
			dialog.setPercentage(taskResource.getTotalPercentageDone());
		} else {
			dialog.setPercentage((parentId == ID_TASK_PERCENTAGE ? taskPerc : userPerc).getPercentage());
		}

		dialog.addObserver(this);
		dialog.setParentId(parentId);
		dialog.show();

		updateResultsInUi();
	}

	/**
	 * Editor ids only move the indicators, whose values confirmResource later copies into the
	 * resource. A row index writes the done percentage into that resource at once. Either way the
	 * task's overall done percentage is then recalculated from its resources.
	 */
	@Override
	public void onPercentageChanged(int parentId, int newPercentage) {

		Task task = TaskEditActivity.getTask();

		if (task == null) {
			return;
		}

		if (parentId == ID_USER_PERCENTAGE) {
			userPerc.setPercentage(newPercentage);
		} else if (parentId == ID_TASK_PERCENTAGE) {
			taskPerc.setPercentage(newPercentage);
		} else {
			TaskResource taskResource = task.getTaskResources().get(parentId);
			if (taskResource != null) {
				taskResource.setTotalPercentageDone((short)newPercentage);
			}
		}

		//Calculate total work done
		task.setTotalPercentageDone(TaskUtils.calcWorkDoneFromResources(task));

		updateResultsInUi();
	}

	/**
	 * Spinner sources; users and devices get their placeholder at index 0, so spinner position p
	 * matches list index p.
	 */
	private ArrayList<PlannableUser> users;
	private ArrayList<PlannableDevice> devices;
	private ArrayList<Status> status;

	/**
	 * Rebuilt from the user manager on every call and prefixed with a -1 placeholder, so index 0
	 * always means no user.
	 */
	private void loadUsers() {
		users = new ArrayList<>(
				ServiceFactory.getInstance()
				.getService(IPlannableUserManager.class, getLifecycleActivity())
				.getPlannableUsersForCompany(ApplicationPreferences.getInstance().getCompanyId()));

		PlannableUser noUserSelected = new PlannableUser();
		noUserSelected.setCompanyId(-1);
		noUserSelected.setUserId(-1);
		noUserSelected.setName(getResources().getString(R.string.no_user_selected));

		users.add(0, noUserSelected);
	}

	/**
	 * Same pattern as loadUsers: fresh company devices with a -1 placeholder at index 0 that has
	 * an empty code.
	 */
	private void loadDevices() {
		devices = new ArrayList<>(
				ServiceFactory.getInstance()
				.getService(PlannableDeviceManager.class, getLifecycleActivity())
				.getPlannableDevicesForCompany(ApplicationPreferences.getInstance().getCompanyId()));

		PlannableDevice noDeviceSelected = new PlannableDevice();
		noDeviceSelected.setCode("");
		noDeviceSelected.setDeviceId(-1);
		noDeviceSelected.setDescription(getResources().getString(R.string.no_device_selected));

		devices.add(0, noDeviceSelected);
	}

	/**
	 * Loaded only once, because the ResourceStatus values are a fixed set.
	 */
	private void loadStatus() {
		if (status == null) {
			status = new ArrayList<> (ResourceStatus.values());
		}
	}

	/**
	 * Reloads users and returns their names in list order, ready for an ArrayAdapter.
	 */
	public CharSequence[] getUsers() {            	
		loadUsers();

		CharSequence [] cs = new CharSequence[users.size()];

		int idx = 0;
		for(PlannableUser user: users) {
			cs[idx++] = user.getName();
		}
		return cs;
	}

	/**
	 * Labels come from getDescriptionAndCode, in the same order as the devices list.
	 */
	public CharSequence[] getDevices() {            	
		loadDevices();

		CharSequence [] cs = new CharSequence[devices.size()];

		int idx = 0;
		for(PlannableDevice device: devices) {
			cs[idx++] = device.getDescriptionAndCode();
		}
		return cs;
	}

	public CharSequence[] getTaskStatus() {
		loadStatus();

		CharSequence [] cs = new CharSequence[status.size()];

		int idx = 0;
		for(Status status: status) {
			cs[idx++] = status.getDescription();
		}
		return cs;            	
	}    

	private PlannableUser getSelectedUser() {

		return mSelectedUser;
	}

	/**
	 * Reloads devices before indexing, so the result reflects current data as long as the order
	 * matches the adapter's. It returns null when the spinner has no selection.
	 */
	private PlannableDevice getSelectedDevice() {
		loadDevices();

		if (deviceSpinner.getSelectedItemPosition() >= 0) {
			return devices.get(deviceSpinner.getSelectedItemPosition());
		}
		return null;
	}

	/**
	 * Maps the status spinner position to the status list; null when nothing is selected.
	 */
	private Status getSelectedStatus() {
		loadStatus();

		if (stateSpinner.getSelectedItemPosition() >= 0) {
			return status.get(stateSpinner.getSelectedItemPosition());
		}

		return null;

	}

	/**
	 * Tears down both refresh handlers so that no sync callback arrives after the fragment is
	 * gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRefreshUsersHandler != null) {
			mRefreshUsersHandler.destroy();
		}
		if (mRefreshDevicesHandler != null) {
			mRefreshDevicesHandler.destroy();
		}
	}
}
