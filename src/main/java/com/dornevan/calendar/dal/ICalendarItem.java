/*
 * Contract for one calendar entry: label, fill and text colors, id and attached resources.
 */
package com.dornevan.calendar.dal;

import java.util.List;

public interface ICalendarItem {
    public String getLabel();
    public int getColor();
    public int getTextColor();
    public int getId();
    public  List<ICalendarItemResource> getListableResources();
}
