package com.lorlarel.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dornevan.utils.TitleStack;
import com.lorlarel.MainMenu;

/**
 * The My Team button of the shared screens: it goes back to the team main menu, closing the
 * screens opened above it.
 */
public class MyTeamMenuButtonListener implements View.OnClickListener {

    private final Context context;

    public MyTeamMenuButtonListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        Context from = v != null ? v.getContext() : context;
        Intent intent = new Intent(from, MainMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(from instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        TitleStack.clear();
        from.startActivity(intent);
    }
}
