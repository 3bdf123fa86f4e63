/*
 * Robolectric tests that drive the app's start against a StubServer loaded from the stub data
 * file. In the first test bruno saves his chosen manageable companies and reaches the main menu;
 * in the second ana starts straight into the menu and opens two of its items. Before each test,
 * setUp calls AppStart.newProcess, starts a fresh server, clears the preferences and the companies
 * registry, and registers the manifest's sync adapters with the shadow ContentResolver; tearDown
 * stops the server. Menu items are found by their title text through the grid's adapter, and the
 * screen an item opens is read as an intent from the menu's shadow instead of being launched.
 */
package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SyncAdapterType;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bravaren.activity.HelpForCountryActivity;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.preferences.ApplicationPreferences;
import com.lorlarel.base.activities.ManageableCompaniesActivity;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;

import stubserver.StubServer;

/** J5 (choose the manageable companies), J6 (main menu hub) and J24 (help for the company's country). */
@RunWith(RobolectricTestRunner.class)
public class CompaniesAndMenuTest {

    /**
     * Started anew before each test and stopped after it; its URL is what the app is launched
     * against.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.newProcess();
        // Each test gets its own server over the same stub data, so records one test changes do
        // not reach the next.
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        // Without this, a login, company or selection saved by an earlier test would decide where
        // the start goes.
        ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        ManeageableCompaniesRegistry.reset(RuntimeEnvironment.getApplication());
        // Without these types, the ContentResolver shadow knows no sync adapter for the app's
        // authorities.
        registerSyncAdapters(RuntimeEnvironment.getApplication());
    }

    /** Android's part: the sync adapters the manifest declares are known to the ContentResolver. */
    static void registerSyncAdapters(android.app.Application app) throws Exception {
        // The services need their meta-data, because each sync adapter's XML is found through a
        // meta-data entry.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
        List<SyncAdapterType> types = new ArrayList<>();
        for (ServiceInfo service : info.services) {
            // Services with no meta-data, or whose meta-data lacks the sync adapter entry, are
            // skipped.
            if (service.metaData == null || !service.metaData.containsKey("android.content.SyncAdapter")) {
                continue;
            }
            // The entry's value is an XML resource id, and that resource is parsed event by event
            // to its end.
            XmlResourceParser xml = app.getResources().getXml(service.metaData.getInt("android.content.SyncAdapter"));
            while (xml.next() != XmlResourceParser.END_DOCUMENT) {
                // Each sync-adapter start tag gives one type, keyed by its contentAuthority and
                // accountType attributes in the Android namespace.
                if (xml.getEventType() == XmlResourceParser.START_TAG && xml.getName().equals("sync-adapter")) {
                    String ns = "http://schemas.android.com/apk/res/android";
                    types.add(SyncAdapterType.newKey(xml.getAttributeValue(ns, "contentAuthority"),
                            xml.getAttributeValue(ns, "accountType")));
                }
            }
        }
        // Setup fails if the manifest declares no sync adapter, so the tests never run with none.
        assertTrue(types.size() > 0);
        // Replaces the shadow's adapter types with exactly the ones found.
        ShadowContentResolver.setSyncAdapterTypes(types.toArray(new SyncAdapterType[0]));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chosenCompaniesAreSavedAndLeadToTheMainMenu() throws Exception {
        // bruno logged in (StartTest covers the login) and has no company yet: the start opens the companies.
        ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication())
                .setUserName("bruno").setPassword("bruno123").setUserId(8).setLoginSuccessfully(true).save();
        // A successful login is saved but no company id, so the launch lands on the companies
        // screen.
        Activity screen = AppStart.launch(server.getUrl());
        assertEquals(ManageableCompaniesActivity.class, screen.getClass());
        TextView summary = screen.findViewById(R.id.manageablecompaniessummary);
        // The summary reads selected/available, so none of bruno's two companies is selected yet.
        assertEquals("0/2", summary.getText().toString());

        // Tap both companies (Boreal first), then "done".
        ListView list = screen.findViewById(R.id.companieslist);
        // The clicks go to the list's child views, so the rows must already be laid out; row 1 is
        // tapped before row 0.
        list.getChildAt(1).performClick();
        list.getChildAt(0).performClick();
        assertEquals("2/2", summary.getText().toString());
        Toolbar toolbar = screen.findViewById(R.id.manageable_companies_toolbar);
        // Fires the toolbar's done action the same way its menu item would.
        toolbar.getMenu().performIdentifierAction(R.id.manageable_companies_menu_done, 0);
        // Lets the work started by done finish before the saved selection is read.
        AppStart.settle();

        // Compared as sets, so the order in which the ids are stored does not matter.
        assertEquals(new HashSet<>(Arrays.asList(3, 4)),
                new HashSet<>(ManeageableCompaniesRegistry.getSelectedCompanyIds(screen)));
        // No company was current: the first one tapped becomes it, also once the settings are read again.
        TeamEditionPreferences.getInstance(screen).load(screen);
        // This is read after the settings reload, so the current company must have been saved, not
        // only held in memory.
        assertEquals(4, ApplicationPreferences.getInstance(screen).getCompanyId());

        // The company theme was applied: the restart offer; declining keeps the screen, confirming again goes on.
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        // Done must have shown a dialog.
        assertNotNull(restart);
        restart.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining started no activity, so the companies screen stays.
        assertNull(shadowOf(screen).getNextStartedActivity());
        toolbar.getMenu().performIdentifierAction(R.id.manageable_companies_menu_done, 0);
        android.content.Intent next = null;
        // Polls up to 50 times. Each pass advances the main looper 100 ms and sleeps 100 ms of
        // real time, which gives background work about five seconds to start the next screen.
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(screen).getNextStartedActivity();
            Thread.sleep(100);
        }
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainMenuOpensTheTaskListAndTheHelpForTheCompanyCountry() throws Exception {
        // A later start of the app, in a new process, after ana logged in and chose Acme: straight to the menu.
        ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication())
                .setUserName("ana").setPassword("ana123").setUserId(7).setCompanyId(3).setLoginSuccessfully(true).save();
        // With this flag off and a company id saved, the launch is expected to open MainMenu
        // directly.
        ManageableCompaniesActivity.setFirstTime(false);
        Activity menu = AppStart.launch(server.getUrl());
        assertEquals(MainMenu.class, menu.getClass());
        // The screen text is passed as the assertion message, so a failure shows the whole menu.
        String shown = AppStart.screen(menu);
        assertTrue(shown, shown.contains("Help")); // Acme is in PT: help instead of SOS
        assertTrue(shown, !shown.contains("SOS"));

