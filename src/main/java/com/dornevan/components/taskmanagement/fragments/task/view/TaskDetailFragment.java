/*
 * Renders a task's summary as a list of header rows built from the task held by
 * TaskDetailActivity. updateResultsInUi fills a reused model with five rows in a fixed order:
 * number with description, state with percentage done, type, priority, and owner with photo. It
 * then attaches a fresh adapter to the header list. The owner's name and photo come from the
 * plannable-user manager and the image manager, each with a fallback.
 */
package com.dornevan.components.taskmanagement.fragments.task.view;

import android.graphics.drawable.Drawable;
import android.widget.ListView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskDetailActivity;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailHeaderAdapter;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailHeaderItem;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.util.ArrayList;

public class TaskDetailFragment extends QuatenusFragment implements QuatenusFragmentInterface {

    public static TaskDetailFragment newInstance() { return new TaskDetailFragment(); }

    /**
     * The model is created on the first refresh and cleared on later ones. The adapter is replaced
     * on every refresh.
     */
    private ArrayList<TaskDetailHeaderItem> model = null;
    private TaskDetailHeaderAdapter adapter = null;

    @Override
    public void updateResultsInUi() {

        // Nothing is drawn while detached or when the activity holds no task.
        if (getLifecycleActivity() == null)  // fragment is not attached to an activity
            return;

        Task t = TaskDetailActivity.getTask();

        if (t == null)
            return;

        if (model == null)
            model = new ArrayList<>();
        else
            model.clear();

        final ListView taskHeaderList = getLifecycleActivity().findViewById(R.id.taskheaderlist);

        // Joins a localized label and the value with ": ". A generic_task label of "Task" and a
        // task number of 42 would give "Task: 42".
        final String taskNumber = String.format("%s: %s", getResources().getString(R.string.generic_task), String.valueOf(t.getTaskNumber()));

        model.add(new TaskDetailHeaderItem(taskNumber,t.getDescription(),null));
        final String state = String.format("%s: %s", getResources().getString(R.string.generic_state), t.getTaskStatus().getDescription());
        // The state row carries the percentage-done summary text, and the percentage value is set
        // on the row afterwards.
        final TaskDetailHeaderItem taskDetailHeaderItem = new TaskDetailHeaderItem(state, getResources().getString(R.string.percentage_done_summary), null);
        taskDetailHeaderItem.setPercentage(t.getTotalPercentageDone());
        model.add(taskDetailHeaderItem);

        // A task with no type shows the literal "n/a".
        String type = "n/a";

        if (t.getTaskType() != null)
            type = t.getTaskType().getDescription();

        model.add(new TaskDetailHeaderItem(getResources().getString(R.string.generic_type),type, null));

        String priority = t.getPriority().getDescription();

        model.add(new TaskDetailHeaderItem(getResources().getString(R.string.generic_priority), priority, null));

        final IPlannableUserManager userManagementService = ServiceFactory.getInstance().getService(IPlannableUserManager.class, this);
        // The owner is looked up by company id and owner user id. A missing user gives a null
        // name, shown below as the not_available string.
        final PlannableUser ownerPlannableUser = userManagementService.getPlannableUser(t.getCompanyId(), t.getOwnerUserID());
        final String ownerName = ownerPlannableUser != null ? ownerPlannableUser.getName() : null;

        final String owner =
                getResources().getString(R.string.owner);

        final IPlannableUserManager ownerUserManager = ServiceFactory.getInstance().getService(IPlannableUserManager.class, this);
        final PlannableUser ownerUser = ownerUserManager.getPlannableUser(t.getCompanyId(), t.getOwnerUserID());

        ImageManager imageManager = ServiceFactory.getInstance().getService(ImageManager.class, getLifecycleActivity());

        // The default user image is used unless an owner with a non-empty photo URL was found, in
        // which case the image for that URL is fetched.
        Drawable defaultDrawable = imageManager.getDefaultImage(ImageTargetType.USER);
        Drawable drawable = defaultDrawable;

        if ((ownerUser != null) && (ownerUser.getPhotoURL() != null) && (!ownerUser.getPhotoURL().equals("")))
        {
            drawable = ServiceFactory.getInstance().getService(ImageManager.class, this).getImage(ownerUser.getPhotoURL());
        }

        // Only the owner row is built with the four-argument constructor that carries a picture.
        model.add(new TaskDetailHeaderItem(owner,  ownerName == null ? getResources().getString(R.string.not_available) : ownerName, null, drawable));

        // A new adapter over the same model is attached, so the list shows the rows just built.
        adapter = new TaskDetailHeaderAdapter(getLifecycleActivity(), taskHeaderList, model);
        taskHeaderList.setAdapter(adapter);

    }

    @Override
    public int getLayoutId() { return R.layout.fragment_task_view_header; }

    /**
     * These callbacks and the save hook do nothing; refreshing happens only through
     * updateResultsInUi.
     */
    @Override
    public void fragmentChanged(boolean forceRefresh)
    {

    }

    @Override
    public void fragmentWillChange() {   }

    @Override
    protected void saveFragmentData() {   }

}
