/*
 * Draws one line of text centered horizontally and vertically, sized from the day-title dimension.
 * Its height comes from measuring a fixed sample string rather than the current text, so the
 * header keeps the same height whatever it shows.
 */
package com.dornevan.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.dornevan.calendar.R;

public class DayHeaderView extends View {

    private static final String LOG_TAG = "DayView";
    private static final boolean DBG = false;

    private Paint mTextPaint;

    private int titleDim ;
    private String mText;

    public DayHeaderView(Context ctx) {
        super(ctx);
        initDayView();
    }

    public DayHeaderView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        initDayView();
    }

    private final void initDayView() {
        // Truncated to whole pixels and applied to the paint only when setText runs, so draws
        // before that use the paint's default size.
        titleDim = (int)getResources().getDimension(R.dimen.cal_day_title);
        mText = "";
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Align.CENTER);

        setPadding(3, 20, 3, 0);
    }

    /**
     * Sets size and color together and requests both layout and redraw, because the measured
     * height depends on the paint's text size.
     */
    public void setText(String text,int textColor) {
        mText = text;
        mTextPaint.setTextSize(titleDim);
        mTextPaint.setColor(textColor);

        requestLayout();
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

        int desiredHeight = 0;

        log("onMeasure:" + mText + ":");

        // A fixed sample string is measured so the height does not change with mText.
        desiredHeight = measureHeight("ÇÊM");

        // Adds a quarter of the top padding: with the padding of 20 this is 5, so sample bounds 30
        // px tall give a height of 35.
        desiredHeight = desiredHeight + getPaddingTop() / 4;

        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int xCorr = canvas.getWidth() / 2;
        int yCorr = canvas.getHeight() / 2;
        // Ascent is negative, so subtracting the mean of descent and ascent lowers the baseline
        // until the glyphs are centered: height 40, ascent -12 and descent 4 give 20 + 4 = 24.
        int baselineCorr = (int)(yCorr - ((mTextPaint.descent() + mTextPaint.ascent()) / 2));
        canvas.drawText(mText, xCorr, baselineCorr, mTextPaint);
    }

    public int measureHeight(String text) {
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    private void log(String txt) {
        if (DBG) Log.d(LOG_TAG, txt);
    }
}
