/*
 * Shows a task's notes and the comments left on it, and lets the user reload those comments from
 * the server. A tap on reload runs synchronizeCommentsForTask on a background task. It fetches the
 * comments through the web proxy, copies the local audio file names onto them, replaces the task's
 * stored comments in the local database, and swaps them into the task object. When that reports
 * success, updateResultsInUi rebuilds both lists from the task held by TaskDetailActivity. The
 * comments are sorted by date and each gets the commenting user's picture.
 */
package com.dornevan.components.taskmanagement.fragments.task.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskDetailActivity;
import com.dornevan.components.taskmanagement.comparator.TaskResourceCommentDateComparator;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailCommentsAdapter;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailCommentsItem;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailNotesAdapter;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailNotesItem;
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentManager;
import com.dornevan.components.taskmanagement.ws.proxies.TaskResourceCommentsWebProxy;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.ViewUtils;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TaskCommentsDetailFragment extends QuatenusFragment implements QuatenusFragmentInterface {

    public static TaskCommentsDetailFragment newInstance() { return new TaskCommentsDetailFragment(); }

    /**
     * model feeds the notes list and always holds one row after a refresh. model2 feeds the
     * comments list.
     */
    private List<TaskDetailNotesItem> model = null;
    private List<TaskDetailCommentsItem> model2 = null;

    private TaskDetailNotesAdapter adapter = null;
    private TaskDetailCommentsAdapter adapter2 = null;

    /**
     * Both lists exist from construction, so updateResultsInUi can clear them even on its first
     * call.
     */
    public TaskCommentsDetailFragment()
    {
        model = new ArrayList<>();
        model2 = new ArrayList<>();
    }

    public int getLayoutId() { return R.layout.fragment_task_view_comments; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The base fragment supplies the view. The reload button and its progress bar are looked
        // up in it once and captured by the click listener.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // do view initializations that happen just once

        final View reloadProgressBar = view.findViewById(R.id.taskusercomments_reload_progressbar);
        final View reload  = view.findViewById(R.id.taskusercomments_reload);

        // Both views are passed on so the async callback can restore them when the download ends.
        reload.setOnClickListener((v) -> downloadComments(reload, reloadProgressBar));

        return view;
    }

    /**
     * Shows the progress bar in place of the button and synchronizes on a background task. When it
     * finishes, it redraws the lists if the sync reported success and always puts the button back.
     */
    private void downloadComments(final View reload, final View reloadProgressBar)
    {

        // With no current task nothing happens, and the button stays visible.
        final Task task = TaskDetailActivity.getTask();

        if (task != null)
        {
            ViewUtils.setVisible(reloadProgressBar, true);
            ViewUtils.setVisible(reload, false);

            // The first lambda runs synchronizeCommentsForTask off the UI thread. The second
            // receives its boolean and runs afterwards to update the views.
            BaseAsyncTask.exec(task,
                    (asyncTask, targetTask) -> {

                        return synchronizeCommentsForTask(asyncTask, targetTask);

                    },
                    (result) -> {

                        // A false result leaves the lists as they were. Only the reload controls
                        // are reset.
                        if (result) {

                            updateResultsInUi();
                        }

                        if (reloadProgressBar != null)
                            ViewUtils.setVisible(reloadProgressBar, false);

                        if (reload != null) {

                            ViewUtils.setVisible(reload, true);
                        }

                    });

        }

    }

    @Override
    public void initializeFragment() {
        super.initializeFragment();


    }

    @Override
    protected void updateResultsInUi() {

        // The lookups below go through the activity, so a detached fragment must stop here.
        if (getLifecycleActivity() == null)  // fragment is not attached to an activity
            return;

        Task t = TaskDetailActivity.getTask();

        if (t == null)
            return;

        // Both lists are cleared before rebuilding, so repeated refreshes never duplicate rows.
        model.clear();
        model2.clear();

        final ListView taskNoteList = getLifecycleActivity().findViewById(R.id.tasknotes);
        final ListView taskCommentList = getLifecycleActivity().findViewById(R.id.taskusercomments);
        final TextView nocommentstitle  = getLifecycleActivity().findViewById(R.id.nocommentstitle);

        // The notes become a single row, whatever text the task holds.
        model.add(new TaskDetailNotesItem(t.getNotes()));

        adapter = new TaskDetailNotesAdapter(getLifecycleActivity(), taskNoteList, model);
        taskNoteList.setAdapter(adapter);

        // With no comments, the list is hidden and the no-comments title is shown instead. model2
        // stays cleared, so the adapter below gets zero rows.
        if (t.getResourcesComments().size() == 0)
        {
            taskCommentList.setVisibility(View.GONE);
            nocommentstitle.setVisibility(View.VISIBLE);
        }
        else
        {
            nocommentstitle.setVisibility(View.GONE);
            taskCommentList.setVisibility(View.VISIBLE);
            // model2 is replaced by a new list, not refilled, so the earlier list object is
            // dropped.
            model2 = getComments(t);
        }

        // The current user id goes to the adapter alongside the rows.
        adapter2 = new TaskDetailCommentsAdapter(getLifecycleActivity(), taskCommentList, model2, AppPrefs.get().getUserId());
        taskCommentList.setAdapter(adapter2);

    }


    /**
     * Builds one row per comment, in date order. Each row carries the text, author, formatted
     * date, audio file name, author picture, media id and the comment itself.
     */
    private List<TaskDetailCommentsItem> getComments(Task t)
    {
        List<TaskDetailCommentsItem> result = new ArrayList<>();

        List<TaskResourceComment> taskResourcesComments = t.getResourcesComments();

        // Collections.sort reorders the list it is given, which is the list returned by
        // getResourcesComments, using the date comparator.
        Collections.sort(taskResourcesComments,  new TaskResourceCommentDateComparator());

        // Style 3 is DateFormat.SHORT for the date and 2 is MEDIUM for the time, formatted in the
        // device locale.
        DateFormat dateTimeInstance = DateFormat.getDateTimeInstance(3, 2, Locale.getDefault());

        for (TaskResourceComment trcom : taskResourcesComments)
        {
            // The image manager is fetched again for each comment. The picture is requested by the
            // comment's user id with the USER target type.
            ImageManager imageManager = ServiceFactory.getInstance().getService(ImageManager.class, getLifecycleActivity());
            Drawable image = imageManager.getImage(0, (int)trcom.getUserID(), ImageTargetType.USER);

            TaskDetailCommentsItem item = new TaskDetailCommentsItem(
                    trcom.getText(),
                    trcom.getUserName(),
                    dateTimeInstance.format(trcom.getCommentDateMillis()),
                    trcom.getAudioCommentFileName(),
                    image,
                    trcom.getMediaID(),
                    trcom);

            result.add(item);
        }

        return result;

    }

    /**
     * Returns true only when comments were downloaded and stored, or when the task was cancelled
     * after downloading some. Only a successful, uncancelled run replaces the task's comment list.
     */
    private boolean synchronizeCommentsForTask(BaseAsyncTask baseAsyncTask, Task t)
    {

        boolean success = false;

        // The proxy adds the downloaded comments to this list instead of returning them.
        ArrayList<TaskResourceComment> result = new ArrayList<>(); // will be loaded from webservice

        new TaskResourceCommentsWebProxy(t.getTaskID(), 0L).load(

                QuatenusBaseApplication.get(),
                AppPrefs.get(),
                result,  // will get loaded here
                null);

        // An empty download leaves success false. The database and the task's list are left as
        // they were, and the UI is not refreshed.
        if (result.size() > 0) {

            for (TaskResourceComment trc : result) {

                // The downloaded comments are tied to this task's server and local ids before
                // being stored.
                trc.setTaskID(t.getTaskID());
                trc.setTaskLocalID(t.getTaskLocalID());

                // embed local file names

                injectLocalAudioFileNameInComment(t.getTaskLocalID(), trc);


                // Cancellation is checked after each comment, so later comments may be left
                // without their local file names.
                if (baseAsyncTask.isCancelledBase()) {
                    break;
                }

            }

            if (!baseAsyncTask.isCancelledBase()) {
                // now store the comments in the local database

                TaskResourceCommentManager trcManager = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, QuatenusBaseApplication.get());

                // The non-short-circuit & runs the insert even when the delete returns false.
                // Success requires both to return true.
                success = trcManager.deleteCommentsFromTask(t.getTaskID(), true) & trcManager.insertComments(result);

            } else {
                // Cancellation still counts as success here, but the check below stops the task's
                // list from being replaced.
                success = true;
            }

        }

        if ((!baseAsyncTask.isCancelledBase()) && success) {

            // The task's list is cleared and refilled rather than reassigned, so the list object
            // the task holds is kept.
            t.getResourcesComments().clear();
            t.getResourcesComments().addAll(result);

        }

        return success;


    }

    /**
     * Copies a non-empty local audio file name onto the downloaded comment with the same comment
     * id. Without it, the rows inserted after the delete would carry only the server's file name.
     * The local audio comments are read again for every downloaded comment.
     */
    private void injectLocalAudioFileNameInComment(long localTaskId, TaskResourceComment trc)
    {
        TaskResourceCommentManager trcManager = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, QuatenusBaseApplication.get());
        List<TaskResourceComment> localCommentsForTask = trcManager.getAudioCommentsForTask(localTaskId);

        if ((localCommentsForTask != null) && (localCommentsForTask.size() > 0))
        {
            for (TaskResourceComment localTrc : localCommentsForTask)
            {

                if(localTrc.getCommentID() == trc.getCommentID())
                {

                    // A null or empty local name leaves the downloaded name unchanged.
                    if ((localTrc.getAudioCommentFileName() != null) && (!localTrc.getAudioCommentFileName().equals(""))) {

                        trc.setAudioCommentFileName(localTrc.getAudioCommentFileName());
                    }
                }

            }

        }

    }


    /**
     * The change callbacks and the save hook do nothing; this fragment only refreshes through
     * updateResultsInUi.
     */
    @Override
    public void fragmentChanged(boolean forceRefresh)
    {

    }

    @Override
    public void fragmentWillChange() {   }

    @Override
    protected void saveFragmentData() {   }

}
