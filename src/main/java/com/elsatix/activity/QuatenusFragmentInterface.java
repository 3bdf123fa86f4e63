/*
 * Contract for a page fragment: success flags for save, validate and fillData, change
 * notifications, the Fragment itself, and per-id menu dialogs.
 */
package com.elsatix.activity;

import android.app.Dialog;

import androidx.fragment.app.Fragment;

public interface QuatenusFragmentInterface {
    void refresh();
    boolean save();
    boolean validate();
    void fragmentWillChange();

    boolean fillData();

    Fragment getFragment();

    void fragmentChanged(boolean firstTime);

    Dialog getMenuDialog(int id);
}
