/*
 * Empties local task-management data by looking up database services and then manager services
 * from the ServiceFactory singleton and calling each one's delete method. Every lookup uses a safe
 * call, so a service the factory returns as null is skipped rather than stopping the purge. The
 * class keeps no state of its own and only exposes a single companion function. The database group
 * runs first and the manager group second, and TaskManager.deleteAllTasks opens both groups, so it
 * runs twice per purge.
 */
package com.dornevan.components.taskmanagement.servicelocator

import com.dornevan.components.taskmanagement.db.DocumentTypeConfigurationDB
import com.dornevan.components.taskmanagement.db.PendingDigitalObjectsDB
import com.dornevan.components.taskmanagement.db.PendingUserStatesDB
import com.dornevan.components.taskmanagement.db.QuatenusResourceGroupDB
import com.dornevan.components.taskmanagement.db.SyncErrorDB
import com.dornevan.components.taskmanagement.db.TaskDB
import com.dornevan.components.taskmanagement.db.TaskDocTypeConfigurationDB
import com.dornevan.components.taskmanagement.db.TaskDocumentNormalizedDB
import com.dornevan.components.taskmanagement.db.TaskResourceCommentDB
import com.dornevan.components.taskmanagement.db.TaskResourceCommentTagDB
import com.dornevan.components.taskmanagement.db.interfaces.IArchivedTaskDB
import com.dornevan.components.taskmanagement.db.interfaces.IPendingSynchronizationDB
import com.dornevan.components.taskmanagement.db.interfaces.IPlannableDeviceDB
import com.dornevan.components.taskmanagement.db.interfaces.IPlannableUserDB
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB
import com.dornevan.components.taskmanagement.db.interfaces.ISyncPoolEntityDB
import com.dornevan.components.taskmanagement.db.interfaces.ITaskDigitalObjectDB
import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoAreasDB
import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoEntitiesDB
import com.dornevan.components.taskmanagement.db.interfaces.ITaskResourceDB
import com.dornevan.components.taskmanagement.db.interfaces.ITaskStatusChangeHistoryDB
import com.dornevan.components.taskmanagement.db.interfaces.ITaskTypeDB
import com.dornevan.components.taskmanagement.db.interfaces.ITaskWayPointCoordinatesDB
import com.dornevan.components.taskmanagement.managers.DocumentTypeConfigurationManager
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager
import com.dornevan.components.taskmanagement.managers.PendingUserStatesManager
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager
import com.dornevan.components.taskmanagement.managers.QuatenusResourceGroupManager
import com.dornevan.components.taskmanagement.managers.SyncErrorManager
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager
import com.dornevan.components.taskmanagement.managers.TaskDocTypeConfigurationManager
import com.dornevan.components.taskmanagement.managers.TaskDocumentNormalizedManager
import com.dornevan.components.taskmanagement.managers.TaskManager
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentManager
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentTagManager
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoAreaManager
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoEntityManager
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskResourceManager
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskTypeManager
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskWayPointCoordinatesManager
import com.dornevan.servicefactory.ServiceFactory

class ServiceLocatorPopulatorKt {

    companion object {
        /**
         * The calls run one after another with no try/catch. If any delete throws, the remaining
         * calls are skipped and the exception reaches the caller. In that case the stores earlier
         * in the list are already cleared and the later ones are unchanged. When adding a new
         * store, put it in the group that matches how it is looked up, either as a database or as
         * a manager.
         */
        fun purgeDBs() {
            // DB services
            ServiceFactory.getInstance().getService(TaskManager::class.java)?.deleteAllTasks()
            // Each line calls ServiceFactory.getInstance() again instead of caching it. getService
            // returns a nullable result, and the ?. skips deleteAll when that result is null. A
            // missing registration therefore shows no error and simply leaves that store
            // untouched.
            ServiceFactory.getInstance().getService(ISyncDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskTypeDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(IPlannableUserDB::class.java)?.deleteAll()
            // The lookup keys mix concrete classes such as TaskDB with interfaces such as ISyncDB.
            // Each line asks the factory only for the exact Class object it passes.
            ServiceFactory.getInstance().getService(TaskDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(TaskResourceCommentDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(TaskResourceCommentTagDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskResourceDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskGeoAreasDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(IPlannableDeviceDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(SyncErrorDB::class.java)?.deleteAll()
            // The archived tasks, status history, digital objects, sync pool and
            // pending-synchronization stores are cleared here. Their only link to this code is the
            // interface type they are looked up by.
            ServiceFactory.getInstance().getService(IArchivedTaskDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskStatusChangeHistoryDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskDigitalObjectDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ISyncPoolEntityDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(IPendingSynchronizationDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(PendingUserStatesDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(PendingDigitalObjectsDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(QuatenusResourceGroupDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(TaskDocTypeConfigurationDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(DocumentTypeConfigurationDB::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(TaskDocumentNormalizedDB::class.java)?.deleteAll()

            // Managers services
            ServiceFactory.getInstance().getService(TaskManager::class.java)?.deleteAllTasks()
            // From this line on, managers are cleared through their own deleteAll. They are looked
            // up by a mix of interface keys (IPlannableUserManager, ITaskTypeManager,
            // ITaskResourceManager and others) and concrete classes.
            ServiceFactory.getInstance().getService(IPlannableUserManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(PlannableDeviceManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskTypeManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(TaskResourceCommentManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(TaskResourceCommentTagManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskResourceManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskGeoEntityManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskGeoAreaManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesManager::class.java)?.deleteAll()
            // SyncErrorManager and the managers after it follow the same order as their matching
            // database entries above, from SyncErrorDB onward.
            ServiceFactory.getInstance().getService(SyncErrorManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(TaskDigitalObjectManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(PendingUserStatesManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(PendingDigitalDocumentsManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(QuatenusResourceGroupManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(TaskDocTypeConfigurationManager::class.java)?.deleteAll()
            ServiceFactory.getInstance().getService(DocumentTypeConfigurationManager::class.java)?.deleteAll()
            // Once this line returns without an exception, each service the factory supplied has
            // had one delete call, except TaskManager, which has had two.
            ServiceFactory.getInstance().getService(TaskDocumentNormalizedManager::class.java)?.deleteAll()
        }
    }
}
