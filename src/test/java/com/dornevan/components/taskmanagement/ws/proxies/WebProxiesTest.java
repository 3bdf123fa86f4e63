/*
 * Drives the app's web proxies against the in-process stub server, logged in as carla for company
 * 3. startServer starts the server, points the saved preferences at it and then populates the
 * service registry. setUp uses the shared data.xml, and a test can stop that server and start
 * another with its own data. The tests cover token login with right and wrong passwords, task
 * download parsing, creating a task over SOAP and its refusal with a stale token, users downloaded
 * over several requests, and a document download that logs in again after a 403.
 */
package com.dornevan.components.taskmanagement.ws.proxies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.ws.TaskSetWebServiceResult;
import com.dornevan.components.taskmanagement.managers.TaskManagerTest;
import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.dal.QuatenusToken;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.readers.QuatenusTokenReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The app's own proxies against the replacement web server of stubs/server, started in-process. */
@RunWith(RobolectricTestRunner.class)
public class WebProxiesTest {

    private StubServer server;
    private Application app;
    private ApplicationPreferences prefs;

    /**
     * The server starts first because its URL goes into the preferences. Those are saved before
     * populate, so the registered services see carla's settings.
     */
    private void startServer(Path data) throws Exception {
        server = StubServer.start(data, 0, 0);
        app = RuntimeEnvironment.getApplication();
        ApplicationContextWrapper.setAppContext(app);
        prefs = ApplicationPreferences.getInstance(app);
        prefs.setUrl(server.getUrl()).setUserName("carla").setPassword("carla123").setCompanyId(3).save();
        ServiceLocatorPopulator.populate();
    }

    @Before
    public void setUp() throws Exception {
        startServer(Paths.get("stubs/server/data.xml"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tokenIsReadOnlyWithTheRightPassword() {
        // A successful read stores the token in the preferences, where getBestToken finds it.
        assertTrue(new QuatenusTokenReader().read(app, prefs, true));
        assertTrue(prefs.getBestToken().isValid());
        assertEquals(9, prefs.getBestToken().getUserId());

        prefs.setPassword("wrong");
        // This overload fills the given token object, so a refusal can be checked on it, including
        // its error message.
        QuatenusToken refused = new QuatenusToken();
        assertFalse(new QuatenusTokenReader().read(app, prefs, refused, true));
        assertFalse(refused.isValid());
        assertFalse(refused.getErrorMessage().isEmpty());
    }

    @Test
    public void tasksDownloadIsParsedWithResources() {
        assertTrue(new QuatenusTokenReader().read(app, prefs, true));
        List<Task> tasks = new ArrayList<>();
        // load adds the parsed tasks to the list passed in.
        new TaskWebProxy(3, "1,2", 0).load(app, prefs, tasks, null);

        assertEquals(2, tasks.size());
        // The two tasks can come back in either order, so the repair task is picked by its ID.
        Task repair = tasks.get(0).getTaskID() == 2 ? tasks.get(0) : tasks.get(1);
        assertEquals(3002, repair.getTaskNumber());
        assertEquals("Repair air conditioning unit", repair.getDescription());
        assertEquals(2, repair.getTaskResources().size());
        List<Integer> users = new ArrayList<>();
        for (TaskResource resource : repair.getTaskResources()) {
            users.add(resource.getUserId());
        }
        // Both resources arrive, assigned to users 7 and 8.
        assertTrue(users.contains(7) && users.contains(8));
    }

    @Test
    public void soapUpdateCreatesTheTaskOnTheServer() {
        assertTrue(new QuatenusTokenReader().read(app, prefs, true));
        // Task id 0, so the server assigns one. The check below reads it from the result.
        Task task = TaskManagerTest.newTask(0, 0, "Check the boiler", 7);
        task.setCompanyId(3);
        task.setTaskTypeID(2);
        TaskSetWebServiceResult result = new TaskSetWebServiceResult();
        QuatenusWSUtils.OnWebServiceResultError listener = new QuatenusWSUtils.OnWebServiceResultError();

        // updateTask returns true even when the server refuses the update, as the stale-token case
        // shows. Success is therefore read from the result.
        assertTrue(new TaskSetWebProxy().updateTask(app, prefs, null, task, result, listener));
        assertTrue(result.isSuccess());
        assertTrue(result.getAssignedTaskID() > 0);
        assertEquals("Check the boiler", server.getTask(result.getAssignedTaskID()).s("description"));

        // A stale token is refused with a SOAP fault rather than applied.
        prefs.setUserToken(app, new QuatenusToken("stale", 9));
        assertTrue(new TaskSetWebProxy().updateTask(app, prefs, null, task, result, listener));
        assertFalse(result.isSuccess());
    }

    @Test
    public void plannableUsersArriveOverSeveralPages() throws Exception {
        // The shared server is stopped before another starts with the generated data.
        server.stop();
        StringBuilder data = new StringBuilder("<data><company id=\"3\" code=\"ACME\" name=\"Acme\"/>"
                + "<user id=\"9\" login=\"carla\" password=\"carla123\" name=\"Carla\" companies=\"3:M\" plannable=\"true\"/>");
        // Users 100 to 1298 make 1199, which with carla gives the 1200 expected below.
        for (int id = 100; id < 1299; id++) {
            data.append("<user id=\"").append(id).append("\" login=\"u").append(id).append("\" password=\"p\" name=\"User ")
                    .append(id).append("\" companies=\"3:U\" plannable=\"true\"/>");
        }
        Path file = Files.createTempFile("users", ".xml");
        Files.write(file, data.append("</data>").toString().getBytes(StandardCharsets.UTF_8));
        startServer(file);
        prefs.setUrl(server.getUrl()).save();
        assertTrue(new QuatenusTokenReader().read(app, prefs, true));

        List<PlannableUser> users = new ArrayList<>();
        assertTrue(new PlannableUserWebProxy(3, 0).load(app, prefs, users, null));
        assertEquals(1200, users.size());
        // The 1200 users took three GetPlanUsersToSynchronize requests.
        assertEquals(3, server.getRequestLog().stream().filter(r -> r.contains("GetPlanUsersToSynchronize")).count());
    }

    @Test
    public void documentDownloadLogsInAgainAfter403() throws Exception {
        // The expired token makes the server answer 403, which triggers the new login.
        prefs.setUserToken(app, new QuatenusToken("expired", 9));
        // Background work of AsyncTask runs at once on the calling thread, so it finishes before
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        QuatenusWSUtils.OnWebServiceResultError listener = new QuatenusWSUtils.OnWebServiceResultError();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FileManager.getInstance().launchFile(activity, "gate-code.txt", 15, 202, new ProgressDialog(activity), listener);
        // Idling the main looper delivers the results the download posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(listener.getError(), listener.isSuccess());
        // The file is saved under external storage in qmx/digitaldocs, under the name given to
        // launchFile.
        File file = new File(Environment.getExternalStorageDirectory(), "qmx/digitaldocs/gate-code.txt");
        assertEquals("Gate code: 4711", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(prefs.getBestToken().isValid());
        // The expired token was replaced by the new login.
        assertFalse("expired".equals(prefs.getBestToken().getToken()));
        // After the download, the file is opened with a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