        // press only reads the class named by the started intent; the task list itself is not
        // created.
        assertEquals(TodoTaskListActivity.class, press(menu, "Tasks"));
        // The help screen is built from the intent the Help item started, so it runs with the
        // extras the menu put on it.
        Activity help = org.robolectric.Robolectric.buildActivity(HelpForCountryActivity.class, startedBy(menu, "Help")).setup().get();
        assertEquals(HelpForCountryActivity.class, help.getClass());
        assertTrue(AppStart.screen(help).contains("+351000000000"));
    }

    /**
     * Resolves the class named by the intent's component; Class.forName throws if no such class is
     * loaded.
     */
    private static Class<?> press(Activity menu, String title) throws Exception {
        return Class.forName(startedBy(menu, title).getComponent().getClassName());
    }

    /**
     * Inflates a fresh view for each adapter position and clicks the first one whose title matches
     * exactly.
     */
    private static android.content.Intent startedBy(Activity menu, String title) {
        GridView grid = menu.findViewById(R.id.menu_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            if (((TextView) item.findViewById(R.id.menu_item_title)).getText().toString().equals(title)) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                // Returns the intent the click started, taken from the menu's shadow; this is null
                // if the click started nothing.
                return shadowOf(menu).getNextStartedActivity();
            }
        }
        // No title matched, so the failure message lists what the menu showed.
        throw new AssertionError("no menu item " + title + " in\n" + AppStart.screen(menu));
    }
}
