/*
 * Gathers the fixed names and settings of the sync layer: the account name and type, one content
 * authority per kind of synced data, the task sync URI, and two lookup tables keyed by authority.
 * SYNC_FREQUENCY gives each periodically synced authority its interval in seconds, and
 * SYNC_DISPLAY_NAME gives a string resource for showing it. SyncListActivity lists only adapters
 * whose authority has a SYNC_FREQUENCY entry.
 */
package com.dornevan.components.taskmanagement.isync;

import android.net.Uri;

import com.dornevan.components.taskmanagement.R;

import java.util.HashMap;
import java.util.Map;

public final class SyncConstants
{
    /**
     * A pattern in day/month/year order with a 24-hour clock.
     */
    public static final String TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";

    public static final String CONTENT_AUTHORITY_TASKS = "com.lorlarel.tasks";

    public static final String CONTENT_AUTHORITY_PLANNABLE_LOCATIONS = "com.lorlarel.plannablelocations";
    public static final String CONTENT_AUTHORITY_PLANNABLE_DEVICES = "com.lorlarel.plannabledevices";
    public static final String CONTENT_AUTHORITY_PLANNABLE_USERS = "com.lorlarel.plannableusers";

    /**
     * Built from the tasks authority with the content scheme and a fixed path segment.
     */
    public static final Uri CONTENT_URI_SYNC_TASKS = Uri.parse("content://" + CONTENT_AUTHORITY_TASKS + "/TasksSyncAdapter");
    public static final String CONTENT_URI_SYNC_PARAM_STATE = "state";
    public static final String CONTENT_URI_SYNC_PARAM_START = "start";

    public static final String CONTENT_AUTHORITY_TASK_TYPES = "com.lorlarel.tasktypes";
    public static final String CONTENT_AUTHORITY_TASK_COMMENTS = "com.lorlarel.taskcomments";
    public static final String CONTENT_AUTHORITY_TASKS_STATISTICS = "com.lorlarel.taskstatistics";
    public static final String CONTENT_AUTHORITY_USER_STATES = "com.lorlarel.userstates";
    public static final String CONTENT_AUTHORITY_GEO_OBJECTS = "com.lorlarel.geoobjects";
    public static final String CONTENT_AUTHORITY_PHOTOS = "com.lorlarel.photos";
    public static final String CONTENT_AUTHORITY_DIGITAL_OBJECTS = "com.lorlarel.taskdigitalobjects";


    public static final String TAG = "SyncServices";

    public static final String ACCOUNT_NAME = "MyTeam";
    /**
     * SyncListActivity compares each system sync adapter's account type with this value.
     */
    public static final String ACCOUNT_TYPE = "com.lorlarel";

    /**
     * Values are seconds: 30L * 60L is 1800, and the plannable locations entry is 5L * 60L, which
     * is 300. The task comments authority has no entry, so SyncListActivity leaves it out even
     * though it has a display name.
     */
    public static final Map<String, Long> SYNC_FREQUENCY = new HashMap<String, Long>()
    {
        // Each map built in an initialiser block is an anonymous HashMap subclass, which is
        // serializable and so declares its own version id.
        private static final long serialVersionUID = -8155643628329933001L;

        {
            put(CONTENT_AUTHORITY_DIGITAL_OBJECTS, 30L * 60L);
            put(CONTENT_AUTHORITY_PHOTOS, 30L * 60L); // 30 minutes interval
            put(CONTENT_AUTHORITY_PLANNABLE_LOCATIONS, 5L * 60L); // 5 minutes interval
            put(CONTENT_AUTHORITY_TASKS_STATISTICS, 30L * 60L); // 30 minutes interval
            put(CONTENT_AUTHORITY_GEO_OBJECTS, 30L * 60L); // 30 minutes interval
            put(CONTENT_AUTHORITY_PLANNABLE_USERS, 30L * 60L); // 30 minutes interval
            put(CONTENT_AUTHORITY_PLANNABLE_DEVICES, 30L * 60L); // 30 minutes interval
            put(CONTENT_AUTHORITY_TASK_TYPES, 30L * 60L); // 30 minutes interval
            put(CONTENT_AUTHORITY_USER_STATES, 30L * 60L); // 30 minutes interval
            put(CONTENT_AUTHORITY_TASKS, 30L * 60L); // 30 minutes interval
        }
    };

    /**
     * Values are string resource ids, and every one of the eleven authorities has one, task
     * comments included.
     */
    public static final Map<String, Integer> SYNC_DISPLAY_NAME = new HashMap<String, Integer>()
    {
        private static final long serialVersionUID = -2929123027631004421L;

        {
            put(CONTENT_AUTHORITY_DIGITAL_OBJECTS, R.string.generic_task_digital_objects);
            put(CONTENT_AUTHORITY_PHOTOS, R.string.generic_photos);
            put(CONTENT_AUTHORITY_PLANNABLE_LOCATIONS, R.string.generic_plannable_locations);
            put(CONTENT_AUTHORITY_TASKS_STATISTICS, R.string.generic_task_statistics);
            put(CONTENT_AUTHORITY_TASK_COMMENTS, R.string.generic_task_comments);
            put(CONTENT_AUTHORITY_GEO_OBJECTS, R.string.generic_geo_entity);
            put(CONTENT_AUTHORITY_PLANNABLE_USERS, R.string.generic_user);
            put(CONTENT_AUTHORITY_PLANNABLE_DEVICES, R.string.generic_devices);
            put(CONTENT_AUTHORITY_TASK_TYPES, R.string.generic_task_types);
            put(CONTENT_AUTHORITY_USER_STATES, R.string.generic_user_states);
            put(CONTENT_AUTHORITY_TASKS, R.string.generic_task);
        }
    };

    public static final int DELAYED_EXECUTION = 60000;

}
