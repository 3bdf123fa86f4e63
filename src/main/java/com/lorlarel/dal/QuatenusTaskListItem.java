package com.lorlarel.dal;

import android.graphics.drawable.Drawable;

/**
 * One row of the task list: its title (HTML text, null for none), its colour slot (1 to 8) and the
 * icon of its task type (null for none).
 */
public class QuatenusTaskListItem {

    private final String title;
    private final int colorNumber;
    private final Drawable icon;

    public QuatenusTaskListItem(String title, int colorNumber, Drawable icon) {
        this.title = title;
        this.colorNumber = colorNumber;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getColorNumber() {
        return colorNumber;
    }

    public Drawable getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return title;
    }
}
