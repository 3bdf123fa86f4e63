/*
 * Draws a horizontal level bar inside the view's padding. setLevel clamps the value and asks for a
 * redraw. onDraw first fills the whole track dark gray, then covers a share of it, from the left
 * edge, equal to the level. The height comes from a dp setting converted by screen density, and
 * the width is left to the parent.
 */
package com.bravaren.controls.vumeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal level meter: a bar whose length follows the level (0 to 1), green up to 60%,
 * yellow up to 85% and red above.
 */
public class VUMeter extends View {

    private float level = 0f;
    private int vuMeterHeightDp = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VUMeter(Context context) {
        this(context, null);
    }

    public VUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Height of the bar in dp. */
    public void setVuMeterHeight(int heightDp) {
        this.vuMeterHeightDp = heightDp;
        requestLayout();
    }

    /** Level from 0 to 1; values outside are clamped. */
    public void setLevel(float level) {
        // For example, 1.3 is stored as 1 and -0.2 as 0; postInvalidate lets the level be set from
        // a thread other than the UI thread.
        this.level = Math.max(0f, Math.min(1f, level));
        postInvalidate();
    }

    public float getLevel() {
        return level;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 20 dp at density 2 with 4 px of padding top and bottom gives 48 px, which
        // resolveSize then fits to the parent's limit.
        int height = (int) (vuMeterHeightDp * getResources().getDisplayMetrics().density)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, left + width, bottom, paint);
        // At zero only the gray track shows.
        if (level <= 0f) {
            return;
        }
        // The comparisons are strict, so exactly 0.85 is yellow and exactly 0.6 is green.
        paint.setColor(level > 0.85f ? Color.RED : level > 0.6f ? Color.YELLOW : Color.GREEN);
        // For example, a 200 px track at level 0.5 fills up to left + 100.
        canvas.drawRect(left, top, left + width * level, bottom, paint);
    }
}
