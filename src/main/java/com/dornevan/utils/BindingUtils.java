package com.dornevan.utils;

import android.view.View;

/**
 * Helpers the generated bindings call from their binding expressions.
 */
public class BindingUtils {

    /**
     * Shows v when visible is true, otherwise removes it from the layout (GONE).
     */
    public static void setVisibility(View v, boolean visible) {
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
