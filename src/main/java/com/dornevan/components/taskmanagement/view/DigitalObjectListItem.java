/*
 * Binds one task digital object into a list row: file name with a tinted status icon, last-update
 * date, size, and optional notes and error lines. The icon and color reflect whether a pending
 * upload document exists and whether it carries an error. Every field is rewritten on each call,
 * because the view may be recycled from another row of the same type.
 */
package com.dornevan.components.taskmanagement.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.utils.DateUtils;
import com.dornevan.utils.FileUtils;
import com.dornevan.utils.ImageUtils;

public class DigitalObjectListItem implements DigitalObjectItem {
    private final TaskDigitalObject digitalObject;

    public DigitalObjectListItem(TaskDigitalObject digitalObject) {
        this.digitalObject = digitalObject;
    }

    public int getViewType() {
        return DigitalObjectTwoTextArrayAdapter.RowType.LIST_ITEM.ordinal();
    }

    public View getView(LayoutInflater inflater, View convertView) {
        View view;
        if (convertView == null) {
            view = (View) inflater.inflate(R.layout.task_digital_object_row_item, null);
        } else {
            view = convertView;
        }

        TextView filenameView = (TextView) view.findViewById(R.id.tv_digital_object_filename);
        filenameView.setText(digitalObject.getName());

        // Defaults are a bullet in the primary color; a pending document with no error turns it
        // dark yellow, and one with an error uses the red error icon and shows the error text.
        int drawable = R.drawable.ic_list_bullet;
        int color = R.color.colorPrimary;
        String errorMessage = null;
        if (digitalObject.getPendingDigitalDocument() != null) {
            errorMessage = digitalObject.getPendingDigitalDocument().getErrorMessage();
            if (TextUtils.isEmpty(digitalObject.getPendingDigitalDocument().getErrorMessage())) {
                color = R.color.darkYellow;
            } else {
                color = R.color.red;
                drawable = R.drawable.ic_error_red_16dp;
            }
        }

        // The color resource ID is resolved to an ARGB value here, before tinting.
        color = ContextCompat.getColor(filenameView.getContext(), color);
        filenameView.setCompoundDrawablesWithIntrinsicBounds(ImageUtils.tintDrawable(view.getContext(), drawable, color), null, null, null);

        TextView dateView = (TextView) view.findViewById(R.id.tv_digital_object_date);
        // The stored value is in seconds; the 1000L factor makes the product long, so
        // 1,600,000,000 s becomes 1,600,000,000,000 ms without int overflow.
        String date = DateUtils.getDateDescription(digitalObject.getLastUpdatedDateAsEpoch() * 1000L, "dd/MMM/yyyy");
        dateView.setText(date);

        TextView sizeView = (TextView) view.findViewById(R.id.tv_digital_object_size);
        String size = FileUtils.humanReadableByteCount(digitalObject.getSize(), true);
        sizeView.setText(size);

        TextView notesView = (TextView) view.findViewById(R.id.tv_digital_object_notes);
        String notes = digitalObject.getNotes();
        // Text is set only when notes exist, but visibility is set every time, so a recycled row's
        // stale notes are hidden rather than shown.
        if (!TextUtils.isEmpty(notes)) {
            notesView.setText(notes);
        }
        notesView.setVisibility(TextUtils.isEmpty(notes) ? View.GONE : View.VISIBLE);

        TextView errorView = (TextView) view.findViewById(R.id.tv_digital_object_error);
        if (!TextUtils.isEmpty(errorMessage)) {
            errorView.setText(errorMessage);
        }
        // As with notes, the error line is hidden whenever there is no error message, covering
        // recycled rows too.
        errorView.setVisibility(TextUtils.isEmpty(errorMessage) ? View.GONE : View.VISIBLE);

        return view;
    }

    public TaskDigitalObject getDigitalObject() {
        return digitalObject;
    }
}
