/*
 * Declares the binding for item_attachment_title, a row exposing the documents title and the add
 * icon. Three bindable properties, a click handler, the attachment item and an edit flag, live in
 * protected fields that the getters return. The setters are abstract, so storing a value is left
 * to the concrete binding. Instances come from the static inflate and bind overloads for this
 * layout.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.fragments.task.view.TaskDetailDigitalObjectFragment2.AttachmentItem;

/**
 * Base binding for an attachment title row: the title text and the add icon, driven by handler, item and canEdit.
 */
public abstract class ItemAttachmentTitleBinding extends ViewDataBinding {
  @NonNull
  public final ImageView addDigitalObject;

  @NonNull
  public final TextView documentstitle;

  @Bindable
  protected OnItemListener mHandler;

  @Bindable
  protected AttachmentItem mItem;

  /**
   * A boxed Boolean, so it is null until set and readers must allow for that.
   */
  @Bindable
  protected Boolean mCanEdit;

  protected ItemAttachmentTitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView addDigitalObject,
      TextView documentstitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addDigitalObject = addDigitalObject;
    this.documentstitle = documentstitle;
  }

  /**
   * Abstract, so each concrete binding decides how a new value reaches mHandler and the views.
   */
  public abstract void setHandler(@Nullable OnItemListener handler);

  @Nullable
  public OnItemListener getHandler() {
    return mHandler;
  }

  public abstract void setItem(@Nullable AttachmentItem item);

  @Nullable
  public AttachmentItem getItem() {
    return mItem;
  }

  public abstract void setCanEdit(@Nullable Boolean canEdit);

  @Nullable
  public Boolean getCanEdit() {
    return mCanEdit;
  }

  @NonNull
  public static ItemAttachmentTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAttachmentTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemAttachmentTitleBinding>inflateInternal(inflater, R.layout.item_attachment_title, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAttachmentTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAttachmentTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAttachmentTitleBinding>inflateInternal(inflater, R.layout.item_attachment_title, null, false, component);
  }

  public static ItemAttachmentTitleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAttachmentTitleBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the general binding for the layout id, so the result is cast to
    // this type.
    return (ItemAttachmentTitleBinding)bind(component, view, R.layout.item_attachment_title);
  }
}
