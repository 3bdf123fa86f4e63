/*
 * Displays one module's log in a screen with a collapsing toolbar and a navigation drawer, themed
 * from Cyanea colours. onCreate takes the module from the intent, reads a snapshot list of its
 * rows through QMXDBLog, builds the views, then starts a CursorLoader whose cursor feeds the
 * RecyclerView adapter. The snapshot list serves the drawer's report action, which bundles app
 * preferences, device info and every snapshot row into one JSON string and records it in
 * Crashlytics as a non-fatal exception. The drawer also offers an exit item that finishes the
 * activity.
 */
package com.dornevan.dblog.activities;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jaredrummler.cyanea.Cyanea;
import com.jaredrummler.cyanea.app.CyaneaAppCompatActivity;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.dblog.R;
import com.dornevan.dblog.data.LogsContract;
import com.dornevan.dblog.sql.QMXLog;
import com.dornevan.dblog.utils.SyncUtils;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.ColorUtils;
import com.bravaren.widget.QToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowLog3 extends CyaneaAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, LoaderManager.LoaderCallbacks<Cursor>
{
    private final String TAG = ShowLog3.class.getSimpleName();

    Toolbar androidToolbar;
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    DrawerLayout mDrawerLayout;

    CoordinatorLayout mRootLayout;
    ActionBarDrawerToggle mDrawerToggle;
    String module;
    /**
     * Read once in onCreate and not refreshed, so a report can differ from what the loader is
     * currently showing.
     */
    ArrayList<QMXLog> logs;

    private static final String JSON_OBJECT_FIELD_APP_PREF = "appPref";
    private static final String JSON_OBJECT_FIELD_DEVICE_INFO = "deviceInfo";

    /**
     * Holds the same string as ShowLog.MODULE_KEY, which QMXDBLog.show uses to put the module
     * extra; it is also the key for the loader args.
     */
    private static final String MODULE_KEY = "MODULE_KEY";
    /**
     * Keys of the report JSON: logs holds the array, and the rest name the six fields copied from
     * each QMXLog.
     */
    private static final String JSON_ARRAY_LOG = "logs";
    private static final String JSON_FIELD_LOG_DATE = "logDate";
    private static final String JSON_FIELD_MODULENAME = "ModuleName";
    private static final String JSON_FIELD_MSG = "Msg";
    private static final String JSON_FIELD_SYNC_GUID = "SyncGUID";
    private static final String JSON_FIELD_ID = "id";
    private static final String JSON_FIELD_SEVERITY = "Severity";

    private ShowLogAdapter mAdapter;
    /**
     * This is the only loader the activity starts, and the callbacks below do not check the id.
     */
    private static final int LOG_LOADER_ID = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before initToolbar and initInstances, whose findViewById calls need this
        // layout.
        setContentView(R.layout.showlog);

        initToolbar();

        // module has to be set before initInstances, which uses it for the toolbar title; a null
        // module is passed on unchanged to QMXDBLog and to the loader.
        if (getIntent().getExtras() != null)
        {
            module = getIntent().getExtras().getString(MODULE_KEY);
            if (module != null)
            {
                QMXDBLog dblog = new QMXDBLog(this, module);
                logs = dblog.readModule();
            }
            else
            {
                QMXDBLog dblog = new QMXDBLog(this, null);
                logs = dblog.readModule();
            }
        }
        else
        {
            QMXDBLog dblog = new QMXDBLog(this, null);
            logs = dblog.readModule();
        }

        initInstances();

        RecyclerView mList = (RecyclerView) findViewById(R.id.recycler_view);
        mList.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        mList.setHasFixedSize(true);
        // The adapter must exist before initLoader, because onLoadFinished swaps a cursor into it
        // as soon as the loader delivers.
        mAdapter = new ShowLogAdapter();
        mList.setAdapter(mAdapter);

        // The module reaches onCreateLoader through these args rather than through the field.
        Bundle args = new Bundle();
        args.putString(MODULE_KEY, module);

        getLoaderManager().initLoader(LOG_LOADER_ID, args, this);
    }

    /**
     * Installs the toolbar as the action bar and enables its up button, which
     * onOptionsItemSelected routes to the drawer toggle.
     */
    private void initToolbar()
    {
        androidToolbar = (Toolbar) findViewById(R.id.toolbar_android);
        setSupportActionBar(androidToolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setBackgroundDrawable(ColorUtils.convertCyaneaToDrawable());
        }

    }


    private void initInstances()
    {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayoutAndroidExample);
        // The drawer's open and close accessibility strings are both R.string.about.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.about, R.string.about);

        Drawable weatherDrawable = ContextCompat.getDrawable(this, R.drawable.ic_weather_26);

        AppCompatImageView parallaxImageView = (AppCompatImageView) findViewById(R.id.parallax_header_imageview);
        // Drawable.setTint exists only from API 21, so below that the header image view is left as
        // the layout defines it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && weatherDrawable != null && parallaxImageView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                weatherDrawable.setTint(Cyanea.getInstance().getAccent());
            }
            parallaxImageView.setImageDrawable(weatherDrawable);
            parallaxImageView.setBackgroundColor(Cyanea.getInstance().getPrimary());
        }

        mRootLayout = (CoordinatorLayout) findViewById(R.id.coordinatorRootLayout);

        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayoutAndroidExample);
        mCollapsingToolbarLayout.setTitle(SyncUtils.getDescriptionForAuthority(this, module));
        mCollapsingToolbarLayout.setBackgroundColor(Cyanea.getInstance().getPrimary());

        NavigationView mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The drawer toggle gets the first chance at the home button; other items fall through to
        // the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle's indicator with the drawer state once restoration in onCreate has
        // finished.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem)
    {
        int itemId = menuItem.getItemId();
        // The report item sends the Crashlytics report and confirms with a long toast; the exit
        // item finishes the activity; any other item only closes the drawer.
        if (itemId == R.id.nav_report_analytics_action)
        {
            reportCrashLytics();
            QToast.makeQText(this, getString(R.string.crashlytics_report_msg), Toast.LENGTH_LONG).show();
        }
        else if (itemId == R.id.nav_exit_action)
        {
            finish();
        }

        mDrawerLayout.closeDrawer(GravityCompat.START, true);
        // Returns true for every item, including ones not matched above, so each selection counts
        // as handled.
        return true;
    }

    private void reportCrashLytics()
    {
        // Nothing is sent when the snapshot list is null; an empty list still sends preferences,
        // device info and an empty logs array.
        if (logs != null)
        {
            JSONObject appAndDeviceJsonObject= new JSONObject();
            JSONObject appPrefJsonObject = ApplicationPreferences.getInstance(this).getAllJSONObject();
            try
            {
                // putOpt skips the key when the value is null, so missing preferences or device
                // info leave their key out rather than failing.
                appAndDeviceJsonObject.putOpt(JSON_OBJECT_FIELD_APP_PREF, appPrefJsonObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            JSONObject deviceInfoJsonObject = ApplicationPreferences.getInstance(this).getDeviceInfoJsonObject();
            try
            {
                appAndDeviceJsonObject.putOpt(JSON_OBJECT_FIELD_DEVICE_INFO, deviceInfoJsonObject);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            final String finalJSON = createCrashlyticsJson(appAndDeviceJsonObject);
            Log.d(TAG, "reportCrashLytics: final JSON:\n" + finalJSON);
            // The whole JSON becomes the message of a Throwable, so it reaches Crashlytics as a
            // non-fatal exception's message.
            FirebaseCrashlytics.getInstance().recordException(new Throwable(finalJSON));
        }
    }

    private String createCrashlyticsJson(JSONObject appAndDeviceJsonObject)
    {
        JSONArray logArray = new JSONArray();
        // For each row the six fields are added in a fixed order; if one putOpt throws, the rest
        // of that row's fields are skipped, but finally still appends the partial object, so the
        // array gets one entry per row. For example, three rows where the second fails at Msg give
        // three objects, the second holding only logDate and ModuleName.
        for (QMXLog singleLog : logs)
        {
            JSONObject singleLogJSON = new JSONObject();
            try
            {
                singleLogJSON.putOpt(JSON_FIELD_LOG_DATE, singleLog.getLogDate());
                singleLogJSON.putOpt(JSON_FIELD_MODULENAME, singleLog.getModuleName());
                singleLogJSON.putOpt(JSON_FIELD_MSG, singleLog.getMsg());
                singleLogJSON.putOpt(JSON_FIELD_SYNC_GUID, singleLog.getSyncGUID());
                singleLogJSON.putOpt(JSON_FIELD_ID, singleLog.getId());
                singleLogJSON.putOpt(JSON_FIELD_SEVERITY, singleLog.getSeverity());
            }
            catch (JSONException e)
            {
                Log.e(TAG, "reportCrashLytics: error creating json array: " + e.getMessage());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            finally
            {
                logArray.put(singleLogJSON);
            }

        }


        try
        {
            // The logs array joins the preferences and device info in the same object, and that
            // object's string is returned even if this put fails.
            appAndDeviceJsonObject.putOpt(JSON_ARRAY_LOG, logArray);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "reportCrashLytics: error creating end json object: " + e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return appAndDeviceJsonObject.toString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle args)
    {
        // Selects rows whose module_name equals the module from the args, highest _id first.
        String where = "module_name" +
                "=?";

        String[] selectionArgs = {args.getString(MODULE_KEY)};

        String sortOrder =
                "_id" + " DESC";

        return new CursorLoader(this,
                LogsContract.LogEntry.CONTENT_URI,
                null,
                where,
                selectionArgs,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Hands each newly delivered cursor to the adapter.
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the adapter's cursor before the loader closes it, so the list never reads from a
        // closed cursor.
        mAdapter.swapCursor(null);
    }

    /**
     * A list-backed adapter like the one in ShowLog, except that its first line shows only the
     * date.
     */
    @SuppressWarnings("all")
    class MyAdapter extends BaseAdapter
    {
        private ArrayList<QMXLog> logs;

        private Context context;

        public MyAdapter(Context context, ArrayList<QMXLog> logs)
        {
            this.context = context;
            this.logs = logs;
        }

        @Override
        public int getCount()
        {
            return logs.size();
        }

        @Override
        public Object getItem(int position)
        {
            return logs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            TwoLineListItem twoLineListItem;

            // Inflates the stock two-line row only when no recycled view is offered.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                twoLineListItem = (TwoLineListItem) inflater.inflate(
                        android.R.layout.simple_list_item_2, null);
            }
            else
            {
                twoLineListItem = (TwoLineListItem) convertView;
            }

            TextView text1 = twoLineListItem.getText1();
            TextView text2 = twoLineListItem.getText2();

            text1.setText(logs.get(position).getLogDate().toString());
            text2.setText("" + logs.get(position).getMsg());


            return twoLineListItem;
        }

    }
}
