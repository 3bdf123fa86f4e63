package com.lorlarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListAdapter;
import android.widget.HeaderViewListAdapter;

import androidx.appcompat.app.AlertDialog;

import com.dornevan.components.taskmanagement.activities.TaskDetailActivity;
import com.dornevan.components.taskmanagement.activities.TaskEditActivity;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.adpaters.TodoListItemAdapter;
import com.dornevan.components.taskmanagement.docs.MyDocsUtils;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Priority;
import com.dornevan.components.taskmanagement.dos.ResourceStatus;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.components.taskmanagement.isync.accounts.GenericAccountService;
import com.dornevan.components.taskmanagement.isync.adapters.TasksSyncAdapter;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskTypeManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.TaskManagerTest;
import com.dornevan.components.taskmanagement.managers.interfaces.IPendingSynchronizationManager;
import com.dornevan.components.taskmanagement.managers.TaskStatusChangeHistoryManager;
import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The task jobs J7-J16 driven through the task list screen and the services the Application registers. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * Started per test in setUp and stopped in tearDown; tests that sync read its records of
     * uploaded tasks.
     */
    private StubServer server;
    private Application app;
    /**
     * Fetched after purgeDBs; tests save through it and read back what the screens stored.
     */
    private TaskManager tasks;

    /** Ana (user 7) is logged in to company 3; the task database starts empty. */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        app = RuntimeEnvironment.getApplication();
        // Only the URL, user and company are saved here; tests that need a user name and password,
        // such as the editor and archiving, add them.
        ApplicationPreferences.getInstance(app).setUrl(server.getUrl()).setUserId(7).setCompanyId(3).save();
        try {
            // WorkManager can be initialised only once per process; a later call throws
            // IllegalStateException, which is ignored so the test keeps the existing instance.
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        } catch (IllegalStateException alreadyInThisProcess) {
            // one per process
        }
        AppStart.setUpProviders(app);
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Empties the task databases so each test's counts, such as the three shown rows, start
        // from zero.
        ServiceLocatorPopulator.purgeDBs();
        tasks = ServiceFactory.getInstance().getService(TaskManager.class, app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Task save(String description, int company) {
        // TaskManagerTest.newTask builds the base task; the company and owner set here decide
        // which list shows it, and a rejected insert fails the test at once.
        Task task = TaskManagerTest.newTask(0, 0, description, 7);
        task.setCompanyId(company);
        task.setOwnerUserID(7);
        assertTrue(tasks.insertOrUpdateTask(task, true, true));
        return task;
    }

    private TodoTaskListActivity openList() throws Exception {
        // An explicit intent with no extras, unlike the menu's launcher intent used for the tips.
        TodoTaskListActivity list = Robolectric.buildActivity(TodoTaskListActivity.class,
                new Intent(app, TodoTaskListActivity.class)).setup().get();
        settle();
        return list;
    }

    /** A shorter AppStart.settle: lets the screen's background threads finish and post their results. */
    private static void settle() throws InterruptedException {
        // Eight rounds of 100 ms looper time and 100 ms real sleep give background threads about
        // 0.8 s of wall-clock time and run what they post meanwhile.
        for (int i = 0; i < 8; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Task> shown(TodoTaskListActivity list) throws Exception {
        // Reads the activity's private taskList by reflection; each call reads the field again, so
        // it reflects the list held at that moment.
        Field field = TodoTaskListActivity.class.getDeclaredField("taskList");
        field.setAccessible(true);
        return (List<Task>) field.get(list);
    }

    /**
     * Index of the first task with exactly this description in taskList, which is a data position;
     * callers that go through the ListView add the header count themselves.
     */
    private static int position(TodoTaskListActivity list, String description) throws Exception {
        List<Task> shown = shown(list);
        for (int i = 0; i < shown.size(); i++) {
            if (description.equals(shown.get(i).getDescription())) {
                return i;
            }
        }
        // Fails listing every shown task, so a missing row shows what the list held instead.
        throw new AssertionError(description + " not in " + shown);
    }

    @Test
    public void taskListShowsOnlyTheCurrentCompanysTasks() throws Exception {
        save("Install router", 3);
        save("Repair pump", 3);
        save("Pump station 3 maintenance", 4);
        Task visit = save("Visit Client Beta", 3);
        visit.setTaskStatus(TaskStatus.from(TaskStatus.SCHEDULE)); // a scheduled task's row has no first line
        // Saved again after the status change so the stored task is scheduled before the list
        // opens.
        assertTrue(tasks.insertOrUpdateTask(visit, true, true));
        TodoTaskListActivity list = openList();
        String screen = AppStart.screen(list);
        assertTrue(screen, screen.contains("Install router"));
        assertTrue(screen, screen.contains("Repair pump"));
        assertFalse(screen, screen.contains("Pump station"));
        // Three rows: the three company-3 tasks, with the company-4 task filtered out.
        assertEquals(3, shown(list).size());
        // position throws when the description is missing, so this call asserts that the scheduled
        // task is listed.
        position(list, "Visit Client Beta");
        android.widget.ListView rows = list.getTodoListViews();
        // getView with no recycled view binds every row, so any row type that fails to bind throws
        // here.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            rows.getAdapter().getView(i, null, rows); // each row as scrolling shows it
        }
    }

    @Test
    public void inlineStatusChangeIsStoredAndQueuedThenTheCommentIsWritten() throws Exception {
        // User 7 as an enabled, plannable user of company 3; the comment's user name checked at
        // the end comes from this record.
        PlannableUser ana = new PlannableUser();
        ana.setUserId(7);
        ana.setCompanyId(3);
        ana.setName("Ana Silva");
        ana.setPlannable(true);
        ana.setEnabled(true);
        ServiceFactory.getInstance().getService(IPlannableUserManager.class, app).add(ana);
        Task router = save("Install router", 3);
        TodoTaskListActivity list = openList();
        ListAdapter adapter = list.getTodoListViews().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        Task row = shown(list).get(position(list, "Install router"));
        ((TodoListItemAdapter) adapter).onValueChanged(ResourceStatus.from(ResourceStatus.ACCEPTED), row);
        settle();

        // Read back by local id, and fillTaskData is called before resources and comments are
        // read.
        Task stored = tasks.getTaskWithLocalID(router.getTaskLocalID());
        tasks.fillTaskData(stored, false);
        // The first resource's user status must now carry the ACCEPTED code.
        assertEquals(ResourceStatus.ACCEPTED, stored.getTaskResources().get(0).getTaskUserStatus().getCode());
        assertTrue(stored.isNeedsSync());
        assertEquals(1, ServiceFactory.getInstance().getService(IPendingSynchronizationManager.class, app)
                .getPendingTasks().size());
        // syncRequests counts the sync requests Robolectric recorded for this account and
        // authority; any positive count means one was asked for.
        assertTrue(ShadowContentResolver.getStatus(GenericAccountService.GetAccount(), "com.lorlarel.tasks").syncRequests > 0);

        // J12: the comment dialog that follows; the comment is stored with the task.
        AlertDialog comments = (AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.TextView) comments.findViewById(R.id.comment_text)).setText("Router installed");
        // settle after typing lets work the dialog posted run before the OK click.
        settle();
        comments.findViewById(R.id.ok_button).performClick();
        settle();
        // Read again because the copy above was filled before the comment existed.
        stored = tasks.getTaskWithLocalID(router.getTaskLocalID());
        tasks.fillTaskData(stored, false);
        assertEquals(1, stored.getResourcesComments().size());
        assertEquals("Router installed", stored.getResourcesComments().get(0).getText());
        assertEquals("Ana Silva", stored.getResourcesComments().get(0).getUserName());
    }

    /** J13 with the server data: carla (its owner, not a resource) closing task 3001 is asked for its required Installation checklist in MyDocs. */
    @Test
    public void closingTask3001AsksForItsChecklistAndNeedsTheAnswer() throws Exception {
        // The server's session and tasks for user 9, who owns task 3001 without being one of its
        // resources.
        serverTasksFor(9, "carla");
        // A package under the documents package's name with version code 11004 is installed on the
        // shadow package manager, so the close asks for the checklist rather than finding no app
        // to answer.
        android.content.pm.PackageInfo myDocs = new android.content.pm.PackageInfo();
        myDocs.packageName = MyDocsUtils.MY_DOCS_PACHAGE;
        myDocs.setLongVersionCode(11004);
        shadowOf(app.getPackageManager()).installPackage(myDocs);
        TodoTaskListActivity list = openList();
        ListAdapter adapter = list.getTodoListViews().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // Kept unwrapped so both close attempts below go through the same adapter.
        TodoListItemAdapter rows = (TodoListItemAdapter) adapter;
        AlertDialog ask = closeRouterTask(list, rows);
        assertEquals("The next document to respond to is:\n\t• Installation checklist",
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Respond", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // MyDocs answers without a document: refused, the task stays started; with one: the task closes with it.
        answer(list, ask, "{}");
        assertEquals(TaskStatus.STARTED, tasks.getTaskById(1).getTaskStatus().getCode());
        // The second attempt raises a new dialog; the answer with docGuid 9f1c must end up as one
        // of the closed task's documents.
        answer(list, closeRouterTask(list, rows), "{\"docGuid\":\"9f1c\",\"docRefNumber\":\"CHK-5002\"}");
        Task closed = tasks.getTaskById(1);
        tasks.fillTaskData(closed, false);
        assertEquals(TaskStatus.CLOSED, closed.getTaskStatus().getCode());
        assertTrue(closed.getTaskDocumentNormalizedList().toString(), closed.getTaskDocumentNormalizedList().stream()
                .anyMatch(document -> "9f1c".equals(document.getDocAnswerId())));
    }

    private AlertDialog closeRouterTask(TodoTaskListActivity list, TodoListItemAdapter rows) throws Exception {
        // Asks the adapter to move the row's task to CLOSED, then returns the latest dialog, the
        // one that close raised.
        rows.onValueChanged(TaskStatus.from(TaskStatus.CLOSED), shown(list).get(position(list, "Install router at Rua Augusta 10")));
        settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Respond, then MyDocs' answer comes back to the list, as Android returns it. */
    private static void answer(TodoTaskListActivity list, AlertDialog ask, String document) throws Exception {
        // Respond starts the documents app; idling the looper lets the click's posted work start
        // it.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started, myDocs = null;
        // Drains every started intent and keeps the last one aimed at the documents package;
        // receiveResult then returns RESULT_OK with the answer as the only element of a "result"
        // String array.
        while ((started = shadowOf(list).getNextStartedActivity()) != null) {
            if (MyDocsUtils.MY_DOCS_PACHAGE.equals(started.getComponent().getPackageName())) myDocs = started;
        }
        shadowOf(list).receiveResult(myDocs, Activity.RESULT_OK, new Intent().putExtra("result", new String[]{document}));
        settle();
    }

    @Test
    public void newTaskFromThePlusButtonIsSavedAndQueued() throws Exception {
        // The editor offers the current company's types: ana's companies come from the server.
        ApplicationPreferences.getInstance(app).setUserName("ana").setPassword("ana123").save();
        // Type 1 of company 3, enabled, so the editor offers it for the new task; the upload check
        // at the end expects type 1.
        TaskType installation = new TaskType();
        installation.setTaskTypeId(1);
        installation.setCompanyId(3);
        installation.setDescription("Installation");
        installation.setPriority(Priority.from(1));
        installation.setEstimatedTime(120); // the new task's finish: two hours after its start
        installation.setEnabled(true);
        ServiceFactory.getInstance().getService(ITaskTypeManager.class, app).add(installation);
        TodoTaskListActivity list = openList();
        // The plus button only starts the editor; the editor is built from the intent the list
        // started, so it gets the list's extras.
        list.findViewById(R.id.btn_add).performClick();
        Activity editor = Robolectric.buildActivity(TaskEditActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        ((android.widget.EditText) editor.findViewById(R.id.task_decription)).setText("Install modem");
        // settle after Save lets the editor's background save finish before its state is checked.
        editor.findViewById(R.id.btn_save).performClick();
        settle();

        // isFinishing shows the save was accepted; otherwise the editor's screen text is the
        // failure message.
        assertTrue(AppStart.screen(editor), editor.isFinishing());
        // A newly opened list, first row: the only task in this test's database.
        Task stored = shown(openList()).get(0);
        assertEquals("Install modem", stored.getDescription());
        assertTrue(stored.isNeedsSync());
        assertTrue(ShadowContentResolver.getStatus(GenericAccountService.GetAccount(), "com.lorlarel.tasks").syncRequests > 0);

        // The tasks sync it asks for (on Wi-Fi, as the settings want) sends it to the server.
        AppStart.onWifi(app);
        // SyncResult collects the adapter's errors; toDebugString explains a failure.
        android.content.SyncResult result = new android.content.SyncResult();
        // Runs the adapter in this thread with the account, empty extras, the tasks authority and
        // a null provider client.
        new TasksSyncAdapter(app, true).onPerformSync(GenericAccountService.GetAccount(), new android.os.Bundle(),
                "com.lorlarel.tasks", null, result);
        assertFalse(result.toDebugString(), result.hasError());
        // The stub records each uploaded task; the first carries the typed description and the
        // Installation type's id.
        assertEquals("Install modem", server.getUpdatedTasks().get(0).s("description"));
        assertEquals(1, server.getUpdatedTasks().get(0).i("type"));
    }

    @Test
    public void detailActionOpensTheTaskDetailScreen() throws Exception {
        save("Install router", 3);
        save("Repair pump", 3);
        TodoTaskListActivity list = openList();
        // toDetail takes the data position and starts the detail screen, whose intent is built
        // next.
        list.toDetail(position(list, "Repair pump"));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(TaskDetailActivity.class, next).setup().get();
        settle();
        String screen = AppStart.screen(detail);
        assertTrue(screen, screen.contains("Repair pump"));
        // A newly saved task shows as Open.
        assertTrue(screen, screen.contains("State: Open"));
        assertTrue(screen, screen.contains("[text] 1\n")); // the resource without a photo shows its position
    }

    /** J8: the row's long-press menu, Archive, For my user: that task alone is archived for ana and leaves the list. */
    @Test
    public void archivingForMyUserFromTheRowMenuArchivesThatTask() throws Exception {
        ApplicationPreferences.getInstance(app).setUserName("ana").setPassword("ana123").save(); // ana edits in company 3
        save("Install router", 3);
        save("Repair pump", 3);
        TodoTaskListActivity list = openList();
        android.widget.ListView rows = list.getTodoListViews();
        // The listener's position counts header views, so the data index from position() is
        // shifted by the header count; no row view is passed.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position(list, "Repair pump") + rows.getHeaderViewsCount(), 0);
        // The quick-action menu is a platform android.app.AlertDialog and the archive dialog an
        // AppCompat one, hence the two casts.
        choose(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), app.getString(R.string.quick_action_item_archive));
        AlertDialog archive = (AlertDialog) ShadowDialog.getLatestDialog();
        choose(archive.getListView(), app.getString(R.string.for_my_user));
        // The positive button confirms the For my user choice; settle lets the archive and the
        // list refresh finish.
        archive.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        // Both tasks stay owned by user 7 and neither is archived outright; only the chosen one
        // has archived-for-user TRUE, and the other has null, not FALSE.
        List<Task> stored = tasks.getTasksWhereUserIsOwner(7);
        assertEquals(stored.toString(), 2, stored.size());
        for (Task task : stored) {
            assertFalse(task.isArchived());
            assertEquals(task.getDescription(), "Repair pump".equals(task.getDescription()) ? Boolean.TRUE : null, task.getArchivedForUser());
        }
        // The list now holds one row, and position confirms it is the task that was not archived.
        assertEquals(1, shown(list).size());
        position(list, "Install router");

        // The archive store keeps a task per user: a second user archives the same task as well.
        com.dornevan.components.taskmanagement.managers.interfaces.IArchivedTaskManager archived = ServiceFactory.getInstance()
                .getService(com.dornevan.components.taskmanagement.managers.interfaces.IArchivedTaskManager.class, app);
        // The first listed task is archived for user 7 and then for user 8; both calls must return
        // true.
        assertTrue(archived.addArchivedTask(7, stored.get(0).getTaskLocalID()));
        assertTrue(archived.addArchivedTask(8, stored.get(0).getTaskLocalID()));
    }

    /** Clicks the dialog list's item with this text, as a tap on it does. */
    /** The user logged in to company 3 with the team and the tasks the server gives them, as the syncs bring them down. */
    private void serverTasksFor(int userId, String login) throws Exception {
        // Logs the user in to company 3, then syncs the team and after it the tasks, each through
        // its own adapter and authority.
        UserStatesJobsTest.loggedIn(app, server, userId, login, 3);
        UserStatesJobsTest.sync(new com.dornevan.components.taskmanagement.isync.adapters.PlannableUsersSyncAdapter(app, true), "com.lorlarel.plannableusers");
        UserStatesJobsTest.sync(new TasksSyncAdapter(app, true), "com.lorlarel.tasks");
    }

    /**
     * Builds each item's view fresh from the adapter and compares its text exactly: the item
     * itself if it is a TextView, otherwise its text1 child. Clicks the first match and settles;
     * with no match it fails with the text that was wanted.
     */
    private static void choose(android.widget.ListView items, String text) throws Exception {
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            android.view.View item = items.getAdapter().getView(i, null, items);
            android.widget.TextView shown = item instanceof android.widget.TextView ? (android.widget.TextView) item : item.findViewById(android.R.id.text1);
            if (text.equals(shown.getText().toString())) {
                items.performItemClick(item, i, items.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    /** J14: ana's task 3001 from the server lists its depot and waypoint, and navigating to the waypoint targets its coordinates. */
    @Test
    public void task3001LocationsShowTheDepotAndWaypointAndNavigateToIt() throws Exception {
        // The task sync brings task 3001; the geo-object sync after it stores the depot and
        // waypoint the Locations page names.
        serverTasksFor(7, "ana");
        UserStatesJobsTest.sync(new com.dornevan.components.taskmanagement.isync.adapters.GeoObjectsSyncAdapter(app, true), "com.lorlarel.geoobjects");
        TodoTaskListActivity list = openList();
        int router = position(list, "Install router at Rua Augusta 10");
        list.toDetail(router);
        // Built from the intent toDetail started, so it opens task 3001.
        Activity detail = Robolectric.buildActivity(TaskDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle();
        ((androidx.viewpager.widget.ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(3); // the Locations page
        settle();
        String screen = AppStart.screen(detail);
        assertTrue(screen, screen.contains("Lisbon depot"));
        assertTrue(screen, screen.contains("Office entrance"));
        androidx.recyclerview.widget.RecyclerView places = detail.findViewById(R.id.task_operation_locals_recycler);
        android.graphics.drawable.Drawable depotPhoto = null;
        for (int i = 0; i < places.getChildCount(); i++) { // the depot is an area: its row shows the area's photo
            if (((android.widget.TextView) places.getChildAt(i).findViewById(R.id.title)).getText().toString().contains("Lisbon depot")) {
                depotPhoto = ((android.widget.ImageView) places.getChildAt(i).findViewById(R.id.image)).getDrawable();
            }
        }
        // A null drawable would mean the area's photo was not loaded into the row.
        org.junit.Assert.assertNotNull(depotPhoto);

        // Long press on the row, "Navigate", then the waypoint among the task's places.
        android.widget.ListView rows = list.getTodoListViews();
        // The same header shift as in the archive test, applied to task 3001's row.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, router + rows.getHeaderViewsCount(), 0);
        choose(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), app.getString(R.string.quick_action_item_nav));
        choose(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "Office entrance");
        Intent navigation = shadowOf(list).getNextStartedActivity();
        // The navigation URI carries the waypoint's latitude and longitude from the synced data.
        assertEquals("google.navigation:q=38.7101,-9.1366", navigation.getData().toString());

        // The map's menu for a client with an e-mail address and no phone: Navigate targets its
        // coordinates and E-mail writes to it.
        com.qmxgeoobjects.contract.dal.GeoObjectShort client = new com.qmxgeoobjects.contract.dal.GeoObjectShort(40, "Client Alfa");
        client.setLatitude(38.7369);
        client.setLongitude(-9.1427);
        client.setEmail("alfa@client.example");
        // A client with an e-mail address and no phone; the menu must offer Navigate and E-mail.
        list.showGeoObjectMenu(client);
        choose(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), app.getString(R.string.quick_action_item_nav));
        assertEquals("google.navigation:q=38.7369,-9.1427", shadowOf(list).getNextStartedActivity().getData().toString());
        // The menu is opened again so the second choice comes from a fresh menu.
        list.showGeoObjectMenu(client);
        choose(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), app.getString(R.string.quick_action_item_email));
        Intent mail = shadowOf(list).getNextStartedActivity();
        // The address goes into EXTRA_EMAIL as a one-element array.
        assertEquals(Arrays.asList("alfa@client.example"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
    }

    /** J15: the drawer's calendar lists ana's tasks of today from the server; its switch broadcast turns each row to the task's next resource. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h1000dp") // a phone tall enough to show the day's rows under the month
    public void calendarFromTheDrawerListsTodaysTasksAndTurnsTheirResources() throws Exception {
        serverTasksFor(7, "ana");
        TodoTaskListActivity list = openList();
        ((android.widget.ListView) list.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
        settle();
        String screen = AppStart.screen(list);
        assertTrue(screen, screen.contains("Tasks for " + java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(new java.util.Date())));
        assertTrue(screen, screen.contains("#3001 - Install router at Rua Augusta 10\n"));
        assertTrue(screen, screen.contains("#3002 - Repair air conditioning unit\n"));
        assertFalse(screen, screen.contains("#3004"));

        // 3002's row names one of its two resources; the next switch broadcast (every 5 s) turns it to the other.
        String before = resourceShown(list, "#3002 - Repair air conditioning unit");
        Thread.sleep(4000); // the rows time their switches by the wall clock
        // After 4 s of real time, 5 s of looper time pass the next 5-second switch on both clocks.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        String after = resourceShown(list, "#3002 - Repair air conditioning unit");
        // Compared as sets so either starting name passes; the two readings must differ and be
        // exactly those two names.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Ana Silva", "Bruno Costa")), new java.util.HashSet<>(Arrays.asList(before, after)));

        // Redrawing the day's rows reuses them: each row keeps one holder listening for the broadcasts.
        android.widget.ListView rows = list.findViewById(R.id.tasks);
        // Forces every row to rebind, the case where a new holder per bind would register another
        // receiver.
        rows.invalidateViews();
        settle();
        // Distinct CalendarItemListHolder receivers registered with the app must equal the data
        // rows (count minus headers and footers); extra holders from the rebind would raise the
        // count.
        assertEquals(rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount(), shadowOf(app).getRegisteredReceivers().stream().map(r -> r.broadcastReceiver)
                .filter(r -> r instanceof com.dornevan.calendar.adapter.CalendarItemListHolder).distinct().count());
    }

    /** The name in the row's text switcher (Robolectric's switcher shows one child but keeps the name last given in the other). */
    private static String resourceShown(TodoTaskListActivity list, String title) {
        android.widget.ListView rows = list.findViewById(R.id.tasks);
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View row = rows.getChildAt(i);
            android.widget.TextView shown = row.findViewById(R.id.calListTitle);
            if (shown != null && title.equals(shown.getText().toString())) {
                android.widget.TextSwitcher names = row.findViewById(R.id.calListTextSwitcher);
                // getNextView reads the switcher's other child, which holds the last name given
                // under Robolectric.
                return ((android.widget.TextView) names.getNextView()).getText().toString();
            }
        }
        throw new AssertionError("no row " + title + " in\n" + AppStart.screen(list));
    }

    @Test
    public void statisticsCountClosedTasksOfTodayAndTheRadarOpens() throws Exception {
        TaskStatusChangeHistoryManager history = new TaskStatusChangeHistoryManager(app); // as StatisticsFragment does
        // Epoch seconds, the unit setActionDateAsEpoch receives through change().
        long now = System.currentTimeMillis() / 1000;
        // Three changes today and one 259200 s (3 * 86400) earlier; two of today's changes are
        // CLOSED.
        history.insertTaskStatusChangeHistory(Arrays.asList(
                change(1, TaskStatus.CLOSED, now), change(2, TaskStatus.CLOSED, now),
                change(3, TaskStatus.OPEN, now), change(4, TaskStatus.CLOSED, now - 3 * 86400)));
        // A day period for company 3 and status CLOSED: index 0 counts today's two closed changes,
        // and index 1 must be 0.
        int[] day = history.getCountsFromPeriod(TaskStatusChangeHistory.TaskStatusChangePeriod.DAY, 3, TaskStatus.CLOSED);
        assertEquals(2, day[0]);
        assertEquals(0, day[1]);

        // The left drawer's statistics, then the radar: without Google's map it says so.
        TodoTaskListActivity list = openList();
        android.widget.ListView drawer = list.findViewById(R.id.left_drawer);
        // Drawer item 4 opens the statistics and item 5 the radar, each followed by settle.
        drawer.performItemClick(null, 4, 4);
        settle();
        drawer.performItemClick(null, 5, 5);
        settle();
        // The latest dialog is the radar's: with no map available it shows cannot_load_map_msg.
        android.app.Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.cannot_load_map_msg),
                ((android.widget.TextView) message.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * A history row for company 3 and user 7; the status char becomes a TaskStatus through
     * TaskStatus.from, and the epoch is in seconds.
     */
    private static TaskStatusChangeHistory change(int taskId, char status, long epoch) {
        TaskStatusChangeHistory change = new TaskStatusChangeHistory();
        change.setTaskId(taskId);
        change.setCompanyId(3);
        change.setActionUserId(7);
        change.setStatus(TaskStatus.from(status));
        change.setActionDateAsEpoch(epoch);
        return change;
    }
}
