/*
 * Backs the month grid. The constructor builds one string per cell: closing days of the previous
 * month, every day of the given month, then days of the next month. It also picks a default
 * selected day. getView splits each string into a DayView, marks the selected cell and passes the
 * supplier so the cell can show items. Clicking a cell moves the highlight and reports the date to
 * the listener, and the same report is posted once after construction. Months are zero-based as in
 * Calendar.MONTH.
 */
package com.dornevan.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.calendar.ICalendarListener;
import com.dornevan.calendar.ICalendarSupplier;
import com.dornevan.calendar.R;
import com.dornevan.calendar.view.DayView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
    private static final boolean DBG = false;
    private static final String LOG_TAG = "GridCellAdapter";
    /**
     * Each entry is day#month#year#color#isWeekend, where month is zero-based, color is an ARGB
     * int and isWeekend is "true" or "false".
     */
    private final List<String> list;
    private final Context _context;

    /**
     * Today's day number, used to highlight today's cell and to reset cal's date in printMonth.
     */
    private final int currentDayOfMonth;
    private DayView gridcell;
    /**
     * The DayView currently highlighted. printMonth clears it, getView sets it to the cell
     * matching selectedDay, and selectDay replaces it.
     */
    private DayView selectedCell;


    int daysInMonth;
    int prevMonthDays;
    private ICalendarSupplier mCalendarSupplier;
    private ICalendarListener mCalendarListener;
    /**
     * Defaults to today when the given month is the current one, otherwise to day 1 of that month.
     * Callers may replace it through setSelectedDay.
     */
    private Calendar selectedDay;


    public Calendar getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(Calendar selectedDay) {
        this.selectedDay = selectedDay;
    }

    public GridCellAdapter(Context context, int textViewResourceId, int month, int year,
            ICalendarSupplier calendarSupplier, ICalendarListener calendarListener) {

        _context = context;
        list = new ArrayList<String>();

        this.mCalendarSupplier = calendarSupplier;

        this.mCalendarListener = calendarListener;

        // Print Month
        log("Month: " + month + " Year: " + year);
        Calendar calendar = Calendar.getInstance();
        currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar newCalendar;
        // The current month reuses the live calendar, keeping today's date. Any other month starts
        // from now and overwrites year, month and day, keeping the current time of day.
        if (month == calendar.get(Calendar.MONTH) && year == calendar.get(Calendar.YEAR)) //Current Month/Year
        {
            newCalendar = calendar;

        } else {
            newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.YEAR, year);
            newCalendar.set(Calendar.MONTH, month);
            newCalendar.set(Calendar.DAY_OF_MONTH, 1);
        }

        selectedDay = newCalendar;

        //Print new Month
        printMonth(month, year);

    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Prints Month
     *
     * @param mm  int month
     * @param yyy year
     */
    private void printMonth(int mm, int yyy) {

        // Cleared here; getView sets it again once it renders the cell that matches selectedDay.
        selectedCell = null;

        // The non-short-circuit & evaluates both sides; each compares against now in the default
        // zone.
        boolean isCurrentMonth = yyy == Calendar.getInstance(TimeZone.getDefault())
                .get(Calendar.YEAR) & mm == Calendar.getInstance(TimeZone.getDefault())
                .get(Calendar.MONTH);

        GregorianCalendar cal = new GregorianCalendar(yyy, mm, 1);
        daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // cal steps forward one month and then back two to read both neighbours with year
        // rollover. For a January grid, next is month 1 of the same year and previous is month 11
        // of the year before.
        cal.add(Calendar.MONTH, 1);
        int nextMonthInt = cal.get(Calendar.MONTH);
        int nextMonthYear = cal.get(Calendar.YEAR);

        cal.add(Calendar.MONTH, -2);

        int prevMonthInt = cal.get(Calendar.MONTH);
        int prevMonthYear = cal.get(Calendar.YEAR);

        // cal sits on the previous month here, so this is that month's length.
        int prevMonthNumDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        cal.add(Calendar.MONTH, 1);
        cal.set(Calendar.DATE, 1);
        // After moving back to the first of the given month, DAY_OF_WEEK minus one is the number
        // of leading cells, counted from Sunday. A month starting on Sunday gives 0 and one
        // starting on Saturday gives 6.
        int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;

        cal.set(Calendar.DATE, currentDayOfMonth); //Restore day

        for (int i = 0; i < currentWeekDay; i++) {
            // Example: a 30-day previous month and currentWeekDay 3 give the days 28, 29 and 30 in
            // order.
            String day = String.valueOf(prevMonthNumDays - currentWeekDay + i + 1);

            boolean isWeekend = isWeekend(Integer.valueOf(day), prevMonthInt, prevMonthYear);

            // Cells from a neighbouring month are WHITE on weekends and GRAY on other days.
            String themeData = day + "#" + prevMonthInt + "#" + prevMonthYear + "#" + (isWeekend ? Color.WHITE : Color.GRAY)  + "#" + isWeekend;
            list.add(themeData);
        }

        // Get current month data
        for (int i = 1; i <= daysInMonth; i++) {

            boolean isWeekend = isWeekend(i, mm, yyy);
            //Base data Day + Month + Year
            String themeData = String.valueOf(i) + "#" + mm + "#" + yyy + "#"
                    + (i == currentDayOfMonth && isCurrentMonth ?  Cyanea.getInstance().getAccent()
                    : Color.BLACK)  + "#" + isWeekend;
            list.add(themeData);
        }

        // Get remaining days from next month until the last week is complete
        for (int i = 0; i < list.size() % 7; i++) {

            // Next-month days are numbered from 1.
            String day = String.valueOf(i + 1);

            boolean isWeekend = isWeekend(Integer.valueOf(day), nextMonthInt, nextMonthYear);

            String themeData = day + "#" + nextMonthInt + "#" + nextMonthYear
             + "#"   + (isWeekend ? Color.WHITE: Color.GRAY)  + "#" + isWeekend;

            list.add(themeData);
        }

        // Delay The selection for this day
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // Posting defers this report until after the constructor returns and the caller
                // has installed the adapter. It then reports selectedDay as if it had been
                // clicked. new Handler() binds to the constructing thread's Looper, so the adapter
                // must be built on a Looper thread.
                mCalendarListener.onDateClicked(selectedDay.get(Calendar.YEAR), selectedDay.get(Calendar.MONTH), selectedDay.get(Calendar.DAY_OF_MONTH));
            }
        });


    }


    /**
     * Checks if the given day/month/year falls on a weekend
     *
     * @param day {@link Integer} day of month
     * @return <i>true</i> if the day is in the weekend criteria, otherwise
     * <i>false</i>
     */
    private boolean isWeekend(int day, int month, int year) {
        // Starts from now and overwrites month, day and year. Calendar resolves the fields on the
        // next get, so the weekday returned is that of the given date.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.YEAR, year);
        log("isWeekend:= " + day + "/" + month + "/" + year + "/" + c.get(Calendar.DAY_OF_WEEK));
        return c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
    }


    private boolean isSelectedDay(int day, int month, int year) {

        // Compares day, month and year as each calendar reads them in its own zone; the time of
        // day is ignored.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.YEAR, year);
        return c.get(Calendar.DAY_OF_MONTH) == selectedDay.get(Calendar.DAY_OF_MONTH) && c.get(Calendar.MONTH) == selectedDay.get(Calendar.MONTH) && c.get(Calendar.YEAR) == selectedDay.get(Calendar.YEAR);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        log("getView ...");
        View row = convertView;
        if (row == null) {
            log("Starting XML Row Inflation ... ");
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.day_gridcell, parent, false);
            log("Successfully completed XML Row Inflation!");
        }

        // Get a reference to the Day gridcell
        String[] dayData = list.get(position).split("#");
        // The row may be recycled, so every piece of cell state below is set on each call.
        gridcell = row.findViewById(R.id.day_gridcell);

        gridcell.setSupplier(this.mCalendarSupplier, dayData);

        gridcell.setOnClickListener(this);

        // Split fields: 0 is the day, 1 the month, 2 the year.
        boolean isSelected = isSelectedDay(Integer.valueOf(dayData[0]), Integer.valueOf(dayData[1]), Integer.valueOf(dayData[2]));

        if (isSelected)
            selectedCell = gridcell;

        // Passes the parsed color and weekend flag, the selection state, and whether the supplier
        // wants items drawn in cells.
        gridcell.setText(Integer.valueOf(dayData[0]), Integer.valueOf(dayData[3]), Boolean.valueOf(dayData[4]), isSelected, mCalendarSupplier.showTasksInCell());

        // The tag holds the cell's string, so onClick can recover the date without the position.
        gridcell.setTag(list.get(position));
        return row;
    }

    @Override
    public void onClick(View view) {
        String[] dayData = ((String) view.getTag()).split("#");
        // Reorders the split fields into year, month and day.
        selectDay(view, Integer.valueOf(dayData[2]), Integer.valueOf(dayData[1]), Integer.valueOf(dayData[0]));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected void log(String msg) {
        if (DBG)
            Log.i(LOG_TAG, msg);
    }

    private void selectDay(View view, Integer year, Integer month, Integer day) {
        // Only DayView views move the highlight: the previous cell is unselected and redrawn, then
        // the new one is selected and redrawn. The listener is notified either way.
        if (view instanceof DayView) {
            if (selectedCell != null) {
                selectedCell.setSelectedDay(false);
                selectedCell.invalidate();
            }
            selectedCell = (DayView) view;
            selectedCell.setSelectedDay(true);
            selectedCell.invalidate();
        }
        mCalendarListener.onDateClicked(year, month, day);

    }
}
