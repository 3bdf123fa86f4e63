package com.dornevan.preferences.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dornevan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework-preference form of SearchListXPreference: a value chosen from a list that can be
 * searched by typing. The list comes from getList; a list loaded later is handed over through
 * onListLoad. An item shows its toString(); a SearchListItemInterface item stores its own value.
 */
public abstract class SearchListPreference extends DialogPreference {

    private final List<Object> items = new ArrayList<>();
    private ArrayAdapter<Object> adapter;
    private TextView emptyView;

    public SearchListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The items to choose from; may be empty when they arrive later through onListLoad.
     */
    protected abstract List<?> getList(boolean forceReload);

    /** The title of the dialog. */
    protected abstract String getPreferenceTitle();

    /** Shown in the dialog while the list has no items. */
    protected abstract String getEmptyItemsMessage();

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
        if (emptyView != null) {
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();
        setDialogTitle(getPreferenceTitle());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(context);
        search.setHint(R.string.generic_search);
        layout.addView(search);
        emptyView = new TextView(context);
        emptyView.setText(getEmptyItemsMessage());
        layout.addView(emptyView);
        ListView list = new ListView(context);
        layout.addView(list);

        items.clear();
        items.addAll(getList(false));
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>(items));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            onItemChosen(adapter.getItem(position));
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        adapter = null;
        emptyView = null;
    }

    private void onItemChosen(Object item) {
        String value = item instanceof SearchListItemInterface
                ? ((SearchListItemInterface) item).getSearchListItemValue() : item.toString();
        if (callChangeListener(value)) {
            persistString(value);
            setSummary(item.toString());
        }
    }
}
