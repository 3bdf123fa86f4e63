/*
 * Holds the tasks service path and two cutoff instants expressed in epoch seconds.
 */
package com.dornevan.components.taskmanagement.utils;

public class TaskWebConstants {
    public static final String srv_tasks_identificators_get = "/quatenus10/QDats/SrvGtiTeamGet.svc/GetTasksOfUserFromDate";

    public static final long EPOCH_TO_LIMIT_ACTIONS_CONTAINER = 1543622400;//(1 Dec 2018 0:00:00 UTC)

    public static final long EPOCH_TO_LIMIT_ACTIONS_ARCHIVED = 1577836800;//(1 Jan 2020 0:00:00 UTC)


}
