/*
 * Draws one day cell of a month grid: a background rectangle whose color marks selected, weekend
 * or ordinary days, the day number, and either up to two colored task bars with a "+N" badge or a
 * single count badge. Cell state comes through setText, while setSupplier provides the item source
 * and a three-string parameter array. Both must be called before the first draw, because onDraw
 * reads mParams and mSupplier without checks. Colors come from the Cyanea theme and from each
 * item, and the shared paints are recolored on every draw.
 */
package com.dornevan.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.calendar.ICalendarSupplier;
import com.dornevan.calendar.R;
import com.dornevan.calendar.dal.ICalendarItem;
import com.dornevan.utils.ColorUtils;

public class DayView extends View {

    private static final String LOG_TAG = "DayView";
    private static final boolean DBG = false;

    private Context ctx;

    private int mColorText;
    /**
     * Badge fill, set once from the theme's primary color at construction.
     */
    private Paint quatenusBrush;
    /**
     * Paint for badge and task-bar labels; onDraw sets its color per item and resets it to white
     * at the start of each draw.
     */
    private Paint mQuatenusTextPaint;

    /**
     * Reused for the cell background and then for each task bar, so its color is reassigned before
     * every rectangle.
     */
    private Paint rectangleBrush;
    private Paint mTextPaint;

    private int mDay;
    private boolean mIsWeekend;
    private boolean mIsSelectedDay;

    private int titleDim ;
    private int paddingTop;

    private int taskLineHeight;
    private int taskLinePaddintTop;
    private int taskLinePadding;
    private int moreItemsWidth;
    private int moreItemsPaddingTop;
    private int moreItemsMargin;
    private int moreItemsHeigth;
    private int moreItemsTextMargin;
    private int marginTitle;

    private int gridWidth;
    private int taskFontForMeasureSizeDim;
    private ICalendarSupplier mSupplier;
    /**
     * Index 0 holds the day-number text, which is both drawn and parsed; indices 2, 1 and 0 are
     * passed in that order to the supplier lookups.
     */
    private String[] mParams;
    private boolean mShowTasksInCell;

    public boolean isSelectedDay() {
        return mIsSelectedDay;
    }

    /**
     * Only stores the flag; the cell shows it on its next draw, which setText triggers through
     * postInvalidate.
     */
    public void setSelectedDay(boolean mIsSelectedDay) {
        this.mIsSelectedDay = mIsSelectedDay;
    }

    public DayView(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        initDayView();
    }

    public DayView(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        this.ctx = ctx;
        initDayView();
    }

    /**
     * Reads all cell metrics from dimension resources, truncated to whole pixels, and prepares the
     * paints.
     */
    private final void initDayView() {
        mDay = 1;
        gridWidth = (int)getResources().getDimension(R.dimen.cal_grid_width);
        titleDim = (int)getResources().getDimension(R.dimen.cal_day_title);
        marginTitle = (int)getResources().getDimension(R.dimen.cal_margin_title);
        moreItemsWidth = (int)getResources().getDimension(R.dimen.cal_more_items_width);
        moreItemsPaddingTop = (int)getResources().getDimension(R.dimen.cal_more_items_padding_top);
        moreItemsHeigth = (int)getResources().getDimension(R.dimen.cal_more_items_heigth);
        moreItemsMargin = (int)getResources().getDimension(R.dimen.cal_more_items_margin);
        moreItemsTextMargin = (int)getResources().getDimension(R.dimen.cal_more_items_text_margin);
        paddingTop = (int)getResources().getDimension(R.dimen.cal_padding_top);
        taskLineHeight = (int) getResources().getDimension(R.dimen.cal_task_line_heigth);
        taskLinePaddintTop = (int) getResources().getDimension(R.dimen.cal_task_line_padding_top);
        taskLinePadding = (int) getResources().getDimension(R.dimen.cal_task_padding);
        taskFontForMeasureSizeDim = (int) getResources().getDimension(R.dimen.cal_task_font_for_measure);

        rectangleBrush = new Paint();
        rectangleBrush.setARGB(255, 255, 0, 0);

        quatenusBrush = new Paint();
        quatenusBrush.setColor(Cyanea.getInstance().getPrimary());

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // Provisional size and color; setText replaces both with titleDim and the caller's color.
        mTextPaint.setColor(ColorUtils.contrastColor(quatenusBrush.getColor()));
        mTextPaint.setTextAlign(Align.CENTER);
        mTextPaint.setTextSize(taskFontForMeasureSizeDim);
        Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        mTextPaint.setTypeface(tf);

        mQuatenusTextPaint = new Paint();
        mQuatenusTextPaint.setAntiAlias(true);
        mQuatenusTextPaint.setColor(Color.WHITE);
        mQuatenusTextPaint.setTextAlign(Align.CENTER);
        tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        mQuatenusTextPaint.setTypeface(tf);

        setPadding(3, paddingTop, 3, 3);
    }

