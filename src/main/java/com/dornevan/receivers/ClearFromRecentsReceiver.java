/*
 * Reacts to any broadcast it receives by starting ClearFromRecentsActivity from a new thread,
 * using the application context because the thread outlives onReceive.
 */
package com.dornevan.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dornevan.activity.ClearFromRecentsActivity;

public class ClearFromRecentsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new Thread() {

            final Context ctx = context.getApplicationContext();

            @Override
            public void run() {
                super.run();

                Intent intent = new Intent(ctx, ClearFromRecentsActivity.class);

                // NEW_TASK is required when starting from a non-Activity context; together with
                // CLEAR_TASK it replaces the task's activities, and EXCLUDE_FROM_RECENTS keeps the
                // task off the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(intent);
            }
        }.start();
    }
}
