/*
 * Keeps the device's store of tasks: it reads tasks from TaskDB, attaches their type, resources,
 * comments, geo areas, geo entities, waypoints, document configurations and documents plus a field
 * engine, and writes or deletes a task together with those components through managers fetched
 * from ServiceFactory. Query methods turn a zero start or due date into the start or end of today
 * in epoch seconds, query TaskDB, then run fillTaskData on each result. Both save paths remove the
 * stored row and its components before inserting a new row; the task takes the local id the insert
 * returns, components are re-added under it and pending synchronization records are re-pointed
 * from the old local id to the new one. Local saves also queue a SOAP update for a stored task
 * still flagged as needing sync, while server saves replace a task by its server id. TaskDB and
 * the task type, stamp and comment managers are fetched lazily and cached in fields.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;
import android.util.Log;

import com.dornevan.components.taskmanagement.db.QueryFilter;
import com.dornevan.components.taskmanagement.db.TaskDB;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
import com.dornevan.components.taskmanagement.dos.PendingSynchronization;
import com.dornevan.components.taskmanagement.dos.SynchornizationType;
import com.dornevan.components.taskmanagement.dos.SynchronizationAction;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskAction;
import com.dornevan.components.taskmanagement.dos.TaskResourceComment;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.components.taskmanagement.engine.OwnerManageableFieldEngine;
import com.dornevan.components.taskmanagement.engine.ResourceManageableFieldEngine;
import com.dornevan.components.taskmanagement.managers.interfaces.IAudioCommentsManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPendingSynchronizationManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoAreaManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoEntityManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskResourceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskTypeManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskWayPointCoordinatesManager;
import com.dornevan.components.taskmanagement.ws.soap.TaskUpdateSOAPBuilder;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Extends AbstractManager, to which getBaseDB hands the same TaskDB instance used here.
 */
public class TaskManager extends AbstractManager<Task> {

    /**
     * Stays null until getTaskDB first runs, so code reads it through that getter.
     */
    private TaskDB taskDB;
    /**
     * Filled lazily by getTaskTypeManager; fillTaskData uses it to turn a task type id into a
     * TaskType.
     */
    private ITaskTypeManager taskTypeManager;
    /**
     * Filled lazily by getCommentManager; fillTaskData reads comments through it, while saves and
     * deletes fetch the comment manager from ServiceFactory directly.
     */
    private TaskResourceCommentManager commentManager;
    private static final String TAG = "TaskManager";
    /**
     * Filled lazily by getStampManager; both save paths stamp the task through it before writing.
     */
    private StampManager stampManager;
    /**
     * Compile-time false, so log writes nothing; set to true, each message goes to Log.d under
     * TAG.
     */
    private static final boolean DBG = false;
    public static final String DEFAULT_PERSPECTIVE = "U";

    public TaskManager(Context context) {
        super(context);
    }

    /*
        Get All tasks as a list according to the users input parameters and also fills and attaches
        to each task items like taskResources, waypointLocations etc
    */
    public List<Task> getTasksForCompany(int companyID, int workerID, long startDate,long dueDate, boolean completedIncluded, int offset,int limit, String sortColumn, String sortOrder, ArrayList<QueryFilter> filterlist, String searchText) {
        // A zero start date becomes the start of today and a zero due date becomes 23:59:59 today,
        // both in epoch seconds from getTodayMillis; any other value, negative ones included,
        // passes through unchanged.
        if (startDate == 0)
            startDate = getTodayMillis(false);
        if (dueDate == 0)
            dueDate = getTodayMillis(true);
        List<Task> result = getTaskDB().getTasksForCompany(companyID, workerID, startDate, dueDate, completedIncluded, offset, limit, sortColumn, sortOrder, filterlist, searchText);
        // flagSync is false, so each task gets all of its comments rather than only the
        // unsynchronized ones.
        fillTaskData(result,false);
        return result;
    }


    /**
     * Unpaged form: passes offset 0 and limit -1 to the paged overload, and TaskDB decides what -1
     * means.
     */
    public List<Task> getTasksForCompany(int companyID, int workerID, long startDate,long dueDate, boolean completedIncluded, String sortColumn, String sortOrder, ArrayList<QueryFilter> filterlist, String searchText) {
        return getTasksForCompany(companyID, workerID, startDate, dueDate, completedIncluded,  0, -1, sortColumn, sortOrder, filterlist, searchText);
    }

