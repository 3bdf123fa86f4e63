package com.dornevan.components.taskmanagement.fragments.task;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaredrummler.cyanea.app.CyaneaFragment;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistoryPeriod;
import com.dornevan.components.taskmanagement.managers.TaskStatusChangeHistoryManager;
import com.dornevan.components.taskmanagement.stats.TileAdapter;
import com.dornevan.components.taskmanagement.stats.TileGridView;
import com.dornevan.preferences.ApplicationPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows task status-change statistics as tiles for a year, month, week or day period chosen from a
 * spinner. After the activity is created, initStatsModules builds four period holders, wires the
 * spinner, and starts a background thread. That thread fills each holder's per-status counts from
 * the database, then asks the fragment to rebuild the grid on the UI thread. The spinner listener
 * and the thread share historyPeriods and the static currentPeriod. On a configuration change the
 * view is reinflated and all of this, including the database load, runs again.
 */
public class StatisticsFragment extends CyaneaFragment {

    private TextView periodNumber;
    private Spinner spinner;
    private TileGridView gridView;

    /**
     * initStatsModules replaces this list wholesale; the loader thread fills the instance it was
     * handed at start.
     */
    public ArrayList<TaskStatusChangeHistoryPeriod> historyPeriods = new ArrayList<>();

    /**
     * Static, so the chosen period outlives a recreated fragment and is shared by all instances;
     * it defaults to YEAR.
     */
    static TaskStatusChangeHistory.TaskStatusChangePeriod currentPeriod = TaskStatusChangeHistory.TaskStatusChangePeriod.YEAR;
    private Context context;

