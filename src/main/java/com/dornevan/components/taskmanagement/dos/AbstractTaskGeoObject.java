/*
 * Extends the geo-place base with references to a geo-object: the object's id, the id of the
 * task-to-geo-object link, and a string local id for a digital object.
 */
package com.dornevan.components.taskmanagement.dos;

/**
 * Abstract class for tasks interacting with geo-objects
 */
public abstract class AbstractTaskGeoObject extends AbstractTaskGeoPlace {
	private int geoObjectID;
	private int taskGeoObjectId;

	private String digitalObjectLocalId;

	public int getGeoObjectID() {
		return geoObjectID;
	}

	public void setGeoObjectID(int geoObjectID) {
		this.geoObjectID = geoObjectID;
	}

	public int getTaskGeoObjectId() {
		return taskGeoObjectId;
	}

	public void setTaskGeoObjectId(int taskGeoObjectId) {
		this.taskGeoObjectId = taskGeoObjectId;
	}

	public String getDigitalObjectLocalId() {
		return digitalObjectLocalId;
	}

	public void setDigitalObjectLocalId(String digitalObjectLocalId) {
		this.digitalObjectLocalId = digitalObjectLocalId;
	}

	@Override
	public String toString() {
		// Only geoObjectID and the inherited place fields are printed; taskGeoObjectId and
		// digitalObjectLocalId are left out.
		return String.format("AbstractTaskGeoObject [geoObjectID=%s, toString()=%s]", geoObjectID, super.toString());
	}

}
