/*
 * Supplies a menu button's id, and a click listener built for a given Context.
 */
package com.dornevan.components.taskmanagement;

import android.content.Context;
import android.view.View;

public interface IMyTeamButtonConfigurator {
    int getMenuButtonId();
    View.OnClickListener getMenuButtonListener(Context context);
}
