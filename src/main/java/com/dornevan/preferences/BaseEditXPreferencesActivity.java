package com.dornevan.preferences;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.cyanea.app.CyaneaAppCompatActivity;
import com.dornevan.R;

/**
 * Preferences screen: a toolbar over the fragment given by getPreferencesFragment.
 */
public abstract class BaseEditXPreferencesActivity extends CyaneaAppCompatActivity {

    /**
     * The fragment that holds the preferences of this screen.
     */
    protected abstract BaseEditXPreferencesFragment getPreferencesFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_edit_preferences);

        Toolbar toolbar = findViewById(R.id.preferences_toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> finish());
        setSupportActionBar(toolbar);

        // On a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.preferences_container, getPreferencesFragment())
                    .commit();
        }
    }
}
