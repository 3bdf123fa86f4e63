/*
 * Fragment hosting the calendar view, fed with tasks from the owning task list activity through a
 * calendar supplier. onCreateView only inflates and finds the calendar, and once the activity
 * exists, init wires a new supplier to the calendar and loads the activity's task list. This order
 * matters because init needs both the calendar and the activity. On a configuration change the
 * layout is reinflated and rewired while keeping the selected date, and invalidate and refresh
 * post redraw or rewire work onto the UI thread.
 */
package com.dornevan.components.taskmanagement.fragments.task;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaredrummler.cyanea.app.CyaneaFragment;
import com.dornevan.calendar.QuatenusCalendar;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.activities.helpers.CalendarSupplier;

import java.util.Calendar;

public class QuatenusCalendarFragment extends CyaneaFragment {
    private QuatenusCalendar calendar;
    private TodoTaskListActivity activity;
    private CalendarSupplier calendarSupplier;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view gets no layout params from the container.
        View view = inflater.inflate(R.layout.taskcalendar, null);

        calendar = (QuatenusCalendar) view.findViewById(R.id.quatenusCalendar);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (TodoTaskListActivity) getLifecycleActivity();
        init();
    }

    private void init() {
        calendarSupplier = new CalendarSupplier(activity, this);
        calendar.setTaskSupplier(calendarSupplier);

        calendarSupplier.setData(activity.getTaskList());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The selected date is captured before the old calendar view is discarded, then restored
        // on the freshly inflated one.
        Calendar selectedDate = calendar.getLastSelectedDate();
        ViewGroup parent = (ViewGroup) getView();

        // The previous views are removed before the new view is added, so only one calendar
        // remains in the parent.
        parent.removeAllViewsInLayout();

        //Inflate a fresh view for the new configuration
        parent.addView(onCreateView(getLifecycleActivity().getLayoutInflater(), parent, null));

        // init has to run again because calendar now points to the new view, which has no supplier
        // attached.
        init();

        calendar.setLastSelectedDate(selectedDate);
    }

    public void invalidate() {
        // The guard skips calls made before onCreateView has set the calendar.
        if (calendar != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    calendar.notifyAdapterChanged();

                    calendar.refreshCalendar();
                }
            });
        }
    }

    /**
     * Unlike invalidate, which only redraws with the existing supplier, this builds a new supplier
     * from the activity's current task list and keeps the selected date across the rewire.
     */
    public void refresh() {
        if (calendar != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Calendar lastSelectedDate = calendar.getLastSelectedDate();
                    init();
                    calendar.setLastSelectedDate(lastSelectedDate);
                }
            });
        }
    }
}
