/*
 * Draws a rounded grey track, a rounded accent-coloured bar covering the given percentage of the
 * width, and the value as centred text. setPercentage clamps the value and invalidates, so onDraw
 * repaints with the stored number. onMeasure asks for enough room for the text.
 */
package com.bravaren;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jaredrummler.cyanea.Cyanea;

/**
 * A horizontal bar showing a percentage from 0 to 100, with the value written over it. Values
 * outside that range are clamped.
 */
public class PercentageIndicator extends View {

    private int percentage = 0;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public PercentageIndicator(Context context) {
        this(context, null);
    }

    public PercentageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundPaint.setColor(Color.LTGRAY);
        // The accent colour is read only once, here, so an existing view keeps the colour it was
        // built with.
        barPaint.setColor(Cyanea.getInstance().getAccent());
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                context.getResources().getDisplayMetrics()));
    }

    public void setPercentage(int percentage) {
        this.percentage = Math.max(0, Math.min(100, percentage));
        invalidate();
    }

    public int getPercentage() {
        return percentage;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is 1.6 times the text size plus vertical padding; 12 sp at a scaled
        // density of 2 is 24 px, which gives 38 px before padding.
        int minHeight = (int) (textPaint.getTextSize() * 1.6f) + getPaddingTop() + getPaddingBottom();
        // The wanted width is three times the width of the widest text, "100%", plus horizontal
        // padding; resolveSize then honours an exact or at-most size from the parent.
        int minWidth = (int) (textPaint.measureText("100%") * 3) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(minWidth, widthMeasureSpec), resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The corner radius is a quarter of the content height, for example 10 px for a bar 40 px
        // tall.
        float radius = (bottom - top) / 4f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
        // The bar end is proportional: with 200 px of content width and 35 percent, the bar spans
        // 70 px from the left edge.
        rect.set(left, top, left + (right - left) * percentage / 100f, bottom);
        canvas.drawRoundRect(rect, radius, radius, barPaint);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // until the glyphs sit vertically centred.
        float y = (top + bottom) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(percentage + "%", (left + right) / 2f, y, textPaint);
    }
}
