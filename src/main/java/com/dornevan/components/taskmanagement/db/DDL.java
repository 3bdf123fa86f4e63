/*
 * Creates and upgrades the task-management SQLite schema. createTables gathers the table helpers
 * from ServiceFactory into one list. On a fresh database (stored version 0 or below) it drops,
 * creates and indexes each helper in list order. On an older database it runs version-gated create
 * and ALTER steps, then lets every helper apply its own alterTable. Nothing runs once the stored
 * version reaches 35, and both static methods are synchronized on the class, so two schema passes
 * cannot interleave.
 */
package com.dornevan.components.taskmanagement.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.db.interfaces.IArchivedTaskDB;
import com.dornevan.components.taskmanagement.db.interfaces.IBaseDB;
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
import com.dornevan.components.taskmanagement.dos.SyncPoolEntity;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.dos.TaskStatusChangeHistory;
import com.dornevan.servicefactory.ServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class DDL {

    public static synchronized void dropTables(SQLiteDatabase db, int fromVersion, int toVersion) {

    }

    /**
     * oldVersion is the stored schema version and newVersion is only passed on to each helper's
     * alterTable. Example: oldVersion 20 runs the < 24, < 33, < 34 (including its >= 18 and > 6
     * branches) and < 35 steps, then the alterTable loop.
     */
    public static synchronized void createTables(final SQLiteDatabase db, int oldVersion,
            int newVersion, final Context context) {
        // Latest schema level this method knows about; a stored version at or above it skips the
        // whole method, including the alterTable loop at the end.
        int currentDBLevel = 35;

        if (oldVersion < currentDBLevel) {
            // An anonymous ArrayList subclass whose initializer block adds each helper; this add
            // order is the order in which tables are dropped, created and altered below.
            List<IBaseDB> tables = new ArrayList<IBaseDB>() {
                {
                    add(ServiceFactory.getInstance().getService(ISyncDB.class, context));
                    add(ServiceFactory.getInstance().getService(SyncErrorDB.class, context));
                    add(ServiceFactory.getInstance().getService(ITaskTypeDB.class, context));
                    add(ServiceFactory.getInstance().getService(IPlannableUserDB.class, context));
                    add(ServiceFactory.getInstance().getService(TaskDB.class, context));
                    add(ServiceFactory.getInstance().getService(TaskResourceCommentDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(TaskResourceCommentTagDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(ITaskResourceDB.class, context));
                    add(ServiceFactory.getInstance().getService(ITaskGeoAreasDB.class, context));
                    add(ServiceFactory.getInstance().getService(ITaskGeoEntitiesDB.class, context));
                    add(ServiceFactory.getInstance().getService(ITaskWayPointCoordinatesDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(IPlannableDeviceDB.class, context));
                    add(ServiceFactory.getInstance().getService(IArchivedTaskDB.class, context));
                    add(ServiceFactory.getInstance().getService(ITaskStatusChangeHistoryDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(ITaskDigitalObjectDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(ISyncPoolEntityDB.class, context));
                    add(ServiceFactory.getInstance().getService(IPendingSynchronizationDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(PendingUserStatesDB.class, context));
                    add(ServiceFactory.getInstance().getService(PendingDigitalObjectsDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(QuatenusResourceGroupDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(TaskDocTypeConfigurationDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(DocumentTypeConfigurationDB.class,
                            context));
                    add(ServiceFactory.getInstance().getService(TaskDocumentNormalizedDB.class,
                            context));
                }
            };
            // Each helper is dropped, created and indexed before the next helper is touched.
            if (oldVersion <= 0) {
                for (IBaseDB table : tables) {
                    table.dropTable(db);
                    table.createTable(db);
                    table.createIndexes(db);
                }
            } else {
                // Each gated block creates a table first needed at that version. The thresholds
                // mix <= and <, so oldVersion 6 still runs the <= 6 block but oldVersion 17 skips
                // the < 17 block.
                if (oldVersion <= 5) {
                    ((IBaseDB<TaskStatusChangeHistory>) ServiceFactory.getInstance().getService(
                            ITaskStatusChangeHistoryDB.class, context))
                            .createTable(db);
                }

                if (oldVersion <= 6) {
                    ((IBaseDB<TaskDigitalObject>) ServiceFactory.getInstance().getService(
                            ITaskDigitalObjectDB.class, context))
                            .createTable(db);
                }

                if (oldVersion <= 8) {
                    ((IBaseDB<SyncPoolEntity>) ServiceFactory.getInstance().getService(
                            ISyncPoolEntityDB.class, context))
                            .createTable(db);
                }

                if (oldVersion <= 13) {
                    // Up to version 13 this table is rebuilt with dropTable and createTable rather
                    // than altered.
                    IBaseDB pendingSynchronizationDB = ServiceFactory
                            .getInstance().getService(IPendingSynchronizationDB.class, context);
                    pendingSynchronizationDB.dropTable(db);
                    pendingSynchronizationDB.createTable(db);
                }

                if (oldVersion < 17) {
                    ServiceFactory.getInstance().getService(PendingUserStatesDB.class, context)
                            .createTable(db);
                }

                if (oldVersion < 18) {
                    ServiceFactory.getInstance().getService(PendingDigitalObjectsDB.class, context)
                            .createTable(db);
                }

                if (oldVersion < 19) {
                    ServiceFactory.getInstance().getService(QuatenusResourceGroupDB.class, context)
                            .createTable(db);
                }

                // The three document-configuration tables are created together, so any database
                // below 24 gets all three in one pass.
                if (oldVersion < 24) {
                    ServiceFactory.getInstance().getService(TaskDocTypeConfigurationDB.class,
                            context)
                            .createTable(db);
                    ServiceFactory.getInstance().getService(TaskDocumentNormalizedDB.class, context)
                            .createTable(db);
                    ServiceFactory
                            .getInstance()
                            .getService(DocumentTypeConfigurationDB.class, context)
                            .createTable(db);
                }

                // Existing rows receive -1 in each new column. The coordinates table uses the
                // camel-case name taskGeoObjectId, unlike the other two, and must be kept exactly
                // as written.
                if (oldVersion < 33) {
                    // Add GeoObject id on the objects attached
                    db.execSQL("ALTER TABLE task_geoentities"
                            + " ADD COLUMN task_geo_object_id"
                            + " INT DEFAULT -1");
                    db.execSQL("ALTER TABLE task_geoareas"
                            + " ADD COLUMN task_geo_object_id"
                            + " INT DEFAULT -1");
                    db.execSQL("ALTER TABLE task_coordinates"
                            + " ADD COLUMN taskGeoObjectId"
                            + " INT DEFAULT -1");
                }

                if (oldVersion < 34) {
                    db.execSQL("ALTER TABLE task_geoentities"
                            + " ADD COLUMN digital_object_local_id"
                            + " TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE task_geoareas"
                            + " ADD COLUMN digital_object_local_id"
                            + " TEXT DEFAULT NULL");
                    db.execSQL("ALTER TABLE task_coordinates"
                            + " ADD COLUMN digital_object_local_id"
                            + " TEXT DEFAULT NULL");
                    // For oldVersion below 18, the pending digital objects table was created
                    // earlier in this same pass by its createTable, so only databases from 18 to
                    // 33 get these two ALTERs.
                    if (oldVersion >= 18) {
                        db.execSQL("ALTER TABLE " + PendingDigitalObjectsDB.TABLE_NAME
                                + " ADD COLUMN digital_object_local_id"
                                + " TEXT DEFAULT NULL");
                        db.execSQL("ALTER TABLE " + PendingDigitalObjectsDB.TABLE_NAME
                                + " ADD COLUMN digital_object_task_id"
                                + " INTEGER DEFAULT -1");
                    }
                    // For oldVersion 6 or below, task_digital_object is created by the <= 6 block
                    // above, so only versions 7 to 33 get the column here.
                    if (oldVersion > 6) {
                        db.execSQL("ALTER TABLE task_digital_object"
                                + " ADD COLUMN digital_object_local_id"
                                + " TEXT DEFAULT NULL");
                    }
                }

                // Same lower bound as above: databases at 6 or below got task_digital_object from
                // createTable earlier in this pass.
                if (oldVersion < 35 && oldVersion > 6) {
                    db.execSQL("ALTER TABLE task_digital_object"
                            + " ADD COLUMN absolute_path"
                            + " TEXT DEFAULT NULL");
                }

                // Runs after all explicit steps, so each helper's alterTable sees the tables and
                // columns added above. It runs for every helper, including ones created moments
                // earlier in this pass.
                for (IBaseDB table : tables) {
                    table.alterTable(db, oldVersion, newVersion);
                }
            }
        }
    }
}
