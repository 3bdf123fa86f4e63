package com.dornevan.components.taskmanagement.managers.interfaces;

/**
 * Supplies GUIDs; see getGUID for why they must not collide across devices.
 */
public interface IIDManager {


    /**
	 * Returns an ID meant to be unique across devices,
	 * used to map Tasks created locally with Tasks on server
	 */
	public abstract long getGUID();

}
