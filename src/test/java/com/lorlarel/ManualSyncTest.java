/*
 * Drives SynchronizationActivity against a StubServer with ana logged in on Wi-Fi. Tasks come down
 * from the server and tasks created on the phone go up. A task for company 4, which ana does not
 * belong to, is refused and listed in SyncErrorsListActivity. Each sync presses the sync button,
 * joins the activity's private synchronizer thread through reflection, and settles the app. The
 * errors list is driven through its context menu by choose, and server records are read and
 * changed while holding the store's lock.
 */
package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dornevan.components.taskmanagement.dos.SyncDataType;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.managers.SyncErrorManager;
import com.dornevan.components.taskmanagement.managers.SynchronizationManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.TaskManagerTest;
import com.dornevan.components.taskmanagement.managers.interfaces.ISynchronizationManager;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.lorlarel.activities.SyncErrorsListActivity;
import com.lorlarel.activities.SynchronizationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;

import stubserver.Rec;
import stubserver.StubServer;

/** J29: the manual sync by period, its screen opened by explicit intent, and the sync errors list it links to. */
@RunWith(RobolectricTestRunner.class)
public class ManualSyncTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        // Preferences are cleared and Wi-Fi is set before the launch, then ana logs in through the
        // start screens.
        ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        AppStart.onWifi(RuntimeEnvironment.getApplication());
        AppStart.login(AppStart.launch(server.getUrl()), "ana", "ana123");
    }

    @After
    public void tearDown() {
        // The error rows outlive a test method in the factory's open database.
        ServiceFactory.getInstance().getService(SyncErrorManager.class, RuntimeEnvironment.getApplication()).deleteAll();
        server.stop();
    }

    /** A task the user creates on the phone, not yet sent. */
    private Task create(TaskManager tasks, String description, int company) {
        // A task made with zero ids; it then gets the given company, with ana (7) as owner.
        Task task = TaskManagerTest.newTask(0, 0, description, 7);
        task.setCompanyId(company);
        task.setOwnerUserID(7);
        // The two true flags are passed as given, and the insert must succeed.
        assertTrue(tasks.insertOrUpdateTask(task, true, true));
        return task;
    }

    private Rec serverTask(String description) {
        // Reads under the store's lock, like every other store access here; returns the first task
        // with exactly this description, or null.
        synchronized (server.getStore()) {
            for (Rec task : server.getStore().all("task")) {
                if (description.equals(task.s("description"))) {
                    return task;
                }
            }
        }
        return null;
    }

    @Test
    public void periodTasksComeDownChangesGoUpAndAFailedSendIsListedAndResent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TaskManager tasks = ServiceFactory.getInstance().getService(TaskManager.class, app);
        synchronized (server.getStore()) {
            // Changed on the server, so the sync must bring the new description down.
            server.getTask(2).set("description", "Repair air conditioning unit and filter");
        }
        create(tasks, "Check the alarm panel", 3);
        create(tasks, "Service pump 3", 4); // ana is not in company 4: the server refuses it

        SynchronizationActivity sync = Robolectric.buildActivity(SynchronizationActivity.class,
                new Intent(app, SynchronizationActivity.class)).setup().get();
        // Both check boxes are toggled by click before the first sync.
        sync.findViewById(R.id.other_data_chk).performClick();
        sync.findViewById(R.id.tasks_chk).performClick();
        sync(sync);
        // One refused task is enough for the sync to toast its errors message.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.sync_errors_msg)));

        Task two = tasks.getTaskById(2);
        tasks.fillTaskData(two, false);
        assertEquals("Repair air conditioning unit and filter", two.getDescription());
        // The company 3 task reached the server; the company 4 task did not.
        assertNotNull(serverTask("Check the alarm panel"));
        assertEquals(null, serverTask("Service pump 3"));

        sync.findViewById(R.id.btn_errors).performClick();
        // The errors screen is built from the intent that the errors button started.
        SyncErrorsListActivity errors = Robolectric.buildActivity(SyncErrorsListActivity.class,
                shadowOf(sync).getNextStartedActivity()).setup().get();
        AppStart.settle();
        String screen = AppStart.screen(errors);
        assertTrue(screen, screen.contains("The user does not belong to company 4."));
        // A sync while the list is open: the list hears of the new refusal and shows it.
        sync(sync);
        ListView list = errors.findViewById(R.id.sync_error_list);
        // Two rows, because the same refused task failed once in each sync.
        assertEquals(2, list.getAdapter().getCount());

        // Once the server lets ana into company 4, "resend" on the listed error sends the task.
        synchronized (server.getStore()) {
            // Company 4 is added to ana's companies on the server, so the resend can go through.
            server.getStore().get("user", 7).set("companies", "3:U,4:U");
        }
        choose(errors, RESEND, 0);
        // i reads the record's company field as an int.
        assertEquals(4, serverTask("Service pump 3").i("company"));
        // Returns null, not an empty list, when no task waits to be sent.
        assertEquals(null, tasks.getUnsynchronizedTaskIds());
        // The empty view shows, so the resend left no error rows.
        assertEquals(View.VISIBLE, errors.findViewById(R.id.no_sync_errors).getVisibility());

        // A period with no end date (-1), as Synchronizer sends an unset end, brings the tasks down too.
        synchronized (server.getStore()) {
            server.getTask(2).set("description", "Repair the filter");
        }
        ISynchronizationManager manager = ServiceFactory.getInstance().getService(ISynchronizationManager.class, app);
        // The start is one day before now in epoch seconds: currentTimeMillis divided by 1000,
        // minus 86400.
        manager.synchronizeTasksFromServer(-1, 7, System.currentTimeMillis() / 1000 - 86400, -1L, -1);
        two = tasks.getTaskById(2);
        tasks.fillTaskData(two, false);
        assertEquals("Repair the filter", two.getDescription());

        // A failed peripheral data step is kept as a peripheral data error.
        ((SynchronizationManager) manager).onError("Timeout");
        // The table was empty after the resend, so the first row is the one onError just added.
        assertEquals(SyncDataType.PERIPHERIAL_DATA, ServiceFactory.getInstance().getService(SyncErrorManager.class, app).getAll().get(0).getSyncType());
    }

    @Test
    public void rowsOfAGoneTaskOpenAsNotFoundAndResendNothingAndAnUploadedTaskLeavesNone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TaskManager tasks = ServiceFactory.getInstance().getService(TaskManager.class, app);
        SyncErrorManager rows = ServiceFactory.getInstance().getService(SyncErrorManager.class, app);
        create(tasks, "Service pump 3", 4); // refused: ana is not in company 4
        SynchronizationActivity sync = Robolectric.buildActivity(SynchronizationActivity.class,
                new Intent(app, SynchronizationActivity.class)).setup().get();
        sync.findViewById(R.id.other_data_chk).performClick();
        sync.findViewById(R.id.tasks_chk).performClick();
        // Two syncs leave two rows for the one refused task.
        sync(sync);
        sync(sync);
        sync.findViewById(R.id.btn_errors).performClick();
        SyncErrorsListActivity errors = Robolectric.buildActivity(SyncErrorsListActivity.class,
                shadowOf(sync).getNextStartedActivity()).setup().get();
        AppStart.settle();

        // "Delete" on one row deletes the task and that row; the other row's task is gone.
        choose(errors, DELETE, 0);
        // One row remains, and its task is the one just deleted.
        assertEquals(1, rows.getAll().size());
        choose(errors, OPEN, 0);
        // Open finds no task for the row, so it only toasts and starts no screen.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.sync_error_task_not_found)));
        assertEquals(null, shadowOf(errors).getNextStartedActivity());
        choose(errors, RESEND, 0);
        // Resend has no task to send either, so the row stays.
        assertEquals(1, rows.getAll().size());

        // A refused task that the tasks sync uploads later leaves no row behind.
        create(tasks, "Service pump 5", 4);
        sync(sync);
        // The new refused task adds a row, making two.
        assertEquals(2, rows.getAll().size());
        synchronized (server.getStore()) {
            server.getStore().get("user", 7).set("companies", "3:U,4:U");
        }
        sync(sync);
        assertNotNull(serverTask("Service pump 5"));
        // Uploading Service pump 5 removed its row, so only the row of the deleted task is left.
        assertEquals(1, rows.getAll().size());
    }

    /**
     * Item ids of the errors list's context menu, as choose passes them.
     */
    private static final int OPEN = 0, DELETE = 1, RESEND = 2;

    /** The errors list's long-press menu item on the row at this position. */
    private static void choose(SyncErrorsListActivity errors, int item, int position) throws Exception {
        // Only the position is set: the view is null and the id is 0, so the activity must act on
        // the position.
        final ContextMenu.ContextMenuInfo row = new AdapterView.AdapterContextMenuInfo(null, position, 0);
        // The override hands the row to the activity the way a long press would.
        errors.onContextItemSelected(new RoboMenuItem(item) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return row;
            }
        });
        AppStart.settle();
    }

    private static void sync(SynchronizationActivity sync) throws Exception {
        sync.findViewById(R.id.btn_sync).performClick();
        // The button runs the sync on a thread held in the private synchronizer field. Joining it
        // for up to 60 seconds lets the sync finish, and settle then runs what it posted to the
        // main thread.
        Field synchronizer = SynchronizationActivity.class.getDeclaredField("synchronizer");
        synchronizer.setAccessible(true);
        ((Thread) synchronizer.get(sync)).join(60000);
        AppStart.settle();
    }
}
