/*
 * Counts status changes of one task type and status over the current calendar period and the one
 * before it, and stores batches of change records. getCountsFromPeriod finds the period start with
 * Calendar and converts times to epoch seconds. It then makes two range queries through
 * getCountTaskTypeFromPeriod, which passes straight to the ITaskStatusChangeHistoryDB cached by
 * getChangeHistoryDB.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskStatusChangeHistoryDB;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskStatusChangeHistoryManager;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class TaskStatusChangeHistoryManager extends AbstractManager<TaskStatusChangeHistory> implements ITaskStatusChangeHistoryManager {

    private ITaskStatusChangeHistoryDB changeHistoryDB;

    public TaskStatusChangeHistoryManager(Context context) {
        super(context);
    }

    /**
     * Returns the count from the start of the current period to now, then the count over the whole
     * previous period. It returns null for a period the switch does not handle. Bounds are epoch
     * seconds in the default time zone.
     */
    public int[] getCountsFromPeriod(TaskStatusChangeHistory.TaskStatusChangePeriod period, int taskTypeID, char status) {

        Calendar calBegin = GregorianCalendar.getInstance();
        int periodField;

        switch (period) {
            case YEAR:
                // Calendar months are zero-based, so month 0 with day 1 is midnight on the first
                // of January.
                calBegin = new GregorianCalendar(calBegin.get(Calendar.YEAR), 0, 1, 0, 0, 0);
                periodField = Calendar.YEAR;
                break;

            case MONTH:
                calBegin = new GregorianCalendar(calBegin.get(Calendar.YEAR), calBegin.get(Calendar.MONTH), 1, 0, 0, 0);
                periodField = Calendar.MONTH;
                break;

            case WEEK:
                calBegin = new GregorianCalendar();
                // Moves to the locale's first day of the current week, then clears the time;
                // milliseconds remain, but the division by 1000 drops them.
                calBegin.set(Calendar.DAY_OF_WEEK, calBegin.getFirstDayOfWeek());
                calBegin.set(Calendar.HOUR_OF_DAY, 0);
                calBegin.set(Calendar.MINUTE, 0);
                calBegin.set(Calendar.SECOND, 0);
                periodField = Calendar.WEEK_OF_YEAR;
                break;

            case DAY:
                calBegin = new GregorianCalendar(calBegin.get(Calendar.YEAR), calBegin.get(Calendar.MONTH), calBegin.get(Calendar.DATE), 0, 0, 0);
                periodField = Calendar.DATE;
                break;

            default:
                return null;
        }

        int[] result = new int[2];
        result[0] = getCountTaskTypeFromPeriod(calBegin.getTimeInMillis() / 1000, System.currentTimeMillis() / 1000, taskTypeID, status);

        // the previous period ends one second before the current one begins
        calBegin.add(Calendar.SECOND, -1);
        long previousPeriodEnd = calBegin.getTimeInMillis() / 1000;
        // The second is added back before stepping one period, so the step starts from the exact
        // boundary. For MONTH with a start of S seconds, the previous window ends at S - 1 and
        // starts at midnight on the first of the prior month.
        calBegin.add(Calendar.SECOND, 1);
        calBegin.add(periodField, -1);
        result[1] = getCountTaskTypeFromPeriod(calBegin.getTimeInMillis() / 1000, previousPeriodEnd, taskTypeID, status);

        return result;
    }

    @Override
    public boolean insertTaskStatusChangeHistory(List<TaskStatusChangeHistory> tasks) {
        boolean insertOK = false;

        // Returns true for any non-null list, whatever insert does, and false only for null.
        if (tasks != null) {
            getChangeHistoryDB().insert(tasks);
            insertOK = true;
        }
        return insertOK;
    }


    @Override
    public int getCountTaskTypeFromPeriod(long dateFrom, long dateTo, int taskTypeID, char status) {
        return getChangeHistoryDB().getCountTaskTypeFromPeriod(dateFrom, dateTo, taskTypeID, status);
    }


    @Override
    public IBaseDB<?> getBaseDB() {
        return getChangeHistoryDB();
    }

    public ITaskStatusChangeHistoryDB getChangeHistoryDB() {
        // Cached in changeHistoryDB on first call; the method is public, so other code can reach
        // the DB handle directly.
        if (changeHistoryDB == null) {
            changeHistoryDB = ServiceFactory.getInstance().getService(ITaskStatusChangeHistoryDB.class, context);
        }
        return changeHistoryDB;
    }
}