    /*
        Returns all tasks of the companies that the current user is a member of
    */
    public List<Task> getTasksForUserAndCompanies(int userID,List<QuatenusCompany> companiesOfUser, long startDate, long dueDate, boolean isCompleted, String sortColumn, String sortOrder) {
        // Unpaged form with offset 0 and limit -1.
        return getTasksForUserAndCompanies(userID,companiesOfUser, startDate,dueDate,isCompleted,  0, -1, sortColumn, sortOrder);
    }


    /**
     * Same default-date rule and fill as getTasksForCompany, but the query spans a list of
     * companies and takes no filters or search text.
     */
    public List<Task> getTasksForUserAndCompanies(int userID,List<QuatenusCompany> companiesOfUser, long startDate, long dueDate, boolean isCompleted, int offset, int limit, String sortColumn, String sortOrder) {
        if (startDate == 0)
            startDate = getTodayMillis(false);
        if (dueDate == 0)
            dueDate = getTodayMillis(true);
        List<Task> tasks = getTaskDB().getTasksForUserAndCompanies(userID,companiesOfUser, startDate,dueDate,isCompleted,offset, limit,sortColumn,sortOrder);
        fillTaskData(tasks,false);
        return tasks;
    }

    /**
     * Unpaged form with offset 0 and limit -1.
     */
    public List<Task> getTasksForUserAndCompany(int userID, int companyID, long startDate, long dueDate, boolean isCompleted, String sortColumn, String sortOrder, ArrayList<QueryFilter> filterlist, String searchText) {
        return getTasksForUserAndCompany(userID,companyID, startDate,dueDate,isCompleted,  0, -1, sortColumn, sortOrder, filterlist, searchText);
    }


    public List<Task> getTasksForUserAndCompanyAsResource(int userID, int companyId, long startDate, long dueDate, boolean isCompleted, String sortColumn, String sortOrder, ArrayList<QueryFilter> filterlist, String searchText) {
        // Delegates to the paged AsResource overload.
        return getTasksForUserAndCompanyAsResource(userID,companyId, startDate,dueDate,isCompleted,  0, -1, sortColumn, sortOrder, filterlist, searchText);
    }
    /*
        Returns the number of tasks for a company
     */
    public long getTasksForCompany(int companyID) {
        // Unlike the list overload of the same name, this returns a count straight from TaskDB,
        // with no date defaults and no component filling.
        return getTaskDB().getTasksForCompany(companyID);
    }

    /**
     * Returns TaskDB's map unchanged; no task data is filled.
     */
    public Map<Integer, TaskAction> getTasksActionForCompany(int companyID) {
        return getTaskDB().getTasksActionForCompany(companyID);
    }

    /*
        Returns all tasks of a companyId of the user
     */
    public List<Task> getTasksForUserAndCompany(int userID, int companyId, long startDate, long dueDate, boolean isCompleted, int offset,int limit,  String sortColumn, String sortOrder, ArrayList<QueryFilter> filterlist, String searchText) {
        // Same default-date rule and full fill as the company query, narrowed by TaskDB to this
        // user within one company.
        if (startDate == 0)
            startDate = getTodayMillis(false);
        if (dueDate == 0)
            dueDate = getTodayMillis(true);
        List<Task> tasks = getTaskDB().getTasksForUserAndCompany(userID,companyId, startDate,dueDate,isCompleted, offset, limit,sortColumn,sortOrder, filterlist, searchText);
        fillTaskData(tasks,false);
        return tasks;
    }


    /**
     * Same steps as getTasksForUserAndCompany, but the rows come from TaskDB's AsResource query.
     */
    public List<Task> getTasksForUserAndCompanyAsResource(int userID, int companyId, long startDate, long dueDate, boolean isCompleted, int offset,int limit,  String sortColumn, String sortOrder, ArrayList<QueryFilter> filterlist, String searchText) {
        if (startDate == 0)
            startDate = getTodayMillis(false);
        if (dueDate == 0)
            dueDate = getTodayMillis(true);
        List<Task> tasks = getTaskDB().getTasksForUserAndCompanyAsResource(userID,companyId, startDate,dueDate,isCompleted, offset, limit,sortColumn,sortOrder, filterlist, searchText);
        fillTaskData(tasks,false);
        return tasks;
    }

