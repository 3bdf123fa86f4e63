/*
 * Declares the binding for fragment_task_view_locals and exposes its two views with ids: the
 * locations title and the RecyclerView of operation locals. Static inflate and bind overloads
 * create the concrete binding for this layout. The versions without a component pass
 * DataBindingUtil's default component on to the deprecated ones that take it.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevan.components.taskmanagement.R;

/**
 * Holds the views of fragment_task_view_locals that carry ids: the locations title and list.
 */
public abstract class FragmentTaskViewLocalsBinding extends ViewDataBinding {
  @NonNull
  public final TextView locationsTitle;

  /**
   * This is a RecyclerView, unlike the ListViews on the header and operation pages, so whoever
   * uses the binding must give it a layout manager and an adapter before it shows items.
   */
  @NonNull
  public final RecyclerView taskOperationLocalsRecycler;

  /**
   * Views arrive in the order title, then recycler, and the subclass constructor must keep that
   * order when it reads them from the bindings array.
   */
  protected FragmentTaskViewLocalsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView locationsTitle,
      RecyclerView taskOperationLocalsRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.locationsTitle = locationsTitle;
    this.taskOperationLocalsRecycler = taskOperationLocalsRecycler;
  }

  @NonNull
  public static FragmentTaskViewLocalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewLocalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskViewLocalsBinding>inflateInternal(inflater, R.layout.fragment_task_view_locals, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskViewLocalsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewLocalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the root comes back detached and its layout
    // params are left to the caller.
    return ViewDataBinding.<FragmentTaskViewLocalsBinding>inflateInternal(inflater, R.layout.fragment_task_view_locals, null, false, component);
  }

  public static FragmentTaskViewLocalsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskViewLocalsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTaskViewLocalsBinding)bind(component, view, R.layout.fragment_task_view_locals);
  }
}
