/*
 * Emails task recipients. The base class collects the candidates that can receive email, and this
 * subclass supplies the dialog title, the eligibility test and the label text. It uses a
 * multi-choice dialog, so several recipients can be mailed in one message.
 */
package com.dornevan.components.taskmanagement.performers;

import android.app.Activity;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.IActionPerformer;
import com.dornevan.utils.IntentPerformer;

import java.util.List;

public class TaskMailTo extends TaskPerformer {

    public TaskMailTo(Activity parent) {
        super(parent);
    }

    @Override
    public String getActionDialogTitle() {
        return parent.getResources().getString(R.string.generic_email_to);
    }

    @Override
    public void performAction(IActionPerformer actionPerformer) {
        // Passes the current task's full description along with the mail. This is null until this
        // instance has handled a task through performAction(Task).
        actionPerformer.performEmail(parent, currentTask == null ? null : currentTask.getFullDescription());
    }

    @Override
    public void performAction(List<IActionPerformer> actionPerformers) {
        // Joins the chosen addresses into one recipient string, with each address followed by ";
        // ". For example, a and b give "a; b; " and the trailing separator stays in place.
        StringBuffer sb = new StringBuffer();
        for (IActionPerformer actionPerformer : actionPerformers) {
            sb.append(actionPerformer.getEmail());
            sb.append("; ");
        }
        // With no recipients ticked, the string is empty but the email intent is still started.
        new IntentPerformer().performEmail(parent, sb.toString(), currentTask == null ? null : currentTask.getFullDescription());
    }

    @Override
    public boolean canPerformAction(IActionPerformer actionPerformer) {
        return actionPerformer.canPerformEmail();
    }

    @Override
    public String getDescriptionForAction(IActionPerformer actionPerformer) {
        return actionPerformer.getDescriptionForEMail();
    }

    @Override
    protected void showDialog(CharSequence[] recipientsStrings, List<IActionPerformer> ppl) {
        showMultipleDialog(recipientsStrings, ppl);
    }
}
