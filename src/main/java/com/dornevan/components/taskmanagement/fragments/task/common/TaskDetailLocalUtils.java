/*
 * Edits the geographic items of a task and builds their display titles. Geo areas, geo entities
 * and way points each sit in their own list on the task but share one geo order numbering. Each
 * delete method removes one matching item from its list, then calls updateGeoOrder to close the
 * gap across all three lists. A null task makes each delete a no-op.
 */
package com.dornevan.components.taskmanagement.fragments.task.common;

import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;

import java.util.ArrayList;

public class TaskDetailLocalUtils {

	/**
	 * Either part may be null or empty, and the separator is added only when both are present:
	 * ("Survey", "Bridge") gives "Survey @ Bridge", ("", "Bridge") gives "Bridge", and two empty
	 * parts give "".
	 */
	public static String buildTitle(String title, String objectName) {
		StringBuffer result = new StringBuffer();

		if (title != null && title.length() > 0) {
			result.append(title);
		}

		if (objectName != null && objectName.length() > 0) {
			if (result.length() > 0) {
				result.append(" @ ");
			}
			result.append(objectName);
		}

		return result.toString();
	}
	
	public static void deleteGeoArea(Task mTask, int id, int geoOrder) {

		if (mTask == null) {
			return;
		}

		// Loops over a copy so removing from the live list cannot break the iteration; the break
		// stops after the first item matching both id and geo order.
		for (TaskGeoArea tmp : new ArrayList<TaskGeoArea>(mTask.getGeoAreas())) {
			if (tmp.getId() == id && tmp.getGeoOrder() == geoOrder) {
				int localItem = tmp.getGeoOrder();
				mTask.getGeoAreas().remove(tmp);

				// Shift the order of all items that followed the removed one
				updateGeoOrder(mTask, localItem);				

				break;
			}
		}
	}

	public static void deleteWayPoint(Task mTask, int id, int geoOrder) {

		if (mTask == null) {
			return;
		}

		for (TaskWayPointCoordinates tmp : new ArrayList<TaskWayPointCoordinates>(mTask.getWaypointCoordinates())) {
			if (tmp.getId() == id && tmp.getGeoOrder() == geoOrder) {
				int localItem = tmp.getGeoOrder();
				mTask.getWaypointCoordinates().remove(tmp);
				updateGeoOrder(mTask, localItem);
				break;
			}
		}
	}

	public static void deleteGeoEntity(Task mTask, int id, int geoOrder) {

		if (mTask == null) {
			return;
		}

		for (TaskGeoEntity tmp : new ArrayList<TaskGeoEntity>(mTask.getGeoEntitites())) {
			if (tmp.getId() == id && tmp.getGeoOrder() == geoOrder) {
				int localItem = tmp.getGeoOrder();
				mTask.getGeoEntitites().remove(tmp);
				updateGeoOrder(mTask, localItem);
				break;
			}
		}
	}
	
	/**
	 * Decrements every item at or above the removed order in all three lists, skipping null lists;
	 * for example, orders 0, 1, 2, 3 with 1 removed become 0, 1, 2.
	 */
	private static void updateGeoOrder(Task mTask, int geoOrder) {
		if (mTask == null) {
			return;
		}

		if (mTask.getGeoAreas() != null) {
			for (TaskGeoArea tmp : mTask.getGeoAreas()) {
				if (tmp.getGeoOrder() >= geoOrder) {
					tmp.setGeoOrder(tmp.getGeoOrder() - 1);
				}
			}
		}

		if (mTask.getGeoEntitites() != null) {
			for (TaskGeoEntity tmp : mTask.getGeoEntitites()) {
				if (tmp.getGeoOrder() >= geoOrder) {
					tmp.setGeoOrder(tmp.getGeoOrder() - 1);
				}
			}
		}

		if (mTask.getWaypointCoordinates() != null) {
			for (TaskWayPointCoordinates tmp : mTask.getWaypointCoordinates()) {
				if (tmp.getGeoOrder() >= geoOrder) {
					tmp.setGeoOrder(tmp.getGeoOrder() - 1);
				}
			}
		}

	}
}
