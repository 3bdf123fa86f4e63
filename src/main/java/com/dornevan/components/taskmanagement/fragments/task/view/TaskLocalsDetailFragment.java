/*
 * Lists the places a task involves and opens the digital objects attached to each one.
 * updateResultsInUi builds one row per geo area (kind 0), geo entity (kind 1) and waypoint (kind
 * 2) of the task held by TaskDetailActivity. For areas and entities it looks up names, addresses
 * and images through the geo managers. It attaches to each row the task digital objects whose
 * linked entity id equals that place's task geo object id. The rows are sorted with
 * TaskDetailLocalItemComparator and shown in a RecyclerView, or a title is shown when there are
 * none. Tapping a row serializes its digital objects to JSON and starts the details activity with
 * them.
 */
package com.dornevan.components.taskmanagement.fragments.task.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.TaskDetailActivity;
import com.dornevan.components.taskmanagement.activities.TaskLocationDigitalObjectsDetailsActivity;
import com.dornevan.components.taskmanagement.databinding.FragmentTaskViewLocalsBinding;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskDigitalObject;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.fragments.task.common.TaskDetailLocalItemComparator;
import com.dornevan.components.taskmanagement.fragments.task.common.TaskDetailLocalUtils;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalAdapter2;
import com.dornevan.components.taskmanagement.fragments.task.view.adapters.TaskDetailLocalItem;
import com.dornevan.components.taskmanagement.managers.TaskDigitalObjectManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.galratec.contract.dal.GeoAreaShort;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;
import com.elsatix.activity.QuatenusFragment;
import com.elsatix.activity.QuatenusFragmentInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TaskLocalsDetailFragment extends QuatenusFragment implements QuatenusFragmentInterface {

    /**
     * These are the extra keys onItemClick puts on the intent for the details activity.
     */
    public final static String IS_EDIT_MODE = "isEditMode";
    public final static String QUATENUS_ID = "quatenusId";
    public final static String DIGITAL_OBJECT_LIST = "digitalObjectList";
    public final static String DIGITAL_OBJECT_LOCAL_ID = "digitalObjectLocalId";
    /**
     * The model is rebuilt on each refresh. The binding is set in onCreateView and gives access to
     * the recycler and the title.
     */
    private ArrayList<TaskDetailLocalItem> model;
    private TaskDetailLocalAdapter2 adapter;
    private FragmentTaskViewLocalsBinding binding;

    public static TaskLocalsDetailFragment newInstance()
    {
        return new TaskLocalsDetailFragment();
    }

    public TaskLocalsDetailFragment()
    {
        this.model = new ArrayList<>();
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_task_view_locals; }

    /**
     * Inflates through data binding instead of the base class. updateResultsInUi reads the views
     * from the binding, so it needs this to have run first.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_task_view_locals, container, false);
        binding.setLifecycleOwner(this);
        return binding.getRoot();
    }

    @Override
    protected void updateResultsInUi()
    {
        // Stops when detached or when the activity holds no task.
        if (getLifecycleActivity() == null) {
            return;
        }
        final Task t = TaskDetailActivity.getTask();
        if (t == null) {
            return;
        }
        this.model.clear();
        final RecyclerView taskOperationLocalsRecycler = binding.taskOperationLocalsRecycler;
        // A new layout manager is set on every refresh.
        taskOperationLocalsRecycler.setLayoutManager(new LinearLayoutManager(getLifecycleActivity(), RecyclerView.VERTICAL, false));
        // The divider is added only when none exists, so repeated refreshes do not stack extra
        // dividers.
        if (taskOperationLocalsRecycler.getItemDecorationCount() == 0) {
            taskOperationLocalsRecycler.addItemDecoration(new DividerItemDecoration(getLifecycleActivity(), DividerItemDecoration.VERTICAL));
        }
        final TextView locationsTitle = binding.locationsTitle;
        // All task geo objects are loaded once and filtered below for each place. Every loop scans
        // this whole list.
        final List<TaskDigitalObject> taskDigitalObjectList = ServiceFactory.getInstance().getService(TaskDigitalObjectManager.class, getContext()).getAllTaskGeoObjects();
        if (t.getGeoAreas() != null) {
            for (final TaskGeoArea taskGeoArea : t.getGeoAreas()) {
                final GeoAreaManager geoAreaManager = ServiceFactory.getInstance().getService(GeoAreaManager.class, getLifecycleActivity());
                final GeoAreaShort geoArea = geoAreaManager.getGeoArea(getLifecycleActivity(), taskGeoArea.getGeoObjectID());
                TaskDetailLocalItem item2;
                // When the geo area is not found, the row keeps the operation title with an empty
                // name, an empty address and a null image name.
                if (geoArea != null) {
                    item2 = new TaskDetailLocalItem(
                            0,
                            taskGeoArea.getId(),
                            taskGeoArea.getGeoOrder(),
                            TaskDetailLocalUtils.buildTitle(taskGeoArea.getOperationType().getLocalizedDescription(getLifecycleActivity()), geoArea.getName()),
                            geoArea.getAddress(),
                            "",
                            "",
                            taskGeoArea.getOperationType().getLocalizedDescription(getLifecycleActivity()),
                            geoArea.getImageName()
                    );
                } else {
                    item2 = new TaskDetailLocalItem(
                            0,
                            taskGeoArea.getId(),
                            taskGeoArea.getGeoOrder(),
                            TaskDetailLocalUtils.buildTitle(taskGeoArea.getOperationType().getLocalizedDescription(getLifecycleActivity()), ""),
                            "",
                            "",
                            "",
                            taskGeoArea.getOperationType().getLocalizedDescription(getLifecycleActivity()),
                            null
                    );
                }
                // A digital object belongs to this area when its linked external entity id equals
                // the area's task geo object id. The same test is used for entities and waypoints.
                final List<TaskDigitalObject> list = new ArrayList<TaskDigitalObject>();
                for (final TaskDigitalObject item3 : taskDigitalObjectList) {
                    if (item3.getLinkExternalEntityId() == taskGeoArea.getTaskGeoObjectId()) {
                        list.add(item3);
                    }
                }
                item2.setTaskDigitalObjectList(list);
                // The task geo object id and digital object local id are stored on the row because
                // onItemClick sends them as intent extras.
                item2.setTaskGeoObjectId(taskGeoArea.getTaskGeoObjectId());
                item2.setDigitalObjectLocalId(taskGeoArea.getDigitalObjectLocalId());
                this.model.add(item2);
            }
        }
        if (t.getGeoEntitites() != null) {
            for (final TaskGeoEntity taskGeoEntity : t.getGeoEntitites()) {
                final GeoObjectManager geoObjectManager = ServiceFactory.getInstance().getService(GeoObjectManager.class, getLifecycleActivity());
                final GeoObjectShort geoObject = geoObjectManager.getGeoObject(getLifecycleActivity(), taskGeoEntity.getGeoObjectID());
                TaskDetailLocalItem item4;
                if (geoObject != null) {
                    // Locale.US keeps a dot as the decimal separator, and %f prints six decimals.
                    // Latitude 38.7 and longitude -9.1 give "[LAT:38.700000 LONG:-9.100000]".
                    final String latLong = String.format(Locale.US,"[LAT:%f LONG:%f]", geoObject.getLatitude(), geoObject.getLongitude());
                    item4 = new TaskDetailLocalItem(1, taskGeoEntity.getId(), taskGeoEntity.getGeoOrder(),
                            TaskDetailLocalUtils.buildTitle(taskGeoEntity.getOperationType().getLocalizedDescription(getLifecycleActivity()), geoObject.getName()),
                            geoObject.getAddress(), "", latLong, taskGeoEntity.getOperationType().getLocalizedDescription(getLifecycleActivity()),
                            geoObject.getImageName());
                }
                else {
                    // A geo entity that is not found gets an empty name, address, coordinates and
                    // image name.
                    item4 = new TaskDetailLocalItem(1, taskGeoEntity.getId(), taskGeoEntity.getGeoOrder(),
                            TaskDetailLocalUtils.buildTitle(taskGeoEntity.getOperationType().getLocalizedDescription(getLifecycleActivity()), ""),
                            "", "", "", taskGeoEntity.getOperationType().getLocalizedDescription(getLifecycleActivity()), "");
                }
                final List<TaskDigitalObject> taskDigitalObjectsList = new ArrayList<TaskDigitalObject>();
                for (final TaskDigitalObject taskDigitalObject : taskDigitalObjectList) {
                    if (taskDigitalObject.getLinkExternalEntityId() == taskGeoEntity.getTaskGeoObjectId()) {
                        taskDigitalObjectsList.add(taskDigitalObject);
                    }
                }
                item4.setTaskDigitalObjectList(taskDigitalObjectsList);
                item4.setTaskGeoObjectId(taskGeoEntity.getTaskGeoObjectId());
                item4.setDigitalObjectLocalId(taskGeoEntity.getDigitalObjectLocalId());
                this.model.add(item4);
            }
        }
        if (t.getWaypointCoordinates() != null) {
            for (final TaskWayPointCoordinates waypoint : t.getWaypointCoordinates()) {
                // Waypoint coordinates go through String.valueOf, so 38.7 appears as "38.7" with
                // no padding, unlike the %f format used for entities.
                final String latLong2 = String.format(Locale.US, "[LAT:%s LONG:%s]", String.valueOf(waypoint.getLatitude()), String.valueOf(waypoint.getLongitude()));
                // Waypoints need no manager lookup. Their own description becomes the name, and
                // they have no address or image.
                final TaskDetailLocalItem item5 = new TaskDetailLocalItem(2, waypoint.getId(), waypoint.getGeoOrder(), TaskDetailLocalUtils.buildTitle(waypoint.getOperationType().getLocalizedDescription(getLifecycleActivity()), waypoint.getDescription()), "", "", latLong2, waypoint.getOperationType().getLocalizedDescription(getLifecycleActivity()), "");
                final List<TaskDigitalObject> taskDigitalObjectsList2 = new ArrayList<TaskDigitalObject>();
                for (final TaskDigitalObject taskDigitalObject2 : taskDigitalObjectList) {
                    if (taskDigitalObject2.getLinkExternalEntityId() == waypoint.getTaskGeoObjectId()) {
                        taskDigitalObjectsList2.add(taskDigitalObject2);
                    }
                }
                item5.setTaskDigitalObjectList(taskDigitalObjectsList2);
                item5.setTaskGeoObjectId(waypoint.getTaskGeoObjectId());
                item5.setDigitalObjectLocalId(waypoint.getDigitalObjectLocalId());
                this.model.add(item5);
            }
        }
        // Areas, entities and waypoints are merged into one list, and the comparator sets their
        // final order.
        Collections.sort(this.model, new TaskDetailLocalItemComparator());
        // With no places, the title is shown and the list hidden. The adapter is only replaced
        // when there are rows.
        if (this.model.size() == 0) {
            locationsTitle.setVisibility(View.VISIBLE);
            taskOperationLocalsRecycler.setVisibility(View.GONE);
        }
        else {
            locationsTitle.setVisibility(View.GONE);
            taskOperationLocalsRecycler.setVisibility(View.VISIBLE);
            final TaskLocalsDetailFragment fragment = this;
            // The click lambda calls back into this fragment through the captured reference.
            taskOperationLocalsRecycler.setAdapter(this.adapter = new TaskDetailLocalAdapter2(this.model, item -> fragment.onItemClick(item)));
        }
    }

    /**
     * The attachments are turned into JSON because an intent extra cannot carry the list directly.
     * The TypeToken gives Gson the full List<TaskDigitalObject> type so the element type is
     * written correctly. The details activity is opened in view mode (edit mode false), together
     * with the row's geo object id and local id.
     */
    private void onItemClick(final TaskDetailLocalItem item) {
        final List<TaskDigitalObject> imageAttachments = item.getTaskDigitalObjectList();
        final Type itemType = new TypeToken<List<TaskDigitalObject>>() {}.getType();
        final Gson converter = new Gson();
        final String attachmentsAsJsonString = converter.toJson(imageAttachments, itemType);
        final Intent intent = new Intent(this.getLifecycleActivity(), TaskLocationDigitalObjectsDetailsActivity.class);
        intent.putExtra(DIGITAL_OBJECT_LIST, attachmentsAsJsonString);
        intent.putExtra(IS_EDIT_MODE, false);
        intent.putExtra(QUATENUS_ID, item.getTaskGeoObjectId());
        intent.putExtra(DIGITAL_OBJECT_LOCAL_ID, item.getDigitalObjectLocalId());
        this.startActivity(intent);
    }

    /**
     * The change callbacks and the save hook are empty; this view only refreshes through
     * updateResultsInUi.
     */
    @Override
    public void fragmentChanged(final boolean forceRefresh) {
    }

    @Override
    public void fragmentWillChange() {
    }

    @Override
    protected void saveFragmentData() {
    }
}
