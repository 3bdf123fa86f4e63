/*
 * Fills navigation drawer rows from two parallel arrays, reusing recycled rows and resetting the
 * icon each time so a reused row never keeps the previous row's image.
 */
package com.dornevan.components.taskmanagement.adpaters.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;

/**
 * Adapter of a navigation drawer list: row i shows titles[i] with the drawable images[i]. A
 * title without an image (images shorter than titles, or a 0 entry) shows no icon.
 */
public class DrawerAdapter extends ArrayAdapter<String> {

    private final int layoutResourceId;
    private final String[] titles;
    private final int[] images;

    public DrawerAdapter(Context context, int layoutResourceId, String[] titles, int[] images) {
        // The titles array is also the adapter's data, so the row count is titles.length and
        // position always falls inside titles.
        super(context, layoutResourceId, titles);
        this.layoutResourceId = layoutResourceId;
        this.titles = titles;
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflated without attaching; the list attaches the returned row itself.
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageView icon = row.findViewById(R.id.nav_drawer_item_icon);
        TextView title = row.findViewById(R.id.nav_drawer_item_title);
        title.setText(titles[position]);
        // Example: titles of length 3 and images of length 2 give row 2 the value 0, so it shows
        // no icon; a null images array gives no icons at all.
        int image = (images != null && position < images.length) ? images[position] : 0;
        if (image != 0) {
            icon.setImageResource(image);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            // INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not
            // a row has an icon.
            icon.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
