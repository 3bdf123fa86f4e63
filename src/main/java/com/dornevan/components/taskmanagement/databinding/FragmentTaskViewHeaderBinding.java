/*
 * Declares the binding type for fragment_task_view_header, whose only view with an id is the
 * header ListView exposed as taskheaderlist. Callers get an instance from inflate, which builds
 * the layout, or from bind, which wraps an existing view. The overloads without a component
 * forward DataBindingUtil's default component to the deprecated ones.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

/**
 * Binding for the task header page: the list of header items. It declares no variables.
 */
public abstract class FragmentTaskViewHeaderBinding extends ViewDataBinding {
  /**
   * Set once in the constructor and never replaced, so it stays the same ListView for the whole
   * life of the binding.
   */
  @NonNull
  public final ListView taskheaderlist;

  protected FragmentTaskViewHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount, ListView taskheaderlist) {
    super(_bindingComponent, _root, _localFieldCount);
    this.taskheaderlist = taskheaderlist;
  }

  @NonNull
  public static FragmentTaskViewHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated root is added to root; with false, root is used only to
    // build its layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskViewHeaderBinding>inflateInternal(inflater, R.layout.fragment_task_view_header, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskViewHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskViewHeaderBinding>inflateInternal(inflater, R.layout.fragment_task_view_header, null, false, component);
  }

  public static FragmentTaskViewHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskViewHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because ViewDataBinding.bind returns the general binding type for the
    // layout id.
    return (FragmentTaskViewHeaderBinding)bind(component, view, R.layout.fragment_task_view_header);
  }
}
