/*
 * Supplies the cell content for the 'what' perspective: only tasks with code 'C' get a second
 * line, which shows the time worked, and there are no pictures.
 */
package com.dornevan.components.taskmanagement.dataprovider.cell;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.utils.DateUtils;
import com.bravaren.controls.image.ImageHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskWhatCellDataProvider extends AbstractCellDataProvider {

    @Override
    public List<String> getLine2(Task task, Context context) {

        validateParameters(task, context);
        List<String> toReturn = new ArrayList<String>();

        // Working time is in seconds. Measuring it from epoch 0 lets dateDiffInMinutes format it
        // as a duration, and an empty result is shown as "0m". Any other status code returns an
        // empty list.
        if (task.getTaskStatus().getCode() == 'C') {
            String timeSpend = DateUtils.dateDiffInMinutes(context, new Date(0), new Date(task.getWorkingTime()*1000L),2,3);

            if (timeSpend.isEmpty()) {
                timeSpend = "0m";
            }
            toReturn.add(String.format("%s %s", context.getResources().getString(R.string.task_realized_in),
                    timeSpend));
        }

        return toReturn;
    }

    /**
     * Returns null rather than a list.
     */
    @Override
    public List<String> getLine3(Task task, Context context) {
        // no-op
        return null;
    }

    @Override
    public List<ImageHolder> getPictures(Task task, Context context) {

        validateParameters(task, context);
        List<ImageHolder> toReturn = new ArrayList<ImageHolder>();

        return toReturn;
    }

    /**
     * Always 0, since this perspective has no places or pictures.
     */
    public int getNumberOfContents(Task task, Context context) {
        return 0;
    }


}
