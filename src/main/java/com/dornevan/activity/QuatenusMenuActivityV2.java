/*
 * Builds a grid menu from the subclass's item map. After the base initialisation,
 * rebuildMenusAdapter asks getMenuItems for a fresh ordered map and keeps the items that
 * isMenuItemAvailable accepts in menuItems. It then installs a MenuAdapter, plus click and
 * long-click listeners, all of which index into that same list, so grid positions and list entries
 * always line up. refreshMenu only redraws, picking up each item's current badge text and badge
 * listener; a change in which items exist needs rebuildMenusAdapter. Each QMenuItem routes a press
 * to its own listener and a long press to its long-press listener.
 */
package com.dornevan.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevan.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu screen: a grid of buttons built from getMenuItems. Each button shows an icon, a title and
 * an optional badge; a press is handed to onMenuButtonPressed.
 */
public abstract class QuatenusMenuActivityV2 extends QuatenusActivity implements OnMenuButtonPressedListener {

    /**
     * Receives the long press of a menu button.
     */
    public interface OnMenuButtonLongPressedListener {
        /**
         * Receives the pressed item's id, not the item itself.
         */
        void onMenuButtonLongPressed(int id);
    }

    /**
     * One button of the menu.
     */
    public static class QMenuItem {

        /**
         * Module id of an item every installation has.
         */
        public static final int NO_MODULE = 0;

        /**
         * Kept so getTitle can resolve the title resource each time it is called.
         */
        private final Context context;
        private final int id;
        private final int moduleId;
        private final int titleResId;
        private final int iconResId;
        private final OnMenuButtonPressedListener listener;
        private final OnMenuButtonLongPressedListener longPressedListener;

        public QMenuItem(Context context, int id, int moduleId, int titleResId, int iconResId,
                         OnMenuButtonPressedListener listener) {
            this.context = context;
            this.id = id;
            this.moduleId = moduleId;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.listener = listener;
            // Items made with this constructor leave long presses unhandled, so longPress returns
            // false and the grid treats the long click as not consumed.
            this.longPressedListener = null;
        }

        public QMenuItem(Context context, int id, int titleResId, int iconResId,
                         OnMenuButtonPressedListener listener) {
            // Items built here belong to NO_MODULE.
            this(context, id, NO_MODULE, titleResId, iconResId, listener);
        }

        public QMenuItem(Context context, int id, int titleResId, int iconResId,
                         OnMenuButtonPressedListener listener, OnMenuButtonLongPressedListener longPressedListener) {
            this.context = context;
            this.id = id;
            // Long-press items always get NO_MODULE; no constructor takes both a module id and a
            // long-press listener.
            this.moduleId = NO_MODULE;
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.listener = listener;
            this.longPressedListener = longPressedListener;
        }

        public int getId() {
            return id;
        }

        /**
         * The application module the item belongs to, or NO_MODULE.
         */
        public int getModuleId() {
            return moduleId;
        }

        public String getTitle() {
            return context.getString(titleResId);
        }

        public int getIconResId() {
            return iconResId;
        }

        /**
         * Text of the badge drawn over the button; null or empty shows none.
         */
        public String getBadgeText() {
            // The base item never shows a badge; subclasses override this to show one.
            return null;
        }

        /**
         * Listener for a tap on the badge; null lets the tap reach the button.
         */
        public View.OnClickListener getOnBadgeClickListener() {
            return null;
        }

        public boolean press() {
            // False when there is no listener or the listener reports the press as not handled;
            // the grid's click listener ignores this value.
            return listener != null && listener.onMenuButtonPressed(this);
        }

        public boolean longPress() {
            if (longPressedListener == null) {
                return false;
            }
            // Returning true marks the long click as consumed for the grid.
            longPressedListener.onMenuButtonLongPressed(id);
            return true;
        }
    }

    /**
     * Read by the adapter and by both grid listeners by position, so it changes only in
     * rebuildMenusAdapter, right before a new adapter is set.
     */
    private final List<QMenuItem> menuItems = new ArrayList<>();
    private MenuAdapter menuAdapter;

    /**
     * Adds the screen's buttons to menuItems, keyed by their id, and returns the map.
     */
    protected abstract Map<Integer, QMenuItem> getMenuItems(Map<Integer, QMenuItem> menuItems);

    /**
     * Whether an item is shown.
     */
    protected boolean isMenuItemAvailable(QMenuItem item) {
        // By default every item is shown.
        return true;
    }

    @Override
    public void performActivityInitialization(Bundle savedInstanceState) {
        super.performActivityInitialization(savedInstanceState);
        // The base initialisation may finish the activity, and the menu is not built then.
        if (!isFinishing()) {
            rebuildMenusAdapter();
        }
    }

    /**
     * Builds the buttons again from getMenuItems.
     */
    protected void rebuildMenusAdapter() {
        GridView grid = findViewById(R.id.menu_grid);
        // Without a grid in the layout, or once the activity is destroyed, the previous list and
        // adapter stay as they are.
        if (grid == null || isActivityDestroyed()) {
            return;
        }

        menuItems.clear();
        // The LinkedHashMap keeps insertion order, so buttons appear in the order getMenuItems put
        // them. A second put with the same id replaces the earlier item but keeps its first
        // position: ids 3, 7, 3 give two buttons, the later id-3 item first.
        for (QMenuItem item : getMenuItems(new LinkedHashMap<>()).values()) {
            if (isMenuItemAvailable(item)) {
                menuItems.add(item);
            }
        }

        // A new adapter is set on every rebuild, so the grid redraws from the new list.
        menuAdapter = new MenuAdapter();
        grid.setAdapter(menuAdapter);
        grid.setOnItemClickListener((parent, view, position, id) -> menuItems.get(position).press());
        grid.setOnItemLongClickListener((parent, view, position, id) -> menuItems.get(position).longPress());
    }

    /**
     * Redraws the buttons, so their badges show current values.
     */
    protected void refreshMenu() {
        // Null until the first rebuild, and then nothing is redrawn.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public QMenuItem getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return menuItems.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled view is reused, and every field below is set again, so no row keeps the
            // previous item's icon, title or badge.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quatenus_menu_item, parent, false);
            }
            QMenuItem item = getItem(position);

            ImageView icon = view.findViewById(R.id.menu_item_icon);
            icon.setImageResource(item.getIconResId());
            TextView title = view.findViewById(R.id.menu_item_title);
            title.setText(item.getTitle());

            TextView badge = view.findViewById(R.id.menu_item_badge);
            String badgeText = item.getBadgeText();
            // A null or empty text hides the badge and drops its listener, so a recycled row does
            // not keep an earlier item's badge tap.
            if (TextUtils.isEmpty(badgeText)) {
                badge.setVisibility(View.GONE);
                badge.setOnClickListener(null);
                badge.setClickable(false);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(badgeText);
                View.OnClickListener badgeListener = item.getOnBadgeClickListener();
                badge.setOnClickListener(badgeListener);
                // setOnClickListener makes the view clickable even for a null listener, so
                // clickable is set afterwards. Without a listener, the badge tap then reaches the
                // grid cell and presses the button.
                badge.setClickable(badgeListener != null);
            }
            return view;
        }
    }
}