    /*
        Returns all tasks where the user is the owner
    */
    public List<Task> getTasksWhereUserIsOwner(int userID) {
        // Scans every stored task in memory instead of querying by owner; the results are not
        // passed to fillTaskData, so they carry only what TaskDB.getAll loads.
        List<Task> ownenTasks = new ArrayList<>();

        for( Task task: getTaskDB().getAll()) {
            if (task.getOwnerUserID() == userID) {
                ownenTasks.add(task);
            }
        }
        return ownenTasks;
    }

    /*
        Returns all tasks where the user is only a resource
    */
    public List<Task> getTasksWhereUserIsResource(int userID) {
        List<Task> userResTasks = new ArrayList<>();

        // Task ids for which this user is a resource, matched below against local task ids.
        List<Long> userResTaskIds = ServiceFactory.getInstance().
                getService(ITaskResourceManager.class, context).getTaskIDsForResource(userID);

        for( Task task: getTaskDB().getAll()) {
            // Nested scan costs tasks times ids; if an id appears more than once in the list, the
            // matching task is added once per occurrence.
            for(Long userResTaskId: userResTaskIds) {
                // The Long id is unboxed to compare with the long local id; tasks the user owns
                // are left out, so a user who is both owner and resource of a task does not get it
                // here.
                if (userResTaskId == task.getTaskLocalID() && task.getOwnerUserID()!= userID) {
                    userResTasks.add(task);
                }
            }
        }
        return userResTasks;
    }

    /*
        Returns all tasks where the user's device is a resource
    */
    public List<Task> getTasksWhereDeviceIsResource(int userID) {
        // Same matching as getTasksWhereUserIsResource, with the same resource lookup by userID,
        // but owned tasks are kept; results are not filled.
        List<Task> resTasks = new ArrayList<>();

        List<Long> userResTaskIds = ServiceFactory.getInstance().
                getService(ITaskResourceManager.class, context).getTaskIDsForResource(userID);

        for( Task task: getTaskDB().getAll()) {
            for(Long userResTaskId: userResTaskIds) {
                if (userResTaskId == task.getTaskLocalID()) {
                    resTasks.add(task);
                }
            }
        }
        return resTasks;
    }

    /*
        Returns all unsynchronized tasks with their data filled in
     */
    public List<Task> getUnsynchronizedTask() {
        // flagSync is true, so each task gets only its unsynchronized comments.
        List<Task> result = getTaskDB().getUnsynchronizedTask();
        fillTaskData(result,true);
        return result;
    }

    /*
        Returns the ids of all unsynchronized tasks
     */
    public List<Integer> getUnsynchronizedTaskIds() {
        // Ids only, straight from TaskDB, with no component loading.
        return getTaskDB().getUnsynchronizedTaskIds();
    }

    /**
     * Saves each task as a local edit with insertForPending true, so a stored task still needing
     * sync gets a pending record queued.
     */
    public boolean insertOrUpdateTasks(List<Task> tasks) {
        boolean result = false;
        if (tasks != null) {
            for (Task t : tasks) {
                // The per-task result is dropped; a failure in one task neither stops the loop nor
                // changes the return value.
                insertOrUpdateTask(t, false,true);
            }
            // True for any non-null list, even an empty one; only a null list gives false.
            result = true;
        }
        return result;
    }