    /**
     * Updates cell state and schedules a redraw through postInvalidate, which works from any
     * thread; no relayout is requested because the measured height does not depend on these
     * values.
     */
    public void setText(int day,int textColor, boolean isWeekend, boolean isSelectedDay,boolean showTasksInCell) {
        mDay = day;
        mTextPaint.setTextSize(titleDim);
        mColorText = textColor;
        mTextPaint.setColor(textColor);
        // Badge and bar labels are drawn two pixels smaller than the day number.
        mQuatenusTextPaint.setTextSize(titleDim - 2);
        mIsWeekend = isWeekend;
        mIsSelectedDay = isSelectedDay;
        mShowTasksInCell = showTasksInCell;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at six times the measuring font size, e.g. 12 px gives 72 px, however
        // many items the day has.
        int desiredHeight = taskFontForMeasureSizeDim * 6;
        log("onMeasure:" + mDay + ":" + desiredHeight);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int curWidth = getWidth();
        log("onDraw:" + curWidth);

        // Restores both text colors, since a previous draw may have changed them for a selected
        // day or for item labels.
        mTextPaint.setColor(mColorText);
        mQuatenusTextPaint.setColor(Color.WHITE);

        // Selection takes precedence over weekend; the day number then gets a color that contrasts
        // with the accent fill.
        if (mIsSelectedDay){
            rectangleBrush.setColor(Cyanea.getInstance().getAccent());
            mTextPaint.setColor(ColorUtils.contrastColor(rectangleBrush.getColor()));
        }else if (mIsWeekend) {
            rectangleBrush.setColor(Color.LTGRAY);
        } else {
            rectangleBrush.setColor(Color.WHITE);
        }

        // Left and top are inset by gridWidth, right and bottom by 2 px, leaving uncovered strips
        // between neighboring cells.
        canvas.drawRect(gridWidth, gridWidth, getWidth() - 2, getHeight() - 2, rectangleBrush);

        // The baseline is at the top padding, so the number sits inside the padding band at the
        // top of the cell.
        canvas.drawText(mParams[0], marginTitle, getPaddingTop(), mTextPaint);

        // Integer.valueOf throws NumberFormatException if any of the three parameters is not a
        // decimal integer.
        int count = mSupplier.getItemsCountForDay(Integer.valueOf(mParams[2]), Integer.valueOf(mParams[1]), Integer.valueOf(mParams[0]));
        log(Integer.valueOf(mParams[0]) + ":" + count);
        if (mShowTasksInCell) {
            // Only two bars fit, so the badge counts the rest: five items show "+3".
            if (count > 2) {
                canvas.drawRect(curWidth - moreItemsWidth, gridWidth, curWidth - moreItemsMargin - gridWidth, moreItemsHeigth, quatenusBrush);
                canvas.drawText("+" + (count - 2), curWidth - moreItemsTextMargin, getPaddingTop() + moreItemsPaddingTop, mQuatenusTextPaint);
            }

            if (count > 0) {
                ICalendarItem item = mSupplier.getItem(Integer.valueOf(mParams[2]), Integer.valueOf(mParams[1]), Integer.valueOf(mParams[0]), 0);
                rectangleBrush.setColor(item.getColor());
                mQuatenusTextPaint.setColor(item.getTextColor());
                // The first bar runs from 2 px below the badge row down to one padding plus one
                // line height below it.
                canvas.drawRect(1, moreItemsHeigth + 2, curWidth - moreItemsMargin, moreItemsHeigth + taskLinePadding + taskLineHeight, rectangleBrush);
                canvas.drawText(mSupplier.getItem(Integer.valueOf(mParams[2]), Integer.valueOf(mParams[1]), Integer.valueOf(mParams[0]), 0).getLabel(), curWidth / 2, taskLinePaddintTop, mQuatenusTextPaint);
            }

            if (count > 1) {
                // The second bar starts one line height plus 4 px below the badge row and ends two
                // paddings plus two line heights below it; its label baseline moves down by one
                // padding plus one line height.
                ICalendarItem item2 = mSupplier.getItem(Integer.valueOf(mParams[2]), Integer.valueOf(mParams[1]), Integer.valueOf(mParams[0]), 1);
                rectangleBrush.setColor(item2.getColor());
                mQuatenusTextPaint.setColor(item2.getTextColor());
                canvas.drawRect(1, moreItemsHeigth + taskLineHeight + 4, curWidth - moreItemsMargin, moreItemsHeigth + taskLinePadding * 2 + taskLineHeight * 2, rectangleBrush);
                canvas.drawText(mSupplier.getItem(Integer.valueOf(mParams[2]), Integer.valueOf(mParams[1]), Integer.valueOf(mParams[0]), 1).getLabel(), curWidth / 2, taskLinePaddintTop + taskLinePadding + taskLineHeight, mQuatenusTextPaint);
            }
        }else if(count > 0) {
            canvas.drawRect(curWidth - moreItemsWidth, gridWidth, curWidth - moreItemsMargin - gridWidth, moreItemsHeigth, quatenusBrush);
            canvas.drawText("" + count, curWidth - moreItemsTextMargin, getPaddingTop() + moreItemsPaddingTop, mQuatenusTextPaint);
        }
    }

    /**
     * Height of the tight glyph bounds of text in the day-number paint, without the font's ascent
     * and descent spacing.
     */
    public int measureHeight(String text) {
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public void setSupplier(ICalendarSupplier mSupplier, String[] mParams) {
        this.mParams = mParams;
        this.mSupplier = mSupplier;
    }

    /**
     * Logs only when DBG is true, though callers still build the message string.
     */
    private void log(String txt) {
        if (DBG) Log.d(LOG_TAG, txt);
    }
}
