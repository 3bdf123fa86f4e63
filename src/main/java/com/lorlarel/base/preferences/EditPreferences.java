/*
 * Preferences screen activity that shows EditPreferencesFragment. It ignores any request to
 * install a toolbar as the action bar. Before the base onCreate runs, it uses reflection to find
 * the platform's internal title container in the window and sets that container's padding to zero.
 */
package com.lorlarel.base.preferences;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dornevan.preferences.BaseEditXPreferencesActivity;
import com.dornevan.utils.LogUtils;

import java.lang.reflect.Field;

public class EditPreferences extends BaseEditXPreferencesActivity
{
	@Override
	public void setSupportActionBar(Toolbar toolbar) // the toolbar is never installed as action bar
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate, so the padding is changed before the base class builds its
		// content.
		fixTitlePadding();
		super.onCreate(savedInstanceState);
	}

	protected void fixTitlePadding()
	{
		 try 
		 {
			// The id is looked up by reflection; if the class or field cannot be found, the
			// exception is logged and the screen opens unchanged.
			Class<?> clazz = Class.forName("com.android.internal.R$id");
			Field field = clazz.getField("title_container");
			int titleContainerId = ((Integer)field.get(null)).intValue();
			ViewGroup titleFrameLayout = (ViewGroup)getWindow().findViewById(titleContainerId);

			//remove padding
			if (titleFrameLayout != null)
			{
				titleFrameLayout.setPadding(0, 0, 0, 0);
			}
			
		} 
		 catch (Exception ex) 
		{
			LogUtils.printException(ex);
		}
	}

	/* (non-Javadoc)
	 * @see com.dornevan.preferences.BaseEditXPreferencesActivity#getPreferencesFragment()
	 */
	@Override
	protected EditPreferencesFragment getPreferencesFragment()
	{
		return new EditPreferencesFragment();
	}
}
