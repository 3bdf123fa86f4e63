/*
 * Shows a task's attachments in a swipe-to-refresh list and lets the user add, open and delete
 * digital documents for that task. onActivityCreated loads the task from its local id, builds the
 * adapter and calls setItems. setItems merges stored and in-memory pending documents, synced
 * digital objects and task documents into AttachmentItem rows. Adding goes through
 * NewDigitalObjectDialog: the picker or camera result reaches onActivityResult, CopyFileTask
 * copies the file into app storage and hands a PendingDigitalDocument back to the open dialog, and
 * OK appends it to pendingDocuments. Opening a pending document first copies it out with
 * CopyFileTemporaryTask, and a content observer plus RefreshHandler reload the list after syncs.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.databinding.ItemAttachmentTitleBinding;
import com.dornevan.components.taskmanagement.databinding.ItemDigitalObjectItemBinding;
import com.dornevan.components.taskmanagement.databinding.ItemTaskDocumentItemBinding;
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.docs.MyDocsUtils;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.utils.PathUtil;
import com.dornevan.components.taskmanagement.utils.SyncRefreshHandler;
import com.dornevan.components.taskmanagement.ws.proxies.FileManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.FileUtils;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.web.QuatenusWSUtils;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TaskDetailDigitalObjectFragment2 extends QuatenusFragment implements QuatenusFragmentInterface {

    /**
     * Document type stamped on every PendingDigitalDocument that CopyFileTask builds.
     */
    private final static String DIGITAL_DOCUMENT_TYPE = "TS";
    /**
     * The task id and edit flag are written by newInstance; onActivityCreated loads the task only
     * when both keys are present.
     */
    private static final String BUNDLE_TASK_LOCAL_ID = "task_local_id";
    private static final String BUNDLE_TASK_CAN_EDIT = "task_can_edit";
    /**
     * Key under which the pending camera output path is saved, so a photo result can still be
     * found after the fragment is recreated.
     */
    private static final String BUNDLE_TAKE_PHOTO_PATH = "take_photo_path";
    /**
     * Request codes passed to startActivityForResult by the dialog and matched in
     * onActivityResult; the photo code also tells CopyFileTask to rotate and shrink the image.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 20;
    private static final int REQUEST_CODE_PICK_FILE = 10;
    /**
     * Width and height bound, in pixels, used when downsampling a captured photo before it is
     * copied.
     */
    private static final int DIGITAL_DOCUMENT_IMAGE_SIZE = 600;
    /**
     * One directory name used under three roots: the app's files dir holds kept copies, external
     * storage holds temporary viewing copies that onDestroy deletes, and the external cache dir
     * receives camera output.
     */
    private static final String DIGITAL_DOCUMENTS_DIR = "pending_digital_documents";
    @Nullable
    private Task mTask;
    /**
     * Read from the arguments; it gates long-click deletion, the title row's edit state in the
     * adapter, and which sync authorities RefreshHandler asks for.
     */
    private boolean canEdit = false;
    /**
     * Horizontal 0 to 100 progress dialog handed to FileManager.launchFile when a synced object is
     * downloaded.
     */
    private ProgressDialog mProgressDialog;
    @Nullable
    private DigitalObjectsListAdapter mAdapter;
    @Nullable
    private String mTakePhotoPath;
    @NonNull
    private List<PendingDigitalDocument> pendingDocuments;
    @Nullable
    private CopyFileTemporaryTask mCopyFileTemporaryTask;
    @Nullable
    private CopyFileTask mCopyFileTask;
    @Nullable
    private NewDigitalObjectDialog mNewDigitalObjectDialog;
    @Nullable
    private RefreshHandler mRefreshHandler;
    @NonNull
    private final DigitalObjectsSyncObservers mSyncObserver;

    /**
     * Both keys must be set for onActivityCreated to load the task; a fragment without them shows
     * an empty list.
     */
    public static TaskDetailDigitalObjectFragment2 newInstance(long taskLocalId, boolean canEdit) {
        Bundle bundle = new Bundle();
        bundle.putLong(BUNDLE_TASK_LOCAL_ID, taskLocalId);
        bundle.putBoolean(BUNDLE_TASK_CAN_EDIT, canEdit);
        TaskDetailDigitalObjectFragment2 f;
        f = new TaskDetailDigitalObjectFragment2();
        f.setArguments(bundle);
        return f;
    }

    public TaskDetailDigitalObjectFragment2() {
        super();
        mTask = null;
        canEdit = false;
        mAdapter = null;
        mTakePhotoPath = null;
        pendingDocuments = new ArrayList<>();
        mCopyFileTemporaryTask = null;
        mNewDigitalObjectDialog = null;
        mCopyFileTask = null;
        mRefreshHandler = null;
        // The observer's Handler is bound to the main looper, so its onChange, and the setItems
        // call it makes, run on the main thread.
        mSyncObserver = new DigitalObjectsSyncObservers(new Handler(Looper.getMainLooper()), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_digital_objects;
    }

    @Override
    protected void saveFragmentData() {

    }

    @Override
    protected void updateResultsInUi() { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode != Activity.RESULT_OK && (requestCode == REQUEST_CODE_TAKE_PHOTO || requestCode == REQUEST_CODE_PICK_FILE)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A camera result keeps this path because the photo was written to mTakePhotoPath; the
        // picker branch replaces it with the path resolved from the returned Uri.
        String pathName = mTakePhotoPath;
        boolean error = false;
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                break;
            case REQUEST_CODE_PICK_FILE:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            // PathUtil turns the returned Uri into a file path; a
                            // URISyntaxException leaves pathName null without setting error, so
                            // the generic path message below is shown.
                            pathName = PathUtil.getPath(getContext(), uri);
                            File file = new File(pathName);
                            if (file.exists()) {
                                long length = file.length();
                                // Size is compared in whole KB after integer division: 3,146,752
                                // bytes gives 3073 KB and is rejected, while 3,145,728 bytes gives
                                // exactly 3072 KB and passes.
                                length = length / 1024;
                                String stringSize = String.valueOf(length);
                                int sizeInKb = Integer.parseInt(stringSize);
                                // Files larger than 3072 KB are rejected
                                if (sizeInKb > 3072) {
                                    pathName = null;
                                    error = true;
                                    Toast.makeText(getContext(), R.string.file_to_large, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(getContext(), R.string.unable_to_get_path, Toast.LENGTH_SHORT).show();
                                pathName = null;
                                error = true;
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            pathName = null;
                        }
                    }
                }
                break;
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // error marks cases already explained by a toast, so the generic message appears only when
        // no path was found for another reason.
        if (!TextUtils.isEmpty(pathName)) {
            // An unfinished copy is cancelled, which also skips its onPostExecute, so only the
            // newest file reaches the dialog.
            if (mCopyFileTask != null && mCopyFileTask.getStatus() != AsyncTask.Status.FINISHED) {
                mCopyFileTask.cancel(true);
            }
            // The request code travels with the task so that only camera results are rotated,
            // downsampled and then deleted from their capture location.
            mCopyFileTask = new CopyFileTask(this, requestCode);
            mCopyFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pathName);
        } else if (!error){
            Toast.makeText(getContext(), R.string.unable_to_get_file_path, Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        FileManager.obfuscateFileName();
        Context context = getContext();
        if (context != null) {
            Uri.Builder builder = Uri.parse("content://" + context.getPackageName() + "/").buildUpon();
            builder.appendPath("com.lorlarel.taskdigitalobjects");
            context.getContentResolver().registerContentObserver(builder.build(), true, mSyncObserver);
        }
        // The keyboard is closed each time the fragment resumes.
        DeviceUtils.hideKeyboard(getLifecycleActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(mSyncObserver);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_TAKE_PHOTO_PATH, mTakePhotoPath);
    }

    @Override
    public void onDestroy() {
        BaseAsyncTask.execSimple(new File(Environment.getExternalStorageDirectory(), DIGITAL_DOCUMENTS_DIR), FileUtils::deleteDir, null);
        // Running copy tasks are cancelled, and their progress dialogs are dismissed here because
        // a cancelled AsyncTask never reaches the onPostExecute that would dismiss them.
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
        // Lets the refresh handler release whatever it holds before the fragment goes away.
        if (mRefreshHandler != null) {
            mRefreshHandler.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The saved path is used only when the field is still null, so a path set in this instance
        // is not overwritten by older state.
        if (savedInstanceState != null && mTakePhotoPath == null) {
            mTakePhotoPath = savedInstanceState.getString(BUNDLE_TAKE_PHOTO_PATH);
        }
        Activity activity = getLifecycleActivity();
        if (activity != null) {
            Bundle bundle = getArguments();
            // Without both argument keys mTask stays null, and the list is wired but never filled
            // here.
            if (bundle != null && bundle.containsKey(BUNDLE_TASK_CAN_EDIT) && bundle.containsKey(BUNDLE_TASK_LOCAL_ID)) {
                long localTaskId = bundle.getLong(BUNDLE_TASK_LOCAL_ID);
                canEdit = bundle.getBoolean(BUNDLE_TASK_CAN_EDIT);
                mTask = ServiceFactory.getInstance().getService(TaskManager.class, getLifecycleActivity()).getTaskWithLocalID(localTaskId);
                ServiceFactory.getInstance().getService(TaskManager.class, getLifecycleActivity()).fillTaskData(mTask, false);
            }
            // The adapter gets method references for click and long click plus the edit flag,
            // which it passes into the digital-document title row.
            mAdapter = new DigitalObjectsListAdapter(activity, this::onItemClick, this::onItemLongClick, canEdit);
            RecyclerView recyclerView = activity.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(mAdapter);
            SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryLight, R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
            mRefreshHandler = new RefreshHandler(swipeRefreshLayout, this);
            // A pull starts the refresh handler, whose onSyncDone turns the spinner off and
            // reloads the rows.
            swipeRefreshLayout.setOnRefreshListener(()-> mRefreshHandler.start());
            // Set to horizontal with max 100 so launchFile can report download progress as a
            // percentage.
            mProgressDialog = new ProgressDialog(getLifecycleActivity());
            mProgressDialog.setMessage(getString(R.string.msg_downloading));
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The first load runs only when a task was found.
            if (mTask != null) {
                setItems();
            }
        }
    }

    /**
     * Deletion is offered only for pending documents of an editable task; synced objects, title
     * and task-document rows get no dialog. The method returns true on every path, so the long
     * click is always consumed.
     */
    public boolean onItemLongClick(@NonNull AttachmentItem item) {
        if (item.mType == AttachmentItem.TYPE_DIGITAL_DOCUMENT_ITEM && canEdit && item.mDigitalObject != null && item.mDigitalObject.getPendingDigitalDocument() != null) {
            PendingDigitalDocument localPendingDigitalDocument = item.mDigitalObject.getPendingDigitalDocument();
            DialogInterface.OnClickListener onClickListener = (dialogInterface, which) -> {
                switch (which) {
                    case 0:
                         // The copied file is deleted first. The record is then dropped from the
                         // in-memory list if it was added in this session, otherwise from the
                         // store, and setItems reloads the rows.
                         File file = new File(localPendingDigitalDocument.getPath());
                         if (file.exists()) {
                            file.delete();
                         }
                         if (pendingDocuments.contains(localPendingDigitalDocument)) {
                             pendingDocuments.remove(localPendingDigitalDocument);
                         } else {
                             ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, getContext()).delete(localPendingDigitalDocument);
                         }
                         setItems();
                         break;
                    // Choice 1 leaves the document untouched.
                    case 1:
                        break;
                }
            };
            MessageBox.msgBoxYesNo(getContext(), getString(R.string.generic_attention), String.format(Locale.getDefault(), getString(R.string.delete_digital_document), localPendingDigitalDocument.getName()), onClickListener);
        } else {
            return true;
        }
        return true;
    }

    /**
     * Dispatches by row type; the task-document title row has no branch, so clicking it does
     * nothing here.
     */
    public void onItemClick(@NonNull AttachmentItem item) {
        switch (item.mType) {
            case AttachmentItem.TYPE_DIGITAL_DOCUMENT_ITEM:
                if (item.mDigitalObject != null) {
                    onDigitalObjectClick(item.mDigitalObject);
                }
                break;
            case AttachmentItem.TYPE_DIGITAL_DOCUMENT_TITLE:
                showDigitalObjectDialog();
                break;
            case AttachmentItem.TYPE_TASK_DOCUMENT_ITEM:
                // A task document opens in a separate app through an intent built from its
                // document id and document type id; when that package is not installed, an OK
                // dialog offers its store listing instead.
                if (DeviceUtils.isPackageInstalled(getLifecycleActivity(), "com.dornevan.mydocs.collector")) {
                    TaskDocumentNormalized taskDocument = item.mTaskDocument;
                    Integer groupId = taskDocument.getDocTypeId();
                    Intent intent = MyDocsUtils.getMyDocsIntent(taskDocument.getDocId(), groupId);
                    getLifecycleActivity().startActivity(intent);

                } else {
                    MessageBox.msgBoxOk(getLifecycleActivity(), getString(R.string.generic_attention),
                            getString(R.string.install_my_docs), getString(R.string.install), (dialogInterface, i) -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dornevan.mydocs.collector"));
                        startActivity(intent);
                    });
                }
                break;
        }
    }

    /**
     * Objects without a pending document are synced ones, downloaded and launched by FileManager
     * from their name, size and id; pending ones already exist locally and are opened through a
     * temporary copy.
     */
    private void onDigitalObjectClick(@NonNull TaskDigitalObject object) {
        PendingDigitalDocument localPendingDigitalDocument = object.getPendingDigitalDocument();
        if (localPendingDigitalDocument == null) {
            FileManager.getInstance().launchFile(getLifecycleActivity(), object.getName(), object.getSize(), object.getDigitalObjectId(), mProgressDialog, new QuatenusWSUtils.OnWebServiceResultEmpty() {
                @Override
                public void onError(String errorMessage) {
                    // An empty error message is ignored. Callbacks are posted to the main looper
                    // so that dialogs and toasts are created on the main thread whichever thread
                    // calls back.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        FileManager.obfuscateFileName();
                        String appName = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class).getApplicationName();
                        new Handler(Looper.getMainLooper()).post(()-> {
                            MessageBox.msgBoxOk(getLifecycleActivity(), appName, errorMessage, null);
                        });
                    }
                }

                @Override
                public void onFinish(boolean success, String data) {
                    if (success) {
                        new Handler(Looper.getMainLooper()).post(()-> {
                            Toast.makeText(getLifecycleActivity(), getString(R.string.msg_download_complete), Toast.LENGTH_SHORT).show();
                        });
                    }
                }

                @Override
                public void secureConnectStarted() {
                    new Handler(Looper.getMainLooper()).post(()-> {
                        Toast.makeText(getLifecycleActivity(), getString(R.string.msg_starting_download), Toast.LENGTH_SHORT).show();
                    });
                }
            });
        } else {
            // An unfinished viewing copy is cancelled so only the last tapped document gets
            // opened.
            if (mCopyFileTemporaryTask != null && mCopyFileTemporaryTask.getStatus() != AsyncTask.Status.FINISHED) {
                mCopyFileTemporaryTask.cancel(true);
            }
            mCopyFileTemporaryTask = new CopyFileTemporaryTask(this);
            mCopyFileTemporaryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localPendingDigitalDocument);
        }
    }

    /**
     * A new dialog is created on every title click, and the field now points at it, so later copy
     * results go only to this one.
     */
    private void showDigitalObjectDialog() {
        mNewDigitalObjectDialog = new NewDigitalObjectDialog(getLifecycleActivity(), this);
        mNewDigitalObjectDialog.show();
    }

    /**
     * If the dialog was closed before the copy finished, the document is dropped here and its
     * copied file stays in the files directory.
     */
    private void updateDigitalObjectDialog(@Nullable PendingDigitalDocument object) {
        if (mNewDigitalObjectDialog != null && mNewDigitalObjectDialog.isShowing()) {
            mNewDigitalObjectDialog.updatePendingDigitalDocument(object);
        }
    }

    @NonNull
    private List<AttachmentItem> loadItems(@SuppressWarnings("unused") @Nullable Void unused) {
        List<AttachmentItem> items = new ArrayList<>();
        items.add(new AttachmentItem(getString(R.string.generic_task_digital_objects), AttachmentItem.TYPE_DIGITAL_DOCUMENT_TITLE, Long.MAX_VALUE));
        // Stored pending documents are matched by the task's local id cast to int, and the
        // in-memory ones are appended to the list the manager returned.
        List<PendingDigitalDocument> pendingDigitalDocuments = ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, getContext()).getAllLocalParentId((int) mTask.getTaskLocalID());
        pendingDigitalDocuments.addAll(pendingDocuments);
        if (!pendingDigitalDocuments.isEmpty()) {
            for (PendingDigitalDocument pendingDigitalDocument : pendingDigitalDocuments) {
                // Each pending document is wrapped in a TaskDigitalObject that links back to it,
                // so rows and clicks treat it like a synced object; onDigitalObjectClick tells
                // them apart through getPendingDigitalDocument.
                TaskDigitalObject digitalObject = new TaskDigitalObject();
                digitalObject.setPendingDigitalDocument(pendingDigitalDocument);
                digitalObject.setName(pendingDigitalDocument.getName());
                digitalObject.setNotes(pendingDigitalDocument.getNotes());
                // Size and date default to 0 and are taken from the file only when it exists: a
                // 5,500 ms lastModified becomes 5 seconds, and the byte length is cast to int.
                digitalObject.setLastUpdatedDateAsEpoch(0L);
                digitalObject.setSize(0);
                String pendingDigitalObjectPath = pendingDigitalDocument.getPath();
                if (!TextUtils.isEmpty(pendingDigitalObjectPath)) {
                    File file = new File(pendingDigitalObjectPath);
                    if (file.exists()) {
                        digitalObject.setSize((int) file.length());
                        digitalObject.setLastUpdatedDateAsEpoch(file.lastModified() / 1000);
                    }
                }
                items.add(new AttachmentItem(digitalObject, AttachmentItem.TYPE_DIGITAL_DOCUMENT_ITEM));
            }
        }
        // Synced objects are looked up by the server task id, unlike pending documents, which use
        // the local id.
        List<TaskDigitalObject> digitalObjects = ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getLifecycleActivity()).getDigitalObjectsOfTasksWithID(mTask.getTaskID());
        if (!digitalObjects.isEmpty()) {
            for (TaskDigitalObject digitalObject : digitalObjects) {
                items.add(new AttachmentItem(digitalObject, AttachmentItem.TYPE_DIGITAL_DOCUMENT_ITEM));
            }
        }
        List<TaskDocumentNormalized> taskDocuments = mTask.getTaskDocumentNormalizedList();
        if (!taskDocuments.isEmpty()) {
            items.add(new AttachmentItem(getString(R.string.documents), AttachmentItem.TYPE_TASK_DOCUMENT_TITLE, Long.MIN_VALUE));
            for (TaskDocumentNormalized taskDocument : taskDocuments) {
                items.add(new AttachmentItem(taskDocument, AttachmentItem.TYPE_TASK_DOCUMENT_ITEM));
            }
        }
        return items;
    }

    @NonNull
    public List<PendingDigitalDocument> getPendingDocuments() {
        return pendingDocuments;
    }

    /**
     * Runs loadItems through BaseAsyncTask.execSimple with a null input, and the resulting rows
     * replace the adapter's contents when an adapter exists.
     */
    private void setItems() {
        BaseAsyncTask.execSimple(null, this::loadItems, (items)-> {
            if (mAdapter != null) {
                mAdapter.updateItems(items);
            }
        });
    }

    @Override
    public void fragmentChanged(boolean b) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void fragmentWillChange() {

    }

    /**
     * Static class holding an explicit fragment reference; it supplies the sync authorities and
     * reacts when the sync it tracks completes.
     */
    private static class RefreshHandler extends SyncRefreshHandler {

        private final SwipeRefreshLayout refreshLayout;
        private final TaskDetailDigitalObjectFragment2 fragment;

        RefreshHandler(@NonNull SwipeRefreshLayout refreshLayout, @NonNull TaskDetailDigitalObjectFragment2 fragment) {
            super();
            this.refreshLayout = refreshLayout;
            this.fragment = fragment;
        }

        @Override
        @NonNull
        protected String[] getSyncAuthorities() {
            // An editable task refreshes only digital objects; a read-only one also refreshes the
            // tasks authority.
            String[] auth;
            if (fragment.canEdit) {
                auth = new String[] {"com.lorlarel.taskdigitalobjects"};
            } else {
                auth = new String[] {"com.lorlarel.taskdigitalobjects", "com.lorlarel.tasks"};
            }
            return auth;
        }

        @Override
        protected void onSyncDone() {
            if (fragment.isAdded()) {
                try {
                    refreshLayout.setRefreshing(false);
                    if (fragment.canEdit) {
                        fragment.setItems();
                    } else {
                        // Both branches reload the rows; the read-only branch also calls
                        // updateResultsInUi, which is empty in this class.
                        fragment.setItems();
                        fragment.updateResultsInUi();
                    }
                } catch (Exception e) {
                    LogUtils.printException(e);
                }
            }
        }
    }

    /**
     * Copies one picked or captured file into the app's files directory and returns a
     * PendingDigitalDocument for it, or null with mErrorMessage set.
     */
    private static class CopyFileTask extends AsyncTask<String, Void, PendingDigitalDocument> {

        @NonNull
        private final TaskDetailDigitalObjectFragment2 mFragment;
        private final int mRequestCode;
        @Nullable
        private String mErrorMessage;
        @Nullable
        private ProgressDialog mDialog;
        /**
         * A snapshot of pendingDocuments taken on the calling thread, so the background duplicate
         * check never reads the live list while the UI may change it.
         */
        @NonNull
        private final List<PendingDigitalDocument> mAcceptedDocuments;

        CopyFileTask(@NonNull TaskDetailDigitalObjectFragment2 fragment, int requestCode) {
            super();
            mRequestCode = requestCode;
            mFragment = fragment;
            mErrorMessage = null;
            mAcceptedDocuments = new ArrayList<>(fragment.pendingDocuments);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = mFragment.getLifecycleActivity();
            if (activity != null) {
                // The spinner can be cancelled by the user, and cancelling it cancels the task.
                mDialog = ProgressDialog.show(activity, null, activity.getString(R.string.processing), true, true, dialog -> cancel(true));
            }
        }

        @Nullable
        @Override
        protected PendingDigitalDocument doInBackground(@Nullable String... strings) {
            // The application context is used for strings and storage paths in the background.
            Context context = mFragment.getContext().getApplicationContext();
            // Exactly one source path is expected; any other count is reported as a generic error.
            if (strings == null || strings.length != 1) {
                mErrorMessage = context.getString(R.string.generic_errordetected);
                return null;
            }
            File sourceFile = new File(strings[0]);

            boolean rotate = false;
            if (!sourceFile.exists()) {
                mErrorMessage = context.getString(R.string.file_not_found);
                return null;
            }
            // Kept copies live in the app's private files directory, created on first use.
            File destinationDir = new File(context.getFilesDir(), DIGITAL_DOCUMENTS_DIR);
            if (!destinationDir.exists()) {
                destinationDir.mkdirs();
            }
            // The copy keeps the source name. If a stored or an accepted in-memory pending
            // document already uses that path the file is rejected. Otherwise a leftover file of
            // that name is deleted and replaced.
            File destinationFile = new File(destinationDir, sourceFile.getName());
            PendingDigitalDocument pendingDigitalDocument = null;
            PendingDigitalDocumentsManager manager = ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, context);
            if (destinationFile.exists()) {
                if (manager.existsPendingDigitalObjectWithPath(destinationFile.getAbsolutePath()) || PendingDigitalDocument.containsPath(mAcceptedDocuments, destinationFile.getAbsolutePath())) {
                    mErrorMessage = context.getString(R.string.digital_document_already_exists);
                    return null;
                } else {
                    destinationFile.delete();
                }
            }
            // A photo is rotated in place, downsampled to fit 600 by 600, and saved back over the
            // source path as PNG at quality 100 before copying, so the copy holds the processed
            // image.
            if (mRequestCode == REQUEST_CODE_TAKE_PHOTO) {
                rotate = true;
                ImageUtils.rotateImage(context, sourceFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(sourceFile.getAbsolutePath(), DIGITAL_DOCUMENT_IMAGE_SIZE, DIGITAL_DOCUMENT_IMAGE_SIZE);
                ImageUtils.save(bitmap, sourceFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
            }
            // A copy failure sets the message but does not return; the existence and length check
            // below decides whether a document is built.
            try {
                FileUtils.copyFile(sourceFile, destinationFile);
            } catch (IOException e) {
                e.printStackTrace();
                mErrorMessage = context.getString(R.string.coping_file_error);
            }
            // A cancelled task returns null; AsyncTask then calls onCancelled instead of
            // onPostExecute, so nothing reaches the dialog.
            if (isCancelled()) {
                return null;
            }
            // The document is built only for a non-empty copy. Its id is the current time in
            // millis, which the adapter also uses as the row's stable id.
            if (destinationFile.exists() && destinationFile.length() > 0) {
                pendingDigitalDocument = new PendingDigitalDocument();
                pendingDigitalDocument.setName(sourceFile.getName());
                pendingDigitalDocument.setId(System.currentTimeMillis());
                pendingDigitalDocument.setPath(destinationFile.getAbsolutePath());
                pendingDigitalDocument.setDocumentType(DIGITAL_DOCUMENT_TYPE);
                pendingDigitalDocument.setParentId(mFragment.mTask.getTaskID());
                pendingDigitalDocument.setParentLocalId(mFragment.mTask.getTaskLocalID());
                int companyId = mFragment.mTask.getCompanyId();
                // A task company id of 0 or less falls back to the currently selected company.
                if (companyId <= 0) {
                    companyId = ManeageableCompaniesRegistry.getCurrentCompany(context).getCompanyId();
                }
                pendingDigitalDocument.setCompanyId(companyId);
            }

            // Every null result gets a message, so onPostExecute can take an empty message to mean
            // a document was produced.
            if (pendingDigitalDocument == null && TextUtils.isEmpty(mErrorMessage)) {
                mErrorMessage = context.getString(R.string.generic_errordetected);
            }
            // The captured photo is only a temporary file
            if (rotate) {
                sourceFile.delete();
            }
            return pendingDigitalDocument;
        }

        @Override
        protected void onPostExecute(@Nullable PendingDigitalDocument localPendingDigitalDocument) {
            super.onPostExecute(localPendingDigitalDocument);
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (!TextUtils.isEmpty(mErrorMessage)) {
                FragmentActivity activity = mFragment.getLifecycleActivity();
                if (activity != null) {
                    Toast.makeText(activity, mErrorMessage, Toast.LENGTH_SHORT).show();
                }
            } else {
                mFragment.updateDigitalObjectDialog(localPendingDigitalDocument);
            }
        }
    }

    /**
     * Copies a pending document's file to the external-storage directory so it can be opened by
     * full path; onDestroy deletes that directory.
     */
    private static class CopyFileTemporaryTask extends AsyncTask<PendingDigitalDocument, Void, File> {

        @NonNull
        private final TaskDetailDigitalObjectFragment2 mFragment;
        @Nullable
        private String mErrorMessage;
        @Nullable
        private ProgressDialog mDialog;

        CopyFileTemporaryTask(@NonNull TaskDetailDigitalObjectFragment2 fragment) {
            super();
            mFragment = fragment;
            mErrorMessage = null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Activity activity = mFragment.getLifecycleActivity();
            if (activity != null) {
                mDialog = ProgressDialog.show(activity, null, activity.getString(R.string.processing), true, true, dialog -> cancel(true));
            }
        }

        @Nullable
        @Override
        protected File doInBackground(@Nullable PendingDigitalDocument... documents) {
            // Runs the same single-argument and missing-file checks as CopyFileTask, but leaves
            // the source file in place.
            Context context = mFragment.getContext().getApplicationContext();
            if (documents == null || documents.length != 1) {
                mErrorMessage = context.getString(R.string.generic_errordetected);
                return null;
            }
            PendingDigitalDocument localPendingDigitalDocument = documents[0];
            File sourceFile = new File(localPendingDigitalDocument.getPath());
            if (!sourceFile.exists()) {
                mErrorMessage = context.getString(R.string.file_not_found);
                return null;
            }
            File destinationDir = new File(Environment.getExternalStorageDirectory(), DIGITAL_DOCUMENTS_DIR);
            if (!destinationDir.exists()) {
                destinationDir.mkdirs();
            }
            File destinationFile = new File(destinationDir, sourceFile.getName());
            try {
                FileUtils.copyFile(sourceFile, destinationFile);
            } catch (IOException e) {
                e.printStackTrace();
                mErrorMessage = context.getString(R.string.coping_file_error);
            }
            if (isCancelled()) {
                return null;
            }
            // A missing copy becomes null, and the check below then supplies a generic message if
            // none was set.
            if (!destinationFile.exists()) {
                destinationFile = null;
            }
            if (destinationFile == null && TextUtils.isEmpty(mErrorMessage)) {
                mErrorMessage = context.getString(R.string.generic_errordetected);
            }
            return destinationFile;
        }

        @Override
        protected void onPostExecute(@Nullable File pendingDigitalDocumentPath) {
            super.onPostExecute(pendingDigitalDocumentPath);
            if (mDialog != null) {
                mDialog.dismiss();
            }
            if (!TextUtils.isEmpty(mErrorMessage)) {
                FragmentActivity activity = mFragment.getLifecycleActivity();
                if (activity != null) {
                    Toast.makeText(activity, mErrorMessage, Toast.LENGTH_SHORT).show();
                }
            } else if (pendingDigitalDocumentPath != null) {
                FileManager.getInstance().openFileFullPath(mFragment.getContext(), pendingDigitalDocumentPath.getAbsolutePath(), new QuatenusWSUtils.OnWebServiceResultError() {
                    @Override
                    public void onError(@Nullable String s) {
                        super.onError(s);
                        Toast.makeText(mFragment.getContext(), s, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Dialog for adding one document: the user attaches a file or photo, which returns through the
     * fragment's onActivityResult and CopyFileTask, adds optional notes, and confirms.
     */
    private static class NewDigitalObjectDialog extends Dialog {

        @Nullable
        private PendingDigitalDocument mPendingDigitalObject;
        @NonNull
        private final EditText mNotes;
        @NonNull
        private final TextView mTitle;
        @NonNull
        private final TextView mFileName;
        @NonNull
        private final TaskDetailDigitalObjectFragment2 mTaskDetailDigitalObjectFragment;


        /**
         * Wires the attach, photo, cancel and OK actions; picker and camera are started from the
         * fragment so their results reach its onActivityResult.
         */
        public NewDigitalObjectDialog(@NonNull final Activity activity, @NonNull TaskDetailDigitalObjectFragment2 taskDetailDigitalObjectFragment) {
            super(activity, R.style.MyTeamDialogTheme);
            mTaskDetailDigitalObjectFragment = taskDetailDigitalObjectFragment;
            mPendingDigitalObject = null;
            final View view = activity.getLayoutInflater().inflate(R.layout.digital_document_dialog, null, false);
            mTitle = view.findViewById(R.id.digital_document_dialog_title);
            mTitle.setText(R.string.new_digital_document);
            mNotes = view.findViewById(R.id.digital_document_dialog_comment);
            mFileName = view.findViewById(R.id.digital_document_dialog_file);
            Button okButton = view.findViewById(R.id.digital_document_dialog_ok);
            Button cancelButton = view.findViewById(R.id.digital_document_dialog_cancel);
            AppCompatImageView addDocument = view.findViewById(R.id.add_attachment);
            // Any MIME type can be picked; size and existence are checked when the result comes
            // back.
            addDocument.setOnClickListener((v)-> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                mTaskDetailDigitalObjectFragment.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
            });
            AppCompatImageView addPhoto = view.findViewById(R.id.add_photo);
            addPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The photo file is named after the current time in millis under the external
                    // cache dir, and its path is stored in the fragment before capture starts so
                    // the result can find it.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File path = new File(view.getContext().getExternalCacheDir(), DIGITAL_DOCUMENTS_DIR);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File photo = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    mTaskDetailDigitalObjectFragment.mTakePhotoPath = photo.getAbsolutePath();
                    Uri imageUri;
                    // From Android N on, a file Uri passed to another app raises
                    // FileUriExposedException, so a FileProvider content Uri with a read grant is
                    // used; older versions get the plain file Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".FileProvider", photo);
                    } else {
                        imageUri = Uri.fromFile(photo);
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    mTaskDetailDigitalObjectFragment.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
                }
            });
            // Closing without confirming deletes the copied file of the chosen document, since
            // nothing will list it.
            View.OnClickListener cancelListener = (v)-> {
                dismiss();
                if (mPendingDigitalObject != null) {
                    mPendingDigitalObject.deleteFileInPath();
                }
            };
            setContentView(view);
            // Back press or outside touch cancels through the same cleanup; OK calls dismiss,
            // which does not fire this listener, so an accepted file is kept.
            setOnCancelListener((dialog)-> {
                cancelListener.onClick(null);
            });
            cancelButton.setOnClickListener(cancelListener);
            // OK requires a chosen document; notes are set only when non-empty, then the document
            // joins the fragment's in-memory list and the rows reload.
            okButton.setOnClickListener((v) -> {
                if (mPendingDigitalObject != null) {
                    String sNotes = mNotes.getText().toString();
                    if (!TextUtils.isEmpty(sNotes)) {
                        mPendingDigitalObject.setNotes(sNotes);
                    }
                    dismiss();
                    mTaskDetailDigitalObjectFragment.pendingDocuments.add(mPendingDigitalObject);
                    mTaskDetailDigitalObjectFragment.setItems();
                } else {
                    Toast.makeText(v.getContext(), R.string.please_add_file, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Choosing another file deletes the previous copy unless the paths match: CopyFileTask
         * wrote the new copy at that same path, so deleting it would remove the new file.
         */
        public void updatePendingDigitalDocument(@Nullable PendingDigitalDocument object) {
            if (mPendingDigitalObject != null && !TextUtils.equals(mPendingDigitalObject.getPath(), object.getPath())) {
                mPendingDigitalObject.deleteFileInPath();
            }
            mPendingDigitalObject = object;
            mFileName.setText(object.getName());
        }

        @Override
        public void show() {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            if (getWindow() != null)
                params.copyFrom(getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(params);
            super.show();
        }
    }

    private class DigitalObjectsSyncObservers extends ContentObserver {

        private final TaskDetailDigitalObjectFragment2 mFragment;

        public DigitalObjectsSyncObservers(Handler handler, @NonNull TaskDetailDigitalObjectFragment2 fragment) {
            super(handler);
            mFragment = fragment;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri != null && "finish".equals(uri.getLastPathSegment())) {
                mFragment.setItems();
            }
        }
    }

    /**
     * One list row: title rows carry only text, item rows carry either a digital object or a task
     * document, and id feeds the adapter's stable ids.
     */
    public static class AttachmentItem {

        /**
         * These values double as the adapter's view types.
         */
        private static final int TYPE_DIGITAL_DOCUMENT_TITLE = 1;
        private static final int TYPE_DIGITAL_DOCUMENT_ITEM = 2;
        private static final int TYPE_TASK_DOCUMENT_TITLE = 3;
        private static final int TYPE_TASK_DOCUMENT_ITEM = 4;

        private final String mTitle;
        private final int mType;
        private final TaskDigitalObject mDigitalObject;
        private final TaskDocumentNormalized mTaskDocument;
        private final long id;

        AttachmentItem(@NonNull String title, int type, long id) {
            mTitle = title;
            mType = type;
            mDigitalObject = null;
            mTaskDocument = null;
            this.id = id;
        }

        /**
         * Pending documents use their creation-time id; synced objects use their digital object
         * id.
         */
        AttachmentItem(@NonNull TaskDigitalObject digitalObject, int type) {
            mTitle = null;
            mType = type;
            mDigitalObject = digitalObject;
            mTaskDocument = null;
            if (mDigitalObject.getPendingDigitalDocument() != null) {
                this.id = mDigitalObject.getPendingDigitalDocument().getId();
            } else {
                this.id = mDigitalObject.getDigitalObjectId();
            }
        }

        AttachmentItem(@NonNull TaskDocumentNormalized taskDocument, int type) {
            mTitle = null;
            mType = type;
            mDigitalObject = null;
            mTaskDocument = taskDocument;
            // Negative ids keep task documents apart from digital objects
            id = taskDocument.getRowId() * -1L;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    /**
     * Callback that returns a boolean, matching long-click handling where the result says whether
     * the click was consumed.
     */
    public interface OnItemResultListener<T> {
        boolean onItem(@NonNull T item);
    }

    /**
     * Shows AttachmentItem rows with one layout per row type and routes clicks back through the
     * supplied listeners.
     */
    public static class DigitalObjectsListAdapter extends RecyclerView.Adapter<DigitalObjectsListAdapter.BaseViewHolder> {

        @NonNull
        private final LayoutInflater mInflater;

        @NonNull
        private final List<AttachmentItem> mItems;
        @NonNull
        private final OnItemListener<AttachmentItem> mOnItemListener;

        @NonNull
        private final OnItemResultListener<AttachmentItem> mOnItemLongListener;

        private final boolean canEdit;

        DigitalObjectsListAdapter(@NonNull Context context, @NonNull OnItemListener<AttachmentItem> onItemClickListener, @NonNull OnItemResultListener<AttachmentItem> onItemLongClickListener, boolean canEdit) {
            mInflater = LayoutInflater.from(context);
            // Synchronized because the list may be replaced from a thread other than the one
            // reading it.
            mItems = Collections.synchronizedList(new ArrayList<>());
            mOnItemListener = onItemClickListener;
            mOnItemLongListener = onItemLongClickListener;
            this.canEdit = canEdit;
            // Stable ids come from AttachmentItem.id: extreme values for titles, negative values
            // for task documents and item ids for the rest, so rows of different kinds keep
            // separate ids.
            setHasStableIds(true);
        }

        /**
         * Replaces all rows and refreshes the whole list; no per-item diff is made.
         */
        public void updateItems(@NonNull List<AttachmentItem> items) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both digital-document layouts get the click handler and only the item layout gets
            // the long-click handler; the digital-document title also gets the edit flag.
            BaseViewHolder holder = null;
            switch (viewType) {
                case AttachmentItem.TYPE_DIGITAL_DOCUMENT_TITLE:
                    ItemAttachmentTitleBinding attachmentTitleBinding = ItemAttachmentTitleBinding.inflate(mInflater, parent, false);
                    attachmentTitleBinding.setHandler(mOnItemListener);
                    attachmentTitleBinding.setCanEdit(canEdit);
                    holder = new AttachmentTitleHolder(attachmentTitleBinding);
                    break;
                case AttachmentItem.TYPE_DIGITAL_DOCUMENT_ITEM:
                    ItemDigitalObjectItemBinding digitalObjectItemBinding = ItemDigitalObjectItemBinding.inflate(mInflater, parent, false);
                    digitalObjectItemBinding.setHandler(mOnItemListener);
                    digitalObjectItemBinding.setLongHandler(mOnItemLongListener);
                    holder = new DigitalObjectItemHolder(digitalObjectItemBinding);
                    break;
                case AttachmentItem.TYPE_TASK_DOCUMENT_TITLE:
                    attachmentTitleBinding = ItemAttachmentTitleBinding.inflate(mInflater, parent, false);
                    // The documents title gets no handler and is never editable, so it only labels
                    // the section.
                    attachmentTitleBinding.setHandler(null);
                    attachmentTitleBinding.setCanEdit(false);
                    holder = new AttachmentTitleHolder(attachmentTitleBinding);
                    break;
                case AttachmentItem.TYPE_TASK_DOCUMENT_ITEM:
                    ItemTaskDocumentItemBinding taskDocumentItemBinding = ItemTaskDocumentItemBinding.inflate(mInflater, parent, false);
                    taskDocumentItemBinding.setHandler(mOnItemListener);
                    holder = new TaskDocumentItemHolder(taskDocumentItemBinding);
                    break;
            }
            return holder;
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).id;
        }

        @Override
        public int getItemViewType(int position) {
            return mItems.get(position).mType;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            // A null row unbinds the holder instead of binding.
            AttachmentItem item = mItems.get(position);
            if (item != null) {
                holder.bind(item);
            } else {
                holder.unbind();
            }
        }

        /**
         * Holds one data binding; subclasses set the row variables and bind runs them immediately.
         */
        public static abstract class BaseViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {

            private final T binding;

            BaseViewHolder(@NonNull T binding) {
                super(binding.getRoot());
                this.binding = binding;
            }

            void bind(AttachmentItem item) {
                // executePendingBindings applies the values now, so a recycled view does not show
                // old data until the next frame.
                bind(binding, item);
                binding.executePendingBindings();
            }

            void unbind() {
                binding.unbind();
            }

            protected abstract void bind(@NonNull T binding, @NonNull AttachmentItem item);
        }

        private static class DigitalObjectItemHolder extends BaseViewHolder<ItemDigitalObjectItemBinding> {

            DigitalObjectItemHolder(@NonNull ItemDigitalObjectItemBinding binding) {
                super(binding);
            }

            /**
             * Sets both the object and the whole row, so handlers in the layout receive the
             * AttachmentItem that onItemClick and onItemLongClick expect.
             */
            protected void bind(@NonNull ItemDigitalObjectItemBinding binding, @NonNull AttachmentItem item) {
                binding.setItem(item.mDigitalObject);
                binding.setRootItem(item);
            }
        }

        private static class TaskDocumentItemHolder extends BaseViewHolder<ItemTaskDocumentItemBinding> {

            TaskDocumentItemHolder(@NonNull ItemTaskDocumentItemBinding binding) {
                super(binding);
            }

            protected void bind(@NonNull ItemTaskDocumentItemBinding binding, @NonNull AttachmentItem item) {
                binding.setItem(item.mTaskDocument);
                binding.setRootItem(item);
            }
        }

        public static class AttachmentTitleHolder extends BaseViewHolder<ItemAttachmentTitleBinding> {

            AttachmentTitleHolder(@NonNull ItemAttachmentTitleBinding binding) {
                super(binding);
            }

            /**
             * Title rows bind the AttachmentItem itself, whose getTitle supplies the text.
             */
            protected void bind(@NonNull ItemAttachmentTitleBinding binding, @NonNull AttachmentItem item) {
                binding.setItem(item);
            }
        }
    }
}
