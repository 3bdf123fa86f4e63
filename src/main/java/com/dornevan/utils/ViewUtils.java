package com.dornevan.utils;

import android.view.View;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import java.lang.reflect.Field;

/**
 * View helpers.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** VISIBLE when visible, otherwise GONE. A null view is ignored. */
    public static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Makes the popup show its items' icons. The popup keeps its helper in a private field, so it
     * is reached by reflection; if that fails the popup shows no icons.
     */
    @SuppressWarnings("RestrictedApi")
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            for (Field field : PopupMenu.class.getDeclaredFields()) {
                if (MenuPopupHelper.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
                    return;
                }
            }
        } catch (IllegalAccessException | RuntimeException e) {
            LogUtils.printException(e);
        }
    }
}
