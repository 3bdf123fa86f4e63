/*
 * Shows the change log text in a padded, scrollable text view built in code, under the change log
 * menu title.
 */
package com.dornevan.changelog;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevan.R;

/**
 * Shows the change log of the installed version (opened from the preferences).
 */
public class ChangeLogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_prf_changelog);

        // Converts 16 dp to pixels; on a screen with density 2.0 this gives 32 px, and the cast
        // drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText(ChangeLogHelper.getChangeLog(this));

        ScrollView scroll = new ScrollView(this);
        // A ScrollView holds one direct child, so the text alone goes in and long logs scroll.
        scroll.addView(text);
        setContentView(scroll);
    }
}
