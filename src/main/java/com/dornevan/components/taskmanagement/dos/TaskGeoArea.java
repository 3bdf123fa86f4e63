package com.dornevan.components.taskmanagement.dos;

/**
 * Task Geo Area
 */
public class TaskGeoArea extends AbstractTaskGeoObject {
}
