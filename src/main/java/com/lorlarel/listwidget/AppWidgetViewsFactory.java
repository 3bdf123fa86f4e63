/*
 * Supplies the rows of a home-screen list widget that shows each plannable user's latest state.
 * Each time the widget's data changes, the factory asks the user-state provider for the user ids,
 * reads each user's last state, keeps only users with a name, and sorts them. getCount and
 * getViewAt then serve that list. When no ids are available, it broadcasts a toast message instead
 * of filling the list. Each row re-reads the user's state when it is drawn, and its colors, texts,
 * photo and elapsed clock are set through RemoteViews.
 */
package com.lorlarel.listwidget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.contract.IUserStateCompanyProvider;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.DateUtils;
import com.dornevan.utils.ImageUtils;
import com.dornevan.utils.IntentUtils;
import com.lorlarel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppWidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private static final String LOG_TAG = "AppWidgetViewsFactory";
    private Context context = null;
    /**
     * Rebuilt on every onDataSetChanged and sorted by UserStateInfo's natural order. Row positions
     * index into this list.
     */
    private ArrayList<UserStateInfo> collection = new ArrayList<>();
    /**
     * The id list from the last populate call. It is null or empty when loading stopped early.
     */
    List<Integer> userIds = null;

    public AppWidgetViewsFactory(Context context, Intent intent) {
        log("AppWidgetViewsFactory Ctor");
        this.context = context;
    }

    @Override
    public void onCreate() {
    }

    /**
     * The list is cleared first, so any early return leaves it empty and getCount then reports 0.
     */
    private synchronized void populateCollection(final Context _context) {
        log("populateCollection");
        collection.clear();
        IUserStateCompanyProvider provider = null;
        try
        {
            // A failed service lookup is printed and handled the same way as a missing provider.
            provider = ServiceFactory.getInstance().getService(IUserStateCompanyProvider.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (provider == null) return;

        userIds = provider.getPlanneableUserIds();

        // A null id list broadcasts the invalid-credentials message, and an empty one broadcasts
        // the not-synced message. In both cases no rows are loaded.
        if (userIds == null) {

            startToastIntentBroadcast(_context.getResources().getString(R.string.invalid_credencials_please));
            return;
        } else if (userIds.size() == 0) {
            startToastIntentBroadcast(_context.getResources().getString(R.string.no_sync_performed_yet));
            return;   // not synced yet...
        }

        log("userIds.size(): " + userIds.size());
        for (Integer user_id : userIds) {
            final UserStateInfo info = UserStateUtils.readLastUserState(_context, user_id);
            // Users whose name is null or empty are dropped, so getCount can be lower than the
            // number of ids.
            if (info.getUserName() != null && info.getUserName().length() > 0)
                collection.add(info);
        }
        Collections.sort(collection);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        log("AppWidgetViewsFactorygetCount(" + collection.size() + ")");
        return(collection.size());
    }

    @Override
    public RemoteViews getViewAt(int position) {

        log("AppWidgetViewsFactory getViewAt(" + position + ")");
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.quserstate_widget_listview_row_widget);
        // Positions outside the list get a blank row instead of an exception.
        if (collection == null || collection.size() <= 0)
            return row;
        if (position >= collection.size())
            return row;
        // The state is read again by user id instead of using the cached entry, so the row shows
        // the latest stored state when it is drawn.
        UserStateInfo info = UserStateUtils.readLastUserState(context, collection.get(position).getUserId());

        log(info.getUserName());
        row.setInt(R.id.listview_state_color, "setBackgroundColor", ColorUtils.stringColorToRGB(info.getUserStateColor()));
        // Notes are appended in parentheses unless they are null, empty or "N/A". For example,
        // name "Crew 3" with notes "On leave" shows "Crew 3 (On leave)".
        if (info.getNotes() != null && info.getNotes().length() > 0 && !info.getNotes().equals("N/A"))
            row.setTextViewText(R.id.listview_edit_text_name, String.format("%s (%s)", info.getUserName(), info.getNotes()));
        else
            row.setTextViewText(R.id.listview_edit_text_name, info.getUserName());

        row.setTextViewText(R.id.listview_edit_text_state, info.getUserMacroStateDescription());
        row.setTextViewText(R.id.listview_edit_text_macro_state, info.getBestUserStateDescription());

        if (info.getPhoto() != null) {
            // RemoteViews carries a bitmap here, so the photo drawable is converted before it is
            // set. Without a photo, the image is cleared.
            row.setBitmap(R.id.listview_row_photo, "setImageBitmap",
                    ImageUtils.drawableToBitmap(info.getPhoto()));
        } else {
            row.setImageViewBitmap(R.id.listview_row_photo, null);
        }


        Date dateLocal = DateUtils.convertEpochToDate(info.getUserStateUTCDateEpoch(), false);
        // Date, time and the elapsed clock are shown only for a non-zero epoch on a valid state.
        // Otherwise placeholder strings fill all four fields.
        if (info.getUserStateUTCDateEpoch() != 0 && info.isValid()) {
            row.setTextViewText(R.id.listview_edit_text_date, UserStateUtils.dateFormatLocal.format(dateLocal));
            row.setTextViewText(R.id.listview_edit_text_time, UserStateUtils.timeFormatLocal.format(dateLocal));
            row.setTextViewText(R.id.listview_edit_current_state_time_title, context.getResources().getString(R.string.elapsed));
            UserStateUtils.updateClock(row, info, context, R.id.listview_edit_current_state_time);
        } else {
            row.setTextViewText(R.id.listview_edit_text_date, context.getResources().getString(R.string.textview_default_date));
            row.setTextViewText(R.id.listview_edit_text_time, context.getResources().getString(R.string.textview_default_time));
            row.setTextViewText(R.id.listview_edit_current_state_time_title, context.getResources().getString(R.string.white_space));
            row.setTextViewText(R.id.listview_edit_current_state_time, context.getResources().getString(R.string.white_space));
        }
        // The middle background uses the macro-state color, while the stripe set earlier uses the
        // user-state color.
        updateBackground(row, ColorUtils.stringColorToRGB(info.getUserMacroStateColor()), position);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return(null);
    }

    @Override
    public int getViewTypeCount() {
        return(1);
    }

    @Override
    public long getItemId(int position) {
        // The user id serves as the row id, which hasStableIds below relies on. It assumes
        // position is within the list.
        return(collection.get(position).getUserId());
    }

    @Override
    public boolean hasStableIds() {
        return(true);
    }

    @Override
    public void onDataSetChanged() {
        log("AppWidgetViewsFactory onDataSetChanged()");
        // Each data-change notification reloads the whole list from the provider.
        populateCollection(context);
    }

    /**
     * The body is empty, so every log call in this class has no effect.
     */
    private void log(String message)
    {
    }

    private void updateBackground(RemoteViews row, int selectedColor, int pos) {
        row.setInt(R.id.listview_middleLayout, "setBackgroundColor", selectedColor);
        // The ARGB int becomes hex and its first two digits, the alpha, are dropped. For example,
        // 0xFF3366CC gives "FF3366CC" and then "3366CC".
        String hexC = Integer.toHexString(selectedColor).toUpperCase(Locale.US).substring(2);
        // The contrast color is applied to all three text views, keeping them readable on the
        // macro-state background.
        int textColor = ColorUtils.contrastColorWithRGBCriteria(hexC);

        row.setInt(R.id.listview_edit_text_state, "setTextColor", textColor);
        row.setInt(R.id.listview_edit_text_macro_state, "setTextColor", textColor);
        row.setInt(R.id.listview_edit_text_name, "setTextColor", textColor);
    }

    private void startToastIntentBroadcast(String msg) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        // The extra key is the same string as the action, and a receiver reads the message under
        // that key.
        extras.putString("com.dornevan.userstates.listview.toast_message", msg);
        intent.putExtras(extras);
        intent.setAction("com.dornevan.userstates.listview.toast_message");
        IntentUtils.sendImplicitBroadcast(context, intent);
    }
}
