/*
 * Creates the binding for fragment_task_view_empty, or attaches one to an existing view. The
 * inflate overloads inflate the layout through ViewDataBinding, and the bind overloads wrap a view
 * already inflated from it. The overloads without a component argument pass DataBindingUtil's
 * default component to their deprecated twins, which do the work.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

/**
 * Binding for the empty task page. It has no views with ids and declares no variables.
 */
public abstract class FragmentTaskViewEmptyBinding extends ViewDataBinding {
  protected FragmentTaskViewEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static FragmentTaskViewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskViewEmptyBinding>inflateInternal(inflater, R.layout.fragment_task_view_empty, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskViewEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the caller must add the root view to a
    // container itself, and no parent layout params are applied to it.
    return ViewDataBinding.<FragmentTaskViewEmptyBinding>inflateInternal(inflater, R.layout.fragment_task_view_empty, null, false, component);
  }

  public static FragmentTaskViewEmptyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskViewEmptyBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns a general ViewDataBinding for the given layout id, so the
    // result is cast to this type.
    return (FragmentTaskViewEmptyBinding)bind(component, view, R.layout.fragment_task_view_empty);
  }
}
