/*
 * Runs the task-side sync adapters of the app against a stub server and checks what they stored.
 * Before each test the stub server starts from stubs/server/data.xml, preferences are cleared,
 * Wi-Fi is simulated and the user logs in against the stub URL. The test calls each adapter's
 * onPerformSync directly in a fixed order on the test thread, then counts rows with SQL on the
 * app's own database. The expected counts are those of the stub data file.
 */
package com.dornevan.components.taskmanagement.isync;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.isync.adapters.GeoObjectsSyncAdapter;
import com.dornevan.components.taskmanagement.isync.adapters.PlannableDevicesSyncAdapter;
import com.dornevan.components.taskmanagement.isync.adapters.PlannableLocationsSyncAdapter;
import com.dornevan.components.taskmanagement.isync.adapters.TaskCommentsSyncAdapter;
import com.dornevan.components.taskmanagement.isync.adapters.PlannableUsersSyncAdapter;
import com.dornevan.components.taskmanagement.isync.adapters.TaskDigitalObjectsSyncAdapter;
import com.dornevan.components.taskmanagement.isync.adapters.TaskStatisticsSyncAdapter;
import com.dornevan.components.taskmanagement.isync.adapters.TaskTypesSyncAdapter;
import com.dornevan.components.taskmanagement.isync.adapters.TasksSyncAdapter;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.lorlarel.AppStartAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import stubserver.StubServer;

/** J27: the adapters of the data around the tasks (types, users, devices, positions, statistics, documents), after a login. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralSyncTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StubServer server;
    /**
     * The same account is passed to every adapter.
     */
    private final Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        // Clearing preferences first keeps settings from an earlier test out of the login.
        ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        AppStartAccess.onWifi(RuntimeEnvironment.getApplication());
        // The login points the app at this test's stub server; the adapters run after it and use
        // it.
        AppStartAccess.launchAndLogin(server.getUrl(), "ana", "ana123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the adapter synchronously with an empty extras bundle and no provider client; the
     * returned SyncResult is not checked by the test.
     */
    private SyncResult sync(AbstractThreadedSyncAdapter adapter, String authority) {
        SyncResult result = new SyncResult();
        adapter.onPerformSync(account, new Bundle(), authority, null, result);
        return result;
    }

    /**
     * Reads column 0 of the first row, which suits count(*) queries: they always return one row.
     */
    private int count(String sql) {
        // The app's own connection to task_management.db (one per process, kept by its BaseDB).
        SQLiteDatabase db = ((SQLiteOpenHelper) ServiceFactory.getInstance()
                .getService(TaskManager.class, RuntimeEnvironment.getApplication()).getBaseDB()).getWritableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void peripheralDataIsDownloaded() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The first sync's order: statistics and documents wait for tasks, users, devices and geo objects.
        sync(new TasksSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_TASKS);
        sync(new TaskTypesSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_TASK_TYPES);
        sync(new PlannableUsersSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_PLANNABLE_USERS);
        sync(new PlannableDevicesSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_PLANNABLE_DEVICES);
        sync(new GeoObjectsSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_GEO_OBJECTS);
        sync(new TaskStatisticsSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_TASKS_STATISTICS);
        sync(new TaskDigitalObjectsSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_DIGITAL_OBJECTS);
        sync(new PlannableLocationsSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_PLANNABLE_LOCATIONS);
        sync(new TaskCommentsSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_TASK_COMMENTS);
        // Company 3's task types (with type 1's document configuration), resource groups, plannable users and devices
        assertEquals(3, count("select count(*) from task_types where company_id = 3 and description in ('Installation', 'Repair', 'Client visit')"));
        assertEquals(1, count("select count(*) from doc_type_configurations"));
        assertEquals(2, count("select count(*) from quatenus_resource_group where companyId = 3"));
        // Four plannable users of company 3 and two named devices; other companies' rows are
        // excluded by the company filter.
        assertEquals(4, count("select count(*) from plannable_users where company_id = 3"));
        assertEquals(2, count("select count(*) from plannable_devices where company_id = 3 and code in ('ANA-PHONE', 'VAN-01')"));
        // their last positions
        assertEquals(1, count("select count(*) from plannable_devices where code = 'VAN-01' and last_address = 'Estrada de Benfica 200, Lisboa'"));
        assertEquals(1, count("select count(*) from plannable_users where login = 'carla' and last_address = 'Av. da Republica 50, Lisboa'"));
        // the status changes of the tasks and company 3's documents
        assertEquals(7, count("select count(*) from task_status_change_history where company_id = 3"));
        assertEquals(2, count("select count(*) from task_digital_object where company_id = 3 and digital_object_id in (201, 202)"));
    }
}
