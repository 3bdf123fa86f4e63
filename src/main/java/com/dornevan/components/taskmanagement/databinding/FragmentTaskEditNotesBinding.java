/*
 * Holds typed references to the views of the fragment_task_edit_notes layout, among them an
 * EditText, a ListView, two AutoTextColorButton instances, an AutoCompleteCommentUserTextView and
 * a VUMeter, and offers static factories that create the binding. Every inflate overload ends in
 * ViewDataBinding.inflateInternal and every bind overload ends in ViewDataBinding.bind, both with
 * that one layout id; the shorter forms fill in DataBindingUtil.getDefaultComponent() as the
 * component. Concrete subclasses in this package pass the views they find to the protected
 * constructor, which stores each in a final field, so a field keeps the same view for the
 * binding's whole life.
 */
package com.dornevan.components.taskmanagement.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.view.AutoCompleteCommentUserTextView;
import com.dornevan.view.AutoTextColorButton;
import com.bravaren.controls.vumeter.VUMeter;

public abstract class FragmentTaskEditNotesBinding extends ViewDataBinding {
  @NonNull
  public final ImageView addComment;

  @NonNull
  public final TextView commentsTitle;

  @NonNull
  public final TextView nocommentstitle;

  @NonNull
  public final EditText notes;

  @NonNull
  public final TextView recordAudioExceededDurationMessage;

  @NonNull
  public final LinearLayout recordAudioLayout;

  @NonNull
  public final ImageView recordButton;

  @NonNull
  public final TextView recordMessage;

  @NonNull
  public final LinearLayout recordedLayout;

  @NonNull
  public final ImageView speakIcon;

  @NonNull
  public final AutoTextColorButton tasknewcommentcancel;

  @NonNull
  public final LinearLayout tasknewcommentlayout;

  @NonNull
  public final AutoTextColorButton tasknewcommentok;

  @NonNull
  public final AutoCompleteCommentUserTextView tasknewcommenttext;

  @NonNull
  public final ListView taskusercomments;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout vuLayout;

  @NonNull
  public final VUMeter vumeter;

  /**
   * Subclasses must pass the views in exactly this order. Several neighbours share a type (three
   * ImageViews, four LinearLayouts, five TextViews), so a swapped pair still compiles but leaves
   * two fields pointing at each other's views.
   */
  protected FragmentTaskEditNotesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView addComment, TextView commentsTitle, TextView nocommentstitle, EditText notes,
      TextView recordAudioExceededDurationMessage, LinearLayout recordAudioLayout,
      ImageView recordButton, TextView recordMessage, LinearLayout recordedLayout,
      ImageView speakIcon, AutoTextColorButton tasknewcommentcancel,
      LinearLayout tasknewcommentlayout, AutoTextColorButton tasknewcommentok,
      AutoCompleteCommentUserTextView tasknewcommenttext, ListView taskusercomments, TextView title,
      LinearLayout vuLayout, VUMeter vumeter) {
    // _localFieldCount sizes the base class's table of observed fields; both subclasses shown pass
    // 0, so this binding observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.addComment = addComment;
    this.commentsTitle = commentsTitle;
    this.nocommentstitle = nocommentstitle;
    this.notes = notes;
    this.recordAudioExceededDurationMessage = recordAudioExceededDurationMessage;
    this.recordAudioLayout = recordAudioLayout;
    this.recordButton = recordButton;
    this.recordMessage = recordMessage;
    this.recordedLayout = recordedLayout;
    this.speakIcon = speakIcon;
    this.tasknewcommentcancel = tasknewcommentcancel;
    this.tasknewcommentlayout = tasknewcommentlayout;
    this.tasknewcommentok = tasknewcommentok;
    this.tasknewcommenttext = tasknewcommenttext;
    this.taskusercomments = taskusercomments;
    this.title = title;
    this.vuLayout = vuLayout;
    this.vumeter = vumeter;
  }

  @NonNull
  public static FragmentTaskEditNotesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached and the caller must add it to a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTaskEditNotesBinding inflate(@NonNull LayoutInflater inflater,
      Object component) {
    // With a null parent the inflater builds no parent layout params for the root, so the root's
    // XML layout_width and layout_height are not applied at this point.
    return ViewDataBinding.<FragmentTaskEditNotesBinding>inflateInternal(inflater, R.layout.fragment_task_edit_notes, null, false, component);
  }

  @NonNull
  public static FragmentTaskEditNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentTaskEditNotesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, Object component) {
    // When attachToParent is true the root is added to parent at once; when false, parent only
    // supplies the layout params and the caller adds the root later.
    return ViewDataBinding.<FragmentTaskEditNotesBinding>inflateInternal(inflater, R.layout.fragment_task_edit_notes, parent, attachToParent, component);
  }

  public static FragmentTaskEditNotesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskEditNotesBinding bind(@NonNull View view, Object component) {
    // The view must be the root of an already inflated fragment_task_edit_notes layout; the cast
    // relies on the lookup returning a binding of this type for that layout id.
    return (FragmentTaskEditNotesBinding)bind(component, view, R.layout.fragment_task_edit_notes);
  }
}
