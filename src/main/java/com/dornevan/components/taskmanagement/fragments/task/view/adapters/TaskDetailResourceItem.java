/*
 * Holds the data for one resource row in a task's detail view (ids, name, percentage, state,
 * image) and lets the row report user actions to an optional ITaskDetailResource. The view side
 * calls onDelete or onPercentageSelected, and each forwards to the observer only when one is set,
 * so an item without an observer ignores both actions.
 */
package com.dornevan.components.taskmanagement.fragments.task.view.adapters;

import android.graphics.drawable.Drawable;

public class TaskDetailResourceItem
{

    /**
     * Callbacks raised by the item: a deletion carries the user and device ids, while a percentage
     * selection carries only the tag id.
     */
    public interface ITaskDetailResource
    {
        void onTaskResourceDeleted(long userId, long deviceId);

        void onTaskResourcePercentage(int tagId);
    }

    /**
     * The -1 defaults never survive construction, since every constructor sets all three ids
     * through their setters.
     */
    private int tagId = -1;

    private long userId = -1;

    private long deviceId = -1;


    private String name = null;

    /**
     * User Percentage
     */
    private int percUser = 0;

    /**
     * State
     */
    private String state = null;
    /**
     * Deletable
     */
    private boolean deletable = false;

    /**
     * Image
     */
    private Drawable image = null;

    /**
     * Null means onDelete and onPercentageSelected do nothing.
     */
    private ITaskDetailResource observer = null;

    /**
     * Builds a read-only row, with no observer and deletable false, until setObserver or
     * setDeletable change them.
     */
    public TaskDetailResourceItem(int tagId, long userId, long deviceId, String name, int percUser, String state, Drawable image)
    {
        this.setDeviceId(deviceId);
        this.setUserId(userId);

        this.setTagId(tagId);
        this.name = name;
        this.percUser = percUser;
        this.state = state;
        this.deletable = false;
        this.image = image;
    }

    public TaskDetailResourceItem(int tagId, long userId, long deviceId, String name, int percUser, String state, Drawable image, ITaskDetailResource observer)
    {
        this.setDeviceId(deviceId);
        this.setUserId(userId);

        this.setTagId(tagId);
        this.name = name;
        this.percUser = percUser;
        this.state = state;
        this.observer = observer;
        this.deletable = observer != null; // if it has an observer it's deletable
        this.image = image;
    }

    /**
     * Sets deletable independently of the observer, so a row can carry an observer yet be shown as
     * not deletable, or the reverse.
     */
    public TaskDetailResourceItem(int tagId, long userId, long deviceId, String name, int percUser, String state, Drawable image, ITaskDetailResource observer, boolean deletable)
    {
        this.setDeviceId(deviceId);
        this.setUserId(userId);

        this.setTagId(tagId);
        this.name = name;
        this.percUser = percUser;
        this.state = state;
        this.observer = observer;
        this.deletable = deletable;
        this.image = image;
    }

    public boolean isDeletable()
    {
        return deletable;
    }

    public void setDeletable(boolean deletable)
    {
        this.deletable = deletable;
    }

    public ITaskDetailResource getObserver()
    {
        return observer;
    }

    public void setObserver(ITaskDetailResource observer)
    {
        this.observer = observer;
    }

    /**
     * The deletable flag is not checked here; only a null observer stops the callback.
     */
    public void onDelete()
    {
        if (this.getObserver() != null) {
            this.observer.onTaskResourceDeleted(this.getUserId(), this.getDeviceId());
        }
    }

    /**
     * Reports tagId rather than the user or device id, so the observer identifies the row by its
     * tag.
     */
    public void onPercentageSelected()
    {
        if (this.getObserver() != null)
            this.observer.onTaskResourcePercentage(this.tagId);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPercUser() {
        return percUser;
    }

    public void setPercUser(int percUser) {
        this.percUser = percUser;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }
}
