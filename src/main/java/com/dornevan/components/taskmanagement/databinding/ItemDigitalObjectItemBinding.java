/*
 * Declares the binding type for the item_digital_object_item layout: five public text views (date,
 * error, filename, notes, size) and four bindable variables, namely a click handler, a long-press
 * handler, the TaskDigitalObject being shown and the AttachmentItem it belongs to. Each variable
 * has an abstract setter, left to the concrete binding so it can record what changed and schedule
 * a rebind, and a getter that returns the stored value. The static inflate and bind overloads all
 * resolve to that layout, defaulting the component to DataBindingUtil.getDefaultComponent() when
 * none is given.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2;

public abstract class ItemDigitalObjectItemBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvDigitalObjectDate;
    @NonNull
    public final TextView tvDigitalObjectError;
    @NonNull
    public final TextView tvDigitalObjectFilename;
    @NonNull
    public final TextView tvDigitalObjectNotes;
    @NonNull
    public final TextView tvDigitalObjectSize;
    /**
     * Click handler for the row; null until set through setHandler.
     */
    @Bindable
    protected OnItemListener mHandler;
    /**
     * Separate long-press handler, typed as the fragment's OnItemResultListener rather than
     * OnItemListener.
     */
    @Bindable
    protected TaskDetailDigitalObjectFragment2.OnItemResultListener mLongHandler;
    /**
     * The single digital object this row displays.
     */
    @Bindable
    protected com.dornevan.components.taskmanagement.dos.TaskDigitalObject mItem;
    /**
     * The enclosing attachment group, kept alongside the object so the row can refer to its group.
     */
    @Bindable
    protected TaskDetailDigitalObjectFragment2.AttachmentItem mRootItem;

    /**
     * The five text views are received in alphabetical order of their names, so a caller must keep
     * that order when passing them.
     */
    protected ItemDigitalObjectItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView tvDigitalObjectDate, TextView tvDigitalObjectError, TextView tvDigitalObjectFilename,
        TextView tvDigitalObjectNotes, TextView tvDigitalObjectSize) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvDigitalObjectDate = tvDigitalObjectDate;
        this.tvDigitalObjectError = tvDigitalObjectError;
        this.tvDigitalObjectFilename = tvDigitalObjectFilename;
        this.tvDigitalObjectNotes = tvDigitalObjectNotes;
        this.tvDigitalObjectSize = tvDigitalObjectSize;
    }

    /**
     * Abstract so each implementation can update its own change tracking along with the field.
     */
    public abstract void setHandler(@Nullable OnItemListener handler);

    @Nullable
    public OnItemListener getHandler() {
        // Returns whatever was last set, possibly null.
        return mHandler;
    }

    /**
     * Implementations store the long-press listener in mLongHandler.
     */
    public abstract void setLongHandler(@Nullable TaskDetailDigitalObjectFragment2.OnItemResultListener longHandler);

    @Nullable
    public TaskDetailDigitalObjectFragment2.OnItemResultListener getLongHandler() {
        return mLongHandler;
    }

    /**
     * Implementations store the object in mItem, which getItem returns.
     */
    public abstract void setItem(@Nullable com.dornevan.components.taskmanagement.dos.TaskDigitalObject item);

    @Nullable
    public com.dornevan.components.taskmanagement.dos.TaskDigitalObject getItem() {
        return mItem;
    }

    /**
     * Implementations store the group in mRootItem, which getRootItem returns.
     */
    public abstract void setRootItem(@Nullable TaskDetailDigitalObjectFragment2.AttachmentItem rootItem);

    @Nullable
    public TaskDetailDigitalObjectFragment2.AttachmentItem getRootItem() {
        return mRootItem;
    }

    @NonNull
    public static ItemDigitalObjectItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Delegates with the default component.
        return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemDigitalObjectItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
        return ViewDataBinding.<ItemDigitalObjectItemBinding>inflateInternal(inflater, R.layout.item_digital_object_item, parent, attachToParent, component);
    }

    @NonNull
    public static ItemDigitalObjectItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemDigitalObjectItemBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        // Inflates without a parent or attachment.
        return ViewDataBinding.<ItemDigitalObjectItemBinding>inflateInternal(inflater, R.layout.item_digital_object_item, null, false, component);
    }

    public static ItemDigitalObjectItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemDigitalObjectItemBinding bind(@NonNull View view, @Nullable Object component) {
        // Binds an existing view of this layout and casts the result.
        return (ItemDigitalObjectItemBinding)bind(component, view, R.layout.item_digital_object_item);
    }
}
