/*
 * Edits the list of work locations attached to the task held by TaskEditActivity, and attaches
 * files or photos to those locations. In list mode the task's geo areas, geo entities and
 * waypoints are rebuilt into one sorted adapter list. While a new location is being composed, the
 * list instead shows a single preview item built from the spinners, the picker results and the
 * geocoded address, and confirming writes a new area, entity or waypoint into the task and flags
 * it for sync. Attachments go from the nested dialog to a picker or the camera and back through
 * onActivityResult. A BaseAsyncTask step copies them into the app's files folder, and once
 * assigned to locations they become pending documents plus TaskDigitalObject records. The mode
 * value, the current location and address, and the model list are the shared state that ties these
 * paths together.
 */
package com.dornevan.components.taskmanagement.fragments.task.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornevan.asynctask.AsyncTaskUtils;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskEditActivity;
import com.dornevan.components.taskmanagement.activities.TaskLocationDigitalObjectsDetailsActivity;
import com.dornevan.components.taskmanagement.databinding.DialogChooseLocationBinding;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskEditLocalsBinding;
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.components.taskmanagement.dos.OperationType;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.dos.WorkAreaKind;
import com.dornevan.components.taskmanagement.fragments.task.common.ItemChooseLocation;
import com.dornevan.components.taskmanagement.fragments.task.common.TaskDetailLocalItemComparator;
import com.dornevan.components.taskmanagement.fragments.task.common.TaskDetailLocalUtils;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.ItemChooseLocationsAdapter;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalAdapter2;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalItem;
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.components.taskmanagement.utils.PathUtil;
import com.dornevan.playservices.maps.ChangeMapLocationObserver;
import com.dornevan.playservices.utils.GeoUtilsPlayServices;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.FileUtils;
import com.dornevan.utils.GeoUtils;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.MessageBox;
import com.galratec.contract.GeoAreaManager;
import com.galratec.contract.IGeoAreaPicked;
import com.galratec.contract.dal.GeoAreaShort;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.IGeoObjectPicked;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;
import com.qmxgeoobjects.ui.InfoGeoObjectFlatMap;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.bravaren.QuatenusNumberPicker;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Implements the list delete callback, spinner selection, the geo area and geo object picker
 * callbacks, the map location observer and a text watcher on the waypoint description. These
 * inputs all feed the shared fields below, and most of them end in a redraw through updateList.
 */
