package com.dornevan.adapters;

/**
 * Told when a list row's check box is ticked or cleared.
 */
public interface IListItemClick {

	void onListClick(int id, boolean isChecked);
}
