/*
 * Section header row for the digital object list: it reports the HEADER_ITEM view type, which the
 * adapter uses to disable the row, and binds its name into a recycled or newly inflated header
 * layout.
 */
package com.dornevan.components.taskmanagement.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;

public class DigitalObjectHeader implements DigitalObjectItem {
    private final String name;

    public DigitalObjectHeader(String name) {
        this.name = name;
    }

    @Override
    public int getViewType() {
        return DigitalObjectTwoTextArrayAdapter.RowType.HEADER_ITEM.ordinal();
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        // Reusing convertView works because the adapter reports view types per row, so a recycled
        // view handed here is always a header layout.
        if (convertView == null) {
            view = (View) inflater.inflate(R.layout.task_digital_object_row_header, null);
        } else {
            view = convertView;
        }
        TextView text = view.findViewById(R.id.digital_object_header);
        text.setText(name);
        return view;
    }
}
