/*
 * Builds the tracked-object types once, during class initialization, from two parallel Android
 * string arrays of codes and descriptions. Each type is cached by its code. from looks a type up
 * by its code, and values lists the cached types in the order of the code array.
 */
package com.dornevan.components.taskmanagement.dos;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.ApplicationContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceTrackedObjectType {
	/**
	 * Resources are read through ApplicationContextWrapper during class loading, so this class
	 * must not be touched before that wrapper can supply a context.
	 */
	private static final List<String> descriptions = Arrays.asList(ApplicationContextWrapper.getAppContext()
			.getResources().getStringArray(R.array.device_tracked_object_type_desc));
	private static final List<String> codes = Arrays.asList(ApplicationContextWrapper.getAppContext()
			.getResources().getStringArray(R.array.device_tracked_object_type_code));
	private static final Map<String, DeviceTrackedObjectType> values = new HashMap<String, DeviceTrackedObjectType>(
			codes.size());
	static {
		// Pairs the i-th code with the i-th description, so the description array must be at least
		// as long as the code array. A duplicate code replaces the earlier entry, and values()
		// then lists the survivor twice.
		for (int i = 0; i != codes.size(); i++)
			values.put(codes.get(i), new DeviceTrackedObjectType(codes.get(i), descriptions.get(i)));
	}

	public static DeviceTrackedObjectType from(String code) {
		// An unknown or null code yields null.
		return values.get(code);
	}

	public static Collection<DeviceTrackedObjectType> values() {
		// Builds a new list on each call, so callers can change it without affecting the cache.
		List<DeviceTrackedObjectType> values = new ArrayList<DeviceTrackedObjectType>();
		for (String code : codes)
			values.add(DeviceTrackedObjectType.values.get(code));
		return values;
	}

	private final String code;
	private final String description;

	private DeviceTrackedObjectType(String code, String desc) {
		this.code = code;
		this.description = desc;
	}

	public String getDescription() {
		return description;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		// For example, description "Truck" and code "T" give "Truck (T)".
		return String.format("%s (%s)", getDescription(), getCode());
	}
}
