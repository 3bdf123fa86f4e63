/*
 * Sets the last-update stamp of stampable entities to the current time in whole seconds since the
 * epoch.
 */
package com.dornevan.components.taskmanagement.managers;

import com.dornevan.components.taskmanagement.dos.IStampable;

import java.util.Calendar;
import java.util.List;

public class StampManager {

	public void markEntity(IStampable pEntity)
	{
		pEntity.setLastUpdateStamp(Calendar.getInstance().getTimeInMillis() / 1000);
	}
	
	public <T extends IStampable> void markEntities(List<T> pEntities)
	{
		// Computed once so every entity in the list gets the same stamp; the integer division
		// drops milliseconds, so 12,345 ms becomes 12.
		long nowSeconds = Calendar.getInstance().getTimeInMillis() / 1000;
		for(T entitytoMark : pEntities)
		{
			entitytoMark.setLastUpdateStamp(nowSeconds);
		}
	}
	
}
