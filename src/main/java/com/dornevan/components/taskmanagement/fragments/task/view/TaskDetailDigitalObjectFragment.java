/*
 * Lists a task's digital documents and, when the host activity is not TaskDetailActivity, lets the
 * user attach new ones. A picked file or a camera photo returns through onActivityResult and is
 * copied by CopyFileTask into the app's files directory. The copy is handed back to the open
 * NewDigitalObjectDialog, and on OK it joins the in-memory pendingDocuments list.
 * updateDigitalDocuments merges stored pending documents, in-memory ones and server objects for
 * the task and its resources into the ListView model. A content observer, registered from onResume
 * to onPause, reloads the list when a sync signals it has finished.
 */
package com.dornevan.components.taskmanagement.fragments.task.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskDetailActivity;
import com.dornevan.components.taskmanagement.activities.TaskEditActivity;
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.components.taskmanagement.utils.PathUtil;
import com.dornevan.components.taskmanagement.view.DigitalObjectHeader;
import com.dornevan.components.taskmanagement.view.DigitalObjectItem;
import com.dornevan.components.taskmanagement.view.DigitalObjectListItem;
import com.dornevan.components.taskmanagement.view.DigitalObjectTwoTextArrayAdapter;
import com.dornevan.components.taskmanagement.ws.proxies.FileManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.FileUtils;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.web.QuatenusWSUtils;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the web-service listener for FileManager downloads of server documents, which is why the
 * connect, finish and error callbacks are implemented here. updateResultsInUi must run before any
 * other list work, because it sets mTask, title and listView, and updateDigitalDocuments
 * dereferences all three.
 */
public class TaskDetailDigitalObjectFragment extends QuatenusFragment implements QuatenusFragmentInterface, QuatenusWSUtils.onWebServiceResult {

    /**
     * One subdirectory name, reused under three roots: the files directory for accepted copies,
     * the cache directory for copies opened in a viewer, and the external cache for camera
     * captures.
     */
    private final static String DIGITAL_DOCUMENTS_DIR = "pending_digital_documents";

    /**
     * Rows shown by the adapter, mixing DigitalObjectHeader section titles with
     * DigitalObjectListItem rows. The list object is reused and cleared on each reload rather than
     * replaced.
     */
    private ArrayList<DigitalObjectItem> model = null;
    private DigitalObjectTwoTextArrayAdapter adapter = null;
    private Task mTask;
    private ListView listView;
    private TextView title;
    /**
     * Held so a newer pick can cancel an older copy, and so onDestroy can cancel the copy and
     * close its progress dialog.
     */
    private CopyFileTask mCopyFileTask = null;
    private CopyFileTemporaryTask mCopyFileTemporaryTask;
    /**
     * Horizontal progress dialog that is passed to FileManager.launchFile when a server document
     * is opened. It is rebuilt on every onResume.
     */
    private ProgressDialog mProgressDialog;
    private NewDigitalObjectDialog mNewDigitalObjectDialog = null;
    /**
     * Created in the constructor with a main-looper Handler, so onChange and the list reload it
     * triggers run on the UI thread.
     */
    private final DigitalObjectsSyncObservers mSyncObserver;
    /**
     * Reset on every updateResultsInUi. It gates both the add button's container and long-click
     * deletion.
     */
    private boolean canAddDigitalDocuments;
    /**
     * Documents accepted in the dialog during this session that have not been added to
     * PendingDigitalDocumentsManager. getPendingDocuments returns this same list object, so
     * callers see later changes to it.
     */
    private List<PendingDigitalDocument> pendingDocuments = new ArrayList<>();
    /**
     * The camera app writes to the EXTRA_OUTPUT location and returns no path, so the target path
     * is stored here before the capture starts and read back in onActivityResult.
     */
    private String mTakePhotoPath;

    /**
     * The two request codes decide two things: which case onActivityResult takes, and whether
     * CopyFileTask rotates, downsizes and deletes the source file.
     */
    private static final int REQUEST_CODE_PICK_FILE = 10;
    private static final int REQUEST_CODE_TAKE_PHOTO = 20;
    /**
     * Compared against the whole model size, header rows included. For example, 20 pending
     * documents plus one header and 4 task documents make 25, so the add container is hidden.
     */
    private static final int MAX_DIGITAL_OBJECTS_COUNT = 25;
    private final static String DIGITAL_DOCUMENT_TYPE = "TS";
    /**
     * Passed as both the requested width and the requested height when a captured photo is decoded
     * with sampling, before it is saved back.
     */
    private final static int DIGITAL_DOCUMENT_IMAGE_SIZE = 600;

