/*
 * Registers the task-management component's services with the shared ServiceFactory singleton.
 * populate runs four steps in a fixed order: first ServiceFactoryPopulator and ServicePopulator
 * make their own registrations, then a synchronization-preferences binding is added, then the
 * database classes, then the managers and a server data provider. Each binding pairs a lookup key,
 * either an interface or a concrete class, with an Instantiator or ContextInstantiator that names
 * the class to build. A static flag stops a completed run from repeating, and purgeDBs hands its
 * work to a companion object without touching that flag.
 */
package com.dornevan.components.taskmanagement.servicelocator;

import com.dornevan.components.taskmanagement.db.ArchivedTaskDB;
import com.dornevan.components.taskmanagement.db.DocumentTypeConfigurationDB;
import com.dornevan.components.taskmanagement.db.PendingDigitalObjectsDB;
import com.dornevan.components.taskmanagement.db.PendingSynchronizationDB;
import com.dornevan.components.taskmanagement.db.PendingUserStatesDB;
import com.dornevan.components.taskmanagement.db.PlannableDeviceDB;
import com.dornevan.components.taskmanagement.db.PlannableUserDB;
import com.dornevan.components.taskmanagement.db.QuatenusResourceGroupDB;
import com.dornevan.components.taskmanagement.db.SyncDB;
import com.dornevan.components.taskmanagement.db.SyncErrorDB;
import com.dornevan.components.taskmanagement.db.SyncPoolEntityDB;
import com.dornevan.components.taskmanagement.db.TaskDB;
import com.dornevan.components.taskmanagement.db.TaskDigitalObjectDB;
import com.dornevan.components.taskmanagement.db.TaskDocTypeConfigurationDB;
import com.dornevan.components.taskmanagement.db.TaskDocumentNormalizedDB;
import com.dornevan.components.taskmanagement.db.TaskGeoAreasDB;
import com.dornevan.components.taskmanagement.db.TaskGeoEntitiesDB;
import com.dornevan.components.taskmanagement.db.TaskResourceCommentDB;
import com.dornevan.components.taskmanagement.db.TaskResourceCommentTagDB;
import com.dornevan.components.taskmanagement.db.TaskResourceDB;
import com.dornevan.components.taskmanagement.db.TaskStatusChangeHistoryDB;
import com.dornevan.components.taskmanagement.db.TaskTypeDB;
import com.dornevan.components.taskmanagement.db.TaskWayPointCoordinatesDB;
import com.dornevan.components.taskmanagement.db.interfaces.IArchivedTaskDB;
import com.dornevan.components.taskmanagement.db.interfaces.IPendingSynchronizationDB;
import com.dornevan.components.taskmanagement.db.interfaces.IPlannableDeviceDB;
import com.dornevan.components.taskmanagement.db.interfaces.IPlannableUserDB;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncDB;
import com.dornevan.components.taskmanagement.db.interfaces.ISyncPoolEntityDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskDigitalObjectDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoAreasDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskGeoEntitiesDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskResourceDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskStatusChangeHistoryDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskTypeDB;
import com.dornevan.components.taskmanagement.db.interfaces.ITaskWayPointCoordinatesDB;
import com.dornevan.components.taskmanagement.dos.TaskManagementSynchronizationPreferences;
import com.dornevan.components.taskmanagement.managers.AbstractSynchronizableEntitiesManager;
import com.dornevan.components.taskmanagement.managers.ArchivedTaskManager;
import com.dornevan.components.taskmanagement.managers.AudioCommentsManager;
import com.dornevan.components.taskmanagement.managers.DocumentTypeConfigurationManager;
import com.dornevan.components.taskmanagement.managers.IDManager;
import com.dornevan.components.taskmanagement.managers.PendingDigitalDocumentsManager;
import com.dornevan.components.taskmanagement.managers.PendingSynchronizationManager;
import com.dornevan.components.taskmanagement.managers.PendingUserStatesManager;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.PlannableUserManager;
import com.dornevan.components.taskmanagement.managers.QuatenusResourceGroupManager;
import com.dornevan.components.taskmanagement.managers.StampManager;
import com.dornevan.components.taskmanagement.managers.StatusChangeEventManager;
import com.dornevan.components.taskmanagement.managers.SyncErrorManager;
import com.dornevan.components.taskmanagement.managers.SyncPoolEntityManager;
import com.dornevan.components.taskmanagement.managers.SynchronizationManager;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.components.taskmanagement.managers.TaskDocTypeConfigurationManager;
import com.dornevan.components.taskmanagement.managers.TaskDocumentNormalizedManager;
import com.dornevan.components.taskmanagement.managers.TaskGeoAreaManager;
import com.dornevan.components.taskmanagement.managers.TaskGeoEntityManager;
import com.dornevan.components.taskmanagement.managers.TaskListSearchManager;
import com.dornevan.components.taskmanagement.managers.TaskListSortManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentManager;
import com.dornevan.components.taskmanagement.managers.TaskResourceCommentTagManager;
import com.dornevan.components.taskmanagement.managers.TaskResourceManager;
import com.dornevan.components.taskmanagement.managers.TaskStatusChangeHistoryManager;
import com.dornevan.components.taskmanagement.managers.TaskTypeManager;
import com.dornevan.components.taskmanagement.managers.TaskWayPointCoordinatesManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IAbstractSynchronizableEntitiesManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IArchivedTaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IAudioCommentsManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IIDManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPendingSynchronizationManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IStatusChangeEventManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ISynchronizationManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoAreaManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskGeoEntityManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskListSearchManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskListSortManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskResourceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskStatusChangeHistoryManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskTypeManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskWayPointCoordinatesManager;
import com.dornevan.components.taskmanagement.providers.CommServerDataProvider;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.interfaces.ISynchronizationPreferences;
import com.dornevan.serverdp.interfaces.ICommServerDataProvider;
import com.dornevan.servicefactory.ContextInstantiator;
import com.dornevan.servicefactory.Instantiator;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.servicefactory.ServiceFactoryPopulator;
import com.pelsavan.servicepopulator.ServicePopulator;

