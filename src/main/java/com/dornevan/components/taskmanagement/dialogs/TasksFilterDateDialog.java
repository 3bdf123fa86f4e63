/*
 * Shows a themed dialog that lists date filter types as one checkbox list split into groups, and
 * passes the checked types to a listener when OK is pressed. The constructor builds the adapter,
 * which gives each item a group from its id and keeps the selection as a pair of group id and item
 * list. Row clicks, handled in the view holder, edit that pair, then rebind every row and refresh
 * the toolbar count through the outer dialog. Cancel or dismissal reports nothing.
 */
package com.dornevan.components.taskmanagement.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.DateFilterType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TasksFilterDateDialog {

    private final TasksFilterDateDialogListener mListener;
    private final PickerDialodAdapter mItemsAdapter;
    /**
     * Own copy of every item. Its size is the total shown in the title, and its first item is the
     * fallback selection.
     */
    private final List<DateFilterType> mAllItems;
    private final Toolbar mToolbar;
    private final String mDialogTitle;
    private final AlertDialog mDialog;

    public TasksFilterDateDialog(final Activity activity,
                                 TasksFilterDateDialogListener listener,
                                 final List<DateFilterType> selectedItems,
                                 final List<DateFilterType> allItems) {

        mListener = listener;

        this.mDialogTitle = activity.getString(R.string.filter_task_dates);

        // Both lists are copied so the caller's lists stay unchanged. The adapter edits
        // tempSelected in place as rows are clicked.
        this.mAllItems = new ArrayList<>();
        this.mAllItems.addAll(allItems);

        final List<DateFilterType> tempSelected = new ArrayList<>(selectedItems);
        // With nothing selected, the first item is preselected, which needs allItems to be
        // non-empty.
        if (tempSelected.isEmpty()) {
            tempSelected.add(mAllItems.get(0));
        }

        // The wrapper applies the picker style to both the inflated views and the AlertDialog
        // built below.
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.PickerDialog);
        final LayoutInflater inflater = LayoutInflater.from(contextThemeWrapper);
        // The dialog does not exist yet, so there is no parent to inflate into.
        @SuppressLint("InflateParams") final View mainView = inflater.inflate(R.layout.dialog_tasks_filter_date, null, false);

        mToolbar = mainView.findViewById(R.id.dialog_tasks_filter_date_toolbar);

        // Auto-measure lets the RecyclerView size itself from its rows inside the dialog.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };


        mItemsAdapter = new PickerDialodAdapter(this, inflater, mAllItems, tempSelected);
        // Stable ids come from getItemId, which returns each item's id, so ids must differ between
        // items.
        mItemsAdapter.setHasStableIds(true);

        final RecyclerView recyclerView = mainView.findViewById(R.id.dialog_tasks_filter_date_recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mItemsAdapter);

        // This must run after mItemsAdapter is set, because the title reads its selection.
        updateDialogTitle();

        final AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
        builder.setView(mainView);
        builder.setCancelable(true);
        // A null listener makes Cancel only dismiss the dialog without calling mListener.
        builder.setNegativeButton(android.R.string.cancel, null);

        // Only this button reaches the listener, so back presses and outside taps discard row
        // edits.
        builder.setPositiveButton(com.dornevan.R.string.generic_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener receives a copy of the adapter's selection list.
                if (mItemsAdapter.mSelection.second != null) {
                    mListener.onItemsSelected(new ArrayList<>(mItemsAdapter.mSelection.second));
                }
            }
        });

        mDialog = builder.create();
    }

    public void show() {
        // The guard keeps a visible dialog from being shown again or having its window reset.
        if (!mDialog.isShowing()) {
            mDialog.show();

            final Window window = mDialog.getWindow();

            if (window != null) {
                // AlertDialog may set these flags while installing its content, so they are
                // cleared after show() to let the window take focus and work with the keyboard.
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    private void updateDialogTitle() {
        if (mItemsAdapter.mSelection.second != null) {
            // With 2 of 17 items selected, the title reads as the string resource followed by
            // "(2/17)". Header rows count in the total.
            mToolbar.setTitle(String.format(Locale.getDefault(), "%s (%d/%d)", mDialogTitle, mItemsAdapter.mSelection.second.size(), mAllItems.size()));
        } else {
            mToolbar.setTitle(mDialogTitle);
        }
    }

    /**
     * Called only from the OK button, with a fresh list.
     */
    public interface TasksFilterDateDialogListener {
        void onItemsSelected(List<DateFilterType> selctedItems);
    }

    /**
     * This is an inner class, so it can call updateDialogTitle on the owning dialog.
     */
    class PickerDialogViewHolder extends RecyclerView.ViewHolder {
        private final View mBackground;
        private final CheckBox mCheckBox;
        private final TextView mTextView;

        PickerDialogViewHolder(View view) {
            super(view);

            mCheckBox = view.findViewById(R.id.dialog_tasks_filter_date_row_checkbox);
            mTextView = view.findViewById(R.id.dialog_tasks_filter_date_row_name);
            mBackground = view.findViewById(R.id.dialog_tasks_filter_date_row_background);
        }

        void populate(final DateFilterType item, final TasksFilterDateDialog dialog, final PickerDialodAdapter adapter) {
            // This is null for header rows and for any item the adapter's grouping walk left
            // unmapped.
            final Integer itemGroup = adapter.mGroupItems.get(item);
            // A header is an item whose id equals a group id. It gets the theme's primary colour,
            // white text, no checkbox and no click listener.
            final boolean isPrimary = adapter.groupIds.contains(item.getId());
            // A row shows as checked only if it belongs to the selection's group and is in the
            // list, so listed items from other groups stay unchecked.
            final boolean itemIsSelected = (!isPrimary && adapter.mSelection != null && adapter.mSelection.first != null && adapter.mSelection.second != null)
                    && (itemGroup != null && (itemGroup.equals(adapter.mSelection.first)) && (adapter.mSelection.second.contains(item)));

            mBackground.setBackgroundColor(isPrimary ? Cyanea.getInstance().getPrimary() : Color.TRANSPARENT);
            mCheckBox.setVisibility(isPrimary ? View.GONE : View.VISIBLE);
            mCheckBox.setChecked(itemIsSelected);

            mTextView.setText(item.getName());
            mTextView.setTextColor(isPrimary ? Color.WHITE : Color.BLACK);

            // Setting null on header rows clears any listener a recycled holder still carries.
            itemView.setOnClickListener(isPrimary ? null : new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The checkbox state from the last bind decides whether this click removes or
                    // adds the item.
                    if (mCheckBox.isChecked()) {
                        if (adapter.mSelection != null && adapter.mSelection.first != null && adapter.mSelection.second != null) {
                            // This edits the shared list object in place, which is the dialog's
                            // tempSelected.
                            final List<DateFilterType> newSelection = adapter.mSelection.second;
                            newSelection.remove(item);

                            // Unchecking the last item falls back to the adapter's first item
                            // under group -1. In the grouping example below that item is id 0,
                            // which maps to -1, so it shows as checked.
                            if (newSelection.isEmpty()) {
                                newSelection.add(adapter.mPickerDialogItems.get(0));
                                adapter.mSelection = new Pair<>(-1, newSelection);
                            } else {
                                adapter.mSelection = new Pair<>(itemGroup, newSelection);
                            }
                        }
                    } else {
                        if (adapter.mSelection != null && adapter.mSelection.first != null && adapter.mSelection.second != null) {
                            // A click in the same group adds the item to the selection, while a
                            // click in another group restarts the selection with just this item.
                            // For example, with ids 2 and 3 checked (group 1), clicking id 7
                            // (group 5) leaves only 7 checked.
                            if (itemGroup.intValue() == adapter.mSelection.first.intValue()) {
                                final List<DateFilterType> newSelection = adapter.mSelection.second;
                                newSelection.add(item);
                                adapter.mSelection = new Pair<>(itemGroup, newSelection);
                            } else {
                                final List<DateFilterType> newSelection = new ArrayList<>();
                                newSelection.add(item);
                                adapter.mSelection = new Pair<>(itemGroup, newSelection);
                            }
                        } else {
                            // If the selection has no group, this click starts a new one from this
                            // item.
                            final List<DateFilterType> newSelection = new ArrayList<>();
                            newSelection.add(item);
                            adapter.mSelection = new Pair<>(itemGroup, newSelection);
                        }
                    }

                    // Every row is rebound, because a group switch unchecks rows other than the
                    // clicked one.
                    adapter.notifyDataSetChanged();
                    dialog.updateDialogTitle();
                }
            });
        }
    }

    /**
     * Binds the item rows and holds the group map and the current selection, which the view holder
     * changes directly.
     */
    class PickerDialodAdapter extends RecyclerView.Adapter<PickerDialogViewHolder> {
        private static final int GROUP_UNDEFINED = -1;
        private static final int GROUP_DAILY = 1;
        private static final int GROUP_WEEKLY = 5;
        private static final int GROUP_MONTHLY = 9;
        private static final int GROUP_YEARLY = 13;
        private final TasksFilterDateDialog mPickerDialog;
        private final LayoutInflater mLayoutInflater;
        private final List<DateFilterType> mPickerDialogItems;
        /**
         * Pairs the group id that all checked rows must share with the list of selected items.
         */
        private Pair<Integer, List<DateFilterType>> mSelection;
        private List<Integer> groupIds;
        private Map<DateFilterType, Integer> mGroupItems;

        PickerDialodAdapter(
                final TasksFilterDateDialog pickerDialog,
                final LayoutInflater layoutInflater,
                final List<DateFilterType> pickerDialogItems,
                final List<DateFilterType> selectedItems) {

            mPickerDialog = pickerDialog;
            mLayoutInflater = layoutInflater;

            mPickerDialogItems = new ArrayList<>();
            mPickerDialogItems.addAll(pickerDialogItems);

            groupIds = new ArrayList<>();
            // Header ids in ascending order. The grouping walk below steps down this list from its
            // end.
            groupIds.add(GROUP_UNDEFINED);
            groupIds.add(GROUP_DAILY);
            groupIds.add(GROUP_WEEKLY);
            groupIds.add(GROUP_MONTHLY);
            groupIds.add(GROUP_YEARLY);

            mGroupItems = new HashMap<>();
            DateFilterType filterType;

            final int groupIdsCount = groupIds.size();
            // The walk starts at the highest group, 13.
            int groupIdsPos = groupIdsCount - 1;

            final int itemsCount = pickerDialogItems.size();

            // Walk the items backwards; an item not above the current group id is the group header,
            // after which the next lower group applies.
            for (int i = itemsCount - 1; i > -1; i--) {
                filterType = pickerDialogItems.get(i);

                // Trace with ids 0 to 16: ids 16 to 14 map to 13, and id 13 moves the walk to 9.
                // Ids 12 to 10 map to 9, and so on down to id 1, which moves it to -1. Id 0 then
                // maps to -1. A header id is never mapped itself.
                if (filterType.getId() > (groupIds.get(groupIdsPos))) {
                    mGroupItems.put(filterType, groupIds.get(groupIdsPos));
                } else if (--groupIdsPos < 0) {
                    break;
                }
            }

            // This repeats the dialog's fallback. It adds to the passed list itself, which becomes
            // the list held in mSelection.
            if (selectedItems.isEmpty()) {
                selectedItems.add(pickerDialogItems.get(0));
            }

            // The first selected item's group tags the whole selection. If that item is a header
            // or unmapped, the group is null and no row shows as checked.
            this.mSelection = new Pair<>(mGroupItems.get(selectedItems.get(0)), selectedItems);
        }

        @NonNull
        @Override
        public PickerDialogViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.dialog_tasks_filter_date_row, viewGroup, false);
            return new PickerDialogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PickerDialogViewHolder holder, int position) {
            // The holder receives the dialog and this adapter so its click handler can edit
            // mSelection and refresh the title.
            holder.populate(mPickerDialogItems.get(position), mPickerDialog, PickerDialodAdapter.this);
        }

        @Override
        public int getItemCount() {
            return mPickerDialogItems.size();
        }

        @Override
        public long getItemId(int position) {
            // This id backs setHasStableIds(true) in the dialog constructor.
            return mPickerDialogItems.get(position).getId();
        }
    }

}
