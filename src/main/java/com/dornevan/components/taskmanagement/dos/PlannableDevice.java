/*
 * Device member of the plannable-entity hierarchy, holding device id, enabled flag, code,
 * description, tracked-object type and last position. It reports its device id as the object id
 * and DEVICE as the image target type. Code written against the plannable-entity base can
 * therefore handle devices and users alike.
 */
package com.dornevan.components.taskmanagement.dos;

import com.dornevan.dal.ImageTargetType;

/**A device that tasks can be assigned to*/
public class PlannableDevice extends AbstractPlannableEntity {

	private int deviceId;
	/**
	 * Kept separately from the inherited isEnabled(); toString prints both.
	 */
	private boolean isDeviceEnabled;
	private String code;
	private String description;
	private DeviceTrackedObjectType deviceTrackedObjectType;

	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	public boolean isDeviceEnabled() {
		return isDeviceEnabled;
	}
	public void setDeviceEnabled(boolean isDeviceEnabled) {
		this.isDeviceEnabled = isDeviceEnabled;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}

	/**
	 * Requires a non-null code, since isEmpty is called on it directly. An empty code returns the
	 * description alone. Otherwise code "V12" and description "Van" give "V12 - Van".
	 */
	public String getDescriptionAndCode() {
		if (code.isEmpty())
			return description;
		else
			return String.format("%s - %s", this.code, this.description);
	}

	public void setDescription(String description) {
		this.description = description;
	}
	public DeviceTrackedObjectType getDeviceTrackedObjectType() {
		return deviceTrackedObjectType;
	}
	public void setDeviceTrackedObjectType(DeviceTrackedObjectType deviceTrackedObjectType) {
		this.deviceTrackedObjectType = deviceTrackedObjectType;
	}
	
	@Override
	public String toString() {
		return String
				.format("PlannableDevice [deviceId=%s, isDeviceEnabled=%s, code=%s, description=%s, deviceTrackedObjectType=%s, isPlannable=%s, isEnabled=%s, companyId=%s]",
						deviceId, isDeviceEnabled, code, description, deviceTrackedObjectType, isPlannable(),
						isEnabled(), getCompanyId());
	}

	@Override
	public int getObjectId() {
		return getDeviceId();
	}

	@Override
	public ImageTargetType getImageTargetType() {
		return ImageTargetType.DEVICE;
	}

	/**
	 * Each device starts with its own empty LastPosition, whose user and device ids are -1.
	 * getLastPosition stays non-null unless null is passed to the setter.
	 */
	private LastPosition lastPosition = new LastPosition();

	public LastPosition getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(LastPosition lastPosition) {
		this.lastPosition = lastPosition;
	}
}