/**
 * All members are static, so callers use the class itself, and every method works on the one
 * registry returned by ServiceFactory.getInstance().
 */
public class ServiceLocatorPopulator {

	/**
	 * Guard for populate. It starts false, and only populate changes it, setting it to true once
	 * all four steps have returned; purgeDBs leaves it as it is.
	 */
	private static boolean isPopulated = false;

	/**
	 * After one complete run, further calls return at once without touching the registry. If any
	 * step throws, the flag stays false, and the next call runs all four steps again from the
	 * first, so addService is called a second time for keys that were registered before the
	 * failure.
	 */
	public static void populate() {
		if (!isPopulated) {
			// Runs first, so the shared factory and the external ServicePopulator have made their
			// registrations before this component adds its own bindings to the same registry.
			populateDependencies();
			populatePreferences();
			// Databases go before managers, but each step only passes instantiator objects to
			// addService. The order fixes the sequence of those calls, so a new binding belongs in
			// the step that matches its kind.
			populateDBs();
			populateManagers();
			// Set last, so it is true only when every step above finished without an exception.
			isPopulated = true;
		}
	}

	private static void populateDependencies() {
		// Passes in the same singleton instance that the later steps add to, so everything
		// registered here and below ends up in one registry.
		ServiceFactoryPopulator.populate(ServiceFactory.getInstance());
		// Takes no argument and comes from a separate package. It runs after the factory populator
		// and before any binding from this component.
		ServicePopulator.populate();
	}

	/**
	 * After this step, a lookup by the ISynchronizationPreferences interface yields this
	 * component's TaskManagementSynchronizationPreferences class.
	 */
	private static void populatePreferences() {
		// Uses a plain Instantiator, whereas every binding in populateDBs uses a
		// ContextInstantiator.
		ServiceFactory
				.getInstance()
				.addService(
						ISynchronizationPreferences.class,
						new Instantiator<TaskManagementSynchronizationPreferences>(
								TaskManagementSynchronizationPreferences.class));
	}

