/*
 * Checks that the sync status screen, opened through SynchronizationUtils from the screen that
 * follows login, lists one row per periodically synced authority. Robolectric does not register
 * sync adapters from the manifest. The test therefore reads each service's
 * android.content.SyncAdapter XML and gives the authorities to ShadowContentResolver before login.
 * The NoPendingSyncs shadow answers the pending-sync and status-listener calls the activity makes.
 * A stub server from data.xml is started and preferences are cleared for each test.
 */
package com.dornevan.components.taskmanagement.isync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.app.Application;
import android.content.SyncAdapterType;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;

import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.preferences.ApplicationPreferences;
import com.lorlarel.AppStartAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.xmlpull.v1.XmlPullParser;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J28: the sync status screen lists the account's authorities, as the menus open it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SyncListTest.NoPendingSyncs.class)
public class SyncListTest {

    /** Robolectric's content resolver has no sync queue (isSyncPending and the status listeners reach a null
     * system service): none is pending and no status change comes. */
    @Implements(ContentResolver.class)
    public static class NoPendingSyncs extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            // Every authority reports no pending sync, so each row shows only its last-run state.
            return false;
        }

        @Implementation
        protected static Object addStatusChangeListener(int mask, android.content.SyncStatusObserver callback) {
            // The callback itself serves as the handle, giving removeStatusChangeListener a
            // non-null object. It is never notified.
            return callback;
        }

        /**
         * Nothing to undo, since adding a listener registered nothing.
         */
        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication()).clearAll();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Android's part: the sync adapters the manifest's sync services declare (android.content.SyncAdapter meta-data). */
    private static void registerManifestSyncAdapters(Application app) throws Exception {
        List<SyncAdapterType> types = new ArrayList<>();
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_META_DATA).services) {
            // getInt returns 0 for a missing key, so services that have no sync adapter resource
            // are skipped.
            if (service.metaData == null || service.metaData.getInt("android.content.SyncAdapter") == 0) {
                continue;
            }
            XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt("android.content.SyncAdapter"));
            // Advances to the first start tag, the root sync-adapter element, whose attributes are
            // read next.
            while (xml.next() != XmlPullParser.START_TAG) {
                // to <sync-adapter>
            }
            String ns = "http://schemas.android.com/apk/res/android";
            // Uses the public SyncAdapterType constructor with the authority, the account type,
            // user-visible set to true and upload support set to true.
            types.add(new SyncAdapterType(xml.getAttributeValue(ns, "contentAuthority"), xml.getAttributeValue(ns, "accountType"), true, true));
        }
        // Replaces the whole set of registered types in one call.
        ShadowContentResolver.setSyncAdapterTypes(types.toArray(new SyncAdapterType[0]));
    }

    @Test
    public void theSyncScreenListsEveryPeriodicAuthority() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before login, so the adapters already exist when the sync screen queries
        // them.
        registerManifestSyncAdapters(app);
        Activity menu = AppStartAccess.launchAndLogin(server.getUrl(), "ana", "ana123");
        SynchronizationUtils.startSynchronizationActivity(menu);
        // Builds the activity from the intent that startSynchronizationActivity started. setup()
        // runs it through create, start and resume.
        Activity list = org.robolectric.Robolectric.buildActivity(SyncListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(SyncListActivity.class, list.getClass());
        // The eleven manifest adapters but task comments, which has no periodic sync; none has run yet.
        android.widget.ListView rows = list.findViewById(com.dornevan.components.taskmanagement.R.id.sync_list);
        assertEquals(10, rows.getAdapter().getCount());
        String shown = AppStartAccess.screen(list);
        // Relies on the screen dump's format of one "[kind] text" per line. The Tasks label is
        // directly followed by Never, because no sync has run.
        assertTrue(shown, shown.contains("[text] Tasks\n[text] Never\n"));
        assertTrue(shown, shown.contains("[button] Synchronize now"));
    }
}
