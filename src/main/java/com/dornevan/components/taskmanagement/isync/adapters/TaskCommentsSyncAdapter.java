/*
 * Android sync adapter for task comments. Each run clears its log and pings the configured server
 * URL. It stops with an error entry when the ping returns -1, and stops again when no company id
 * is set or SyncUtils.canSync refuses the network; otherwise it logs a ping time and stores the
 * server sync date for the authority. Private helpers work from the sync pool: one downloads
 * comments per task and replaces the local comment cache, and another removes local comments for
 * pool entries queued for removal. Both delete a pool entry only when its work succeeded.
 */
package com.dornevan.components.taskmanagement.isync.adapters;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.SyncPoolEntity;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.isync.LastSyncDate;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.SyncPoolEntityManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentManager;
import com.dornevan.components.taskmanagement.ws.proxies.TaskResourceCommentsWebProxy;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.sync.QuatenusBaseSyncAdapter;
import com.dornevan.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskCommentsSyncAdapter extends QuatenusBaseSyncAdapter {

    private static final boolean DBG = true;
    private static final String TAG = "TaskCommentsSyncAdapter";
    ContentResolver mContentResolver;
    private Context context;
    private ApplicationPreferences prefs;

    /**
     * Static, so one database log is shared by all instances of this adapter; it is created lazily
     * in onPerformSyncQuatenus and must exist before either private pool helper writes to it.
     */
    private static QMXDBLog logger;

    /**
     * Set up the sync adapter
     */
    public TaskCommentsSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
        this.context = context;
        this.prefs = ApplicationPreferences.getInstance(context);
    }

    /**
     * Deletes the local comments of the task behind each pool entry queued for removal. A pool
     * entry is dropped only when the delete reports success, so failed ones stay for a later pass.
     * The logged count includes failures: three entries with one failed delete still log 3.
     */
    private void deleteTaskComments() {
        SyncPoolEntityManager entityManager = ((SyncPoolEntityManager) ServiceFactory
            .getInstance().getService(SyncPoolEntityManager.class, context));
        TaskResourceCommentManager mgr = (TaskResourceCommentManager) ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context);

        long elementsToRemove = 0;
        logger.write(getContext().getString(R.string.removing_comments_from_tasks), QMXDBLog.SEVERITY_NORMAL);
        for (SyncPoolEntity entity: entityManager.getAllTaskCommentsRemoval()) {
            elementsToRemove++;
            boolean result = mgr.deleteCommentsFromTask(entity.getTaskId(), true);
            if (result)
                entityManager.delete(entity.getLocalEntityId());
        }
        logger.write(String.format(getContext().getString(R.string.n_comments_from_tasks_removed), elementsToRemove), QMXDBLog.SEVERITY_NORMAL);
    }

    /**
     * Set up the sync adapter, also telling whether parallel syncs are allowed
     */
    public TaskCommentsSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
        this.context = context;
        this.prefs = ApplicationPreferences.getInstance(context);
    }

    /**
     * Downloads comments once per distinct task id in the pool; later entries for an already
     * handled task are deleted without another download. Example: entries for tasks 7, 7 and 9
     * trigger two downloads and a count of 2, and the second entry for 7 is removed directly.
     */
    private void syncTaskComments() {
        TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);
        logger.write(getContext().getString(R.string.sync_comments_from_tasks), QMXDBLog.SEVERITY_NORMAL);

        SyncPoolEntityManager entityManager = ((SyncPoolEntityManager) ServiceFactory
                .getInstance().getService(SyncPoolEntityManager.class, context));

        List<SyncPoolEntity> entities = (List<SyncPoolEntity>)entityManager.getAllTaskComments();
        List<Integer> processedTaskIDs = new ArrayList<>();
        long counter = 0;
        if (entities != null) {
            for (SyncPoolEntity entity : entities) {
                int taskId = entity.getTaskId();

                if (!processedTaskIDs.contains(taskId)) {
                    processedTaskIDs.add(taskId);
                    counter++;
                    // download the comments of the task
                    boolean result = synchronizeCommentsForTask(taskManager.getTaskById(entity.getTaskId()), true, 0);
                    // A failed download, or one that returned no comments, keeps the pool entry so
                    // the task is tried again on a later run.
                    if (result) {
                        entityManager.delete(entity.getLocalEntityId());
                    }

                    // Progress is logged at every hundredth distinct task (100, 200, ...); the
                    // final total is logged once more after the loop.
                    if (counter % 100 == 0) {
                        logger.write(String.format(getContext().getString(R.string.n_comments_from_tasks_synced), counter), QMXDBLog.SEVERITY_NORMAL);
                    }

                } else {
                    entityManager.delete(entity.getLocalEntityId());
                }
            }
        }

        logger.write(String.format(getContext().getString(R.string.n_comments_from_tasks_synced), counter), QMXDBLog.SEVERITY_NORMAL);
    }

    /**
     * Loads the task's comments from the web proxy, passing millisSinceEpoch as the starting
     * timestamp. It returns false when nothing comes back, leaving the local cache untouched.
     * Otherwise it links each comment to the task's server and local ids and attaches the list to
     * the task object. When isToRefreshTaks is set it also replaces the stored comments, and the
     * result turns false if either the delete or the insert fails.
     */
    private boolean synchronizeCommentsForTask(Task task, boolean isToRefreshTaks, long millisSinceEpoch) {
        boolean result = false;

        //sincronizza i commenti
        ArrayList<TaskResourceComment> comments = new ArrayList<>();

        //ts: server sync timestamp
        TaskResourceCommentsWebProxy proxyComments = new TaskResourceCommentsWebProxy(task.getTaskID(), millisSinceEpoch);

        proxyComments.load(context, prefs, comments, null);

        if (comments.size() > 0) {
            // link the downloaded comments to the local task

            for (TaskResourceComment resourceComment : comments) {
                resourceComment.setTaskID(task.getTaskID());
                resourceComment.setTaskLocalID(task.getTaskLocalID());

                // Check if there is audio file linked to this comment.
                // If there is just inject the local audio file name to make
                // this comment listenable locally.
                injectLocalAudioFileNameInComment(task.getTaskLocalID(), resourceComment);
            }

            task.setResourcesComments(comments);
            result = true;

            if (isToRefreshTaks) {
                //pulisce la precedente cache commenti su task
                TaskResourceCommentManager comManager = ((TaskResourceCommentManager) ServiceFactory
                        .getInstance().getService(TaskResourceCommentManager.class, context));
                // The old cache is deleted before inserting, so the stored set matches the
                // download. Both calls run even when the first fails, because &= on booleans does
                // not short-circuit.
                result &= comManager.deleteCommentsFromTask(task.getTaskLocalID(), true);
                result &= comManager.insertComments(comments);
            }
        }

        return result;
    }

    /**
     * Looks up the task's stored audio comments and copies a non-empty local audio file name from
     * the one with the same comment id onto the downloaded comment. Null or empty names are never
     * copied, and if several stored comments match, the last one wins. The lookup runs once for
     * every downloaded comment.
     */
    private void injectLocalAudioFileNameInComment(long taskLocalId, TaskResourceComment resourceComment) {
        List<TaskResourceComment> comments = ((TaskResourceCommentManager) ServiceFactory.getInstance().
                getService(TaskResourceCommentManager.class, context)).getAudioCommentsForTask(taskLocalId);

        if (comments != null && comments.size() > 0) {
            for (TaskResourceComment comment : comments) {
                if (comment.getCommentID() == resourceComment.getCommentID() &&
                        comment.getAudioCommentFileName() != null && !comment.getAudioCommentFileName().equals("")) {

                    resourceComment.setAudioCommentFileName(comment.getAudioCommentFileName());
                }
            }
        }
    }

    @Override
    public void onPerformSyncQuatenus(Account account, Bundle extras, String authority,
                                      ContentProviderClient provider, SyncResult syncResult) {

        if (logger == null)
            logger = new QMXDBLog(getContext(), getAuthority());

        // The log is cleared at the start of every run, so it only holds entries of the latest
        // sync.
        logger.delete();
        logger.write(getContext().getString(R.string.start_sync_task_comments), QMXDBLog.SEVERITY_NORMAL);

        long pingTime = NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl());

        if (pingTime == -1) {
            logger.write(getContext().getString(R.string.cannot_reach_quatenus_server), QMXDBLog.SEVERITY_ERROR);
            return;
        } else {
            logger.write(String.format(getContext().getString(R.string.url_ping_time), pingTime), QMXDBLog.SEVERITY_NORMAL);
        }


        // A company id of 0 means none is set, and that case is reported in preference to the
        // network check.
        if (prefs.getCompanyId() == 0 || !SyncUtils.canSync(getContext())) {
            if (prefs.getCompanyId() == 0) {
                logger.write(getContext().getString(R.string.company_not_defined), QMXDBLog.SEVERITY_NORMAL);
            } else {
                logger.write(getContext().getString(R.string.cannot_sync_on_this_network), QMXDBLog.SEVERITY_NORMAL);
            }
            return;
        }

        // Pings the server a second time and logs the new measurement rather than the value
        // obtained above.
        logger.write(String.format(getContext().getString(R.string.url_ping_time), NetworkUtils.pingElapesedTime(getContext(), prefs.getUrl())), QMXDBLog.SEVERITY_NORMAL);

        log("Sync " + TAG + " Started");
        long millis = System.currentTimeMillis();
        millis = System.currentTimeMillis() - millis;
        log("Sync " + TAG + " Ended, time: " + millis + "ms");

        //set sync data
        LastSyncDate.setServerSyncData(getContext(), authority);

        logger.write(getContext().getString(R.string.finish_sync_task_comments), QMXDBLog.SEVERITY_NORMAL);

    }

    @Override
    protected long getSyncFrequency() {
        return Long.MAX_VALUE;
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    protected boolean showDebugLogs() {
        return DBG;
    }

    @Override
    protected boolean abortSyncCustom() {
        return false;
    }

    @Override
    public void onInformationReport(String description) {

    }

    @Override
    protected String getUriSyncAdapter() {
        return "com.lorlarel.taskcomments";
    }

}
