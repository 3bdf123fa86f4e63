/*
 * Base for the team edition screens: it colours the status bar dark gray where the API allows,
 * then sets the layout each subclass names through getLayoutId. Every subclass shares one
 * permission set, needs no internet access and skips preference validation.
 */
package com.lorlarel.base.activities;

import android.graphics.Color;
import android.os.Build;

import com.dornevan.activity.QuatenusActivity;
import com.dornevan.dal.QuatenusPermission;
import com.lorlarel.base.utils.MyTeamPermissions;

import java.util.LinkedHashSet;

public abstract class QuatenusTeamEditionActivity extends QuatenusActivity {
    /**
     * Define the UI layout
     */
    @Override
    protected void buildTitleBar() {
        // Status bar colours can only be set from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.DKGRAY);
        }
        setContentView(getLayoutId());
    }

    /**
     * All the activity's use this permissions
     */
    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        return MyTeamPermissions.get();
    }

    /**
     * Offline
     */
    @Override
    public boolean needInternetAccess() {
        return false;
    }

    /**
     * Preferences are not validated
     */
    @Override
    public boolean validatePreferences() {
        return false;
    }
}
