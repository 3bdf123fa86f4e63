/*
 * Array adapter over mixed header and file rows: it asks each item for its view type and view,
 * declares one type per RowType so the list recycles views only within a type, and makes header
 * rows non-selectable.
 */
package com.dornevan.components.taskmanagement.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class DigitalObjectTwoTextArrayAdapter extends ArrayAdapter<DigitalObjectItem> {
    private LayoutInflater mInflater;
    private List<DigitalObjectItem> items;

    public DigitalObjectTwoTextArrayAdapter(Context context, List<DigitalObjectItem> items) {
        super(context, 0, items);
        this.items = items;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Returning false makes the list ask isEnabled for each position instead of treating every row
     * as clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (items.get(position).getViewType() != RowType.HEADER_ITEM.ordinal());
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every ordinal that items return from getViewType, which here are 0 for
        // LIST_ITEM and 1 for HEADER_ITEM.
        return RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(mInflater, convertView);
    }

    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }
}
