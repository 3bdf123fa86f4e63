/*
 * Returns a view's alpha, scale, translation, rotation and animator settings to their defaults, so
 * a reused view starts without leftover animation state.
 */
package com.dornevan.recyclerview.animator.internal;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewHelper {

  public static void clear(View v) {
    ViewCompat.setAlpha(v, 1);
    ViewCompat.setScaleY(v, 1);
    ViewCompat.setScaleX(v, 1);
    ViewCompat.setTranslationY(v, 0);
    ViewCompat.setTranslationX(v, 0);
    ViewCompat.setRotation(v, 0);
    ViewCompat.setRotationY(v, 0);
    ViewCompat.setRotationX(v, 0);
    // Pivot returns to the centre by integer division: a measured height of 101 gives a pivot of
    // 50.
    ViewCompat.setPivotY(v, v.getMeasuredHeight() / 2);
    ViewCompat.setPivotX(v, v.getMeasuredWidth() / 2);
    ViewCompat.animate(v).setInterpolator(null).setStartDelay(0);
  }
}