    /**
     * Copies a picked or captured file into the app's files directory and, on success, builds an
     * unsaved PendingDigitalDocument for mTask. A static nested class, so it refers to the
     * fragment only through mFragment.
     */
    private static class CopyFileTask extends AsyncTask<String, Void, PendingDigitalDocument> {
        private ProgressDialog mDialog;

        private final TaskDetailDigitalObjectFragment mFragment;
        private String mErrorMessage;
        private final int mRequestCode;
        private final List<PendingDigitalDocument> mAcceptedDocuments;

        CopyFileTask(TaskDetailDigitalObjectFragment fragment, int requestCode) {
            mRequestCode = requestCode;
            mFragment = fragment;
            // Snapshot of the in-memory list taken on the UI thread, so doInBackground can check
            // for duplicates without reading the live list while the dialog changes it.
            mAcceptedDocuments = new ArrayList<>(fragment.pendingDocuments);
            mErrorMessage = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Activity activity = mFragment.getLifecycleActivity();
            if (activity != null) {
                // The dialog is cancelable, and cancelling it cancels the task. A cancelled
                // AsyncTask skips onPostExecute, so no result reaches the dialog.
                mDialog = ProgressDialog.show(activity, null, activity.getString(R.string.processing), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected PendingDigitalDocument doInBackground(String... params) {
            PendingDigitalDocument pendingDigitalObject = null;

            Context context = mFragment.getContext().getApplicationContext();

            if (params != null && params.length == 1) {
                File file = new File(params[0]);
                if (file.exists()) {
                    File targetDir = new File(context.getFilesDir(), DIGITAL_DOCUMENTS_DIR);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }

                    File target = new File(targetDir, file.getName());

                    // The store is only used here to test whether a saved pending document already
                    // uses the target path.
                    PendingDigitalDocumentsManager manager = ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, context);

                    // Targets are keyed by file name only, so /a/report.pdf and /b/report.pdf both
                    // map to pending_digital_documents/report.pdf. If the manager or the accepted
                    // in-memory list already holds a pending document at that path, the pick is
                    // refused. Otherwise the existing file is a leftover and is replaced.
                    if (target.exists()) {
                        if (manager.existsPendingDigitalObjectWithPath(target.getAbsolutePath())
                                || PendingDigitalDocument.containsPath(mAcceptedDocuments, target.getAbsolutePath())) {
                            mErrorMessage = context.getString(R.string.digital_document_already_exists);

                            return null;
                        }

                        // Deletes the leftover so the copy below writes into a fresh file.
                        target.delete();
                    }

                    if (mRequestCode == REQUEST_CODE_TAKE_PHOTO) {
                        // A capture is rotated in place, decoded with sampling against 600 by 600,
                        // and written back as PNG over the source file. Only after that is it
                        // copied, so the stored copy is the reduced image.
                        ImageUtils.rotateImage(context, file.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);

                        final Bitmap imageBitmap = ImageUtils.decodeSampledBitmapFromResource(file.getAbsolutePath(), DIGITAL_DOCUMENT_IMAGE_SIZE, DIGITAL_DOCUMENT_IMAGE_SIZE);
                        ImageUtils.save(imageBitmap, file.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
                    }

                    try {
                        FileUtils.copyFile(file, target);
                    } catch (IOException e) {
                        e.printStackTrace();

                        mErrorMessage = context.getString(R.string.coping_file_error);
                    }

                    // Checked after the copy, so a task cancelled mid-copy can leave a target file
                    // behind but never returns a document for it.
                    if (isCancelled()) {
                        return null;
                    }

                    // An empty target counts as a failure, the same as a missing one. The name is
                    // taken from the source file, while the path points at the copy.
                    if (target.exists() && target.length() > 0) {
                        pendingDigitalObject = new PendingDigitalDocument();
                        pendingDigitalObject.setName(file.getName());
                        pendingDigitalObject.setPath(target.getAbsolutePath());
                        pendingDigitalObject.setDocumentType(DIGITAL_DOCUMENT_TYPE);

                        pendingDigitalObject.setParentId(mFragment.mTask.getTaskID());
                        pendingDigitalObject.setParentLocalId(mFragment.mTask.getTaskLocalID());
                        pendingDigitalObject.setCompanyId(mFragment.mTask.getCompanyId());
                    }

                    // Gives a failure with no specific message the generic one, so onPostExecute,
                    // which branches only on the message, shows a toast instead of passing null to
                    // the dialog.
                    if (pendingDigitalObject == null && TextUtils.isEmpty(mErrorMessage)) {
                        mErrorMessage = context.getString(R.string.generic_errordetected);
                    }

                    // The capture in the external cache is deleted whether or not the copy
                    // succeeded, since only the copy in the files directory is kept.
                    if (mRequestCode == REQUEST_CODE_TAKE_PHOTO) {
                        file.delete();
                    }
                } else {
                    mErrorMessage = context.getString(R.string.file_not_found);
                }
            }

            // Also covers params that are null or hold other than exactly one path, where no
            // message has been set.
            if (pendingDigitalObject == null && TextUtils.isEmpty(mErrorMessage)) {
                mErrorMessage = context.getString(R.string.generic_errordetected);
            }

            return pendingDigitalObject;
        }

        @Override
        protected void onPostExecute(PendingDigitalDocument result) {
            super.onPostExecute(result);

            if (mDialog != null) {
                mDialog.dismiss();
            }

            // A set message wins even when a document was built. The result reaches the dialog
            // only when no message was set.
            if (!TextUtils.isEmpty(mErrorMessage)) {
                FragmentActivity activity = mFragment.getLifecycleActivity();
                if (activity != null) {
                    Toast.makeText(activity, mErrorMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                mFragment.updateDigitalObjectDialog(result);
            }
        }
    }

    /**
     * Copies a pending document's file into a temporary cache directory and opens that copy
     * through FileManager. The original under the files directory is not passed to the viewer.
     */
    private static class CopyFileTemporaryTask extends AsyncTask<PendingDigitalDocument, Void, File> {
        private ProgressDialog mDialog;

        private final TaskDetailDigitalObjectFragment mFragment;
        private String mErrorMessage;

        CopyFileTemporaryTask(TaskDetailDigitalObjectFragment fragment) {
            mFragment = fragment;
            mErrorMessage = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            Activity activity = mFragment.getLifecycleActivity();
            if (activity != null) {
                mDialog = ProgressDialog.show(activity, null, activity.getString(R.string.processing), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        cancel(true);
                    }
                });
            }
        }

        @Override
        protected File doInBackground(PendingDigitalDocument... params) {
            File result = null;

            Context context = mFragment.getContext().getApplicationContext();

            if (params != null && params.length == 1) {
                PendingDigitalDocument pendingDigitalObject = params[0];
                File file = new File(pendingDigitalObject.getPath());
                if (file.exists()) {
                    // Under the external cache when one is available, otherwise the internal
                    // cache. onDestroy removes this same directory.
                    File targetDir = new File(getTemporaryBaseDir(context), DIGITAL_DOCUMENTS_DIR);
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }

                    // The name is kept, so opening the same document twice overwrites the earlier
                    // temporary copy.
                    File target = new File(targetDir, file.getName());

                    try {
                        FileUtils.copyFile(file, target);
                    } catch (IOException e) {
                        e.printStackTrace();

                        mErrorMessage = context.getString(R.string.coping_file_error);
                    }

                    if (isCancelled()) {
                        return null;
                    }

                    if (target.exists()) {
                        result = target;
                    }
                } else {
                    mErrorMessage = context.getString(R.string.file_not_found);
                }
            }

            if (result == null && TextUtils.isEmpty(mErrorMessage)) {
                mErrorMessage = context.getString(R.string.generic_errordetected);
            }

            return result;
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);

            if (mDialog != null) {
                mDialog.dismiss();
            }

            if (!TextUtils.isEmpty(mErrorMessage)) {
                FragmentActivity activity = mFragment.getLifecycleActivity();
                if (activity != null) {
                    Toast.makeText(activity, mErrorMessage, Toast.LENGTH_SHORT).show();
                }
            } else if (result != null) {
                // The listener only turns errors into toasts. The other callbacks ignore progress
                // and report no issue.
                FileManager.getInstance().openFileFullPath(mFragment.getContext(), result.getAbsolutePath(), new QuatenusWSUtils.onWebServiceResult() {
                    @Override
                    public void secureConnectStarted() {

                    }

                    @Override
                    public void secureConnectFinished() {

                    }

                    @Override
                    public void onError(String result) {
                        Toast.makeText(mFragment.getContext(), result, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onInformationReport(String result) {

                    }

                    @Override
                    public void onFinish(boolean finished, String result) {

                    }

                    @Override
                    public boolean hasIssueToInform() {
                        return false;
                    }

                    @Override
                    public void informSecurityIssue(String errorMessage) {

                    }

                    @Override
                    public void clearListener() {

                    }

                    @Override
                    public String getIssueToInform() {
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Falls back to the internal cache when getExternalCacheDir returns null, so the temporary
     * copy and the onDestroy cleanup resolve to the same directory.
     */
    private static File getTemporaryBaseDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * The observer is built here, not in onResume, so the same instance is registered and
     * unregistered in each resume and pause pair.
     */
    public TaskDetailDigitalObjectFragment() {
        Handler handler = new Handler(Looper.getMainLooper());
        mSyncObserver = new DigitalObjectsSyncObservers(handler, this);
    }

    public static TaskDetailDigitalObjectFragment newInstance() {
        return new TaskDetailDigitalObjectFragment();
    }

    public List<PendingDigitalDocument> getPendingDocuments() {
        return pendingDocuments;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_view_digital_objects;
    }

    /**
     * Picks the task from whichever activity hosts the fragment, wires the add button and list
     * listeners, then rebuilds the list. It returns early, leaving mTask unchanged, when the
     * fragment is detached or the activity has no task.
     */
    @Override
    protected void updateResultsInUi() {
        if (getLifecycleActivity() == null) {
            return;
        }

        canAddDigitalDocuments = false;

        Task task;

        // Documents can only be added while the task is being edited
        if (getLifecycleActivity() instanceof TaskDetailActivity) {
            task = TaskDetailActivity.getTask();
        } else {
            task = TaskEditActivity.getTask();
            canAddDigitalDocuments = true;
        }

        if (task == null) {
            return;
        }

        mTask = task;

        // The views are looked up on the activity, not the fragment's own view, so these IDs must
        // exist in the host's hierarchy.
        ImageView add = (ImageView) getLifecycleActivity().findViewById(R.id.add_digital_object);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDigitalObjectDialog();
            }
        });

        title = (TextView) getLifecycleActivity().findViewById(R.id.title_task_digital_objects);
        listView = (ListView) getLifecycleActivity().findViewById(R.id.listview_task_digital_objects);
        // Long-click delete applies only to pending documents, and only in edit mode. It always
        // returns true, so a long press never also fires the item click.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                DigitalObjectListItem item = (DigitalObjectListItem) parent.getAdapter().getItem(position);

                final PendingDigitalDocument pendingDigitalObject = item.getDigitalObject().getPendingDigitalDocument();
                if (canAddDigitalDocuments && pendingDigitalObject != null) {
                    MessageBox.msgBoxYesNo(getContext(), getString(R.string.generic_attention), String.format(Locale.getDefault(), getString(R.string.delete_digital_document), pendingDigitalObject.getName()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Proceeds only when the dialog reports button index 0.
                            if (which == 0) {
                                File file = new File(pendingDigitalObject.getPath());
                                if (file.exists()) {
                                    // The copied file is removed first. The document then leaves
                                    // the in-memory list if it is there; otherwise it is taken to
                                    // be a stored one and deleted through the manager.
                                    file.delete();
                                }

                                if (pendingDocuments.contains(pendingDigitalObject)) {
                                    pendingDocuments.remove(pendingDigitalObject);
                                } else {
                                    ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, getContext()).delete(pendingDigitalObject);
                                }

                                updateDigitalDocuments();
                            }
                        }
                    });
                }

                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DigitalObjectListItem item = (DigitalObjectListItem) parent.getAdapter().getItem(position);

                PendingDigitalDocument pendingDigitalDocument = item.getDigitalObject().getPendingDigitalDocument();
                // A row without a pending document is a server object, downloaded by id with this
                // fragment as listener. A pending one is already local and is opened through a
                // temporary copy.
                if (pendingDigitalDocument == null) {
                    FileManager.getInstance().launchFile(getLifecycleActivity(),
                            item.getDigitalObject().getName(),
                            item.getDigitalObject().getSize(),
                            item.getDigitalObject().getDigitalObjectId(),
                            mProgressDialog,
                            TaskDetailDigitalObjectFragment.this);
                } else {
                    // Cancels an unfinished earlier open, so only the latest tap reaches the
                    // viewer.
                    if (mCopyFileTemporaryTask != null && mCopyFileTemporaryTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mCopyFileTemporaryTask.cancel(true);
                    }

                    mCopyFileTemporaryTask = new CopyFileTemporaryTask(TaskDetailDigitalObjectFragment.this);
                    mCopyFileTemporaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pendingDigitalDocument);
                }
            }
        });

