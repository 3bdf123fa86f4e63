/*
 * Contract for view holders that animate themselves: the preAnimate methods set a holder's
 * starting state, and the animate methods run the add or remove animation with a listener for its
 * progress.
 */
package com.dornevan.recyclerview.animator.holder;

import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

public interface AnimateViewHolder {

  void preAnimateAddImpl(RecyclerView.ViewHolder holder);

  void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);

  void animateAddImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);

  void animateRemoveImpl(RecyclerView.ViewHolder holder, ViewPropertyAnimatorListener listener);
}
