/*
 * Supplies the text children of a ViewSwitcher: each makeView call returns a new TextView whose
 * text sits at the top, centered horizontally.
 */
package com.dornevan.calendar.factory;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public class CalendarListTextSwitcherFactory implements ViewSwitcher.ViewFactory {

    private Context context;

    public CalendarListTextSwitcherFactory(Context ctx){
        context = ctx;
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        // This overload takes scaled pixels, so the size follows the user's font scale.
        textView.setTextSize(14);
        return textView;
    }
}
