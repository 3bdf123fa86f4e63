/*
 * Builds the cell lines and pictures for tasks tied to places. getPlaces merges the task's geo
 * areas, geo entities and waypoint coordinates and sorts them by geo order. getLine2 turns each
 * place into an "operation @ name" line, and getPictures turns each into an image holder. Area and
 * entity names and images come from the GeoAreaManager and GeoObjectManager services looked up
 * through ServiceFactory, while waypoints use their own description.
 */
package com.dornevan.components.taskmanagement.dataprovider.cell;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.AbstractTaskGeoPlace;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskGeoArea;
import com.dornevan.components.taskmanagement.dos.TaskGeoEntity;
import com.dornevan.components.taskmanagement.dos.TaskWayPointCoordinates;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.managers.ImageManager;
import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.galratec.contract.dal.GeoAreaShort;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;
import com.bravaren.controls.image.ImageHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides the display data for the 'where' perspective of the 'what-where-who' model
 * - that is, task assigned to Geoobjects
 *
 */
public class TaskWhereCellDataProvider extends AbstractCellDataProvider {

	@Override
	public List<String> getLine2(Task task, Context context) {

		validateParameters(task, context);
		List<String> toReturn = new ArrayList<String>();

		// The list is rebuilt and sorted on every call, so the lines follow ascending geo order.
		List<AbstractTaskGeoPlace> relevantPlaces = getPlaces(task);

		if (relevantPlaces != null && relevantPlaces.size() > 0) {

			for (AbstractTaskGeoPlace p : relevantPlaces) {
				if (p instanceof TaskGeoArea) {
					TaskGeoArea a = (TaskGeoArea) p;

					// A null lookup still adds a line, with the not-available text in place of the
					// name, so each area yields exactly one line.
					GeoAreaShort area = ServiceFactory.getInstance().getService(GeoAreaManager.class, context).getGeoArea(context, a.getGeoObjectID());

					if (area != null) {
						toReturn.add(String.format("%s @ %s", a.getOperationType().getLocalizedDescription(context), area.getName()));
					}
					else {
						toReturn.add(String.format("%s @ %s", a.getOperationType().getLocalizedDescription(context),
								context.getResources().getString(R.string.geo_area_not_available)));
					}
				}
				else if (p instanceof TaskGeoEntity) {

					TaskGeoEntity e = (TaskGeoEntity) p;

					// Entities follow the same rule as areas, falling back to the entity
					// not-available text when the lookup returns null.
					GeoObjectShort entity = ServiceFactory.getInstance().getService(GeoObjectManager.class, context).getGeoObject(context, e.getGeoObjectID());

					if (entity != null) {

						toReturn.add(String.format("%s @ %s", e.getOperationType().getLocalizedDescription(context), entity.getName()));
					}
					else {
						toReturn.add(String.format("%s @ %s", e.getOperationType().getLocalizedDescription(context),
								context.getResources().getString(R.string.geo_entity_not_available)));
					}
				}
				else if (p instanceof TaskWayPointCoordinates) {
					// Waypoints need no service lookup; their own description stands in for the
					// name.
					TaskWayPointCoordinates way = (TaskWayPointCoordinates) p;
					toReturn.add(String.format("%s @ %s", way.getOperationType().getLocalizedDescription(context), way.getDescription()));
				}
			}
		}

		return toReturn;
	}

	@Override
	public List<String> getLine3(Task task, Context context) {
		// no-op
		return null;
	}


	@Override
	public List<ImageHolder> getPictures(Task task, Context context) {
		List<ImageHolder> toReturn = new ArrayList<ImageHolder>();

		// One default image is fetched per call and shared by every holder as its initial picture;
		// waypoints and places of any other type keep it.
		Drawable defaultImage = ServiceFactory.getInstance().getService(ImageManager.class, context).getImage(-1, -1, ImageTargetType.GEOAREA);

		List<AbstractTaskGeoPlace> relevantPlaces = getPlaces(task);

		if (relevantPlaces != null) {

			for (AbstractTaskGeoPlace p : relevantPlaces) {

				// A new holder per place keeps the result the same length and order as getPlaces.
				// The area or entity manager is handed the holder along with the place's id.
				ImageHolder holder = new ImageHolder(defaultImage);

				if (p instanceof TaskGeoArea) {

					TaskGeoArea a = (TaskGeoArea) p;
					ServiceFactory.getInstance().getService(GeoAreaManager.class, context).getImage(context, a.getGeoObjectID(), holder, null);
				}
				else if (p instanceof TaskGeoEntity) {

					TaskGeoEntity e = (TaskGeoEntity) p;

					ServiceFactory.getInstance().getService(GeoObjectManager.class, context).getImage(context, e.getGeoObjectID(), holder, null);
				}

				toReturn.add(holder);
			}
		}

		return toReturn;
	}


	public int getNumberOfContents(Task task, Context context) {

		// Counts all three place lists, which is the same total as the size of the list getPlaces
		// returns.
		return
				task.getGeoAreas().size() +
						task.getGeoEntitites().size() +
						task.getWaypointCoordinates().size();
	}


	/**
	 * All place dos related to the task, sorted by their geo order
	 *
	 * @param task The task
	 */
	private List getPlaces(Task task) {

		List toReturn = new ArrayList();
		// This is a raw list; areas are appended first, then entities, then waypoints.
		toReturn.addAll(task.getGeoAreas());
		toReturn.addAll(task.getGeoEntitites());
		toReturn.addAll(task.getWaypointCoordinates());

		// Sorts ascending by geo order, so orders 3, 1, 2 become 1, 2, 3. Collections.sort is
		// stable, so places with equal orders keep areas before entities before waypoints.
		Collections.sort(toReturn, new Comparator<AbstractTaskGeoPlace>() {

			@Override
			public int compare(AbstractTaskGeoPlace lhs, AbstractTaskGeoPlace rhs) {
				return lhs.getGeoOrder() - rhs.getGeoOrder();
			}
		});

		return toReturn;
	}

}
