/*
 * Source of the items the calendar shows for each day. QuatenusCalendar asks it for a day's items
 * and for the list title prefix when a day is chosen, and forwards list long-clicks to it.
 * GridCellAdapter hands it to every day cell and asks whether cells should show items. Months are
 * zero-based.
 */
package com.dornevan.calendar;

import com.dornevan.calendar.dal.ICalendarItem;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public interface ICalendarSupplier {
    public List<? extends ICalendarItem> getItemsForDay(Calendar date);

    public List<? extends ICalendarItem> getItemsForDay(Date date);

    public List<? extends ICalendarItem> getItemsForDay(int year, int month, int day);

    public int getItemsCountForDay(Calendar date);

    public int getItemsCountForDay(Date date);

    public int getItemsCountForDay(int year, int month, int day);

    public boolean showTasksInCell();

    public String getListTitlePerfix();

    public void onListItemClick(int index);

    public void onListItemLongClick(int index);

    public ICalendarItem getItem(int index, int year, int month, int day);

    public void setData(List<? extends ICalendarItem> tasks);

    public void loadData();
}
