/*
 * Sends SMS to task recipients. The base class collects the candidates that accept SMS, and this
 * subclass supplies the title, eligibility test and label text. It offers a multi-choice dialog
 * and hands all chosen phone numbers, joined by a separator read from preferences, to
 * IntentPerformer as one message.
 */
package com.dornevan.components.taskmanagement.performers;

import android.app.Activity;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.IActionPerformer;
import com.dornevan.preferences.PreferencesUtils;
import com.dornevan.utils.IntentPerformer;

import java.util.List;

public class TaskSMSTo extends TaskPerformer {


    public TaskSMSTo(Activity parent) {
        super(parent);
    }

    @Override
    public String getActionDialogTitle() {
        return parent.getResources().getString(R.string.generic_sms_to);
    }

    @Override
    public void performAction(IActionPerformer actionPerformer) {
        // A single recipient sends its own SMS and is given no task content.
        actionPerformer.performSMS(parent);
    }

    @Override
    public void performAction(List<IActionPerformer> actionPerformers) {
        StringBuffer sb = new StringBuffer();
        // The separator is read from the "smsseparator" preference and falls back to ";" when that
        // is not set.
        String separator = PreferencesUtils.readPreference(parent, "smsseparator", ";" );
        for (IActionPerformer actionPerformer : actionPerformers) {
            sb.append(actionPerformer.getPhoneNumber());
            sb.append( separator );
        }
        // Removes only the last character of the trailing separator. With ";", the numbers 111 and
        // 222 give "111;222". An empty list leaves the string empty and nothing is removed.
        if (sb.length() > 0)
            sb.deleteCharAt(sb.length() - 1);
        // The SMS intent is started even when no number was chosen.
        new IntentPerformer().performSMS(parent, sb.toString());
    }

    @Override
    public boolean canPerformAction(IActionPerformer actionPerformer) {
        return actionPerformer.canPerformSMS();
    }

    @Override
    public String getDescriptionForAction(IActionPerformer actionPerformer) {
        return actionPerformer.getDescriptionForSMS();
    }

    @Override
    protected void showDialog(CharSequence[] recipientsStrings, List<IActionPerformer> ppl) {
        showMultipleDialog(recipientsStrings, ppl);
    }
}
