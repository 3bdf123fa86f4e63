package com.dornevan.activity;

import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

/**
 * A QuatenusActivity shown with the plain action bar: the window title (when there is one) and
 * an up button that closes the screen.
 */
public abstract class QuatenusFlatActivity extends QuatenusActivity {

    @Override
    protected void buildTitleBar() {
        setContentView(getLayoutId());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title = getWindowTitle();
            if (title != null) {
                actionBar.setTitle(title);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
