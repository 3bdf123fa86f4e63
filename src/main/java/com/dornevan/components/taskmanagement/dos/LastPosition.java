/*
 * Records the last known position of a user or device. It holds coordinates, address, time, device
 * code and the ids of the linked geo-area, geo-object and event. getBestDescription turns this
 * into a readable label. It resolves an area or object id to a name through managers obtained from
 * ServiceFactory, and falls back to the stored address.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;

import com.dornevan.servicefactory.ServiceFactory;
import com.galratec.contract.GeoAreaManager;
import com.galratec.contract.dal.GeoAreaShort;
import com.qmxgeoobjects.contract.GeoObjectManager;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;

public class LastPosition {
	private String lastDeviceCode;
	/**
	 * -1 is the starting value for both ids until a setter is called.
	 */
	private int userId = -1;
	private int deviceId = -1;

	public float getLastLatitude() {
		return lastLatitude;
	}

	public void setLastLatitude(float lastLatitude) {
		this.lastLatitude = lastLatitude;
	}

	public String getLastAddress() {
		return lastAddress;
	}

	public void setLastAddress(String lastAddress) {
		this.lastAddress = lastAddress;
	}

	public int getLastGeoObjectId() {
		return lastGeoObjectId;
	}

	public void setLastGeoObjectId(int lastGeoObjectId) {
		this.lastGeoObjectId = lastGeoObjectId;
	}

	public int getLastGeoAreaId() {
		return lastGeoAreaId;
	}

	public void setLastGeoAreaId(int lastGeoAreaId) {
		this.lastGeoAreaId = lastGeoAreaId;
	}

	public int getLastEventId() {
		return lastEventId;
	}

	public void setLastEventId(int lastEventId) {
		this.lastEventId = lastEventId;
	}

	private float lastLatitude;
	private String lastAddress;
	/**
	 * getBestDescription treats geo-object and geo-area ids of zero or below as not set.
	 */
	private int lastGeoObjectId;
	private int lastGeoAreaId;
	private int lastEventId;

	public float getLastLongitude() {
		return lastLongitude;
	}

	public void setLastLongitude(float lastLongitude) {
		this.lastLongitude = lastLongitude;
	}

	private float lastLongitude;

	public long getLastDateEpoch() {
		return lastDateEpoch;
	}

	public void setLastDateEpoch(long lastDateEpoch) {
		this.lastDateEpoch = lastDateEpoch;
	}

	private long lastDateEpoch;

	public String getLastDeviceCode() {
		return lastDeviceCode;
	}

	public void setLastDeviceCode(String lastDeviceCode) {
		this.lastDeviceCode = lastDeviceCode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * The area name wins when the area id is positive and the area is found. The geo-object is
	 * tried only when the area id is not positive. A positive area id whose lookup returns null
	 * skips the object and goes straight to the address.
	 */
	public String getBestDescription(Context context) {
		String geoZoneDescription = null;
		if (getLastGeoAreaId() > 0) {
			GeoAreaManager geoAreasManager = ServiceFactory.getInstance().getService(GeoAreaManager.class, context);
			GeoAreaShort geoArea = geoAreasManager.getGeoArea(context, getLastGeoAreaId());
			if (geoArea != null)
				geoZoneDescription = geoArea.getName();
		} else {
			if (getLastGeoObjectId() > 0) {
				GeoObjectManager geoObjectManager = ServiceFactory.getInstance().getService(GeoObjectManager.class,
						context);

				GeoObjectShort geoObject = geoObjectManager.getGeoObject(context, getLastGeoObjectId());

				if (geoObject != null)
					geoZoneDescription = geoObject.getName();
			}
		}

		// Falls back to the stored address, which may itself be null.
		if (geoZoneDescription == null) {
			geoZoneDescription = getLastAddress();
		}

		// A non-empty device code is prefixed with "@". For example, code "TRK7" and area "Depot"
		// give "TRK7@Depot". If every source is null the concatenation produces "TRK7@null", while
		// without a device code the method returns null.
		if (getLastDeviceCode() != null && !getLastDeviceCode().equals(""))
			geoZoneDescription = getLastDeviceCode() + "@" + geoZoneDescription;

		return geoZoneDescription;
	}

}
