/*
 * Android screen that shows one user's current state and lets them pick and send a new one. The
 * caller sets the user and the startup mode through the static setters before launch. initActivity
 * draws the user's cached state from shared preferences and starts a background load of macro
 * states and states, whose results come back through finalLoadHandler to refreshListView. Tapping
 * a state builds a NewUserState, and the comments dialog's OK button sends it on another thread,
 * which fills the shared result field. finalSaveResults then stops the progress dialog and lets
 * finishSaving cache the result, broadcast a refresh and either close or report the error.
 */
package com.dornevan.components.taskmanagement.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.dornevan.IApplicationMetaProperties;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.adapters.UserStateListAdapter;
import com.dornevan.userstate.adapters.UserStateListItem;
import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.userstate.dataobj.NewUserState;
import com.dornevan.userstate.dataobj.NewUserStateSendResult;
import com.dornevan.userstate.dataobj.UserState;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.ticket.loaders.QuatenusCompanyUserStateTicketLoader;
import com.dornevan.userstate.ticket.loaders.QuatenusMacroUserStateTicketLoader;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.userstate.web.QuatenusNewUserStateWriter;
import com.dornevan.utils.ColorUtils;
import com.dornevan.utils.DateUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.view.DateTimePicker;
import com.dornevan.web.QuatenusWSUtils;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.elsatix.activity.QuatenusFragmentActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class UserChangeStateActivity extends QuatenusFragmentActivity {

    /**
     * Static, so the value given to setStartupType before launch is shared by every instance; 0
     * makes leaving the screen open the home screen, and any other value only finishes the
     * activity.
     */
    private static int startupType;

    /**
     * Static user whose state is shown and changed; given through setuStateInfo before start and
     * replaced by updateUserGraphicComponents with the copy read from shared preferences for the
     * same user id.
     */
    private static UserStateInfo uStateInfo;

    private Context context;
    private ImageButton otherButton, cancelButton;

    private LinearLayout layoutPhoto;

    private TextView textViewUserName;
    private TextView textViewCurrState;
    private TextView textViewCurrStateDate;

    private ImageView imageViewPhoto;

    /**
     * Shared across threads: the OK handler replaces it, the send thread has the writer fill it,
     * and finishSaving reads it once the save is posted back.
     */
    private NewUserStateSendResult result;

    private List<MacroUserState> macroStatesList;
    private TextView textCalendar;
    private List<UserState> statesList;
    private ListView stateListView;
    /**
     * Becomes true once the picker reports a change; until then new states are sent with -1 as
     * start epoch and the label shows the "current" text.
     */
    private boolean dateAsChanged = false;
    /**
     * Holds the picked date and time in the device's default time zone; its millisecond value
     * divided by 1000 becomes the start epoch that is sent.
     */
    private Calendar eventCalendar = Calendar.getInstance();

    @Override
    public void onBackPressed() {
        // Back with startupType 0 takes the same home-screen path as the cancel button.
        if (startupType == 0) {
            finishActivityByType();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void initActivity(Bundle bundle) {

        // Starts with a fresh result so finishSaving always has an object to read.
        result = new NewUserStateSendResult();

        context = getApplicationContext();
        otherButton = (ImageButton) findViewById(com.dornevan.components.taskmanagement.R.id.btn_other);
        // The icon comes from the IMyTeamButtonConfigurator service; no click listener is set on
        // this button.
        otherButton
                .setImageDrawable(getResources().getDrawable(ServiceFactory.getInstance()
                        .getService(IMyTeamButtonConfigurator.class, this).getMenuButtonId()));

        cancelButton = (ImageButton) findViewById(com.dornevan.components.taskmanagement.R.id.btn_list);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishActivityByType();
            }
        });

        textCalendar = (TextView) findViewById(com.dornevan.components.taskmanagement.R.id.calendartext);
        stateListView = (ListView) findViewById(com.dornevan.components.taskmanagement.R.id.states_listView);

        imageViewPhoto = (ImageView) findViewById(com.dornevan.components.taskmanagement.R.id.imgview_photo);

        textViewUserName = (TextView) findViewById(com.dornevan.components.taskmanagement.R.id.txtview_username);
        textViewCurrState = (TextView) findViewById(com.dornevan.components.taskmanagement.R.id.txtview_currstate);
        textViewCurrStateDate = (TextView) findViewById(com.dornevan.components.taskmanagement.R.id.txtview_currstate_date);
        layoutPhoto = (LinearLayout) findViewById(com.dornevan.components.taskmanagement.R.id.layout_photo);

        // Each picker change marks the date as chosen, stores the fields (monthOfYear is
        // zero-based, as Calendar expects) and refreshes the label text.
        onDateTimeChangeListener = new DateTimePicker.OnDateTimeChangedListener() {
            @Override
            public void onDateTimeChanged(DateTimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay,
                    int minute) {
                dateAsChanged = true;
                eventCalendar.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);
                setStartDateText();
            }
        };

        // Without a user, no load thread starts, the state list stays empty and the other button
        // shows the refresh icon.
        if (uStateInfo != null) {

            updateUserGraphicComponents(uStateInfo.getUserId());

            // Both loaders are called on this thread rather than the UI thread; the lists are
            // drawn only after the results are posted back.
            loadThread = new Thread(loadUserStates, "loadUserStates");
            loadThread.start();

        } else {
            otherButton.setImageDrawable(getResources().getDrawable(
                    com.dornevan.components.taskmanagement.R.drawable.ic_qaction_refresh_team));
        }

    }

    private void setStartDateText() {
        if (dateAsChanged) {
            // The label joins a medium date and a short time in the default locale and puts them
            // into the txtview_user_state_date format string.
            DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
            DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

            String dateTime = dateFormat.format(eventCalendar.getTime()) + " "
                    + timeFormat.format(eventCalendar.getTime());
            textCalendar.setText(String.format(getResources().getString(
                    com.dornevan.components.taskmanagement.R.string.txtview_user_state_date), dateTime));
        } else {
            textCalendar.setText(getResources().getString(
                    com.dornevan.components.taskmanagement.R.string.txtview_user_state_current));
        }
    }

    /**
     * With startupType 0 a home intent with NEW_TASK is started before finishing, so the user
     * lands on the home screen rather than on the activity below.
     */
    private void finishActivityByType() {
        if (startupType == 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private void finishSaving() {

        // A user id above zero means the writer filled in the user's state, so it is cached and a
        // refresh broadcast goes out whether or not the save succeeded.
        if (result.getUserId() > 0) {
            UserStateInfo.writeToSharedPreferences(context, result);
            UserStateUtils.broadcastToRefresh(context);
        }

        if (result.isSuccess()) {

            // On success the result's message is shown as a toast and the screen closes.
            Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_LONG).show();
            finish();
        } else {
            MessageBox.msgBoxOk(this, applicationMetaProperties.getApplicationName(), result.getErrorMessage(),
                    null);

            // On failure the message box reports the error, and the header is redrawn from shared
            // preferences, which the block above has just updated when a user id came back.
            if (uStateInfo != null) {

                if (result.getUserId() > 0) {
                    uStateInfo.setUserMacroStateCode(result.getUserMacroStateCode());
                    uStateInfo.setUserMacroStateColor(result.getUserMacroStateColor());
                    uStateInfo.setUserMacroStateDescription(result.getUserMacroStateDescription());
                    uStateInfo.setUserStateAction(result.getUserStateAction());
                    uStateInfo.setUserStateCode(result.getUserStateCode());
                    uStateInfo.setUserStateColor(result.getUserStateColor());
                    uStateInfo.setUserStateConfigurationId(result.getUserStateConfigurationId());
                    uStateInfo.setUserStateUTCDateEpoch(result.getUserStateUTCDateEpoch());
                    uStateInfo.setUserStateDescription(result.getUserStateDescription());
                }

                updateUserGraphicComponents(uStateInfo.getUserId());
            }

        }
    }

    /**
     * A null state is ignored; otherwise the request is built and the comments dialog opens with
     * the state's description as title.
     */
    public void sendUserStateChange(UserState state) {
        if (state != null) {
            showCommentsDialog(createNewUserState(state), state.getStateDescription());
        }
    }

    private NewUserState createNewUserState(UserState state) {
        if (state == null) {
            return null;
        }

        // Assigns the inherited applicationMetaProperties field, which finishSaving also uses for
        // the message box title.
        applicationMetaProperties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);

        NewUserState newUserState = new NewUserState();
        newUserState.setUserId(uStateInfo.getUserId());
        newUserState.setUserStateConfigurationId(state.getUserStateConfigurationId());
        if (dateAsChanged) {
            // Example: a picked calendar at 1,700,000,000,123 ms sends 1,700,000,000 seconds,
            // since integer division drops the milliseconds.
            newUserState.setUserStateStartDateEpoch(eventCalendar.getTimeInMillis() / 1000);
        } else {
            // -1 is sent when no date was picked; the finish date below is -1 in every case.
            newUserState.setUserStateStartDateEpoch(-1L);
        }
        // Notes start empty; the OK handler fills them from the dialog text before sending.
        newUserState.setNotes("");
        newUserState.setUserStateFinishDateEpoch(-1L);
        newUserState.setApplicationTag(applicationMetaProperties.getSmallApplicationName());

        return newUserState;
    }

    private void updateUserGraphicComponents(int userId) {

        // Re-reading from shared preferences replaces the static info with the stored copy for
        // this user id, so the header reflects what was last cached.
        uStateInfo = UserStateInfo.readFromSharedPreferences(getApplicationContext(), userId);

        // Shown as "macro description (best state description)".
        textViewCurrState.setText(String.format("%s (%s)", uStateInfo.getUserMacroStateDescription(),
                uStateInfo.getBestUserStateDescription()));
        textViewUserName.setText(uStateInfo.getUserName());
        imageViewPhoto.setImageDrawable(ServiceFactory.getInstance()
                .getService(ImageManager.class, getApplicationContext())
                .getImage(0, userId, ImageTargetType.USER));

        // The stored epoch is formatted with both date and time set to UTC.
        Date historyDate = DateUtils.convertEpochToDate(uStateInfo.getUserStateUTCDateEpoch(), false);
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
        DateFormat timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        TimeZone tz = TimeZone.getTimeZone("UTC");
        dateFormat.setTimeZone(tz);
        timeFormat.setTimeZone(tz);

        textViewCurrStateDate.setText(dateFormat.format(historyDate) + " " + timeFormat.format(historyDate));

        // The photo area's background takes the macro state's colour.
        layoutPhoto.setBackgroundColor(ColorUtils.stringColorToRGB(uStateInfo.getUserMacroStateColor()));

    }

    @Override
    public int getLayoutId() {
        return com.dornevan.components.taskmanagement.R.layout.userstate_change;
    }

    /**
     * Optional.transform skips the function when there is no action bar, so it is hidden only when
     * present; the status bar colour is set only from Lollipop on, then the layout is installed.
     */
    protected void buildTitleBar() {
        final Optional<ActionBar> optionalBar = Optional.fromNullable(getSupportActionBar());
        optionalBar.transform(new Function<ActionBar, Object>() {
            @Nullable
            @Override
            public Object apply(@Nullable ActionBar actionBar) {
                actionBar.hide();
                return 0;
            }
        });

        if (Build
                .VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.DKGRAY);
        }

        setContentView(getLayoutId());
    }

    /**
     * Left empty; the save outcome is read from result in finishSaving.
     */
    @Override
    public void onFinish(final boolean success, final String message) {
    }

    public String getEntityDescription() {
        return this.getResources().getString(com.dornevan.components.taskmanagement.R.string.msg_dialog_user_states);
    }

    /**
     * Runs on the load thread: both lists load with the same flags, then finalLoadResults is
     * posted to finalLoadHandler to reach the UI.
     */
    private Runnable loadUserStates = new Runnable() {

        @Override
        public void run() {

            macroStatesList = new QuatenusMacroUserStateTicketLoader().load(getApplicationContext(),
                    ApplicationPreferences.getInstance(), true, false, null);

            statesList = new QuatenusCompanyUserStateTicketLoader(ApplicationPreferences.getInstance().getCompanyId())
                    .load(getApplicationContext(), ApplicationPreferences.getInstance(), true, false, null);

            finalLoadHandler.post(finalLoadResults);
        }
    };

    @Override
    public void updateResultsInUi() {

        refreshListView();
    }

    /**
     * Builds one list item per state whose macro state is known; shownStates is filled in step
     * with listItems, so a clicked position maps back to its state.
     */
    private void refreshListView() {

        List<UserStateListItem> listItems = new ArrayList<>();
        final List<UserState> shownStates = new ArrayList<>();

        UserStateListAdapter adapter;

        for (UserState state : statesList) {
            UserStateListItem item;

            MacroUserState macroState = getMacroStateById(state.getUserMacroStateId());

            // A state whose macro id is not among the loaded macro states shows a generic network
            // error and finishes the activity; the loop still continues, skipping that state so
            // both lists stay aligned.
            if (macroState == null) {
                Toast.makeText(context,
                        context.getString(com.dornevan.components.taskmanagement.R.string.networkerror_generic),
                        Toast.LENGTH_LONG).show();
                finish();
                continue;
            }

            item = new UserStateListItem();
            // Colour strings are turned into RGB values for the item's summary and top colours.
            item.setColorSummary(ColorUtils.stringColorToRGB(macroState.getMacroStateColor()));
            item.setColorTop(ColorUtils.stringColorToRGB(state.getStateColor()));
            item.setSummary(macroState.getMacroStateDescription());
            item.setTitle(state.getStateDescription());
            listItems.add(item);
            shownStates.add(state);
        }

        adapter = new UserStateListAdapter(this, listItems);
        stateListView.setAdapter(adapter);

        stateListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The clicked position is used directly as an index into the states that were shown.
                sendUserStateChange(shownStates.get(position));
            }

        });

    }

    /**
     * Sends on a background thread: the writer gets the shared result to fill and this activity as
     * the web service callback, and finalSaveResults is posted afterwards.
     */
    private class SendNewUserStateRunnable implements Runnable {
        private NewUserState newUserState;
        private QuatenusWSUtils.onWebServiceResult serviceResult;

        public SendNewUserStateRunnable(NewUserState newUserState, QuatenusWSUtils.onWebServiceResult serviceResult) {
            this.newUserState = newUserState;
            this.serviceResult = serviceResult;
        }

        public void run() {
            QuatenusNewUserStateWriter.sendNewUserState(context, ApplicationPreferences.getInstance(), newUserState,
                    result, serviceResult);

            finalLoadHandler.post(finalSaveResults);
        }
    }

    /**
     * Stops the progress dialog that the OK handler began, then reports the outcome.
     */
    protected final Runnable finalSaveResults = new Runnable() {

        @Override
        public void run() {
            stopProgressDialog();
            finishSaving();
        }
    };

    /**
     * Must be called before the activity starts; otherwise initActivity finds no user and loads
     * nothing.
     */
    public static void setuStateInfo(UserStateInfo uStateInfo) {
        UserChangeStateActivity.uStateInfo = uStateInfo;
    }

    public static UserStateInfo getuStateInfo() {
        return uStateInfo;
    }

    @Override
    public String getIssueToInform() {
        return null;
    }

    /**
     * Linear search over the loaded macro states returning the first id match, or null when none
     * matches; macroStatesList must already be loaded.
     */
    private MacroUserState getMacroStateById(int id) {
        for (MacroUserState macroState : macroStatesList) {
            if (macroState.getMacroStateId() == id) {
                return macroState;
            }
        }

        return null;
    }

    private DateTimePicker.OnDateTimeChangedListener onDateTimeChangeListener;
    /**
     * Keeps a second comments dialog from opening, for example on a double tap; only the dismiss
     * listener clears it.
     */
    private boolean isShowingCommentsDialog = false;

    public void showCommentsDialog(final NewUserState userState, String title) {

        if (isShowingCommentsDialog) {
            return;
        }

        isShowingCommentsDialog = true;

        View dialogView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                com.dornevan.components.taskmanagement.R.layout.user_state_notes_dialog, null, false);

        final EditText notes = (EditText) dialogView.findViewById(com.dornevan.components.taskmanagement.R.id.comment_text);

        Button okButton = (Button) dialogView.findViewById(com.dornevan.components.taskmanagement.R.id.ok_button);
        Button skipButton = (Button) dialogView.findViewById(com.dornevan.components.taskmanagement.R.id.skip_button);
        TextView titletext = (TextView) dialogView.findViewById(com.dornevan.components.taskmanagement.R.id.title);

        titletext.setText(title);

        final Dialog dialog = new Dialog(this, com.dornevan.components.taskmanagement.R.style.MyTeamDialogTheme);
        dialog.setContentView(dialogView);

        // Fires on every dismissal, whether by OK, skip, back or an outside touch, so a new dialog
        // can open afterwards.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShowingCommentsDialog = false;
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Context context = UserChangeStateActivity.this;
                // When offline only a toast is shown, nothing is sent, and the dialog still closes
                // below.
                if (!NetworkUtils.isOnline(context)) {
                    Toast.makeText(
                            context,
                            context.getResources().getString(
                                    com.dornevan.components.taskmanagement.R.string.exception_no_internet_connection),
                            Toast.LENGTH_LONG).show();

                } else {

                    beginProgressDialog(getResources().getString(
                            com.dornevan.components.taskmanagement.R.string.msg_dialog_change_in_user_state));

                    // A new result marked unsuccessful, so finishSaving reports failure unless the
                    // writer sets success.
                    result = new NewUserStateSendResult();
                    result.setSuccess(false);

                    if (userState != null) {
                        // The notes are taken from the dialog text at the moment OK is tapped.
                        userState.setNotes(notes.getText().toString());

                        QuatenusWSUtils.onWebServiceResult serviceResult = UserChangeStateActivity.this;
                        new Thread(new SendNewUserStateRunnable(userState, serviceResult)).start();
                    }

                }

                // Dismissed on every path, which also resets the showing flag.
                dialog.dismiss();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        // Copies the dialog window's current attributes and sets width and height to wrap content,
        // so the dialog sizes to its layout.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.copyFrom(dialog.getWindow().getAttributes());
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);
        dialog.show();

    }

    public static int getStartupType() {
        return startupType;
    }

    /**
     * Static, so it must be set before launch to decide how back and cancel leave the screen.
     */
    public static void setStartupType(int startupType) {
        UserChangeStateActivity.startupType = startupType;
    }

    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        // Permissions come from MyTeamPermissions.
        return MyTeamPermissions.get();
    }

    @Override
    protected String getActivityTitle() {
        return null;
    }

    @Override
    public String getWindowTitle() {
        return null;
    }

}
