/*
 * Preference key strings and default values for the radar view, held as public constants with no
 * behavior; the keys and the per-company prefix are plain strings.
 */
package com.dornevan.components.taskmanagement.activities;

public class RadarConstants {

//Preferences
	public static final String RADAR_RADIUS_PREF_KEY = "radar_radius";
	public static final String RADAR_REFRESH_RATE_PREF_KEY = "radar_refresh_rate";
	/**
	 * Unlike its neighbours this is a value rather than a key: the name of the kilometre range
	 * unit.
	 */
	public static final String RANGE_UNITS_KM = "KILOMETERS";
	public static final String RADAR_MAP_TYPE_PREF_KEY = "radar_map_type";
	public static final String RADAR_ACTIVE_LAYERS_KEY = "radar_active_layers";
	/** Key prefix for the active layers of a company.*/ 
	public static final String RADAR_ACTIVE_LAYERS_FOR_COMPANY_KEY = "radar_active_layers_";

	
	// Defaults
	public static final int DEFAULT_RADAR_RADIUS = 100;
	public static final int DEFAULT_MAX_OBJECTS_RADAR = 50;
	public static final int DEFAULT_REFRESH_RATE = 2;
	public static final int DEFAULT_MAP_TYPE = 0;
	
}
