/*
 * Static registry for a single concrete helper. getHelper returns null until
 * registerConcreteHelper is called, and a later registration replaces the earlier one.
 */
package com.lorlarel.base.helper;

import android.content.Context;
import android.content.Intent;

public abstract class TaskListHelper 
{
	private static TaskListHelper helper=null;

	public static void registerConcreteHelper(TaskListHelper concreteHelper)
	{
		helper=concreteHelper;
	}
	
	public static TaskListHelper getHelper() 
	{
		return helper;
	}
	
	public abstract void forceSync();
	public abstract void setReloadAllOnResume(boolean reload);
    public abstract Intent getTaskListIntent(Context context);

}
