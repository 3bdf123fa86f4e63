/*
 * Declares the typed view fields for the fragment_task_view_comments layout, plus static factories
 * that either inflate that layout or bind an existing view tree to it. The three-argument inflate
 * and the one-argument inflate and bind pass the default binding component to their deprecated
 * overloads. Those overloads call ViewDataBinding's inflateInternal or bind with
 * R.layout.fragment_task_view_comments. Subclasses fill the six fields through the protected
 * constructor.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;

public abstract class FragmentTaskViewCommentsBinding extends ViewDataBinding {
  @NonNull
  public final TextView nocommentstitle;

  @NonNull
  public final ListView tasknotes;

  @NonNull
  public final ListView taskusercomments;

  @NonNull
  public final AppCompatImageView taskusercommentsReload;

  @NonNull
  public final ProgressBar taskusercommentsReloadProgressbar;

  @NonNull
  public final TextView title;

  /**
   * _localFieldCount is passed to ViewDataBinding as the number of observable local fields to
   * track. The six views are stored as is and never reassigned.
   */
  protected FragmentTaskViewCommentsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nocommentstitle, ListView tasknotes, ListView taskusercomments,
      AppCompatImageView taskusercommentsReload, ProgressBar taskusercommentsReloadProgressbar,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nocommentstitle = nocommentstitle;
    this.tasknotes = tasknotes;
    this.taskusercomments = taskusercomments;
    this.taskusercommentsReload = taskusercommentsReload;
    this.taskusercommentsReloadProgressbar = taskusercommentsReloadProgressbar;
    this.title = title;
  }

  @NonNull
  public static FragmentTaskViewCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, which may be null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false and root is non-null, root supplies only layout parameters and
    // the new tree is not added to it.
    return ViewDataBinding.<FragmentTaskViewCommentsBinding>inflateInternal(inflater, R.layout.fragment_task_view_comments, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskViewCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskViewCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and false inflates a standalone tree, so layout parameters from a
    // parent are not applied.
    return ViewDataBinding.<FragmentTaskViewCommentsBinding>inflateInternal(inflater, R.layout.fragment_task_view_comments, null, false, component);
  }

  public static FragmentTaskViewCommentsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskViewCommentsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_task_view_comments; the layout id lets
    // the lookup pick the matching binding class.
    return (FragmentTaskViewCommentsBinding)bind(component, view, R.layout.fragment_task_view_comments);
  }
}
