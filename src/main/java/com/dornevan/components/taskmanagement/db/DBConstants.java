/*
 * Names the task management database file and holds its schema version number.
 */
package com.dornevan.components.taskmanagement.db;

public class DBConstants {

	public final static String TASK_MANAGEMENT_NAME = "task_management.db";

	/**
	 * Schema version for TaskManagement
	 */
	public static final int TASK_MANAGEMENT_SCHEMA_VERSION = 35;
}
