/*
 * Decides which document types must be collected when a task, or the current user's resource on
 * it, moves to a new status, asks the user to confirm, and launches an external
 * document-collection app with those documents passed as encoded intent extras.
 * onBeforeTaskStatusChange picks the task-level or resource-level route and delegates to
 * getDocumentTypes. The resulting (configuration, parent id) pairs go to showMyDocsAlertDialog,
 * which checks that the app is installed and recent enough, builds its text with
 * getAlertDialogMessage, and on confirmation starts the app through getMyDocsIntent with
 * REQUEST_CODE_MYDOCS. The host later reads the returned strings with getResult, while cancelling,
 * or a missing or outdated app, is reported through MyDocsListener instead.
 */
package com.dornevan.components.taskmanagement.docs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.contract.TaskDocTypeConfiguration;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.dal.QuatenusADData;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.AlertDialogUtils;
import com.dornevan.utils.ArrayUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.MessageBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDocsUtils {

    /**
     * Package of the external app, used as the launch target, for the install and version checks,
     * and in the store link.
     */
    public static final String MY_DOCS_PACHAGE = "com.dornevan.mydocs.collector";
    private static final String PLAY_STORE_FIND_APP = "https://play.google.com/store/apps/details?id=";
    public static final String PLAY_STORE_MY_DOCS = PLAY_STORE_FIND_APP + MY_DOCS_PACHAGE;
    /**
     * Hosts must match this code in their activity-result handling before passing the returned
     * Intent to getResult.
     */
    public static final int REQUEST_CODE_MYDOCS = 101;

    private static final String BUNDLE_RESULT = "result";
    /**
     * Keys of the parameter map handed to QuatenusADData; changing a key changes what the launched
     * activity receives.
     */
    private static final String BUNDLE_DOC_ID = "docId";
    private static final String BUNDLE_DOC_TYPE_ID = "docTypeId";
    private static final String BUNDLE_DOC_TYPE_IDS = "docTypeIds";
    private static final String BUNDLE_DOC_PARENT_IDS = "docParentIds";
    private static final String BUNDLE_DOC_PARENT_TYPES = "docParentTypes";
    private static final String BUNDLE_DOC_PARENT_EXTRAS = "docParentExtras";
    private static final String BUNDLE_ACTION_VIEW = "actionView";

    @NonNull
    public static List<String> getResult(@Nullable Intent data) {
        List<String> result = new ArrayList<>();
        if (data != null) {
            String[] res = data.getStringArrayExtra(BUNDLE_RESULT);
            if (res != null) {
                result.addAll(Arrays.asList(res));
            }
        }
        return result;
    }

    @NonNull
    public static Intent getMyDocsIntent(@Nullable Long docId, @Nullable Integer docTypeId) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(MY_DOCS_PACHAGE, "com.dornevan.mydocs.collector.ui.activity.MyDocsExternalActivity");
        Map<String, String> params = new HashMap<>();
        if (docId != null) {
            params.put(BUNDLE_DOC_ID, String.valueOf(docId));
        }
        if (docTypeId != null) {
            params.put(BUNDLE_DOC_TYPE_ID, String.valueOf(docTypeId));
        }
        params.put(BUNDLE_ACTION_VIEW, String.valueOf(true));
        ApplicationPreferences api = ApplicationPreferences.getInstance();
        QuatenusADData data = new QuatenusADData(api, params);
        Bundle extras = new Bundle();
        data.toEncodedBundle(extras);
        intent.putExtras(extras);
        return intent;
    }

    @NonNull
    public static Intent getMyDocsIntent(@NonNull List<Pair<TaskDocTypeConfiguration, Long>> documents) {
        List<Integer> docTypeIds = new ArrayList<>();
        List<Long> docIds = new ArrayList<>();
        JSONArray docParentTypes = new JSONArray();
        JSONArray docParentExtras = new JSONArray();

        // For example, (type 5, parent 12), (null, 13) and (type 7, parent 40) give docTypeIds
        // "5,7", docParentIds "12,40" and two-element parent type and extra arrays.
        for (Pair<TaskDocTypeConfiguration, Long> pair : documents) {
            TaskDocTypeConfiguration conf = pair.first;
            if (conf != null) {
                docIds.add(pair.second);
                docTypeIds.add(conf.getDocTypeId());
                docParentTypes.put(conf.getParentType());
                docParentExtras.put(conf.getParentExtra());
            }
        }

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(MY_DOCS_PACHAGE, "com.dornevan.mydocs.collector.ui.activity.MyDocsExternalActivity");
        Map<String, String> params = new HashMap<>();
        params.put(BUNDLE_DOC_TYPE_IDS, ArrayUtils.join(",", ArrayUtils.toIntArray(docTypeIds)));
        params.put(BUNDLE_DOC_PARENT_IDS, ArrayUtils.join(",", ArrayUtils.toLongArray(docIds)));
        params.put(BUNDLE_DOC_PARENT_TYPES, docParentTypes.toString());
        params.put(BUNDLE_DOC_PARENT_EXTRAS, docParentExtras.toString());
        ApplicationPreferences api = ApplicationPreferences.getInstance();
        QuatenusADData data = new QuatenusADData(api, params);
        Bundle extras = new Bundle();
        data.toEncodedBundle(extras);
        intent.putExtras(extras);
        return intent;
    }

    @NonNull
    public static List<Pair<TaskDocTypeConfiguration, Long>> getDocumentTypes(
            @NonNull Task task,
            boolean isTaskResource,
            @Nullable Long userId,
            @Nullable Status currentStatus,
            @NonNull Status newStatus) {
        List<Pair<TaskDocTypeConfiguration, Long>> documents = new ArrayList<>();

        // An unchanged status code means nothing needs collecting, so the list comes back empty.
        if (currentStatus == null || currentStatus.getCode() != newStatus.getCode()) {
            Long docTaskResourceId;

            for (TaskDocTypeConfiguration doc : task.getTaskDocTypeConfigurationList()) {
                // Reset for each configuration so that one which fails to match is not added with
                // the previous entry's id.
                docTaskResourceId = null;

                if (doc.isEnabled() && !TextUtils.isEmpty(doc.getConfigurationType())) {
                    // "T": task-level document, "TR": task-resource-level document
                    if ("T".equals(doc.getConfigurationType())
                            && !isTaskResource) {
                        // Task-level entries use the task status field, while resource-level
                        // entries below use the task-user status field.
                        Character docTaskStatus = doc.getTaskStatus();
                        if (docTaskStatus != null && docTaskStatus == newStatus.getCode()) {
                            docTaskResourceId = (long) task.getTaskID();
                        }
                    } else if ("TR".equals(doc.getConfigurationType())
                            && isTaskResource) {
                        Character docTaskUserStatus = doc.getTaskUserStatus();
                        if (docTaskUserStatus != null && docTaskUserStatus == newStatus.getCode()) {
                            Integer docUserId = doc.getUserId();
                            Integer docDeviceId = doc.getDeviceId();
                            // A configuration bound to neither a user nor a device applies to
                            // whoever is acting, resolved through that user's task resource; with
                            // no userId it is skipped.
                            if (docUserId == null && docDeviceId == null) {
                                if (userId != null) {
                                    TaskResource tr = task.getTaskResourceByUserId(userId);
                                    if (tr != null) {
                                        docTaskResourceId = tr.getTaskResourceId();
                                    }
                                }
                            } else if (userId != null && (
                                    (docUserId != null && docUserId.longValue() == userId.longValue())
                                            || (docDeviceId != null && docDeviceId.longValue() == userId.longValue()))) {
                                TaskResource tr = task.getTaskResourceByUserId(userId);
                                if (tr != null) {
                                    docTaskResourceId = tr.getTaskResourceId();
                                }
                            }
                        }
                    }
                }
                // A match whose user has no task resource on this task also leaves the id null and
                // is not added.
                if (docTaskResourceId != null) {
                    documents.add(new Pair<>(doc, docTaskResourceId));
                }
            }
        }
        return documents;
    }

    @NonNull
    public static List<Pair<TaskDocTypeConfiguration, Long>> onBeforeTaskStatusChange(
            @NonNull Task task,
            @NonNull Status newStatus) {
        List<Pair<TaskDocTypeConfiguration, Long>> documents = new ArrayList<>();
        ApplicationPreferences api = ApplicationPreferences.getInstance();
        long userId = api.getUserId();

        if (!task.isTaskResource(userId)) {
            Status currentStatus = task.getTaskStatus();
            if (currentStatus == null || currentStatus.getCode() != newStatus.getCode()) {
                documents.addAll(getDocumentTypes(task,
                        false,
                        null,
                        currentStatus,
                        newStatus));
            }
        } else {
            TaskResource taskResource = task.getTaskResourceByUserId(userId);
            if (taskResource == null
                    || taskResource.getTaskUserStatus() == null
                    || taskResource.getTaskUserStatus().getCode() != newStatus.getCode()) {
                // The condition also admits a null resource, but without one there is nothing to
                // look up, so the list stays empty.
                if (taskResource != null) {
                    documents.addAll(getDocumentTypes(task,
                            true,
                            userId,
                            taskResource.getTaskUserStatus(),
                            newStatus));
                }
            }
        }
        return documents;
    }

    @Nullable
    public static String getAlertDialogMessage(@Nullable List<Pair<TaskDocTypeConfiguration, Long>> documents) {
        String message = null;
        if (documents != null && !documents.isEmpty()) {
            Character.valueOf('&');
            Context context = QuatenusBaseApplication.get().getApplicationContext();

            // A single entry uses the singular heading; if its configuration is null the message
            // stays null.
            if (documents.size() == 1) {
                TaskDocTypeConfiguration doc = documents.get(0).first;
                if (doc != null) {
                    String documentName = doc.getDocTypeName();
                    if (TextUtils.isEmpty(documentName)) {
                        documentName = String.valueOf(doc.getDocTypeId());
                    }
                    message = String.format(
                            Locale.getDefault(),
                            "%s:\n\t• %s",
                            context.getString(R.string.respond_next_document),
                            documentName);
                }
            } else {
                StringBuilder doc_name = new StringBuilder();
                for (Pair<TaskDocTypeConfiguration, Long> pair : documents) {
                    TaskDocTypeConfiguration doc = pair.first;
                    if (doc != null) {
                        String documentName = doc.getDocTypeName();
                        if (TextUtils.isEmpty(documentName)) {
                            documentName = String.valueOf(doc.getDocTypeId());
                        }
                        doc_name.append("\n\t• ").append(documentName);
                    }
                }
                // If every configuration was null no bullet is written and the result is null.
                if (doc_name.length() > 0) {
                    message = String.format(
                            Locale.getDefault(),
                            "%s:%s",
                            context.getString(R.string.respond_next_documents),
                            doc_name.toString());
                }
            }
        }
        return message;
    }

    public static void showMyDocsAlertDialog(@NonNull Activity parent,
                                             @NonNull List<Pair<TaskDocTypeConfiguration, Long>> documents,
                                             @NonNull MyDocsListener listener) {
        showMyDocsAlertDialog(parent, null, documents, listener);
    }

    public static void showMyDocsAlertDialog(@NonNull Fragment parent,
                                             @NonNull List<Pair<TaskDocTypeConfiguration, Long>> documents,
                                             @NonNull MyDocsListener listener) {
        showMyDocsAlertDialog(null, parent, documents, listener);
    }

    private static void showMyDocsAlertDialog(@Nullable Activity activity,
                                              @Nullable Fragment fragment,
                                              @NonNull List<Pair<TaskDocTypeConfiguration, Long>> documents,
                                              @NonNull MyDocsListener listener) {
        Context context = QuatenusBaseApplication.get().getApplicationContext();
        // A missing app leads to the install prompt in the final branch.
        if (DeviceUtils.isPackageInstalled(context, MY_DOCS_PACHAGE)) {
            // minimum MyDocs version supporting this external access
            if (DeviceUtils.getPackageVersion(context, MY_DOCS_PACHAGE)
                    >= 11004) {
                // When no message can be built, for example when every configuration is null, no
                // dialog appears and the listener is not called.
                String msg = getAlertDialogMessage(documents);
                if (documents != null && !documents.isEmpty() && !TextUtils.isEmpty(msg)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(activity != null ? activity : fragment.getActivity(),
                                    R.style.PickerDialog));
                    builder.setTitle(R.string.generic_attention);
                    // With cancelling disabled the dialog can only close through one of the two
                    // buttons, so each shown dialog ends in either a launch or a listener call.
                    builder.setCancelable(false);
                    builder.setMessage(msg);

                    // On confirmation the result arrives through the host's activity-result
                    // callback under REQUEST_CODE_MYDOCS, not through the listener.
                    builder.setPositiveButton(R.string.respond, (dialogInterface, i) -> {
                        if (activity != null) {
                            activity.startActivityForResult(getMyDocsIntent(documents), REQUEST_CODE_MYDOCS);
                        } else {
                            fragment.startActivityForResult(getMyDocsIntent(documents), REQUEST_CODE_MYDOCS);
                        }
                    });

                    // Cancelling reports one empty JSON object string per document, so the list
                    // size still equals the number of documents.
                    builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                        List<String> result = new ArrayList<>();
                        for (int n = 0, size = documents.size(); n < size; ++n) {
                            result.add(new JSONObject().toString());
                        }
                        if (listener != null) {
                            listener.onDocsResult(result);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                    AlertDialogUtils.applyAccentColorToButtons(dialog);
                }
            } else {
                // The listener gets null before the update prompt is shown, which lets callers
                // tell an unavailable app apart from a user cancel.
                if (listener != null) {
                    listener.onDocsResult(null);
                }
                MessageBox.msgBoxOk(
                        activity != null ? activity : fragment.getActivity(),
                        context.getString(R.string.generic_attention),
                        context.getString(R.string.update_my_docs),
                        context.getString(R.string.generic_update),
                        (dialogInterface, i) -> {
                            // The button opens the app's store page through an ACTION_VIEW intent
                            // on the store link.
                            if (activity != null) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(PLAY_STORE_MY_DOCS)));
                            } else {
                                fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(PLAY_STORE_MY_DOCS)));
                            }
                        }
                );
            }
        } else {
            // As with an outdated version, the listener gets null first and the user is then
            // offered the store page to install the app.
            if (listener != null) {
                listener.onDocsResult(null);
            }
            MessageBox.msgBoxOk(
                    activity != null ? activity : fragment.getActivity(),
                    context.getString(R.string.generic_attention),
                    context.getString(R.string.install_my_docs),
                    context.getString(R.string.install),
                    (dialogInterface, i) -> {
                        if (activity != null) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(PLAY_STORE_MY_DOCS)));
                        } else {
                            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(PLAY_STORE_MY_DOCS)));
                        }
                    }
            );
        }
    }
}
