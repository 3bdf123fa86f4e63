package com.dornevan.components.taskmanagement.performers;

import android.app.Activity;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.IActionPerformer;

import java.util.List;

/**
 * Calls one of the task recipients. If there is only one recipient it automatically makes
 * the call, if there are more it shows the list of possible recipients and the call is made
 * to the selected one
 */

public class TaskCallTo extends TaskPerformer {

    public TaskCallTo(Activity parent) {
        super(parent);
    }

    @Override
    public String getActionDialogTitle() {
        return parent.getResources().getString(R.string.generic_call_to);
    }

    @Override
    public void performAction(IActionPerformer actionPerformer) {
        actionPerformer.performCall(parent);
    }

    /**
     * Left empty: this class uses the single-choice dialog, which only ever acts on one recipient.
     */
    @Override
    public void performAction(List<IActionPerformer> actionPerformers) {
    }

    @Override
    public boolean canPerformAction(IActionPerformer actionPerformer) {
        return actionPerformer.canPerformCall();
    }

    @Override
    public String getDescriptionForAction(IActionPerformer actionPerformer) {
        return actionPerformer.getDescriptionForCall();
    }

    /**
     * A call goes to one number, so only one recipient can be picked.
     */
    @Override
    protected void showDialog(CharSequence[] recipientsStrings, List<IActionPerformer> ppl) {
        showSingleDialog(recipientsStrings, ppl);
    }
}
