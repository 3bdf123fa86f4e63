/*
 * Checks the app's start path against a stub server: the Application class Robolectric builds from
 * the manifest, the launch to the login screen, a login that stores the session and opens the
 * companies list, and a rejected password that stays put. setUp clears the preferences so every
 * test begins as a first start. The first test also delivers a permission broadcast and runs a
 * second Application start on the same base context.
 */
package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dornevan.preferences.ApplicationPreferences;
import com.lorlarel.base.activities.ManageableCompaniesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubserver.StubServer;

/** The start as Android runs it (jobs J1-J3): Application from the manifest, splash, login, companies. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Started per test in setUp and stopped in tearDown; launch is given its URL, so the login
     * screen points at it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        // A first start: no session kept from another test in this process.
        ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication()).clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void appStartsFromItsManifestToTheLoginScreen() throws Exception {
        // Robolectric creates the Application the manifest names, so this checks the manifest's
        // entry.
        assertTrue(RuntimeEnvironment.getApplication() instanceof QuatenusTeamEdition);
        // The login screen must show the server URL it was launched with.
        Activity screen = AppStart.launch(server.getUrl());
        assertEquals(LoginActivity2019.class, screen.getClass());
        String shown = AppStart.screen(screen);
        assertTrue(shown, shown.contains(server.getUrl()));
        assertTrue(shown, shown.contains("(Password)"));
        // The user grants the phone permission on the first start; the Application hears of it.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The action and the extra keyed by the permission name carry the grant; idling the main
        // looper delivers it to receivers the Application registered.
        app.sendBroadcast(new android.content.Intent("permissionADD")
                .putExtra(android.Manifest.permission.READ_PHONE_STATE, android.content.pm.PackageManager.PERMISSION_GRANTED));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The next start of the Application, the permission now granted.
        QuatenusTeamEdition next = new QuatenusTeamEdition();
        // Application.attach is hidden, so it is called by reflection with the running app's base
        // context before onCreate, in the order the system uses; the test passes if onCreate
        // completes without throwing.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Application.class, next, "attach",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, app.getBaseContext()));
        next.onCreate();
    }

    @Test
    public void loginStoresTheSessionAndOpensTheCompanies() throws Exception {
        // login types the credentials on the launched screen and returns whichever screen follows.
        Activity screen = AppStart.login(AppStart.launch(server.getUrl()), "ana", "ana123");
        assertEquals(ManageableCompaniesActivity.class, screen.getClass());
        ApplicationPreferences prefs = ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(prefs.isLoginSuccessfully());
        // A stored valid token, along with the flags below, is what the session consists of after
        // login.
        assertTrue(prefs.getBestToken().isValid());
        assertEquals(7, prefs.getUserId());
        assertEquals(3, prefs.getCompanyId());
        assertEquals(server.getUrl(), prefs.getUrl());
        assertTrue(AppStart.screen(screen).contains("Acme Field Services"));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreenWithTheMessage() throws Exception {
        // A wrong password must leave the login screen in front, show the error, and not mark the
        // login as successful.
        Activity screen = AppStart.login(AppStart.launch(server.getUrl()), "ana", "wrong");
        assertEquals(LoginActivity2019.class, screen.getClass());
        assertTrue(AppStart.screen(screen).contains("Invalid user name or password."));
        assertFalse(ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication()).isLoginSuccessfully());
    }
}
