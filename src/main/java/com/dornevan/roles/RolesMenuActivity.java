package com.dornevan.roles;

import com.dornevan.activity.QuatenusMenuActivityV2;

/**
 * Menu screen that shows only the buttons of the modules the application has installed.
 */
public abstract class RolesMenuActivity extends QuatenusMenuActivityV2 {

    @Override
    protected boolean isMenuItemAvailable(QMenuItem item) {
        if (item.getModuleId() == QMenuItem.NO_MODULE || applicationMetaProperties == null) {
            return true;
        }
        return applicationMetaProperties.isModuleInstalled(item.getModuleId());
    }
}
