package com.dornevan.components.taskmanagement.dos;

/**
 * Task Geo Entity
 */
public class TaskGeoEntity extends AbstractTaskGeoObject {
}
