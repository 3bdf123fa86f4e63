/*
 * Compound calendar view made of a month title with previous and next arrows, a weekday header
 * grid, a day grid and a list of the items for the chosen day. After inflation, setupViewItems
 * wires the fixed parts, and setTaskSupplier then builds the GridCellAdapter, which posts a
 * selection of its default day back to onDateClicked. onDateClicked asks the supplier for that
 * day's items and shows them under a dated header. The month arrows rebuild the day adapter for
 * the new month, and refreshCalendar redraws the grid and reloads the list when the last selection
 * lies in the shown month.
 */
package com.dornevan.calendar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevan.calendar.adapter.CalendarItemListAdapter;
import com.dornevan.calendar.adapter.GridCellAdapter;
import com.dornevan.calendar.adapter.GridHeaderAdapter;
import com.dornevan.calendar.dal.ICalendarItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class QuatenusCalendar extends LinearLayout implements View.OnClickListener, ICalendarListener {

    // internal components
    private ImageView prevMonth;
    private TextView currentMonth;
    private ImageView nextMonth;
    private GridView calendarView;
    private GridView daysView;

    private GridCellAdapter adapter;
    private GridHeaderAdapter headerAdapter;
    /**
     * Holds the displayed month and year. Only onClick moves it, one month at a time, and every
     * GridCellAdapter is built from its MONTH and YEAR fields.
     */
    private Calendar _calendar;

    private ICalendarSupplier taskSupplier;

    private CalendarItemListAdapter calendarListAdapter;
    private ListView tasksListView;
    private TextView headerListText;
    /**
     * Set to a UTC calendar for the clicked day by onDateClicked, or by setLastSelectedDate. It is
     * null until the first selection.
     */
    private Calendar lastSelectedDate;

    /**
     * Items for the selected day, copied from the supplier's result. Long-click positions index
     * into it once the header rows are subtracted.
     */
    List<ICalendarItem> tasksList;

    /**
     * Needs adapter, which exists only after setTaskSupplier has run. The month and year check
     * only decides whether to reload. The list itself is reloaded for the adapter's selected day,
     * not for lastSelectedDate.
     */
    public void refreshCalendar() {
        adapter.notifyDataSetChanged();
        if (lastSelectedDate != null) {
            if (lastSelectedDate.get(Calendar.MONTH) == _calendar.get(Calendar.MONTH)
                    && lastSelectedDate.get(Calendar.YEAR) == _calendar.get(Calendar.YEAR))
                onDateClicked(adapter.getSelectedDay().get(Calendar.YEAR),
                        adapter.getSelectedDay().get(Calendar.MONTH),
                        adapter.getSelectedDay().get(Calendar.DAY_OF_MONTH));
        }
    }

    public ICalendarSupplier getTaskSupplier() {
        return taskSupplier;
    }

    public Calendar getLastSelectedDate() {
        return lastSelectedDate;
    }

    /**
     * The same Calendar goes to the grid, so the highlighted cell and the reloaded list agree. The
     * list reloads only if this date falls in the displayed month.
     */
    public void setLastSelectedDate(Calendar lastSelectedDate) {
        this.lastSelectedDate = lastSelectedDate;
        adapter.setSelectedDay(lastSelectedDate);
        refreshCalendar();
    }

    /**
     * Must run after inflation, because it reads _calendar and calendarView, which setupViewItems
     * sets. Building the adapter also schedules onDateClicked for its default day, so the list
     * fills once the supplier is set.
     */
    public void setTaskSupplier(ICalendarSupplier taskSupplier) {
        this.taskSupplier = taskSupplier;
        adapter = new GridCellAdapter(getContext(), R.id.day_gridcell,
                _calendar.get(Calendar.MONTH), _calendar.get(Calendar.YEAR), this.taskSupplier,
                this);
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);
    }



    public QuatenusCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast requires the hosting Context to be an Activity; any other context type throws
        // ClassCastException here.
        Activity currentActivity = (Activity) getContext();
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        // Inflates into this layout itself, so findViewById in setupViewItems finds the children.
        inflater.inflate(R.layout.calendar, this);
        setupViewItems();
    }

    private void setupViewItems() {
        _calendar = Calendar.getInstance(Locale.getDefault());

        tasksListView = (ListView) findViewById(R.id.tasks);
        Activity currentActivity = (Activity) getContext();
        LayoutInflater inflater = currentActivity.getLayoutInflater();
        View headerView = inflater.inflate(R.layout.calendaritemlistheader,
                null);
        // This text gets the supplier prefix plus the date in onDateClicked and is cleared when
        // the month changes.
        headerListText = (TextView) headerView.findViewById(R.id.txtTaskListHeader);
        tasksListView.addHeaderView(headerView);
        tasksListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // Example: with one header view, position 1 maps to tasksList index 0.
                int index = position - tasksListView.getHeaderViewsCount();
                // The header row has no item behind it
                if (index < 0)
                    return false;
                taskSupplier.onListItemLongClick(tasksList
                        .get(index).getId());
                return false;
            }
        });

        prevMonth = (ImageView) findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);

        currentMonth = (TextView) findViewById(R.id.currentMonth);
        // "%tB" gives the full month name in the default locale, followed by a space and the year.
        currentMonth.setText(String.format(Locale.getDefault(), "%tB", _calendar) + " "
                + _calendar.get(Calendar.YEAR));

        nextMonth = (ImageView) findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);

        calendarView = (GridView) findViewById(R.id.calendar);

        daysView = (GridView) findViewById(R.id.days);

        headerAdapter = new GridHeaderAdapter(getContext(), R.id.day_gridcell);

        // Update the header grid view adapter
        headerAdapter.notifyDataSetChanged();
        daysView.setAdapter(headerAdapter);
    }

    /**
     * Switches to the previous or next month.
     *
     * @param v View to propagate the click action
     */
    @Override
    public void onClick(View v) {
        boolean hasChanged = false;
        if (v == prevMonth) {
            // Calendar.add rolls the year over, so stepping back from January shows December of
            // the previous year.
            _calendar.add(Calendar.MONTH, -1);
            hasChanged = true;
        }
        if (v == nextMonth) {
            _calendar.add(Calendar.MONTH, 1);
            hasChanged = true;
        }
        // For any other view hasChanged stays false and the grid is left alone.
        if (hasChanged) {
            // recreate adapter
            adapter = new GridCellAdapter(getContext(), R.id.day_gridcell,
                    _calendar.get(Calendar.MONTH), _calendar.get(Calendar.YEAR), this.taskSupplier,
                    this);
            currentMonth.setText(String.format(Locale.getDefault(), "%tB", _calendar) + " "
                    + _calendar.get(Calendar.YEAR));
            adapter.notifyDataSetChanged();
            // Setting the new adapter redraws the grid. The adapter also posts a selection of its
            // default day, which is today in the current month and day 1 otherwise. That posted
            // selection refills the list that is cleared just below.
            calendarView.setAdapter(adapter);

            if (calendarListAdapter != null)
                calendarListAdapter.clear();
            if (headerListText != null)
                headerListText.setText("");

        }
    }

    public void onDateClicked(int year, int month, int day) {
        Calendar newCalendar = Calendar.getInstance(Locale.getDefault());
        // The formatter gets this same zone below, so the printed date is exactly the year, month
        // and day set here, whatever the device zone. Only date fields are set, so the time of day
        // stays that of the current instant.
        newCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        newCalendar.set(Calendar.YEAR, year);
        newCalendar.set(Calendar.MONTH, month);
        newCalendar.set(Calendar.DAY_OF_MONTH, day);

        java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(
                java.text.DateFormat.LONG, Locale.getDefault());
        dateFormat.setTimeZone(newCalendar.getTimeZone());

        lastSelectedDate = newCalendar;
        // The header reads as the supplier's prefix, a space, then the date in long format.
        headerListText.setText(
                taskSupplier.getListTitlePerfix() + " " + dateFormat.format(newCalendar.getTime()));

        List<? extends ICalendarItem> taskList = taskSupplier.getItemsForDay(year, month, day);
        // The supplier returns a wildcard list. Copying it into a fresh List<ICalendarItem> gives
        // the adapter the element type it takes and gives the long-click handler a list it can
        // index.
        tasksList = new ArrayList<ICalendarItem>();

        for (ICalendarItem task : taskList) {
            tasksList.add(task);
        }

        calendarListAdapter = new CalendarItemListAdapter(getContext(),
                R.layout.calendaritemlistrow, tasksList);
        // A new adapter on each selection replaces the previous day's rows.
        tasksListView.setAdapter(calendarListAdapter);
    }


    /**
     * Redraws the current day's rows after a caller changes items in place. Does nothing before
     * the first selection.
     */
    public void notifyAdapterChanged() {
        if (calendarListAdapter != null)
            calendarListAdapter.notifyDataSetChanged();
    }
}
