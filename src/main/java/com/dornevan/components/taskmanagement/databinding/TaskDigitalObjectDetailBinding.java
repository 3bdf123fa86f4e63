/*
 * Declares the binding for the task_digital_object_detail layout: public fields for its click
 * area, error, MIME type and name views, plus two bindable variables, a TaskDigitalObject and an
 * OnItemListener. Setters are abstract so an implementing subclass decides how each change marks
 * views dirty, while getters return the stored fields. Static inflate and bind factories funnel
 * into ViewDataBinding with this layout id, using the default component when none is given.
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
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;

public abstract class TaskDigitalObjectDetailBinding extends ViewDataBinding {
  @NonNull
  public final View click;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextView mimeType;

  @NonNull
  public final TextView name;

  /**
   * Protected so the implementing subclass can assign it in its setter; it stays null until a
   * setter runs.
   */
  @Bindable
  protected TaskDigitalObject mDigitalObject;

  @Bindable
  protected OnItemListener mItemListener;

  protected TaskDigitalObjectDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View click, TextView error, TextView mimeType, TextView name) {
    super(_bindingComponent, _root, _localFieldCount);
    this.click = click;
    this.error = error;
    this.mimeType = mimeType;
    this.name = name;
  }

  /**
   * An implementation has to store the value in mDigitalObject, since getDigitalObject returns
   * only that field.
   */
  public abstract void setDigitalObject(@Nullable TaskDigitalObject digitalObject);

  @Nullable
  public TaskDigitalObject getDigitalObject() {
    return mDigitalObject;
  }

  /**
   * An implementation has to store the value in mItemListener, since getItemListener returns only
   * that field.
   */
  public abstract void setItemListener(@Nullable OnItemListener itemListener);

  @Nullable
  public OnItemListener getItemListener() {
    return mItemListener;
  }

  @NonNull
  public static TaskDigitalObjectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDigitalObjectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TaskDigitalObjectDetailBinding>inflateInternal(inflater, R.layout.task_digital_object_detail, root, attachToRoot, component);
  }

  @NonNull
  public static TaskDigitalObjectDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDigitalObjectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so no parent layout parameters apply.
    return ViewDataBinding.<TaskDigitalObjectDetailBinding>inflateInternal(inflater, R.layout.task_digital_object_detail, null, false, component);
  }

  @NonNull
  public static TaskDigitalObjectDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDigitalObjectDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from task_digital_object_detail.
    return (TaskDigitalObjectDetailBinding)bind(component, view, R.layout.task_digital_object_detail);
  }
}
