/*
 * Drives the preference screens and the first-run tips against a stub server; every test starts
 * from AppStart.newProcess, cleared preferences and a saved session for user 7 in company 3. The
 * first test reaches the settings through the configurator service, checks that changed entries
 * reach TeamEditionPreferences both at once and after a reload, then gives the advanced url entry
 * two addresses and reads back what the preferences keep. The second starts the task list twice to
 * show the tips start only on the first run, then pages through them. preference() is also called
 * from MessagesGeoJobsTest.
 */
package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageManager;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dornevan.IQuatenusConfigurator;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.lorlarel.activities.TodoListLauncher;
import com.lorlarel.base.dos.UserTip;
import com.lorlarel.base.preferences.EditPreferences;
import com.lorlarel.base.preferences.EditPreferencesAdvanced;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubserver.StubServer;

/** J30 (preferences, and the advanced server address checked with the heartbeat) and J31 (first-run tips). */
@RunWith(RobolectricTestRunner.class)
public class PreferencesAndTipsTest {

    /**
     * Started fresh in setUp and stopped in tearDown; its URL is what the saved session and the
     * url assertions use.
     */
    private StubServer server;
    private ApplicationPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs before the server and the preferences are touched, so everything below is set up on
        // top of it.
        AppStart.newProcess();
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        prefs = ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication());
        // Removes any session an earlier test in this process left behind before the one below is
        // written.
        prefs.clearAll();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The providers are set up before permissions and the session, as the other tests in this
        // package also do.
        AppStart.setUpProviders(app);
        // The user granted what the app asks for at its first start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // What a login as ana leaves (StartTest covers the login itself).
        prefs.setUrl(server.getUrl()).setUserName("ana").setPassword("ana123").setUserId(7).setCompanyId(3)
                .setLoginSuccessfully(true).save();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void advancedServerAddressIsSavedOnlyWhenTheHeartbeatAnswersOk() throws Exception {
        // A plain Activity only hosts the configurator call; the screen it starts is taken from
        // the host's shadow and followed.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ServiceFactory.getInstance().getService(IQuatenusConfigurator.class, host).configApplication(host);
        Activity settings = AppStart.follow(shadowOf(host).getNextStartedActivity());
        assertEquals(EditPreferences.class, settings.getClass());
        // The click only records a started intent on the shadow, which the next line reads; the
        // tips activity itself is not built here.
        preference(settings, "user_tip").performClick(); // J31: the tips from the preferences
        assertEquals(UserTip.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A checkbox and a list changed on the screen are what the app's settings give at once.
        TeamEditionPreferences teamPrefs = TeamEditionPreferences.getInstance(settings);
        // The setting starts true, so the click below has a value to flip.
        assertTrue(teamPrefs.isSyncServicesOnlyWifi());
        preference(settings, "synconlybywifi").performClick();
        // callChangeListener runs the listener with "2" as a list choice would, without the
        // preference persisting the value itself, so the listener alone must store it.
        preference(settings, "refreshrate").callChangeListener("2");
        // Idles the main looper so work the listeners posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(teamPrefs.isSyncServicesOnlyWifi());
        assertEquals(2, teamPrefs.getRefreshRate());
        // Reloading from storage and checking again shows the values were written, not only held
        // in memory.
        teamPrefs.load(settings);
        assertFalse(teamPrefs.isSyncServicesOnlyWifi());
        assertEquals(2, teamPrefs.getRefreshRate());

        // The advanced entry starts a new activity; its intent is checked and then followed to
        // build that screen.
        preference(settings, "advanced").performClick();
        Intent advancedIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditPreferencesAdvanced.class.getName(), advancedIntent.getComponent().getClassName());
        Activity advanced = AppStart.follow(advancedIntent);
        Preference url = preference(advanced, "url");
        // The summary starts as the saved server URL, set in setUp.
        assertEquals(server.getUrl(), url.getSummary().toString());

        // Nothing listens on port 1: refused, the setting and the company stay.
        url.callChangeListener("127.0.0.1:1");
        // settle gives the heartbeat to the refused port time to fail before the preferences are
        // read.
        AppStart.settle();
        assertEquals(server.getUrl(), prefs.getUrl());
        assertEquals(3, prefs.getCompanyId());

        // Our server, typed without the scheme: saved with "http://", and the company must be chosen again.
        String typed = server.getUrl().replaceFirst("^http://", "");
        url.callChangeListener(typed);
        AppStart.settle();
        assertEquals("http://" + typed, prefs.getUrl());
        assertEquals(0, prefs.getCompanyId());
        // The summary is updated along with the stored value, scheme included.
        assertEquals("http://" + typed, url.getSummary().toString());
    }

    @Test
    public void tipsShowOnTheFirstStartOfTheTaskListOnly() throws Exception {
        // The first call finds no tips shown yet and starts UserTip; the second finds none, so the
        // first start has to record that the tips were shown.
        assertEquals(UserTip.class.getName(), startedByTaskList().getComponent().getClassName());
        assertNull(startedByTaskList()); // second start: no tips

        // Built on its own, not from the task list; the first tap on nexttip shows the second tip
        // and the tap after it finishes the activity.
        Activity tips = Robolectric.buildActivity(UserTip.class).setup().get();
        assertTrue(AppStart.screen(tips).contains("Press and hold an item to see more options."));
        Button next = tips.findViewById(R.id.nexttip);
        next.performClick();
        assertTrue(AppStart.screen(tips).contains("Turn the device to see more details."));
        next.performClick();
        assertTrue(tips.isFinishing());
    }

    /** Starts the task list as the menu does; the UserTip intent it started, if any. */
    private static Intent startedByTaskList() throws Exception {
        Activity list = Robolectric.buildActivity(TodoTaskListActivity.class,
                TodoListLauncher.getTaskListIntent(RuntimeEnvironment.getApplication())).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the tips are posted from its creation
        // Drains every intent the list started and returns the first UserTip one; intents without
        // a component are skipped rather than dereferenced.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(UserTip.class.getName())) {
                return started;
            }
        }
        return null;
    }

    static Preference preference(Activity settings, String key) {
        // Assumes a FragmentActivity with a PreferenceFragmentCompat in preferences_container; any
        // other screen fails with a cast or null error.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((FragmentActivity) settings)
                .getSupportFragmentManager().findFragmentById(R.id.preferences_container);
        Preference preference = fragment.findPreference(key);
        // Fails with the key's name instead of a later NullPointerException in the caller.
        if (preference == null) {
            throw new AssertionError("no preference " + key);
        }
        return preference;
    }
}
