package com.dornevan.components.taskmanagement.dataprovider.cell;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.Task;
import com.bravaren.controls.image.ImageHolder;

import java.util.List;

/**
 * Supplies what one task cell shows in a given perspective: title, pictures, status, three text
 * lines, date texts and the date color. The date color is an ARGB int, and the passed color is
 * returned whenever a task is not late. The providers here return null from getLine3, so callers
 * have to handle a null third line.
 */
public interface ICellDataProvider {


    /**
     * The title to display in the cell
     *
     * @param context Reference to the context of the application. Can not be null.
     * @return The title
     */
    String getTitle(Task task, Context context);

    /**
     * The pictures to display in the cell
     *
     * @param context Reference to the context of the application. Can not be null.
     * @return The list of images to display. Wont't be null, but can be empty.
     */
    List<ImageHolder> getPictures(Task task, Context context);

    /**
     * The status of the task, for display or other consumer usage
     *
     * @param context Reference to the context of the application. Can not be null.
     * @return The status
     */
    Status getStatus(Task task, Context context);

    /**
     * The first line (mostly, date/time info) in the cell
     *
     * @param context Reference to the context of the application. Can not be null.
     * @return The list containing the contents to display. Won't be null, but can be empty.
     */
    List<String> getLine1(Task task, Context context);

    /**
     * The second line (mostly, next resource/resources assigned) in the cell
     *
     * @param context Reference to the context of the application. Can not be null.
     * @return The list containing the contents to display. Won't be null, but can be empty.
     */
    List<String> getLine2(Task task, Context context);

    /**
     * The thirds line (mostly, the optional other perspectives, if any) in the cell
     *
     * @param context Reference to the context of the application. Can not be null.
     * @return The list containing the contents to display.
     */
    List<String> getLine3(Task task, Context context);

    /**
     * The start date info, for display
     */
    String getStartDateInfo(Task task, Context context);

    /**
     * The end date info, for display
     */
    String getFinishDateInfo(Task task, Context context);

    /**
     * A suggestion of color of the date info, depending on the supplied argument
     */
    int getDateInfoColor(Task task, Context context, int kolor);
}
