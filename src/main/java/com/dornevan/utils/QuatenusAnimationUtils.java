/*
 * Loads the platform's stock fade-in and fade-out animations for a context, for callers to start
 * on their views.
 */
package com.dornevan.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Animation helpers.
 */
public final class QuatenusAnimationUtils {

    private QuatenusAnimationUtils() {
    }

    /**
     * Each call inflates a new Animation from the platform resource.
     */
    public static Animation fadeInAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
    }

    public static Animation fadeOutAnimation(Context context) {
        return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
    }
}
