/*
 * Provides typed access to the locals editor's photo-adding controls and list, plus static
 * factories for fragment_task_edit_locals. Inflating goes through inflateInternal with that layout
 * id, and attaching to an existing view goes through bind. In both cases the non-deprecated
 * overloads pass the default binding component, and the deprecated ones let a caller supply its
 * own. With no bindable state, any listeners or adapters go onto these fields directly.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevan.components.taskmanagement.R;

/**
 * Holds the views of fragment_task_edit_locals that carry ids and are reached through the binding.
 */
public abstract class FragmentTaskEditLocalsBinding extends ViewDataBinding {
  @NonNull
  public final ImageView addPhotoToLocal;

  @NonNull
  public final LinearLayout addPhotoToLocalLayout;

  @NonNull
  public final RecyclerView taskOperationLocalsRecyclerEdit;

  /**
   * The views arrive as ImageView, LinearLayout and RecyclerView; the subclass passes slots 1, 2
   * and 3 in that order.
   */
  protected FragmentTaskEditLocalsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView addPhotoToLocal,
      LinearLayout addPhotoToLocalLayout,
      RecyclerView taskOperationLocalsRecyclerEdit) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addPhotoToLocal = addPhotoToLocal;
    this.addPhotoToLocalLayout = addPhotoToLocalLayout;
    this.taskOperationLocalsRecyclerEdit = taskOperationLocalsRecyclerEdit;
  }

  @NonNull
  public static FragmentTaskEditLocalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskEditLocalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated root is added to root immediately; with false, root only
    // lends its layout parameters.
    return ViewDataBinding.<FragmentTaskEditLocalsBinding>inflateInternal(inflater, R.layout.fragment_task_edit_locals, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskEditLocalsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskEditLocalsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTaskEditLocalsBinding>inflateInternal(inflater, R.layout.fragment_task_edit_locals, null, false, component);
  }

  /**
   * Wraps an already inflated fragment_task_edit_locals view rather than inflating a new one.
   */
  public static FragmentTaskEditLocalsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskEditLocalsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentTaskEditLocalsBinding)bind(component, view, R.layout.fragment_task_edit_locals);
  }
}
