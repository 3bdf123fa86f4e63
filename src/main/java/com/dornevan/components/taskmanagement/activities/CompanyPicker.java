/*
 * Offers two dialogs for the task list screen: a single-choice list of the companies the user can
 * manage, and a confirmation that restarts the app. pick() builds the list from the company
 * registry, checks the company stored in application preferences, and on a tap hands the chosen
 * company to the owning activity before a clean sync starts. The static builder needs no instance
 * and returns an unshown builder, so the caller decides when to show it.
 */
package com.dornevan.components.taskmanagement.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.ApplicationPreferences;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;

import java.util.ArrayList;

public class CompanyPicker
{
    private TodoTaskListActivity parent;


    public CompanyPicker(TodoTaskListActivity parent)
    {
        this.parent = parent;

    }

    public void pick()
    {
        // A null or empty result shows no dialog, so pick() then does nothing visible.
        final ArrayList<QuatenusCompany> companies = ManeageableCompaniesRegistry.getManeageableCompanies(parent);

        if (companies != null && companies.size() != 0)
        {
            final CharSequence companiesArray[] = new CharSequence[companies.size()];
            // Stays -1 when no entry has the stored company id, leaving every item unchecked; if
            // several match, the last one wins.
            int currentlySelected = -1;
            for (int i = 0; i < companies.size(); i++)
            {
                // Labels are filled by index, so dialog item i maps back to companies.get(i) in
                // the click handler.
                companiesArray[i] = companies.get(i).getCompanyName();
                if (ApplicationPreferences.getInstance().getCompanyId() == companies.get(i).getCompanyId())
                {
                    currentlySelected = i;
                }
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(parent);
            builder.setTitle(parent.getResources().getString(R.string.choose_company));
            builder.setSingleChoiceItems(companiesArray, currentlySelected, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The company is switched and the dialog closed before
                    // SyncUtils.cleanAndSync() runs, so the sync starts only after the change.
                    parent.changeCurrentCompany(companies.get(which));
                    dialog.dismiss();
                    SyncUtils.cleanAndSync();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

    }
    /**
     * Returns the builder without showing it; the cancel button has no listener, so it only closes
     * the dialog.
     */
    public static AlertDialog.Builder getChangeThemeConfirmationDialog(Context CONTEXT)
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(CONTEXT, R.style.dialog_style);
        builder.setTitle(com.lorlarel.base.R.string.my_team);
        builder.setMessage(com.lorlarel.base.R.string.message_change_qtheme);
        builder.setNegativeButton(com.lorlarel.base.R.string.generic_cancel, null);
        builder.setPositiveButton(com.lorlarel.base.R.string.generic_restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Schedule a relaunch of the app shortly, then kill the process
                        PendingIntent intent = PendingIntent.getActivity(CONTEXT, 456123, QuatenusBaseApplication.get().getApplicationContext().getPackageManager().getLaunchIntentForPackage(QuatenusBaseApplication.get().getApplicationContext().getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
                        // The pending intent above wraps this package's launch intent, and
                        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same
                        // request code before creating it.
                        AlarmManager mgr = (AlarmManager) CONTEXT.getSystemService(Context.ALARM_SERVICE);
                        // The alarm is set for 100 ms after now on the wall clock (RTC does not
                        // wake the device), and it must be set before System.exit(0) ends the
                        // process or nothing would relaunch the app.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
                        System.exit(0);
                    }
        });
        return builder;
    }}
