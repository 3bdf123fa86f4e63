/*
 * Edits two analytics options with check boxes. The starting values come from the intent extras,
 * and Save returns both boxes' states under the same extra keys with RESULT_OK. The up button
 * closes the screen without setting a result.
 */
package com.dornevan.analytics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;

import com.jaredrummler.cyanea.app.CyaneaAppCompatActivity;
import com.dornevan.R;

/**
 * Analytics options: whether only the dashboards made for mobile are listed and whether images
 * are shown. The options arrive as extras and go back, changed, as the result under the same keys.
 */
public class AnalyticsActivity extends CyaneaAppCompatActivity {

    public static final String EXTRA_ONLY_MOBILE_DASHBOARDS = "analytics_only_mobile_dashboards";
    public static final String EXTRA_SHOW_IMAGES = "analytics_show_images";

    private CheckBox onlyMobileDashboards;
    private CheckBox showImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytics_activity);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_info_analytics);
        }

        Bundle extras = getIntent().getExtras();
        // Missing extras give the defaults: with no extras at all, only-mobile is false and
        // show-images is true.
        boolean onlyMobile = extras != null && extras.getBoolean(EXTRA_ONLY_MOBILE_DASHBOARDS, false);
        boolean images = extras == null || extras.getBoolean(EXTRA_SHOW_IMAGES, true);

        onlyMobileDashboards = findViewById(R.id.analytics_only_mobile_dashboards);
        showImages = findViewById(R.id.analytics_show_images);
        // On recreation the boxes keep the checked state restored by the framework instead of
        // reverting to the extras.
        if (savedInstanceState == null) {
            onlyMobileDashboards.setChecked(onlyMobile);
            showImages.setChecked(images);
        }

        Button save = findViewById(R.id.analytics_save);
        save.setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra(EXTRA_ONLY_MOBILE_DASHBOARDS, onlyMobileDashboards.isChecked());
            data.putExtra(EXTRA_SHOW_IMAGES, showImages.isChecked());
            // Both options are always returned, changed or not.
            setResult(RESULT_OK, data);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closing through the up button leaves the result unset, so the caller gets no new values.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
