/*
 * Lets the user view and edit the notes and comments of the task that TaskEditActivity.getTask()
 * returns, and add a new comment. A new comment can carry user-name autocomplete and an optional
 * recorded audio clip. Notes text is copied back into that task on focus change, in
 * fragmentWillChange and in fillData. Confirmed comments are appended to the task's comment list,
 * and updateResultsInUi then rebuilds the displayed list from it. The field audioCommentFileName
 * links the record button, the play button and confirmComment. initializeFragment must run first,
 * because every other method uses the views it looks up.
 */
package com.dornevan.components.taskmanagement.fragments.task.edit;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.audio.AudioEventData;
import com.dornevan.audio.interfaces.IAudioManager;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskEditActivity;
import com.dornevan.components.taskmanagement.adpaters.AutoCompleteCommentUserAdapter;
import com.dornevan.components.taskmanagement.adpaters.interfaces.IPlayAudioCommentButton;
import com.dornevan.components.taskmanagement.adpaters.interfaces.IRecordButton;
import com.dornevan.components.taskmanagement.comparator.TaskResourceCommentDateComparator;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailCommentsAdapter;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailCommentsItem;
import com.dornevan.components.taskmanagement.managers.interfaces.IAudioCommentsManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.ImageUtils;
import com.bravaren.controls.vumeter.VUMeter;
import com.bravaren.controls.vumeter.VUMeterController;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TaskEditorNotesFragment extends QuatenusFragment implements QuatenusFragmentInterface {
    protected static final String LOG_TAG = "TaskEditorNotesFragment";
    private static final boolean DBG = false;
    /**
     * 1 when the task belongs to a company (company id above 0), otherwise 0. updateResultsInUi
     * uses it to decide whether the notes field is editable.
     */
    private int operation;
    /**
     * Null until the first updateResultsInUi call, then cleared and refilled on each call.
     * confirmComment reads its size, so updateResultsInUi must have run before it.
     */
    private ArrayList<TaskDetailCommentsItem> model = null;
    private EditText notes;
    private ListView commentsList;
    private ImageView commentsAdd;
    private TextView commentsTitle;
    private TextView noCommentsTitle;
    private AutoCompleteTextView editCommentsText;
    private Button editCommentsOk;
    private Button editCommentsCancel;
    private LinearLayout editCommentsLayout;
    private TaskDetailCommentsAdapter adapter = null;
    private ImageView recButton;
    private ImageView playButton;
    private VUMeter vuMeter;
    private TextView recordLbl;
    private LinearLayout recordAudioCommentLayout;
    private LinearLayout recordedLinearLayout;
    private TextView durationExceeded;
    private LinearLayout vuMeterLayout;
    /**
     * Path returned when recording starts. While it is non-null, a clip is waiting to be attached
     * to the next confirmed comment, and the record button will not start another recording.
     */
    private String audioCommentFileName;

    @Override
    public void initializeFragment() {
        // Cleared on setup so a new fragment never starts with a pending clip.
        audioCommentFileName = null;
        noCommentsTitle = (TextView) getLifecycleActivity().findViewById(R.id.nocommentstitle);
        commentsTitle = (TextView) getLifecycleActivity().findViewById(R.id.comments_title);
        notes = (EditText) getLifecycleActivity().findViewById(R.id.notes);
        notes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs whether focus is gained or lost, so the task always holds the latest text
                // once the user moves away.
                TaskEditActivity.getTask().setNotes(notes.getText().toString());

            }
        });
        editCommentsLayout = (LinearLayout) getLifecycleActivity().findViewById(R.id.tasknewcommentlayout);
        editCommentsOk = (Button) getLifecycleActivity().findViewById(R.id.tasknewcommentok);
        editCommentsCancel = (Button) getLifecycleActivity().findViewById(R.id.tasknewcommentcancel);
        editCommentsText = (AutoCompleteTextView) getLifecycleActivity().findViewById(R.id.tasknewcommenttext);
        commentsAdd = (ImageView) getLifecycleActivity().findViewById(R.id.add_comment);

        commentsList = (ListView) getLifecycleActivity().findViewById(R.id.taskusercomments);
        durationExceeded = (TextView) getLifecycleActivity()
                .findViewById(R.id.record_audio_message_exceeded_duration);
        recordAudioCommentLayout = (LinearLayout) getLifecycleActivity()
                .findViewById(R.id.record_audio_layout);
        vuMeterLayout = (LinearLayout) getLifecycleActivity().findViewById(R.id.vu_layout);
        recordLbl = (TextView) getLifecycleActivity().findViewById(R.id.record_message);
        vuMeter = (VUMeter) getLifecycleActivity().findViewById(R.id.vumeter);
        vuMeter.setVuMeterHeight(30);
        // Local to this method; the record-button listener below captures it to start and stop the
        // meter.
        VUMeterController vuMeterController = new VUMeterController(vuMeter);

        recordedLinearLayout =
                (LinearLayout) getLifecycleActivity().findViewById(R.id.recorded_layout);
        recButton = (ImageView) getLifecycleActivity().findViewById(R.id.record_button);

        recButton.setOnClickListener(new IRecordButton() {
            // Per-listener flag; together with audioCommentFileName it makes the button a
            // start/stop toggle.
            boolean isRecording;

            @Override
            public void onClick(View v) {
                // Recording starts only if none is running and no clip is pending. Once a clip
                // exists, a tap does nothing until confirmComment clears it. During recording, a
                // tap stops it.
                if (!isRecording && audioCommentFileName == null) {
                    isRecording = true;
                    ImageUtils.setBackgroundToView(recButton, getLifecycleActivity()
                            .getResources().getDrawable(R.drawable.rec_pressed));
                    recordLbl.setText(getLifecycleActivity().getResources().getString(R.string.recording_audio_comment));
                    recordLbl.setVisibility(View.VISIBLE);
                    vuMeter.setVisibility(View.VISIBLE);
                    vuMeterLayout.setVisibility(View.VISIBLE);
                    // OK and Cancel are disabled so the comment cannot be confirmed or discarded
                    // mid-recording.
                    editCommentsOk.setEnabled(false);
                    editCommentsCancel.setEnabled(false);
                    audioCommentFileName = ServiceFactory.getInstance()
                            .getService(IAudioCommentsManager.class, getLifecycleActivity())
                            .startAudioCommentRecording();
                    IAudioCommentsManager audioCommentsManagerService =
                            ServiceFactory.getInstance().getService(IAudioCommentsManager.class,
                                    getLifecycleActivity());
                    // Registers this listener so onMaxDurationReached is delivered if the
                    // recording hits its length limit.
                    audioCommentsManagerService.addObserver(this);
                    // The recorder is handed to the meter only after recording has started, so the
                    // meter reads the live recorder.
                    vuMeterController.setMediaRecorder(audioCommentsManagerService.getRecorder());
                    vuMeterController.start();
                } else {
                    if (isRecording) stopRecording();
                }
            }


            // Called when the length limit is hit. It ends the recording like a manual stop and
            // also shows the exceeded-duration message.
            @Override
            public void onMaxDurationReached(IAudioManager manager, AudioEventData data) {
                stopRecording();
                if (null != durationExceeded) {
                    durationExceeded.setVisibility(View.VISIBLE);
                }
                ServiceFactory.getInstance()
                        .getService(IAudioCommentsManager.class, getLifecycleActivity())
                        .removeObserver(this);
            }

            // Restores the idle button image, stops the recorder and meter, and hides the
            // recording controls. It then shows the recorded layout with the play button and
            // re-enables OK and Cancel. audioCommentFileName is kept, so the clip is attached on
            // OK.
            private void stopRecording() {
                isRecording = false;
                ImageUtils.setBackgroundToView(recButton, getLifecycleActivity()
                        .getResources().getDrawable(R.drawable.rec_normal));
                ServiceFactory.getInstance()
                        .getService(IAudioCommentsManager.class, getLifecycleActivity())
                        .stopAudioCommentRecording();
                ServiceFactory.getInstance()
                        .getService(IAudioCommentsManager.class, getLifecycleActivity())
                        .removeObserver(this);
                vuMeterController.stop();
                recordLbl.setVisibility(View.GONE);
                vuMeter.setVisibility(View.GONE);
                vuMeterLayout.setVisibility(View.GONE);
                recordAudioCommentLayout.setVisibility(View.GONE);
                recordedLinearLayout.setVisibility(View.VISIBLE);
                editCommentsOk.setEnabled(true);
                editCommentsCancel.setEnabled(true);
            }

            @Override
            public void onPlaybackStarted() {
            }

            @Override
            public void onPlaybackStopped() {
            }

        });

        playButton = (ImageView) getLifecycleActivity().findViewById(R.id.speak_icon);
        playButton.setOnClickListener(new IPlayAudioCommentButton() {
            // Toggle state; it flips on every tap and is also reset when playback ends by itself.
            boolean isPlaying = false;

            @Override
            public void onClick(View v) {

                if (!isPlaying) {
                    // The observer is added before playback starts, so the stop event at the end
                    // of the clip is received.
                    ServiceFactory.getInstance()
                            .getService(IAudioCommentsManager.class, getLifecycleActivity())
                            .addObserver(this);
                    ServiceFactory.getInstance()
                            .getService(IAudioCommentsManager.class, getLifecycleActivity())
                            .playAudioComment(audioCommentFileName);
                    setButtonsEnabled(false);
                } else {
                    ServiceFactory.getInstance()
                            .getService(IAudioCommentsManager.class, getLifecycleActivity())
                            .stopAudioCommentPlayback();
                    setButtonsEnabled(true);
                }
                // Flipped after either branch. Example: first tap plays and sets true; second tap
                // stops and sets false.
                isPlaying = !isPlaying;
            }

            private void setButtonsEnabled(boolean enabled) {
                editCommentsOk.setEnabled(enabled);

                editCommentsCancel.setEnabled(enabled);
            }

            @Override
            public void onPlaybackStarted() {
            }



            // Natural end of playback resets the toggle and buttons, so the next tap plays again
            // instead of stopping.
            @Override
            public void onPlaybackStopped() {
                isPlaying = false;
                setButtonsEnabled(true);
                ServiceFactory.getInstance()
                        .getService(IAudioCommentsManager.class, getLifecycleActivity())
                        .removeObserver(this);
            }


            @Override
            public void onMaxDurationReached(IAudioManager manager, AudioEventData data) {
                //Not used here.
            }
        });

        commentsAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addNewComment();
            }
        });

        editCommentsOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmComment(true);
            }
        });

        editCommentsCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmComment(false);
            }
        });
        // Created empty; the items arrive from the background load below. Until that load
        // finishes, the text field has no adapter at all.
        AutoCompleteCommentUserAdapter autoCompleteAdapter =
                new AutoCompleteCommentUserAdapter(getLifecycleActivity(), new ArrayList<>(),
                        editCommentsText);
        // Load the company's plannable users in the background for the comment autocomplete
        BaseAsyncTask.execSimple(getContext(), context1 -> new ArrayList<>(ServiceFactory.getInstance()
                .getService(IPlannableUserManager.class,
                context1).getPlannableUsersForCompany(ApplicationPreferences.getInstance().getCompanyId())),
                result -> {
            // The fragment may have lost its activity before the load finished; in that case
            // nothing is attached.
            if (getLifecycleActivity() == null) return;
            autoCompleteAdapter.setItems(result);
            editCommentsText.setAdapter(autoCompleteAdapter);
            // Suggestions appear after the first typed character.
            editCommentsText.setThreshold(1);
            editCommentsText.setOnItemClickListener(autoCompleteAdapter);
        });
    }

    /**
     * push is true for OK and false for Cancel. A comment is saved only if the autocomplete
     * adapter is already attached. Without it, OK behaves like Cancel. Both paths then leave edit
     * mode and show either the list or the empty label.
     */
    protected void confirmComment(boolean push) {
        if (push) {
            ListAdapter listAdapter = editCommentsText.getAdapter();
            if (listAdapter != null) {
                TaskResourceComment comment = ((AutoCompleteCommentUserAdapter) listAdapter).getComment();
                // Stored in seconds. Example: 1234567 ms gives 1234 s.
                comment.setCommentDate(System.currentTimeMillis() / 1000);
                comment.setTaskID(TaskEditActivity.getTask().getTaskID());
                comment.setUserID(ApplicationPreferences.getInstance(getLifecycleActivity()).getUserId());
                // The author name comes from the plannable user matching the task's company and
                // the current user id.
                comment.setUserName(ServiceFactory.getInstance()
                        .getService(IPlannableUserManager.class, getLifecycleActivity()).getPlannableUser(
                                TaskEditActivity.getTask().getCompanyId(),
                                ApplicationPreferences.getInstance(getLifecycleActivity()).getUserId()).getName());
                comment.setNeedsSync(true);
                if (null != audioCommentFileName) {
                    // The pending clip is moved onto the comment. The field is then cleared, which
                    // re-enables recording for the next comment, and the recorded layout is
                    // hidden.
                    comment.setAudioCommentFileName(new String(audioCommentFileName));
                    audioCommentFileName = null;
                    recordedLinearLayout.setVisibility(View.GONE);
                }
                TaskEditActivity.getTask().getResourcesComments().add(comment);
                TaskEditActivity.getTask().setNeedsSync(true);
                // Rebuilds model from the task, so the size check below already counts the new
                // comment.
                updateResultsInUi();
            }
        }
        commentsAdd.setVisibility(View.VISIBLE);

        if (model.size() == 0) {
            commentsList.setVisibility(View.GONE);
            noCommentsTitle.setVisibility(View.VISIBLE);
        } else {
            commentsList.setVisibility(View.VISIBLE);
            noCommentsTitle.setVisibility(View.GONE);
        }

        editCommentsLayout.setVisibility(View.GONE);
        editCommentsText.setText("");
        commentsTitle.setText(R.string.comments);
    }

    /**
     * Switches to edit mode. The adapter starts a fresh comment (only if it is attached yet), and
     * the list, empty label and add icon are hidden.
     */
    protected void addNewComment() {
        ListAdapter listAdapter = editCommentsText.getAdapter();
        if (listAdapter != null) {
            ((AutoCompleteCommentUserAdapter) listAdapter).newComment();
        }
        commentsAdd.setVisibility(View.GONE);
        commentsList.setVisibility(View.GONE);
        noCommentsTitle.setVisibility(View.GONE);

        editCommentsLayout.setVisibility(View.VISIBLE);
        editCommentsText.setText("");
        editCommentsText.requestFocus();

        commentsTitle.setText(R.string.newcomment);

        // Recording is hidden when the current user owns the task but is not one of its resources.
        // It is shown in every other case, including when there is no task.
        if (TaskEditActivity.getTask() != null &&
                TaskEditActivity.getTask().getOwnerUserID() == ApplicationPreferences.getInstance(getLifecycleActivity()).getUserId() &&
                !TaskEditActivity.getTask().isTaskResource(ApplicationPreferences.getInstance(getLifecycleActivity()).getUserId())) {
            recordAudioCommentLayout.setVisibility(View.GONE);
        } else {
            recordAudioCommentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns a fresh fragment; it takes no arguments.
     */
    public static TaskEditorNotesFragment newInstance() {
        TaskEditorNotesFragment fragment = new TaskEditorNotesFragment();
        return fragment;
    }

    @Override
    public void fragmentWillChange() {
        // Empty or null text is stored as an empty string.
        if (notes.getText()==null || notes.getText().length()==0) {
            TaskEditActivity.getTask().setNotes("");
        } else {
            TaskEditActivity.getTask().setNotes(notes.getText().toString());
        }
    }

    @Override
    public void updateResultsInUi() {
        if (getLifecycleActivity() == null)
            return;
        Task t = TaskEditActivity.getTask();
        if (null == t)
            return;

            if (model == null)
                model = new ArrayList<TaskDetailCommentsItem>();
             else
                model.clear();
            // Company tasks let the user edit notes only if TaskEditorUtils.canChangeTask allows
            // it. Tasks with no company are always editable.
            operation = (t.getCompanyId()>0) ? 1 : 0;
            if (operation == 0) {
                notes.setEnabled(true);
            } else {
                notes.setEnabled(TaskEditorUtils.canChangeTask(getLifecycleActivity(), t));
            }
            if (null != t.getNotes()) {
                notes.setText(t.getNotes());
            } else {
                notes.setText("");
            }
            if (t.getResourcesComments().size() == 0) {
                noCommentsTitle.setVisibility(View.VISIBLE);
                commentsList.setVisibility(View.GONE);
            } else {
                noCommentsTitle.setVisibility(View.GONE);
                commentsList.setVisibility(View.VISIBLE);
                List<TaskResourceComment> items = t.getResourcesComments();
                // Sorts the task's own comment list in place, so the task keeps this order after
                // the screen is built.
                Collections.sort(items, new TaskResourceCommentDateComparator());
                // Short date with medium time, formatted in the device's default locale.
                DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
                        Locale.getDefault());
                for (TaskResourceComment comment : items) {
                    // The author's picture is fetched by user id, cast to int, for the user image
                    // type.
                    Drawable image = ServiceFactory.getInstance()
                            .getService(ImageManager.class, getLifecycleActivity())
                            .getImage(0,
                                    (int) comment.getUserID(), ImageTargetType.USER);
                    this.model.add(new TaskDetailCommentsItem(comment.getText(), comment.getUserName(),
                            df.format(comment.getCommentDateMillis()), comment.getAudioCommentFileName(), image,
                            comment.getMediaID(), comment));
                }
            }

            // A new adapter is built on every refresh, bound to the rebuilt model and the current
            // user id.
            adapter = new TaskDetailCommentsAdapter(getLifecycleActivity(), commentsList,
                    model, AppPrefs.get().getUserId());
            commentsList.setAdapter(adapter);

    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_edit_notes;
    }

    /**
     * Writes nothing and always reports success; the notes reach the task through fillData and the
     * focus listener instead.
     */
    @Override
    public boolean save() {
        log("Start Saving Task Header");
        log("Finish Saving Task Header");
        return true;
    }

    /**
     * Fails when there is no task or fillData fails. The resulting message, or null on success, is
     * always passed to showError. The cast assumes the host activity is a TaskEditActivity.
     */
    @Override
    public boolean validate() {
        log("Start Validating Task Header");
        String errMsg = null;
        if (TaskEditActivity.getTask() == null) {
            errMsg = getLifecycleActivity().getResources().getString(R.string.tv_no_task_selected);
        }
        if (errMsg == null) {
            if (!fillData()) {
                errMsg = getLifecycleActivity().getResources().getString(R.string.tv_unable_to_load_data);
            }
        }
        if (errMsg == null) {
            log("Finish Validating Task Header");
        } else {
            log("Finish Validating Task Header with error");
        }
        final FragmentActivity activity = getLifecycleActivity();
        if (activity != null) {
            TaskEditActivity teActivity = (TaskEditActivity) activity;
            teActivity.showError(errMsg);
        }

        return errMsg == null;
    }

    @Override
    protected void saveFragmentData() {
        fillData();
    }

    /**
     * Returns false only when there is no task. If the notes view has not been looked up yet, it
     * still returns true without copying anything.
     */
    @Override
    public boolean fillData() {
        Task t = TaskEditActivity.getTask();
        if (null == t)
            return false;
        if (null != notes) {
            if (null!=notes.getText())
              t.setNotes(notes.getText().toString());
            else
                t.setNotes("");
        }
        return true;
    }

    @Override
    public void fragmentChanged(boolean backWards) {
    }

    protected void log(String msg) {
    }
}