        updateDigitalDocuments();

        DeviceUtils.hideKeyboard(getLifecycleActivity());
    }

    /**
     * Rebuilds the model in a fixed order: stored and in-memory pending documents first, then a
     * header plus the task's server documents, then a header plus documents for each task
     * resource. It needs mTask, title and listView from updateResultsInUi.
     */
    private void updateDigitalDocuments() {
        if (model == null) {
            model = new ArrayList<>();
        } else {
            model.clear();
        }

        // Stored pending documents are looked up by the task's local id, and the in-memory ones
        // are appended after them, so session additions appear last.
        List<PendingDigitalDocument> pendingDigitalObjects = ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, getContext()).getAllLocalParentId((int) mTask.getTaskLocalID());
        pendingDigitalObjects.addAll(pendingDocuments);
        for (PendingDigitalDocument pendingDigitalObject : pendingDigitalObjects) {
            TaskDigitalObject taskDigitalObject = new TaskDigitalObject();
            taskDigitalObject.setPendingDigitalDocument(pendingDigitalObject);
            taskDigitalObject.setName(pendingDigitalObject.getName());
            taskDigitalObject.setNotes(pendingDigitalObject.getNotes());
            taskDigitalObject.setLastUpdatedDateAsEpoch(0);
            // Size and date default to 0 and are filled in only when the file is present. The date
            // is in seconds: for example, a lastModified of 1700000000123 ms becomes 1700000000.
            taskDigitalObject.setSize(0);

            String path = pendingDigitalObject.getPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    taskDigitalObject.setSize((int)file.length());
                    taskDigitalObject.setLastUpdatedDateAsEpoch(file.lastModified() / 1000);
                }
            }

            model.add(new DigitalObjectListItem(taskDigitalObject));
        }

        List<TaskDigitalObject> digitalObjectListForTask = ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getLifecycleActivity()).getDigitalObjectsOfTasksWithID(mTask.getTaskID());
        if (digitalObjectListForTask.size() > 0) {
            // The header text is the resource string with the task number appended directly, with
            // no separator.
            String header = getResources().getString(R.string.tv_task_documents) + mTask.getTaskNumber();
            model.add(new DigitalObjectHeader(header));
            for (TaskDigitalObject taskDigitalObject : digitalObjectListForTask) {
                model.add(new DigitalObjectListItem(taskDigitalObject));
            }
        }

        // Evaluated before resource documents are added, so those rows do not count toward the
        // 25-row limit.
        getLifecycleActivity().findViewById(R.id.add_document_container).setVisibility(canAddDigitalDocuments && model.size() < MAX_DIGITAL_OBJECTS_COUNT ? View.VISIBLE : View.GONE);

        if (mTask.getTaskResources() != null && mTask.getTaskResources().size() > 0) {
            for (TaskResource taskResource : mTask.getTaskResources()) {
                // The resource id is narrowed to int and passed to the same lookup that is used
                // with the task id.
                List<TaskDigitalObject> digitalObjectListForTaskResource = ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getLifecycleActivity()).getDigitalObjectsOfTasksWithID((int) taskResource.getTaskResourceId());
                if (digitalObjectListForTaskResource.size() > 0) {
                    String header = getResources().getString(R.string.documents) + " " + taskResource.getUserName();
                    model.add(new DigitalObjectHeader(header));
                    for (TaskDigitalObject taskDigitalObject : digitalObjectListForTaskResource) {
                        model.add(new DigitalObjectListItem(taskDigitalObject));
                    }
                }
            }
        }

        // A new adapter is built on every reload, and the empty-state title replaces the list when
        // no rows were added.
        if (model != null && !model.isEmpty()) {
            title.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            adapter = new DigitalObjectTwoTextArrayAdapter(getLifecycleActivity(), model);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void saveFragmentData() {

    }

    @Override
    public void fragmentWillChange() {

    }

    @Override
    public void fragmentChanged(boolean isVisible) {

    }

    @Override
    public boolean hasIssueToInform() {
        return false;
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    public void clearListener() {

    }

    @Override
    public void informSecurityIssue(String errorMessage) {

    }

    @Override
    public void onInformationReport(String result) {

    }

    /**
     * The max is 100, which gives a percentage scale for the download progress passed to
     * FileManager.launchFile.
     */
    private void initializeProgressDialog() {
        mProgressDialog = new ProgressDialog(getLifecycleActivity());
        mProgressDialog.setMessage(getLifecycleActivity().getResources().getString(R.string.msg_downloading));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    }

    @Override
    public void onResume() {
        super.onResume();

        FileManager.obfuscateFileName();
        initializeProgressDialog();

        Uri.Builder builder = Uri.parse("content://" + getContext().getPackageName() + "/").buildUpon();
        builder.appendPath("com.lorlarel.taskdigitalobjects");
        getContext().getContentResolver().registerContentObserver(builder.build(), true, mSyncObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no sync reload runs while the fragment is
        // paused.
        getContext().getContentResolver().unregisterContentObserver(mSyncObserver);
    }

    /**
     * May be called off the UI thread, so the message box is posted with runOnUiThread and titled
     * with the application name. It is skipped when the fragment is detached.
     */
    @Override
    public void onError(final String errorMessage) {
        log("onError(" + errorMessage + ")");

        FileManager.obfuscateFileName();

        FragmentActivity fragmentActivity = getLifecycleActivity();
        if (fragmentActivity != null) {
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MessageBox.msgBoxOk(getLifecycleActivity(), ServiceFactory.getInstance().getService(IApplicationMetaProperties.class).getApplicationName(), errorMessage, null);
                }
            });
        }
    }

    /**
     * Deletes the temporary viewer copies on a worker thread, using the application context
     * captured beforehand. Unfinished copy tasks are cancelled and their progress dialogs closed
     * here, because a cancelled AsyncTask never reaches onPostExecute, which would otherwise
     * dismiss them.
     */
    @Override
    public void onDestroy() {
        final Context context = getContext();
        if (context != null) {
            final Context appContext = context.getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File directory = new File(getTemporaryBaseDir(appContext), DIGITAL_DOCUMENTS_DIR);
                    if (directory.exists()) {
                        FileUtils.deleteDir(directory);
                    }
                }
            }).start();
        }

        if (mCopyFileTask != null && mCopyFileTask.getStatus() != AsyncTask.Status.FINISHED) {
            mCopyFileTask.cancel(true);
            if (mCopyFileTask.mDialog != null) {
                mCopyFileTask.mDialog.dismiss();
            }
        }

        if (mCopyFileTemporaryTask != null && mCopyFileTemporaryTask.getStatus() != AsyncTask.Status.FINISHED) {
            mCopyFileTemporaryTask.cancel(true);
            if (mCopyFileTemporaryTask.mDialog != null) {
                mCopyFileTemporaryTask.mDialog.dismiss();
            }
        }

        super.onDestroy();
    }

    /**
     * Reports completion with a fixed toast and ignores both the complete flag and the message.
     */
    @Override
    public void onFinish(final boolean complete, final String message) {
        getLifecycleActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.msg_download_complete), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void secureConnectStarted() {
        getLifecycleActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getResources().getString(R.string.msg_starting_download), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void secureConnectFinished() {

    }

    /**
     * Reloads the list when a sync notification arrives whose last path segment is finish. Other
     * notifications under the observed path are ignored.
     */
    private class DigitalObjectsSyncObservers extends ContentObserver {
        private final TaskDetailDigitalObjectFragment mFragment;

        public DigitalObjectsSyncObservers(Handler handler, TaskDetailDigitalObjectFragment fragment) {
            super(handler);

            mFragment = fragment;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);

            // Reload once the sync signals it has finished
            if (uri != null) {
                if ("finish".equals(uri.getLastPathSegment())) {
                    mFragment.updateDigitalDocuments();
                }
            }
        }
    }

    private void showDigitalObjectDialog() {
        mNewDigitalObjectDialog = new NewDigitalObjectDialog(getLifecycleActivity(), this);
        mNewDigitalObjectDialog.show();
    }

    /**
     * Drops the result if the dialog was closed or never shown, leaving the copied file in place.
     */
    private void updateDigitalObjectDialog(PendingDigitalDocument pendingDigitalObject) {
        if (mNewDigitalObjectDialog != null && mNewDigitalObjectDialog.isShowing()) {
            mNewDigitalObjectDialog.updatePendingDigitalDocument(pendingDigitalObject);
        }
    }

    private void showDigitalObjectDialog(final PendingDigitalDocument pendingDigitalDocument) {
        View view = getLayoutInflater().inflate(R.layout.digital_document_dialog, null, false);
        TextView title = (TextView) view.findViewById(R.id.digital_document_dialog_title);
        title.setText(R.string.new_digital_document);

        final EditText commentEditText = (EditText) view.findViewById(R.id.digital_document_dialog_comment);
        TextView file = (TextView) view.findViewById(R.id.digital_document_dialog_file);
        file.setText(pendingDigitalDocument.getName());

        Button ok = (Button) view.findViewById(R.id.digital_document_dialog_ok);
        Button cancel = (Button) view.findViewById(R.id.digital_document_dialog_cancel);

        final Dialog dialog = new Dialog(getLifecycleActivity(), R.style.MyTeamDialogTheme);
        dialog.setContentView(view);

        View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String path = pendingDigitalDocument.getPath();
                        if (!TextUtils.isEmpty(path)) {
                            File file1 = new File(path);
                            if (file1.exists()) {
                                file1.delete();
                            }
                        }
                    }
                }).start();
            }
        };

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelListener.onClick(null);
            }
        });

        cancel.setOnClickListener(cancelListener);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String notes = commentEditText.getText().toString();
                if (!TextUtils.isEmpty(notes)) {
                    pendingDigitalDocument.setNotes(notes);
                }
                dialog.dismiss();

                ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, view.getContext()).add(pendingDigitalDocument);

                updateDigitalDocuments();
            }
        });

        WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
        dialogLayoutParams.copyFrom(dialog.getWindow().getAttributes());
        dialogLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.getWindow().setAttributes(dialogLayoutParams);

        dialog.show();
    }

    /**
     * Collects one file and optional notes. Pick and camera buttons start activities on the
     * fragment, and the fragment's result handling feeds the copied document back through
     * updatePendingDigitalDocument. OK adds the document to the fragment's in-memory list; cancel
     * or back deletes the copied file.
     */
    private static class NewDigitalObjectDialog extends Dialog {
        private final TextView mTitle;
        private final EditText mNotes;
        private final TextView mFileName;
        private PendingDigitalDocument mPendingDigitalObject;
        private final TaskDetailDigitalObjectFragment mTaskDetailDigitalObjectFragment;

        public NewDigitalObjectDialog(Activity context, TaskDetailDigitalObjectFragment fragment) {
            super(context, R.style.MyTeamDialogTheme);

            mTaskDetailDigitalObjectFragment = fragment;
            mPendingDigitalObject = null;

            View view = context.getLayoutInflater().inflate(R.layout.digital_document_dialog, null, false);

            mTitle = (TextView) view.findViewById(R.id.digital_document_dialog_title);
            mTitle.setText(R.string.new_digital_document);
            mNotes = (EditText) view.findViewById(R.id.digital_document_dialog_comment);
            mFileName = (TextView) view.findViewById(R.id.digital_document_dialog_file);
            Button ok = (Button) view.findViewById(R.id.digital_document_dialog_ok);
            Button cancel = (Button) view.findViewById(R.id.digital_document_dialog_cancel);

            AppCompatImageView addDocument = (AppCompatImageView) view.findViewById(R.id.add_attachment);
            addDocument.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    // Started from the fragment, not the dialog's activity, so the result is
                    // delivered to the fragment's onActivityResult.
                    mTaskDetailDigitalObjectFragment.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
                }
            });

            AppCompatImageView addPhoto = (AppCompatImageView) view.findViewById(R.id.add_photo);
            addPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    File path = new File(view.getContext().getExternalCacheDir(), DIGITAL_DOCUMENTS_DIR);
                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    // Named by the current time in milliseconds, so each capture gets a new file.
                    // The path is saved on the fragment for onActivityResult.
                    File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mTaskDetailDigitalObjectFragment.mTakePhotoPath = file.getAbsolutePath();

                    Uri photoURI;
                    // From Android N, a file URI given to another app raises
                    // FileUriExposedException, so a FileProvider content URI with read permission
                    // is used there instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        photoURI = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".FileProvider", file);
                    } else {
                        photoURI = Uri.fromFile(file);
                    }

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    mTaskDetailDigitalObjectFragment.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                }
            });

            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewDigitalObjectDialog.this.dismiss();

                    // Deletes only the copied file in the files directory, since nothing was added
                    // to any list yet.
                    if (mPendingDigitalObject != null) {
                        mPendingDigitalObject.deleteFileInPath();
                    }
                }
            };

            setContentView(view);

            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Back or outside-touch cancellation also deletes the copied file, by running
                    // the same listener.
                    cancelListener.onClick(null);
                }
            });

            cancel.setOnClickListener(cancelListener);

            // Without an attached document, OK only shows a toast and the dialog stays open. Notes
            // are set only when non-empty, leaving any existing notes untouched.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPendingDigitalObject != null) {
                        String notes = mNotes.getText().toString();
                        if (!TextUtils.isEmpty(notes)) {
                            mPendingDigitalObject.setNotes(notes);
                        }

                        NewDigitalObjectDialog.this.dismiss();

                        mTaskDetailDigitalObjectFragment.pendingDocuments.add(mPendingDigitalObject);
                        mTaskDetailDigitalObjectFragment.updateDigitalDocuments();
                    } else {
                        Toast.makeText(view.getContext(), R.string.please_add_file, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Replacing an attached document deletes the previous copy, unless the new copy shares its
         * path, so only the latest pick stays on disk.
         */
        public void updatePendingDigitalDocument(PendingDigitalDocument pendingDigitalObject) {
            if (mPendingDigitalObject != null && !TextUtils.equals(mPendingDigitalObject.getPath(), pendingDigitalObject.getPath())) {
                mPendingDigitalObject.deleteFileInPath();
            }

            mPendingDigitalObject = pendingDigitalObject;
            mFileName.setText(pendingDigitalObject.getName());
        }

        @Override
        public void show() {
            // Forces the dialog window to wrap its content before it is shown.
            WindowManager.LayoutParams dialogLayoutParams = new WindowManager.LayoutParams();
            if (getWindow() != null) {
                dialogLayoutParams.copyFrom(getWindow().getAttributes());
            }
            dialogLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialogLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            getWindow().setAttributes(dialogLayoutParams);

            super.show();
        }
    }

    private void log(String msg) {
    }

    /**
     * A result other than OK for either of this fragment's request codes is forwarded to super and
     * nothing is copied. Other request codes go through the switch to the default case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK && (requestCode == REQUEST_CODE_PICK_FILE || requestCode == REQUEST_CODE_TAKE_PHOTO)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Starts as the capture path for the camera and empty for a pick. The pick branch sets it
        // when the returned URI resolves to a path.
        String path = requestCode == REQUEST_CODE_TAKE_PHOTO ? mTakePhotoPath : null;

        switch (requestCode) {
            case REQUEST_CODE_PICK_FILE:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            path = PathUtil.getPath(getContext(), uri);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // falls through: both request codes copy the resulting file
            case REQUEST_CODE_TAKE_PHOTO:
                if (!TextUtils.isEmpty(path)) {
                    if (mCopyFileTask != null && mCopyFileTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mCopyFileTask.cancel(true);
                    }

                    // Any unfinished earlier copy is cancelled first, so only the latest pick or
                    // capture reaches the dialog.
                    mCopyFileTask = new CopyFileTask(this, requestCode);
                    mCopyFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
                } else {
                    // Reached when no data or no URI came back, or when PathUtil could not resolve
                    // one to a path.
                    Toast.makeText(getContext(), R.string.unable_to_get_file_path, Toast.LENGTH_SHORT).show();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
