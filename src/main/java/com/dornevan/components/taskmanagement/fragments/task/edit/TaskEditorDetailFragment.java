/*
 * Edits the header fields of the task held statically by TaskEditActivity: description, work-order
 * number, type, priority, status, color, enabled flag and container. initializeFragment binds the
 * views, starts a background load of containers and fills three spinners from index-aligned lists
 * of types, statuses and priorities, whose listeners write each choice straight into the shared
 * task. updateResultsInUi copies the task into the views, while fillData copies view values back
 * and is run by validate, fragmentWillChange and saveFragmentData. The loaded container list is
 * shared state read by isContainerIdAuthorized and findContainer, so until it arrives every
 * container id except -2 counts as unauthorized and shows as "no folder".
 */
package com.dornevan.components.taskmanagement.fragments.task.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskEditActivity;
import com.dornevan.components.taskmanagement.dos.Priority;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.components.taskmanagement.managers.TaskTypeManager;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.ticket.loaders.ContainerFlatTicketLoader;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.Constants;
import com.dornevan.web.dal.GetContainersFlatResult;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.bravaren.PercentageIndicator;
import com.bravaren.activity.ContainersFlatChooserActivity;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentActivity;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.util.ArrayList;
import java.util.List;

public class TaskEditorDetailFragment extends QuatenusFragment implements QuatenusFragmentInterface, ColorPickerDialogListener {

    private static final boolean DBG = false;
    protected static final String LOG_TAG = "TaskEditorDetailFrag";
    /**
     * Request code for the container chooser started by startInfoGeoObjectsContainerChooser and
     * matched in onActivityResult.
     */
    public static final int REQUEST_CODE_CONTAINERS = 110;
    private TextView mTaskContainer;

    private EditText taskDescription, taskInvoice;
    private TextView taskNumber;

    private PercentageIndicator taskPercentage;
    private Spinner taskType, taskPriority, taskState;
    private ToggleButton taskEnabled;

    private ImageView taskColor;

    /**
     * Android ARGB color shown on the swatch; the color picker opens with it and fillData converts
     * it into the task's color.
     */
    protected int currentColor;

    /**
     * 0 when inserting a new task (company id <= 0), 1 when editing; set by updateResultsInUi and
     * read by fillData to stamp insert-only fields.
     */
    private int operation;

    /**
     * These lists are index-aligned with their spinner adapters, so a spinner position pos maps
     * directly to types.get(pos), status.get(pos) or priorities.get(pos).
     */
    private ArrayList<TaskType> types;
    private ArrayList<Priority> priorities;
    private ArrayList<Status> status;
    private ArrayAdapter<CharSequence> typesAdapter, statesAdapter, priorityAdapter;


