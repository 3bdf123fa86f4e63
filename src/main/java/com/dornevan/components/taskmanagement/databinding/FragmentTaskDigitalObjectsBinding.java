/*
 * Gives callers typed access to the attachments page's SwipeRefreshLayout and RecyclerView, and
 * provides the static ways to obtain that binding. Each inflate overload ends in inflateInternal
 * with the fragment_task_digital_objects layout id. Each bind overload wraps an existing view of
 * that layout. The plain overloads only add the default binding component. Since nothing is bound
 * from data, filling the list and reacting to refresh happen through these two fields.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dornevan.components.taskmanagement.R;

/**
 * Binding for the task attachments page: a refreshable list. It declares no variables.
 */
public abstract class FragmentTaskDigitalObjectsBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  /**
   * _localFieldCount is the number of observable fields the binding tracks; the subclass passes 0.
   */
  protected FragmentTaskDigitalObjectsBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @NonNull
  public static FragmentTaskDigitalObjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view is
    // returned unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskDigitalObjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskDigitalObjectsBinding>inflateInternal(inflater, R.layout.fragment_task_digital_objects, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskDigitalObjectsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskDigitalObjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the XML layout parameters of the root view are not applied until the view is
    // added somewhere.
    return ViewDataBinding.<FragmentTaskDigitalObjectsBinding>inflateInternal(inflater, R.layout.fragment_task_digital_objects, null, false, component);
  }

  public static FragmentTaskDigitalObjectsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskDigitalObjectsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTaskDigitalObjectsBinding)bind(component, view, R.layout.fragment_task_digital_objects);
  }
}
