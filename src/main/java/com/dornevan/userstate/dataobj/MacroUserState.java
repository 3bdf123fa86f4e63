/*
 * Holds one macro user state's id, code, description and color string for the choosable-list and
 * picker dialog components. Both use macroStateId as the id and the description as the shown text.
 * The choosed flag is the only field those components change. The item is always flat: no parent,
 * no collection and no image.
 */
package com.dornevan.userstate.dataobj;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dornevan.dal.IChoosableListItems;
import com.dornevan.dialogs.PickerDialogItem;

import java.util.List;

/**
 * A macro user state (GetMacroUserStates): the group the user state configurations belong to
 * (e.g. available, busy), with its color. Choosable in the user state filters.
 */
public class MacroUserState implements IChoosableListItems, PickerDialogItem {

    private int macroStateId;
    private String macroStateCode;
    private String macroStateDescription;
    /**
     * Kept as the server's text; nothing in this class turns it into a color value.
     */
    private String macroStateColor;
    /**
     * Selection mark set by the filter list through setChoosed; false until it is set.
     */
    private boolean choosed;

    public int getMacroStateId() {
        return macroStateId;
    }

    public void setMacroStateId(int macroStateId) {
        this.macroStateId = macroStateId;
    }

    public String getMacroStateCode() {
        return macroStateCode;
    }

    public void setMacroStateCode(String macroStateCode) {
        this.macroStateCode = macroStateCode;
    }

    public String getMacroStateDescription() {
        return macroStateDescription;
    }

    public void setMacroStateDescription(String macroStateDescription) {
        this.macroStateDescription = macroStateDescription;
    }

    public String getMacroStateColor() {
        return macroStateColor;
    }

    public void setMacroStateColor(String macroStateColor) {
        this.macroStateColor = macroStateColor;
    }

    // ------------------------------------------------------------------ IChoosableListItems

    @Override
    public String getName() {
        return macroStateDescription;
    }

    @Override
    public boolean isChoosed() {
        return choosed;
    }

    @Override
    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    @Override
    public int getId() {
        return macroStateId;
    }

    @Override
    public int getParentId() {
        // A fixed -1 for every instance; a macro state has no parent id of its own.
        return -1;
    }

    @Override
    public boolean isCollection() {
        return false;
    }

    @Override
    public List<Integer> getCollection() {
        // Null together with isCollection false: the item stands for itself, not for a set of ids.
        return null;
    }

    @Override
    public boolean showUppercaseAsHeaders() {
        return false;
    }

    // ------------------------------------------------------------------ PickerDialogItem

    @Override
    public long getItemId() {
        // The same value as getId, widened to long.
        return macroStateId;
    }

    @Override
    public String getText() {
        return macroStateDescription;
    }

    @Override
    public boolean hasImage() {
        return false;
    }

    @Override
    public Drawable getImage(Context context) {
        return null;
    }
}