    /*
        Inserts/Updates all tasks received from the server
     */
    public boolean insertOrUpdateServerTasks(List<Task> tasks) {
        boolean result = false;
        if (tasks != null) {
            for (Task t : tasks) {
                // Components stored under the incoming task's local id are cleared here;
                // insertOrUpdateServerTask then clears the row and components under the server id,
                // so both keys are covered.
                ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).deleteFromTaskLocal(t.getTaskLocalID());
                ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).deleteFromTaskLocal(t.getTaskLocalID());
                ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).deleteFromTaskLocal(t.getTaskLocalID());
                ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).deleteCommentsFromTaskLocal(t.getTaskLocalID());
                ServiceFactory.getInstance().getService(ITaskResourceManager.class, context).deleteAllFromTaskLocal(t.getTaskLocalID());
                ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager.class, context).deleteFromTasklocalId(t.getTaskLocalID());
                ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager.class, context).deleteFromTasklocalId(t.getTaskLocalID());
                insertOrUpdateServerTask(t);
            }
            // As in insertOrUpdateTasks, true for any non-null list whatever the per-task results.
            result = true;
        }
        return result;
    }

    /*
        Inserts or updates a single local task together with its components.
    */
    public boolean insertOrUpdateTask(Task task, boolean pendingSync, boolean insertForPending) {
        log("inserting or updating task # " + task.getTaskLocalID());
        getStampManager().markEntity(task);
        boolean result = true;
        if (task != null) {
            long localID = task.getTaskLocalID();
            int pendingID = -1;
            // A local id above zero means the task was saved on the device before; otherwise
            // pendingID stays -1.
            if (localID > 0) {
                //saving the pending Sync localId, to be updated later for pending synchronization
                pendingID = (int) task.getTaskLocalID();
                // The stored copy, not the incoming task, decides whether a pending record is
                // queued: only when it is still flagged as needing sync.
                Task fetchedTask = getTaskWithLocalID(task.getTaskLocalID());
                if (fetchedTask.isNeedsSync()) {
                    log("updating task # " + task.getTaskID());
                    // A stored copy with no server id that is marked INSERT stays INSERT; anything
                    // else becomes UPDATE. E.g. taskID 0 with INSERT stays INSERT, while taskID 57
                    // with INSERT becomes UPDATE.
                    if (fetchedTask.getTaskID() == 0 && fetchedTask.getSynchronizationAction() == SynchronizationAction.INSERT)
                        fetchedTask.setSynchronizationAction(SynchronizationAction.INSERT);
                    else
                        fetchedTask.setSynchronizationAction(SynchronizationAction.UPDATE);
                    // Loads the stored copy's components, with only unsynchronized comments,
                    // before it is serialized into the pending record.
                    fillTaskData(fetchedTask,true);
                    if (insertForPending)
                        insertForPendingSync(fetchedTask);
                }
            }
            // The old row and all its components are removed first so the components can be
            // re-added under the id the insert returns; the delete result is ANDed into result.
            result &= deleteLocalTask(task.getTaskLocalID());
            // INSERT only when the task has neither a local nor a server id, e.g. ids 0 and 0; a
            // task with local id 12 and server id 0 becomes UPDATE.
            if (task.getTaskLocalID() == 0 && task.getTaskID() == 0)
                task.setSynchronizationAction(SynchronizationAction.INSERT);
            else
                task.setSynchronizationAction(SynchronizationAction.UPDATE);
            // The message string is built even while DBG is false; it holds task number, start
            // epoch and due epoch.
            log(String.format(Locale.US, "#%d {%d;%d}", task.getTaskNumber(), task.getStartDateAsEpoch(), task.getDueDateAsEpoch()));
            // A return of -1 clears result, but the value is still stored as the task's local id.
            localID = getTaskDB().insert(task);
            result &= localID != -1;
            task.setTaskLocalID(localID);
            // Components are added only after the row insert because they are stored under the
            // local id just set on the task.
            result &= ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(ITaskResourceManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).addAllFromTask(task);
            // Document configuration and normalized document saves run, but unlike the components
            // above their results are not ANDed into result.
            ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager.class, context).addAllFromTask(task);
            ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager.class, context).addAllFromTask(task);
            // Asks the pending sync manager to change the local id on pending records from the old
            // id to the new one, e.g. from 12 to 40; for a task never saved before the old id
            // passed is -1. Both ids are cast to int.
            updatePendingSync(pendingID, (int) localID);
        }
        return result;
    }

    private void updatePendingSync(int id, int localID) {
        // Argument order is old local id, then new local id.
        ServiceFactory.getInstance().getService(IPendingSynchronizationManager.class, context).updatePendingSyncLocalId(id, localID);
    }

    private void insertForPendingSync(Task task) {
        log("inserting pending change task # " + task.getTaskLocalID());
        // Serializes the filled stored task, with the application preferences, into a SOAP update
        // envelope that becomes the record's text.
        String soapEnvelope = new TaskUpdateSOAPBuilder(ApplicationPreferences.getInstance(), task).getSoapEnvelope(true);
        IPendingSynchronizationManager pendingSyncManager = ServiceFactory.getInstance().getService(IPendingSynchronizationManager.class, context);
        PendingSynchronization pendingSync = new PendingSynchronization();
        // Record keys are the server id, the local id cast to int and the task number; the local
        // id is what updatePendingSync later rewrites when the task is reinserted.
        pendingSync.setWorkId1(task.getTaskID());
        pendingSync.setWorkId2((int) task.getTaskLocalID());
        pendingSync.setWorkId3(task.getTaskNumber());
        pendingSync.setText(soapEnvelope);
        pendingSync.setType(SynchornizationType.TASK);
        // insertOrUpdate on the pending sync manager decides whether this adds a record or
        // replaces one.
        pendingSyncManager.insertOrUpdate(pendingSync);
    }

    /*
        Singular insertion of a server task object into database, together with its sub components.
     */
    public boolean insertOrUpdateServerTask(Task task) {
        // Stamps the task before the null check; a null task returns false without writing.
        getStampManager().markEntity(task);
        boolean result = false;
        if (task != null) {
            result = true;
            // Removes any stored copy with the same server id, and its components, so a repeated
            // server save replaces the task rather than adding a second row.
            result &= deleteTask(task.getTaskID());
            long localID = getTaskDB().insert(task);
            result &= localID != -1;
            // The local id from the insert is set on the task before the component managers run,
            // since they store rows under it.
            task.setTaskLocalID(localID);

            result &= ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(ITaskResourceManager.class, context).addAllFromTask(task);
            // Here each component result, document configurations and documents included, is ANDed
            // in, unlike insertOrUpdateTask.
            result &= ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager.class, context).addAllFromTask(task);
            result &= ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).addAllFromTask(task);
        }
        return result;
    }

    /*
        Deletes a task and its components by its local id.
     */
    public boolean deleteLocalTask(long id) {
        // Components are removed before the task row; the results of the document configuration
        // and document deletes are ignored.
        boolean result = true;
        result &= ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).deleteFromTaskLocal(id);
        result &= ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).deleteFromTaskLocal(id);
        result &= ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).deleteFromTaskLocal(id);
        result &= ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).deleteCommentsFromTaskLocal(id);
        result &= ServiceFactory.getInstance().getService(ITaskResourceManager.class, context).deleteAllFromTaskLocal(id);
        ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager.class, context).deleteFromTasklocalId(id);
        ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager.class, context).deleteFromTasklocalId(id);

        // Only this call touches the task table, keyed by local id.
        result &= getTaskDB().deleteWithLocalID(id);

        return result;
    }

    /*
        Deletes the given tasks and their components by their local ids.
     */
    public boolean deleteLocalTasks(List<Task> tasks) {
        boolean result = true;
        // A null list returns true; one failed delete makes the result false, but the loop carries
        // on.
        if (tasks != null) {
            for(Task t: tasks) {
               result &= deleteLocalTask(t.getTaskLocalID());
            }

        }
        return result;
    }

    public boolean deleteServerTasks(Set<Integer> ids) {
        boolean result = true;
        // Deletes by server id; a null set returns true, and one failing id makes the result false
        // without stopping the loop.
        if (ids != null) {
            for(Integer id: ids) {
                result &= deleteTask(id);
            }

        }
        return result;
    }

    /*
        Delete a single task by its server id
     */
    public boolean deleteTask(long id) {
        boolean result = true;
        // Components keyed by server id go first; the comment delete is called with false as its
        // second argument.
        result &= ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).deleteFromTask(id);
        result &= ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).deleteFromTask(id);
        result &= ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).deleteFromTask(id);
        result &= ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).deleteCommentsFromTask(id, false);
        result &= ServiceFactory.getInstance().getService(ITaskResourceManager.class, context).deleteAllFromTask(id);
        // The row is read before it is deleted because document configurations and documents are
        // keyed by local id, which only the stored row supplies; with no row those two deletes are
        // skipped.
        Task task = getTaskDB().getTaskById(id);
        if(task != null) {
            ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager.class, context).deleteFromTasklocalId(task.getTaskLocalID());
            ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager.class, context).deleteFromTasklocalId(task.getTaskLocalID());
        }
        // The task row itself goes last, by server id.
        result &= getTaskDB().delete(id);

        return result;
    }

    public boolean deleteAllTasks() {
        boolean result = true;
        // Clears the task table plus the document configuration and document tables; only the
        // TaskDB result counts. The geo, waypoint, resource and comment managers are not called
        // here.
        result &= getTaskDB().deleteAll();
        ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager.class, context).deleteAll();
        ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager.class, context).deleteAll();
        return result;
    }



    /*
        Removes all the tasks of the given task type together with their components.
     */
    public boolean deleteAllTasksFromTaskTypeWithId(long taskTypeId) {
        // Stays true when no task has this type; failures of the resource, geo and waypoint
        // deletes below are not ANDed in.
        boolean result = true;
        //get Tasks for deletion
        List<Task> tasks = getTaskDB().getTasksFromTypeWithId(taskTypeId);
        // Each component delete below is skipped when the matching list on the fetched task is
        // null or empty, so what gets removed depends on what getTasksFromTypeWithId loads into
        // each task.
        if(tasks != null && tasks.size()> 0) {
            //delete components and wayPointCoordinates for each Task
            for (Task task: tasks) {
                //Delete Audio Files of comment attachments first.
                if(task.getResourcesComments() != null && task.getResourcesComments().size()>0 ) {
                    for (TaskResourceComment trc :task.getResourcesComments()) {
                        // Only comments with a non-empty audio file name have their file removed
                        // through the audio comments manager.
                        if (trc.getAudioCommentFileName() != null && !trc.getAudioCommentFileName().equals("")) {
                            ServiceFactory.getInstance().getService(IAudioCommentsManager.class, context).removeAudioCommentFile(trc.getAudioCommentFileName());
                        }
                        // This sits inside the per-comment loop, so the task's comments are
                        // deleted once for each of its comments.
                        result &= ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context).deleteCommentsFromTaskLocal(task.getTaskLocalID());
                    }

                }
                //delete Task's resources
                if(task.getTaskResources() != null && task.getTaskResources().size() > 0) {
                    ServiceFactory.getInstance().getService(ITaskResourceManager.class, context).deleteAllFromTaskLocal(task.getTaskLocalID());
                }
                //delete taskArea
                if(task.getGeoAreas() != null && task.getGeoAreas().size() >0) {
                    ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).deleteFromTaskLocal(task.getTaskLocalID());
                }
                //delete taskEntity
                if(task.getGeoEntitites() != null && task.getGeoEntitites().size()> 0) {
                    ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).deleteFromTaskLocal(task.getTaskLocalID());
                }
                //delete wayPointCoordinates
                if(task.getWaypointCoordinates() != null && task.getWaypointCoordinates().size()>0) {
                    ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).deleteFromTaskLocal(task.getTaskLocalID());
                }
            }
            //Delete from tasks
            result &= getTaskDB().deleteAllTasksFromTaskTypeWithId(taskTypeId);
            // After the task rows of the type are removed, document configurations and documents
            // go for the same fetched task list; their results are ignored.
            ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager.class, context).deleteAllFrom(tasks);
            ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager.class, context).deleteAllFrom(tasks);
        }
        return result;
    }


    /*
        Returns a single Task object on database which has a particular localID.
     */
    public Task getTaskWithLocalID(long localID) {
        // Returns the stored row unfilled; insertOrUpdateTask calls fillTaskData on it itself.
        return getTaskDB().getTaskWithLocalID(localID);
    }

    /*
    * get an instance of TaskDB
    * */
    private TaskDB getTaskDB() {
        // Lazy lookup with no locking; every TaskDB call in this class goes through here.
        if (taskDB == null) {
            taskDB = ServiceFactory.getInstance().getService(TaskDB.class, context);
        }
        return taskDB;
    }


    /*
        Getter for pending count
    */
    public int getPendingCount() {
        return getTaskDB().getPendingCount();
    }

    /*
    * get an instance of StampManager
    * */
    private StampManager getStampManager() {
        if (stampManager == null) {
            // Unlike the other service lookups here, StampManager is requested without a context.
            stampManager = ServiceFactory.getInstance().getService(StampManager.class);
        }
        return stampManager;
    }

    /*
    * get an instance of TaskTypeManager
    * */
    private ITaskTypeManager getTaskTypeManager() {
        if (taskTypeManager == null) {
            taskTypeManager = ServiceFactory.getInstance().getService(ITaskTypeManager.class, context);
        }
        return taskTypeManager;
    }

    private TaskResourceCommentManager getCommentManager() {
        if (commentManager == null) {
            commentManager = ServiceFactory.getInstance().getService(TaskResourceCommentManager.class, context);
        }
        return commentManager;
    }

    /*
    * To get the current date of the calendar in epoch seconds
     */
    private long getTodayMillis(boolean isLastMIllis) {
        // Uses the current date in the default time zone; milliseconds are not reset, but the
        // division by 1000 drops them.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Adding 23 h 59 min 59 s to midnight gives the last second of today: with a midnight of S
        // seconds, the result is S + 86399.
        if (isLastMIllis) {
            calendar.add(Calendar.HOUR_OF_DAY, 23);
            calendar.add(Calendar.MINUTE, 59);
            calendar.add(Calendar.SECOND, 59);
        }
        // Returns epoch seconds, not milliseconds, despite the method name.
        return calendar.getTime().getTime()/1000;
    }

    /**
     * replaces the id with the corresponding component for all tasks in the list
     */
    private void fillTaskData(List<Task> tasks, boolean flagSync) {
        // A null list is ignored; each task is filled in place, so the caller's list holds the
        // changed objects.
        if (tasks != null) {
            for (Task t : tasks)
                fillTaskData(t,flagSync);
        }
    }

    /**
     * replaces the id with the corresponding component
     */
    public  void fillTaskData(Task t, boolean flagSync) {
        // Changes t in place rather than returning a copy.
        if (t == null)
            return;
        // If no type matches the id, t keeps its current type and id; otherwise the id is reset
        // from the type that was found.
        TaskType taskType = getTaskTypeManager().getTaskTypeWithID(t.getTaskTypeID());
        if (taskType != null) {
            t.setTaskType(taskType);
            t.setTaskTypeID((taskType.getTaskTypeId()));
        }

        t.setTaskResources(ServiceFactory.getInstance().getService(ITaskResourceManager.class, context).getResourcesFromTask(t));
        // true loads only comments not yet synchronized, false loads all comments of the task;
        // both look up by local id.
        if(flagSync) {
            t.setResourcesComments(getCommentManager().getUnsynchronizedCommentsForTask(t.getTaskLocalID()));
        } else {
            t.setResourcesComments(getCommentManager().getCommentsOfTaskWithID(t.getTaskLocalID()));
        }
        t.setGeoAreas(ServiceFactory.getInstance().getService(ITaskGeoAreaManager.class, context).getAllFromTask(t.getTaskLocalID()));
        t.setGeoEntitites(ServiceFactory.getInstance().getService(ITaskGeoEntityManager.class, context).getAllFromTask(t.getTaskLocalID()));
        t.setWaypointCoordinates(ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager.class, context).getLocationCoordinatesForTask(t.getTaskLocalID()));
        t.setTaskDocTypeConfigurationList(ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager.class, context).getAll(t));
        t.setTaskDocumentNormalizedList(ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager.class, context).getAll(t));

        // The engine is set last, after all components are attached.
        setEngine(t);
    }

    private void setEngine(Task t) {
        // The user id comes from application preferences at fill time; a resource of the task gets
        // ResourceManageableFieldEngine, anyone else, the owner included, gets
        // OwnerManageableFieldEngine.
        if (t.isTaskResource(ApplicationPreferences.getInstance().getUserId()))
            t.setManageableFieldEngine(new ResourceManageableFieldEngine(t, context));
        else
            t.setManageableFieldEngine(new OwnerManageableFieldEngine(t, context));
    }

    private static void log(String message) {
        // DBG is a compile-time constant, so with false this branch never runs.
        if (DBG)
            Log.d(TAG, message);
    }

    @Override
    public IBaseDB<?> getBaseDB() {
        // Gives AbstractManager the same cached TaskDB this class uses.
        return getTaskDB();
    }


    public Task getLastInsertedTask() {
        // Returned as TaskDB loads it, without fillTaskData.
        return getTaskDB().getLastInsertedTask();
    }

    public Task getTaskById(int taskId) {
        // Looks the task up by server id and returns it unfilled.
        return getTaskDB().getTaskById(taskId);
    }

    public void updatePendingSynchronization(long ownerId, int pendingSyncId, int tlid) {
        // Passes the owner id, pending sync id and task local id straight to TaskDB.
        getTaskDB().updatePendingSynchronization(ownerId, pendingSyncId, tlid);

    }
}
