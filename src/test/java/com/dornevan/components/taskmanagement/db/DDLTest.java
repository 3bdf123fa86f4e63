/*
 * Checks the TaskDB schema under Robolectric. The test sets up the app context, preferences and
 * service locator, gets TaskDB from ServiceFactory, and checks the version, the listed tables and
 * two columns. It then makes the database look like version 34 by dropping one column, runs
 * onUpgrade from 34 to 35 and checks the column returns with the row kept, and that an
 * equal-version upgrade does not fail.
 */
package com.dornevan.components.taskmanagement.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.dal.ApplicationContextWrapper;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DDLTest {

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void freshSchemaHasEveryTableAndUpgradeFrom34AddsOnlyTheMissingColumn() {
        // Context wrapper and preferences are set up before the service locator is populated and
        // TaskDB is fetched.
        Application app = RuntimeEnvironment.getApplication();
        ApplicationContextWrapper.setAppContext(app);
        ApplicationPreferences.getInstance(app);
        ServiceLocatorPopulator.populate();
        TaskDB taskDB = ServiceFactory.getInstance().getService(TaskDB.class, app);
        SQLiteDatabase db = taskDB.getWritableDatabase();

        // 35 is the version a fresh database is created at.
        assertEquals(35, db.getVersion());
        for (String table : new String[]{"sync_data", "tasks", "task_resource", "archived_task",
                "task_digital_object", "pending_synchronization", "pending_user_states",
                "quatenus_resource_group", "task_document_normalized", "doc_type_configurations"}) {
            assertFalse(table, columns(db, table).isEmpty());
        }
        assertTrue(columns(db, "tasks").contains(TaskDB.TaskColumns.ARCHIVED_FOR_USER));
        assertTrue(columns(db, "task_coordinates").contains("taskGeoObjectId"));

        // A version 34 database lacks task_digital_object.absolute_path; the upgrade step adds it
        // and keeps the rows, and replays no step that version 34 already had.
        db.execSQL("DELETE FROM task_digital_object");
        // DROP COLUMN needs SQLite 3.35 or later.
        db.execSQL("ALTER TABLE task_digital_object DROP COLUMN absolute_path");
        // Only the local id is set, so after the upgrade the re-added absolute_path must read as
        // NULL.
        db.execSQL("INSERT INTO task_digital_object (digital_object_local_id) VALUES ('doc-1')");
        taskDB.onUpgrade(db, 34, 35);

        assertTrue(columns(db, "task_digital_object").contains("absolute_path"));
        try (Cursor cursor = db.rawQuery("SELECT digital_object_local_id, absolute_path FROM task_digital_object", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("doc-1", cursor.getString(0));
            assertTrue(cursor.isNull(1));
        }

        // Already current: nothing runs, so a second pass can't fail on a duplicate column.
        taskDB.onUpgrade(db, 35, 35);
        // An equal old and new version must run no step; the call would throw on re-adding an
        // existing column.
        assertEquals(1, columns(db, "task_digital_object").stream().filter("absolute_path"::equals).count());
    }
}
