/*
 * Holds public references to the views of the task_detail_who_row layout, including a
 * PercentageIndicator, and supplies static inflate and bind factories for that layout. The
 * constructor only stores the views it is handed. All factories pass R.layout.task_detail_who_row
 * to ViewDataBinding, using the default component when none is supplied. The layout declares no
 * variables, so there are no data fields or setters.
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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;
import com.bravaren.PercentageIndicator;

public abstract class TaskDetailWhoRowBinding extends ViewDataBinding {
  @NonNull
  public final ImageView delete;

  @NonNull
  public final LinearLayout deletelayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final LinearLayout imageholder;

  @NonNull
  public final PercentageIndicator percIndicator;

  @NonNull
  public final TextView position;

  @NonNull
  public final TextView viewTaskStateTitle;

  @NonNull
  public final TextView viewUserInfo;

  @NonNull
  public final LinearLayout whenParentLayout;

  /**
   * Takes views in the order a subclass casts them from its bindings array; three LinearLayouts
   * and three TextViews are passed, so an order slip would not fail a type check.
   */
  protected TaskDetailWhoRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView delete, LinearLayout deletelayout, ImageView image, LinearLayout imageholder,
      PercentageIndicator percIndicator, TextView position, TextView viewTaskStateTitle,
      TextView viewUserInfo, LinearLayout whenParentLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.delete = delete;
    this.deletelayout = deletelayout;
    this.image = image;
    this.imageholder = imageholder;
    this.percIndicator = percIndicator;
    this.position = position;
    this.viewTaskStateTitle = viewTaskStateTitle;
    this.viewUserInfo = viewUserInfo;
    this.whenParentLayout = whenParentLayout;
  }

  @NonNull
  public static TaskDetailWhoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated row is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDetailWhoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TaskDetailWhoRowBinding>inflateInternal(inflater, R.layout.task_detail_who_row, root, attachToRoot, component);
  }

  @NonNull
  public static TaskDetailWhoRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDetailWhoRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached from any parent, so no parent layout parameters apply.
    return ViewDataBinding.<TaskDetailWhoRowBinding>inflateInternal(inflater, R.layout.task_detail_who_row, null, false, component);
  }

  @NonNull
  public static TaskDetailWhoRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDetailWhoRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from task_detail_who_row.
    return (TaskDetailWhoRowBinding)bind(component, view, R.layout.task_detail_who_row);
  }
}
