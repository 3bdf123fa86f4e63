/*
 * Checks TaskManager's list queries and the per-user archive manager against four tasks saved in
 * setUp. Number 1 is open, 2 is archived, 3 is archived for the user and assigned to resource user
 * 11, and 4 belongs to company 8. Each test starts with user 5, company 7 and purged databases.
 * numbers reduces each result to its task numbers, so expectations read as lists in ascending
 * task-number order.
 */
package com.dornevan.components.taskmanagement.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dornevan.components.taskmanagement.db.QueryFilter;
import com.dornevan.components.taskmanagement.db.TaskDB;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.managers.interfaces.IArchivedTaskManager;
import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskQueriesTest {

    /**
     * Shared by every test and never added to.
     */
    private static final ArrayList<QueryFilter> NO_FILTERS = new ArrayList<>();
    private Application app;
    private TaskManager taskManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ApplicationContextWrapper.setAppContext(app);
        ApplicationPreferences.getInstance(app).setUserId(5).setCompanyId(7).save();
        ServiceLocatorPopulator.populate();
        ServiceLocatorPopulator.purgeDBs();
        taskManager = ServiceFactory.getInstance().getService(TaskManager.class, app);

        // Arguments are the task id, task number, description and resource user. Tasks 1, 2 and 4
        // go to user 9, and task 3 goes to user 11.
        Task open = TaskManagerTest.newTask(101, 1, "Repair the pump", 9);
        Task archived = TaskManagerTest.newTask(102, 2, "Old inspection", 9);
        archived.setArchived(true);
        Task archivedForMe = TaskManagerTest.newTask(103, 3, "Replace valve", 11);
        archivedForMe.setArchivedForUser(true);
        Task otherCompany = TaskManagerTest.newTask(104, 4, "Repair the pump", 9);
        // Moving this task to company 8 keeps it out of every company-7 query, even though its
        // description matches the open task.
        otherCompany.setCompanyId(8);
        for (Task task : new Task[]{open, archived, archivedForMe, otherCompany}) {
            taskManager.insertOrUpdateServerTask(task);
        }
    }

    private static List<Integer> numbers(List<Task> tasks) {
        List<Integer> numbers = new ArrayList<>();
        for (Task task : tasks) {
            numbers.add(task.getTaskNumber());
        }
        return numbers;
    }

    /**
     * Queries as user 5 in company 7 and sorts by task number, ascending.
     */
    private List<Task> companyTasks(boolean withArchived, ArrayList<QueryFilter> filters, String search) {
        return taskManager.getTasksForUserAndCompany(5, 7, 0, 0, withArchived,
                TaskDB.TaskColumns.TASK_NUMBER, "asc", filters, search);
    }

    @Test
    public void archivedTasksAreHiddenUnlessAsked() {
        // Only task 1 remains when archived tasks are excluded. Task 2 is hidden by its archived
        // flag and task 3 by its archived-for-user flag.
        assertEquals(List.of(1), numbers(companyTasks(false, NO_FILTERS, "")));
        assertEquals(List.of(1, 2, 3), numbers(companyTasks(true, NO_FILTERS, "")));
        assertEquals(List.of(1, 2, 3), numbers(taskManager.getTasksForCompany(5, 7, 0, 0, true,
                TaskDB.TaskColumns.TASK_NUMBER, "asc", NO_FILTERS, null)));
    }

    @Test
    public void searchAndResourceFiltersNarrowTheList() {
        // The upper-case "VALVE" matches "Replace valve", so the search ignores case.
        assertEquals(List.of(3), numbers(companyTasks(true, NO_FILTERS, "VALVE")));
        ArrayList<QueryFilter> onlyUser11 = new ArrayList<>();
        // The filter value is passed as text, even though the column holds user ids.
        onlyUser11.add(new QueryFilter(TaskDB.TaskColumns.USER_ID, "11"));
        assertEquals(List.of(3), numbers(companyTasks(true, onlyUser11, "")));
        // As resource user 9 this returns tasks 1 and 2. Task 3 belongs to user 11 and task 4 to
        // company 8. With the paging arguments 0 and -1, every match is returned.
        assertEquals(List.of(1, 2), numbers(taskManager.getTasksForUserAndCompanyAsResource(9, 7, 0, 0, true,
                0, -1, TaskDB.TaskColumns.TASK_NUMBER, "asc", NO_FILTERS, "")));
        // Paging: one row from the second.
        assertEquals(List.of(2), numbers(taskManager.getTasksForUserAndCompany(5, 7, 0, 0, true,
                1, 1, TaskDB.TaskColumns.TASK_NUMBER, "asc", NO_FILTERS, "")));
    }

    @Test
    public void archivingForOneUserIsKeptPerUser() {
        // Archiving per user is kept by this manager, separately from the flags set on the tasks
        // in setUp.
        IArchivedTaskManager archivedTasks = ServiceFactory.getInstance().getService(IArchivedTaskManager.class, app);
        assertTrue(archivedTasks.addArchivedTask(5, 101));
        assertTrue(archivedTasks.isArchivedTaskByUserId(5, 101));
        // The archive entry applies to user 5 only. User 9 still sees task 101 as not archived.
        assertFalse(archivedTasks.isArchivedTaskByUserId(9, 101));
        assertTrue(archivedTasks.deleteArchivedTask(5, 101));
        assertFalse(archivedTasks.isArchivedTaskByUserId(5, 101));
    }
}
