package com.bravaren.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The application's toast.
 */
public final class QToast {

    private QToast() {
    }

    /**
     * Same as Toast.makeText; the caller shows it.
     *
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static Toast makeQText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