    /**
     * Spinner index reapplied by initStatsModules after a reinflation; being an instance field, it
     * starts at 0 on a new fragment.
     */
    private int currentPosition = 0;
    private TodoTaskListActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_stats, container, false);

        periodNumber = (TextView) view.findViewById(R.id.period_number);
        spinner = (Spinner) view.findViewById(R.id.stats_spinner_filter);
        gridView = (TileGridView) view.findViewById(R.id.stats_grid_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (TodoTaskListActivity) getLifecycleActivity();
        // The application context must be set before initStatsModules, because the period holders
        // and the loader thread both read it.
        context = activity.getApplicationContext();
        initStatsModules();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ViewGroup parent = (ViewGroup) getView();

        // Old views are dropped and a new one inflated so the layout for the new configuration is
        // used; the widget fields then point to the new views.
        parent.removeAllViewsInLayout();

        //Inflate a fresh view for the new configuration
        parent.addView(onCreateView(getLifecycleActivity().getLayoutInflater(), parent, null));

        // Rewires the new widgets, which also starts another database load.
        initStatsModules();
    }

    public void refreshStatsGridView() {
        // Posted to the UI thread because the loader thread calls this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips the update when the grid is not yet inflated or there are no periods to
                // show.
                if(gridView != null && historyPeriods != null && !historyPeriods.isEmpty()){
                    gridView.setAdapter(new TileAdapter(context, historyPeriods, currentPeriod));
                }
            }
        });
    }

    private void initStatsModules() {
        historyPeriods = new ArrayList<>();
        // Holders are added in spinner order, so positions 0 to 3 below map to year, month, week
        // and day.
        historyPeriods.add(new TaskStatusChangeHistoryPeriod(TaskStatusChangeHistory.TaskStatusChangePeriod.YEAR, context));
        historyPeriods.add(new TaskStatusChangeHistoryPeriod(TaskStatusChangeHistory.TaskStatusChangePeriod.MONTH, context));
        historyPeriods.add(new TaskStatusChangeHistoryPeriod(TaskStatusChangeHistory.TaskStatusChangePeriod.WEEK, context));
        historyPeriods.add(new TaskStatusChangeHistoryPeriod(TaskStatusChangeHistory.TaskStatusChangePeriod.DAY, context));

        // Labels come from the same array that feeds the spinner, so index i holds the text for
        // spinner position i.
        final String[] periodNumberDescription = getResources().getStringArray(R.array.stats_spinner_array);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.stats_spinner_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores selections until the grid and the periods exist, leaving the period and
                // the heading unchanged.
                if (gridView == null || historyPeriods == null || historyPeriods.isEmpty()) {
                    return;
                }

                currentPosition = position;

                // Each branch sets the static period and a heading. For example, position 0 with
                // first label L in year Y shows "L Y", while month shows only the month name.
                if (position == 0) {
                    currentPeriod = TaskStatusChangeHistory.TaskStatusChangePeriod.YEAR;
                    periodNumber.setText(periodNumberDescription[0] + " " + Calendar.getInstance().get(Calendar.YEAR));

                } else if (position == 1) {
                    currentPeriod = TaskStatusChangeHistory.TaskStatusChangePeriod.MONTH;
                    // Four or more M letters make SimpleDateFormat print the full month name in
                    // the default locale.
                    String month = new SimpleDateFormat("MMMMMM", Locale.getDefault()).format(Calendar.getInstance().getTime());
                    periodNumber.setText(month);
                } else if (position == 2) {
                    currentPeriod = TaskStatusChangeHistory.TaskStatusChangePeriod.WEEK;
                    // WEEK_OF_YEAR follows the default locale's week rules, so the number shown
                    // can differ between locales.
                    periodNumber.setText(periodNumberDescription[2] + " " + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR));
                } else if (position == 3) {
                    currentPeriod = TaskStatusChangeHistory.TaskStatusChangePeriod.DAY;
                    // The day heading uses the day of the month, not the day of the year.
                    periodNumber.setText(periodNumberDescription[3] + " " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                }

                // A new adapter is built for each selection and shows whatever counts the loader
                // has filled in so far.
                gridView.setAdapter(new TileAdapter(activity, historyPeriods, currentPeriod));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Restores the remembered spinner index on the newly wired spinner.
        spinner.setSelection(currentPosition);

        // The load starts last, after the new list exists, because the thread is handed this very
        // list.
        loadStatsFromDB();
    }

    public void loadStatsFromDB() {
        // The company ID is read from preferences on the calling thread and passed in, together
        // with the current list instance.
        LoadStatsFromDBThread thread = new LoadStatsFromDBThread(this, ApplicationPreferences.getInstance().getCompanyId(), historyPeriods);
        thread.start();
    }

    /**
     * Static nested class, so it reaches the fragment only through the explicit field set in its
     * constructor.
     */
    private static class LoadStatsFromDBThread extends Thread {

        private int companyId;
        private ArrayList<TaskStatusChangeHistoryPeriod> periods;
        private Context context;
        private StatisticsFragment statisticsFragment;

        public LoadStatsFromDBThread(StatisticsFragment statisticsFragment, int companyId, ArrayList<TaskStatusChangeHistoryPeriod> periods) {
            this.periods = periods;
            this.statisticsFragment = statisticsFragment;
            this.companyId = companyId;
            // The context is copied at construction, so the fragment's context must already be set
            // when loadStatsFromDB runs.
            this.context = statisticsFragment.context;
        }

        @Override
        public void run() {
            // Names the thread after its class so it can be identified in thread listings.
            Thread.currentThread().setName(this.getClass().getSimpleName());
            TaskStatusChangeHistoryManager historyManager = new TaskStatusChangeHistoryManager(context);

            for (TaskStatusChangeHistoryPeriod period : periods) {
                for (TaskStatusChangeHistoryPeriod.TaskStats stats : period.getPeriodStats()) {
                    // Counts for one period, company and status code. The first two entries go to
                    // fillData, so the array needs at least two elements.
                    int[] countsFromPeriod = historyManager.getCountsFromPeriod(period.getPeriod(), companyId, stats.getStatus().getCode());
                    stats.fillData(countsFromPeriod[0], countsFromPeriod[1]);

                }
            }

            // The refresh happens once, after every period and status has been filled.
            statisticsFragment.refreshStatsGridView();

        }
    }
}
