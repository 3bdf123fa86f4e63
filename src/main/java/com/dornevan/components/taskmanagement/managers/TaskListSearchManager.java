/*
 * Decides whether a task matches a free-text query, with one predicate per field group so callers
 * can combine them. Text checks are substring tests after lowercasing both sides with the default
 * locale, so matching ignores case. matchesGeoObject resolves each linked geo area and geo object
 * through the GeoAreaManager and GeoObjectManager services to get names. It then checks waypoint
 * descriptions and returns on the first hit. The only state is the context used for those service
 * lookups.
 */
package com.dornevan.components.taskmanagement.managers;

import android.content.Context;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskResource;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskListSearchManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.galratec.contract.dal.GeoAreaShort;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;

import java.util.Locale;

public class TaskListSearchManager implements ITaskListSearchManager {

	private Context context;

	public TaskListSearchManager(Context context) {
		this.context = context;
	}

	@Override
	public boolean matchesDescription(Task task, String query) {
		// A null description never matches. Otherwise "Pump Station" matches "pump", and an empty
		// query matches any non-null description because contains("") is true.
		if ((task.getDescription() != null) && (task.getDescription().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))) {
			return true;
		}
		return false;
	}

	@Override
	public boolean matchesResource(Task task, String query) {
		// A null resource list means no match, and an empty list skips the loop and also returns
		// false.
		if (task.getTaskResources() == null) {
			return false;
		}
		if (task.getTaskResources().size() > 0) {
			for (TaskResource taskResource : task.getTaskResources()) {
				// A resource matches if either its device code or its user name contains the
				// query; a null field is skipped and the other is still tested.
				if (((taskResource.getDeviceCode() != null) && (taskResource.getDeviceCode().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))) || ((taskResource.getUserName() != null) && (taskResource.getUserName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))))) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean matchesGeoObject(Task task, String query) {
		if (task.getGeoAreas() != null && task.getGeoAreas().size() > 0) {
			for (TaskGeoArea taskGeoArea : task.getGeoAreas()) {
				// Each area id costs one service lookup; a missing area or a null name is treated
				// as no match rather than an error.
				GeoAreaShort geoArea = ServiceFactory.getInstance().getService(GeoAreaManager.class, context).getGeoArea(context, taskGeoArea.getGeoObjectID());
				if (geoArea != null && (geoArea.getName() != null) && (geoArea.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))) {
					return true;
				}
			}
		}

		if (task.getGeoEntitites() != null && task.getGeoEntitites().size() > 0) {
			for (TaskGeoEntity taskGeoEntity : task.getGeoEntitites()) {
				// Geo objects are resolved the same way, but only after no area name has matched.
				GeoObjectShort geoObject = ServiceFactory.getInstance().getService(GeoObjectManager.class, context).getGeoObject(context,taskGeoEntity.getGeoObjectID());
				if (geoObject != null && (geoObject.getName() != null) && (geoObject.getName().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault())))) {
					return true;
				}
			}
		}

		if (task.getWaypointCoordinates() != null && task.getWaypointCoordinates().size() > 0) {
			for (TaskWayPointCoordinates taskWayPointCoordinates : task.getWaypointCoordinates()) {
				// Null waypoint entries and null descriptions are skipped.
				if (taskWayPointCoordinates != null && (taskWayPointCoordinates.getDescription() != null) && (taskWayPointCoordinates.getDescription().toLowerCase(Locale.getDefault())).contains(query.toLowerCase(Locale.getDefault()))) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean matchesTaskNumber(Task task, String query) {
		// Zero or negative numbers count as having no task number, so they never match.
		if (task.getTaskNumber() <= 0) {
			return false;
		}
		// The match is against the decimal text, so task 1204 matches "20" or "1204" but not
		// "1205".
		String taskNumberString = String.valueOf(task.getTaskNumber());
		if (taskNumberString.contains(query)) {
			return true;
		}
		return false;
	}

}
