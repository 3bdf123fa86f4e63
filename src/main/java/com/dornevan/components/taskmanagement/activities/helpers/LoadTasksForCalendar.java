/*
 * Runs the calendar supplier's loadData on an AsyncTask background thread, then refreshes the
 * calendar once loading returns.
 */
package com.dornevan.components.taskmanagement.activities.helpers;

import android.os.AsyncTask;

import com.dornevan.calendar.ICalendarSupplier;
import com.dornevan.calendar.QuatenusCalendar;

public class LoadTasksForCalendar extends AsyncTask<Void, Void, Void> {

    private QuatenusCalendar calendar;
    private ICalendarSupplier supplier;

    public LoadTasksForCalendar(QuatenusCalendar calendar, ICalendarSupplier supplier) {
        this.calendar = calendar;
        this.supplier = supplier;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Void... values) {

    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground finishes.
        calendar.refreshCalendar();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The thread is renamed only while the load runs, and its previous name is restored
        // afterwards.
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName("LoadTasksForCalendar");
        supplier.loadData();
        Thread.currentThread().setName(oldName);
        return null;
    }

}
