package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.preferences.ApplicationPreferences;
import com.lorlarel.base.activities.ManageableCompaniesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

/** The older start path (J2-J4): SplashScreen, Login and its password recovery. */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        android.app.Application app = RuntimeEnvironment.getApplication();
        ApplicationPreferences.getInstance(app).clearAll();
        AppStart.setUpProviders(app);
        // The user granted what the app asks for at its first start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // One scenario: the methods of a class share ApplicationPreferences, which would keep writing
    // the first method's Application preferences while SplashScreen reads the current ones.
    @Test
    public void olderSplashLoginWithItsMessagesAndRecoveryThenTheTaskList() throws Exception {
        Intent next = splash();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(Login.class, next).setup().get();
        login.findViewById(R.id.hide_serverfield).performClick(); // shows the server field
        ((EditText) login.findViewById(R.id.serverfield)).setText(server.getUrl());

        // Login's own messages (LoginActivity2019 has its own form): an empty field, a wrong password.
        assertNull(submit(login, "", "ana123"));
        assertEquals(login.getString(R.string.msg_no_user_account_selected), ShadowToast.getTextOfLatestToast());
        assertNull(submit(login, "ana", "wrong"));
        assertEquals("Invalid user name or password.", ShadowToast.getTextOfLatestToast());

        // Forgot password: the dialog takes the typed user; "Recover" asks SafetyNet, which has no
        // Google service to answer here, so Login shows its network error.
        login.findViewById(R.id.myteam_login_forgot_password_textview).performClick();
        idle(1);
        AlertDialog recovery = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ana", ((EditText) recovery.findViewById(R.id.dialog_recover_password_username_phone_edittext)).getText().toString());
        recovery.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == recovery; i++) {
            idle(1);
        }
        assertEquals(login.getString(R.string.networkerror_generic),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // A password that ends in a space is sent as typed.
        server.getStore().get("user", 7).set("password", "ana123 ");
        next = submit(login, "ana", "ana123 ");
        assertEquals(ManageableCompaniesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TodoTaskListActivity.class.getName(), splash().getComponent().getClassName());
    }

    /** Starts SplashScreen, waits out its second and returns the screen it opens. */
    private static Intent splash() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Types the user and password into Login, presses log in; returns the screen it opens, if any. */
    private static Intent submit(Activity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.userfield)).setText(user);
        ((EditText) login.findViewById(R.id.passwordfield)).setText(password);
        login.findViewById(R.id.loginbutton).performClick();
        for (int i = 0; i < 40; i++) {
            idle(1);
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
