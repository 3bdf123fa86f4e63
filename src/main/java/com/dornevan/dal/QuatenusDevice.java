package com.dornevan.dal;

/**
 * A Quatenus device offered in the device picker: its id and the name shown.
 */
public class QuatenusDevice {

	private int deviceId;
	private String name;

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
