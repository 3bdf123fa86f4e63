/*
 * A view that draws an archive watermark once it is given a parent layout and while archived is
 * true, which is the default. The mark is a translucent red dashed rounded frame inset from the
 * parent's measured size. The text, a string resource by default, is drawn tilted at the frame's
 * center. Setters trigger a redraw; setArchived uses invalidate, which must run on the UI thread,
 * while the others use postInvalidate, which may run from any thread.
 */
package com.dornevan.components.taskmanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornevan.components.taskmanagement.R;

public class Watermark extends View {

    private static final String LOG_TAG = "Watermark";
    private static final boolean DBG = false;
    private DashPathEffect dashPathEffect;
    private Paint mPaint;
    private RelativeLayout parentLayout;
    private String text;
    private Rect bounds;
    private RectF mainRect;
    private boolean archived = true;

    public Watermark(Context context) {
        super(context);
        init();
    }

    public Watermark(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Watermark(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Red at alpha 40 of 255, stroke 4 and text size 40 px; setColor later replaces the whole
        // ARGB value, including this alpha.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xffff0000);
        mPaint.setAlpha(40);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(40);

        this.setText(getContext().getString(R.string.quatenus));

        // Dashes 6 px on and 2 px off, starting at phase 1.
        dashPathEffect = new DashPathEffect(new float[]{6, 2}, 1);

        // Both rectangles are allocated once and reused by every onDraw pass, so drawing allocates
        // nothing.
        bounds = new Rect();
        mainRect = new RectF();
    }

    public void setColor(int argb) {
        mPaint.setColor(argb);
        postInvalidate();
    }

    public void setParentLayout(RelativeLayout parentLayout) {
        this.parentLayout = parentLayout;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        log("onDraw:start");
        // The geometry comes from the parent's measured size, so nothing is drawn until
        // setParentLayout is called.
        if (this.parentLayout == null)
            return;

        if (!archived)
            return;

        log("onDraw:step 1");

        // dashed outline for the frame
        mPaint.setPathEffect(dashPathEffect);
        mPaint.setStyle(Paint.Style.STROKE);

        canvas.save();
        {
            int parentHeight = parentLayout.getMeasuredHeight();
            int parentWidth = parentLayout.getMeasuredWidth();

            // Insets are 10% horizontally and 20% vertically: a 1000x500 parent gives left 100,
            // top 100, right 900 and bottom 400, an 800x300 frame centered at (500, 250).
            int mainRectLeft = (int) (parentWidth * 0.1);
            int mainRectTop = (int) (parentHeight * 0.2);
            int mainRectRight = parentWidth - mainRectLeft;
            int mainRectBottom = parentHeight - mainRectTop;

            int mainRectWidth = mainRectRight - mainRectLeft;
            int mainRectHeight = mainRectBottom - mainRectTop;

            mainRect.set(mainRectLeft, mainRectTop, mainRectLeft + mainRectWidth, mainRectTop + mainRectHeight);
            canvas.drawRoundRect(mainRect, 5, 5, mPaint);

            // The dash effect is cleared so the text fill is solid; the next onDraw sets it again
            // before the frame.
            mPaint.setPathEffect(null);

            // rotate from text center
            int centerX = mainRectLeft + mainRectWidth / 2;
            int centerY = mainRectTop + mainRectHeight / 2;
            // A tilt of 5 degrees about the frame center; the surrounding save and restore undo it
            // for later drawing.
            canvas.rotate(-5, centerX, centerY);

            // solid fill for the text
            mPaint.setStyle(Paint.Style.FILL);

            // The measured text bounds center the string: x is the center minus half the width,
            // and the baseline is the center plus half the height.
            mPaint.getTextBounds(text, 0, text.length(), bounds);

            canvas.drawText(text,
                    centerX - bounds.width() / 2,
                    centerY + bounds.height() / 2,
                    mPaint);
            log("onDraw:step2");
        }
        canvas.restore();
        log("onDraw:finish");
    }

    private void log(String msg) {
        // debug logging is disabled
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean isArchived) {
        this.archived = isArchived;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }
}
