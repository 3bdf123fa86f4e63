/*
 * Contract for a resource attached to an entry: a text description and a drawable obtained through
 * a Context.
 */
package com.dornevan.calendar.dal;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ICalendarItemResource {
    public String getDescription();
    public Drawable getImage(Context ctx);
}
