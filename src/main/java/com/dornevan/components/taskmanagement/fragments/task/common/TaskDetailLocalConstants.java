/*
 * Integer codes for three kinds of local item: geo area, geo object, way point.
 */
package com.dornevan.components.taskmanagement.fragments.task.common;

public class TaskDetailLocalConstants {

	public static final int TYPE_GEO_AREA = 0;
	public static final int TYPE_GEO_OBJECT = 1;
	public static final int TYPE_WAY_POINT = 2;
}
