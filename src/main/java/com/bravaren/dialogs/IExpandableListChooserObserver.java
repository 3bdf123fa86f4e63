package com.bravaren.dialogs;

/**
 * Told when the user has finished choosing in an expandable list chooser.
 */
public interface IExpandableListChooserObserver {

    void onListChoosed();
}
