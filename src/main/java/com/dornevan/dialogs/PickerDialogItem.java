package com.dornevan.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A row of a picker dialog.
 */
public interface PickerDialogItem {

	/** Stable id of the row. */
	long getItemId();

	/** Text of the row. */
	String getText();

	/** True when {@link #getImage(Context)} gives an icon for the row. */
	boolean hasImage();

	/** Icon of the row, or null. */
	Drawable getImage(Context context);
}
