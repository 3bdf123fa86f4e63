/*
 * performAction(Task) drives the flow. It stores the task, rebuilds the shared performers list
 * from the task owner, its resources, geo areas and geo entities, and keeps only the entries that
 * the subclass's canPerformAction accepts and whose label text is new. A single remaining
 * recipient is acted on directly; two or more go to showDialog, whose choice indexes map back into
 * performers. For that reason performers must not change while a dialog is open. Subclasses supply
 * the title, the eligibility test, the label text and both list and single performAction variants.
 */
package com.dornevan.components.taskmanagement.performers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.dal.IActionPerformer;
import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.galratec.contract.dal.GeoAreaShort;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;

import java.util.ArrayList;
import java.util.List;

/**
 * Performs calls, sms, emails, etc for the task owner, task resources, GEO Areas and GEO Objects.
 * First it resolves possible recipients for the action - those which have attributes
 * for that action. If there is one, the action is performed on it; if multiple, it shows a list
 * of possible recipients and performs the action on the selected ones; if none, it shows a message
 */

public abstract class TaskPerformer {

    /**
     * The Activity that serves as context for service lookups, string resources, toasts and
     * dialogs.
     */
    protected Activity parent;
    /**
     * Set by performAction(Task) and kept afterwards so that subclasses can add task content. It
     * is never reset to null once a task has been handled.
     */
    protected Task currentTask = null;
    /**
     * Cleared at the start of each performAction(Task), so only that task's recipients are
     * kept.
     */
    protected List<IActionPerformer> performers = new ArrayList<IActionPerformer>();

    public TaskPerformer(Activity parent) {
        this.parent = parent;
    }

    /**
     * These are the subclass hooks: the choice-dialog title, the test for whether a candidate can
     * receive this action, the label text (which also decides duplicates), and the action for one
     * recipient or for a chosen list.
     */
    public abstract String getActionDialogTitle();
    public abstract boolean canPerformAction(IActionPerformer actionPerformer);
    public abstract String getDescriptionForAction(IActionPerformer actionPerformer);
    public abstract void performAction(IActionPerformer actionPerformer);
    public abstract void performAction(List<IActionPerformer> actionPerformers);


    /**
     * Acts on one user with no dialog and without touching currentTask or performers. If the user
     * cannot receive this action, a toast is shown instead.
     */
    public void performAction(PlannableUser theUser) {
        if (canPerformAction(theUser))
            performAction((IActionPerformer) theUser);
        else
            Toast.makeText(parent, parent.getResources().getString(R.string.no_recipients_defined),
                    Toast.LENGTH_LONG).show();
    }

    public void performAction(Task theTask) {

         // A null task is ignored silently, and currentTask and performers keep their earlier
         // values.
         if (theTask == null) return;

        // Use the current task (we'll need to send some content to email or subject etc)
        this.currentTask = theTask;
        // Clearing here keeps an earlier task's recipients out of this one's candidates and out of
        // the dialog indexes.
        performers.clear();

        Activity activity = this.parent;

        // The same manager resolves the owner and every resource, always within the task's own
        // company.
        IPlannableUserManager plannableUserDB = ServiceFactory.getInstance().getService(IPlannableUserManager.class, activity);
        PlannableUser owner = plannableUserDB.getPlannableUser( theTask.getCompanyId(), theTask.getOwnerUserID());
        // The owner is added first, so if a resource has the same label the owner's entry is the
        // one kept.
        if (canPerformAction(owner))
            addIfNotExists(performers, owner);

        // Resources are added in the task's own order, each looked up by its user id.
        for (TaskResource tr : theTask.getTaskResources()) {
            PlannableUser resource = plannableUserDB.getPlannableUser( theTask.getCompanyId(), tr.getUserId());
            if (canPerformAction(resource))
                addIfNotExists(performers, resource);
        }
        for (TaskGeoArea tga : theTask.getGeoAreas()) {
            GeoAreaShort ga = ServiceFactory.getInstance().getService(GeoAreaManager.class,activity).getGeoArea(activity, tga.getGeoObjectID());
            // A geo area that the lookup does not return is skipped before canPerformAction is
            // asked.
            if (ga != null) {
                if (canPerformAction(ga))
                    addIfNotExists(performers, ga);
            }
        }
        for (TaskGeoEntity tge : theTask.getGeoEntitites()) {
            GeoObjectShort go = ServiceFactory.getInstance().getService(GeoObjectManager.class, activity).getGeoObject(activity, tge.getGeoObjectID());
            // The same rule applies to geo objects: a missing one is skipped.
            if (go != null) {
                if (canPerformAction(go))
                    addIfNotExists(performers, go);
            }
        }

        // Zero candidates shows a toast, exactly one is acted on at once, and two or more open the
        // subclass's dialog.
        if (performers == null || performers.size() < 1) {
           // Give toast message no recipients
            Toast.makeText(parent, parent.getResources().getString(R.string.no_recipients_defined),
                    Toast.LENGTH_LONG).show();
        }
        else
            if (performers.size() == 1)
                performAction(performers.get(0));
            else {
                // Labels are built in performers order, so dialog position i stands for
                // performers.get(i). For example, owner, resource and geo area become 0, 1 and 2.
                List<CharSequence> names = new ArrayList<CharSequence>();
                for (IActionPerformer ap : performers)
                    names.add(getDescriptionForAction(ap));

                CharSequence[] recipientsStrings =
                        (CharSequence[])names.toArray(new CharSequence[ performers.size() ]);
                // The subclass chooses single or multiple choice.
                showDialog(recipientsStrings, performers);
            }
    }

