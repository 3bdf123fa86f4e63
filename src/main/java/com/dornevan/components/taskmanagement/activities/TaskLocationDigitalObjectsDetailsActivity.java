/*
 * Shows a task location's digital objects, received as JSON, in a list the user can filter, and
 * adds new files or camera photos to it. Tapping an item with a positive size downloads it through
 * FileManager. Any other item is copied from its absolute path into the external cache and then
 * opened. The floating button opens NewDigitalObjectDialog, whose picker or camera launch returns
 * through onActivityResult. That runs loadPhotoAsync on a BaseAsyncTask, and its listener hands
 * the copied PendingDigitalDocument back to the still-open dialog. OK stores a matching
 * TaskDigitalObject and queues the document in pendingDigitalDocumentList, which onBackPressed
 * returns as JSON. The progressDialog field is shared by both background tasks and their
 * listeners.
 */
package com.dornevan.components.taskmanagement.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornevan.IApplicationMetaProperties;
import com.dornevan.asynctask.AsyncTaskUtils;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.databinding.ActivityTaskLocationDigitalObjectsDetailsBinding;
import com.dornevan.components.taskmanagement.db.contract.PendingDigitalDocument;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskLocationDigitalObjectsDetailsAdapter;
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.components.taskmanagement.utils.PathUtil;
import com.dornevan.components.taskmanagement.ws.proxies.FileManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.FileUtils;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.web.QuatenusWSUtils;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class TaskLocationDigitalObjectsDetailsActivity extends AppCompatActivity {

    /**
     * Request codes for the file picker and the camera. Besides selecting the onActivityResult
     * branch, the code is passed into loadPhotoAsync, where only REQUEST_CODE_TAKE_PHOTO triggers
     * rotation, downsampling and deletion of the temporary file.
     */
    public static final int REQUEST_CODE_PICK_FILE = 10;
    public static final int REQUEST_CODE_TAKE_PHOTO = 20;
    /**
     * Subdirectory name used in two places: under getFilesDir() for the kept copies that pending
     * documents point to, and under the external cache for camera output and for temporary copies
     * opened for viewing.
     */
    public static final String DIGITAL_DOCUMENTS_DIR = "pending_digital_documents";
    /**
     * Requested width and height passed to ImageUtils.decodeSampledBitmapFromResource when a
     * camera photo is shrunk before it is kept.
     */
    public static final int DIGITAL_DOCUMENT_IMAGE_SIZE = 600;

    /**
     * Drives the binding's isListEmpty flag through the observer registered in the constructor.
     * The dialog's OK button sets it to false once an object has been added.
     */
    private MutableLiveData<Boolean> isListEmptyLive = new MutableLiveData<>();
    private ActivityTaskLocationDigitalObjectsDetailsBinding binding;
    private TaskLocationDigitalObjectsDetailsAdapter adapter;
    private List<TaskDigitalObject> taskDigitalObjectList;
    private ProgressDialog progressDialog;
    private int taskGeoObjectId;
    private String digitalObjectLocalId;
    private NewDigitalObjectDialog mNewDigitalObjectDialog;
    private List<PendingDigitalDocument> pendingDigitalDocumentList;

    /**
     * The observer is registered before onCreate has inflated the binding, so the initial true
     * value reaches isListEmptyLive while binding is still null and is ignored. The first value
     * that reaches the layout is the one set in onCreate.
     */
    public TaskLocationDigitalObjectsDetailsActivity(){
        isListEmptyLive.observeForever(this::isListEmptyLive);
        isListEmptyLive.setValue(true);
        pendingDigitalDocumentList = new ArrayList<>();
    }

    /**
     * Observer for isListEmptyLive. The null checks skip updates made before the binding exists
     * and null LiveData values.
     */
    public void isListEmptyLive(Boolean isEmpty) {
        if (binding != null && isEmpty != null) {
            binding.setIsListEmpty(isEmpty);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_task_location_digital_objects_details);
        binding.setLifecycleOwner(this);

        // taskGeoObjectId defaults to -1 when the "quatenusId" extra is missing, and
        // loadPhotoAsync then refuses to build a pending document.
        String digitalObjectListS = getIntent().getStringExtra("digitalObjectList");
        boolean isEditMode = getIntent().getBooleanExtra("isEditMode", false);
        taskGeoObjectId = getIntent().getIntExtra("quatenusId",-1);
        digitalObjectLocalId = getIntent().getStringExtra("digitalObjectLocalId");
        binding.setIsEditMode(isEditMode);
        // Without the "digitalObjectList" extra, no adapter or listeners are installed, so
        // filtering, opening and adding objects stay inactive and the screen only shows the empty
        // state.
        if(digitalObjectListS != null) {
            Type taskDigitalObjectListType = new TypeToken<List<TaskDigitalObject>>() {}.getType();
            taskDigitalObjectList = new Gson().fromJson(digitalObjectListS, taskDigitalObjectListType);
            // Pushed through the LiveData so the observer, which now sees a non-null binding,
            // updates the layout.
            isListEmptyLive.setValue(taskDigitalObjectList.isEmpty());
            RecyclerView taskLocalDigitalObjectsRecycler = binding.taskLocalsDigitalObjectsRecycler;
            adapter = new TaskLocationDigitalObjectsDetailsAdapter(taskDigitalObjectList, this::onClick);
            taskLocalDigitalObjectsRecycler.setLayoutManager(new LinearLayoutManager(this));
            taskLocalDigitalObjectsRecycler.setAdapter(adapter);

            TextView titleText = (TextView) findViewById(R.id.flatheader_title1);
            titleText.setText(getString(R.string.digital_document));

            binding.filtertext.setSelection(0);
            // Clearing the filter restores the full unfiltered list and hides the no-results view.
            binding.delete.setOnClickListener(view -> {
                binding.filtertext.setText("");
                binding.noResults.setVisibility(View.GONE);
                adapter.update(taskDigitalObjectList);
            });
            // Returning false leaves the editor action to its default handling after the search
            // runs.
            binding.filtertext.setOnEditorActionListener((textView, i, keyEvent) -> {
                if (i == EditorInfo.IME_ACTION_SEARCH)
                    checkText();
                return false;
            });
            binding.send.setOnClickListener(view -> checkText());
            binding.floatingButton.setOnClickListener(view -> {
                DeviceUtils.hideKeyboard(TaskLocationDigitalObjectsDetailsActivity.this);
                mNewDigitalObjectDialog = new NewDigitalObjectDialog(TaskLocationDigitalObjectsDetailsActivity.this);
                mNewDigitalObjectDialog.show();
            });
        }else {
            // Set directly on the binding because isListEmptyLive is not updated on this path, and
            // its earlier true value was dropped while binding was null.
            binding.setIsListEmpty(true);
        }
    }

    /**
     * Filters by case-insensitive substring of the name, always against the full
     * taskDigitalObjectList and not the currently shown subset. For example, "PDF" keeps
     * "report.pdf" and drops "photo.jpg". Does nothing before onCreate has created the adapter.
     */
    private void checkText() {
        String textToSearch = binding.filtertext.getText().toString();
        if(adapter != null) {
            if (!TextUtils.isEmpty(textToSearch)) {
                List<TaskDigitalObject> newList = new ArrayList<>();
                for (TaskDigitalObject TaskLocationDigitalObjects : taskDigitalObjectList) {
                    if (TaskLocationDigitalObjects.getName().toLowerCase().contains(textToSearch.toLowerCase())) {
                        newList.add(TaskLocationDigitalObjects);
                    }
                }
                adapter.update(newList);
                binding.noResults.setVisibility(newList.isEmpty()? View.VISIBLE : View.GONE);
            } else {
                adapter.update(taskDigitalObjectList);
                binding.noResults.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handle of the running copy-into-storage task, kept so that the progress dialog's cancel and
     * a newer activity result can cancel it.
     */
    private BaseAsyncTask<Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<String, Integer>>, Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<PendingDigitalDocument, String>>, OnItemListener<Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<PendingDigitalDocument, String>>>> pairPairOnItemListenerBaseAsyncTask;

    /**
     * Work step of the add-file task. It copies the picked file or camera photo into the internal
     * DIGITAL_DOCUMENTS_DIR and builds a PendingDigitalDocument for it. The result pairs the
     * activity with (document, message): a non-empty message means failure, and a document is only
     * built after a non-empty copy.
     */
    private Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<PendingDigitalDocument, String>> loadPhotoAsync(Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<String, Integer>> params){
        String message = null;
        PendingDigitalDocument pendingDigitalObject = null;
        if(params != null && params.first != null) {
           if(params.second != null && params.second.first != null) {
               // The temporary path is either the picked file's resolved path or the camera output
               // path recorded by the dialog.
               File tempFile = new File(params.second.first);
               if (tempFile.exists()) {
                   File mainDirectory = new File(params.first.getFilesDir(), DIGITAL_DOCUMENTS_DIR);
                   if (!mainDirectory.exists())
                       mainDirectory.mkdirs();

                   // The kept copy takes the same file name as the source, so two sources with the
                   // same name map to the same destination.
                   File digitalDocument = new File(mainDirectory, tempFile.getName());
                   PendingDigitalDocumentsManager pendingDocument = ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager.class, params.first);
                   if (digitalDocument.exists()) {
                       // an existing copy is kept only if a stored or an accepted in-memory pending document already uses it
                       if (PendingDigitalDocument.containsPath(params.first.pendingDigitalDocumentList, digitalDocument.getAbsolutePath()) || pendingDocument.existsPendingDigitalObjectWithPath(digitalDocument.getAbsolutePath())) {
                           message = params.first.getString(R.string.digital_document_already_exists);
                       } else {
                           digitalDocument.delete();
                       }
                   }
                   // An empty message here means either no file with that name existed or a stale
                   // copy was just deleted.
                   if (TextUtils.isEmpty(message)) {
                       // Camera photos are rotated, decoded down to at most the requested 600 by
                       // 600 size and re-saved as PNG in place, so the shrunk image is what gets
                       // copied.
                       if(params.second.second != null && params.second.second == REQUEST_CODE_TAKE_PHOTO){
                           ImageUtils.rotateImage(params.first, tempFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
                           Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(tempFile.getAbsolutePath(), DIGITAL_DOCUMENT_IMAGE_SIZE, DIGITAL_DOCUMENT_IMAGE_SIZE);
                           ImageUtils.save(bitmap, tempFile.getAbsolutePath(), Bitmap.CompressFormat.PNG, 100);
                       }
                       try {
                           FileUtils.copyFile(tempFile, digitalDocument);
                       } catch (IOException e) {
                           e.printStackTrace();
                           message = params.first.getString(R.string.coping_file_error);
                       }
                       // A document is only built when the copy exists, is non-empty, and a parent
                       // id other than -1 was received.
                       if (digitalDocument.exists() && digitalDocument.length() > 0 && params.first.taskGeoObjectId != -1) {
                           // Reads the task held by TaskEditActivity, so that task must already be
                           // set when this runs.
                           Task task = TaskEditActivity.getTask();
                           pendingDigitalObject = new PendingDigitalDocument();
                           pendingDigitalObject.setName(tempFile.getName());
                           // The millisecond timestamp serves as the document id.
                           pendingDigitalObject.setId(System.currentTimeMillis());
                           pendingDigitalObject.setPath(digitalDocument.getAbsolutePath());
                           pendingDigitalObject.setDocumentType("TG");
                           pendingDigitalObject.setParentId(params.first.taskGeoObjectId);
                           pendingDigitalObject.setParentLocalId(task.getTaskLocalID());
                           pendingDigitalObject.setDigitalObjectLocalId(params.first.digitalObjectLocalId);
                           pendingDigitalObject.setDigitalObjectTaskId(task.getTaskID());
                           int companyId = task.getCompanyId();
                           // A task company id of 0 or below falls back to the currently selected
                           // company from ManeageableCompaniesRegistry.
                           pendingDigitalObject.setCompanyId(companyId > 0 ? companyId :ManeageableCompaniesRegistry.getCurrentCompany(params.first).getCompanyId());
                       }
                       // Covers a copy that threw no exception but left no usable file, or a
                       // missing parent id.
                       if (pendingDigitalObject == null && TextUtils.isEmpty(message)) {
                           message = params.first.getString(R.string.generic_errordetected);
                       }
                       // Only the camera's temporary file is removed after copying. A picked file
                       // is the user's own and is left where it was.
                       if(params.second.second != null && params.second.second == REQUEST_CODE_TAKE_PHOTO)
                           tempFile.delete();
                   }
               }
               else{
                   message = params.first.getString(R.string.file_not_found);
               }
           }
            // Reached when the path is null, so the caller still gets an error message instead of
            // an empty result.
            if (pendingDigitalObject == null && TextUtils.isEmpty(message)) {
                message = params.first.getString(R.string.generic_errordetected);
            }
        }
        return Pair.create(params.first, Pair.create(pendingDigitalObject, message));
    }

    /**
     * Listener for loadPhotoAsync. It dismisses the shared progress dialog, then shows any error.
     * On success it passes the document to the dialog, but only if that dialog is still showing;
     * otherwise the result is not handed to it.
     */
    private void loadPhotoListener(Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<PendingDigitalDocument, String>> result){
        if(result.first != null && result.second != null){
            if (result.first.progressDialog != null && result.first.progressDialog.isShowing()) {
                result.first.progressDialog.dismiss();
            }

            if (!TextUtils.isEmpty(result.second.second)){
                MessageBox.msgBoxOk(result.first, result.first.getString(R.string.generic_attention), result.second.second, null);
            }
            else{
                if(result.first.mNewDigitalObjectDialog != null && result.first.mNewDigitalObjectDialog.isShowing()){
                    result.first.mNewDigitalObjectDialog.updatePendingDigitalDocument(result.second.first);
                }
            }
        }
    }

    /**
     * Item tap. A positive size marks an object known to the server, which is downloaded with a
     * 0–100 horizontal progress dialog. Size 0 or below covers objects added here with size -1,
     * which are opened from their local absolute path.
     */
    private void onClick(TaskDigitalObject object) {
        DeviceUtils.hideKeyboard(this);
        if (object.getSize() > 0) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(this.getString(R.string.msg_downloading));
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // The callbacks post their UI work to the main looper, because they only touch the
            // progress dialog or show messages.
            FileManager.getInstance().launchFile(this, object.getName(), object.getSize(), object.getDigitalObjectId(), progressDialog, new QuatenusWSUtils.OnWebServiceResultEmpty() {
                @Override
                public void onError(String message) {
                    if (!TextUtils.isEmpty(message)) {
                        FileManager.obfuscateFileName();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        String appName = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class).getApplicationName();
                        // The message box is built with the application context and uses the
                        // application name as its title.
                        new Handler(Looper.getMainLooper()).post(() -> MessageBox.msgBoxOk(TaskLocationDigitalObjectsDetailsActivity.this.getApplicationContext(), appName, message, null));
                    }
                }

                @Override
                public void onFinish(boolean result, String message) {
                    // A failed finish leaves the dialog text unchanged. Only success switches it
                    // to the download-complete message.
                    if (result) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (progressDialog.isShowing()) {
                                progressDialog.setMessage(TaskLocationDigitalObjectsDetailsActivity.this.getString(R.string.msg_download_complete));
                            }
                        });
                    }
                }

                @Override
                public void secureConnectStarted() {
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (progressDialog.isShowing()) {
                            progressDialog.setMessage(TaskLocationDigitalObjectsDetailsActivity.this.getString(R.string.msg_starting_download));
                        }
                    });
                }
            });
        } else {
            // Stored in the field, not in a local variable as in the download branch, because
            // copyFileTempListener dismisses it through the activity. Cancelling it also cancels
            // the copy task.
            progressDialog = ProgressDialog.show(this, null, this.getString(R.string.processing), true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    AsyncTaskUtils.cancel(true, pairOnItemListenerBaseAsyncTask);
                }
            });
            pairOnItemListenerBaseAsyncTask = BaseAsyncTask.execSimple(Pair.create(this, object), pair -> this.copyFileTempAsync(pair), pair -> this.copyFileTempListener(pair));
        }
    }

    /**
     * Handle of the running copy-for-viewing task, cancelled from the progress dialog's cancel
     * listener.
     */
    private BaseAsyncTask<Pair<TaskLocationDigitalObjectsDetailsActivity, TaskDigitalObject>, Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<String, File>>, OnItemListener<Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<String, File>>>> pairOnItemListenerBaseAsyncTask;

    /**
     * Copies the local file into the app's external cache directory before opening it. An empty
     * message means destFile is non-null; otherwise destFile is null.
     */
    private Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<String, File>> copyFileTempAsync(Pair<TaskLocationDigitalObjectsDetailsActivity, TaskDigitalObject> params) {
        Context context = params.first.getApplicationContext();
        File destFile = null;
        String message = null;
        // A null object skips the copy and falls through to the generic error below.
        if (params.second != null) {
            File originFile = new File(params.second.getAbsolutePath());
            if (originFile.exists()) {
                File mainDirectory = new File(context.getExternalCacheDir(), DIGITAL_DOCUMENTS_DIR);
                if (!mainDirectory.exists()) {
                    mainDirectory.mkdirs();
                }
                // Copies of the same file name overwrite each other in the cache, so the last one
                // opened wins.
                destFile = new File(mainDirectory, originFile.getName());
                try {
                    FileUtils.copyFile(originFile, destFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    message = context.getString(R.string.coping_file_error);
                }
                // A failed or partial copy that left no file is reported as no destination, so the
                // listener never tries to open it.
                if (!destFile.exists()) {
                    destFile = null;
                }
            } else {
                message = context.getString(R.string.file_not_found);
            }
        }
        if (destFile == null && TextUtils.isEmpty(message)) {
            message = context.getString(R.string.generic_errordetected);
        }
        return Pair.create(params.first, Pair.create(message, destFile));
    }

    /**
     * Listener for copyFileTempAsync. It dismisses the shared progress dialog, then either opens
     * the cached copy through FileManager or shows the error message.
     */
    private void copyFileTempListener(Pair<TaskLocationDigitalObjectsDetailsActivity, Pair<String, File>> result) {
        if (result != null && result.first != null && result.second != null) {
            if (result.first.progressDialog != null && result.first.progressDialog.isShowing()) {
                result.first.progressDialog.dismiss();
            }
            if (TextUtils.isEmpty(result.second.first)) {
                if (result.second.second != null) {
                    // Errors raised while opening the file, such as no app being able to handle
                    // it, are shown in an attention box after the default handling.
                    FileManager.getInstance().openFileFullPath(result.first, result.second.second.getAbsolutePath(), new QuatenusWSUtils.OnWebServiceResultError() {
                        @Override
                        public void onError(String message) {
                            super.onError(message);
                            MessageBox.msgBoxOk(result.first, result.first.getString(R.string.generic_attention), message, null);
                        }
                    });
                }
            } else {
                MessageBox.msgBoxOk(result.first, result.first.getString(R.string.generic_attention), result.second.first, null);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String photoPath = null;
        boolean errorToShowMessage = false;
        // For a photo request this is the output path chosen before the camera was launched. For a
        // file pick it is the resolved path below.
        if(mNewDigitalObjectDialog != null && requestCode == REQUEST_CODE_TAKE_PHOTO)
            photoPath = mNewDigitalObjectDialog.getPhotoPath();
        // resultCode is not checked. After a cancelled camera launch photoPath is still set, and
        // loadPhotoAsync reports file_not_found if nothing was written to that path.
        switch (requestCode){
            case REQUEST_CODE_PICK_FILE:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        String path = null;
                        try {
                            // Resolves the content URI returned by ACTION_GET_CONTENT to a
                            // file-system path. A null result leaves photoPath null, which leads
                            // to the generic unable-to-get-path message.
                            path = PathUtil.getPath(this, uri);
                            if (path != null) {
                                File file = new File(path);
                                if (file.exists()) {
                                    // Size in whole kilobytes. The limit of 3072 KB is 3 MB: a
                                    // 3,500,000-byte file gives 3417 and is rejected, while
                                    // 3,000,000 bytes gives 2929 and passes.
                                    int size = Integer.parseInt(String.valueOf(file.length() / 1024));
                                    if (size > 3072) {
                                        path = null;
                                        // Marks that a specific message was already shown, so the
                                        // generic message at the end is suppressed.
                                        errorToShowMessage = true;
                                        MessageBox.msgBoxOk(this, R.string.generic_attention, R.string.file_to_large, null);
                                    }
                                } else {
                                    path = null;
                                    errorToShowMessage = true;
                                    MessageBox.msgBoxOk(this, R.string.generic_attention, R.string.unable_to_get_path, null);
                                }
                            }
                            photoPath = path;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // The camera path was already read from the dialog above.
            case REQUEST_CODE_TAKE_PHOTO: break;

            // Other request codes skip all of the handling here and only reach the superclass.
            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }

        if(!TextUtils.isEmpty(photoPath)) {
            progressDialog = ProgressDialog.show(this, null, this.getString(R.string.processing), true, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    AsyncTaskUtils.cancel(true, pairPairOnItemListenerBaseAsyncTask);
                }
            });
            // A previous unfinished copy is cancelled before the new one starts, so at most one
            // result should reach the dialog.
            if (pairPairOnItemListenerBaseAsyncTask != null && pairPairOnItemListenerBaseAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                AsyncTaskUtils.cancel(true, pairPairOnItemListenerBaseAsyncTask);
            }
            pairPairOnItemListenerBaseAsyncTask = BaseAsyncTask.execSimple(Pair.create(this, Pair.create(photoPath, requestCode)), pair -> this.loadPhotoAsync(pair), pair -> this.loadPhotoListener(pair));
        }else if (!errorToShowMessage){
            MessageBox.msgBoxOk(this, R.string.generic_attention, R.string.unable_to_get_file_path, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dialog for adding one new digital document. It holds the latest copied
     * PendingDigitalDocument until OK accepts it or cancel deletes its file. It reaches into the
     * activity's list, adapter and ids directly, which is why it keeps the activity reference.
     */
    private static class NewDigitalObjectDialog extends Dialog {

        /**
         * Camera output path set just before the camera is launched and read back by
         * onActivityResult. It stays null for file picks.
         */
        private String photoPath;
        private PendingDigitalDocument mPendingDigitalObject;
        private final TextView mFileName;
        private final EditText mNotes;
        private final TextView mTitle;
        private final TaskLocationDigitalObjectsDetailsActivity activity;

        public NewDigitalObjectDialog(TaskLocationDigitalObjectsDetailsActivity activity){
            super(activity, R.style.MyTeamDialogTheme);
            this.activity = activity;
            photoPath = null;
            mPendingDigitalObject = null;
            View view = activity.getLayoutInflater().inflate(R.layout.digital_document_dialog,null, false);
            mTitle = view.findViewById(R.id.digital_document_dialog_title);
            mTitle.setText(R.string.new_digital_document);
            mNotes = view.findViewById(R.id.digital_document_dialog_comment);
            mFileName = view.findViewById(R.id.digital_document_dialog_file);
            Button ok = view.findViewById(R.id.digital_document_dialog_ok);
            Button cancel = view.findViewById(R.id.digital_document_dialog_cancel);
            AppCompatImageView addAttachment = view.findViewById(R.id.add_attachment);
            AppCompatImageView addPhoto = view.findViewById(R.id.add_photo);

            addAttachment.setOnClickListener(v -> {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("*/*");
                this.activity.startActivityForResult(i, REQUEST_CODE_PICK_FILE);
            });

            addPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File packageDirectory = new File(view.getContext().getExternalCacheDir(), DIGITAL_DOCUMENTS_DIR);
                    if (!packageDirectory.exists())
                        packageDirectory.mkdirs();

                    // A timestamp name keeps successive photos from overwriting each other in the
                    // cache directory.
                    String imagename = System.currentTimeMillis() + ".jpg";
                    File imageFile = new File(packageDirectory, imagename);
                    // Recorded before launching because the camera writes to EXTRA_OUTPUT and
                    // returns no path of its own.
                    photoPath = imageFile.getAbsolutePath();

                    Uri imageUri;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".FileProvider", imageFile);
                    } else {
                        imageUri = Uri.fromFile(imageFile);
                    }

                    i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    NewDigitalObjectDialog.this.activity.startActivityForResult(i, REQUEST_CODE_TAKE_PHOTO);
                }
            });

            // Dismissing without OK deletes the copied file, because it was never queued as a
            // pending document.
            View.OnClickListener cancelDialog = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (mPendingDigitalObject != null)
                        mPendingDigitalObject.deleteFileInPath();
                }
            };
            setContentView(view);
            // Back presses and outside touches that cancel the dialog run the same cleanup as the
            // cancel button.
            setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelDialog.onClick(null);
                }
            });

            cancel.setOnClickListener(cancelDialog);
            // OK queues the pending document for return on back, persists a matching
            // TaskDigitalObject and shows it in the list. Without a selected file it only prompts
            // the user.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPendingDigitalObject != null) {
                        String notes = mNotes.getText().toString();
                        if (!TextUtils.isEmpty(notes))
                            mPendingDigitalObject.setNotes(notes);

                        activity.pendingDigitalDocumentList.add(mPendingDigitalObject);

                        TaskDigitalObject taskDigitalObject = new TaskDigitalObject();
                        // The type is the text after the last dot: "scan.final.pdf" gives ".pdf".
                        // A name without a dot yields a single element, so the whole name becomes
                        // the type after a dot.
                        String[] extension = mPendingDigitalObject.getName().split("\\.");
                        if (extension.length > 0) {
                            taskDigitalObject.setDigitalObjectType("." + extension[extension.length - 1]);
                        } else {
                            taskDigitalObject.setDigitalObjectType("unknown");
                        }

                        taskDigitalObject.setName(mPendingDigitalObject.getName());
                        // Size -1 makes a later tap on this item take the local-copy path in
                        // onClick instead of the download path.
                        taskDigitalObject.setSize(-1);
                        // Negative id taken from the last five digits of the clock. For example, a
                        // time ending in 1234567 ms gives -34567, so values range from -99999 to
                        // 0.
                        int id = (int) -(System.currentTimeMillis() % 100000);
                        taskDigitalObject.setDigitalObjectId(id);
                        taskDigitalObject.setDigitalObjectLocalId(activity.digitalObjectLocalId);
                        taskDigitalObject.setSource(TaskDigitalObject.TaskSource.TaskGeoObject.name());
                        taskDigitalObject.setLinkExternalEntityId(activity.taskGeoObjectId);
                        taskDigitalObject.setAbsolutePath(mPendingDigitalObject.getPath());

                        ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getContext()).insertDigitalObject(taskDigitalObject);
                        activity.adapter.addNewTaskDigitalObject(taskDigitalObject);
                        // The list cannot be empty after adding, so the empty-state view is
                        // switched off.
                        activity.isListEmptyLive.setValue(false);
                        dismiss();
                    }else{
                        MessageBox.msgBoxOk(activity, R.string.generic_attention, R.string.please_add_file, null);
                    }
                }
            });
        }

        /**
         * Replacing the selection deletes the previous copy unless the new one uses the same
         * file, so only the latest selected file stays on disk.
         */
        private void updatePendingDigitalDocument(PendingDigitalDocument pendingDigitalObject) {
            if(mPendingDigitalObject != null && !TextUtils.equals(mPendingDigitalObject.getPath(), pendingDigitalObject.getPath())){
                mPendingDigitalObject.deleteFileInPath();
            }
            mPendingDigitalObject = pendingDigitalObject;
            // The dialog shows the chosen file's name so the user can see what OK will add.
            mFileName.setText(pendingDigitalObject.getName());
        }

        /**
         * Forces wrap-content width and height on the window before showing, starting from the
         * window's current attributes when a window exists.
         */
        @Override
        public void show() {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            if(getWindow() != null)
                params.copyFrom(getWindow().getAttributes());
            params.width = width;
            params.height = height;
            getWindow().setAttributes(params);
            super.show();
        }

        /**
         * Read by onActivityResult only for camera results.
         */
        public String getPhotoPath() {
            return photoPath;
        }
    }

    /**
     * Returns as JSON only the documents accepted through the dialog during this session, not the
     * list received at start. It uses the same "digitalObjectList" key and always reports
     * RESULT_OK, even when nothing was added.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        Type pendingDigitalDocumentType = new TypeToken<List<PendingDigitalDocument>>() {}.getType();
        returnIntent.putExtra("digitalObjectList", new Gson().toJson(pendingDigitalDocumentList,pendingDigitalDocumentType));
        setResult(Activity.RESULT_OK,returnIntent);
        super.onBackPressed();
    }
}
