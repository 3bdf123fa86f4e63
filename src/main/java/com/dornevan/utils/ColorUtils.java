package com.dornevan.utils;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.jaredrummler.cyanea.Cyanea;

/**
 * Colour helpers.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /** A drawable filled with the current theme's primary colour, e.g. for an action bar. */
    public static Drawable convertCyaneaToDrawable() {
        return new ColorDrawable(Cyanea.getInstance().getPrimary());
    }
}