	/**
	 * Registers the manager layer. Most keys are interfaces, for example ISynchronizationManager
	 * mapped to SynchronizationManager. Several others, such as TaskManager, StampManager and
	 * ImageManager, are keyed by their own concrete class, so a caller must look each one up with
	 * exactly the class object used here, or no match is found.
	 */
	private static void populateManagers() {
		// TaskManager is keyed by itself, not by an interface, and is built through a
		// ContextInstantiator.
		ServiceFactory.getInstance().addService(TaskManager.class,
				new ContextInstantiator<TaskManager>(TaskManager.class));
		ServiceFactory
				.getInstance()
				.addService(
						ISynchronizationManager.class,
						new ContextInstantiator<SynchronizationManager>(
								SynchronizationManager.class));
		ServiceFactory
				.getInstance()
				.addService(
						IPlannableUserManager.class,
						new ContextInstantiator<PlannableUserManager>(
								PlannableUserManager.class));
		ServiceFactory
				.getInstance()
				.addService(
						PlannableDeviceManager.class,
						new ContextInstantiator<PlannableDeviceManager>(
								PlannableDeviceManager.class));
		ServiceFactory
				.getInstance()
				.addService(
						ITaskTypeManager.class,
						new ContextInstantiator<TaskTypeManager>(
								TaskTypeManager.class));
		// Six bindings in this method use a plain Instantiator: StampManager, TaskListSortManager,
		// IDManager, AbstractSynchronizableEntitiesManager, StatusChangeEventManager and
		// CommServerDataProvider. All the others use ContextInstantiator, and an edit should keep
		// each entry's instantiator kind as it is.
		ServiceFactory
				.getInstance()
				.addService(StampManager.class,
						new Instantiator<StampManager>(StampManager.class));
		// Like their database counterparts TaskResourceCommentDB and TaskResourceCommentTagDB in
		// populateDBs, this manager and the tag manager below are keyed by concrete class rather
		// than by an interface.
		ServiceFactory
				.getInstance()
				.addService(
						TaskResourceCommentManager.class,
						new ContextInstantiator<TaskResourceCommentManager>(
								TaskResourceCommentManager.class));

		ServiceFactory
				.getInstance()
				.addService(
						TaskResourceCommentTagManager.class,
						new ContextInstantiator<TaskResourceCommentTagManager>(
								TaskResourceCommentTagManager.class));

		// Keyed by ITaskResourceManager, matching the interface key ITaskResourceDB used for the
		// resource database.
		ServiceFactory
				.getInstance()
				.addService(
						ITaskResourceManager.class,
						new ContextInstantiator<TaskResourceManager>(
								TaskResourceManager.class));

		// The geo-entity, geo-area and waypoint-coordinate managers that start here are all keyed
		// by interfaces, as are their databases ITaskGeoEntitiesDB, ITaskGeoAreasDB and
		// ITaskWayPointCoordinatesDB.
		ServiceFactory
				.getInstance()
				.addService(
						ITaskGeoEntityManager.class,
						new ContextInstantiator<TaskGeoEntityManager>(
								TaskGeoEntityManager.class));
		ServiceFactory
				.getInstance()
				.addService(
						ITaskGeoAreaManager.class,
						new ContextInstantiator<TaskGeoAreaManager>(
								TaskGeoAreaManager.class));
		ServiceFactory
				.getInstance()
				.addService(
						ITaskWayPointCoordinatesManager.class,
						new ContextInstantiator<TaskWayPointCoordinatesManager>(
								TaskWayPointCoordinatesManager.class));

		// Search is built through a ContextInstantiator, while sort, registered next, uses a plain
		// Instantiator.
		ServiceFactory
				.getInstance()
				.addService(
						ITaskListSearchManager.class,
						new ContextInstantiator<TaskListSearchManager>(
								TaskListSearchManager.class));

		ServiceFactory.getInstance().addService(
				ITaskListSortManager.class,
				new Instantiator<TaskListSortManager>(TaskListSortManager.class));

		// Keyed by its concrete class, like SyncErrorDB in populateDBs.
		ServiceFactory.getInstance().addService(
				SyncErrorManager.class,
				new ContextInstantiator<SyncErrorManager>(
						SyncErrorManager.class));

		ServiceFactory.getInstance().addService(
				IAudioCommentsManager.class,
				new ContextInstantiator<AudioCommentsManager>(
						AudioCommentsManager.class));

		// The IIDManager interface is bound to IDManager through a plain Instantiator.
		ServiceFactory.getInstance().addService(IIDManager.class,
				new Instantiator<IDManager>(IDManager.class));

		// The interface IAbstractSynchronizableEntitiesManager is bound directly to the class
		// AbstractSynchronizableEntitiesManager, through a plain Instantiator.
		ServiceFactory
				.getInstance()
				.addService(
						IAbstractSynchronizableEntitiesManager.class,
						new Instantiator<AbstractSynchronizableEntitiesManager>(
								AbstractSynchronizableEntitiesManager.class));

		ServiceFactory.getInstance().addService(
				IStatusChangeEventManager.class,
				new Instantiator<StatusChangeEventManager>(
						StatusChangeEventManager.class));

		// Binds ICommServerDataProvider to CommServerDataProvider. Its getters query
		// ApplicationPreferences on every call, so a changed URL or port is returned without
		// registering it again.
		ServiceFactory.getInstance().addService(
				ICommServerDataProvider.class,
				new Instantiator<CommServerDataProvider>(
						CommServerDataProvider.class));

		// The archived-task manager and the status-change-history manager below are keyed by
		// interfaces, matching IArchivedTaskDB and ITaskStatusChangeHistoryDB.
		ServiceFactory
				.getInstance()
				.addService(
						IArchivedTaskManager.class,
						new ContextInstantiator<ArchivedTaskManager>(
								ArchivedTaskManager.class));
		ServiceFactory
				.getInstance()
				.addService(
						ITaskStatusChangeHistoryManager.class,
						new ContextInstantiator<TaskStatusChangeHistoryManager>(
								TaskStatusChangeHistoryManager.class));
		// Keyed by its concrete class, although its database is registered under the interface
		// ITaskDigitalObjectDB.
		ServiceFactory
				.getInstance()
				.addService(
						TaskDigitalObjectManager.class,
						new ContextInstantiator<TaskDigitalObjectManager>(
								TaskDigitalObjectManager.class));
		// Keyed by its concrete class, while its database uses the interface key
		// ISyncPoolEntityDB.
		ServiceFactory
				.getInstance()
				.addService(
						SyncPoolEntityManager.class,
						new ContextInstantiator<SyncPoolEntityManager>(
								SyncPoolEntityManager.class));
		// Keyed by IPendingSynchronizationManager, alongside the IPendingSynchronizationDB
		// database binding.
		ServiceFactory
				.getInstance()
				.addService(
						IPendingSynchronizationManager.class,
						new ContextInstantiator<PendingSynchronizationManager>(
								PendingSynchronizationManager.class));

		// ImageManager is imported from com.dornevan.managers, outside this component's package,
		// yet it is registered here under its own class with a ContextInstantiator.
		ServiceFactory.getInstance().addService(ImageManager.class,
				new ContextInstantiator<ImageManager>(ImageManager.class));
		
		// The pending-user-states manager and the pending-digital-documents manager below are
		// keyed by concrete class, as are PendingUserStatesDB and PendingDigitalObjectsDB.
		ServiceFactory
				.getInstance()
				.addService(
						PendingUserStatesManager.class,
						new ContextInstantiator<PendingUserStatesManager>(
								PendingUserStatesManager.class));

		ServiceFactory
				.getInstance()
				.addService(
						PendingDigitalDocumentsManager.class,
						new ContextInstantiator<PendingDigitalDocumentsManager>(
								PendingDigitalDocumentsManager.class));

		// Keyed by concrete class, like QuatenusResourceGroupDB.
		ServiceFactory
				.getInstance()
				.addService(
						QuatenusResourceGroupManager.class,
						new ContextInstantiator<QuatenusResourceGroupManager>(
								QuatenusResourceGroupManager.class));
		
		// This binding and the two that follow for document types and normalized documents are all
		// class-keyed, mirroring the last three entries of populateDBs.
		ServiceFactory
				.getInstance()
				.addService(
						TaskDocTypeConfigurationManager.class,
						new ContextInstantiator<TaskDocTypeConfigurationManager>(
								TaskDocTypeConfigurationManager.class));
		
		ServiceFactory
				.getInstance()
				.addService(
						DocumentTypeConfigurationManager.class,
						new ContextInstantiator<DocumentTypeConfigurationManager>(
								DocumentTypeConfigurationManager.class));
		
	    // Last manager registration; a new manager added after it keeps the method's existing
	    // order.
	    ServiceFactory
				.getInstance()
				.addService(
						TaskDocumentNormalizedManager.class,
						new ContextInstantiator<TaskDocumentNormalizedManager>(
								TaskDocumentNormalizedManager.class));


	}



