/*
 * Keeps task resource comments and their tags in step. Every read passes the comments fetched from
 * TaskResourceCommentDB through loadTags, which attaches the tag rows held by
 * TaskResourceCommentTagManager, and every insert or update rewrites those tag rows after the
 * comment row is written. Deletions clear a comment's tags before the comment rows go, and
 * deleteAll empties the tag store before the comment store. The comment DB handle is cached on
 * first use, while the tag manager is looked up from ServiceFactory on each call.
 * markCommentAsUnsynced also goes through TaskManager so the parent task is flagged along with the
 * comment.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.callback.OnItemResultListener;
import com.dornevan.components.taskmanagement.db.TaskResourceCommentDB;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskResourceCommentTag;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class TaskResourceCommentManager extends AbstractManager<TaskResource> {
    /**
     * Stays null until the first call to getTaskResourceCommentDB, so read it only through that
     * getter.
     */
    private TaskResourceCommentDB taskResourceCommentDB;

    public TaskResourceCommentManager(Context context) {
        super(context);
    }

    public List<TaskResourceComment> getCommentsOfTaskWithID(long taskID) {
        List<TaskResourceComment> result = getTaskResourceCommentDB().getCommentsOfTaskWithID(taskID);
        return loadTags(result);
    }

    public List<TaskResourceComment> getUnsynchronizedCommentsForTask(long taskID) {
        List<TaskResourceComment> result = getTaskResourceCommentDB().getUnsynchronizedCommentsForTask(taskID);
        return loadTags(result);
    }

    public List<TaskResourceComment> getAudioCommentsForTask(long taskID) {
        List<TaskResourceComment> result = getTaskResourceCommentDB().getAudioCommentsForTask(taskID);
        return loadTags(result);
    }

    public TaskResourceComment getLastCommentForTask(long taskID) {
        TaskResourceComment result = getTaskResourceCommentDB().getLastCommentForTask(taskID);
        return loadTags(result);
    }

    public boolean insertComment(TaskResourceComment comment) {
        boolean inserted;

        // The DB reports a failed insert as -1, so tags are written only once the comment row
        // exists; the insertTags result does not change the value returned.
        long ID = getTaskResourceCommentDB().insert(comment);

        inserted = ID != -1;

        if (inserted) {
            insertTags(comment);
        }

        return inserted;
    }

    public boolean insertComments(List<TaskResourceComment> comments) {
        boolean result = true;

        // Tags are written for every comment only when the batch insert returns true, and for none
        // otherwise.
        result = getTaskResourceCommentDB().insert(comments);
        if (result) {
            for (TaskResourceComment comment : comments) {
                insertTags(comment);
            }
        }
        return result;
    }

    public boolean updateComment(TaskResourceComment comment) {
        // Rows are matched by comment_id alone, so the comment must carry the ID it was stored
        // with.
        String[] whereArgs = {String.valueOf(comment.getCommentID())};
        boolean updated = getTaskResourceCommentDB().update(comment, "comment_id = ?", whereArgs);

        if (updated) {
            // insertTags replaces the stored tags with comment.getTags(), so an update with an
            // empty tag list removes all of that comment's tags.
            updated &= insertTags(comment);
        }

        return updated;
    }

    public boolean updateComments(List<TaskResourceComment> comments) {
        boolean result = true;

        // &= does not short-circuit, so every comment is still updated after one fails; an empty
        // list returns true.
        for (TaskResourceComment comment : comments) {
            result &= updateComment(comment);
        }

        return result;
    }

    public boolean deleteCommentsFromTaskLocal(long taskLocalID) {
        // Tags are cleared per comment first because the bulk delete below only touches the
        // comment rows.
        for (TaskResourceComment comment : getTaskResourceCommentDB().getCommentsOfTaskWithID(taskLocalID)) {
            deleteTags(comment);
        }
        String[] selectionArgs = {String.valueOf(taskLocalID)};
        return getTaskResourceCommentDB().delete("task_local_id = ?", selectionArgs);
    }

    public boolean deleteCommentsFromTask(long taskID, boolean deleteSyncedOnly) {
        // With deleteSyncedOnly false, every comment is included and the task is cleared with one
        // delete by task_id. With it true, only comments whose needsSync flag is false are
        // removed, one row at a time, so unsynced comments survive.
        OnItemResultListener<TaskResourceComment, Boolean> include = comment -> true;

        if (deleteSyncedOnly) {
            include = comment -> !comment.isNeedsSync();
        }

        boolean result = true;
        for (TaskResourceComment comment : getTaskResourceCommentDB().getCommentsOfTask(taskID)) {
            if (include.onItem(comment)) {
                deleteTags(comment);
                if (deleteSyncedOnly) {
                    String[] commentArgs = {String.valueOf(taskID), String.valueOf(comment.getCommentID())};
                    // Keyed by both task_id and comment_id so that only this comment's row is
                    // removed.
                    result &= getTaskResourceCommentDB().delete("task_id = ? AND comment_id = ?", commentArgs);
                }
            }
        }
        // Returns the per-row result here, because the task-wide delete below would also remove
        // the unsynced comments that were just skipped.
        if (deleteSyncedOnly) {
            return result;
        }
        String[] selectionArgs = {String.valueOf(taskID)};
        return getTaskResourceCommentDB().delete("task_id = ?", selectionArgs);
    }

    public boolean addAllFromTask(Task task) {
        // Tags of every comment on the task are written even when the comment insert reports
        // false; only the DB result is returned.
        boolean result = getTaskResourceCommentDB().addAllFromTask(task);
        for (TaskResourceComment comment : task.getResourcesComments()) {
            insertTags(comment);
        }
        return result;
    }

    public void setMediaIDInComment(TaskResourceComment comment, long mediaID) {
        comment.setMediaID(mediaID);
        // The update result is dropped, and the new media ID stays on the passed object either
        // way.
        updateComment(comment);
    }

    public void markCommentAsUnsynced(TaskResourceComment comment, boolean sendBroadcast) {
        TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, context);
        Task task = taskManager.getTaskWithLocalID(comment.getTaskLocalID());
        // Nothing is changed when no task has the comment's local task ID.
        if (task != null) {
            comment.setNeedsSync(true);
            updateComment(comment);

            task.setNeedsSync(true);
            // The comment is saved before the task, and sendBroadcast is handed on unchanged.
            taskManager.insertOrUpdateTask(task, true, sendBroadcast);
        }
    }

    public long getNextTempCommentId() {
        return getTaskResourceCommentDB().getNextTempCommentId();
    }

    private TaskResourceCommentDB getTaskResourceCommentDB() {
        if (taskResourceCommentDB == null) {
            taskResourceCommentDB = ServiceFactory.getInstance().getService(TaskResourceCommentDB.class, context);
        }
        return taskResourceCommentDB;
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getTaskResourceCommentDB();
    }

    public boolean deleteAll() {
        TaskResourceCommentTagManager taskResourceCommentTagManager = ServiceFactory.getInstance()
                .getService(TaskResourceCommentTagManager.class, context);
        taskResourceCommentTagManager.deleteAll();
        return getTaskResourceCommentDB().deleteAll();
    }

    private TaskResourceComment loadTags(TaskResourceComment comment) {
        // Tags are applied with setTag in the order getAll returns them.
        for (TaskResourceCommentTag tag : ServiceFactory.getInstance().getService(TaskResourceCommentTagManager.class, context).getAll(comment)) {
            comment.setTag(tag);
        }
        return comment;
    }

    private List<TaskResourceComment> loadTags(List<TaskResourceComment> comments) {
        // The size check skips the tag manager lookup for an empty list.
        if (comments.size() > 0) {
            TaskResourceCommentTagManager taskResourceCommentTagManager = ServiceFactory.getInstance()
                    .getService(TaskResourceCommentTagManager.class, context);
            for (TaskResourceComment comment : comments) {

                for (TaskResourceCommentTag tag : taskResourceCommentTagManager.getAll(comment)) {
                    comment.setTag(tag);
                }
            }
        }
        return comments;
    }

    private boolean insertTags(TaskResourceComment comment) {
        TaskResourceCommentTagManager taskResourceCommentTagManager = ServiceFactory.getInstance()
                .getService(TaskResourceCommentTagManager.class, context);
        boolean result = true;
        // The existing tags are removed first, so the write replaces rather than appends. The add
        // call gets a fresh ArrayList instead of the comment's own collection, and the method
        // returns false if either step reports false.
        result &= taskResourceCommentTagManager.delete(comment);
        if (comment.getTags().size() > 0) {
            result &= taskResourceCommentTagManager.add(new ArrayList<>(comment.getTags()));
        }
        return result;
    }

    private boolean deleteTags(TaskResourceComment comment) {
        boolean result = true;
        result &= ServiceFactory.getInstance().getService(TaskResourceCommentTagManager.class, context)
                .delete(comment);
        return result;
    }
}
