/*
 * Feeds a grid of status tiles from task status-change statistics grouped by period. Each grid
 * position stands for one fixed task status. getView fills a view by scanning every history period
 * equal to the chosen period for the stats whose status code belongs to that position. A
 * ViewHolder kept in the view's tag caches the child lookups, so they run only when a view is
 * first inflated. The tile count comes from the stats of the first period in the list.
 */
package com.dornevan.components.taskmanagement.stats;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistoryPeriod;

import java.util.ArrayList;

public class TileAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TaskStatusChangeHistoryPeriod> historyPeriods;
    /**
     * Period whose stats are displayed; it also chooses the label for the previous-period count.
     */
    private TaskStatusChangeHistory.TaskStatusChangePeriod period;

    /**
     * Fixed grid positions of the five status tiles; isStatusTile maps each one to a status code.
     */
    final int READY_POSITION = 0;
    final int STARTED_POSITION = 1;
    final int REJECTED_POSITION = 2;
    final int SUSPENDED_POSITION = 3;
    final int CLOSED_POSITION = 4;

    public TileAdapter(Context mContext, ArrayList<TaskStatusChangeHistoryPeriod> historyPeriods,
                       TaskStatusChangeHistory.TaskStatusChangePeriod period) {
        this.mContext = mContext;
        this.historyPeriods = historyPeriods;
        this.period = period;
    }

    @Override
    public int getCount() {
        // Needs a non-empty historyPeriods list, since get(0) throws on an empty one; the tile
        // count is taken from the first period only.
        return this.historyPeriods.get(0).getPeriodStats().size();
    }

    @Override
    public Object getItem(int position) {
        return this.historyPeriods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid;
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder = null;

        // Inflate only when there is nothing to recycle; otherwise the holder saved in the tag is
        // reused, so no child lookup is repeated.
        if (convertView == null) {
            grid = layoutInflater.inflate(R.layout.task_stats_tile, null);

            int height = ViewGroup.LayoutParams.FILL_PARENT;
            int width = ViewGroup.LayoutParams.FILL_PARENT;
            // The view was inflated with no parent, so it has no layout params yet; it gets
            // AbsListView params here so that it fills its grid cell.
            grid.setLayoutParams(new AbsListView.LayoutParams(width, height));

            holder = new ViewHolder();
            holder.tile = (Tile)grid.findViewById(R.id.tile_title);
            holder.icon = (ImageView)grid.findViewById(R.id.task_status_icon);
            holder.description = (TextView)grid.findViewById(R.id.textview_task_status_description);
            holder.presentTasks = (TextView)grid.findViewById(R.id.textview_number_of_present_tasks);
            holder.presentTasksHack = (TextView)grid.findViewById(R.id.textview_number_of_present_tasks_hack);
            holder.varianceIcon = (ImageView)grid.findViewById(R.id.variance_icon);
            holder.variancePercentage = (TextView)grid.findViewById(R.id.textview_variance_percentage);
            holder.previousTasks = (TextView)grid.findViewById(R.id.textview_description_of_previous_week_tasks);

            grid.setTag(holder);
        }
        else {
            grid = convertView;
            holder = (ViewHolder)grid.getTag();
        }

        // Periods other than the adapter's period are skipped, so only stats for that period can
        // reach the tile.
        for (TaskStatusChangeHistoryPeriod historyPeriod : this.historyPeriods) {
            if (historyPeriod.getPeriod() != this.period) {
                continue;
            }

            for (TaskStatusChangeHistoryPeriod.TaskStats taskStats : historyPeriod.getPeriodStats()) {
                // Keeps only the stat for this position's status: for position 2 only a stat with
                // code 'J' passes, and the rest are ignored.
                if (isStatusTile(position, taskStats.getStatus().getCode()) == false) {
                    continue;
                }

                // set tile color
                int result = Color.parseColor(taskStats.getStatus().getColor());
                // The status color string was parsed just above; a string that parseColor cannot
                // read throws IllegalArgumentException before any child view is set.
                holder.tile.setColor(result);
                holder.icon.setImageResource(getDrawableFromPeriod(taskStats.getStatus().getCode()));
                holder.description.setText(taskStats.getStatus().getDescription());
                holder.presentTasks.setText(String.valueOf(taskStats.getNumActualTasks()));
                // The label depends on the adapter's period, e.g. the previous-week string
                // followed by ': 3' when three tasks were counted before.
                holder.previousTasks.setText(getStringPreviousPeriod() + ": " +
                        String.valueOf(taskStats.getNumPreviousTasks()));
                // With a variance, the arrow follows its sign, e.g. -15 gives the down arrow and
                // '-15%'. Without one, the icon turns INVISIBLE, keeping its space, and '--%' is
                // shown.
                if (!taskStats.isNoVariance()) {
                    holder.varianceIcon.setImageResource(getDrawableFromVariance(taskStats.getVariance()));
                    holder.varianceIcon.setVisibility(View.VISIBLE);
                    holder.variancePercentage.setText(String.valueOf(taskStats.getVariance()) + "%");
                }
                else {
                    holder.varianceIcon.setVisibility(View.INVISIBLE);
                    holder.variancePercentage.setText("--%");
                }
                // Counts of 10 or more take this view out of the layout with GONE; smaller counts
                // keep its space with INVISIBLE, e.g. 7 keeps it and 12 drops it.
                holder.presentTasksHack.setVisibility(taskStats.getNumActualTasks() >= 10 ?
                        View.GONE : View.INVISIBLE);
            }
        }

        return grid;
    }

    private String getStringPreviousPeriod() {
        String previousPeriod;
        // Any period other than the four handled resolves to the priority_unknown string; a null
        // period throws NullPointerException at the switch.
        switch (period) {
            case DAY:
                previousPeriod = mContext.getResources().getString(R.string.tv_stats_previous_day);
                break;
            case WEEK:
                previousPeriod = mContext.getResources().getString(R.string.tv_stats_previous_week);
                break;
            case MONTH:
                previousPeriod = mContext.getResources().getString(R.string.tv_stats_previous_month);
                break;
            case YEAR:
                previousPeriod = mContext.getResources().getString(R.string.tv_stats_previous_year);
                break;
            default:
                previousPeriod = mContext.getResources().getString(R.string.priority_unknown);
                break;
        }

        return previousPeriod;
    }


    /**
     * Despite the parameter name, this receives a status code; codes other than R, S, J, P and C
     * return 0.
     */
    private int getDrawableFromPeriod(char period) {
        int result = 0;
        switch (period) {
            case 'R':
                result = R.drawable.ic_action_task_ready_white;
                break;
            case 'S':
                result = R.drawable.ic_action_task_started_white;
                break;
            case 'J':
                result = R.drawable.ic_action_task_rejected_white;
                break;
            case 'P':
                result = R.drawable.ic_action_task_stop_white;
                break;
            case 'C':
                result = R.drawable.ic_action_task_closed_white;
                break;
        }

        return result;
    }

    private int getDrawableFromVariance(int variance) {
        int result;

        if (variance == 0) {
            result = R.drawable.ic_stat_equals;
        }
        else if (variance > 0) {
            result = R.drawable.ic_stat_arrow_up;
        }
        else {
            result = R.drawable.ic_stat_arrow_down;
        }

        return result;
    }

    private boolean isStatusTile(int position, char status) {
        // Positions 0 to 4 each accept one status code, in the order R, S, J, P, C; any other
        // position accepts none.
        switch (position) {
            case READY_POSITION:
                return status == 'R';
            case STARTED_POSITION:
                return status == 'S';
            case REJECTED_POSITION:
                return status == 'J';
            case SUSPENDED_POSITION:
                return status == 'P';
            case CLOSED_POSITION:
                return status == 'C';
            default:
                return false;
        }
    }

    /**
     * Child views of one tile, found once at inflation and kept in the view's tag.
     */
    static class ViewHolder {
        Tile tile;
        ImageView icon;
        TextView description;
        TextView presentTasks;
        TextView presentTasksHack;
        ImageView varianceIcon;
        TextView variancePercentage;
        TextView previousTasks;
    }
}
