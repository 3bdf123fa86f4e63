/*
 * Runs the task sync adapter's onPerformSync directly, as the sync framework would after a login,
 * against an in-process stub server loaded from stubs/server/data.xml. Each test starts the
 * server, clears the saved preferences, puts the phone on Wi-Fi and logs in as ana, and stops the
 * server afterwards. The test checks the first download through SQL counts on the app's own
 * database, then shows that a locally set audio file name survives a server-side change to the
 * task, and finally that a local edit marked for sync reaches the server and clears its flag.
 */
package com.dornevan.components.taskmanagement.isync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentManager;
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

/** J27: the sync adapters, run as the framework runs them after a login, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdaptersTest {

    private StubServer server;
    /**
     * The account handed to every sync, built from the same name and type constants the app uses.
     */
    private final Account account = new Account(SyncConstants.ACCOUNT_NAME, SyncConstants.ACCOUNT_TYPE);

    @Before
    public void setUp() throws Exception {
        // Started before the login, because the login is pointed at this server's URL.
        server = StubServer.start(Paths.get("stubs/server/data.xml"), 0, 0);
        // Cleared before logging in, so settings saved by an earlier test in the same JVM don't
        // carry into this session.
        ApplicationPreferences.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        AppStartAccess.onWifi(RuntimeEnvironment.getApplication());
        AppStartAccess.launchAndLogin(server.getUrl(), "ana", "ana123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Uses a fresh SyncResult for each call, an empty extras Bundle and a null provider client.
     * Callers read hasError and toDebugString from the returned result.
     */
    private SyncResult sync(AbstractThreadedSyncAdapter adapter, String authority) {
        SyncResult result = new SyncResult();
        adapter.onPerformSync(account, new Bundle(), authority, null, result);
        return result;
    }

    /**
     * Intended for count(*) queries. These always yield exactly one row, so moveToFirst succeeds
     * and column 0 holds the count.
     */
    private int count(String sql) {
        // The app's own connection to task_management.db (one per process, kept by its BaseDB).
        SQLiteDatabase db = ((SQLiteOpenHelper) ServiceFactory.getInstance()
                .getService(TaskManager.class, RuntimeEnvironment.getApplication()).getBaseDB()).getWritableDatabase();
        // Only the cursor is closed. The database connection belongs to the app and stays open for
        // its later calls.
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void tasksAreDownloadedAndALocalEditReachesTheServer() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SyncResult result = sync(new TasksSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_TASKS);
        // The debug string is the assertion message, so a failure shows the sync's statistics.
        assertFalse(result.toDebugString(), result.hasError());
        // ana's tasks of company 3 in the window (1, 2, 4; not 3), with their resources and task 1's two comments
        assertEquals(3, count("select count(*) from tasks where company_id = 3 and task_id in (1, 2, 4)"));
        assertEquals(0, count("select count(*) from tasks where task_id = 3"));
        assertEquals(2, count("select count(*) from task_resource_comments where task_id = 1"));
        assertEquals(1, count("select count(*) from task_resource where task_id = 1"));
        assertEquals(1, count("select count(*) from task_document_normalized where doc_ref_number = 'CHK-5001'"));
        // A positive last-download date shows that the sync recorded a completed download for
        // company 3.
        assertTrue(ServiceFactory.getInstance().getService(ISyncDB.class, app).getSyncData(3).getLastTasksDownloadSyncDate() > 0);

        // A comment with a locally recorded audio note keeps it when the server changes the task.
        TaskManager tasks = ServiceFactory.getInstance().getService(TaskManager.class, app);
        TaskResourceCommentManager comments = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, app);
        // Takes the first stored comment of task 1, looked up through the task's local id.
        TaskResourceComment recorded = comments.getCommentsOfTaskWithID(tasks.getTaskById(1).getTaskLocalID()).get(0);
        recorded.setAudioCommentFileName("note.3gp");
        assertTrue(comments.updateComment(recorded));
        // The store is locked while changing it, because the server reads it on its own threads.
        // Setting actionDate one past the store's current time makes task 1 count as changed on
        // the server for the next download.
        synchronized (server.getStore()) {
            server.getTask(1).set("actionDate", server.getStore().now() + 1);
        }
        sync(new TasksSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_TASKS);
        String audio = null;
        // The comment is found again by its comment ID, not by position, since the list was
        // rewritten by the sync.
        for (TaskResourceComment c : comments.getCommentsOfTaskWithID(tasks.getTaskById(1).getTaskLocalID())) {
            if (c.getCommentID() == recorded.getCommentID()) {
                audio = c.getAudioCommentFileName();
            }
        }
        assertEquals("note.3gp", audio);

        // The user edits task 1 as the editor saves it; the next sync sends it.
        Task task = tasks.getTaskById(1);
        tasks.fillTaskData(task, false);
        assertEquals("Install router at Rua Augusta 10", task.getDescription());
        task.setDescription("Install router and modem");
        // Marks the task for upload. The next sync sends only tasks with this flag set.
        task.setNeedsSync(true);
        assertTrue(tasks.insertOrUpdateTask(task, true, true));
        result = sync(new TasksSyncAdapter(app, true), SyncConstants.CONTENT_AUTHORITY_TASKS);
        assertFalse(result.toDebugString(), result.hasError());
        assertEquals("Install router and modem", server.getTask(1).s("description"));
        // Exactly one update arrived, so the unchanged tasks 2 and 4 were not sent.
        assertEquals(1, server.getUpdatedTasks().size());
        // The flag is cleared once the server has accepted the upload.
        assertFalse(tasks.getTaskById(1).isNeedsSync());
    }
}
