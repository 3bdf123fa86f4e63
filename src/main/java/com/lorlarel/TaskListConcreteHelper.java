/*
 * Implements TaskListHelper for this app. Task-list requests open MainMenu, every reload request
 * passes true whatever forceReset is, and forced sync goes to SyncUtils.cleanAndSync.
 */
package com.lorlarel;

import android.content.Context;
import android.content.Intent;

import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.lorlarel.base.helper.TaskListHelper;

public class TaskListConcreteHelper extends TaskListHelper {

	@Override
	public Intent getTaskListIntent(Context context) {
		return new Intent(context, MainMenu.class);
	}

	@Override
	public void setReloadAllOnResume(boolean forceReset) {
		TodoTaskListActivity.setReloadAllOnResume(true);
	}
	
	@Override
	public void forceSync(){
		SyncUtils.cleanAndSync();
	}

}
