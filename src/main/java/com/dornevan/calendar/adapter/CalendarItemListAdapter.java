/*
 * Feeds a day's items into the list under the calendar. Row views are reused, so each visible row
 * keeps one CalendarItemListHolder that rebinds to whatever item now sits at its position.
 */
package com.dornevan.calendar.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dornevan.calendar.dal.ICalendarItem;

import java.util.List;

public class CalendarItemListAdapter extends ArrayAdapter<ICalendarItem> {
    int layoutResourceId;
    Context context;
    /**
     * The list given to the constructor, which is also passed to ArrayAdapter; getView indexes it
     * directly.
     */
    List<ICalendarItem> data;

    public CalendarItemListAdapter(Context context, int layoutResourceId,
                                   List<ICalendarItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final ICalendarItem t = data.get(position);
        // A recycled row keeps its holder, so only a new row builds a holder that registers itself
        // for broadcasts.
        View row = convertView;
        if (row == null) {
            // The cast requires the adapter's context to be an Activity.
            Activity currentActivity = (Activity) context;
            LayoutInflater inflater = currentActivity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            row.setTag(new CalendarItemListHolder(context, row, t, t.getListableResources()));
        }
        CalendarItemListHolder holder = (CalendarItemListHolder) row.getTag();
        // Runs for new and recycled rows alike, so a reused row shows the title, color and
        // resources of its current position.
        holder.setData(t);
        return row;
    }

}
