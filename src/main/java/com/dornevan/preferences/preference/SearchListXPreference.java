package com.dornevan.preferences.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.DialogPreference;

import com.dornevan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A preference whose value is chosen from a list that can be searched by typing. The list comes
 * from getList; a list loaded later is handed over through onListLoad.
 */
public abstract class SearchListXPreference extends DialogPreference {

    private final List<Object> items = new ArrayList<>();
    private ArrayAdapter<Object> adapter;

    public SearchListXPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The items to choose from; may be empty when they arrive later through onListLoad. An item
     * shows its toString(); a SearchListItemInterface item stores its own value when chosen.
     */
    protected abstract List<?> getList(boolean forceReload);

    /**
     * Replaces the items shown by the dialog.
     */
    protected void onListLoad(List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        if (adapter != null) {
            adapter.clear();
            adapter.addAll(items);
        }
    }

    /**
     * The dialog of this preference, to be shown by the preferences fragment.
     */
    public DialogFragment getPreferenceFragment() {
        return new SearchListDialog(this);
    }

    private void onItemChosen(Object item) {
        String value = item instanceof SearchListItemInterface
                ? ((SearchListItemInterface) item).getSearchListItemValue() : item.toString();
        if (callChangeListener(value)) {
            persistString(value);
            setSummary(item.toString());
        }
    }

    /**
     * A filter field over the list; a tap on an item stores it and closes the dialog.
     */
    public static class SearchListDialog extends DialogFragment {

        private final SearchListXPreference preference;

        public SearchListDialog() {
            this.preference = null;
        }

        SearchListDialog(SearchListXPreference preference) {
            this.preference = preference;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            if (preference == null) {
                // Recreated by the system without its preference: nothing to show.
                dismissAllowingStateLoss();
                return new AlertDialog.Builder(requireContext()).create();
            }

            Context context = requireContext();
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            EditText search = new EditText(context);
            search.setHint(R.string.generic_search);
            layout.addView(search);
            ListView list = new ListView(context);
            layout.addView(list);

            preference.items.clear();
            preference.items.addAll(preference.getList(false));
            preference.adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(preference.items));
            list.setAdapter(preference.adapter);
            list.setOnItemClickListener((parent, view, position, id) -> {
                preference.onItemChosen(preference.adapter.getItem(position));
                dismiss();
            });
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    preference.adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            return new AlertDialog.Builder(context)
                    .setTitle(preference.getTitle())
                    .setView(layout)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDestroyView() {
            if (preference != null) {
                preference.adapter = null;
            }
            super.onDestroyView();
        }
    }
}
