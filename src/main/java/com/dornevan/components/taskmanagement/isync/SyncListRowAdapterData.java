/*
 * Holds one sync authority for the sync list: its authority and account type, a display-name
 * resource id from SyncConstants.SYNC_DISPLAY_NAME, and syncing and pending flags that the caller
 * sets. The syncable state is not stored; it is read from the platform on each getIsSyncable call.
 * Changes from the row's switch go back through a cached listener that writes 0 or 1 via
 * SyncUtils.setSyncable.
 */
package com.dornevan.components.taskmanagement.isync;

import android.content.Context;
import android.content.SyncAdapterType;
import android.util.Log;
import android.widget.CompoundButton;

/**
 * Data object for one row of the sync list.
 */
public class SyncListRowAdapterData {

    /**
     * listener for when the user changes the sync option - this sets the
     * appropriate IsSyncable value.
     */
    private class SyncOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private String authority;
        public SyncOnCheckedChangeListener(String authority) {
            this.authority = authority;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked maps to 1 and unchecked to 0, so the platform's negative unknown state is
            // never written from here.
            SyncUtils.setSyncable(authority, isChecked ? 1:0);
            Log.d("CheckBox", authority +" - "+ (isChecked ? 1:0));
        }
    }

    private boolean syncing;
    private boolean pending;
    private int nameId;

    private String authority;
    private String accountType;

    private CompoundButton.OnCheckedChangeListener myOnCheckedChangeListener = null;


    private final Context context;

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public SyncListRowAdapterData(final Context context, final String authority, final String accountType) {
        this.context = context;
        this.authority = authority;
        this.accountType = accountType;
        // The authority must be known to SYNC_DISPLAY_NAME; the value found becomes the string
        // resource id that getName resolves.
        this.nameId = SyncConstants.SYNC_DISPLAY_NAME.get(this.authority);
        this.syncing = false;
        this.pending = false;
    }

    public SyncListRowAdapterData(final Context context, final SyncAdapterType adapter) {
        this(context, adapter.authority, adapter.accountType);
    }

    /**
     * Resolves with the context passed in, not the one stored at construction.
     */
    public String getName(final Context context){
        return context.getString(nameId);
    }

    /**
     * Uses the stored context and the platform sync status, not the sync log that the adapter
     * reads for its timestamp text.
     */
    public String getTimeStamp(){
        return SyncUtils.getLastSyncTimeFormatted(context, getAuthority());
    }

    public String getAuthority(){
        return authority;
    }

    public String getAccountType(){
        return accountType;
    }

    /**
     * Listener that's associated with this ListRow - this listener updates the syncable flag
     * @return listener instance for use with the toggle button
     */
    public CompoundButton.OnCheckedChangeListener getMyOnCheckedChangeListener() {
        // Created once and cached, so every getView call for this row attaches the same listener
        // instance.
        if(myOnCheckedChangeListener == null){
            myOnCheckedChangeListener = new SyncOnCheckedChangeListener(getAuthority());
        }
        return myOnCheckedChangeListener;
    }

    /**
     * @return current IsSyncable value of the authority
     */
    public int getIsSyncable() {
        // Read live for the shared account, so it reflects changes made elsewhere, such as
        // TriggerRefresh setting the flag back to 1.
        return SyncUtils.isSyncable(this.authority);
    }
}
