/*
 * LinearLayout subclass whose only addition is setColor, which paints the whole tile background
 * with a packed ARGB color int.
 */
package com.dornevan.components.taskmanagement.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class Tile extends LinearLayout {
    public Tile(Context context) {
        super(context);
    }

    public Tile(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }
}
