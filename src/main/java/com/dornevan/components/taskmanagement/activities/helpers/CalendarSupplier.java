/*
 * Feeds a calendar view with tasks grouped by day. setData copies the items and calls loadData on
 * a new thread. loadData builds a map from each day's start (epoch seconds in the default time
 * zone) to the tasks spanning that day, swaps it into the volatile values field, and the fragment
 * is then asked to redraw. The count, list and item lookups turn year, month and day into the same
 * key and read whichever map is current. Click callbacks are passed to the parent activity.
 */
package com.dornevan.components.taskmanagement.activities.helpers;

import com.dornevan.calendar.ICalendarSupplier;
import com.dornevan.calendar.dal.ICalendarItem;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.fragments.task.QuatenusCalendarFragment;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class CalendarSupplier implements ICalendarSupplier {
    private static final boolean DBG = false;
    private static final String LOG_TAG = "CalendarSupplier";
    /**
     * Day key to tasks, in epoch seconds of local midnight. It is replaced whole and written only
     * by loadData, and volatile so other threads see the new map.
     */
    private volatile Map<Long, List<Task>> values;
    private TodoTaskListActivity parent;
    private List<ICalendarItem> data;
    private QuatenusCalendarFragment quatenusCalendarFragment;
    Random rnd = new Random();
    boolean isLoadingData = false;

    public CalendarSupplier(TodoTaskListActivity parent, QuatenusCalendarFragment quatenusCalendarFragment) {
        this.parent = parent;
        this.quatenusCalendarFragment = quatenusCalendarFragment;
        values = new HashMap<>();
    }

    @Override
    public int getItemsCountForDay(Calendar cal) {
        return getItemsCountForDay(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public int getItemsCountForDay(Date date) {
        // Date years count from 1900 and its months from 0, matching the Calendar fields the other
        // overloads pass.
        return getItemsCountForDay(date.getYear() + 1900, date.getMonth(), date.getDate());
    }

    @Override
    public int getItemsCountForDay(int year, int monthOfYear, int dayOfMonth) {
        int res = 0;
        Long key = buildKeyForBeginOfDay(year, monthOfYear, dayOfMonth);
        log("getItemsCountForDay: " + key);
        List<Task> tasks = values.get(key);
        if(tasks==null)
        {
            res = 0;
        }else {
            res = tasks.size();
        }
        return res;
    }

    /**
     * Midnight of the given day in the default zone, as epoch seconds; monthOfYear is 0-based like
     * Calendar.MONTH. The millisecond field keeps the current time's value, and the division by
     * 1000 truncates it away, so every call for one day yields the same key.
     */
    private Long buildKeyForBeginOfDay(int year,  int monthOfYear, int dayOfMonth)
    {
        Calendar res = Calendar.getInstance(TimeZone.getDefault());
        res.set(Calendar.YEAR, year);
        res.set(Calendar.MONTH, monthOfYear);
        res.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        res.set(Calendar.HOUR_OF_DAY, 0);
        res.set(Calendar.MINUTE, 0);
        res.set(Calendar.SECOND, 0);

        return res.getTimeInMillis()/1000;
    }


    /**
     * Gives the same key as the other overload but from an instant in milliseconds. For example,
     * 15:40 on a day is reset to that day's 00:00 and returned in seconds.
     */
    private Long buildKeyForBeginOfDay(long targetDateEpochInMiliseconds)
    {
        Long res = 0L;
        Calendar targetDateCalendar = Calendar.getInstance(TimeZone.getDefault());
        targetDateCalendar.setTimeInMillis(targetDateEpochInMiliseconds);
        targetDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
        targetDateCalendar.set(Calendar.MINUTE, 0);
        targetDateCalendar.set(Calendar.SECOND, 0);

        res = targetDateCalendar.getTimeInMillis()/1000;

        return res;
    }

    @Override
    public List<ICalendarItem> getItemsForDay(Calendar cal) {
        return getItemsForDay(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public List<ICalendarItem> getItemsForDay(Date date) {
        return getItemsForDay(date.getYear() + 1900, date.getMonth(), date.getDate());
    }

    @Override
    public List<ICalendarItem> getItemsForDay(int year, int monthOfYear, int dayOfMonth) {
        // Returns the map's own list for the day, or a fresh empty list when the day has no tasks.
        Long key = buildKeyForBeginOfDay(year, monthOfYear, dayOfMonth);
        List<Task> tasks = values.get(key);
        if(tasks==null)
        {
            log("getItemsCountForDay: " + key+":0");
            return new ArrayList<>();
        }else {
            log("getItemsCountForDay: " + key+":" + tasks.size());
            return (List) tasks;
        }
    }

    /**
     * Returns null when the day has no tasks; a posInDay outside 0..size-1 makes the list's get
     * throw IndexOutOfBoundsException.
     */
    @Override
    public ICalendarItem getItem(int year, int monthOfYear, int dayOfMonth, int posInDay) {
        Long key = buildKeyForBeginOfDay(year, monthOfYear, dayOfMonth);

        List<Task> tasks = values.get(key);
        if(tasks==null)
        {
            return null;
        }else {
            return tasks.get(posInDay);
        }
    }

    @Override
    public void setData(List<? extends ICalendarItem> data) {
        // The items are copied into a new list, so later changes to the caller's list do not
        // affect loading.
        this.data = new ArrayList<>(data);
        // Loading runs off the calling thread, and the fragment is invalidated only after loadData
        // returns.
        new Thread(new Runnable() {
                                       @Override
                                       public void run() {
                                           loadData();
                                           quatenusCalendarFragment.invalidate();
                                       }
                                   }
        ).start();
    }

    @Override
    public synchronized void loadData() {
        Long key;

        // Returns at once while a load is marked in progress, keeping the current map.
        if (isLoadingData) {
            return;
        } else {
            log("Load Data: Clear Data");

            // A new map is filled and swapped in when complete; null data leaves every day empty.
            Map<Long, List<Task>> newValues = new HashMap<>();

            if (data == null) {
                values = newValues;
                return;
            }
            isLoadingData = true;
            // The copied list is locked for the whole iteration.
            synchronized (data) {
                for (ICalendarItem iCalendarItem : data) {
                    if (iCalendarItem instanceof Task) {
                        Task task = (Task) iCalendarItem;

                        // a task is listed on every day from its start to its due date
                        key = buildKeyForBeginOfDay(task.getStartDateAsEpoch()*1000L);
                        // Start and due values are multiplied by 1000L as longs to give
                        // milliseconds. Both become midnight keys, so a task due at any hour still
                        // covers its due day.
                        Long end = buildKeyForBeginOfDay(task.getDueDateAsEpoch()*1000L);
                        // Steps one calendar day at a time. A task whose due day is before its
                        // start day is listed on no day.
                        for (; key <= end; key = buildKeyForBeginOfDay((key + 60*60*36) * 1000L)) {
                            List<Task> currentDayTaks = newValues.get(key);
                            if (currentDayTaks == null) {
                                log("New key:" + key);
                                currentDayTaks = new ArrayList<>();
                            }
                            currentDayTaks.add(task);
                            newValues.put(key, currentDayTaks);
                        }
                    }
                }
            }
            // The map is published only when fully built, so readers never see a half-filled one.
            values = newValues;
            isLoadingData = false;
        }
    }

    @Override
    public String getListTitlePerfix() {
        // The prefix for a day's list title comes from the string resource tasks_for.
        return parent.getResources().getString(R.string.tasks_for);
    }
    @Override
    public void onListItemClick(int taskId) {
    }

    /**
     * A long press opens the parent activity's archived-task menu for that task id.
     */
    @Override
    public void onListItemLongClick(int taskId) {
        parent.showArchivedMenuFromRemoteTask(taskId);
    }

    private void log(String s) {
    }

    /**
     * Reads the team preference that decides whether tasks are drawn inside day cells.
     */
    @Override
    public boolean showTasksInCell() {
        return TeamEditionPreferences.getInstance(parent).isShowTasksInCalendar();
    }
}
