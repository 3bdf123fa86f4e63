/*
 * Wraps TaskResourceCommentTagDB so TaskResourceCommentManager can read, replace and delete the
 * tags of a comment. Most calls are synchronized on the manager instance, so tag reads and writes
 * made through one instance run one at a time.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.TaskResourceCommentTagDB;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskResourceCommentTag;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.List;

public class TaskResourceCommentTagManager extends AbstractManager<TaskResourceCommentTag> {
    /**
     * Set on first use by getDB and null until then.
     */
    private TaskResourceCommentTagDB mDB;

    public TaskResourceCommentTagManager(Context context) {
        super(context);
    }

    private TaskResourceCommentTagDB getDB() {
        if (mDB == null) {
            mDB = ServiceFactory.getInstance().getService(TaskResourceCommentTagDB.class, context);
        }
        return mDB;
    }

    public synchronized long add(TaskResourceCommentTag tag) {
        return getDB().insert(tag);
    }

    public synchronized boolean add(List<TaskResourceCommentTag> allTags) {
        return getDB().insert(allTags);
    }

    public synchronized boolean delete(TaskResourceCommentTag tag) {
        return getDB().delete(tag);
    }

    /**
     * Called by the comment manager to clear a comment's tags before rewriting them or deleting
     * the comment.
     */
    public synchronized boolean delete(TaskResourceComment comment) {
        return getDB().delete(comment);
    }

    public synchronized List<TaskResourceCommentTag> getAll(TaskResourceComment comment) {
        return getDB().getAll(comment);
    }

    public synchronized int getAllCount() {
        return getDB().getAllCount();
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        return getDB();
    }

    public boolean deleteAll() {
        return getDB().deleteAll();
    }
}
