/*
 * Shows an empty task view from the fragment_task_view_empty layout and does nothing else. Every
 * lifecycle and change callback is empty, and the UI refresh only checks that the fragment is
 * attached.
 */
package com.dornevan.components.taskmanagement.fragments.task.view;

import com.dornevan.components.taskmanagement.R;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

public class BlankFragment extends QuatenusFragment implements QuatenusFragmentInterface {

    public static BlankFragment newInstance() { return new BlankFragment(); }

    @Override
    public int getLayoutId() { return R.layout.fragment_task_view_empty; }

    /**
     * Has no data to bind, so once the attach check passes there is nothing to update.
     */
    @Override
    protected void updateResultsInUi() {

        if (getLifecycleActivity() == null) // fragment is not attached to an activity
            return;



    }

    @Override
    public void fragmentChanged(boolean forceRefresh)
    {

    }

    @Override
    public void fragmentWillChange() {   }

    @Override
    protected void saveFragmentData() {   }

}
