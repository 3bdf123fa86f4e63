/*
 * Declares the binding for fragment_task_view_operation and exposes its three views with ids: the
 * dates list, the resources list and the title shown for an empty resources list. The static
 * inflate and bind overloads return the concrete binding for this layout. The ones without a
 * component forward DataBindingUtil's default component to the deprecated ones.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

/**
 * Binding for the task operation page: the dates list, the resources list and the empty-resources title. It declares no variables.
 */
public abstract class FragmentTaskViewOperationBinding extends ViewDataBinding {
  @NonNull
  public final TextView noresourcestitle;

  @NonNull
  public final ListView taskoperationdate;

  @NonNull
  public final ListView taskoperationresources;

  /**
   * Parameters come in field-name order (noresourcestitle, taskoperationdate,
   * taskoperationresources), which differs from the slot order of the layout's id table, so
   * subclasses must map each slot to the right parameter.
   */
  protected FragmentTaskViewOperationBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView noresourcestitle, ListView taskoperationdate, ListView taskoperationresources) {
    super(_bindingComponent, _root, _localFieldCount);
    this.noresourcestitle = noresourcestitle;
    this.taskoperationdate = taskoperationdate;
    this.taskoperationresources = taskoperationresources;
  }

  @NonNull
  public static FragmentTaskViewOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated root is added to root; with false, root only supplies
    // its layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskViewOperationBinding>inflateInternal(inflater, R.layout.fragment_task_view_operation, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskViewOperationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewOperationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskViewOperationBinding>inflateInternal(inflater, R.layout.fragment_task_view_operation, null, false, component);
  }

  public static FragmentTaskViewOperationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskViewOperationBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the general binding for the layout id, hence the cast.
    return (FragmentTaskViewOperationBinding)bind(component, view, R.layout.fragment_task_view_operation);
  }
}
