/*
 * Tests the data purge in two ways: through the delete-tasks preference in EditPreferences, and
 * through a launch intent that carries another user's login. setUp saves ana as logged in to
 * company 7 and purges the databases. It then stores one task and one device through the
 * ServiceFactory managers and checks that both are there. Each test then checks that the same
 * managers report them gone. The managers are kept in fields, so the counts are taken through the
 * objects that stored the data.
 */
package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.dornevan.dal.QuatenusADData;
import com.dornevan.components.taskmanagement.dos.DeviceTrackedObjectType;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.TaskManagerTest;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.lorlarel.base.activities.ManageableCompaniesActivity;
import com.lorlarel.base.preferences.EditPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;

import stubserver.StubServer;

/** J32: the data purge, from the preferences (Broker DATA_PURGE) and when the app is started for another account (purgeDBs). */
@RunWith(RobolectricTestRunner.class)
public class DataPurgeTest {

    private StubServer server;
    private ApplicationPreferences prefs;
    private TaskManager tasks;
    private PlannableDeviceManager devices;

    @Before
    public void setUp() throws Exception {
        // A fresh stub server for each test; tearDown stops it.
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        android.app.Application app = RuntimeEnvironment.getApplication();
        prefs = ApplicationPreferences.getInstance(app);
        // Cleared before ana's login is saved, so no preference from an earlier test stays.
        prefs.clearAll();
        AppStart.setUpProviders(app);
        // The user granted what the app asks for at its first start.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Company 7 matches the company the seeded task and device carry, which is the company the
        // counts are taken for.
        prefs.setUrl(server.getUrl()).setUserName("ana").setPassword("ana123").setUserId(7).setCompanyId(7)
                .setLoginSuccessfully(true).save();
        ServiceLocatorPopulator.purgeDBs(); // the databases outlive a test here; start empty
        // Data a sync left behind: a task and a device.
        tasks = ServiceFactory.getInstance().getService(TaskManager.class, app);
        devices = ServiceFactory.getInstance().getService(PlannableDeviceManager.class, app);
        // The two false flags are passed as given, and the insert must report success.
        assertTrue(tasks.insertOrUpdateTask(TaskManagerTest.newTask(501, 1, "Fix the gate", 7), false, false));
        PlannableDevice device = new PlannableDevice();
        device.setDeviceId(21);
        device.setCode("ANA-PHONE");
        device.setCompanyId(7);
        device.setDeviceTrackedObjectType(DeviceTrackedObjectType.from("P"));
        devices.add(device);
        // getTasksForCompany returns a count here, so one task for company 7 is expected.
        assertEquals(1, tasks.getTasksForCompany(7));
        assertEquals(1, devices.getAll().size());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void deleteTasksPreferencePurgesTasksAndPeripheralDataOnlyWhenConfirmed() throws Exception {
        // setup() takes the activity to resumed, and settle lets the preferences fragment attach
        // before it is looked up.
        Activity settings = Robolectric.buildActivity(EditPreferences.class).setup().get();
        AppStart.settle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((FragmentActivity) settings)
                .getSupportFragmentManager().findFragmentById(R.id.preferences_container);

        // Clicking the preference shows the confirmation, and the negative button must leave the
        // task in place.
        fragment.findPreference("delete_tasks").performClick();
        confirmation().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs any work the button queued on the main thread before the count is taken.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tasks.getTasksForCompany(7));

        fragment.findPreference("delete_tasks").performClick();
        // The second confirmation is found again by confirmation(), since the first one is no
        // longer showing.
        confirmation().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tasks.getTasksForCompany(7));
        // Confirming also purges the peripheral data, so the device list is empty.
        assertTrue(devices.getAll().isEmpty());
    }

    /** The confirmation the preference shows (an appcompat dialog, over the settings' progress dialog). */
    private static AlertDialog confirmation() {
        // Walks every dialog shown so far, in order, and keeps the last appcompat AlertDialog that
        // is still showing, so a dismissed earlier confirmation is passed over; returns null if
        // there is none.
        AlertDialog last = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                last = (AlertDialog) dialog;
            }
        }
        return last;
    }

    @Test
    public void startForAnotherAccountPurgesEverythingBeforeItsLogin() throws Exception {
        // The app's own launch intent, the one the launcher would send.
        Intent start = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The extras give carla's login, her id 9 and the server URL; follow opens the start and
        // each screen it leads to.
        start.putExtra(QuatenusADData.EXTRA_USER_LOGIN, "carla");
        start.putExtra(QuatenusADData.EXTRA_USER_PASSWORD, "carla123");
        start.putExtra(QuatenusADData.EXTRA_USER_ID, 9);
        start.putExtra(QuatenusADData.EXTRA_SERVER, server.getUrl());
        Activity screen = AppStart.follow(start);
        // The login screen signs carla in with the data it was given; her companies come next.
        assertEquals(ManageableCompaniesActivity.class, screen.getClass());
        // The saved user id has switched from ana's 7 to carla's 9.
        assertEquals(9, prefs.getUserId());
        // Ana's seeded task and device were removed during the switch.
        assertEquals(0, tasks.getTasksForCompany(7));
        assertTrue(devices.getAll().isEmpty());
    }
}
