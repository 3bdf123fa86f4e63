/*
 * Looks up a row's views once in the constructor, then fills them for a GeoArea in populateFrom.
 * It shows the name as HTML, the address on one line, the straight-line distance in kilometres to
 * the centre of the area's bounding box, and a border coloured from the area's hex colour. Views
 * with no data are hidden.
 */
package com.galratec.adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galratec.R;
import com.galratec.dal.GeoArea;

/**
 * Caches the views of one geo area row: name, address, distance from the current location and the
 * area's colour on the border.
 */
public class GeoAreasListHolder {
    private TextView title = null;
    private TextView subtitle = null;
    private TextView text = null;
    private ImageView icon = null;
    private Button border = null;

    public GeoAreasListHolder(View row) {
        title = (TextView) row.findViewById(R.id.title);
        subtitle = (TextView) row.findViewById(R.id.subtitle);
        text = (TextView) row.findViewById(R.id.text);
        icon = (ImageView) row.findViewById(R.id.carinfo_icon);
        border = (Button) row.findViewById(R.id.carinfo_border);
    }

    /**
     * Every view is set on each call because rows are recycled.
     */
    public void populateFrom(GeoArea area, Context context, Location currentLocation) {
        // GeoArea gives "" rather than null for a missing name, so its length alone decides
        // visibility.
        if (area.getName().length() == 0) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(Html.fromHtml(area.getName()));
        }

        if (area.getAddress().length() == 0) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(area.getAddress());
            subtitle.setSingleLine(true);
        }

        // Distance needs both a known location and bounds, because the centre is taken from the
        // bounding box.
        if (currentLocation == null || !area.hasBounds()) {
            text.setVisibility(View.GONE);
        } else {
            float[] distance = new float[1];
            Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
                    area.getCenterLatitude(), area.getCenterLongitude(), distance);
            text.setVisibility(View.VISIBLE);
            // distanceBetween gives metres, so 2500 m is passed to the format string as 2.5.
            text.setText(context.getString(R.string.ga_distance_km, distance[0] / 1000f));
        }

        icon.setVisibility(View.INVISIBLE);

        border.setVisibility(View.VISIBLE);
        String color = area.getColor();
        // An 8-digit colour already carries alpha; a 6-digit one is made opaque with FF, e.g.
        // 3366CC becomes #FF3366CC. Any other length, or null, falls back to black.
        if (color != null && color.length() == 8) {
            border.setBackgroundColor(Color.parseColor("#" + color));
        } else if (color != null && color.length() == 6) {
            border.setBackgroundColor(Color.parseColor("#FF" + color));
        } else {
            border.setBackgroundResource(R.color.black);
        }
    }
}
