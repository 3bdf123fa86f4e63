/*
 * Declares the abstract binding for the task_detail_where_row_2 layout. A subclass constructor
 * passes in twelve views: five text views, four image views, two linear layouts and a plain click
 * view. They are stored in public final fields, so callers reach them without lookups. Two
 * bindable variables, a TaskDetailLocalItem and an OnItemListener, have getters here and abstract
 * setters. Inflate and bind overloads without a component use
 * DataBindingUtil.getDefaultComponent() and end in ViewDataBinding with the layout id.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalItem;

public abstract class TaskDetailWhereRow2Binding extends ViewDataBinding {
  @NonNull
  public final TextView address;

  @NonNull
  public final ImageView addressImage;

  @NonNull
  public final LinearLayout carinfoLayout;

  @NonNull
  public final View click;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final LinearLayout deletelayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView location;

  @NonNull
  public final ImageView locationTitleImage;

  @NonNull
  public final TextView position;

  @NonNull
  public final TextView postalCode;

  @NonNull
  public final TextView title;

  @Bindable
  protected TaskDetailLocalItem mTask;

  @Bindable
  protected OnItemListener mItemListener;

  /**
   * The views are assigned in parameter order. Several parameters share a type (five TextViews,
   * four ImageViews), so a caller swapping two of the same type still compiles but binds the wrong
   * view.
   */
  protected TaskDetailWhereRow2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView address, ImageView addressImage, LinearLayout carinfoLayout, View click,
      ImageView delete, LinearLayout deletelayout, ImageView image, TextView location,
      ImageView locationTitleImage, TextView position, TextView postalCode, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
        this.address = address;
        this.addressImage = addressImage;
        this.carinfoLayout = carinfoLayout;
        this.click = click;
        this.delete = delete;
        this.deletelayout = deletelayout;
        this.image = image;
        this.location = location;
        this.locationTitleImage = locationTitleImage;
        this.position = position;
        this.postalCode = postalCode;
        this.title = title;
  }

  /**
   * The getter returns mTask exactly as the subclass setter leaves it, and it is null until set.
   */
  public abstract void setTask(@Nullable TaskDetailLocalItem task);

  @Nullable
  public TaskDetailLocalItem getTask() {
    return mTask;
  }

  public abstract void setItemListener(@Nullable OnItemListener itemListener);

  public OnItemListener getItemListener() {
    return mItemListener;
  }

  @NonNull
  public static TaskDetailWhereRow2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TaskDetailWhereRow2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root, which may be null.
    return ViewDataBinding.<TaskDetailWhereRow2Binding>inflateInternal(inflater, R.layout.task_detail_where_row_2, root, attachToRoot, component);
  }

  @NonNull
  public static TaskDetailWhereRow2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TaskDetailWhereRow2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout params from one.
    return ViewDataBinding.<TaskDetailWhereRow2Binding>inflateInternal(inflater, R.layout.task_detail_where_row_2, null, false, component);
  }

  public static TaskDetailWhereRow2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TaskDetailWhereRow2Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from task_detail_where_row_2.
    return (TaskDetailWhereRow2Binding)bind(component, view, R.layout.task_detail_where_row_2);
  }
}