    //#region :Fragment Life Cycle Methods:

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_CONTAINERS:
                if (data != null) {
                    // The pair carries the chosen container's id and display text; both must be
                    // non-null before the task and label change, otherwise the previous container
                    // stays.
                    Pair<Integer, String> container = ContainersFlatChooserActivity.getResultForIntent(requireContext(), data);
                    if (container.first != null && container.second != null) {
                        TaskEditActivity.getTask().setContainerId(container.first);
                        mTaskContainer.setText(container.second);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void initializeFragment() {
        // Cleared so the status listener treats the next selection as a normal user choice.
        fragmentChanged = false;
        // The load runs off the main thread; onContainersLoaded later fills containersList and
        // re-validates the container label.
        mLoadContainersAsyncTask = new LoadContainersAsyncTask(this);
        mLoadContainersAsyncTask.execute();

        taskDescription = getLifecycleActivity().findViewById(R.id.task_decription);
        taskDescription.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The key-up half of an Enter press is ignored so the value is copied once per
                // press; returning false leaves the event unconsumed for default editor handling.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP)
                    return false;

                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The description reaches the task here only on Done or Enter; otherwise
                    // fillData copies it later.
                    TaskEditActivity.getTask().setDescription(taskDescription.getText().toString());
                }
                return false;
            }
        });

        taskInvoice = getLifecycleActivity().findViewById(R.id.task_invoice);
        taskInvoice.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_UP)
                    return false;

                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    TaskEditActivity.getTask().setWorkOrderNumber(taskInvoice.getText().toString());
                }
                return false;
            }
        });

        taskNumber = getLifecycleActivity().findViewById(R.id.task_number);

        taskType = (Spinner) getLifecycleActivity().findViewById(R.id.task_type);

        mTaskContainer = getLifecycleActivity().findViewById(R.id.task_container);
        taskPriority = (Spinner) getLifecycleActivity().findViewById(R.id.task_priority);
        taskState = (Spinner) getLifecycleActivity().findViewById(R.id.task_state);

        taskColor = (ImageView) getLifecycleActivity().findViewById(R.id.task_color);

        taskEnabled = (ToggleButton) getLifecycleActivity().findViewById(R.id.task_enabled);
        taskEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enabled flag is written to the task as soon as the toggle changes.
                TaskEditActivity.getTask().setEnabled(isChecked);
            }
        });

        taskPercentage = (PercentageIndicator) getLifecycleActivity().findViewById(R.id.perc_indicator);

        // *** Type List ***
        typesAdapter = new ArrayAdapter<CharSequence>(getLifecycleActivity(), android.R.layout.simple_spinner_item, getTaskTypes());

        // *** Status List ***
        statesAdapter = new ArrayAdapter<CharSequence>(getLifecycleActivity(), android.R.layout.simple_spinner_item, getTaskStatus());

        // *** Priority List ***
        priorityAdapter = new ArrayAdapter<CharSequence>(getLifecycleActivity(), android.R.layout.simple_spinner_item, getTaskPriorities());

        typesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priorityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        taskType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {

                // Returns early when the chosen type is already the task's type, so re-selecting
                // the current type does not reset its color, container or due date.
                if (types.get(pos).getTaskTypeId() == TaskEditActivity.getTask().getTaskTypeID())
                    return;

                // Update due date for tasks not yet stored locally
                if (TaskEditActivity.getTask().getTaskLocalID() <= 0L) {
                    // Due date is start date plus the type's estimated time times 60; e.g. start
                    // 1000 with estimated time 30 gives 1000 + 1800 = 2800.
                    long newDueDate = TaskEditActivity.getTask().getStartDateAsEpoch();
                    newDueDate += types.get(pos).getEstimatedTime() * 60;
                    TaskEditActivity.getTask().setDueDateAsEpoch(newDueDate);
                }

                TaskEditActivity.getTask().setTaskTypeID(types.get(pos).getTaskTypeId());
                TaskEditActivity.getTask().setTaskColor(types.get(pos).getTaskTypeColor());
                // The type supplies a default container, which is then shown only if authorized;
                // otherwise, including before containers have loaded, it falls back to -2.
                TaskEditActivity.getTask().setContainerId(types.get(pos).getContainerId());

                colorChanged(types.get(pos).getTaskTypeColor());

                if (isContainerIdAuthorized(TaskEditActivity.getTask().getContainerId())) {
                    setContainerText(TaskEditActivity.getTask().getContainerId());
                } else {
                    setContainerText(-2);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mTaskContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the chooser only when the task's current container is authorized;
                // otherwise a toast is shown.
                startInfoGeoObjectsContainerChooser();
            }
        });

        taskState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
                // After fragmentChanged(false) a report of position 0 is treated as a reset and
                // the spinner is put back on statusSpinnerIndex; e.g. user picked 2, the page
                // change fails, the spinner reports 0, so status 2 is kept and reselected. Without
                // the flag any new position is remembered.
                Status status = TaskEditorDetailFragment.this.status.get(pos);
                if (fragmentChanged && pos == 0) {
                    status = TaskEditorDetailFragment.this.status.get(statusSpinnerIndex);
                    taskState.setSelection(statusSpinnerIndex);
                } else if (!fragmentChanged && statusSpinnerIndex != pos) {
                    status = TaskEditorDetailFragment.this.status.get(pos);
                    statusSpinnerIndex = pos;
                }

                // The status change date is refreshed only when the code really differs; the epoch
                // from the time-zone helper is divided by 1000 before storing.
                if (status.getCode() != TaskEditActivity.getTask().getTaskStatus().getCode()) {
                    long newStatusChangeDate = Constants.QTimeZone.getCurrentEpochFromWindowsTimezoneOffset(AppPrefs.get().getTimeZoneId()) / 1000L;
                    TaskEditActivity.getTask().setStatusChangeDate(newStatusChangeDate);
                }
                TaskEditActivity.getTask().setTaskStatus(status, new int[0]);
                // Cleared after every selection, so only the first selection following a failed
                // page change is corrected.
                fragmentChanged = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        taskPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
                // Position maps to the same index in priorities, built from Priority.values().
                TaskEditActivity.getTask().setPriority(priorities.get(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // Adapters are attached only after the listeners are set, so the selections the spinners
        // report once they get items pass through the listeners above.
        taskType.setAdapter(typesAdapter);
        taskState.setAdapter(statesAdapter);
        taskPriority.setAdapter(priorityAdapter);
    }

    //endregion

    //#region :------------- -- Container methods

    private void startInfoGeoObjectsContainerChooser() {
        if(isContainerIdAuthorized(TaskEditActivity.getTask().getContainerId())){
            // The chooser opens with the task's current container preselected; its answer comes
            // back through onActivityResult with REQUEST_CODE_CONTAINERS.
            startActivityForResult(ContainersFlatChooserActivity.getCallerIntent(requireContext(), TaskEditActivity.getTask().getContainerId(), null, false, false), REQUEST_CODE_CONTAINERS);
        }else{
            Toast.makeText(requireContext(), com.bravaren.R.string.user_without_folder_access, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * -2 shows the "no folder" text; any other id must be in containersList and authorized,
     * otherwise the task is reset to -2. The early return covers the async load finishing after
     * the activity is gone.
     */
    private void setContainerText(int containerId) {
        if (getLifecycleActivity() == null || ((QuatenusFragmentActivity) getLifecycleActivity()).isActivityDestroyed()) {
            return;
        }
        // The task takes the requested id first and is overwritten with -2 below if that id cannot
        // be shown.
        TaskEditActivity.getTask().setContainerId(containerId);
        if (containerId == -2) {
            mTaskContainer.setText(getResources().getString(R.string.ge_container_no_folder));
        } else {
            GetContainersFlatResult container = findContainer(containerId);
            if (container != null && isContainerIdAuthorized(containerId)) {
                mTaskContainer.setText(container.getDescription());
            } else {
                TaskEditActivity.getTask().setContainerId(-2);
                mTaskContainer.setText(getResources().getString(R.string.ge_container_no_folder));
            }
        }
    }

    /**
     * A static nested class holding the fragment explicitly; onDestroy cancels it, and AsyncTask
     * skips onPostExecute for a cancelled task.
     */
    private static final class LoadContainersAsyncTask extends AsyncTask<Void, Void, List<GetContainersFlatResult>> {
        private final TaskEditorDetailFragment mFragment;

        private LoadContainersAsyncTask(TaskEditorDetailFragment fragment) {
            mFragment = fragment;
        }

        @Override
        protected List<GetContainersFlatResult> doInBackground(Void... params) {
            List<GetContainersFlatResult> containers = new ArrayList<GetContainersFlatResult>();
            // With no context (fragment detached) an empty list is returned, which leads
            // onContainersLoaded to show the "no folder" label.
            Context context = mFragment.getContext();
            if (context != null) {

                ArrayList<GetContainersFlatResult> avaliableContainers = new ContainerFlatTicketLoader(AppPrefs.get().getCompanyId()).load(context, AppPrefs.get(), true, false, null);

                List<Integer> companiesAddedD = new ArrayList<Integer>();

                for (GetContainersFlatResult avaliableContainer : avaliableContainers) {
                    // Containers with id 1 are left out, and repeated ids keep only their first
                    // entry; companiesAddedD tracks ids already added.
                    if (avaliableContainer.getContainerId() != 1) {
                        if (!companiesAddedD.contains(avaliableContainer.getContainerId())) {
                            containers.add(avaliableContainer);
                            companiesAddedD.add(avaliableContainer.getContainerId());
                        }
                    }
                }
            }
            return containers;
        }

        @Override
        protected void onPostExecute(List<GetContainersFlatResult> containers) {
            super.onPostExecute(containers);
            // Runs on the main thread, where the views may be touched.
            mFragment.onContainersLoaded(containers);
        }
    }

    /**
     * Linear search over containersList; null when the id is absent or containers have not loaded
     * yet.
     */
    private GetContainersFlatResult findContainer(int containerId) {
        for (GetContainersFlatResult container : containersList) {
            if (containerId == container.getContainerId()) {
                return container;
            }
        }
        return null;
    }

    private LoadContainersAsyncTask mLoadContainersAsyncTask;
    private List<GetContainersFlatResult> containersList = new ArrayList<GetContainersFlatResult>();

    private void onContainersLoaded(List<GetContainersFlatResult> containers) {

        // The list is replaced wholesale, then the task's container is re-checked, since
        // authorization can only be judged once this list is known.
        containersList.clear();
        containersList.addAll(containers);
        if (isContainerIdAuthorized(TaskEditActivity.getTask().getContainerId())) {
            setContainerText(TaskEditActivity.getTask().getContainerId());
        } else {
            setContainerText(-2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadContainersAsyncTask != null) {
            mLoadContainersAsyncTask.cancel(true);
        }
    }

    //endregion

    //#region :------------ Contract implementations for List Item Selected ---------

    public CharSequence[] getTaskTypes() {
        // Types are reloaded on every call; with no current company types may stay null and an
        // empty array is returned. Entry i is the description of types.get(i).
        loadTypes();
        String[] types = new String[0];

        if (this.types != null) {
            types = new String[this.types.size()];

            int i = 0;
            for (TaskType t : this.types) {
                types[i] = t.getDescription();
                i++;
            }
        }
        return types;
    }

    public CharSequence[] getTaskPriorities() {
        // Priorities are loaded once and cached, so the returned array always matches the same
        // list.
        loadPriorities();

        String[] priorities = new String[0];

        if (this.priorities != null) {
            priorities = new String[this.priorities.size()];

            int i = 0;
            for (Priority p : this.priorities) {
                priorities[i] = p.getDescription();
                i++;
            }
        }
        return priorities;
    }


    public CharSequence[] getTaskStatus() {
        loadStatus();
        String[] status = new String[0];

        if (this.status != null) {
            status = new String[this.status.size()];

            int i = 0;
            for (Status s : this.status) {
                status[i] = s.getDescription();
                i++;
            }
        }
        return status;
    }

    private void loadTypes() {
        QuatenusCompany company = ManeageableCompaniesRegistry.getCurrentCompany(getLifecycleActivity());
        // When the task has a type id >= 0 it is passed as the single filter entry to
        // getAllFromCompany; otherwise an empty filter is used.
        int[] filterTypes = new int[0];
        if (company != null) {
            if (TaskEditActivity.getTask() != null && TaskEditActivity.getTask().getTaskTypeID() >= 0) {
                filterTypes = new int[1];
                filterTypes[0] = TaskEditActivity.getTask().getTaskTypeID();
            }

            // types is only assigned when a current company exists; without one it keeps its
            // previous value.
            types = new ArrayList<TaskType>((new TaskTypeManager(getLifecycleActivity())).getAllFromCompany(company.getCompanyId(), filterTypes, true));
        }

    }

    private void loadPriorities() {
        // Built lazily once from Priority.values(); later calls reuse it.
        if (priorities == null) {
            priorities = new ArrayList<Priority>();
            priorities.addAll(Priority.values());
        }
    }

    private void loadStatus() {
        // Built lazily once from TaskStatus.values().
        if (status == null) {
            status = new ArrayList<Status>();
            status.addAll(TaskStatus.values());
        }
    }


    /**
     * Returns the spinner position of the type with this id, or -1 when not found or no types are
     * loaded.
     */
    public int findTaskType(int typeId) {
        loadTypes();
        if (types != null) {
            for (int x = 0; x < types.size(); x++) {
                if (typeId == types.get(x).getTaskTypeId()) {
                    return x;
                }
            }
        }
        return -1;
    }

    /**
     * Matches on the priority code and returns its position, or -1.
     */
    public int findPriority(int priority) {
        loadPriorities();
        if (priorities != null) {
            for (int x = 0; x < priorities.size(); x++) {
                if (priority == priorities.get(x).getCode()) {
                    return x;
                }
            }
        }
        return -1;
    }

    /**
     * Matches the status by its char code and returns its position, or -1.
     */
    public int findStatus(char statusCode) {
        loadStatus();
        if (this.status != null) {
            for (int x = 0; x < this.status.size(); x++) {
                if (statusCode == this.status.get(x).getCode()) {
                    return x;
                }
            }
        }
        return -1;
    }


    /**
     * Builds 20 labels numbered from 0; e.g. prefix "Item" gives "Item 0" through "Item 19".
     */
    public static CharSequence[] getValues(String prefix) {
        String[] values = new String[20];
        int i = 0;
        for (i = 0; i < 20; i++) {
            values[i] = prefix + " " + i;
        }
        return values;
    }

    //endregion

    //#region -------------------- Contract implementations ----------------------------

    public static TaskEditorDetailFragment newInstance() {
        TaskEditorDetailFragment fragment = new TaskEditorDetailFragment();
        return fragment;
    }

    /**
     * Set by fragmentChanged(false) and consumed by the status spinner listener.
     */
    private boolean fragmentChanged = false;
    /**
     * Last status position chosen by the user, used to undo a spurious reset to position 0.
     */
    private int statusSpinnerIndex = 0;

    @Override
    public void fragmentChanged(boolean success) {
        // Only a failed page change sets the flag; a success leaves it as it was.
        if (!success) {
            fragmentChanged = true;
        }
    }

    @Override
    public void fragmentWillChange() {
        try {
            // Copies view values into the task before leaving the page; a NullPointerException, as
            // when the views are not yet bound, is recorded to Crashlytics instead of crashing.
            fillData();
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private View.OnClickListener onColorClick = new View.OnClickListener() {

        public void onClick(View v) {

            // The dialog opens with the current swatch color; the chosen color returns through
            // onColorSelected because this fragment is the listener.
            ColorPickerDialog dialog = ColorPickerDialog.newBuilder().setColor(currentColor).create();
            dialog.setColorPickerDialogListener(TaskEditorDetailFragment.this);
            dialog.show(getFragmentManager(), "color-picker-dialog");
        }
    };

    @Override
    public void updateResultsInUi() {
        if (getLifecycleActivity() == null) {
            return;
        }

        // Reset to the default color before the task is read; a task that is null leaves the views
        // untouched.
        currentColor = getLifecycleActivity().getResources().getColor(R.color.quatenus_orange);

        Task task = TaskEditActivity.getTask();

        if (task == null) {
            return;
        }
        // new Task? (0: inserting, 1: editing)
        operation = (task.getCompanyId() <= 0) ? 0 : 1;

        if (operation == 0) {
            taskNumber.setVisibility(View.GONE);
            // A new task keeps its own priority or gets the default from getSelectedPriority.
            task.setPriority(getSelectedPriority());

            taskDescription.setText("");
            taskInvoice.setText("");
            taskPercentage.setPercentage(0);
            // New tasks start with a white swatch, parsed through the string overload.
            colorChanged("#ffffff");
            taskType.setSelection(0);
            taskDescription.setEnabled(true);
            mTaskContainer.setEnabled(true);
            taskInvoice.setEnabled(true);
            taskState.setEnabled(true);
            taskPriority.setEnabled(true);
            taskType.setEnabled(true);
            taskColor.setEnabled(true);
            taskEnabled.setEnabled(true);
        } else {
            taskNumber.setVisibility(View.VISIBLE);

            if (task.getDescription() != null) {
                taskDescription.setText(task.getDescription());
            } else {
                taskDescription.setText("");
            }

            if (task.getWorkOrderNumber() != null) {
                taskInvoice.setText(task.getWorkOrderNumber());
            } else {
                taskInvoice.setText("");
            }

            taskPercentage.setPercentage(task.getTotalPercentageDone());

            QuatenusCompany company = ManeageableCompaniesRegistry.getCurrentCompany(getLifecycleActivity());
            if (company != null) {
                // Label reads the generic_task text, the task number and the company code, e.g.
                // "<generic_task> 42 @ <code>"; without a company the "@" part is dropped.
                taskNumber.setText(String.format("%s %s @ %s", getLifecycleActivity().getResources().getString(R.string.generic_task), String.valueOf(task.getTaskNumber()), company.getCode()));
            } else {
                taskNumber.setText(String.format("%s %s", getLifecycleActivity().getResources().getString(R.string.generic_task), String.valueOf(task.getTaskNumber())));
            }


            // The type spinner is moved only when the task's type is in the loaded list.
            if (findTaskType(task.getTaskTypeID()) >= 0) {
                taskType.setSelection(findTaskType(task.getTaskTypeID()));
            }


            colorChanged(task.getTaskColor());


            // Existing tasks are editable only when TaskEditorUtils allows it, and the same flag
            // enables or disables every input; new tasks are always editable.
            boolean enabled = TaskEditorUtils.canChangeTask(getLifecycleActivity(), task);

            taskDescription.setEnabled(enabled);
            mTaskContainer.setEnabled(enabled);
            taskInvoice.setEnabled(enabled);
            taskState.setEnabled(enabled);
            taskPriority.setEnabled(enabled);
            taskType.setEnabled(enabled);
            taskColor.setEnabled(enabled);
            taskEnabled.setEnabled(enabled);
        }

        taskEnabled.setChecked(task.isEnabled());

        // Priority and status spinners are selected by matching codes; a code not in the lists
        // leaves the spinner where it is.
        int priorityIndex = findPriority(task.getPriority().getCode());
        if (priorityIndex >= 0) {
            taskPriority.setSelection(priorityIndex);
        }

        int statusIndex = findStatus(task.getTaskStatus().getCode());

        if (statusIndex >= 0) {
            taskState.setSelection(statusIndex);
        }

        // The color click listener is attached here, so the swatch opens the picker only after the
        // first UI update with a task.
        taskColor.setOnClickListener(onColorClick);
    }

    private void colorChanged(int newColor) {
        currentColor = newColor;
        taskColor.setBackgroundColor(newColor);
    }

    /**
     * Accepts colors with or without a leading "#"; e.g. "ff0000" becomes "#ff0000", and null or
     * empty becomes "#000000". Color.parseColor throws IllegalArgumentException for text it cannot
     * parse.
     */
    private void colorChanged(String quatenusColor) {
        String color = "#000000";

        if (quatenusColor != null && !quatenusColor.equals("")) {
            if (!quatenusColor.substring(0, 1).equals("#"))
                color = "#" + quatenusColor;
            else
                color = quatenusColor;
        }

        int sdkColor = Color.parseColor(color);
        colorChanged(sdkColor);

    }

    public int getLayoutId() {
        return R.layout.fragment_task_edit_header;
    }

    @Override
    public boolean save() {
        log("Start Saving Task Header");
        log("Finish Saving Task Header");
        return true;
    }

    @Override
    public boolean validate() {
        log("Start Validating Task Header");
        Task task = TaskEditActivity.getTask();
        String msgCheck = null;
        if (task == null) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_no_task_selected);
        }

        // fillData runs first so the checks below see the current view contents.
        if (msgCheck == null && !fillData()) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_unable_to_load_data);
        }

        if (msgCheck == null && task.getDescription() == null) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_invalid_description);
        }

        // A description must be non-null and non-empty; both cases use the same message.
        if (msgCheck == null && task.getDescription().length() == 0) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_invalid_description);
        }

        if (msgCheck == null && task.getTaskTypeID() < 0) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_invalid_type);
        }

        if (msgCheck == null && task.getPriority() == null) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_invalid_priority);
        }

        if (msgCheck == null && task.getPriority().getCode() < 0) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_invalid_priority);
        }

        if (msgCheck == null && task.getTaskStatus() == null) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_invalid_state);
        }

        if (msgCheck == null && !isValidStatus(task.getTaskStatus().getCode())) {
            msgCheck = getLifecycleActivity().getResources().getString(R.string.tv_invalid_state);
        }

        log(msgCheck == null ? "Finish Validating Task Header" : "Finish Validating Task Header with error");

        FragmentActivity a = getLifecycleActivity();
        if (a != null)
            ((TaskEditActivity) a).showError(msgCheck);

        return msgCheck == null;
    }

    /**
     * A status code is valid only if it belongs to one of TaskStatus.values().
     */
    private boolean isValidStatus(char statusCode) {
        for (Status status : TaskStatus.values()) {
            if (status.getCode() == statusCode)
                return true;
        }

        return false;
    }

    @Override
    public boolean fillData() {
        Task task = TaskEditActivity.getTask();
        if (task == null) {
            return false;
        }

        // Only non-empty text overwrites the task, so clearing a field leaves the task's earlier
        // value in place.
        if (taskDescription.getText().toString() != null && !taskDescription.getText().toString().equals("")) {
            task.setDescription(taskDescription.getText().toString());
        }

        if (taskInvoice.getText().toString() != null && !taskInvoice.getText().toString().equals("")) {
            task.setWorkOrderNumber(taskInvoice.getText().toString());
        }

        // The getSelected* helpers return the task's own values, kept current by the spinner
        // listeners; type becomes -1 and status null when the task has none.
        task.setPriority(getSelectedPriority());
        task.setTaskStatus(getSelectedStatus());
        // The swatch's Android color is converted to the task's color format by ColorUtils.
        task.setTaskColor(ColorUtils.convertAndroidColorToQuatenusColor(currentColor));
        task.setTaskTypeID(getSelectedType());
        task.setEnabled(taskEnabled.isChecked());


        // Only new tasks get company, owner and user ids from preferences, zero percent done and
        // an INSERT synchronization action.
        if (operation == 0) {
            task.setCompanyId(ApplicationPreferences.getInstance(getLifecycleActivity()).getCompanyId());
            task.setOwnerUserID(ApplicationPreferences.getInstance(getLifecycleActivity()).getUserId());
            task.setUserID(ApplicationPreferences.getInstance(getLifecycleActivity()).getUserId());
            task.setTotalPercentageDone((short) 0);
            task.setSynchronizationAction(SynchronizationAction.INSERT);
        }

        return true;
    }


    @Override
    protected void saveFragmentData() {
        fillData();
    }

    private int getSelectedType() {
        loadTypes();
        // Type comes from the task, not the spinner; -1 means no type and fails validate's type
        // check.
        if (TaskEditActivity.getTask() != null && TaskEditActivity.getTask().getTaskTypeID() >= 0) {
            return TaskEditActivity.getTask().getTaskTypeID();
        }
        return -1;
    }

    private Status getSelectedStatus() {
        loadStatus();
        if (TaskEditActivity.getTask() != null && TaskEditActivity.getTask().getTaskStatus() != null) {
            return TaskEditActivity.getTask().getTaskStatus();
        }
        return null;
    }

    private Priority getSelectedPriority() {
        loadPriorities();
        if (TaskEditActivity.getTask() != null && TaskEditActivity.getTask().getPriority() != null) {
            return TaskEditActivity.getTask().getPriority();
        }
        // Without a task priority the fourth entry of Priority.values() is used, which requires at
        // least four values.
        return priorities.get(3);
    }

    //#endregion
    @Override
    public void onColorSelected(int dialogId, int color) {

        // Only the swatch and currentColor change here; the task receives the color when fillData
        // runs.
        colorChanged(color);
    }

    @Override
    public void onDialogDismissed(int dialogId) {
    }

    //#Region checkAuthorization;
    private boolean isContainerIdAuthorized(int containerID) {
        // -2 ("no folder") is always authorized; otherwise the first container with the id
        // decides, a null isAuthorized counts as false, and an id not in containersList is
        // unauthorized.
        boolean result = false;
        if (containerID == -2) {
            result = true;
        } else {
            for (GetContainersFlatResult container : containersList) {
                if (container.getContainerId() == containerID) {
                    result = container.isAuthorized() != null && container.isAuthorized();
                    break;
                }
            }
        }

        return result;
    }
    //#endregion

    /***********************  Contract implementations, views and logging  *********************/
    protected void log(String msg) {
    }

}
