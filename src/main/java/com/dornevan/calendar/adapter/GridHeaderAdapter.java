/*
 * Supplies the seven weekday labels above the day grid, one DayHeaderView per position, colored
 * with the Cyanea theme's primary color. Labels come from real dates in the current week, so they
 * follow the default locale and run from Sunday at position 0 to Saturday at position 6.
 */
package com.dornevan.calendar.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.calendar.R;
import com.dornevan.calendar.view.DayHeaderView;

import java.util.Calendar;
import java.util.Locale;

public class GridHeaderAdapter extends BaseAdapter {


    private static final boolean DBG = false;
    private static final String LOG_TAG = "GridHeaderAdapter";
    private final Context _context;

    private DayHeaderView gridcell;

    public GridHeaderAdapter(Context context, int textViewResourceId) {
        _context = context;
    }


    /**
     * Returns the same label getLabel builds, computed the same way.
     */
    public String getItem(int position) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, (cal.get(Calendar.DAY_OF_WEEK) * -1) + position + 1);
        return String.format(Locale.getDefault(), "%ta", cal);
    }


    @Override
    public int getCount() {
        // Fixed at seven, one per weekday column.
        return 7;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        log("getView ...");
        View row = convertView;
        if (row == null) {
            log("Starting XML Row Inflation ... ");
            LayoutInflater inflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.dayheader_gridcell, parent, false);
            log("Successfully completed XML Row Inflation!");
        }

        // Get a reference to the Day gridcell
        gridcell = (DayHeaderView) row.findViewById(R.id.dayheader_gridcell);

        gridcell.setText(getLabel(position), Cyanea.getInstance().getPrimary());
        return row;
    }

    private String getLabel(int position) {
        Calendar cal = Calendar.getInstance();
        // Example: on a Wednesday DAY_OF_WEEK is 4, so position 0 moves back 3 days to Sunday and
        // position 6 moves forward 3 to Saturday. "%ta" then gives the locale's short weekday
        // name.
        cal.add(Calendar.DATE, (cal.get(Calendar.DAY_OF_WEEK) * -1) + position + 1);
        return String.format(Locale.getDefault(), "%ta", cal);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected void log(String msg) {
        if (DBG)
            Log.i(LOG_TAG, msg);
    }
}
