/*
 * Declares the abstract binding for the item_task_document_item layout: three bindable variables
 * with plain getters and setters left to a subclass, plus static factories. Each inflate or bind
 * overload without a component passes DataBindingUtil.getDefaultComponent() to the deprecated
 * overload that takes one, which hands the layout id to ViewDataBinding.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.db.contract.TaskDocumentNormalized;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2;

public abstract class ItemTaskDocumentItemBinding extends ViewDataBinding {
  @Bindable
  protected OnItemListener mHandler;

  @Bindable
  protected TaskDocumentNormalized mItem;

  @Bindable
  protected TaskDetailDigitalObjectFragment2.AttachmentItem mRootItem;

  /**
   * No view references are kept here; _localFieldCount is the number of observable fields the
   * subclass tracks.
   */
  protected ItemTaskDocumentItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setHandler(@Nullable OnItemListener handler);

  public OnItemListener getHandler() {
    return mHandler;
  }

  public abstract void setItem(@Nullable TaskDocumentNormalized item);

  public TaskDocumentNormalized getItem() {
    return mItem;
  }

  public abstract void setRootItem(@Nullable TaskDetailDigitalObjectFragment2.AttachmentItem rootItem);

  public TaskDetailDigitalObjectFragment2.AttachmentItem getRootItem() {
    return mRootItem;
  }

  @NonNull
  public static ItemTaskDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; a null root only inflates it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTaskDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemTaskDocumentItemBinding>inflateInternal(inflater, R.layout.item_task_document_item, root, attachToRoot, component);
  }

  @NonNull
  public static ItemTaskDocumentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemTaskDocumentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the root view gets no layout params from a
    // parent.
    return ViewDataBinding.<ItemTaskDocumentItemBinding>inflateInternal(inflater, R.layout.item_task_document_item, null, false, component);
  }

  public static ItemTaskDocumentItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemTaskDocumentItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from item_task_document_item.
    return (ItemTaskDocumentItemBinding)bind(component, view, R.layout.item_task_document_item);
  }
}
