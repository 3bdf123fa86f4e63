package com.lorlarel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.preferences.ApplicationPreferences;
import com.lorlarel.R;
import com.lorlarel.base.activities.ManageableCompaniesActivity;
import com.lorlarel.base.preferences.TeamEditionPreferences;
import com.lorlarel.listeners.MyTeamMenuButtonListener;

/**
 * Encapsulates the task list functionality 
 */
public final class TodoListLauncher 
{	
	/**
	 * Retrieves an intent which points to a task list.
	 * @param context The context to use.
	 * @return An intent which points to a task list.
	 */
	public static Intent getTaskListIntent(Context context)
	{
		Intent intent = new Intent(context, TodoTaskListActivity.class);
		int userID = TeamEditionPreferences.getInstance(context).getUserId();
		int companyID = ApplicationPreferences.getInstance(context).getCompanyId();
		
		TodoTaskListActivity.setOtherButtonImageResourceID(R.drawable.myteamlogo);
		TodoTaskListActivity.setOtherButtonClickListener(new MyTeamMenuButtonListener(context));
		intent.putExtra("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.userID", userID);
		intent.putExtra("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.companyID", companyID);
		
		return intent;
	}
	
	
	/**
	 * Lets the user pick a company to work with.
	 * @param context The context to use.
	 * @param isActivityReference Passed to the company chooser as its first-time flag.
	 * @return An intent which takes the user to the company chooser.
	 */
	public static Intent getCompanyChooserIntent(Context context, boolean isActivityReference)
	{
		Intent intent = new Intent(context, ManageableCompaniesActivity.class);
		
		ManageableCompaniesActivity.setFirstTime(isActivityReference);
		
		
		return intent;
	}
	
	/**
	 * Performs an autologin to the task list.
	 * @param context The context to use.
	 * @param extras The login data.
	 * @return An intent that can be used to go to the task list.
	 */
	public static Intent getIntentForAutoLogin(Context context, Bundle extras)
	{
		Intent intent = new Intent(context, TodoTaskListActivity.class);
		
		//Pass through all the stuff we got.
		int user = extras.getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_USER_ID");
		int company = extras.getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID");
		
		ApplicationPreferences.getInstance(context).setCompanyId(extras.getInt("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.companyID"));
		ApplicationPreferences.getInstance(context).setUserId(extras.getInt("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.userID"));
		
		TodoTaskListActivity.setOtherButtonImageResourceID(R.drawable.myteamlogo);
		TodoTaskListActivity.setOtherButtonClickListener(new MyTeamMenuButtonListener(context));
		intent.putExtra("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.userID", user);
		intent.putExtra("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.companyID", company);
		
		//We need to keep these around.
		intent.putExtra("com.dornevan.QUATENUS_MYTEAM_LOGIN_USER_ID", user);
		intent.putExtra("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID", company);
		
		return intent;
	}
}