public class TaskEditorLocalsFragment extends QuatenusFragment implements
        QuatenusFragmentInterface, TaskDetailLocalItem.ITaskDetailLocalDeleted, AdapterView.OnItemSelectedListener, IGeoAreaPicked, IGeoObjectPicked, ChangeMapLocationObserver, TextWatcher {
    protected static final String LOG_TAG = "TaskEditorLocalsF";
    private static final boolean DBG = false;
    private FragmentTaskEditLocalsBinding binding;

    /**
     * Request code for the map position picker started by pickPosition; its result is read back
     * under the CURRENTLOCATION key.
     */
    private static final int REQUESTCODE = 321;
    /**
     * Bundle keys passed to the map screen; CURRENTLOCATION also names the extra read back from
     * its result.
     */
    private static final String AUTOUPDATE = "AUTOUPDATE";
    private static final String GEOOBJECTTITLE = "GEOOBJECTTITLE";
    private static final String CURRENTLOCATION = "CURRENTLOCATION";
    private static final String DRAGDISABLED = "DRAGDISABLED";
    /**
     * Request code for the location digital objects screen opened from onItemClick; its result
     * carries a JSON list of pending documents.
     */
    private static final int RESULT_DIGITAL_OBJECT = 1904;
    private LinearLayout newWorkZoneLayout;
    private ImageView localsAdd;
    private QuatenusNumberPicker geoOrderPicker;
    private Spinner workZoneTypeSpinner;
    private Spinner workZoneActionSpinner;
    private ImageButton mapPicker;
    private Button editLocalsOk;
    private Button editLocalsCancel;
    private Button geoEntityPicker;

    /**
     * Set by updateList to 0 when the task's company id is zero or less and to 1 otherwise; the
     * value 0 forces canChangeTask to true.
     */
    private int operation;
    private LinearLayout wayPointLayout;
    private EditText wayPointDescription;
    private ArrayAdapter<CharSequence> workAreaKind;
    private ArrayAdapter<CharSequence> visitTypes;

    /**
     * Decides whether list items get this fragment as their delete listener and whether the
     * add-local button is shown.
     */
    private boolean canChangeTask;
    /**
     * Built by updateList and, once it exists, cleared in place rather than replaced, so
     * NewDigitalObjectDialog, which holds the same reference, offers the locations last drawn.
     */
    private List<TaskDetailLocalItem> model = null;
    private TaskDetailLocalAdapter2 adapter;
    private TextView noLocalsTitle;
    private TextView localsTitle;
    private RecyclerView localsRecyclerView;

    /**
     * Address of the waypoint being composed, filled by reverse geocoding in locationChangedThread
     * or by name search in locationSearchThread; confirmLocal needs both latitude and longitude on
     * it to save a waypoint.
     */
    private Address currentAddress;
    /**
     * Coordinates for the waypoint preview and the map picker; reset to the device position, or to
     * 0,0 when none is known, when the waypoint kind is chosen and after each confirm or cancel.
     */
    private LatLng currentLocation;
    /**
     * Ids chosen through the geo object and geo area pickers; 0 means nothing picked, and both are
     * reset when a new local is started or the type spinner moves to area or entity.
     */
    private int currentGeoObjectId;
    private int currentGeoAreaId;
    /**
     * Loaded lazily when the spinners are filled; spinner positions index straight into these
     * lists, so their order must match the spinner arrays built from them.
     */
    private ArrayList<WorkAreaKind> kinds;
    private ArrayList<OperationType> types;
    /**
     * Mode switch read by updateList: 3 rebuilds the list from the task, while any other value (0
     * while a new local is composed) shows only the preview from buildCurrentTaskDetail.
     * onItemClick ignores taps while it is 0.
     */
    private int currentOpertion = 3; //Task
    /**
     * Debounce delay in milliseconds between the last edit of the waypoint description and the
     * name search.
     */
    private final int SEARCH_TIME_WAIT = 2000;
    private Timer searchTimer;
    /**
     * Shared by onActivityResult and loadPhotoListener: the listener dismisses this dialog when
     * the work ends, and cancelling the dialog cancels photoTask.
     */
    private ProgressDialog progressDialog;
    private BaseAsyncTask photoTask;
    /**
     * Accumulates pending documents from the attach dialog and from the details screen result;
     * getPendingDigitalDocumentList hands out this same list.
     */
    private List<PendingDigitalDocument> pendingDigitalDocumentList = new ArrayList<>();
    /**
     * Kept so onActivityResult can read the camera output path and loadPhotoListener can hand the
     * processed file back to the open dialog.
     */
    private NewDigitalObjectDialog mNewDigitalObjectDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the lifecycle owner lets bound observable
        // data in the layout follow this fragment.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_task_edit_locals, container, false);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    /**
     * Wires the list, spinners and buttons. It reads binding, so onCreateView must have run first,
     * and most views are looked up through the activity, so the fragment's layout must already be
     * attached there.
     */
    @Override
    public void initializeFragment() {
        localsRecyclerView = binding.taskOperationLocalsRecyclerEdit;
        // Starts with an empty list that updateList fills; taps on items go to onItemClick.
        adapter = new TaskDetailLocalAdapter2(new ArrayList<>(), this::onItemClick);
        localsRecyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false));
        localsRecyclerView.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), DividerItemDecoration.VERTICAL));
        localsRecyclerView.setAdapter(adapter);

        // Start in list mode so the first redraw shows the task's own locals.
        currentOpertion = 3;
        this.noLocalsTitle = getLifecycleActivity().findViewById(R.id.locationstitle);
        this.localsTitle = getLifecycleActivity().findViewById(R.id.localstitle);
        this.localsAdd = getLifecycleActivity().findViewById(R.id.add_local);
        this.newWorkZoneLayout = getLifecycleActivity().findViewById(R.id.newworkzone);
        this.geoOrderPicker = getLifecycleActivity().findViewById(R.id.geoOrderPicker);
        this.workZoneTypeSpinner = getLifecycleActivity().findViewById(R.id.workzonetypespinner);
        this.workZoneActionSpinner = getLifecycleActivity().findViewById(R.id.workzoneactionspinner);
        this.geoEntityPicker = getLifecycleActivity().findViewById(R.id.geoEntityPicker);
        this.wayPointLayout = getLifecycleActivity().findViewById(R.id.wayPointLayout);
        this.wayPointDescription = getLifecycleActivity().findViewById(R.id.wayPointDescription);
        this.mapPicker = getLifecycleActivity().findViewById(R.id.mappickerbutton);
        this.editLocalsOk = getLifecycleActivity().findViewById(R.id.tasknewlocalok);
        this.editLocalsCancel = getLifecycleActivity().findViewById(R.id.tasknewlocalcancel);
        // Each edit of the waypoint description restarts the delayed name search through
        // afterTextChanged.
        this.wayPointDescription.addTextChangedListener(this);

        // Starts with an address without coordinates, so saving a waypoint shows the no-address
        // message until a geocode succeeds.
        this.currentAddress = new Address(Locale.getDefault());

        // Spinner: Type of work zone
        workAreaKind = new ArrayAdapter<>(getLifecycleActivity(), android.R.layout.simple_spinner_item, getWorkAreaKinds());
        workAreaKind.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.workZoneTypeSpinner.setOnItemSelectedListener(this);
        this.workZoneTypeSpinner.setAdapter(this.workAreaKind);

        // Spinner: Type of visit to work zone
        visitTypes = new ArrayAdapter<>(getLifecycleActivity(), android.R.layout.simple_spinner_item, getVisitTypes());
        visitTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.workZoneActionSpinner.setOnItemSelectedListener(this);
        this.workZoneActionSpinner.setAdapter(visitTypes);
        // The dialog gets the live model list, so the locations it offers are those from the
        // latest updateList.
        this.binding.addPhotoToLocal.setOnClickListener(action -> {
            mNewDigitalObjectDialog = new NewDigitalObjectDialog(this, model);
            mNewDigitalObjectDialog.show();
        });
        // A new order value redraws the list so the preview item shows its new position.
        this.geoOrderPicker.setOnChangeListener(new QuatenusNumberPicker.OnChangedListener() {
            @Override
            public void onChanged(QuatenusNumberPicker picker, int oldVal, int newVal) {
                updateList();
            }
        });
        this.localsAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addNewLocal();
            }
        });
        this.geoEntityPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickGeoEntity();
            }
        });
        this.editLocalsOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmLocal(true);
            }
        });
        this.editLocalsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                confirmLocal(false);
            }
        });
        this.mapPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                pickPosition();
            }
        });
    }

    /**
     * Opens the map screen centred on currentLocation with automatic updates and dragging turned
     * off. The chosen position comes back in onActivityResult under REQUESTCODE and replaces only
     * currentLocation, leaving currentAddress as it was.
     */
    protected void pickPosition() {
        Intent myIntent;
        Bundle lGetParam = new Bundle();
        lGetParam.putBoolean(AUTOUPDATE, false);
        lGetParam.putString(GEOOBJECTTITLE, "");
        lGetParam.putParcelable(CURRENTLOCATION, currentLocation);
        lGetParam.putBoolean(DRAGDISABLED, true);
        myIntent = new Intent(getLifecycleActivity(), InfoGeoObjectFlatMap.class);
        myIntent.putExtras(lGetParam);
        startActivityForResult(myIntent, REQUESTCODE);
    }

    /**
     * Handles the map position, a file chosen with the attach button (request 10), a photo from
     * the camera (request 20) and the pending documents returned by the details screen. File and
     * photo results both go through loadPhotoAsync and loadPhotoListener. The camera path is read
     * from the dialog first because the capture branch below runs only when the result has no
     * data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String photoPath = null;
        if (mNewDigitalObjectDialog != null) {
            photoPath = mNewDigitalObjectDialog.getPhotoPath();
        }

        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUESTCODE:
                    this.currentLocation = data.getParcelableExtra(CURRENTLOCATION);
                    break;
                case 10: {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            // The content URI is resolved to a file path so the file can be
                            // checked and copied; when no path results, nothing further happens.
                            photoPath = PathUtil.getPath(requireContext(), uri);
                            if (photoPath != null) {
                                File currentFile = new File(photoPath);
                                if (currentFile.exists()) {
                                    // Size in whole kilobytes; more than 3 * 1024 KB is refused.
                                    // For example a 5,000,000 byte file gives 4882 KB, above 3072,
                                    // so the too-large message shows and nothing is copied.
                                    int length = Integer.parseInt(String.valueOf(currentFile.length() / 1024));
                                    if (length > 3 * 1024) {
                                        MessageBox.msgBoxOk(requireContext(), R.string.generic_attention, R.string.file_to_large, null);
                                    } else {
                                        // Cancelable progress dialog; cancelling it cancels
                                        // photoTask, and loadPhotoListener dismisses it when the
                                        // work finishes.
                                        progressDialog = ProgressDialog.show(requireContext(), null, getString(R.string.processing), true, true, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                AsyncTaskUtils.cancel(true, photoTask);
                                            }
                                        });
                                        // Only one photo job runs at a time: an unfinished earlier
                                        // one is cancelled before the new one starts.
                                        if (photoTask != null && photoTask.getStatus() != AsyncTask.Status.FINISHED) {
                                            AsyncTaskUtils.cancel(true, photoTask);
                                        }
                                        // The fragment travels with the path and request code so
                                        // the work step and the listener can reach its state; the
                                        // request code tells loadPhotoAsync whether the image must
                                        // be reprocessed.
                                        photoTask = BaseAsyncTask.execSimple(Pair.create(this, Pair.create(photoPath, requestCode)), this::loadPhotoAsync, this::loadPhotoListener);
                                    }
                                } else {
                                    MessageBox.msgBoxOk(requireContext(), R.string.generic_attention, R.string.unable_to_get_path, null);
                                }
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            MessageBox.msgBoxOk(requireContext(), R.string.generic_attention, R.string.unable_to_get_path, null);
                        }
                    }
                    break;
                }
                // The details screen returns newly created pending documents as JSON; they are
                // appended to what is already held, not substituted for it.
                case RESULT_DIGITAL_OBJECT: {
                    String digitalObjectList = data.
                            getStringExtra("digitalObjectList");
                    Type type = new TypeToken<List<PendingDigitalDocument>>() {
                    }.getType();

                    // The TypeToken keeps the element type so Gson builds PendingDigitalDocument
                    // objects rather than generic maps.
                    List<PendingDigitalDocument> postsList = new Gson().fromJson(digitalObjectList, type);
                    pendingDigitalDocumentList.addAll(postsList);
                    break;
                }
            }
        }
        // Camera result: the image was written to the path the dialog passed as EXTRA_OUTPUT, so
        // without a stored path there is nothing to load and an error is shown.
        if (resultCode == Activity.RESULT_OK && data == null && requestCode == 20) {
            if (!TextUtils.isEmpty(photoPath)) {
                progressDialog = ProgressDialog.show(requireContext(), null, getString(R.string.processing), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AsyncTaskUtils.cancel(true, photoTask);
                    }
                });
                if (photoTask != null && photoTask.getStatus() != AsyncTask.Status.FINISHED) {
                    AsyncTaskUtils.cancel(true, photoTask);
                }
                photoTask = BaseAsyncTask.execSimple(Pair.create(this, Pair.create(photoPath, requestCode)), this::loadPhotoAsync, this::loadPhotoListener);
            } else {
                MessageBox.msgBoxOk(requireContext(), R.string.generic_attention, R.string.unable_to_get_file_path, null);
            }
        }
        // Passed on last so the base class also receives every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives loadPhotoAsync's result: the fragment, then the document and an error text. It
     * dismisses the progress dialog, shows the error if one is set, and otherwise hands the new
     * document to the attach dialog, but only while that dialog is still showing.
     */
    private void loadPhotoListener(Pair<TaskEditorLocalsFragment, Pair<PendingDigitalDocument, String>> result) {
        if (result.first != null && result.second != null) {
            if (result.first.progressDialog != null && result.first.progressDialog.isShowing()) {
                result.first.progressDialog.dismiss();
            }
            if (!TextUtils.isEmpty(result.second.second)) {
                MessageBox.msgBoxOk(result.first.requireContext(), result.first.getString(R.string.generic_attention), result.second.second, null);
            } else {
                if (result.first.mNewDigitalObjectDialog != null && result.first.mNewDigitalObjectDialog.isShowing()) {
                    result.first.mNewDigitalObjectDialog.updatePendingDigitalDocument(result.second.first);
                }
            }
        }
    }

    /**
     * Copies the chosen file into a pending_digital_documents folder under the app's files
     * directory and describes the copy as a PendingDigitalDocument. For a camera photo (request
     * 20) the source is first rotated, decoded at a requested 600 by 600 and saved back as PNG,
     * then deleted after the copy. The result pairs the fragment with either the document or an
     * error text; when neither was produced, a generic error is filled in.
     */
    private Pair<TaskEditorLocalsFragment, Pair<PendingDigitalDocument, String>> loadPhotoAsync(Pair<TaskEditorLocalsFragment, Pair<String, Integer>> params) {
        String errorDescription = null;
        PendingDigitalDocument pendingDigitalDocument = null;
        if (params != null && params.first != null) {
            if (params.second != null && params.second.first != null) {
                File newFile = new File(params.second.first);
                if (newFile.exists()) {
                    Task currentTask;
                    PendingDigitalDocumentsManager mPendingDigitalDocumentManager;
                    // Destination folder inside app storage, created on first use.
                    File documentFolder = new File(params.first.requireActivity().getFilesDir(), "pending_digital_documents");
                    if (!documentFolder.exists()) {
                        documentFolder.mkdirs();
                    }
                    // The copy keeps the source file's name, which is why an existing same-named
                    // file has to be handled first.
                    File secondFile = new File(documentFolder, newFile.getName());
                    mPendingDigitalDocumentManager = ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, params.first.requireActivity());
                    // A same-named file already in the folder is an error while a stored or an
                    // accepted in-memory pending document still points at its path. Otherwise it
                    // is an orphan and is deleted so the copy can take its place.
                    if (secondFile.exists()) {
                        if (PendingDigitalDocument.containsPath(params.first.pendingDigitalDocumentList, secondFile.getAbsolutePath()) || mPendingDigitalDocumentManager.existsPendingDigitalObjectWithPath(secondFile.getAbsolutePath())) {
                            errorDescription = params.first.getString(R.string.digital_document_already_exists);
                        } else {
                            secondFile.delete();
                        }
                    }
                    if (TextUtils.isEmpty(errorDescription)) {
                        // Only camera photos are reprocessed; picked files are copied unchanged.
                        if (params.second.second != null && params.second.second == 20) {
                            ImageUtils.rotateImage(params.first.requireContext(), newFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
                            Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(newFile.getAbsolutePath(), 600, 600);
                            ImageUtils.save(bitmap, newFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
                        }
                        try {
                            FileUtils.copyFile(newFile, secondFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            errorDescription = params.first.getString(R.string.coping_file_error);
                        }
                        // A document is described only when the copy exists and is non-empty, so a
                        // failed or empty copy yields no document.
                        if (secondFile.exists() && secondFile.length() > 0) {
                            currentTask = TaskEditActivity.getTask();
                            pendingDigitalDocument = new PendingDigitalDocument();
                            pendingDigitalDocument.setName(newFile.getName());
                            // The id is the current time; each per-location copy made in the
                            // dialog gets its own id from nextPendingDocumentId.
                            pendingDigitalDocument.setId(System.currentTimeMillis());
                            pendingDigitalDocument.setPath(secondFile.getAbsolutePath());
                            pendingDigitalDocument.setDocumentType("TG");
                            // Parent id -1 means no server parent yet; the task's local id ties
                            // the file to the task being edited.
                            pendingDigitalDocument.setParentId(-1);
                            pendingDigitalDocument.setParentLocalId(currentTask.getTaskLocalID());
                            pendingDigitalDocument.setDigitalObjectLocalId(null);
                            pendingDigitalDocument.setDigitalObjectTaskId(currentTask.getTaskID());
                            int taskCompanyId = currentTask.getCompanyId();
                            // A task whose company id is zero or less takes the company currently
                            // selected in the registry.
                            pendingDigitalDocument.setCompanyId(taskCompanyId <= 0 ? ManeageableCompaniesRegistry.getCurrentCompany(params.first.requireContext()).getCompanyId() : taskCompanyId);
                        }
                        if (pendingDigitalDocument == null && TextUtils.isEmpty(errorDescription)) {
                            errorDescription = params.first.getString(R.string.generic_errordetected);
                        }
                        // The camera's temporary file is removed once the copy has been attempted,
                        // whether or not it succeeded.
                        if (params.second.second != null && params.second.second == 20) {
                            newFile.delete();
                        }
                    }
                } else {
                    errorDescription = params.first.getString(R.string.file_not_found);
                }
            }
            if (pendingDigitalDocument == null && TextUtils.isEmpty(errorDescription)) {
                errorDescription = params.first.getString(R.string.generic_errordetected);
            }
        }

        return Pair.create(params.first, Pair.create(pendingDigitalDocument, errorDescription));
    }

    /**
     * Confirms additions of work zone
     */
    protected void confirmLocal(boolean doSave) {
        // With doSave false only the cleanup below runs. With doSave true a new area, entity or
        // waypoint is appended to the task according to the selected kind; couldSave stays true
        // unless a waypoint lacks coordinates, in which case the form stays open in preview mode.
        boolean couldSave = true;
        if (TaskEditActivity.getTask() == null) {
            return;
        }

        // Back to list mode first so the closing updateList rebuilds from the task; the waypoint
        // failure path puts it back to 0.
        currentOpertion = 3; //Change to Task

        if (doSave) {
            // The type spinner position indexes kinds, whose codes W, A and E choose waypoint,
            // area and entity; any other code returns before the cleanup.
            switch (kinds.get(workZoneTypeSpinner.getSelectedItemPosition()).getCode()) {
                case 'W':
                    if (currentAddress == null ||
                            !currentAddress.hasLatitude() ||
                            !currentAddress.hasLongitude()) {
                        MessageBox.msgBoxOk(requireContext(), R.string.generic_attention, R.string.msg_info_noaddress,
                                null);
                        couldSave = false;
                        currentOpertion = 0;
                    } else {
                        // Add a new Single Point
                        TaskWayPointCoordinates newCoordinate = new TaskWayPointCoordinates();
                        newCoordinate.setCityAddress(currentAddress != null ? currentAddress.getLocality() : "");
                        // The description falls back from the typed text, to the first address
                        // line, to the formatted coordinates.
                        if (wayPointDescription.getText().toString() != null && wayPointDescription.getText().toString().length() > 0) {
                            newCoordinate.setDescription(wayPointDescription.getText().toString());
                        } else {
                            if (currentAddress.getAddressLine(0) != null && currentAddress.getAddressLine(0).length() > 0) {
                                newCoordinate.setDescription(currentAddress.getAddressLine(0));
                            } else {
                                newCoordinate.setDescription(String.format(Locale.getDefault(), "[LAT:%f LONG:%f]", currentAddress.getLatitude(), currentAddress.getLongitude()));
                            }
                        }
                        newCoordinate.setGeoOrder(geoOrderPicker.getCurrent());
                        // Id 0 marks a local that exists only on the device; the random UUID in
                        // digitalObjectLocalId is what getDigitalObjectList and the attach dialog
                        // match files on while taskGeoObjectId is not positive.
                        newCoordinate.setId(0);
                        // Stored with Locale.US and six decimals so the separator is a dot
                        // whatever the device locale; for example 38.7223 becomes 38.722300.
                        newCoordinate.setLatitude(String.format(Locale.US, "%.6f", currentAddress.getLatitude()));
                        newCoordinate.setLongitude(String.format(Locale.US, "%.6f", currentAddress.getLongitude()));
                        newCoordinate.setOperationType(getCurrentOperationType());
                        newCoordinate.setPostalCode(currentAddress != null ? currentAddress.getPostalCode() : "");
                        newCoordinate.setStreetAddress(currentAddress != null ? currentAddress.getAddressLine(0) : "");
                        newCoordinate.setTaskID(TaskEditActivity.getTask().getTaskID());
                        newCoordinate.setCountryAddress(currentAddress != null ? currentAddress.getCountryCode() : "");
                        newCoordinate.setDigitalObjectLocalId(UUID.randomUUID().toString());
                        TaskEditActivity.getTask().getWaypointCoordinates().add(newCoordinate);
                    }
                    break;
                case 'A':
                    // Add a new GeoArea
                    TaskGeoArea newGeoArea = new TaskGeoArea();
                    // currentGeoAreaId comes from onGeoAreaPicked and is still 0 when nothing was
                    // picked.
                    newGeoArea.setGeoObjectID(currentGeoAreaId);
                    newGeoArea.setGeoOrder(geoOrderPicker.getCurrent());
                    newGeoArea.setId(0);
                    newGeoArea.setOperationType(getCurrentOperationType());
                    newGeoArea.setTaskID(TaskEditActivity.getTask().getTaskID());
                    newGeoArea.setDigitalObjectLocalId(UUID.randomUUID().toString());
                    TaskEditActivity.getTask().getGeoAreas().add(newGeoArea);
                    break;
                case 'E':
                    // Add a new GeoEntity
                    TaskGeoEntity newGeoEntity = new TaskGeoEntity();
                    // currentGeoObjectId comes from onGeoObjectPicked and is still 0 when nothing
                    // was picked.
                    newGeoEntity.setGeoObjectID(currentGeoObjectId);
                    newGeoEntity.setGeoOrder(geoOrderPicker.getCurrent());
                    newGeoEntity.setId(0);
                    newGeoEntity.setOperationType(getCurrentOperationType());
                    newGeoEntity.setTaskID(TaskEditActivity.getTask().getTaskID());
                    newGeoEntity.setDigitalObjectLocalId(UUID.randomUUID().toString());
                    TaskEditActivity.getTask().getGeoEntitites().add(newGeoEntity);
                    break;
                default:
                    return;
            }

            if (couldSave) {
                // Flags the task for sync; updateResultsInUi then recomputes canChangeTask and
                // redraws from the task, since the mode is already back to 3.
                TaskEditActivity.getTask().setNeedsSync(true);
                updateResultsInUi();
            }
        }

        if (couldSave) {
            // Cleanup
            Location myLocation = GeoUtils.getMyLocation(getLifecycleActivity());
            if (myLocation != null) {
                this.currentLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            } else {
                this.currentLocation = new LatLng(0, 0);
            }

            localsAdd.setVisibility(View.VISIBLE);
            binding.addPhotoToLocalLayout.setVisibility(View.VISIBLE);
            // Visibility here is based on the model from the previous draw; updateList below sets
            // it again from the rebuilt list.
            if (model.size() == 0) {
                localsRecyclerView.setVisibility(View.GONE);
                noLocalsTitle.setVisibility(View.VISIBLE);
            } else {
                localsRecyclerView.setVisibility(View.VISIBLE);
                noLocalsTitle.setVisibility(View.GONE);
            }
            newWorkZoneLayout.setVisibility(View.GONE);
            localsTitle.setText(R.string.workzone);

            // Redraw list
            updateList();
        }
    }

    /**
     * Maps the action spinner position into types, relying on types having the same order as the
     * labels from getVisitTypes.
     */
    protected OperationType getCurrentOperationType() {
        return types.get(workZoneActionSpinner.getSelectedItemPosition());
    }

    /**
     * Opens the area or object picker of the matching service with the preferred company; the
     * choice arrives later through onGeoAreaPicked or onGeoObjectPicked. Waypoints have no picker
     * and use the description field and map instead.
     */
    protected void pickGeoEntity() {
        switch (kinds.get(workZoneTypeSpinner.getSelectedItemPosition()).getCode()) {
            case 'A':
                ServiceFactory.getInstance().getService(GeoAreaManager.class, getLifecycleActivity()).
                        pickGeoArea(
                                getLifecycleActivity(),
                                ApplicationPreferences.getInstance().getCompanyId(), this);
                break;
            case 'E':
                ServiceFactory.getInstance().getService(GeoObjectManager.class, getLifecycleActivity()).
                        pickGeoObject(getLifecycleActivity(),
                                ApplicationPreferences.getInstance().getCompanyId(), this);
                break;
            case 'W':
                break;
        }
    }

    /**
     * Switches to preview mode: hides both add buttons, shows the new-zone form and resets
     * spinners, picked ids and the picker label. The order picker allows 1 to size+1 and defaults
     * to the end; with four locals it ranges 1 to 5 and starts at 5.
     */
    protected void addNewLocal() {
        localsAdd.setVisibility(View.GONE);
        binding.addPhotoToLocalLayout.setVisibility(View.GONE);
        localsRecyclerView.setVisibility(View.VISIBLE);
        noLocalsTitle.setVisibility(View.GONE);
        newWorkZoneLayout.setVisibility(View.VISIBLE);
        localsTitle.setText(R.string.newworkzone);
        geoOrderPicker.setRange(1, model.size() + 1);
        geoOrderPicker.setCurrent(model.size() + 1);
        geoEntityPicker.setVisibility(View.VISIBLE);
        wayPointLayout.setVisibility(View.GONE);
        currentOpertion = 0;
        workZoneTypeSpinner.setSelection(0);
        workZoneActionSpinner.setSelection(0);
        currentGeoAreaId = 0;
        currentGeoObjectId = 0;
        geoEntityPicker.setText("");
        updateList();
    }

    public static TaskEditorLocalsFragment newInstance() {
        return (new TaskEditorLocalsFragment());
    }

    /**
     * @see com.dornevan.components.taskmanagement.fragments.task.edit.TaskEditorLocalsFragment#updateList()
     */
    public void updateResultsInUi() {
        // Unlike updateList, it first recomputes canChangeTask from the task through
        // TaskEditorUtils, so it is the one to use after the task itself changes, as after a
        // confirm or a delete.
        if (getLifecycleActivity() == null) {
            return;
        }

        Task lTask = TaskEditActivity.getTask();
        if (lTask == null) {
            return;
        }

        this.canChangeTask = TaskEditorUtils.canChangeTask(getLifecycleActivity(), lTask);

        updateList();
    }

    /**
     * Redraws task locals
     */
    private void updateList() {
        // Rebuilds model and the visibility of the list, the empty message and the add buttons. In
        // list mode each area, entity and waypoint of the task becomes an item typed 0, 1 or 2,
        // matching the switch in onTaskLocalDeleted, and the items are sorted with
        // TaskDetailLocalItemComparator; in any other mode model holds only the preview item.
        Task mTask = TaskEditActivity.getTask();
        if (mTask == null || getLifecycleActivity() == null) {
            return;
        }

        if (model == null) {
            model = new ArrayList<>();
        } else {
            model.clear();
        }

        if (currentOpertion == 3) {
            String operationType, parsedLat, title;
            TaskDetailLocalItem localItem;
            this.operation = mTask.getCompanyId() <= 0 ? 0 : 1;
            if (operation == 0) {
                // Tasks without a company can always be changed
                this.canChangeTask = true;
            }
            if (mTask.getGeoAreas() != null) {
                for (TaskGeoArea area : mTask.getGeoAreas()) {
                    GeoAreaShort geoArea = ServiceFactory.getInstance().getService(GeoAreaManager.class, getLifecycleActivity()).
                            getGeoArea(getLifecycleActivity(), area.getGeoObjectID());
                    // An area the area service cannot find still gets an item, with empty name,
                    // address and image, so it stays visible and deletable.
                    if (geoArea != null) {
                        operationType = area.getOperationType().getLocalizedDescription(getLifecycleActivity());
                        title = TaskDetailLocalUtils.buildTitle(operationType, geoArea.getName());
                        // The last argument is the delete listener, given only when the task can
                        // be changed; type 0 marks an area.
                        localItem = new TaskDetailLocalItem(0, area.getId(), area.getGeoOrder(), title,
                                geoArea.getAddress(), "", "",
                                area.getOperationType().getLocalizedDescription(getLifecycleActivity()),
                                geoArea.getImageName(), canChangeTask ? this : null);
                        localItem.setTaskDigitalObjectList(getDigitalObjectList(area.getTaskGeoObjectId(), area.getDigitalObjectLocalId()));
                        localItem.setTaskGeoObjectId(area.getTaskGeoObjectId());
                        localItem.setDigitalObjectLocalId(area.getDigitalObjectLocalId());
                        model.add(localItem);
                    } else {
                        operationType = area.getOperationType().getLocalizedDescription(getLifecycleActivity());
                        title = TaskDetailLocalUtils.buildTitle(operationType, "");
                        localItem = new TaskDetailLocalItem(0, area.getId(), area.getGeoOrder(), title,
                                "", "", "",
                                area.getOperationType().getLocalizedDescription(getLifecycleActivity()),
                                "", canChangeTask ? this : null);
                        localItem.setTaskDigitalObjectList(getDigitalObjectList(area.getTaskGeoObjectId(), area.getDigitalObjectLocalId()));
                        localItem.setTaskGeoObjectId(area.getTaskGeoObjectId());
                        localItem.setDigitalObjectLocalId(area.getDigitalObjectLocalId());
                        model.add(localItem);
                    }
                }
            }
            if (mTask.getGeoEntitites() != null) {
                for (TaskGeoEntity entity : mTask.getGeoEntitites()) {
                    GeoObjectShort geoObject = ServiceFactory.getInstance().getService(GeoObjectManager.class, getLifecycleActivity()).
                            getGeoObject(getLifecycleActivity(), entity.getGeoObjectID());
                    if (geoObject != null) {
                        // Coordinates are formatted with the device locale for display only.
                        parsedLat = String.format(Locale.getDefault(), "[LAT:%f LONG:%f]", geoObject.getLatitude(), geoObject.getLongitude());
                        title = TaskDetailLocalUtils.buildTitle(entity.getOperationType().getLocalizedDescription(getLifecycleActivity()), geoObject.getName());
                        localItem = new TaskDetailLocalItem(1, entity.getId(), entity.getGeoOrder(), title,
                                geoObject.getAddress(), "", parsedLat,
                                entity.getOperationType().getLocalizedDescription(getLifecycleActivity()),
                                geoObject.getImageName(), canChangeTask ? this : null);
                        localItem.setTaskDigitalObjectList(getDigitalObjectList(entity.getTaskGeoObjectId(), entity.getDigitalObjectLocalId()));
                        localItem.setTaskGeoObjectId(entity.getTaskGeoObjectId());
                        localItem.setDigitalObjectLocalId(entity.getDigitalObjectLocalId());
                        model.add(localItem);
                    } else {
                        operationType = entity.getOperationType().getLocalizedDescription(getLifecycleActivity());
                        title = TaskDetailLocalUtils.buildTitle(operationType, "");
                        // A geo object the service cannot find still gets a type 1 item with empty
                        // address and coordinates.
                        localItem = new TaskDetailLocalItem(1, entity.getId(), entity.getGeoOrder(), title,
                                "", "", "",
                                entity.getOperationType().getLocalizedDescription(getLifecycleActivity()),
                                "", canChangeTask ? this : null);
                        localItem.setTaskDigitalObjectList(getDigitalObjectList(entity.getTaskGeoObjectId(), entity.getDigitalObjectLocalId()));
                        localItem.setTaskGeoObjectId(entity.getTaskGeoObjectId());
                        localItem.setDigitalObjectLocalId(entity.getDigitalObjectLocalId());
                        model.add(localItem);
                    }
                }
            }
            if (mTask.getWaypointCoordinates() != null) {
                for (TaskWayPointCoordinates waypoint : mTask.getWaypointCoordinates()) {
                    operationType = waypoint.getOperationType().getLocalizedDescription(getLifecycleActivity());
                    // Waypoint coordinates are already strings, so they are shown exactly as
                    // stored.
                    parsedLat = String.format(Locale.getDefault(), "[LAT:%s LONG:%s]", String.valueOf(waypoint.getLatitude()), String.valueOf(waypoint.getLongitude()));
                    title = TaskDetailLocalUtils.buildTitle(operationType, waypoint.getDescription());
                    TaskDetailLocalItem detailLocalItem = new TaskDetailLocalItem(2, waypoint.getId(),
                            waypoint.getGeoOrder(), title, "", "", parsedLat,
                            waypoint.getOperationType().getLocalizedDescription(getLifecycleActivity()), "",
                            canChangeTask ? this : null);
                    detailLocalItem.setTaskDigitalObjectList(getDigitalObjectList(waypoint.getTaskGeoObjectId(), waypoint.getDigitalObjectLocalId()));
                    detailLocalItem.setTaskGeoObjectId(waypoint.getTaskGeoObjectId());
                    detailLocalItem.setDigitalObjectLocalId(waypoint.getDigitalObjectLocalId());
                    model.add(detailLocalItem);
                }
            }
            // Sorting happens after all three kinds are added, so areas, entities and waypoints
            // interleave by the comparator's rule rather than by kind.
            Collections.sort(model, new TaskDetailLocalItemComparator());
        } else {
            model.add(buildCurrentTaskDetail());
        }

        // An empty model hides the list and shows the empty message instead.
        if (model.size() == 0) {
            localsRecyclerView.setVisibility(View.GONE);
            noLocalsTitle.setVisibility(View.VISIBLE);
        } else {
            noLocalsTitle.setVisibility(View.GONE);
            localsRecyclerView.setVisibility(View.VISIBLE);
            adapter.updateList(model);
        }
        // While the new-zone form is open both add buttons stay hidden; otherwise adding a local
        // needs canChangeTask, while adding a photo is offered regardless of it.
        if (newWorkZoneLayout.getVisibility() == View.VISIBLE) {
            localsAdd.setVisibility(View.GONE);
            binding.addPhotoToLocalLayout.setVisibility(View.GONE);
        } else {
            localsAdd.setVisibility(canChangeTask ? View.VISIBLE : View.GONE);
            binding.addPhotoToLocalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Filters all stored digital objects for one local. A positive taskGeoObjectId matches
     * linkExternalEntityId; otherwise the local id string is matched, and with neither the result
     * is empty. For example id 0 with local id "abc" keeps only objects whose local id is "abc".
     * It is called once per item, so each redraw reads the full set once per local.
     */
    private List<TaskDigitalObject> getDigitalObjectList(int taskGeoObjectId, String digitalObjectLocalId) {
        List<TaskDigitalObject> allLocalTaskGeoObjects = ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getContext()).getAllTaskGeoObjects();
        List<TaskDigitalObject> finalList = new ArrayList<>();
        for (TaskDigitalObject digitalObject : allLocalTaskGeoObjects) {
            if (taskGeoObjectId > 0) {
                if (digitalObject.getLinkExternalEntityId() == taskGeoObjectId) {
                    finalList.add(digitalObject);
                }
            } else {
                if (!TextUtils.isEmpty(digitalObjectLocalId)) {
                    if (digitalObject.getDigitalObjectLocalId() != null && digitalObject.getDigitalObjectLocalId().equals(digitalObjectLocalId)) {
                        finalList.add(digitalObject);
                    }
                }
            }
        }
        return finalList;
    }

    /**
     * Outside preview mode, opens the digital objects screen in edit mode for the tapped local,
     * passing its objects as JSON with its taskGeoObjectId and local id; documents created there
     * come back under RESULT_DIGITAL_OBJECT.
     */
    private void onItemClick(TaskDetailLocalItem item) {
        if (currentOpertion != 0) {
            List<TaskDigitalObject> digitalObjectList = item.getTaskDigitalObjectList();
            Type type = new TypeToken<List<TaskDigitalObject>>() {
            }.getType();
            // The TypeToken keeps the element type so the list serialises as TaskDigitalObject
            // entries.
            String postsList = new Gson().toJson(digitalObjectList, type);
            Intent intent = new Intent(getLifecycleActivity(), TaskLocationDigitalObjectsDetailsActivity.class);
            intent.putExtra("digitalObjectList", postsList);
            intent.putExtra("isEditMode", true);
            intent.putExtra("quatenusId", item.getTaskGeoObjectId());
            intent.putExtra("digitalObjectLocalId", item.getDigitalObjectLocalId());
            startActivityForResult(intent, RESULT_DIGITAL_OBJECT);
        }
    }

    /**
     * Creates the details of the work zone being added
     *
     * @return TaskDetailLocalItem
     */
    private TaskDetailLocalItem buildCurrentTaskDetail() {
        // Builds the preview for the selected kind from the picked ids, the order picker and, for
        // waypoints, currentLocation and currentAddress. It gets no delete listener, so the
        // preview offers no deletion, and an unknown kind code returns null.
        TaskDetailLocalItem newItem = null;
        GeoAreaShort geoArea;
        GeoObjectShort geoObject;
        String temp1, temp2, temp3;
        switch (kinds.get(workZoneTypeSpinner.getSelectedItemPosition()).getCode()) {
            case 'A':
                geoArea = ServiceFactory.getInstance().getService(GeoAreaManager.class, getLifecycleActivity()).
                        getGeoArea(getLifecycleActivity(), currentGeoAreaId);
                temp1 = TaskDetailLocalUtils.buildTitle(getCurrentOperationType().getLocalizedDescription(getLifecycleActivity()),
                        geoArea == null ? "" : geoArea.getName());
                // The id is the picked area's id, or 0 when nothing was picked or the service did
                // not find it.
                newItem = new TaskDetailLocalItem(0, geoArea != null ? geoArea.getGeoAreaId() : 0,
                        geoOrderPicker.getCurrent(), temp1, geoArea != null ? geoArea.getAddress() : "", "", "",
                        getCurrentOperationType().getLocalizedDescription(getLifecycleActivity()), null);
                break;
            case 'E':
                geoObject = ServiceFactory.getInstance().getService(GeoObjectManager.class, getLifecycleActivity()).getGeoObject(
                        getLifecycleActivity(), currentGeoObjectId);
                temp1 = TaskDetailLocalUtils.buildTitle(getCurrentOperationType().getLocalizedDescription(getLifecycleActivity()),
                        geoObject == null ? "" : geoObject.getName());
                temp2 = geoObject != null ? String.format(Locale.getDefault(), "[LAT:%.6f LONG:%.6f]", geoObject.getLatitude(), geoObject.getLongitude()) : "";
                newItem = new TaskDetailLocalItem(1, geoObject != null ? geoObject.getGeoObjectId() : 0,
                        geoOrderPicker.getCurrent(), temp1, geoObject != null ? geoObject.getAddress() : "", "", temp2,
                        getCurrentOperationType().getLocalizedDescription(getLifecycleActivity()), null);
                break;
            case 'W':
                // Formatted with the default locale for display, unlike the saved waypoint values,
                // which use Locale.US.
                temp1 = currentLocation != null ? String.format("[LAT:%.6f LONG:%.6f]", currentLocation.latitude, currentLocation.longitude) : "";
                temp2 = wayPointDescription.getText().toString();
                temp3 = "";
                // A geocoded address line replaces the typed description as the title and adds the
                // locality; without one the raw typed text is the title.
                if (currentAddress != null &&
                        currentAddress.getAddressLine(0) != null) {
                    temp2 = TaskDetailLocalUtils.buildTitle(getCurrentOperationType().getLocalizedDescription(getLifecycleActivity()),
                            (currentAddress.getAddressLine(0) != null ? currentAddress.getAddressLine(0) : ""));
                    temp3 = currentAddress.getLocality();
                }
                newItem = new TaskDetailLocalItem(2, 0, geoOrderPicker.getCurrent(), temp2, temp3, "", temp1,
                        getCurrentOperationType().getLocalizedDescription(getLifecycleActivity()), null);
                break;
        }

        return (newItem);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_edit_locals;
    }

    public boolean save() {
        boolean result = true;

        log("Start Saving Task Header");
        log("Finish Saving Task Header");

        return result;
    }

    public boolean validate() {
        // Fails when no task is loaded or fillData fails; fillData passes whenever a task is
        // loaded. The error text, or null when valid, is passed to TaskEditActivity.showError.
        boolean result = false;
        String checkResults = null;

        log("Start Validating Task Header");

        // Check if we already have a loaded Task. Otherwise it is a Corrupted
        // state.
        if (TaskEditActivity.getTask() == null) {
            checkResults = getLifecycleActivity().getResources().getString(R.string.tv_no_task_selected);
        }

        // Check data fill process
        if (checkResults == null) {
            if (!fillData()) {
                checkResults = getLifecycleActivity().getResources().getString(R.string.tv_unable_to_load_data);
            }
        }

        log(checkResults == null ? "Finish Validating Task Header" : "Finish Validating Task Header with error");

        FragmentActivity lAct = getLifecycleActivity();
        if (lAct != null) {
            ((TaskEditActivity) lAct).showError(checkResults);
        }
        result = checkResults == null ? true : false;

        return result;

    }

    public boolean fillData() {
        return TaskEditActivity.getTask() != null;
    }

    /*
     * ITaskDetailLocalDeleted
     */
    public void onTaskLocalDeleted(int itemType, int id, int position) {
        // Called by an item's delete control. itemType is the type given in updateList and picks
        // the removal helper, which gets both the id and the list position, since locals added
        // here all have id 0. An unknown type removes nothing but still redraws.
        Task mTask = TaskEditActivity.getTask();
        if (mTask == null) {
            return;
        }

        switch (itemType) {
            case 0:
                TaskDetailLocalUtils.deleteGeoArea(mTask, id, position);
                break;
            case 1:
                TaskDetailLocalUtils.deleteGeoEntity(mTask, id, position);
                break;
            case 2:
                TaskDetailLocalUtils.deleteWayPoint(mTask, id, position);
                break;
        }
        updateResultsInUi();
    }

    /**
     * Labels for the type spinner in the same order as kinds, so spinner position i is
     * kinds.get(i).
     */
    public CharSequence[] getWorkAreaKinds() {
        loadKinds();
        CharSequence[] list = new CharSequence[kinds.size()];
        int j = 0;
        for (WorkAreaKind kind : kinds) {
            list[j++] = kind.getDescription();
        }
        return list;
    }

    private void loadKinds() {
        // Filled once; later calls keep the first list.
        if (kinds == null) {
            kinds = new ArrayList<>(WorkAreaKind.values());
        }
    }

    /**
     * Localized labels for the action spinner in the same order as types, so
     * getCurrentOperationType can index types by spinner position.
     */
    public CharSequence[] getVisitTypes() {
        loadTypes();
        CharSequence[] list = new CharSequence[types.size()];
        int j = 0;
        for (OperationType kind : types) {
            list[j++] = kind.getLocalizedDescription(getLifecycleActivity());
        }
        return list;
    }

    private void loadTypes() {
        // Filled once from all OperationType values; later calls keep the first list.
        if (types == null) {
            types = new ArrayList<>(Arrays.asList(OperationType.values()));
        }
    }

    /*
     * OnItemSelectedListener
     */
    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Both spinners report here. Only the type spinner switches panels: waypoint shows the
        // description field, clears it and takes the device location, or 0,0; area and entity show
        // the picker button and forget any picked id. Any selection then redraws so the preview
        // follows.
        if (arg0 == workZoneTypeSpinner) {
            if (kinds.get(arg2).getCode() == 'W') {
                geoEntityPicker.setVisibility(View.GONE);
                wayPointLayout.setVisibility(View.VISIBLE);
                // Solicitamos los datos ocales actuales
                wayPointDescription.setText("");
                Location myLocation = GeoUtils.getMyLocation(getLifecycleActivity());
                if (myLocation != null) {
                    currentLocation = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                } else {
                    currentLocation = new LatLng(0, 0);
                }
            } else {
                geoEntityPicker.setVisibility(View.VISIBLE);
                wayPointLayout.setVisibility(View.GONE);
                currentGeoAreaId = 0;
                currentGeoObjectId = 0;
                geoEntityPicker.setText("");
            }
        }
        updateList();
    }

    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /*
     * IGeoObjectPicked
     */
    public void onGeoObjectPicked(GeoObjectShort gos) {
        // Stores the picked object's id for confirmLocal and the preview, and shows its name on
        // the picker button.
        currentGeoObjectId = gos.getGeoObjectId();
        geoEntityPicker.setText(gos.getName());
        updateList();
    }

    /*
     * IGeoAreaPicked
     */
    public void onGeoAreaPicked(GeoAreaShort gas) {
        // Stores the picked area's id for confirmLocal and the preview, and shows its name on the
        // picker button.
        currentGeoAreaId = gas.getGeoAreaId();
        geoEntityPicker.setText(gas.getName());
        updateList();
    }

    /*
     * ChangeMapLocationObserver
     */
    public void locationChanged(LatLng newLatLng, boolean searchLocation) {
        // Forgets the old address, stores the new position and starts reverse geocoding on a
        // separate thread, which fills currentAddress if it finds one.
        currentAddress = new Address(Locale.getDefault());
        currentLocation = newLatLng;
        Thread mMapThread = new Thread(locationChangedThread, "loadInformationThread");
        mMapThread.start();
    }

    /*
     * TextWatcher
     */
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        // Every completed edit restarts the debounce timer.
        searchLocation();
    }

    public void fragmentChanged(boolean canceled) {
        // Do nothing.

    }

    public void fragmentWillChange() {
        // Do Nothing
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer stops a search scheduled shortly before the view went away.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }

        super.onDestroyView();
    }

    @Override
    protected void saveFragmentData() {
        fillData();
    }

    /**
     * Runnable locations changed
     */
    private Runnable locationChangedThread = new Runnable() {
        // Runs off the UI thread and reads currentLocation when it runs, so a later change made
        // before then is what gets geocoded. The address is applied and the list redrawn on the UI
        // thread only when geocoding returns one; otherwise currentAddress stays the empty address
        // from locationChanged.
        public void run() {
            FragmentActivity activity = getLifecycleActivity();
            if (activity == null) {
                return;
            }
            Address address = GeoUtilsPlayServices.searchLocationByPosition(activity,
                    currentLocation.latitude, currentLocation.longitude);
            if (address != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        currentAddress = address;
                        updateList();
                    }
                });
            }
        }
    };

    /**
     * Schedules a search of the typed location after a short pause
     */
    private void searchLocation() {
        // Debounces the name search: each call cancels the pending timer and schedules a new one
        // SEARCH_TIME_WAIT later. Typing five characters within two seconds therefore runs one
        // search, two seconds after the last. The timer's task only starts a further thread that
        // does the lookup.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            public void run() {
                Thread mSearchThread = new Thread(locationSearchThread, "loadInformationThread");
                mSearchThread.start();
            }
        }, SEARCH_TIME_WAIT);
    }

    /**
     * Runnable searching the location typed in the waypoint description
     */
    private Runnable locationSearchThread = new Runnable() {
        public void run() {
            // Searches by the typed description and posts the result to the UI thread.
            // currentAddress is replaced even by a null result, so a failed search leaves
            // confirmLocal unable to save the waypoint; location and list change only when the
            // result has coordinates.
            String searchString = wayPointDescription.getText().toString();
            FragmentActivity activity = getLifecycleActivity();
            if (activity == null) {
                return;
            }
            Address address = GeoUtils.searchLocationByName(activity, searchString);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    currentAddress = address;
                    if (address != null &&
                            address.hasLatitude() &&
                            address.hasLongitude()) {
                        currentLocation = new LatLng(address.getLatitude(), address.getLongitude());
                        updateList();
                    }
                }
            });
        }
    };

    protected void log(String message) {
    }

    /**
     * Last id handed out, shared by all instances and guarded by the synchronized method below.
     */
    private static long lastPendingDocumentId;

    private static synchronized long nextPendingDocumentId() {
        // Takes the current time in milliseconds unless that is not above the last id, then
        // last+1, so ids strictly increase within the process; two calls in millisecond 1000 give
        // 1000 and 1001.
        lastPendingDocumentId = Math.max(System.currentTimeMillis(), lastPendingDocumentId + 1);
        return lastPendingDocumentId;
    }

    /**
     * Returns the fragment's own list, not a copy, so callers see later additions.
     */
    public List<PendingDigitalDocument> getPendingDigitalDocumentList() {
        return pendingDigitalDocumentList;
    }

    /**
     * Collects one file or photo and assigns it to chosen locals. A file comes from the system
     * picker (request 10) or the camera (request 20), is processed by the fragment and returns
     * through updatePendingDigitalDocument. Continue then opens a location chooser, and Save turns
     * the staged document into one pending document and one TaskDigitalObject for each selected
     * local.
     */
    private static class NewDigitalObjectDialog extends Dialog {

        private final TextView mFileName;
        private final TextView mTitle;
        private final EditText mNotes;

        /**
         * Output path of the latest camera launch from this dialog, read by the fragment's
         * onActivityResult; null until then.
         */
        private String photoPath;
        private final TaskEditorLocalsFragment fragment;
        /**
         * The processed document waiting to be assigned; its file is deleted if the dialog is
         * cancelled or another file replaces it.
         */
        private PendingDigitalDocument mPendingDigitalObject;
        /**
         * The fragment's live model list, shared rather than copied.
         */
        private final List<TaskDetailLocalItem> taskDetailLocations;

        public NewDigitalObjectDialog(TaskEditorLocalsFragment fragment, List<TaskDetailLocalItem> taskDetailLocations) {
            super(fragment.requireContext(), R.style.MyTeamDialogTheme);
            this.fragment = fragment;
            this.taskDetailLocations = taskDetailLocations;
            photoPath = null;
            mPendingDigitalObject = null;

            // The title, hint and button label are set here on the inflated layout.
            View contentView = fragment.getLayoutInflater().inflate(R.layout.digital_document_dialog, null, false);
            mTitle = contentView.findViewById(R.id.digital_document_dialog_title);
            mTitle.setText(R.string.new_digital_document);
            mNotes = contentView.findViewById(R.id.digital_document_dialog_comment);
            mNotes.setHint(R.string.locals_hint);
            mFileName = contentView.findViewById(R.id.digital_document_dialog_file);
            Button cancel = contentView.findViewById(R.id.digital_document_dialog_cancel);
            Button ok = contentView.findViewById(R.id.digital_document_dialog_ok);
            ok.setText(R.string.generic_continue);
            AppCompatImageView addAttachment = contentView.findViewById(R.id.add_attachment);
            addAttachment.setOnClickListener(action -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // Any file type may be chosen; the fragment starts the picker, so the result
                // reaches its onActivityResult as request 10.
                intent.setType("*/*");
                this.fragment.startActivityForResult(intent, 10);
            });

            AppCompatImageView addPhoto = contentView.findViewById(R.id.add_photo);
            addPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri outPutFile;
                    // Photos go to a folder in the external cache, named by the current time in
                    // milliseconds.
                    File pictureFolder = new File(view.getContext().getExternalCacheDir(), "pending_digital_documents");
                    if (!pictureFolder.exists()) {
                        pictureFolder.mkdirs();
                    }
                    String newFileName = System.currentTimeMillis() + ".jpg";
                    File newFile = new File(pictureFolder, newFileName);
                    photoPath = newFile.getAbsolutePath();
                    // From API 24 the camera app gets a FileProvider content URI with read
                    // permission, since file URIs cannot be shared between apps there; older
                    // versions pass the file URI directly.
                    if (Build.VERSION.SDK_INT >= 24) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        outPutFile = FileProvider.getUriForFile(getContext(),
                                getContext().getPackageName() +
                                        ".FileProvider",
                                newFile);
                    } else {
                        outPutFile = Uri.fromFile(newFile);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutFile);
                    // Started through the fragment so the result reaches its onActivityResult as
                    // request 20, where photoPath is read back.
                    NewDigitalObjectDialog.this.fragment.startActivityForResult(intent, 20);
                }
            });

            // Cancel dismisses the dialog and deletes the staged file; back presses and outside
            // taps take the same path through the cancel listener below.
            View.OnClickListener mCancelListener = view -> {
                dismiss();
                if (mPendingDigitalObject != null) {
                    mPendingDigitalObject.deleteFileInPath();
                }
            };

            setContentView(contentView);

            setOnCancelListener(dialog -> mCancelListener.onClick(null));
            cancel.setOnClickListener(mCancelListener);
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The file name is set only by updatePendingDigitalDocument, so a non-empty
                    // name means a document is staged.
                    if (!TextUtils.isEmpty(mFileName.getText())) {
                        Context context = fragment.requireContext();
                        List<ItemChooseLocation> itemChooseLocations = new ArrayList<>();

                        for (TaskDetailLocalItem taskDetailLocal : taskDetailLocations) {
                            // Each local is offered unselected, identified by its id, title and
                            // position.
                            itemChooseLocations.add(new ItemChooseLocation(taskDetailLocal.getId(),
                                    taskDetailLocal.getTitle(),
                                    false,
                                    taskDetailLocal.getPosition()));
                        }

                        ItemChooseLocationsAdapter adapter = new ItemChooseLocationsAdapter(itemChooseLocations);
                        DialogChooseLocationBinding binding = DialogChooseLocationBinding.inflate(LayoutInflater.from(context));
                        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                        binding.recyclerView.setAdapter(adapter);
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.locations);
                        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) ->
                                dialogInterface.dismiss());
                        builder.setPositiveButton(R.string.save, (dialogInterface, i) -> {
                            List<ItemChooseLocation> itemChooseLocationList = adapter.getItemChooseLocationList();
                            List<TaskDetailLocalItem> selectedLocations = new ArrayList<>();
                            for (TaskDetailLocalItem localTask : taskDetailLocations) {
                                for (ItemChooseLocation itemChooseLocation : itemChooseLocationList) {
                                    // The id alone is not unique, since locals added in this
                                    // editor all get id 0, so id, position and title must all
                                    // match.
                                    if (localTask.getId() == itemChooseLocation.getId() && localTask.getPosition() == itemChooseLocation.getPosition()
                                            && localTask.getTitle().equals(itemChooseLocation.getTitle())) {
                                        if (itemChooseLocation.isActive()) {
                                            selectedLocations.add(localTask);
                                            break;
                                        }
                                    }
                                }
                            }
                            if (mPendingDigitalObject != null) {
                                String notes = mNotes.getText().toString();
                                if (!TextUtils.isEmpty(notes)) {
                                    mPendingDigitalObject.setNotes(notes);
                                }
                                for (TaskDetailLocalItem localTask : selectedLocations) {
                                    // Each selected local gets its own copy of the staged document
                                    // with a fresh strictly increasing id, its taskGeoObjectId as
                                    // parent and its local id.
                                    PendingDigitalDocument pendingDigitalDocument = new PendingDigitalDocument(mPendingDigitalObject);
                                    int id = localTask.getTaskGeoObjectId();
                                    String digitalObjectLocalId = localTask.getDigitalObjectLocalId();
                                    long newId = nextPendingDocumentId();
                                    pendingDigitalDocument.setId(newId);
                                    pendingDigitalDocument.setParentId(id);
                                    pendingDigitalDocument.setDigitalObjectLocalId(digitalObjectLocalId);
                                    fragment.pendingDigitalDocumentList.add(pendingDigitalDocument);

                                    TaskDigitalObject digitalObject = new TaskDigitalObject();
                                    // The type is the text after the last dot with a leading dot;
                                    // for example photo.png gives .png.
                                    String[] splitFormat = pendingDigitalDocument.getName().split("\\.");
                                    if (splitFormat.length > 0) {
                                        digitalObject.setDigitalObjectType("." + splitFormat[splitFormat.length - 1]);
                                    } else {
                                        digitalObject.setDigitalObjectType("unknown");
                                    }
                                    digitalObject.setName(pendingDigitalDocument.getName());
                                    digitalObject.setSize(-1);
                                    // The temporary id is the negated last five digits of the
                                    // document id, from 0 to -99999. For example, an id ending
                                    // in 12345 gives -12345.
                                    digitalObject.setDigitalObjectId((int) -(newId % 100000));
                                    digitalObject.setDigitalObjectLocalId(digitalObjectLocalId);
                                    digitalObject.setSource(TaskDigitalObject.TaskSource.TaskGeoObject.name());
                                    // Linked by taskGeoObjectId and local id, the same keys
                                    // getDigitalObjectList matches on, so the refresh below shows
                                    // the new object under its local.
                                    digitalObject.setLinkExternalEntityId(id);
                                    digitalObject.setAbsolutePath(pendingDigitalDocument.getPath());
                                    ServiceFactory.getInstance().getService(
                                            TaskDigitalObjectManager.class, getContext()).insertDigitalObject(digitalObject);
                                }
                            }
                            // Redraws the fragment, then closes the chooser and this dialog; when
                            // nothing is staged or no local is selected, nothing is stored but
                            // both still close.
                            fragment.updateList();
                            dialogInterface.dismiss();
                            dismiss();
                        });
                        builder.setView(binding.getRoot());
                        builder.show();
                    } else {
                        MessageBox.msgBoxOk(fragment.requireContext(), R.string.generic_attention, R.string.please_add_file, null);
                    }
                }
            });
        }

        private void updatePendingDigitalDocument(PendingDigitalDocument pendingDigitalDocument) {
            // Replaces the staged document. The previous file is deleted unless its path equals
            // the new one, which would remove the file just written; attaching a.pdf and then
            // b.pdf leaves only b.pdf's copy.
            if (mPendingDigitalObject != null && !TextUtils.equals(mPendingDigitalObject.getPath(), pendingDigitalDocument.getPath())) {
                mPendingDigitalObject.deleteFileInPath();
            }
            mPendingDigitalObject = pendingDigitalDocument;
            mFileName.setText(mPendingDigitalObject.getName());
        }

        @Override
        public void show() {
            // Sizes the window to wrap its content while keeping the other window attributes,
            // before showing.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            if (getWindow() != null) {
                layoutParams.copyFrom(getWindow().getAttributes());
            }
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            getWindow().setAttributes(layoutParams);

            super.show();
        }

        public String getPhotoPath() {
            return photoPath;
        }
    }
}
