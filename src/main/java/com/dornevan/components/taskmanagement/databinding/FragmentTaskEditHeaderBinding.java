/*
 * Gives typed access to the ten views of the task header editor and offers the static inflate and
 * bind entry points for fragment_task_edit_header. Each public overload substitutes the default
 * binding component and defers to a deprecated one, which calls inflateInternal or bind with the
 * layout id. Both header implementations fill these same fields, so callers see one shape
 * whichever one is built. With no bindable data, callers read and write the text fields, spinners,
 * toggle, colour image and percentage indicator directly.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;
import com.bravaren.PercentageIndicator;

/**
 * Binding for the task header editor, shared by the portrait and landscape layouts. It declares no variables.
 */
public abstract class FragmentTaskEditHeaderBinding extends ViewDataBinding {
  @NonNull
  public final PercentageIndicator percIndicator;

  @NonNull
  public final ImageView taskColor;

  @NonNull
  public final TextView taskContainer;

  @NonNull
  public final EditText taskDecription;

  @NonNull
  public final ToggleButton taskEnabled;

  @NonNull
  public final EditText taskInvoice;

  @NonNull
  public final TextView taskNumber;

  @NonNull
  public final Spinner taskPriority;

  @NonNull
  public final Spinner taskState;

  @NonNull
  public final Spinner taskType;

  /**
   * The subclass casts each view and passes it in this parameter order. The order must match, or a
   * view lands in a field of the same type unnoticed: swapping the three Spinners would still
   * compile but mix up type, priority and state.
   */
  protected FragmentTaskEditHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, PercentageIndicator percIndicator, ImageView taskColor, TextView taskContainer, EditText taskDecription, ToggleButton taskEnabled, EditText taskInvoice, TextView taskNumber, Spinner taskPriority, Spinner taskState, Spinner taskType) {
    super(_bindingComponent, _root, _localFieldCount);
    this.percIndicator = percIndicator;
    this.taskColor = taskColor;
    this.taskContainer = taskContainer;
    this.taskDecription = taskDecription;
    this.taskEnabled = taskEnabled;
    this.taskInvoice = taskInvoice;
    this.taskNumber = taskNumber;
    this.taskPriority = taskPriority;
    this.taskState = taskState;
    this.taskType = taskType;
  }

  @NonNull
  public static FragmentTaskEditHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskEditHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskEditHeaderBinding>inflateInternal(inflater, R.layout.fragment_task_edit_header, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskEditHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskEditHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned root view is detached and its XML layout
    // parameters are not applied.
    return ViewDataBinding.<FragmentTaskEditHeaderBinding>inflateInternal(inflater, R.layout.fragment_task_edit_header, null, false, component);
  }

  public static FragmentTaskEditHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskEditHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTaskEditHeaderBinding)bind(component, view, R.layout.fragment_task_edit_header);
  }
}
