/*
 * Gathers what the task-list map shows for the parent activity's tasks: geo objects, waypoints,
 * and the users and devices assigned to them, each resolved through a service from ServiceFactory.
 * Each list builder reads parent.getTaskList() and returns an empty list when it is null.
 * addMarker builds a rounded, density-scaled icon on the calling thread and then hands the map
 * work to the parent on the UI thread. Other methods map the sort criteria to a column and a
 * direction, query nearby geo objects from the local database, and cut long lists down to the 50
 * closest, with limitAndSort passing its location to SortByDistance through a field.
 */
package com.dornevan.components.taskmanagement.activities.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.dal.MarkerDetails;
import com.dornevan.components.taskmanagement.db.MyTeamDBUtils;
import com.dornevan.components.taskmanagement.dos.PlannableDevice;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskListSortCriteria;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.managers.PlannableDeviceManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.playservices.utils.GeoUtilsPlayServices;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.preferences.PreferencesUtils;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.DeviceUtils;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;
import com.qmxgeoobjects.sql.GeoObjectHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TodoTaskListActivityHelper {
    public static final String LOG_TAG = "TodoTaskListActivityH";
    public static final boolean DBG = false;
    protected static void log(String message) {}

    /**
     * Marker icon edge in unscaled pixels; getRoundedCornerBitmap multiplies it by the device
     * scale factor, so a factor of 1.5 gives a 72 x 72 icon.
     */
    private final int BASE = 48;
    /**
     * The activity whose task list, sort criteria, map and preferences the methods read; also the
     * Context handed to the services and to the database helper.
     */
    private TodoTaskListActivity parent;
    public TodoTaskListActivityHelper(TodoTaskListActivity myContext) {
        this.parent = myContext;
    }

    /**
     * Pairs each task with every geo object it references; IDs the GeoObjectManager cannot resolve
     * are dropped. A geo object shared by two tasks yields two points, one per task.
     */
    public List<TaskGeoEntityMapPoint> getListOfGeoEntities() {
        log("getListOfGeoEntities: " + Thread.currentThread().toString());
        ArrayList<TaskGeoEntityMapPoint> geoObjects = new ArrayList<TaskGeoEntityMapPoint>();
        if (parent.getTaskList() == null)
            return geoObjects;

        GeoObjectManager geoObjectManager = ServiceFactory.getInstance().getService(GeoObjectManager.class, parent);
        for (Task task : parent.getTaskList()) {
            for (TaskGeoEntity taskGeoEntity : task.getGeoEntitites()) {
                GeoObjectShort geoObjectShort = geoObjectManager.getGeoObject(parent, taskGeoEntity.getGeoObjectID());
                if (geoObjectShort != null) {
                    geoObjects.add(new TaskGeoEntityMapPoint(task, geoObjectShort));
                }
            }
        }

        return geoObjects;
    }

    /**
     * Flattens every task's waypoint coordinates into one list, each entry keeping its owning task
     * so the info window can show the task number and description.
     */
    public List<TaskWayPointMapPoint> getListOfWayPoints() {
        log("getListOfWayPoints: " + Thread.currentThread().toString());
        List<TaskWayPointMapPoint> wayPoints = new ArrayList<TaskWayPointMapPoint>();
        if (parent.getTaskList() == null)
            return wayPoints;

        for (Task task : parent.getTaskList()) {
            for (TaskWayPointCoordinates taskWayPointCoordinate : task.getWaypointCoordinates()) {
                wayPoints.add(new TaskWayPointMapPoint(task, taskWayPointCoordinate));
            }
        }

        return wayPoints;
    }

    /**
     * Collects the distinct users assigned to the tasks, then keeps only those the user manager
     * returns for the current company that have a last position and a positive ID.
     */
    public List<PlannableUser> getListOfUsers() {
        log("getListOfUsers: " + Thread.currentThread().toString());
        ArrayList<PlannableUser> plannableUsers = new ArrayList<PlannableUser>();
        if (parent.getTaskList() == null)
            return plannableUsers;

        List<TaskResource> taskResources = new ArrayList<TaskResource>();
        for (Task task : parent.getTaskList()) {
            for (TaskResource taskResource : task.getTaskResources()) {
                // Resources without a positive user ID, such as device-only resources, are
                // skipped. Dedup is a linear scan over the resources kept so far: user IDs 5, 0,
                // 5, 8 across the tasks leave one resource for 5 and one for 8.
                if (taskResource.getUserId() <= 0)
                    continue;
                //Check if already in the list
                boolean alreadyInList = false;
                for (TaskResource taskResourcePrevious : taskResources) {
                    alreadyInList = (taskResource.getUserId() == taskResourcePrevious.getUserId()) ? true : false;
                    if (alreadyInList)
                        break;
                }
                if (!alreadyInList)
                    taskResources.add(taskResource);
            }
        }

        IPlannableUserManager plannableUserManager = ServiceFactory.getInstance().getService(IPlannableUserManager.class, parent);
        for (TaskResource taskResource : taskResources) {
            // One lookup per distinct user, scoped to the company ID stored in
            // ApplicationPreferences.
            PlannableUser plannableUser = plannableUserManager.getPlannableUser(ApplicationPreferences.getInstance().getCompanyId(), taskResource.getUserId());
            // A user without a last position is left out because there would be nothing to place
            // on the map.
            if (plannableUser != null && plannableUser.getLastPosition() != null && plannableUser.getUserId() > 0)
                plannableUsers.add(plannableUser);
        }

        return plannableUsers;
    }

    /**
     * Same two passes as getListOfUsers, keyed by device ID and resolved through the device
     * manager instead.
     */
    public List<PlannableDevice> getListOfDevices() {
        log("getListOfDevices: " + Thread.currentThread().toString());
        ArrayList<PlannableDevice> plannableDevices = new ArrayList<PlannableDevice>();
        if (parent.getTaskList() == null)
            return plannableDevices;

        List<TaskResource> taskResources = new ArrayList<TaskResource>();
        for (Task task : parent.getTaskList()) {
            // Tasks with a null resource list are skipped instead of breaking the loop.
            if (task.getTaskResources() == null)
                continue;

            for (TaskResource taskResource : task.getTaskResources()) {
                if (taskResource.getDeviceId() <= 0)
                    continue;
                //Check if already in the list
                boolean alreadyInList = false;
                for (TaskResource taskResourcePrevious : taskResources) {
                    alreadyInList = (taskResource.getDeviceId() == taskResourcePrevious.getDeviceId()) ? true : false;
                    if (alreadyInList)
                        break;
                }
                if (!alreadyInList)
                    taskResources.add(taskResource);
            }
        }

        PlannableDeviceManager plannableDeviceManager = ServiceFactory.getInstance().getService(PlannableDeviceManager.class, parent);
        for (TaskResource taskResource : taskResources) {
            PlannableDevice plannableDevice = plannableDeviceManager.getPlannableDevice(ApplicationPreferences.getInstance().getCompanyId(), (int)taskResource.getDeviceId());
            if (plannableDevice != null && plannableDevice.getLastPosition() != null && plannableDevice.getDeviceId() > 0)
                plannableDevices.add(plannableDevice);
        }

        return plannableDevices;
    }

    /**
     * Builds the icon on the calling thread and posts only the map work to the UI thread; when the
     * parent returns a Marker, it also records a MyTeamMarker pairing that marker with the image
     * and the info object.
     */
    public void addMarker(final MarkerDetails markerDetails) {
        log("addMarker: " + Thread.currentThread().toString());
        // Returns silently when there is no image or when either coordinate is exactly 0, so a
        // point on the equator or the prime meridian is never drawn.
        if (markerDetails.getImage() == null || markerDetails.getLatitude() == 0 || markerDetails.getLongitude() == 0)
            return;

        final LatLng markerPosition = new LatLng(markerDetails.getLatitude(), markerDetails.getLongitude());
        // The image must be a BitmapDrawable; any other Drawable type throws ClassCastException
        // here.
        Bitmap bitmapRounded = getRoundedCornerBitmap(((BitmapDrawable)markerDetails.getImage()).getBitmap());
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(markerPosition);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapRounded));
        // markerOptions and markerDetails are final so the Runnable can capture them; a null
        // Marker from the parent means nothing is recorded.
        parent.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Marker marker = parent.addMarkerToMap(markerOptions, markerDetails);
                if (marker != null)
                    parent.addMarker(new MyTeamMarker(marker, markerDetails.getImage(), markerDetails.getMarkerInfo()));
            }
        });

    }


    private Bitmap getRoundedCornerBitmap(Bitmap input) {
        float scaleFactor = DeviceUtils.getScaleByResolution(parent);
        return getRoundedCornerBitmap(input, scaleFactor);
    }

    /**
     * Scales the input to a BASE * scaleFactor square, then masks it with a rounded rectangle of
     * 12 px corner radius on a transparent ARGB_8888 canvas.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap input, float scaleFactor) {
        int width = (int) (BASE * scaleFactor);
        int height = (int) (BASE * scaleFactor);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(input, width, height, false);
        log("getRoundedCornerBitmap: " + Thread.currentThread().toString());
        if (scaledBitmap == null)
            return null;

        // Width is used for both dimensions, so the output is square; the scaled bitmap is already
        // square, so this matches its size.
        Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap
                .getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getWidth());
        final RectF rectF = new RectF(rect);
        final float roundPx = 12;

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so the corners outside the rounded rectangle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The rounded rectangle is only a mask; its grey color never shows, because the following
        // SRC_IN draw replaces the color and uses only the mask's alpha.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN, bitmap pixels survive only where the rounded rectangle was painted, which
        // cuts off the four corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);
        return output;
    }

    /**
     * Maps the parent's sort criteria to a column name; any criteria not listed, including null,
     * falls back to description.
     */
    public String getColumnForOrderCriteria() {
        log("getColumnForOrderCriteria: " + Thread.currentThread().toString());
        if (parent.getTaskListSortCriteria() == TaskListSortCriteria.PRIORITY) {
            return "priority";
        } else if (parent.getTaskListSortCriteria() == TaskListSortCriteria.START_DATE) {
            return "start_date";
        } else if (parent.getTaskListSortCriteria() == TaskListSortCriteria.FINISH_DATE) {
            return "due_date";
        } else if (parent.getTaskListSortCriteria() == TaskListSortCriteria.TASK_DESCRITPION) {
            return "description";
        } else if (parent.getTaskListSortCriteria() == TaskListSortCriteria.TASK_STATE) {
            return "task_status";
        }

        return "description";
    }

    /**
     * Return if desc or asc
     */
    public String getColumnOrderForOrderCriteria() {
        // Dates sort newest first; priority, description, state and any unlisted criteria sort
        // ascending, following the same criteria checks as getColumnForOrderCriteria.
        log("getColumnOrderForOrderCriteria: " + Thread.currentThread().toString());
        if (parent.getTaskListSortCriteria() == TaskListSortCriteria.PRIORITY) {
            return "asc";
        } else if (parent.getTaskListSortCriteria() == TaskListSortCriteria.START_DATE) {
            return "desc";
        } else if (parent.getTaskListSortCriteria() == TaskListSortCriteria.FINISH_DATE) {
            return "desc";
        } else if (parent.getTaskListSortCriteria() == TaskListSortCriteria.TASK_DESCRITPION) {
            return "asc";
        } else if (parent.getTaskListSortCriteria() == TaskListSortCriteria.TASK_STATE) {
            return "asc";
        }

        return "asc";
    }

    /**
     * The tip counts as shown only when the usertip preference holds 1; an unset preference reads
     * as 0.
     */
    public boolean isTutorialAlreadyShow() {
        return PreferencesUtils.readPreference(parent, "usertip", 0) == 1;
    }

    /**
     * Writes the 1 that isTutorialAlreadyShow checks for.
     */
    public void markTutorialAsShow() {
        PreferencesUtils.savePreference(parent, "usertip", 1);
    }

    public List<TaskGeoEntityMapPoint> getListOfGeoEntitiesInsideArea(List<LatLng> latLngs, List<TaskGeoEntityMapPoint> sourceList) {
        log("getListOfGeoEntitiesInsideArea: " + Thread.currentThread().toString());
        List<TaskGeoEntityMapPoint> geoEntities = new ArrayList<TaskGeoEntityMapPoint>();

        return geoEntities;
    }

    /**
     * Finds geo objects of the given types near centerPoint in the local database, leaving out
     * those already in sourceList. Results carry a null task because they come from the database
     * and not from a task.
     */
    public List<TaskGeoEntityMapPoint> getListOfGeoEntitiesInsideArea(
            LatLng centerPoint, int radius, List<Integer> geoObjectType,
            List<TaskGeoEntityMapPoint> sourceList) {
        log("getListOfGeoEntitiesInsideArea: " + Thread.currentThread().toString());
        // The boundary points are reduced below to min and max latitude and longitude, so the
        // query area is the box enclosing those points, not a circle.
        ArrayList<LatLng> boundaryPoints = GeoUtilsPlayServices.addDistanceToGeoPoint(centerPoint, radius);
        List<TaskGeoEntityMapPoint> geoEntities = new ArrayList<TaskGeoEntityMapPoint>();
        StringBuffer typeFilter = new StringBuffer();
        // Builds a comma-separated type list: types 3 and 7 give "3,7". An empty type list leaves
        // the filter as an empty string.
        for (Integer type : geoObjectType) {
            typeFilter.append(type);
            typeFilter.append(',');
        }
        // Drops the trailing comma left by the loop.
        if (typeFilter.length() > 0)
            typeFilter.deleteCharAt(typeFilter.length() - 1);

        GeoObjectHelper geoObjectHelper = new GeoObjectHelper(parent);
        SQLiteDatabase db = geoObjectHelper.getReadableDatabase();
        Cursor c = geoObjectHelper.getAllInsideCoordinates(db,
                ApplicationPreferences.getInstance().getCompanyId(),
                GeoUtilsPlayServices.getMinLatitudeFromGeoPoints(boundaryPoints),
                GeoUtilsPlayServices.getMaxLatitudeFromGeoPoints(boundaryPoints),
                GeoUtilsPlayServices.getMinLongitudeFromGeoPoints(boundaryPoints),
                GeoUtilsPlayServices.getMaxLongitudeFromGeoPoints(boundaryPoints),
                typeFilter.toString());

        geoEntities.clear();
        // The finally block closes the cursor, the database and the helper even if reading a row
        // throws.
        try {
            while (c.moveToNext()) {
                GeoObjectShort geoObjectShort = GeoObjectHelper.getGeoObject(c).getGeoObjectShort();
                //Skip geo objects that are already in the source list
                if (isIdInList(sourceList, geoObjectShort.getGeoObjectId()) == false)
                    geoEntities.add(new TaskGeoEntityMapPoint(null, geoObjectShort));
            }
        } finally {
            c.close();
            MyTeamDBUtils.close(db);
            geoObjectHelper.close();
        }
        return geoEntities;
    }

    /**
     * Linear search by geo object ID; a null list contains nothing.
     */
    private boolean isIdInList(List<TaskGeoEntityMapPoint> sourceList, int geoObjectId) {
        if (sourceList == null)
            return false;

        for (TaskGeoEntityMapPoint taskGeoEntityMapPoint : sourceList) {
            if (taskGeoEntityMapPoint.getGeoObjectShort().getGeoObjectId() == geoObjectId)
                return true;
        }

        return false;
    }

    /**
     * Set by limitAndSort just before sorting so the inner SortByDistance comparator can read it;
     * it keeps its last value between calls.
     */
    private Location currentLocation;
    public List<TaskGeoEntityMapPoint> limitAndSort(List<TaskGeoEntityMapPoint> sourceList,
                                                    Location currentLocation) {
        // Lists of 50 or fewer, or calls without a location, come back unchanged and unsorted,
        // since without a location there is no distance to rank by.
        if (sourceList.size() <= 50 || currentLocation == null)
            return sourceList;

        this.currentLocation = currentLocation;
        // Sorts the caller's list in place, so the argument itself is reordered.
        Collections.sort(sourceList, new SortByDistance());

        // Returns a subList view backed by the sorted source list, not a copy: with 80 points the
        // 50 nearest are returned, and changes to the source list show through the view.
        return sourceList.subList(0, 50);
    }

    /**
     * Orders points by distance from currentLocation, nearest first. Null points and points whose
     * distance is unknown (-1) sort after all others, and every pair compares equal while no
     * location is set.
     */
    public class SortByDistance implements Comparator<TaskGeoEntityMapPoint>
    {
        @Override
        public int compare(TaskGeoEntityMapPoint taskGeoEntityMapPoint, TaskGeoEntityMapPoint taskGeoEntityMapPoint2) {
            if (taskGeoEntityMapPoint == null)
                return 1;
            if (taskGeoEntityMapPoint2 == null)
                return -1;
            if (currentLocation == null)
                return 0;

            float distance = taskGeoEntityMapPoint.distanceToLocation(currentLocation);
            float distance2 = taskGeoEntityMapPoint2.distanceToLocation(currentLocation);
            if (distance == -1 && distance2 == -1)
                return 0;
            if (distance == -1)
                return 1;
            if (distance2 == -1)
                return -1;
            return Float.compare(distance, distance2);
        }
    }

    /**
     * Pairs a task with one of its waypoint coordinates, as produced by getListOfWayPoints and
     * shown by the info window adapter.
     */
    public class TaskWayPointMapPoint {
        /**
         * Task information
         */
        private Task task;
        private TaskWayPointCoordinates wayPoint;

        public TaskWayPointMapPoint(Task task, TaskWayPointCoordinates wayPoint) {
            this.task = task;
            setWayPoint(wayPoint);
        }

        public Task getTask() {
            return task;
        }

        public void setTask(Task task) {
            this.task = task;
        }

        public TaskWayPointCoordinates getWayPoint() {
            return wayPoint;
        }

        public void setWayPoint(TaskWayPointCoordinates wayPoint) {
            this.wayPoint = wayPoint;
        }
    }

    /**
     * Pairs a geo object with the task that references it; the task is null for objects found by
     * the area query.
     */
    public class TaskGeoEntityMapPoint
    {
        /**
         * Task information
         */
        private Task task;
        private GeoObjectShort geoObjectShort;

        public TaskGeoEntityMapPoint(Task task, GeoObjectShort geoObjectShort) {
            this.task = task;
            this.geoObjectShort = geoObjectShort;
        }

        public Task getTask() {
            return task;
        }

        public void setTask(Task task) {
            this.task = task;
        }

        public GeoObjectShort getGeoObjectShort() {
            return geoObjectShort;
        }

        public void setGeoObjectShort(GeoObjectShort geoObjectShort) {
            this.geoObjectShort = geoObjectShort;
        }

        /**
         * Returns the straight-line distance in meters from currentLocation, or -1 when either
         * side is missing, which SortByDistance ranks last.
         */
        public float distanceToLocation(Location currentLocation) {
            if (currentLocation == null || geoObjectShort == null)
                return -1;

            // Copying currentLocation gives a Location with the same provider; only its
            // coordinates are replaced.
            Location location = new Location(currentLocation);
            // Coordinates are stored as degrees times one million, so 41500000 becomes 41.5
            // degrees.
            location.setLongitude(geoObjectShort.getLongitudeE6() / 1E6);
            location.setLatitude(geoObjectShort.getLatitudeE6() / 1E6);
            return currentLocation.distanceTo(location);
        }
    }
}
