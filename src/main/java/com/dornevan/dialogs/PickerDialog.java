/*
 * Builds an appcompat AlertDialog with a custom title TextView and a ListView whose check state is
 * the only record of what is picked. The constructor copies the items, sets the adapter, checks
 * the rows whose ids appear in selectedItems, and wires row taps to redraw the rows and recount
 * the title. getCheckedItems turns the checked positions back into items, and both the OK button
 * and updateTitle use it. The dialog is built once, so show and dismiss can be called again on the
 * same instance.
 */
package com.dornevan.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lets the user pick items from a list, one or several. The title shows how many are picked,
 * e.g. "Status (2/9)". OK passes the picked items, in list order, to the listener; Cancel and
 * dismissing pass nothing. Items are matched by {@link PickerDialogItem#getItemId()}.
 *
 * @param <T> item type
 */
public class PickerDialog<T extends PickerDialogItem> {

    public interface PickerDialogListener<T> {
        void onItemsSelected(List<T> items);
    }

    private final AlertDialog dialog;
    private final List<T> allItems;
    private final ListView listView;
    private final TextView titleView;
    private final String title;
    private final boolean multipleChoice;

    public PickerDialog(Context context, int themeResId, Drawable titleBackground, String title,
                        final PickerDialogListener<T> listener, List<T> selectedItems, List<T> allItems,
                        boolean multipleChoice) {
        this.title = title;
        this.multipleChoice = multipleChoice;
        // A copy, so later changes to the caller's list cannot shift positions; null gives an
        // empty list and the title count 0/0.
        this.allItems = allItems != null ? new ArrayList<>(allItems) : new ArrayList<T>();
        final Context themed = new ContextThemeWrapper(context, themeResId);
        // 12 dp in pixels; with density 2.0 this gives 24 px, so the title padding is 48 px.
        final int padding = (int) (12 * themed.getResources().getDisplayMetrics().density);

        titleView = new TextView(themed);
        titleView.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
        titleView.setTextSize(18);
        if (titleBackground != null) {
            // White text only when there is a background; otherwise the theme colours apply.
            titleView.setBackground(titleBackground);
            titleView.setTextColor(Color.WHITE);
        }

        listView = new ListView(themed);
        // In single mode the ListView unchecks the previous row when another is checked.
        listView.setChoiceMode(multipleChoice ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return PickerDialog.this.allItems.size();
            }

            @Override
            public Object getItem(int position) {
                return PickerDialog.this.allItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return PickerDialog.this.allItems.get(position).getItemId();
            }

            @Override
            public boolean hasStableIds() {
                // Stable ids let the ListView keep checked ids across notifyDataSetChanged.
                return true;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only CheckedTextView rows are reused; any other convertView is replaced.
                CheckedTextView row = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
                        : new CheckedTextView(parent.getContext());
                T item = PickerDialog.this.allItems.get(position);
                row.setText(item.getText());
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding * 2, padding, padding * 2, padding);
                row.setCompoundDrawablePadding(padding);
                Drawable image = item.hasImage() ? item.getImage(parent.getContext()) : null;
                row.setCompoundDrawablesWithIntrinsicBounds(image, null, null, null);
                // The check comes from the ListView, not the item, so a redraw after a tap shows
                // the new state.
                boolean checked = listView.isItemChecked(position);
                row.setChecked(checked);
                // Check boxes for multiple choice, radio buttons for single.
                if (PickerDialog.this.multipleChoice) {
                    row.setCheckMarkDrawable(checked ? android.R.drawable.checkbox_on_background
                            : android.R.drawable.checkbox_off_background);
                } else {
                    row.setCheckMarkDrawable(checked ? android.R.drawable.radiobutton_on_background
                            : android.R.drawable.radiobutton_off_background);
                }
                return row;
            }
        });
        // Items match by getItemId, not equals, and null entries are skipped. In single mode each
        // setItemChecked clears the previous one, so the last matching row wins.
        if (selectedItems != null) {
            for (int i = 0; i < this.allItems.size(); i++) {
                long id = this.allItems.get(i).getItemId();
                for (T selected : selectedItems) {
                    if (selected != null && selected.getItemId() == id) {
                        listView.setItemChecked(i, true);
                        // Stops at the first match for this row, so duplicate ids in selectedItems
                        // do no harm.
                        break;
                    }
                }
            }
        }
        // The ListView updates the check state before calling this listener, so the redraw and the
        // title count both see the tapped row's new state.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            updateTitle();
        });
        // Sets the first title, counting the rows checked from selectedItems.
        updateTitle();

        dialog = new AlertDialog.Builder(themed)
                .setCustomTitle(titleView)
                .setView(listView)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // The list is new on each OK and may be empty.
                            listener.onItemsSelected(getCheckedItems());
                        }
                    }
                })
                .create();
    }

    public void show() {
        // Skips show when the dialog is already showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private List<T> getCheckedItems() {
        List<T> checked = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            if (listView.isItemChecked(i)) {
                checked.add(allItems.get(i));
            }
        }
        return checked;
    }

    private void updateTitle() {
        if (multipleChoice) {
            // Counts use the default locale's digits; each call scans every row.
            titleView.setText(String.format(Locale.getDefault(), "%s (%d/%d)", title,
                    getCheckedItems().size(), allItems.size()));
        } else {
            titleView.setText(title);
        }
    }
}
