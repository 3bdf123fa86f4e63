/*
 * Integer ids 0 to 4 naming the map layers that can be shown.
 */
package com.dornevan.components.taskmanagement.activities;

public class LayersConstants {
    public static final int TASK_LOCATIONS = 0;
	public static final int USERS = 1;
	public static final int DEVICES = 2;
	public static final int TRAFFIC = 3;
	public static final int GEO_ENTITIES = 4;
	
}