	/**
	 * Registers the database layer. Every entry here uses a ContextInstantiator. Keys mix
	 * interfaces, such as ISyncDB and ITaskTypeDB, with concrete classes, such as TaskDB and
	 * SyncErrorDB, so lookups must use the same key shown here.
	 */
	private static void populateDBs() {
		// ISyncDB is bound to SyncDB, and the next two lines follow the same interface-to-class
		// pattern for task types and plannable users.
		ServiceFactory.getInstance().addService(ISyncDB.class,
				new ContextInstantiator<SyncDB>(SyncDB.class));
		ServiceFactory.getInstance().addService(ITaskTypeDB.class,
				new ContextInstantiator<TaskTypeDB>(TaskTypeDB.class));
		ServiceFactory.getInstance().addService(IPlannableUserDB.class,
				new ContextInstantiator<PlannableUserDB>(PlannableUserDB.class));
		// TaskDB is keyed by its own class, unlike the interface-keyed entries around it.
		ServiceFactory.getInstance().addService(TaskDB.class,
				new ContextInstantiator<TaskDB>(TaskDB.class));
		// The comment and comment-tag databases are class-keyed, matching their managers in
		// populateManagers.
		ServiceFactory
				.getInstance()
				.addService(
						TaskResourceCommentDB.class,
						new ContextInstantiator<TaskResourceCommentDB>(
								TaskResourceCommentDB.class));
		ServiceFactory
				.getInstance()
				.addService(
						TaskResourceCommentTagDB.class,
						new ContextInstantiator<TaskResourceCommentTagDB>(
								TaskResourceCommentTagDB.class));
		// The resource, geo-entity, geo-area, waypoint and plannable-device databases that follow
		// are all keyed by interfaces.
		ServiceFactory
				.getInstance()
				.addService(
						ITaskResourceDB.class,
						new ContextInstantiator<TaskResourceDB>(
								TaskResourceDB.class));
		ServiceFactory.getInstance().addService(
				ITaskGeoEntitiesDB.class,
				new ContextInstantiator<TaskGeoEntitiesDB>(
						TaskGeoEntitiesDB.class));
		ServiceFactory.getInstance().addService(ITaskGeoAreasDB.class,
				new ContextInstantiator<TaskGeoAreasDB>(TaskGeoAreasDB.class));
		ServiceFactory.getInstance().addService(
				ITaskWayPointCoordinatesDB.class,
				new ContextInstantiator<TaskWayPointCoordinatesDB>(
						TaskWayPointCoordinatesDB.class));
		ServiceFactory.getInstance().addService(
				IPlannableDeviceDB.class,
				new ContextInstantiator<PlannableDeviceDB>(
						PlannableDeviceDB.class));
		// Keyed by its concrete class, like SyncErrorManager.
		ServiceFactory.getInstance().addService(
				SyncErrorDB.class,
				new ContextInstantiator<SyncErrorDB>(
						SyncErrorDB.class));
		// The archived-task, status-history, digital-object, sync-pool and pending-synchronization
		// databases that start here use interface keys.
		ServiceFactory.getInstance().addService(
				IArchivedTaskDB.class,
				new ContextInstantiator<ArchivedTaskDB>(
						ArchivedTaskDB.class));
        ServiceFactory.getInstance().addService(
                ITaskStatusChangeHistoryDB.class,
                new ContextInstantiator<TaskStatusChangeHistoryDB>(TaskStatusChangeHistoryDB.class));
        ServiceFactory.getInstance().addService(
                ITaskDigitalObjectDB.class,
                new ContextInstantiator<TaskDigitalObjectDB>(TaskDigitalObjectDB.class));
        ServiceFactory
				.getInstance()
				.addService(ISyncPoolEntityDB.class,
						new ContextInstantiator<SyncPoolEntityDB>(SyncPoolEntityDB.class));
        ServiceFactory
                .getInstance()
                .addService(
                        IPendingSynchronizationDB.class,
                        new ContextInstantiator<PendingSynchronizationDB>(
                                PendingSynchronizationDB.class));
        // From here to the end, the pending-user-states, pending-digital-objects, resource-group,
        // document-type and normalized-document databases are keyed by concrete class.
        ServiceFactory
				.getInstance()
				.addService(
						PendingUserStatesDB.class,
						new ContextInstantiator<PendingUserStatesDB>(
								PendingUserStatesDB.class));
        
        ServiceFactory
				.getInstance()
				.addService(
						PendingDigitalObjectsDB.class,
						new ContextInstantiator<PendingDigitalObjectsDB>(
								PendingDigitalObjectsDB.class));
        
        ServiceFactory
				.getInstance()
				.addService(
						QuatenusResourceGroupDB.class,
						new ContextInstantiator<QuatenusResourceGroupDB>(
								QuatenusResourceGroupDB.class));
        
		ServiceFactory
				.getInstance()
				.addService(
						TaskDocTypeConfigurationDB.class,
						new ContextInstantiator<TaskDocTypeConfigurationDB>(
								TaskDocTypeConfigurationDB.class));
		
		ServiceFactory
				.getInstance()
				.addService(
						DocumentTypeConfigurationDB.class,
						new ContextInstantiator<DocumentTypeConfigurationDB>(
								DocumentTypeConfigurationDB.class));

	    // Last database registration in the step that populate runs before the managers.
	    ServiceFactory
				.getInstance()
				.addService(
						TaskDocumentNormalizedDB.class,
						new ContextInstantiator<TaskDocumentNormalizedDB>(
								TaskDocumentNormalizedDB.class));

    }

    /**
     * Delegates to the companion object of ServiceLocatorPopulatorKt. isPopulated is not reset
     * here, so a later populate call returns at once and registers nothing again.
     */
    public static void purgeDBs() {
        ServiceLocatorPopulatorKt.Companion.purgeDBs();
    }
}
