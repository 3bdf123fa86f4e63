/*
 * Binds a list of UserStateListItem to the platform's two-line list row. getView fills text1 with
 * the title on colorTop and text2 with the summary on colorSummary, and colors each text with
 * ColorUtils.contrastColor of its background. The list is kept by reference, so changes made to it
 * appear after notifyDataSetChanged.
 */
package com.dornevan.userstate.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dornevan.utils.ColorUtils;

import java.util.List;

/**
 * Shows {@link UserStateListItem}s as two-line rows: the title on the state color, the summary on
 * the macro state color, each text in a color that contrasts with its background.
 */
public class UserStateListAdapter extends BaseAdapter {

    private final Context context;
    private final List<UserStateListItem> items;

    public UserStateListAdapter(Context context, List<UserStateListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public UserStateListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // A recycled row is reused as it is; every text and color is set again below, so
            // nothing from its previous item remains.
            row = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        UserStateListItem item = getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        TextView summary = (TextView) row.findViewById(android.R.id.text2);
        title.setText(item.getTitle());
        title.setBackgroundColor(item.getColorTop());
        title.setTextColor(ColorUtils.contrastColor(item.getColorTop()));
        summary.setText(item.getSummary());
        summary.setBackgroundColor(item.getColorSummary());
        summary.setTextColor(ColorUtils.contrastColor(item.getColorSummary()));
        return row;
    }
}
