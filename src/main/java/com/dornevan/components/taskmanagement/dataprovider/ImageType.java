/*
 * Three place image kinds: area, entity and waypoint.
 */
package com.dornevan.components.taskmanagement.dataprovider;

public enum ImageType {

    AREA,
    ENTITY,
    WAYPOINT;
}
