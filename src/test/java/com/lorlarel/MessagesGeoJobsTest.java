/*
 * Exercises the messages screen and the geo-object sync against a StubServer seeded from
 * stubs/server/data.xml, with user 7 logged in to company 3 before every test. Each test drives
 * real activities under Robolectric, waits with AppStart.settle for their background work, then
 * checks both the rendered screen text and the records the stub server kept. The two
 * account-change tests share brunoOpensHisMessages, which seeds a message for user 9 and queues an
 * unsent read receipt for user 8, and carlasMessagesAreHersOnly, which checks the result after the
 * switch. tearDown resets WorkManager's static state so the next test does not inherit this test's
 * instance.
 */
package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrivik.ui.async.AsyncMessagesListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;

import stubserver.Rec;
import stubserver.StubServer;

/** Messages (J22) and geo objects (J25), with ana (user 7, company 3) logged in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesGeoJobsTest {

    /**
     * Started in setUp and stopped in tearDown for each test; tests read and change its record
     * store directly, holding the store's lock while they do.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the same seed file, so ids such as message 70 and user 7 asserted
        // below refer to records in it.
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so the account-change tests start from this session and then
        // replace it.
        UserStatesJobsTest.loggedIn(app, server, 7, "ana", 3);
    }

    @After
    public void tearDown() {
        // Stopped before the WorkManager reset below, so no request from this test's app reaches a
        // server that the next test no longer uses.
        server.stop();
        // A login from the preferences sets up the process's WorkManager on its test's app: the next test starts without one.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        // The delegate and the cached default instance are both static, so both are cleared; the
        // field is private, hence ReflectionHelpers.
        org.robolectric.util.ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
    }

    @Test
    public void messagesAreDownloadedAndOpeningOneSendsTheReadReceipt() throws Exception {
        // setup() runs create, start and resume, so the list starts its download here; settle then
        // waits for it to finish and show.
        Activity screen = Robolectric.buildActivity(AsyncMessagesListActivity.class).setup().get();
        AppStart.settle();
        String shown = AppStart.screen(screen);
        assertTrue(shown, shown.contains("Weekly meeting"));
        ListView list = find(screen.getWindow().getDecorView(), ListView.class);
        // Stays -1 until a row matches; if several rows mention the text, the loop keeps the last
        // matching index.
        int unread = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains("New route")) unread = i;
        }
        assertTrue(shown, unread >= 0);
        // The index serves as both position and id; getChildAt counts laid-out children, so this
        // relies on the unread row being on screen with no header before it.
        list.performItemClick(list.getChildAt(unread), unread, unread);
        AppStart.settle();

        // One opening must produce exactly one operation on the server, so a duplicate receipt
        // fails the size check, and the list's toString shows what did arrive.
        List<Rec> operations = server.getMessageOperations();
        assertEquals(operations.toString(), 1, operations.size());
        assertEquals(70, operations.get(0).i("message"));
        assertEquals(7, operations.get(0).i("user"));
        assertEquals("R", operations.get(0).s("operation"));
    }

    /** An account change at the start (carla's data after bruno): carla's Messages lists her own messages, none of bruno's. */
    @Test
    public void afterAnAccountChangeMessagesListOnlyTheNewUsersMessages() throws Exception {
        brunoOpensHisMessages();
        // The launcher intent is what the system fires to start the app; the extras carry the new
        // login, password, user id 9 and this server's URL.
        android.content.Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start.putExtra(com.dornevan.dal.QuatenusADData.EXTRA_USER_LOGIN, "carla");
        start.putExtra(com.dornevan.dal.QuatenusADData.EXTRA_USER_PASSWORD, "carla123");
        start.putExtra(com.dornevan.dal.QuatenusADData.EXTRA_USER_ID, 9);
        start.putExtra(com.dornevan.dal.QuatenusADData.EXTRA_SERVER, server.getUrl());
        AppStart.follow(start);
        carlasMessagesAreHersOnly();
    }

    /** The other account change: carla logs in from the preferences' "User" entry after bruno. */
    @Test
    public void afterALoginFromThePreferencesMessagesListOnlyTheNewUsersMessages() throws Exception {
        brunoOpensHisMessages();
        // setup() creates and resumes the settings screen so its preference fragment is attached
        // before preference() looks it up.
        androidx.fragment.app.FragmentActivity settings = Robolectric.buildActivity(com.lorlarel.base.preferences.EditPreferences.class).setup().get();
        AppStart.settle();
        // Clicking the "userlogin" entry opens the login dialog; the main looper is then idled so
        // the dialog is shown before ShadowDialog reads it.
        PreferencesAndTipsTest.preference(settings, "userlogin").performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog login = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) login.findViewById(R.id.username_edittext)).setText("carla");
        ((android.widget.EditText) login.findViewById(R.id.password_edittext)).setText("carla123");
        // The positive button submits the typed login; settle waits for the login round trip and
        // whatever it starts.
        login.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        carlasMessagesAreHersOnly();
    }

    /** Carla has a message sent before bruno's "Van inspection", so before his last check; bruno reads his. */
    private void brunoOpensHisMessages() throws Exception {
        // Message 73 is added for user 9 under the store's lock, as the server's threads read the
        // same list; its sent value is 10800 (3 * 3600) before the store's now.
        synchronized (server.getStore()) {
            server.getStore().all("message").add(new Rec("message").set("id", 73).set("user", 9).set("sender", "Dispatch")
                    .set("subject", "Porto depot keys").set("sent", server.getStore().now() - 3 * 3600).set("text", "At the desk."));
        }
        // Switches the session to user 8, so the list opened next downloads that user's messages.
        UserStatesJobsTest.loggedIn(app, server, 8, "bruno", 3);
        String shown = messages();
        assertTrue(shown, shown.contains("Van inspection"));
        // bruno's read receipt that could not be sent yet
        com.dornevan.database.helper.QOSDMessageOperationAsyncHelper.add(new com.dornevan.database.contract.QOSDMessageOperationAsync(
                "R", com.dornevan.database.helper.QOSDMessageAsyncHelper.get(72)), true);
        // After the login, the providers are set up again and every permission the manifest
        // requests is granted, so the account change that follows starts from that state.
        AppStart.setUpProviders(app);
        org.robolectric.Shadows.shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    private void carlasMessagesAreHersOnly() throws Exception {
        // User 9 in the preferences shows the switch took effect before the list is checked.
        assertEquals(9, com.dornevan.preferences.ApplicationPreferences.getInstance(app).getUserId());
        String shown = messages();
        assertTrue(shown, shown.contains("Porto depot keys"));
        assertTrue(shown, !shown.contains("Van inspection"));
        // The receipt queued under user 8 must not stay queued after the switch.
        assertTrue(com.dornevan.database.helper.QOSDMessageOperationAsyncHelper.getAllUnsent().isEmpty());
    }

    /**
     * Opens a new list activity on every call and returns its text after settle, so each caller
     * sees the list for whatever session is current at that moment.
     */
    private static String messages() throws Exception {
        Activity screen = Robolectric.buildActivity(AsyncMessagesListActivity.class).setup().get();
        AppStart.settle();
        return AppStart.screen(screen);
    }

    /** The geo objects menu's Sync: download the company's areas and objects, then upload the objects made on the device. */
    @Test
    public void geoObjectsSyncDownloadsTheCompanysObjectsAndUploadsTheNewOne() {
        // A device-made object for company 3, stamped in epoch seconds;
        // MobileGeoObjectsSyncHelper.add queues it locally until the upload sync runs.
        com.qmxgeoobjects.dal.MobileGeoObject created = new com.qmxgeoobjects.dal.MobileGeoObject();
        created.setCompanyId(3);
        created.setName("Client Gama");
        created.setTypeId(4);
        created.setContainerId(12);
        created.setLatitude(38.75);
        created.setLongitude(-9.16);
        created.setCreatedEpoch(System.currentTimeMillis() / 1000);
        com.qmxgeoobjects.services.MobileGeoObjectsSyncHelper.add(app, created);

        // The download's returned count (3 for company 3) is checked as is; the manager's list
        // read below holds two names.
        assertEquals(3, com.qmxgeoobjects.services.GeoObjectsSyncHelper.sync(app, 3, true));
        // The upload returns 1 for the single object queued above.
        assertEquals(1, com.qmxgeoobjects.services.MobileGeoObjectsSyncHelper.sync(app, true,
                new com.qmxgeoobjects.services.MobileGeoObjectsSyncInfo()));

        StringBuilder names = new StringBuilder();
        for (com.qmxgeoobjects.contract.dal.GeoObjectShort object : new com.qmxgeoobjects.contract.GeoObjectManager().getAll(app, 3)) {
            names.append(object.getName()).append(';');
        }
        // Read after both syncs, the local list holds only the two downloaded names in this order,
        // not the uploaded one; the loop appends ';' after each name, hence the trailing one.
        assertEquals("Client Alfa;Client Beta;", names.toString());
        // A successful upload leaves the local queue empty.
        assertTrue(com.qmxgeoobjects.services.MobileGeoObjectsSyncHelper.getAll(app).isEmpty());
        Rec uploaded = null;
        // Scans the server's store under its lock; if several records carry the name, the last one
        // wins.
        synchronized (server.getStore()) {
            for (Rec object : server.getStore().all("geoObject")) {
                if ("Client Gama".equals(object.s("name"))) uploaded = object;
            }
        }
        assertTrue(uploaded != null);
        assertEquals(3, uploaded.i("company"));
        // The object built above sets no creating user, so createdBy 7 is filled in from the
        // logged-in session.
        assertEquals(7, uploaded.i("createdBy"));
        // Compared with a 1e-6 tolerance because the latitude travels as a double.
        assertEquals(38.75, uploaded.d("lat"), 1e-6);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match in child order, or null when none matches; it is package-private and static.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
