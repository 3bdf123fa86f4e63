/*
 * Exercises TaskManager against the app's real SQLite database under Robolectric, with no server
 * involved. setUp sets the context and saves user 5 and company 7 before populating the service
 * registry, then purges the databases so each test starts empty. newTask builds an unsaved task
 * for company 7 with one open resource, marked for sync with the UPDATE action; TaskQueriesTest
 * and WebProxiesTest reuse it. The test saves a task with a waypoint, reads it back, then edits it
 * while it still waits for sync and checks the SOAP envelope that gets queued.
 */
package com.dornevan.components.taskmanagement.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dornevan.components.taskmanagement.dos.OperationType;
import com.dornevan.components.taskmanagement.dos.PendingSynchronization;
import com.dornevan.components.taskmanagement.dos.Priority;
import com.dornevan.components.taskmanagement.dos.ResourceStatus;
import com.dornevan.components.taskmanagement.dos.SynchornizationType;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.managers.interfaces.IPendingSynchronizationManager;
import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.components.taskmanagement.ws.soap.TaskUpdateSOAPBuilder;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    private Application app;
    private TaskManager taskManager;

    /** What the application does at start: context, logged-in user, then the service registry. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextWrapper.setAppContext(app);
        ApplicationPreferences.getInstance(app).setUserId(5).setCompanyId(7).save();
        ServiceLocatorPopulator.populate();
        // Purged after populate, so rows from an earlier test cannot change counts such as the
        // final getTasksForCompany.
        ServiceLocatorPopulator.purgeDBs();
        taskManager = ServiceFactory.getInstance().getService(TaskManager.class, app);
    }

    /**
     * Owner 5 and company 7 match the preferences saved in setUp. The single resource is linked to
     * taskId and assigned to resourceUserId, and is the only resource the task starts with.
     */
    public static Task newTask(int taskId, int number, String description, int resourceUserId) {
        Task task = new Task();
        task.setTaskID(taskId);
        task.setTaskNumber(number);
        task.setCompanyId(7);
        task.setOwnerUserID(5);
        task.setDescription(description);
        task.setPriority(Priority.from(1));
        task.setTaskStatus(TaskStatus.from(TaskStatus.OPEN));
        task.setEnabled(true);
        task.setNeedsSync(true);
        task.setSynchronizationAction(SynchronizationAction.UPDATE);
        TaskResource resource = new TaskResource();
        resource.setUserId(resourceUserId);
        resource.setTaskId(taskId);
        resource.setTaskUserStatus(ResourceStatus.from(ResourceStatus.OPEN));
        task.getTaskResources().add(resource);
        return task;
    }

    @Test
    public void savesTaskWithResourcesAndQueuesPendingEnvelopeOnEdit() {
        Task task = newTask(0, 0, "Repair the pump", 9);
        TaskWayPointCoordinates waypoint = new TaskWayPointCoordinates();
        waypoint.setId(55);
        waypoint.setOperationType(OperationType.VISIT);
        waypoint.setLatitude("38.7101");
        waypoint.setLongitude("-9.1366");
        waypoint.setCountryAddress("Portugal");
        waypoint.setDigitalObjectLocalId("doc-1");
        task.getWaypointCoordinates().add(waypoint);
        // The save writes the new local id back into the same Task object, which the following
        // lines read.
        assertTrue(taskManager.insertOrUpdateTask(task, true, true));
        long localId = task.getTaskLocalID();
        assertTrue(localId > 0);
        // The database file exists after the first write, at the app's database path.
        assertTrue(app.getDatabasePath("task_management.db").exists());

        Task stored = taskManager.getTaskWithLocalID(localId);
        // Resources and waypoints are checked only after fillTaskData has run on the stored copy.
        taskManager.fillTaskData(stored, false);
        assertEquals("Repair the pump", stored.getDescription());
        assertEquals(TaskStatus.OPEN, stored.getTaskStatus().getCode());
        assertTrue(stored.isNeedsSync());
        assertEquals(1, stored.getTaskResources().size());
        assertEquals(9, stored.getTaskResources().get(0).getUserId());
        assertEquals("Portugal", stored.getWaypointCoordinates().get(0).getCountryAddress());
        assertEquals("doc-1", stored.getWaypointCoordinates().get(0).getDigitalObjectLocalId());

        // Editing a task that still waits for sync queues the stored copy as a masked envelope.
        task.setDescription("Repair the pump & valve");
        // A second save while needsSync is still set is what puts the pending envelope in the
        // queue.
        assertTrue(taskManager.insertOrUpdateTask(task, true, true));
        List<PendingSynchronization> pending = ServiceFactory.getInstance()
                .getService(IPendingSynchronizationManager.class, app).getPendingTasks();
        assertEquals(1, pending.size());
        PendingSynchronization queued = pending.get(0);
        assertEquals(SynchornizationType.TASK, queued.getType());
        // The queued item points to the task by its local id.
        assertEquals(task.getTaskLocalID(), queued.getWorkId2());
        String envelope = queued.getText();
        assertTrue(envelope, envelope.contains("UpdateTaskNormalized"));
        // The envelope holds the description from before the edit, showing it was built from the
        // stored copy before the overwrite.
        assertTrue(envelope, envelope.contains("<a:Description>Repair the pump</a:Description>"));
        assertTrue(envelope, envelope.contains(TaskUpdateSOAPBuilder.TOKEN_MASK));
        // The envelope carries the resource's user 9 from newTask.
        assertTrue(envelope, envelope.contains("<a:UserId>9</a:UserId>"));

        Task edited = taskManager.getTaskWithLocalID(task.getTaskLocalID());
        assertEquals("Repair the pump & valve", edited.getDescription());
        taskManager.fillTaskData(edited, false);
        // Waypoint id 55 survives both saves.
        assertEquals(55, edited.getWaypointCoordinates().get(0).getId()); // its waypoint id, saved twice
        // The count is still 1 for company 7, so the edit updated the existing row instead of
        // inserting a second one.
        assertEquals(1, taskManager.getTasksForCompany(7));
    }
}
