/*
 * Shows a grid of user states the signed-in user can switch to, and records the chosen state, with
 * location and clock-check data, as pending entries. initActivity reads the last saved state and
 * starts a thread that pings the server for up to one second. It then either reloads states
 * through UserStateLoadAsyncTask or goes straight to finalLoadUser, which loads the macro and
 * company state lists and posts finalLoadResults to finalLoadHandler; updateResultsInUi rebuilds
 * the grid. In parallel, initGps registers location updates, an NMEA listener and an RTC read,
 * which fill mCurrentLocation and gpsDateChecked; changeUserState needs both before a tap goes on.
 * A tap then passes through sendUserStateChange and the comments dialog to sendStates, which
 * stores entries on a background thread via SendNewUserStateRunnable; finalSaveResults hands the
 * shared result back to finishSaving.
 */
package com.dornevan.components.taskmanagement.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.base.Optional;
import com.dornevan.IApplicationMetaProperties;
import com.dornevan.asynctask.AsyncTaskUtils;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.adpaters.StateAdapter;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.PendingUserStatesManager;
import com.dornevan.components.taskmanagement.utils.NewUserStateUtils;
import com.dornevan.components.taskmanagement.view.StateView;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.userstate.dataobj.NewUserState;
import com.dornevan.userstate.dataobj.NewUserStateSendResult;
import com.dornevan.userstate.dataobj.UserState;
import com.dornevan.userstate.dataobj.UserStateGrid;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.room.utils.UserStatesRoomUtils;
import com.dornevan.userstate.tasks.UserStateLoadAsyncTask;
import com.dornevan.userstate.ticket.loaders.QuatenusCompanyUserStateGridTicketLoader;
import com.dornevan.userstate.ticket.loaders.QuatenusMacroUserStateTicketLoader;
import com.dornevan.userstate.ui.UserChangeStateConfirmNotifyActivity;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.utils.RTCUtils;
import com.dornevan.view.DateTimePicker;
import com.dornevan.web.QuatenusWSUtils;
import com.elsatix.activity.QuatenusFragmentActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserChangeStateGridActivity extends QuatenusFragmentActivity implements LocationListener,RTCUtils.RTCUtilsListener
{
    /**
     * Request code given to startResolutionForResult in showGPSDialog. onActivityResult closes the
     * activity when this request comes back with anything other than RESULT_OK.
     */
    private static int REQUEST_CODE_GPS = 1001;
    private LinearLayout layoutPhoto;
    private ImageView imageViewPhoto;
    private TextView textViewUserName;
    private TextView textViewCurrState;
    private TextView textViewCurrStateDate;
    /**
     * Full company state list loaded by finalLoadUser and null until then. Parent and child states
     * are found in it by configuration id, and it is handed to the confirm activity.
     * refreshListView, changeUserState and sendStates iterate it, so they depend on the load
     * having run.
     */
    private List<UserStateGrid> statesList;
    private Context context;
    /**
     * Shared between SendNewUserStateRunnable, which writes it on a background thread, and
     * finishSaving, which reads it on the main thread. The OK button in showCommentsDialog
     * replaces it with a fresh, unsuccessful result before each send.
     */
    private NewUserStateSendResult result;
    private PendingUserStatesManager pendingUserStatesManager;
    private ImageButton otherButton;
    private ImageButton cancelButton;
    private GridView stateGridView;
    private UserStateInfo uStateInfo;
    /**
     * Static, so it is shared by every instance and set from outside through setStartupType. A
     * value of 0 makes cancel and back send the user to the home screen instead of the previous
     * screen.
     */
    private static int startupType;
    private DateTimePicker.OnDateTimeChangedListener onDateTimeChangeListener;
    private TextView textCalendar;
    /**
     * Holds the user-picked event time in UTC. It is only read when dateAsChanged is true;
     * createNewUserState then uses it, in seconds, as the start date.
     */
    private Calendar eventCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault());
    private List<MacroUserState> macroStatesList;
    private List<UserStateGrid> filteredStatesList;
    /**
     * Records which check accepted the device clock, and its code is written under "T. Chk" in the
     * internal notes. It starts as TIMEOUT. verifyDateConfiguration, processNMEA and onRTCReaded
     * overwrite it when gpsDateChecked is true after their own check, so the last source to run
     * wins.
     */
    private TipoData tipoData = TipoData.TIMEOUT;
    /**
     * Gate for changeUserState. It becomes true when automatic time and time zone are both on,
     * when an NMEA or RTC time lies within the allowed offset, after NMEA_COMMANDS_MAX sentences,
     * or when the 2-second timer in initActivity fires without any date having been found.
     */
    private boolean gpsDateChecked = false;

    private Location mCurrentLocation;

    /**
     * Keeps verifyDate from stacking several invalid-date dialogs while NMEA sentences keep
     * arriving; it is cleared again when that dialog's OK is pressed.
     */
    private boolean hasGPSErrorShowned = false;
    /**
     * Set once the user picks a date; it switches both the label text and the start date of new
     * entries away from the current time.
     */
    private boolean dateAsChanged = false;
    /**
     * Blocks further grid taps while a tap is being handled, including the asynchronous location
     * lookup done by FusedLocationReader.
     */
    boolean validatingUserState = false;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Platform location updates are requested at most every 30 s (30 × 1000 ms) and after a move
     * of 100 m.
     */
    private static final long GPS_UPDATE_TIME_MILLIS = 30 * 1000;
    private static final float GPS_UPDATE_DISTANCE_METERS = 100;
    /**
     * 1000 × 60 × 75 = 4,500,000 ms, which is 75 minutes. It is the largest gap allowed between an
     * NMEA or RTC time and the device clock, and through MAX_LOCATION_DELAY it is also the oldest
     * fix accepted.
     */
    private static final int NMEA_REGISTRIES_OVER_DATE_OFFSET = 1000 * 60 * 75;
    private static long MAX_LOCATION_DELAY = NMEA_REGISTRIES_OVER_DATE_OFFSET;

    /**
     * Background job that inserts every NewUserState through PendingUserStatesManager, fills the
     * shared result and then posts finalSaveResults to the main handler. This happens whether the
     * inserts succeeded or not.
     */
    private class SendNewUserStateRunnable implements Runnable
    {
        private List<NewUserState> newUserStateList;
        private QuatenusWSUtils.onWebServiceResult serviceResult;
        private final UserStateGrid sendToPrefsState;

        public SendNewUserStateRunnable(List<NewUserState> newUserStateList, UserStateGrid sendToPrefsState, QuatenusWSUtils.onWebServiceResult serviceResult)
        {
            this.newUserStateList = newUserStateList;
            this.sendToPrefsState = sendToPrefsState;
            this.serviceResult = serviceResult;
        }

        @Override
        public void run()
        {
            PendingUserStatesManager manager = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, getApplicationContext());
            for (int i = 0; i < newUserStateList.size(); i++){
                // Offset each start date by its index so every stored state has a distinct date

                newUserStateList.get(i).setUserStateStartDateEpoch(newUserStateList.get(i).getUserStateStartDateEpoch() + i);

                // A return of -1 marks the insert as failed. The result is set to unsuccessful
                // with the generic error and the loop stops, so later entries are not inserted;
                // entries inserted earlier in the loop are not undone here.
                long lId = manager.insertState(newUserStateList.get(i));

                if(lId == -1){
                    result.setSuccess(false);
                    result.setErrorMessage(context.getString(R.string.us_send_generic_error));
                    break;
                }

                // Each successful insert overwrites the result. After the loop it therefore
                // carries the last entry's user id and start date, while the descriptions,
                // colours, code and action always come from sendToPrefsState, which also fills the
                // macro fields.
                result.setSuccess(true);
                result.setErrorMessage(null);
                result.setUserId(newUserStateList.get(i).getUserId());
                result.setUserName(uStateInfo.getUserName());
                result.setCompanyId(sendToPrefsState.getCompanyId());
                result.setUserStateAction(sendToPrefsState.getStateAction());
                result.setUserStateDescription(sendToPrefsState.getStateDescription());
                result.setUserMacroStateDescription(sendToPrefsState.getStateDescription());
                result.setUserStateCode(sendToPrefsState.getStateCode());
                result.setUserStateColor(sendToPrefsState.getStateColor());
                result.setUserMacroStateColor(sendToPrefsState.getStateColor());
                result.setUserStateConfigurationId(sendToPrefsState.getUserStateConfigurationId());
                result.setUserStateDescription(sendToPrefsState.getStateDescription());

                // This is the date after the index offset. For two entries built in the same
                // second with epoch 1000, the stored dates are 1000 and 1001, and the result ends
                // with 1001.
                long eventDate = newUserStateList.get(i).getUserStateStartDateEpoch();
                result.setUserStateUTCDateEpoch(eventDate);
            }

            finalLoadHandler.post(finalSaveResults);
        }
    }

    @Override
    public String getEntityDescription()
    {
        return getResources().getString(R.string.msg_dialog_user_states);
    }

    @Override
    public void initActivity(Bundle savedInstanceState)
    {
        uStateInfo = UserStateUtils.readLastUserState(this, ApplicationPreferences.getInstance(this).getUserId());
        pendingUserStatesManager = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, getApplicationContext());
        result = new NewUserStateSendResult();
        context = getApplicationContext();
        otherButton = (ImageButton)findViewById(R.id.btn_other);
        // The menu button icon comes from the IMyTeamButtonConfigurator service; it is replaced by
        // a refresh icon when there is no last state.
        otherButton.setImageDrawable(getResources().getDrawable(ServiceFactory.getInstance().getService(IMyTeamButtonConfigurator.class, this).getMenuButtonId()));
        cancelButton = (ImageButton)findViewById(R.id.btn_list);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finishActivityByType();
            }
        });

        final View pendingStatesButton = findViewById(R.id.btn_pending_states);
        // The pending-states button is only shown and made clickable when stored pending entries
        // exist at creation; the count is not checked again later in this class.
        if (pendingUserStatesManager != null && pendingUserStatesManager.getAllCount() > 0) {
            pendingStatesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), UserChangeStatePendingActivity.class);
                    view.getContext().startActivity(intent);
                }
            });
            pendingStatesButton.setVisibility(View.VISIBLE);
        }

        textCalendar = (TextView)findViewById(R.id.calendartext);
        stateGridView = (GridView) findViewById(R.id.states_gridView);
        imageViewPhoto = (ImageView) findViewById(R.id.imgview_photo);
        textViewUserName = (TextView) findViewById(R.id.txtview_username);
        textViewCurrState = (TextView) findViewById(R.id.txtview_currstate);
        textViewCurrStateDate = (TextView) findViewById(R.id.txtview_currstate_date);
        layoutPhoto  = (LinearLayout) findViewById(R.id.layout_photo);
        this.onDateTimeChangeListener = new DateTimePicker.OnDateTimeChangedListener()
        {
            @Override
            public void onDateTimeChanged(DateTimePicker view, int year, int month, int dayOfMonth, int hourOfDay, int minute)
            {
                dateAsChanged = true;
                eventCalendar.set(year, month, dayOfMonth, hourOfDay, minute);
                setStartDateText();
            }
        };
        // Without a last user state no load thread is started, so statesList stays null and only
        // the refresh icon is set.
        if (uStateInfo != null)
        {
            updateUserGraphicComponents(uStateInfo.getUserId());
            loadThread = new Thread(loadUserStates, "loadUserStates");
            loadThread.start();
        }
        else {
            otherButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_qaction_refresh_team));
        }

        //Verify if the current configuration of date is OK
        verifyDateConfiguration();

        // verifyDateConfiguration runs first, so the "verifying configuration" dialog only appears
        // when automatic date and time settings did not already accept the clock.
        if (!gpsDateChecked) {
            beginProgressDialog2(getString(R.string.verifying_configuration));
        }

        // After 2 seconds, if no date was found through NMEA or RTC, the clock is accepted by
        // timeout, keeping the current tipoData. If a date was found but lay too far off,
        // gpsDateChecked stays false. Either way the dialog is closed.
        final Handler handlerRT = new Handler();
        handlerRT.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasFoundDateOnNmea) {
                    gpsDateChecked = true;
                }
                stopProgressDialog2();
            }
        }, 2000);

        // Runs after the timer is scheduled, so NMEA sentences and the RTC reading from initGps
        // can arrive before the timer fires.
        initGps();
    }

    private void verifyDateConfiguration() {
        // Only when both automatic time and automatic time zone are on is the clock accepted
        // without GPS, and tipoData is tagged CONFIGURATION.
        if (isTimeAutomatic() && isTimeZoneAutomatic())
        {
            gpsDateChecked = true;
            tipoData = TipoData.CONFIGURATION;
        }
    }

    private boolean isTimeZoneAutomatic()
    {
        // On API 17 and above the setting is read from Settings.Global, and from Settings.System
        // before that. A missing setting reads as 0, which means false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            return Settings.Global.getInt(getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0) == 1;
        } else{
            return Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AUTO_TIME_ZONE, 0) == 1;
        }
    }

    private boolean isTimeAutomatic()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            return Settings.Global.getInt(getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
        } else{
            return Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AUTO_TIME, 0) == 1;
        }
    }

    private void setStartDateText()
    {
        // Shows the picked date in the locale's medium date-time format, or the "current" text
        // when no date was picked.
        if (dateAsChanged) {
            DateFormat sd = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
            String dateString = sd.format(eventCalendar.getTime());
            textCalendar.setText(String.format(getResources().getString(R.string.txtview_user_state_date), dateString));
        }
        else {
            textCalendar.setText(getResources().getString(R.string.txtview_user_state_current));
        }
    }

    private void finishActivityByType()
    {
        // With startup type 0, the home screen is launched in a new task before finishing, so the
        // user lands on the launcher rather than on whatever screen lies below.
        if (UserChangeStateGridActivity.getStartupType() == 0)
        {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        else
            finish();
    }

    private void finishSaving()
    {
        // The user id is only set by a successful insert in SendNewUserStateRunnable, so
        // preferences, the refresh broadcast and the sync trigger run only when at least one entry
        // was stored.
        if (result.getUserId() > 0)
        {
            UserStateInfo.writeToSharedPreferences(context, result);
            UserStateUtils.broadcastToRefresh(context);
            SyncUtils.TriggerRefresh("com.lorlarel.userstates");
        }

        // On success the activity closes right away. On failure a message box is shown, and its OK
        // button also closes the activity.
        if (result.isSuccess())
        {
            finish();
        }
        else
        {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    finish();
                }
            };
            MessageBox.msgBoxOk(this, applicationMetaProperties.getApplicationName(), result.getErrorMessage(), listener);

            // The fields are copied from the result only when some insert succeeded.
            // updateUserGraphicComponents then reloads uStateInfo from shared preferences for the
            // header.
            if (uStateInfo != null)
            {
                if (result.getUserId() > 0)
                {
                    uStateInfo.setUserMacroStateCode(result.getUserMacroStateCode());
                    uStateInfo.setUserMacroStateColor(result.getUserMacroStateColor());
                    uStateInfo.setUserMacroStateDescription(result.getUserMacroStateDescription());
                    uStateInfo.setUserStateAction(result.getUserStateAction());
                    uStateInfo.setUserStateCode(result.getUserStateCode());
                    uStateInfo.setUserStateColor(result.getUserStateColor());
                    uStateInfo.setUserMacroStateColor(result.getUserStateColor());
                    uStateInfo.setUserStateConfigurationId(result.getUserStateConfigurationId());
                    uStateInfo.setUserStateUTCDateEpoch(result.getUserStateUTCDateEpoch());
                    uStateInfo.setUserStateDescription(result.getUserStateDescription());
                }

                updateUserGraphicComponents(uStateInfo.getUserId());
            }
        }
    }

    /**
     * Posted by SendNewUserStateRunnable so that the progress dialog is closed and finishSaving
     * runs on the main thread.
     */
    protected final Runnable finalSaveResults = new Runnable() {
        public void run()
        {
            stopProgressDialog();
            finishSaving();
        }
    };

    /**
     * Set while the comments dialog is open and cleared by its dismiss listener, so repeated taps
     * cannot open a second dialog.
     */
    private boolean isShowingCommentsDialog = false;

    public void sendUserStateChange(UserStateGrid stateToSend, UserStateGrid oldStateToSend)
    {
        if (stateToSend != null) {
            String userStateDescription = stateToSend.getStateDescription();
            if (oldStateToSend != null && stateToSend.getUserStateConfigurationId() == oldStateToSend.getUserStateConfigurationId()) {
                for (UserStateGrid state : statesList) {
                    if (oldStateToSend.getUserStateConfigurationId() == state.getParentUserStateConfigurationId()) {
                        userStateDescription = state.getStateDescription();
                    }
                }
            }
            showCommentsDialog(stateToSend, userStateDescription, oldStateToSend);
        }
    }

    /**
     * Returns null for a null state. Otherwise the start date is the current time in seconds, or
     * the picked time when dateAsChanged is set, and the finish date is -1. It also reloads the
     * applicationMetaProperties field that finishSaving later uses.
     */
    private NewUserState createNewUserState(final UserStateGrid state){
        if (state == null) return null;
        applicationMetaProperties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);
        NewUserState nus = new NewUserState();
        nus.setUserId(uStateInfo.getUserId());
        nus.setUserStateConfigurationId(state.getUserStateConfigurationId());
        nus.setUserStateStartDateEpoch(System.currentTimeMillis() / 1000);
        if (dateAsChanged) {
            nus.setUserStateStartDateEpoch(eventCalendar.getTimeInMillis() / 1000);
        }
        nus.setNotes("");
        nus.setUserStateFinishDateEpoch(-1);
        nus.setApplicationTag(applicationMetaProperties.getSmallApplicationName());
        return nus;
    }

    /**
     * Callback for FusedLocationReader: it reports either a location or that all attempts ran out.
     */
    private interface FusedLocationListener {
        void onLocationReaded(Location location);
        void onLocationFailed();
    }

    /**
     * Asks the fused provider for its last location, and uses mCurrentLocation if the fused value
     * is null but a fix has arrived meanwhile. Otherwise it retries every 250 ms. numberOfTimes
     * counts per instance: the 20th null read fails, giving 20 reads and about 4.75 s of delays.
     * refreshListView builds a new reader per tap, so each tap starts from zero.
     */
    private class FusedLocationReader {
        int numberOfTimes = 0;
        void read(final FusedLocationListener listener) {
            FusedLocationProviderClient locationProvider = LocationServices.getFusedLocationProviderClient(UserChangeStateGridActivity.this);
            numberOfTimes++;
            Log.d("LocDebug", "Reading numberOfTimes: "+numberOfTimes);
            locationProvider.getLastLocation().addOnSuccessListener(UserChangeStateGridActivity.this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if (location != null) {
                        Log.d("LocDebug", "Reading acomplished");
                        listener.onLocationReaded(location);
                    }
                    else if (mCurrentLocation != null) {
                        listener.onLocationReaded(mCurrentLocation);
                    }
                    else {
                        if (numberOfTimes < 20) {
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("LocDebug", "Retrying");
                                    read(listener);
                                }
                            }, 250);
                        }
                        else {
                            Log.d("LocDebug", "Reading failed");
                            listener.onLocationFailed();
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.userstate_change_grid;
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    protected void buildTitleBar()
    {
        Optional.fromNullable(getSupportActionBar()).transform(actionBar -> {
                 actionBar.hide();
                 return 0;
             });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.setStatusBarColor(Color.DKGRAY);
        }
        setContentView(getLayoutId());
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    @Override
    public String getWindowTitle() {
        return null;
    }

    /**
     * Runs on loadThread. It waits at most 1000 ms for the ping task; a timeout, an exception or a
     * null time all count as -1, and the task is then cancelled. The Pair carries the activity and
     * whether the server answered.
     */
    private Runnable loadUserStates = new Runnable() {
        @Override
        public void run() {
            BaseAsyncTask.execSimple(UserChangeStateGridActivity.this, activity -> {
                BaseAsyncTask pingTask = BaseAsyncTask.exec(activity.getApplicationContext(),
                        (task, taskContext) -> ((UserChangeStateGridActivity) activity).pingUserStateServerAsync(task, taskContext), null);
                long pingTime;
                try {
                    Long time = (Long) pingTask.get(1000L, TimeUnit.MILLISECONDS);
                    pingTime = (time != null) ? time : -1L;
                } catch (TimeoutException | CancellationException | ExecutionException | InterruptedException e) {
                    pingTime = -1L;
                }
                if (pingTime == -1L) {
                    AsyncTaskUtils.cancel(true, pingTask);
                }
                boolean hasConnectedToServer = (pingTime != -1);

                return new Pair<>(activity, hasConnectedToServer);
            }, r -> onPingResult(r));
        }

        // A missing result, a missing or destroyed activity, or an unknown flag still falls back
        // to finalLoadUser, so the grid is built from local data in those cases.
        private void onPingResult(Pair<UserChangeStateGridActivity, Boolean> result) {
            if (result == null ||
                    result.first == null ||
                    result.first.isActivityDestroyed() ||
                    result.second == null) {
                finalLoadHandler.post(finalLoadUser);
                return;
            }

            // server reachable: reload states from it; otherwise use the offline data
            if (result.second) {
                // The reload is limited to the current user id; finalLoadHandler and finalLoadUser
                // are passed along to the load task.
                new UserStateLoadAsyncTask(context,
                        Collections.singletonList(ApplicationPreferences.getInstance().getUserId()),
                        false, finalLoadHandler, finalLoadUser).execute();
            } else {
                finalLoadHandler.post(finalLoadUser);
            }
        }
    };

    private long pingUserStateServerAsync(final BaseAsyncTask task, final Context context) {
        // A task cancelled before it starts returns -1, which loadUserStates treats as
        // unreachable. Otherwise the ping time to the configured URL is returned as is.
        if (task.isCancelled()) {
            return -1L;
        }
        final String server = AppPrefs.get(context).getUrl();

        long pingTime = NetworkUtils.ping(server);

        return pingTime;
    }

    public UserStateInfo getuStateInfo() {
        return uStateInfo;
    }

    /**
     * Loads the macro states and the company grid states through their ticket loaders, then
     * filters them against the current user state info.
     */
    private Runnable finalLoadUser = new Runnable() {
        public void run()
        {
            // Get Macro States List
            QuatenusMacroUserStateTicketLoader uMacroTicketLoader =  new QuatenusMacroUserStateTicketLoader();

            macroStatesList = uMacroTicketLoader.load(getApplicationContext(), ApplicationPreferences.getInstance(), true, false, null);

            QuatenusCompanyUserStateGridTicketLoader uStateTicketLoader =  new QuatenusCompanyUserStateGridTicketLoader(ApplicationPreferences.getInstance().getCompanyId());
            // Get Company list of States
            statesList = uStateTicketLoader.load(getApplicationContext(), ApplicationPreferences.getInstance(), true, false, null);

            filteredStatesList = UserStateGrid.filterList(statesList, getuStateInfo());

            // When entries are still pending, the first one is turned into a UserStateInfo and
            // written to preferences, so the header shows the state not yet sent. If its
            // configuration id is not in statesList, nothing is written; a missing macro state is
            // passed on as null.
            if (pendingUserStatesManager.getAllCount() > 0)
            {
                NewUserState pendingState = pendingUserStatesManager.getAll().get(0);
                UserState state = getStateById(pendingState.getUserStateConfigurationId());
                if (state != null) {
                    MacroUserState macroState = getMacroStateById(state.getUserMacroStateId());
                    String userName = ApplicationPreferences.getInstance().getUserName();
                    UserStateInfo stateinfo = NewUserStateUtils.createInfoFromNewUserState(pendingState, state, macroState, userName);
                    UserStateInfo.writeToSharedPreferences(UserChangeStateGridActivity.this, stateinfo);
                }
            }

            finalLoadHandler.post(finalLoadResults);
        }
    };


    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * worker threads run on the main thread.
     */
    protected final Handler finalLoadHandler = new Handler();

    @Override
    public void updateResultsInUi ()
    {
        refreshListView();
    }

    private void refreshListView()
    {
        updateUserGraphicComponents(uStateInfo.getUserId());
        filteredStatesList = UserStateGrid.filterList(statesList, getuStateInfo());
        StateAdapter adapter = new StateAdapter(this, filteredStatesList);

        stateGridView.setAdapter(adapter);
        stateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> p, View child, final int pos, long id)
            {
                // Taps are ignored while one is being handled and when the StateView is disabled.
                // With a known location the change goes ahead at once; otherwise a fused lookup
                // runs under a progress dialog.
                if (validatingUserState)
                    return;
                final StateView sv = (StateView)child;
                if (!sv.isDisabled()) {
                    validatingUserState = true;
                    if (mCurrentLocation != null) {
                       changeUserState(sv);
                        validatingUserState = false;
                    }
                    else {
                        Log.d("LocDebug","Getting location");
                        beginProgressDialog2(getString(R.string.validating_current_location));
                        new FusedLocationReader().read(new FusedLocationListener() {
                            @Override
                            public void onLocationReaded(Location location) {
                                if (location != null) {
                                    Log.d("LocDebug","Success ok");
                                    try {
                                        stopProgressDialog2();
                                    } catch (Exception e) {

                                    }
                                    // The flag is checked again because the callback arrives
                                    // later; only the lookup that is still pending continues with
                                    // the change.
                                    if (validatingUserState) {
                                        mCurrentLocation = location;
                                        changeUserState(sv);
                                        validatingUserState = false;
                                    }
                                }
                            }

                            @Override
                            public void onLocationFailed() {
                                try {
                                    Log.d("LocDebug","Second post");
                                    stopProgressDialog2();
                                } catch (Exception e) {

                                }
                                if (validatingUserState) {
                                    validatingUserState = false;
                                    MessageBox.msgBoxOk(UserChangeStateGridActivity.this, null, getString(R.string.msg_no_gps_location_us), null);
                                }
                            }
                        });
                    }

                }
            }
        });
    }

    private void changeUserState(StateView sv) {
        // Needs both a location and an accepted clock. The fix's age is taken as an absolute value
        // against MAX_LOCATION_DELAY. Example: a fix 80 minutes old gives 4,800,000 ms, which is
        // above 4,500,000, so the invalid-date message is shown.
        if (mCurrentLocation != null && gpsDateChecked) {
            long diff = Math.abs(System.currentTimeMillis() - mCurrentLocation.getTime());
            if (diff <= MAX_LOCATION_DELAY) {
                UserStateGrid currStateO = null;
                // The current state is the first entry in statesList with the same configuration
                // id; it becomes the old state that decides titles and extra entries.
                if (uStateInfo != null) { // avoid NPE when there is no current user state
                    for (UserStateGrid s : statesList) {
                        if (s.getUserStateConfigurationId() == uStateInfo.getUserStateConfigurationId()) {
                            currStateO = s;
                            break;
                        }
                    }
                }
                sendUserStateChange(sv.getStateData(), currStateO);
            }
            else {
                MessageBox.msgBoxOk(this, null, getString(R.string.msg_gps_date_invalid), null);
            }
        }
        else {
            MessageBox.msgBoxOk(this, null, getString(R.string.msg_no_gps_location_us), null);
        }
    }

    private MacroUserState getMacroStateById(int macroUserStateId)
    {
        // Linear search over macroStatesList; it returns the first match, or null when none
        // matches.
        for (MacroUserState ms: macroStatesList)
        {
            if (ms.getMacroStateId() == macroUserStateId) return ms;
        }

        return null;
    }

    private UserState getStateById(int userStateConfigurationId)
    {
        // Linear search over statesList; it returns the first match, or null when none matches.
        for (UserState us: statesList)
        {
            if (us.getUserStateConfigurationId() == userStateConfigurationId) return us;
        }

        return null;
    }

    private void updateUserGraphicComponents(int userId)
    {
        // Reloads uStateInfo from shared preferences. A missing entry or a negative configuration
        // id clears the texts and hides the photo.
        uStateInfo  =  UserStateInfo.readFromSharedPreferences(getApplicationContext(), userId);

        if (uStateInfo == null || uStateInfo.getUserStateConfigurationId() < 0)
        {
            textViewCurrState.setText("");
            textViewUserName.setText("");
            textViewCurrStateDate.setText("");
            imageViewPhoto.setVisibility(View.INVISIBLE);
        }
        else
        {
            imageViewPhoto.setVisibility(View.VISIBLE);
            // Set Current State Description.
            textViewCurrState.setText(String.format("%s (%s)", uStateInfo.getUserMacroStateDescription(), uStateInfo.getBestUserStateDescription()));
            textViewUserName.setText(uStateInfo.getUserName());
            // Set Photo
            Drawable uPhoto = ServiceFactory.getInstance().getService(ImageManager.class, getApplicationContext()).getImage(0, userId, ImageTargetType.USER);
            imageViewPhoto.setImageDrawable(uPhoto);
            DateFormat sd = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
            // The epoch is stored in seconds, so it is multiplied by 1000.0 to give milliseconds;
            // DateFormat.format accepts any Number as milliseconds.
            textViewCurrStateDate.setText(sd.format(uStateInfo.getUserStateUTCDateEpoch() * 1000.0));
            layoutPhoto.setBackgroundColor(ColorUtils.stringColorToRGB(uStateInfo.getUserMacroStateColor()));
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        // Mock locations are dropped on API 18 and above. Fixes older than the allowed delay are
        // dropped too; the difference is not absolute, so a fix dated ahead of the device clock
        // passes.
        if (Build.VERSION.SDK_INT >= 18 && location.isFromMockProvider()) {
            return;
        }

        long diff = System.currentTimeMillis() - location.getTime();
        if (diff > MAX_LOCATION_DELAY) {
            return;
        }
        mCurrentLocation = location;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the location updates and NMEA listeners registered in initGps, so no callbacks
        // reach the destroyed activity.
        LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (lm != null)
        {
            lm.removeUpdates(this);
            removeNmeaListener(lm);
        }
    }

    private String buildInternalNotesFromLocation(Location location)
    {
        JSONObject internalNotes = new JSONObject();

        try
        {
            SimpleDateFormat dfGPS = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String gpsDate = dfGPS.format(location.getTime());

            dfGPS = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String deviceDate = dfGPS.format(System.currentTimeMillis());

            // modelo gets the device brand and serial gets the model. Values longer than 10
            // characters are cut to their first 9, so "BrandNameLong" becomes "BrandName".
            String modelo = DeviceUtils.getDeviceBrand();
            String serial = DeviceUtils.getDeviceModel();

            if (modelo.length() > 10) modelo = modelo.substring(0, 9);
            if (serial.length() > 10) serial = serial.substring(0, 9);

            internalNotes.put("Prv", location.getProvider());
            internalNotes.put("T. GPS", gpsDate);
            internalNotes.put("T. Dev", deviceDate);
            internalNotes.put("T. Chk", tipoData.getCodigo());
            internalNotes.put("Acc", String.format(Locale.US, "%.3f", location.getAccuracy()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                // The age of the fix in whole seconds, measured against the device clock when the
                // notes are built.
                internalNotes.put("El.sec", (System.currentTimeMillis() - location.getTime()) / 1000);
            }

            // Bearing, speed and altitude are truncated to integers.
            internalNotes.put("Hd", (int) location.getBearing());
            internalNotes.put("Sp", (int) location.getSpeed());
            internalNotes.put("Alt", (int) location.getAltitude());
            internalNotes.put("Dev", modelo + "#" + serial + "#" + DeviceUtils.getDeviceOSVersion());
            internalNotes.put("App",DeviceUtils.getAppDescriptionShort(this));

        }
        catch (JSONException ex) {
            return ex.toString();
        }

        // Any "&quot;" sequences in the JSON text are turned into single quotes.
        String strinotes = internalNotes.toString().replaceAll("&quot;", "'");

        return strinotes;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Only losing the GPS provider starts the settings prompt; losing other providers is
        // ignored.
        if (provider.equals(LocationManager.GPS_PROVIDER))
            showGPSDialog();
    }

    public void showCommentsDialog(final UserStateGrid stateToSend,
                                   String title,
                                   final UserStateGrid oldStateToSend
    ) {
        // The flag blocks a second dialog from quick repeat taps. It is reset only by the dismiss
        // listener, which both buttons trigger.
        if (isShowingCommentsDialog) {
            return;
        }

        isShowingCommentsDialog = true;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View commentsDialogView = inflater.inflate(R.layout.user_state_notes_dialog, null, false);
        final EditText userNote = (EditText) commentsDialogView.findViewById(R.id.comment_text);
        Button okButton = (Button) commentsDialogView.findViewById(R.id.ok_button);
        Button skipButton = (Button) commentsDialogView.findViewById(R.id.skip_button);

        TextView titleText = (TextView) commentsDialogView.findViewById(R.id.title);
        titleText.setText(title);


        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyTeamDialogTheme);
        dialogBuilder.setView(commentsDialogView);
        final Dialog dialog = dialogBuilder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowingCommentsDialog = false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // OK starts a new send: the progress dialog is shown, and a fresh failed result is
                // set so that finishSaving sees failure unless an insert succeeds.
                beginProgressDialog(getResources().getString(R.string.msg_dialog_change_in_user_state));
                result = new NewUserStateSendResult();
                result.setSuccess(false);

                sendStates(stateToSend, userNote.getText().toString(), oldStateToSend);
                dialog.dismiss();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Skip closes the dialog without sending anything.
                dialog.dismiss();
            }
        });

        // The dialog window is sized to wrap its content before it is shown.
        WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
        dialogParams.copyFrom(dialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(dialogParams);
        dialog.show();
    }


    private void sendStates(UserStateGrid stateToSend, String notes, UserStateGrid oldStateToSend)
    {
        List<NewUserState> nusList = new ArrayList<NewUserState>();
        UserStateGrid sendToPrefsState = stateToSend;

        if (oldStateToSend != null && oldStateToSend.isMarked()) {
            // When the marked current state is tapped again, the entry sent is a child of that
            // state, and the last one in the list wins. The state recorded in preferences becomes
            // a super state with no parent, again the last one found.
            if (stateToSend.getUserStateConfigurationId() == oldStateToSend.getUserStateConfigurationId()) {
                for (UserStateGrid state : statesList) {
                    if (state.isSuperState() && state.getParentUserStateConfigurationId() < 1) {
                        sendToPrefsState = state;
                    }
                    if (oldStateToSend.getUserStateConfigurationId() == state.getParentUserStateConfigurationId()) {
                        stateToSend = state;
                    }
                }
            } else {
                // When a different state is tapped while the current one is marked, the first
                // child of the current state is sent first as a closing entry. Example: current 5
                // has child 8 and state 7 is tapped, giving the list [8, 7]; the runnable then
                // dates 7 one second after 8.
                UserStateGrid stateTerminate = null;
                for (UserStateGrid s : statesList) {
                    if (oldStateToSend.getUserStateConfigurationId() == s.getParentUserStateConfigurationId()) {
                        stateTerminate = s;
                        break;
                    }
                }
                if (stateTerminate != null) {
                    NewUserState nu = createNewUserState(stateTerminate);
                    nu.setNotes(notes);
                    if (mCurrentLocation != null) {
                        // Coordinates are stored as integer micro-degrees, truncated; a latitude
                        // of 38.7223 becomes 38722300.
                        nu.setLatitude((int)(mCurrentLocation.getLatitude()*1E6));
                        nu.setLongitude((int)(mCurrentLocation.getLongitude()*1E6));
                        String internalNotes = buildInternalNotesFromLocation(mCurrentLocation);
                        nu.setInternalNotes(internalNotes);
                    }
                    nusList.add(nu);
                }
            }
        }

        NewUserState nus = createNewUserState(stateToSend);
        nus.setNotes(notes);
        if (mCurrentLocation != null) {
            nus.setLatitude((int) (mCurrentLocation.getLatitude()*1E6));
            nus.setLongitude((int) (mCurrentLocation.getLongitude()*1E6));
            String internalNotes = buildInternalNotesFromLocation(mCurrentLocation);
            nus.setInternalNotes(internalNotes);
        }
        nusList.add(nus);
        // The save runs on its own thread, while the local Room copy and the confirm activity
        // start at once without waiting for it. Both use stateToSend and the current time rather
        // than the picked date.
        SendNewUserStateRunnable sendThread = new SendNewUserStateRunnable(nusList, sendToPrefsState, this);
        new Thread(sendThread).start();
        UserStatesRoomUtils.add(createUserStateInfo(stateToSend));
        Intent intent = new Intent(this, UserChangeStateConfirmNotifyActivity.class);
        intent.putParcelableArrayListExtra("STATES_LIST", (ArrayList) statesList);
        startActivity(intent);
    }

    private UserStateInfo createUserStateInfo(UserStateGrid newState) {
        // Builds a UserStateInfo from AppPrefs and the given state. The macro description and
        // colour are copied from the state itself, and the date is the current time in seconds.
        UserStateInfo uinfo = new UserStateInfo();
        uinfo.setUserId(AppPrefs.get().getUserId());
        uinfo.setUserName(AppPrefs.get().getUserName());
        uinfo.setCompanyId(AppPrefs.get().getCompanyId());
        uinfo.setUserStateAction(newState.getStateAction());
        uinfo.setUserStateDescription(newState.getStateDescription());
        uinfo.setUserMacroStateDescription(newState.getStateDescription());
        uinfo.setUserStateCode(newState.getStateCode());
        uinfo.setUserStateColor(newState.getStateColor());
        uinfo.setUserMacroStateColor(newState.getStateColor());
        uinfo.setUserStateConfigurationId(newState.getUserStateConfigurationId());
        uinfo.setUserStateDescription(newState.getStateDescription());
        uinfo.setUserStateUTCDateEpoch(System.currentTimeMillis() / 1000);
        return uinfo;
    }

    public static int getStartupType()
    {
        return startupType;
    }

    public static void setStartupType(int startType)
    {
        startupType = startType;
    }

    @Override
    public void onBackPressed()
    {
        // Startup type 0 routes back to the home screen, as the cancel button does; other types
        // use the default back behaviour.
        if (UserChangeStateGridActivity.getStartupType() == 0) {
            finishActivityByType();
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean needInternetAccess() {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Update the grid columns for the new configuration.
        final GridView stateGridView = (GridView) findViewById(R.id.states_gridView);
        // The column count is re-read from resources so that it follows the new orientation or
        // screen size.
        stateGridView.setNumColumns(getResources().getInteger(R.integer.StateViewGrid_nColumns));
    }

    @Override
    public void onFinish(boolean success, String message) {}

    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        // Fine and coarse location are always requested. Storage write access is added only below
        // Android 10.
        LinkedHashSet<QuatenusPermission> permissions = new LinkedHashSet<>();
        permissions.add(new QuatenusPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION, true));
        permissions.add(new QuatenusPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION, true));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            permissions.add(new QuatenusPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, true));
        }
        return permissions;
    }

    /**
     * Listener type used below API 24 (Android 7.0); NmeaProcessor is used from API 24 on. Both
     * pass the sentence and its timestamp to processNMEA.
     */
    private class NmeaReceiver implements GpsStatus.NmeaListener {
        @Override
        public void onNmeaReceived(long timestamp, String s) {
            processNMEA(s, timestamp);
        }
    }

    private class NmeaProcessor implements OnNmeaMessageListener {
        @Override
        public void onNmeaMessage(String s, long timestamp) {
            processNMEA(s, timestamp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining the location-settings prompt closes the screen, since no state can be sent
        // without a fix.
        if(requestCode == REQUEST_CODE_GPS && resultCode != RESULT_OK) {
            finish();
        }
    }

    private void showGPSDialog() {
        // Asks for high-accuracy location every 10 s, and at most every 5 s. If the settings do
        // not allow it and the failure can be resolved, the system dialog is launched; a failure
        // to launch it is ignored.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnFailureListener(this, e -> {
            if (e instanceof ResolvableApiException) {
                try {
                    ((ResolvableApiException) e).startResolutionForResult(this, REQUEST_CODE_GPS);
                } catch (IntentSender.SendIntentException sendEx) {
                }
            }
        });
    }

    private void initGps () {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null)
        {
            // GPS and network updates are requested only for providers the device has. The NMEA
            // listener is added only with GPS and while the clock is not yet accepted.
            List<String> providers = locationManager.getAllProviders();
            if (providers.contains(LocationManager.GPS_PROVIDER))
            {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_TIME_MILLIS, GPS_UPDATE_DISTANCE_METERS, this);
                if (!gpsDateChecked) {
                    addNmeaListener(locationManager);
                }
            }

            if (providers.contains(LocationManager.NETWORK_PROVIDER))
            {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, GPS_UPDATE_TIME_MILLIS, GPS_UPDATE_DISTANCE_METERS, this);
            }

            // The last known GPS fix, or the network one if there is none, is passed through
            // onLocationChanged, so it gets the same mock and age filter as live fixes.
            if (mCurrentLocation == null) {
                Location lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (lastKnownGPSLocation == null) {
                    lastKnownGPSLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (lastKnownGPSLocation != null) {
                    onLocationChanged(lastKnownGPSLocation);
                }

            }
        }

        // Starts the RTC read; its result comes back through onRTCReaded.
        new RTCUtils(this).read();

        // Fallback to the fused last location. It is assigned directly, without the mock or age
        // filter used in onLocationChanged.
        if (mCurrentLocation == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            if (fusedLocationClient != null){
                fusedLocationClient.getLastLocation()
                        .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    mCurrentLocation = location;
                                }
                            }
                        });
            }
        }
    }

    //NMEA

    private NmeaProcessor nmeaProcessor = null;
    /**
     * Only one of these two listeners is created, depending on the API level; removeNmeaListener
     * checks each for null.
     */
    private NmeaReceiver nmeaReceiver = null;

    /**
     * After this many NMEA sentences of any kind, the clock is accepted even if none carried a
     * usable date.
     */
    private static final int NMEA_COMMANDS_MAX = 10;

    int numberOfNmeaCommandsReceived = 0;
    /**
     * Set by verifyDate, which both NMEA and RTC readings call. Once it is true, the 2-second
     * timer no longer sets gpsDateChecked.
     */
    private boolean hasFoundDateOnNmea = false;

    private void addNmeaListener(LocationManager locationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            nmeaProcessor = new NmeaProcessor();
            locationManager.addNmeaListener(nmeaProcessor);
        }
        else
        {
            nmeaReceiver = new NmeaReceiver();
            locationManager.addNmeaListener(nmeaReceiver);
        }
    }

    private void removeNmeaListener(LocationManager locationManager) {
        if (nmeaProcessor != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                locationManager.removeNmeaListener(nmeaProcessor);
            }
        }

        if (nmeaReceiver != null)
            locationManager.removeNmeaListener(nmeaReceiver);
    }

    private void processNMEA(String s, long timestamp) {

        LogUtils.d(getClass().getSimpleName(), "onNmeaMessage " + s);
        // Sentences are counted before the null check, so null sentences also count towards
        // NMEA_COMMANDS_MAX.
        numberOfNmeaCommandsReceived++;

        if (numberOfNmeaCommandsReceived >= NMEA_COMMANDS_MAX) {
            gpsDateChecked = true;
        }

        if (s == null) return;

        try
        {
            // RMC (Recommended Minimum Navigation Information): field 1 is the time, field 9 the date
            if (s.startsWith("$GPRMC"))
            {
                Log.i("NMEA:", s);

                // String.split drops trailing empty fields, so the exact field count, 13 here and
                // 14 for $GNRMC, only holds when the trailing fields are present. Other counts are
                // skipped.
                String nmeaData[] = s.split(",");

                if (nmeaData.length == 13)
                {
                    String hora = nmeaData[1];
                    String fecha = nmeaData[9];

                    processNMEA(fecha, hora);
                }
            }

            if (s.startsWith("$GNRMC"))
            {
                Log.i("NMEA:", s);

                String nmeaData[] = s.split(",");

                if (nmeaData.length == 14) {
                    String hora = nmeaData[1];
                    String fecha = nmeaData[9];

                    processNMEA(fecha, hora);
                }
            }
        }
        catch (Exception ex)
        {
            // A malformed number inside a sentence throws during parsing; it is logged here and
            // the sentence is ignored.
            LogUtils.printException(ex);
        }
    }

    private void processNMEA(String fecha, String hora)
    {
        // The time needs at least six characters (hhmmss, any fraction ignored) and the date
        // exactly six (ddmmyy). Two-digit years are taken as 2000 + yy, so yy 09 gives 2009, which
        // falls under the shift below.
        if (hora.length() > 5 && fecha.length() == 6)
        {
            int hh = Integer.parseInt(hora.substring(0, 2));
            int mm = Integer.parseInt(hora.substring(2, 4));
            int ss = Integer.parseInt(hora.substring(4, 6));

            int day = Integer.parseInt(fecha.substring(0, 2));
            int month = Integer.parseInt(fecha.substring(2, 4));
            int year = Integer.parseInt(fecha.substring(4, 6)) + 2000;

            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
            cal.set(Calendar.HOUR_OF_DAY, hh);
            cal.set(Calendar.MINUTE, mm);
            cal.set(Calendar.SECOND, ss);
            cal.set(Calendar.DAY_OF_MONTH, day);
            cal.set(Calendar.MONTH, month - 1);
            cal.set(Calendar.YEAR, year);

            // Dates at or before 2010 are shifted forward by 1024 weeks minus one second
            if (year <= 2010) {
                cal.add(Calendar.SECOND, 619315199);
            }
            // The calendar starts from the current instant, so its milliseconds are not cleared.
            // The result carries the device's current milliseconds, which is negligible next to
            // the 75-minute limit.
            long time = cal.getTimeInMillis();

            if (time > 0) {
                verifyDate(time);
                if (gpsDateChecked) {
                    tipoData = TipoData.NMEA;
                }
            }
        }
    }

    private void verifyDate(long time){
        // Compares the time with the device clock as an absolute difference. Example: a time 2
        // hours off gives 7,200,000 ms, above 4,500,000, so the invalid-date dialog appears once
        // and its OK closes the screen. Within the limit, the clock is accepted.
        hasFoundDateOnNmea = true;
        long diff = Math.abs(time - System.currentTimeMillis());

        if (diff > NMEA_REGISTRIES_OVER_DATE_OFFSET)
        {
            if (!hasGPSErrorShowned) {
                hasGPSErrorShowned = true;

                // The dialog is posted through runOnUiThread so that it shows on the main thread,
                // whichever thread delivered the reading.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageBox.msgBoxOk(UserChangeStateGridActivity.this, null, getString(R.string.msg_gps_date_invalid), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                hasGPSErrorShowned = false;
                            }
                        });
                    }
                });
            }
            LogUtils.d(getClass().getSimpleName(),"onNmeaReceived :: OverDateOffset - " + diff);
        }
        else {
            gpsDateChecked = true;
        }
    }

    /**
     * Clock-check sources. Each has a one-letter code, written to the internal notes, and a
     * description.
     */
    private enum TipoData {
        CONFIGURATION("C", "Configuration"),
        RTC("R", "Real Time Clock"),
        NMEA("N", "NMEA command"),
        TIMEOUT("T", "By Timeout");

        private String descricao;
        private String codigo;

        TipoData(String codigo, String description) {
            this.descricao = description;
            this.codigo = codigo;
        }

        public String getDescricao() {
            return descricao;
        }

        public String getCodigo()
        {
            return codigo;
        }
    }


    @Override
    public void onRTCReaded(long rtc_time) {
        if (rtc_time > 0) {
            verifyDate(rtc_time);
            if (gpsDateChecked) {
                tipoData = TipoData.RTC;
            }
        }
    }
}
