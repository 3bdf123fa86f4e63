/*
 * Contract for rows of the digital object adapter: each row gives the ordinal of its RowType and
 * builds or rebinds its own view from an inflater and an optional recycled view.
 */
package com.dornevan.components.taskmanagement.view;

import android.view.LayoutInflater;
import android.view.View;

public interface DigitalObjectItem {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}
