/*
 * Holds typed references to the views of the fragment_task_edit_operation layout, among them three
 * Spinners, two AppCompatButtons, a CheckBox, two PercentageIndicator widgets, two ProgressBars,
 * four AppCompatImageViews and a ListView, and offers static factories that create the binding.
 * Each inflate overload ends in ViewDataBinding.inflateInternal and each bind overload ends in
 * ViewDataBinding.bind, both with that layout id; the shorter forms fill in
 * DataBindingUtil.getDefaultComponent() as the component. A concrete subclass passes the found
 * views to the protected constructor, which stores each in a final field, so every field refers to
 * one view for the life of the binding.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.view.AutoTextColorButton;
import com.bravaren.PercentageIndicator;

/**
 * Callers get an instance only through inflate or bind, since the class is abstract and its
 * constructor is protected.
 */
public abstract class FragmentTaskEditOperationBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView addResource;

  @NonNull
  public final CheckBox allDayTask;

  @NonNull
  public final AppCompatButton btnFinishDate;

  @NonNull
  public final AppCompatButton btnStartDate;

  @NonNull
  public final Spinner devicespinner;

  @NonNull
  public final AppCompatImageView distributeWorkForce;

  @NonNull
  public final TextView estimatedTime;

  @NonNull
  public final TextView noresourcestitle;

  @NonNull
  public final LinearLayout operationheader;

  @NonNull
  public final LinearLayout operationlist;

  @NonNull
  public final PercentageIndicator percTaskIndicator;

  @NonNull
  public final PercentageIndicator percUserIndicator;

  @NonNull
  public final AppCompatImageView refreshDevicesIcon;

  @NonNull
  public final ProgressBar refreshDevicesProgress;

  @NonNull
  public final AppCompatImageView refreshUsersIcon;

  @NonNull
  public final ProgressBar refreshUsersProgress;

  @NonNull
  public final LinearLayout resourceeditor;

  @NonNull
  public final AppCompatTextView selectedUser;

  @NonNull
  public final Spinner statespinner;

  @NonNull
  public final AutoTextColorButton tasknewresourcecancel;

  @NonNull
  public final AutoTextColorButton tasknewresourceok;

  @NonNull
  public final ListView taskoperationresources;

  @NonNull
  public final TextView title;

  @NonNull
  public final Spinner userspinner;

  /**
   * The 24 views must arrive in this order. Many neighbours share a type (four
   * AppCompatImageViews, three Spinners, three LinearLayouts, three TextViews and pairs of
   * AppCompatButtons, PercentageIndicators, ProgressBars and AutoTextColorButtons), so swapping
   * two compiles silently and crosses the fields.
   */
  protected FragmentTaskEditOperationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView addResource, CheckBox allDayTask,
      AppCompatButton btnFinishDate, AppCompatButton btnStartDate, Spinner devicespinner,
      AppCompatImageView distributeWorkForce, TextView estimatedTime, TextView noresourcestitle,
      LinearLayout operationheader, LinearLayout operationlist, PercentageIndicator percTaskIndicator,
      PercentageIndicator percUserIndicator, AppCompatImageView refreshDevicesIcon,
      ProgressBar refreshDevicesProgress, AppCompatImageView refreshUsersIcon,
      ProgressBar refreshUsersProgress, LinearLayout resourceeditor, AppCompatTextView selectedUser,
      Spinner statespinner, AutoTextColorButton tasknewresourcecancel,
      AutoTextColorButton tasknewresourceok, ListView taskoperationresources, TextView title,
      Spinner userspinner) {
    // _localFieldCount tells the base class how many observable fields to track; it sets the size
    // of that table.
    super(_bindingComponent, _root, _localFieldCount);
    this.addResource = addResource;
    this.allDayTask = allDayTask;
    this.btnFinishDate = btnFinishDate;
    this.btnStartDate = btnStartDate;
    this.devicespinner = devicespinner;
    this.distributeWorkForce = distributeWorkForce;
    this.estimatedTime = estimatedTime;
    this.noresourcestitle = noresourcestitle;
    this.operationheader = operationheader;
    this.operationlist = operationlist;
    this.percTaskIndicator = percTaskIndicator;
    this.percUserIndicator = percUserIndicator;
    this.refreshDevicesIcon = refreshDevicesIcon;
    this.refreshDevicesProgress = refreshDevicesProgress;
    this.refreshUsersIcon = refreshUsersIcon;
    this.refreshUsersProgress = refreshUsersProgress;
    this.resourceeditor = resourceeditor;
    this.selectedUser = selectedUser;
    this.statespinner = statespinner;
    this.tasknewresourcecancel = tasknewresourcecancel;
    this.tasknewresourceok = tasknewresourceok;
    this.taskoperationresources = taskoperationresources;
    this.title = title;
    this.userspinner = userspinner;
  }

  @NonNull
  public static FragmentTaskEditOperationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must place the returned root in a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTaskEditOperationBinding inflate(@NonNull LayoutInflater inflater,
      Object component) {
    // A null parent means the root's XML layout attributes are not converted into layout params
    // during inflation.
    return ViewDataBinding.<FragmentTaskEditOperationBinding>inflateInternal(inflater, R.layout.fragment_task_edit_operation, null, false, component);
  }

  @NonNull
  public static FragmentTaskEditOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Same as the four-argument form, using the default binding component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTaskEditOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, Object component) {
    // If attachToParent is true the root is added to parent immediately; if false, parent only
    // supplies layout params and the root stays detached.
    return ViewDataBinding.<FragmentTaskEditOperationBinding>inflateInternal(inflater, R.layout.fragment_task_edit_operation, parent, attachToParent, component);
  }

  public static FragmentTaskEditOperationBinding bind(@NonNull View view) {
    // Wraps an existing view using the default binding component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskEditOperationBinding bind(@NonNull View view, Object component) {
    // The view must be the root of an inflated fragment_task_edit_operation layout; the cast
    // assumes the lookup yields this binding type for that layout id.
    return (FragmentTaskEditOperationBinding)bind(component, view, R.layout.fragment_task_edit_operation);
  }
}
