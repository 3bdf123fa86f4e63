/*
 * Holds public references to the views of the task_detail_where_row layout and supplies static
 * inflate and bind factories that produce a binding for it. The constructor only stores the views
 * it receives. Every factory funnels into ViewDataBinding.inflateInternal or ViewDataBinding.bind
 * with this layout id, using DataBindingUtil's default component when none is given. The layout
 * declares no variables, so there are no data fields or setters.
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

public abstract class TaskDetailWhereRowBinding extends ViewDataBinding {
  @NonNull
  public final TextView address;

  @NonNull
  public final LinearLayout carinfoLayout;

  @NonNull
  public final ImageView delete;

  @NonNull
  public final LinearLayout deletelayout;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView location;

  @NonNull
  public final TextView locationTitle;

  @NonNull
  public final TextView position;

  @NonNull
  public final TextView postalCode;

  @NonNull
  public final TextView title;

  /**
   * Takes views in the order a subclass casts them from its bindings array; swapping two arguments
   * of the same type would silently cross the fields.
   */
  protected TaskDetailWhereRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView address, LinearLayout carinfoLayout, ImageView delete, LinearLayout deletelayout,
      ImageView image, TextView location, TextView locationTitle, TextView position,
      TextView postalCode, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.address = address;
    this.carinfoLayout = carinfoLayout;
    this.delete = delete;
    this.deletelayout = deletelayout;
    this.image = image;
    this.location = location;
    this.locationTitle = locationTitle;
    this.position = position;
    this.postalCode = postalCode;
    this.title = title;
  }

  @NonNull
  public static TaskDetailWhereRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated row is added to root or only sized against it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDetailWhereRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TaskDetailWhereRowBinding>inflateInternal(inflater, R.layout.task_detail_where_row, root, attachToRoot, component);
  }

  @NonNull
  public static TaskDetailWhereRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDetailWhereRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attach, so no parent layout parameters are applied to the
    // root.
    return ViewDataBinding.<TaskDetailWhereRowBinding>inflateInternal(inflater, R.layout.task_detail_where_row, null, false, component);
  }

  @NonNull
  public static TaskDetailWhereRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TaskDetailWhereRowBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from task_detail_where_row.
    return (TaskDetailWhereRowBinding)bind(component, view, R.layout.task_detail_where_row);
  }
}
