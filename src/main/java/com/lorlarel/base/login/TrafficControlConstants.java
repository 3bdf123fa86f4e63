/*
 * Holds the event id 1000 that PerformLogin signals through TrafficControl when a login attempt
 * ends.
 */
package com.lorlarel.base.login;

public class TrafficControlConstants 
{
	public static final int FINISH_LOGIN=1000;
}
