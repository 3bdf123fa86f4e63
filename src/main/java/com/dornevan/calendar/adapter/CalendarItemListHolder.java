/*
 * Holds one list row's views and cycles through the current item's listable resources, showing one
 * image and description at a time with fade animations. It is also a BroadcastReceiver. On the
 * switch action it moves to the next resource, at most once per minimum interval and only while
 * the row is on screen. On the invalidate action it unregisters and stays silent until setData
 * binds it to an item again. Each step is done by fillItem, so construction, setData and every
 * accepted switch each advance the cycle by one.
 */
package com.dornevan.calendar.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dornevan.calendar.Constants;
import com.dornevan.calendar.R;
import com.dornevan.calendar.dal.ICalendarItem;
import com.dornevan.calendar.dal.ICalendarItemResource;
import com.dornevan.calendar.factory.CalendarListImageSwitcherFactory;
import com.dornevan.calendar.factory.CalendarListTextSwitcherFactory;
import com.dornevan.utils.QuatenusAnimationUtils;

import java.util.List;

public class CalendarItemListHolder extends BroadcastReceiver {

    private static final String LOG_TAG = "CalendarItemListHolder";
    private static final boolean DBG = false;
    private ImageSwitcher mImageSwitcher;
    private ImageView mImageButton;
    private TextView mTitle;
    private TextSwitcher mTextSwitcher;
    private List<ICalendarItemResource> resources;
    private ICalendarItem item;
    private Context mContext;
    /**
     * Counts fills. The shown resource is itemCount modulo the resource count, and the count is
     * kept across setData.
     */
    private int itemCount = 0;
    /**
     * Time in milliseconds of the last fill, used to throttle switch broadcasts.
     */
    private long lastSwitch = 0;
    /**
     * Starts true because the constructor registers. It turns false when onReceive unregisters on
     * invalidate.
     */
    private boolean registered = true;

    public CalendarItemListHolder(Context context, View row, ICalendarItem theItem,
                                  List<ICalendarItemResource> listableResources) {
        super();
        this.resources = listableResources;
        this.item = theItem;

        this.mContext = context;

        // One receiver is registered with two filters, one per action; onReceive tells them apart
        // by the intent action.
        context.registerReceiver(this, new IntentFilter(Constants.QCAL_SWITCH_BROADCAST));
        context.registerReceiver(this, new IntentFilter(Constants.QCAL_INVALIDATE_BROADCAST));

        mImageButton = row.findViewById(R.id.calListButtonImage);
        mImageSwitcher = row.findViewById(R.id.calListImageSwitcher);
        mTitle = row.findViewById(R.id.calListTitle);
        mTextSwitcher = row.findViewById(R.id.calListTextSwitcher);

        // The factories create the switchers' child views, and the fade animations below play on
        // each change.
        mImageSwitcher.setFactory(new CalendarListImageSwitcherFactory(context));
        mTextSwitcher.setFactory(new CalendarListTextSwitcherFactory(context));

        mImageSwitcher.setInAnimation(QuatenusAnimationUtils.fadeInAnimation(context));
        mImageSwitcher.setOutAnimation(QuatenusAnimationUtils.fadeOutAnimation(context));

        mTextSwitcher.setInAnimation(QuatenusAnimationUtils.fadeInAnimation(context));
        mTextSwitcher.setOutAnimation(QuatenusAnimationUtils.fadeOutAnimation(context));

        mTitle.setText(this.item.toString());
        mImageButton.setBackgroundColor(this.item.getColor());

        // This first fill shows resource 0 and sets itemCount to 1.
        fillItem(context);

    }

    public void setItemCount(int count) {
        this.itemCount = count;

    }

    /**
     * A later value postpones the next accepted switch, since onReceive waits until lastSwitch
     * plus QCAL_MIN_SWITCH_INTERVAL has passed.
     */
    public void setLastSwitch(long last) {
        this.lastSwitch = last;

    }

    protected void log(String message) {
        if (DBG)
            Log.d(LOG_TAG, message);
    }

    /**
     * Shows nextTask and refills from its resources. itemCount is not reset, so cycling continues
     * from its current value. A holder that the invalidate broadcast unregistered registers again.
     */
    public void setData(ICalendarItem nextTask) {
        if (!registered) {
            mContext.registerReceiver(this, new IntentFilter(Constants.QCAL_SWITCH_BROADCAST));
            mContext.registerReceiver(this, new IntentFilter(Constants.QCAL_INVALIDATE_BROADCAST));
            registered = true;
        }
        this.item = nextTask;
        mTitle.setText(item.toString());
        mImageButton.setBackgroundColor(item.getColor());
        this.resources = nextTask.getListableResources();
        fillItem(this.mContext);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Constants.QCAL_INVALIDATE_BROADCAST)) {
            // Context.unregisterReceiver drops both registrations of this receiver at once, so one
            // invalidate silences both actions.
            context.unregisterReceiver(this);
            registered = false;
        } else if (intent.getAction().equals(Constants.QCAL_SWITCH_BROADCAST)
                && lastSwitch + Constants.QCAL_MIN_SWITCH_INTERVAL <= System.currentTimeMillis()
                && mImageButton.isShown()) {
            log("Receiver " + mTitle.getText().toString());
            // Rows without resources ignore switches.
            if (resources != null && resources.size() > 0) {
                fillItem(context);
            }
        }
    }

    public void fillItem(Context context) {
        // With no resources, the image area turns invisible but keeps its space, and the text
        // switcher is left as it was.
        if (resources == null || resources.size() == 0) {
            mImageSwitcher.setVisibility(View.INVISIBLE);
        } else {
            mImageSwitcher.setVisibility(View.VISIBLE);
        }

        if (resources != null && resources.size() > 0) {
            mImageSwitcher.setImageDrawable(
                    resources.get(itemCount % resources.size()).getImage(context));
        }

        if (resources != null && resources.size() > 0) {
            mTextSwitcher
                    .setText(resources.get(itemCount % resources.size()).getDescription());
        }

        // Switch for next time
        itemCount = itemCount + 1;
        // The count and the timestamp advance even when there are no resources.
        lastSwitch = System.currentTimeMillis();
    }

    public void setTitle(String text) {
        mTitle.setText(text);

    }

}
