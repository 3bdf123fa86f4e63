/*
 * Shows a dialog listing items, each with an optional icon and a title, and reports which one was
 * chosen. Each addItem call appends an item to a list. createMenu wraps that list in an adapter
 * and an AlertDialog. A tap finds the item at the tapped position and passes its actionTag to the
 * listener. The listener is read when the tap happens, so it can be set before or after
 * createMenu. The dialog id is only stored and returned by getDialogId.
 */
package com.dornevan.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A context menu shown as a dialog: a list of items with an icon and a title. Choosing an item
 * passes its action id to the click listener. The dialog id is the one the activity creates the
 * menu for in onCreateDialog.
 */
public class IconContextMenu {

    public interface IconContextMenuOnClickListener {
        void onClick(int menuId);
    }

    private static class Item {
        final CharSequence title;
        final Drawable image;
        final int actionTag;

        Item(CharSequence title, Drawable image, int actionTag) {
            this.title = title;
            this.image = image;
            this.actionTag = actionTag;
        }
    }

    private final Activity parentActivity;
    private final int dialogId;
    private final List<Item> items = new ArrayList<>();
    private IconContextMenuOnClickListener clickHandler;

    public IconContextMenu(Activity parent, int id) {
        this.parentActivity = parent;
        this.dialogId = id;
    }

    public void addItem(Resources res, CharSequence title, int imageResourceId, int actionTag) {
        // An image resource id of 0 stores a null drawable, so that row is drawn with text only.
        items.add(new Item(title, imageResourceId != 0 ? res.getDrawable(imageResourceId) : null, actionTag));
    }

    public void addItem(Resources res, int textResourceId, int imageResourceId, int actionTag) {
        addItem(res, res.getText(textResourceId), imageResourceId, actionTag);
    }

    public void setOnClickListener(IconContextMenuOnClickListener listener) {
        this.clickHandler = listener;
    }

    public int getDialogId() {
        return dialogId;
    }

    public Dialog createMenu(String menuTitle) {
        // Converts 12 dp to pixels. For example, density 2.0 gives 24 px, so rows get 48 px left
        // and right padding and 24 px top and bottom padding.
        final int padding = (int) (12 * parentActivity.getResources().getDisplayMetrics().density);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row id is the caller's action tag, not the position.
                return items.get(position).actionTag;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused only when it is a TextView; otherwise a new row is
                // built.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                Item item = items.get(position);
                row.setText(item.title);
                row.setTextSize(16);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(padding * 2, padding, padding * 2, padding);
                row.setCompoundDrawablePadding(padding);
                // Places the icon left of the title at its own size; a null image leaves no icon.
                row.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);
                return row;
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(menuTitle);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The position follows addItem order, because the list is shown as stored.
                Item item = items.get(which);
                // With no listener set, the choice is ignored.
                if (clickHandler != null) {
                    clickHandler.onClick(item.actionTag);
                }
            }
        });
        return builder.create();
    }
}
