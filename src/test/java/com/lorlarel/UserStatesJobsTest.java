/*
 * Exercises the user-state features against a stub server loaded from a data file: queuing states,
 * sending them in a sync, and showing each user's last state on screens and in a list widget.
 * Before each test, the server starts and a logged-in session for user 7 in company 3 is written
 * to the preferences. All requested permissions are granted and the pending-state queue is
 * emptied. Tests that read team data first run the plannable-users sync and then the user-states
 * sync, and settle the app before building a screen or widget.
 */
package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.SyncResult;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.isync.adapters.UserStatesSyncAdapter;
import com.dornevan.components.taskmanagement.managers.PendingUserStatesManager;
import com.dornevan.dal.QuatenusToken;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.dataobj.NewUserState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;

import stubserver.Rec;
import stubserver.StubServer;

/** User states (J18-J21) with ana (user 7, company 3) logged in against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class UserStatesJobsTest {

    /**
     * Started fresh before each test and stopped after it; the session URL and token both come
     * from it.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Must come before loggedIn, which reads the server's URL and asks it for a token.
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        app = RuntimeEnvironment.getApplication();
        loggedIn(app, server, 7, "ana", 3);
        // Granted at the first start (AppStart.launch); no states queued by an earlier test.
        android.content.pm.PackageInfo requested = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS);
        // Grants every permission the manifest requests, on the Robolectric shadow of the
        // application.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(requested.requestedPermissions);
        // Empties the queue so that count assertions start from zero; without this, a state left
        // by another test would make getAllCount return one more than expected.
        PendingUserStatesManager pending = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, app);
        for (NewUserState queued : pending.getAll()) {
            pending.deleteState(queued);
        }
    }

    @After
    public void tearDown() {
        // Stopping here frees the server even when a test fails.
        server.stop();
    }

    /** The session a successful login leaves (StartTest checks the login itself). */
    static void loggedIn(Application app, StubServer server, int userId, String login, int companyId) {
        // The preference setters chain and only save() persists them; the token is issued by this
        // server for the same user id stored in the session.
        ApplicationPreferences.getInstance(app).setUrl(server.getUrl()).setUserId(userId).setUserName(login)
                .setCompanyId(companyId).setLoginSuccessfully(true)
                .setUserToken(app, new QuatenusToken(server.issueToken(userId), userId)).save();
        AppStart.onWifi(app);
    }

    static void sync(android.content.AbstractThreadedSyncAdapter adapter, String authority) {
        // Runs the adapter synchronously on the test thread with a fixed account and no provider
        // client; the SyncResult is discarded, so tests check the server or the queue instead.
        adapter.onPerformSync(new Account("MyTeam", "com.lorlarel"), new Bundle(), authority, null, new SyncResult());
    }

    /** The plannable users sync, then the user states sync, whose state loads write each user's last state. */
    private void syncTeam() throws Exception {
        sync(new com.dornevan.components.taskmanagement.isync.adapters.PlannableUsersSyncAdapter(app, true), "com.lorlarel.plannableusers");
        sync(new UserStatesSyncAdapter(app, true), "com.lorlarel.userstates");
        // Lets work started by the two syncs finish before any screen reads the data.
        AppStart.settle();
    }

    @Test
    public void pendingScreenListsTheQueuedStates() throws Exception {
        PendingUserStatesManager pending = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, app);
        NewUserState state = new NewUserState();
        state.setUserId(7);
        state.setUserStateConfigurationId(13);
        state.setUserStateStartDateEpoch(System.currentTimeMillis() / 1000);
        // -1 as the finish date, with a start in epoch seconds, as the state sync test also builds
        // it.
        state.setUserStateFinishDateEpoch(-1);
        state.setNotes("To the depot");
        pending.insertState(state);
        // setup() takes the activity through create, start and resume before the screen text is
        // read.
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(
                com.dornevan.components.taskmanagement.activities.UserChangeStatePendingActivity.class).setup().get();
        AppStart.settle();
        String shown = AppStart.screen(screen);
        assertTrue(shown, shown.contains("Pending states"));
        assertTrue(shown, shown.contains("Travelling"));
    }

    /** J18: a state picked in the grid and confirmed in its notes dialog is queued and kept in the history, dated in epoch seconds. */
    @Test
    public void stateConfirmedFromTheGridIsQueuedAndKeptWithItsDateInSeconds() throws Exception {
        // The grid needs the synced team before it can list states.
        syncTeam();
        com.dornevan.components.taskmanagement.activities.UserChangeStateGridActivity grid = org.robolectric.Robolectric.buildActivity(
                com.dornevan.components.taskmanagement.activities.UserChangeStateGridActivity.class).setup().get();
        AppStart.settle();
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(38.7101);
        here.setLongitude(-9.1366);
        here.setTime(System.currentTimeMillis());
        // The location is fed straight to the grid's listener, so no location provider is
        // involved.
        grid.onLocationChanged(here);
        android.widget.GridView states = grid.findViewById(R.id.states_gridView);
        // Builds the first cell's view with no view to recycle, then clicks position 0 as a user
        // tap would.
        states.performItemClick(states.getAdapter().getView(0, null, states), 0, 0);
        AppStart.settle();
        ((android.app.Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(R.id.ok_button).performClick();
        AppStart.settle();

        PendingUserStatesManager pending = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, app);
        // Exactly one, because setUp emptied the queue.
        assertEquals(1, pending.getAllCount());
        long now = System.currentTimeMillis() / 1000;
        long dated = com.dornevan.userstate.room.utils.UserStatesRoomUtils.getLast().getUserStateUTCDateEpoch();
        // A date stored in milliseconds would fail: with now at 1,700,000,000 seconds it would be
        // about 1.7e12, far more than 60 away.
        assertTrue(String.valueOf(dated), Math.abs(now - dated) < 60);
    }

    @Test
    public void teamViewerShowsEachTeamUsersLastState() throws Exception {
        syncTeam();
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(com.lorlarel.activities.UserStateTeamViewer.class).setup().get();
        AppStart.settle();
        String shown = AppStart.screen(screen);
        assertTrue(shown, shown.contains("Ana Silva (At the client)\n[text] Elapsed"));
        assertTrue(shown, shown.contains("On visit"));
        assertTrue(shown, shown.contains("Bruno Costa (To Benfica)"));
        assertTrue(shown, shown.contains("Carla Mendes"));
    }

    @Test
    public void widgetHasARowPerPlannableUserWithTheirLastState() throws Exception {
        syncTeam();
        // An empty intent is enough here; onCreate then onDataSetChanged is the order in which a
        // widget host calls them.
        com.lorlarel.listwidget.AppWidgetViewsFactory factory = new com.lorlarel.listwidget.AppWidgetViewsFactory(app, new android.content.Intent());
        factory.onCreate();
        factory.onDataSetChanged();
        // One row per plannable user in the synced data.
        assertEquals(3, factory.getCount());
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < factory.getCount(); i++) {
            // Each RemoteViews is inflated into a throwaway FrameLayout parent so its text views
            // can be walked.
            collect(factory.getViewAt(i).apply(app, new android.widget.FrameLayout(app)), rows);
            rows.append('\n');
        }
        String shown = rows.toString();
        // Rows are joined by newlines and fields by '|', so only the first row can match at the
        // start.
        assertTrue(shown, shown.startsWith("Ana Silva (At the client)|Busy|On visit|"));
        assertTrue(shown, shown.contains("\nBruno Costa (To Benfica)|Busy|Travelling|"));
        assertTrue(shown, shown.contains("\nCarla Mendes|Available|Available|"));
    }

    /** J21: the interval chosen in the preferences ("userstatewidget") is the interval of the widget's refresh alarm. */
    @Test
    public void widgetRefreshAlarmTakesTheIntervalChosenInThePreferences() throws Exception {
        // Registers a widget instance of the provider, so the provider has a widget to schedule
        // refreshes for.
        org.robolectric.Shadows.shadowOf(android.appwidget.AppWidgetManager.getInstance(app)).createWidget(
                com.lorlarel.listwidget.QListViewWidgetProvider.class, R.layout.quserstate_widget_listview_layout);
        androidx.fragment.app.FragmentActivity settings = org.robolectric.Robolectric.buildActivity(
                com.lorlarel.base.preferences.EditPreferences.class).setup().get();
        AppStart.settle();
        androidx.preference.Preference interval = PreferencesAndTipsTest.preference(settings, "userstatewidget");
        // callChangeListener runs the preference's change listener with the value without
        // persisting it.
        interval.callChangeListener("3");
        // 30 * 60,000 ms is 1,800,000 ms, i.e. thirty minutes for the value "3".
        assertEquals(30 * 60_000L, refreshAlarmInterval());
        interval.callChangeListener("0");
        // The value "0" gives 60,000 ms, one minute.
        assertEquals(60_000L, refreshAlarmInterval());
    }

    /** Once the broadcast the change sent is delivered; the settings object reloads as its observer does (that one is an earlier test's here). */
    private long refreshAlarmInterval() {
        com.lorlarel.base.preferences.TeamEditionPreferences.getInstance(app).load(app);
        // Idling the main looper delivers the broadcast and anything it posts before the alarms
        // are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Matches the alarm by the action of the intent saved in its PendingIntent and returns the
        // first match's interval.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : org.robolectric.Shadows.shadowOf(
                (android.app.AlarmManager) app.getSystemService(android.content.Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if ("com.dornevan.userstates.update_interval".equals(
                    org.robolectric.Shadows.shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm.interval;
        }
        // -1 makes the caller's assertEquals fail with a visible value when no refresh alarm is
        // scheduled.
        return -1;
    }

    /**
     * Depth-first, in child order; each TextView's text is followed by '|', so a row with texts a,
     * b and c gives "a|b|c|".
     */
    static void collect(android.view.View v, StringBuilder b) {
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    @Test
    public void pendingStateIsSentByTheUserStatesSyncAndLeavesTheQueue() {
        PendingUserStatesManager pending = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, app);
        NewUserState state = new NewUserState();
        state.setUserId(7);
        state.setUserStateConfigurationId(14);
        state.setUserStateStartDateEpoch(System.currentTimeMillis() / 1000);
        state.setUserStateFinishDateEpoch(-1);
        state.setNotes("Going home");
        // A positive result means the insert succeeded.
        assertTrue(pending.insertState(state) > 0);
        assertEquals(1, pending.getAllCount());
        // The server's data file may already hold states, so the check is relative to this count.
        int before = server.getUserStates().size();

        sync(new UserStatesSyncAdapter(app, true), "com.lorlarel.userstates");

        List<Rec> states = server.getUserStates();
        assertEquals(before + 1, states.size());
        // The newly sent state is expected last in the server's list.
        Rec sent = states.get(states.size() - 1);
        assertEquals(7, sent.i("user"));
        assertEquals(14, sent.i("config"));
        assertEquals("Going home", sent.s("notes"));
        // A successful send removes the state from the local queue.
        assertEquals(0, pending.getAllCount());
    }
}
