/*
 * Callback for a chosen day, with month zero-based as in Calendar.MONTH.
 */
package com.dornevan.calendar;

public interface ICalendarListener {
    public void onDateClicked(int year, int month, int day);
}
