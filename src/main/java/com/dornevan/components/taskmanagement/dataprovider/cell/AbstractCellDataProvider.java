/*
 * Turns a Task's status code and its start, due and status-change times, all in epoch seconds,
 * into the localized strings and the text color that a task cell shows. getLine1 picks a formatter
 * by status code. Each private process method compares its time with now, gets the difference from
 * DateUtils, strips minus signs and fills a format string from resources. Subclasses add getLine2,
 * getLine3 and getPictures for their own perspective, reusing validateParameters and the date
 * helpers. The class holds no fields, so one instance can serve any number of tasks.
 */
package com.dornevan.components.taskmanagement.dataprovider.cell;

import android.content.Context;
import android.graphics.Color;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dataprovider.AbstractDataProvider;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.DateUtils;
import com.bravaren.controls.image.ImageHolder;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class AbstractCellDataProvider extends AbstractDataProvider implements ICellDataProvider {

    @Override
    public String getTitle(Task task, Context context) {
        return task.getDescription();
    }

    @Override
    public int getDateInfoColor(Task task, Context context, int backgroundColor) {
        
        // Codes 'R' and 'S' are colored by lateness, using the start date for 'R' and the due date
        // for 'S'; 'C', 'P', 'J' and any other code get opaque black. Unlike getLine1, this method
        // makes no validateParameters call.
        switch (task.getTaskStatus().getCode()) {

            case 'C':
            case 'P':
                return Color.parseColor("#FF000000");

            case 'R':
                // Example: a start time one hour ago makes processReadyStateColor return
                // "#FFFF0000", which is opaque red. A future start returns the background color
                // converted to a string, which is parsed back here.
                return Color.parseColor(processReadyStateColor(task.getStartDateAsEpoch(), context, backgroundColor));

            case 'J':

                return Color.parseColor("#FF000000");

            case 'S':
                return Color.parseColor(processStartedStateColor(task.getDueDateAsEpoch(), context, backgroundColor));
            default:
                return Color.parseColor("#FF000000");

        }
    }

    @Override
    public final List<String> getLine1(Task task, Context context) {

        validateParameters(task, context);
        List<String>
                toProcess = new ArrayList<String>();

        // At most one string is added, so the list has zero or one element; 'H' and unknown codes
        // give an empty list.
        switch (task.getTaskStatus().getCode()) {

            case 'H':

                break;
            case 'O':
            case 'R':

                String processed1 = processReadyState(task.getStartDateAsEpoch(), context);
                toProcess.add(processed1);
                break;

            case 'I':

                // 'I' and 'P' both go through processSuspendedState, which produces the same
                // delayed or due-in text as 'S'.
                String processed2 = processSuspendedState(task.getDueDateAsEpoch(), context);
                toProcess.add(processed2);
                break;

            case 'X':
                toProcess.add(context.getResources().getString(R.string.cell_info_canceled));
                break;
            case 'S':

                String processed3 = processStartedState(task.getDueDateAsEpoch(), context);
                toProcess.add(processed3);
                break;

            case 'J':
                toProcess.add(context.getResources().getString(R.string.cell_info_rejected));
                break;
            case 'P':
                String processed4 = processSuspendedState(task.getDueDateAsEpoch(), context);
                toProcess.add(processed4);
                break;
            case 'C':

                // A closed task reports its status-change time and the percentage from the
                // manageable field engine instead of a deadline.
                String processed5 = processClosedState(task.getStatusChangeDate(),
                        task.getManageableFieldEngine().getPercentageDone(), context);
                toProcess.add(processed5);
                break;
            default:
                break;
        }

        return toProcess;
    }

    private String getDateInfo(long date, Context context) {

        // A date of 0 means no date and shows the not-available string.
        if (date != 0) {
            Calendar
                    calendar = Calendar.getInstance();

            // convert from epox (seconds) to ms for the calendar
            calendar.setTimeInMillis(date * 1000L);

            // A date that falls today shows hours and minutes, for example "14:05". Any other day
            // gets a day/month description from DateUtils using the pattern "dd/MMM".
            return DateUtils.isToday(calendar)
                    ?
                    String.format("%tH:%tM", calendar, calendar)
                    :
                    DateUtils.getDateDescription((long) (date * 1000L), "dd/MMM", true);
        }
        else {
            return context.getResources().getString(R.string.not_available);
        }
    }

    @Override
    public String getFinishDateInfo(Task task, Context context) {
        return getDateInfo(task.getDueDateAsEpoch(), context);
    }

    @Override
    public String getStartDateInfo(Task task, Context context) {
        return getDateInfo(task.getStartDateAsEpoch(), context);
    }

    /**
     * Verifies the preconditions for this data provider- that is,
     * that the task and the context are non null
     *
     * @param t Reference to the task. Cannot be null.
     * @param c Reference to the context. Cannot be null
     */
    protected void validateParameters(Task t, Context c) {

        // Throws NullPointerException with a message at entry, so getLine1 and the subclass
        // methods that call this fail before any other work for null arguments.
        if (t == null) {
            throw new NullPointerException("Task can\u00ef\u00bf\u00bdt be null!");
        }
        if (c == null) {
            throw new NullPointerException("Context can\u00ef\u00bf\u00bdt be null!");
        }
    }

    @Override
    public Status getStatus(Task task, Context context) {
        return task.getTaskStatus();
    }

    /**
     * Procesa según las especificaciones para una tarea en plan
     *
     * @param epox       the time stamp, in epox (seconds)
     * @param context    the context
     * @return La fecha formateada según las especificaciones. Jamás retorna null.
     */
    private String processReadyState(long epox, Context context) {

        if (context == null) {
            throw new NullPointerException("Context can't be null!");
        }

        Date
                endProgrammedDate = new Date(epox * 1000L),
                now = new Date(System.currentTimeMillis());


        // already late
        if (now.getTime() / 1000L > epox) {

            // Late branch: the difference runs from the start time to now, for example for a start
            // 90 minutes ago; equal seconds fall to the start-in branch instead. An empty
            // difference returns the generic 'now' string on its own, not inside the delayed
            // format.
            String timeDiff = removeMinuses(DateUtils.dateDiffInMinutes(context, endProgrammedDate, now, 2, 3));

            // no difference left: show 'now'
            if (timeDiff != null && timeDiff.length() == 0) {
                return context.getString(R.string.generic_now);
            }
            else {
                return String.format(context.getString(R.string.cell_info_delayed), timeDiff);
            }
        }
        // start in...
        else {

            // Not yet started: the difference runs from now to the start time and fills
            // cell_info_start_in.
            String timeDiff = removeMinuses(DateUtils.dateDiffInMinutes(context, now, endProgrammedDate, 2, 3));

            // no difference left: show 'now'
            if (timeDiff != null && timeDiff.length() == 0) {
                return context.getString(R.string.generic_now);
            }
            return String.format(context.getString(R.string.cell_info_start_in), timeDiff);
        }
    }

    /**
     * Der Kolor für ready tasks
     *
     * @param epoch   The epoch (seconds) of the ready time
     * @param context The context
     * @return the color as a string
     */
    private String processReadyStateColor(long epoch, Context context, int colorStr) {

        if (context == null) {
            throw new NullPointerException("Context can't be null!");
        }
        // Only a time strictly later than the epoch is red; at the exact second the background
        // color is kept.
        if (System.currentTimeMillis() / 1000L > epoch) {
            return "#FFFF0000";
        }
        else {
            return ColorUtils.convertAndroidColor(colorStr);
        }
    }

    private String processStartedState(long epox, Context context) {

        if (context == null) {
            throw new NullPointerException("Context can't be null!");
        }

        Calendar now = Calendar.getInstance();
        Calendar programmedEnd = Calendar.getInstance();

        // The current time comes from DateUtils rather than from the Calendar's own clock, and it
        // is compared with the due time in milliseconds.
        now.setTimeInMillis(DateUtils.getCurrentDateInEpoch());

        programmedEnd.setTimeInMillis(epox * 1000L);

        // the task is overdue
        if (now.getTimeInMillis() > programmedEnd.getTimeInMillis()) {

            String timeDiff = removeMinuses(DateUtils.dateDiffInMinutes(context, programmedEnd.getTime(), now.getTime(), 2, 3));
            // Unlike processReadyState, a null or empty difference is replaced by the generic
            // 'now' string and still wrapped in the delayed format.
            if (timeDiff == null || timeDiff.length() == 0) {
                timeDiff = context.getString(R.string.generic_now);
            }

            return String.format(context.getString(R.string.cell_info_delayed), timeDiff);
        }
        // still in time..
        else {

            String timeDiff = removeMinuses(DateUtils.dateDiffInMinutes(context, now.getTime(), programmedEnd.getTime(), 2, 3));

            if (timeDiff == null || timeDiff.length() == 0) {
                timeDiff = context.getString(R.string.generic_now);
            }

            return String.format(context.getString(R.string.cell_info_due_in), timeDiff);
        }
    }

    /**
     * Der Kolor für started tasks
     *
     * @param epoch   The epoch (seconds) of the due time
     * @param context The context
     * @return the color as a string
     */
    private String processStartedStateColor(long epoch, Context context, int colorStr) {

        if (context == null) { throw new NullPointerException("Context can't be null!"); }

        Calendar
                now = Calendar.getInstance(),
                programmedEnd = Calendar.getInstance();

        programmedEnd.setTimeInMillis(epoch * 1000L);

        // Delayed, already in late.
        if (now.getTimeInMillis() / 1000L > epoch) {
            // Lateness is judged in whole seconds against the epoch; a due time that is still to
            // come keeps the supplied background color.
            return "#FFFF0000";
        }
        // still in time..
        else {
            return ColorUtils.convertAndroidColor(colorStr);
        }
    }

    private String processSuspendedState(long epox, Context context) {
        // Suspended codes 'I' and 'P' share the started-state text, counting against the due time.
        return processStartedState(epox, context);
    }

    private String processClosedState(long statusChange, int percentDone, Context context) {

        if (context == null) {
            throw new NullPointerException("Context can't be null!");
        }

        // A status-change time of 0 or less leaves the date out. For example, percentDone 80 gives
        // "<done> (80% <done verb>)", where %% prints a literal percent sign.
        if (statusChange > 0) {
            return String.format(Locale.getDefault(), "%s (%d%% %s) %s %s",
                                 context.getString(R.string.cell_info_done),
                                 percentDone,
                                 context.getString(R.string.done_verb),
                                 context.getString(R.string.completed_in_verb),
                                 DateUtils.getDateDescription(statusChange * 1000L, "dd/MMM"));
        }
        else {
            return String.format(Locale.getDefault(), "%s (%d%% %s)",
                                 context.getString(R.string.cell_info_done),
                                 percentDone,
                                 context.getString(R.string.done_verb));
        }
    }

    /**
     * Subclasses supply the perspective-specific lines and images.
     */
    @Override
    public abstract List<String> getLine2(Task task, Context context);

    @Override
    public abstract List<String> getLine3(Task task, Context context);

    @Override
    public abstract List<ImageHolder> getPictures(Task task, Context context);

    /**
     * Elimina todas las veces que el caracter "-" aparezca en la cadena
     */
    public String removeMinuses(String toProcess) {
        // Removes every '-' anywhere in the string, so "-15" becomes "15"; a null argument throws
        // NullPointerException.
        return toProcess.replace("-", "");
    }
}
