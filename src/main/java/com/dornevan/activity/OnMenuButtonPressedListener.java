package com.dornevan.activity;

/**
 * Receives the press of a button of a QuatenusMenuActivityV2.
 */
public interface OnMenuButtonPressedListener {
    /**
     * @return true when the press was handled.
     */
    boolean onMenuButtonPressed(QuatenusMenuActivityV2.QMenuItem menuItem);
}
