/*
 * Decides whether the current user may change a task: either they own it, or their role in the
 * current company is one of three privileged types.
 */
package com.dornevan.components.taskmanagement.fragments.task.edit;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.UserType;
import com.dornevan.preferences.ApplicationPreferences;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

public class TaskEditorUtils {

    /**
     * Ownership is checked first. Otherwise the current company's user type must be superuser,
     * administrator or manager.
     */
    public static boolean canChangeTask(Context c, Task t) {
        if (t.getOwnerUserID()== ApplicationPreferences.getInstance().getUserId())
            return true;
        QuatenusCompany currentCompany = ManeageableCompaniesRegistry.getCurrentCompany(c);
        if (currentCompany.getUserType() == UserType.SUPERUSER ||
                currentCompany.getUserType() == UserType.ADMINISTATOR ||
                currentCompany.getUserType() == UserType.MANAGER) {
            return true;
        }
        return false;
    }

}
