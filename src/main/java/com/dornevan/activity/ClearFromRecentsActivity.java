package com.dornevan.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by ClearFromRecentsReceiver in a new, cleared task: it shows nothing and ends that task
 * at once, so the application's task leaves the recent-apps list.
 */
public class ClearFromRecentsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