    /**
     * One tap acts on that recipient and closes the dialog. The tapped index is resolved against
     * the performers field rather than ppl; the two are the same list when called from
     * performAction(Task).
     */
    protected void showSingleDialog(CharSequence[] recipientsStrings, List<IActionPerformer> ppl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(parent, android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(getActionDialogTitle());
        // -1 opens the list with no item preselected.
        builder.setSingleChoiceItems(recipientsStrings, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                performAction(performers.get(arg1));
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void showMultipleDialog(CharSequence[] recipientsStrings, List<IActionPerformer> ppl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(parent, android.R.style.Theme_Holo_Light_Dialog));
        builder.setTitle(getActionDialogTitle());

        // Holds the tick state in dialog order and starts all false, so every recipient begins
        // unticked.
        final boolean[] checkedItems = new boolean[recipientsStrings.length];

        builder.setMultiChoiceItems(
                recipientsStrings,
                checkedItems,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1,
                                        boolean arg2) {
                        // Records each change as it happens, because the OK handler reads this
                        // array.
                        checkedItems[arg1] = arg2;
                    }
                });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // Collects the ticked recipients in dialog order from performers. If nothing is
                // ticked, the subclass still receives an empty list.
                List<IActionPerformer> ppl = new ArrayList<IActionPerformer>();
                for (int i = 0; i < checkedItems.length; i++) {
                    if (checkedItems[i]) {
                        ppl.add(performers.get(i));
                    }
                }
                performAction(ppl);
                dialog.dismiss();
            }

        });

        // Cancel closes the dialog without any action.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.dismiss();

            }
        });
        AlertDialog alert = builder.create();

        alert.show();

    }

    // Don't allow same actionPerformer description since we can't differentiate them later
    private void addIfNotExists(List<IActionPerformer> performers, IActionPerformer actionPerformer) {

        // Compares the descriptions for this action, i.e. the text shown in the dialog; of two
        // entries with equal text only the first is kept.
        for (IActionPerformer existingPerformer : performers) {
            // TextUtils.equals treats two null labels as equal, so a later candidate with no label
            // is dropped as well.
            if (TextUtils.equals(getDescriptionForAction(existingPerformer), getDescriptionForAction(actionPerformer)))
                return;
        }

        // Reached only when no existing entry shares the label, so the labels in performers stay
        // distinct.
        performers.add(actionPerformer);
    }

    /**
     * performAction(Task) calls this when two or more recipients remain; implementations pick
     * showSingleDialog or showMultipleDialog.
     */
    protected abstract void showDialog(CharSequence[] recipientsStrings, List<IActionPerformer> ppl);
}
