/*
 * Binds a list of SyncListRowAdapterData rows to the activity_sync_row layout, one row per sync
 * authority. getView tints the information icon by the highest logged severity of the authority
 * and swaps the refresh icon for a progress bar while the row is syncing. It also shows the last
 * sync time from the sync log and attaches the row's own checked-change listener to the switch.
 * The click listeners store only a position and read the shared list again when clicked.
 */
package com.dornevan.components.taskmanagement.isync;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dblog.sql.QMXLogHelper;
import com.dornevan.sync.SyncLogHelper;

import java.util.List;

public class SyncListAdapter extends BaseAdapter {

    private final String TAG = SyncListAdapter.class.getSimpleName();
    private Activity mActivity;
    
    /**
     * Kept by reference, so changes the caller makes to this list show up in the next getCount or
     * getView.
     */
    private List<SyncListRowAdapterData> syncAdapterList = null;
    private LayoutInflater inflater = null;
    /**
     * Created lazily by getSyncInformationIcon for the first bound row, then reused for every
     * later row.
     */
    private QMXLogHelper helper;
    
    public SyncListAdapter(Activity activity, List<SyncListRowAdapterData> list) {
        mActivity = activity;
        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        syncAdapterList = list;
    }

    @Override
    public int getCount() {
        return syncAdapterList.size();
    }

    @Override
    public Object getItem(int position) {
        return syncAdapterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id does not follow an item if the list is reordered.
        return position;
    }

    /**
     * Shows the log of the row's module
     *
     */
    private class InformationOnClickListener implements View.OnClickListener {

        private int index;
        public InformationOnClickListener(int index) {
            this.index = index;  
        }
        
        @Override
        public void onClick(View arg) {
            // The index is resolved against the list at click time, so if the list changed after
            // binding, the click acts on whatever row now sits at that position.
            SyncUtils.ShowModuleLog(mActivity, syncAdapterList.get(index).getAuthority());
        }
        
    }

    /**
     * Triggers a sync of the row's authority
     *
     */
    private class RefreshOnClickListener implements View.OnClickListener {

        private int index;
        public RefreshOnClickListener(int index) {
            this.index = index;  
        }
        
        /**
         * Requires the adapter's activity to be a SyncListActivity; the cast happens at click
         * time, not at construction.
         */
        @Override
        public void onClick(View arg) {
            ((SyncListActivity)mActivity).triggerSync(syncAdapterList.get(index).getAuthority());
        }
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the listeners and switch state of the row it last showed,
        // so every view below is reset on each call, not only after inflation.
        if( convertView == null )
        {
            //inflate custom layout called row
            convertView = inflater.inflate(R.layout.activity_sync_row, null);
        }
        
        //look up the views of the row
        ImageView iconInformation = (ImageView) convertView.findViewById(R.id.sync_information);
        int color = getSyncInformationIcon(position);
        iconInformation.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        TextView name = (TextView) convertView.findViewById(R.id.sync_name);
        TextView timestamp = (TextView) convertView.findViewById(R.id.sync_timestamp);
        SwitchCompat checkbox = (SwitchCompat) convertView.findViewById(R.id.sync_checkbox);
        ImageView refreshline = (ImageView) convertView.findViewById(R.id.sync_refreshline);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.sync_progress);
        if(syncAdapterList.get(position).isSyncing()) {
            refreshline.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }else {
            refreshline.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }
        refreshline.setOnClickListener(new RefreshOnClickListener(position));
        iconInformation.setOnClickListener(new InformationOnClickListener(position));
        name.setText(syncAdapterList.get(position).getName(mActivity));
        com.dornevan.sync.SyncLog log = SyncLogHelper.getLastSyncLog(mActivity, syncAdapterList.get(position).getAuthority());

        String timeNone = mActivity.getString(R.string.sync_time_none);

        // The formatted time is shown only when a log exists with a positive epoch. The null check
        // matters because getLastSyncTimeFormatted reads the epoch without checking the log. A
        // module that never synced (no log, or epoch 0) shows sync_time_none.
        timestamp.setText((log != null && log.getEpoch()>0) ? SyncUtils.getLastSyncTimeFormatted(mActivity, syncAdapterList.get(position).getAuthority()) : timeNone);
        // getIsSyncable returns the platform flag, so 1 shows the switch on, while 0 and the
        // negative unknown value both show it off.
        boolean checked = syncAdapterList.get(position).getIsSyncable()>0;

        // The old listener is cleared before setChecked so that restoring a recycled row's state
        // does not fire the previous row's listener and write its flag to the wrong authority.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(checked);
        checkbox.setOnCheckedChangeListener(syncAdapterList.get(position).getMyOnCheckedChangeListener());
        
        return convertView;
    }

    /**
     * Maps the maximum logged severity of the row's authority to a tint: 0 black, 1 gray, 2 green,
     * 3 yellow, 4 red. Any other value, such as 5 or -1, keeps the color from the R.color.gray
     * resource. Each call queries the log helper, so this runs once per bound row.
     */
    private int getSyncInformationIcon(int position) {
        int color = mActivity.getResources().getColor(R.color.gray);

        SyncListRowAdapterData data = syncAdapterList.get(position);
        if(helper == null) {
            helper = new QMXLogHelper(mActivity);
        }
        int severity = helper.getMaxiumSeverityAuthority(data.getAuthority());
        switch (severity) {
            case 0: {
                color = Color.BLACK;
                break;
            }

            case 1: {
                color = Color.GRAY;
                break;
            }

            case 2: {
                color = Color.GREEN;
                break;
            }

            case 3: {
                color = Color.YELLOW;
                break;
            }

            case 4: {
                color = Color.RED;
                break;
            }

            default: {
                break;
            }
        }
        return color;
    }
}
