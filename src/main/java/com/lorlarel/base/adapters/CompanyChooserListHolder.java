/*
 * Binds one CompanyChooserListItem to a row. The title is rendered from HTML or hidden when
 * absent, and the switch mirrors the item's checked flag. Toggling the switch writes the new state
 * back into the item and reports the item's parent id and the state to the optional listener.
 */
package com.lorlarel.base.adapters;

import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.dornevan.adapters.IListItemClick;
import com.lorlarel.base.R;

public class CompanyChooserListHolder
{
	
	
	private TextView title=null;
	private SwitchCompat checkBox=null;

	public CompanyChooserListHolder(View row) 
	{
		title=(TextView) row.findViewById(R.id.title);
		checkBox=(SwitchCompat) row.findViewById(R.id.check);
		checkBox.setVisibility(View.VISIBLE);
    }
	
	public void populateFrom(final CompanyChooserListItem item, final IListItemClick checkBoxListener) 
	{
	    // A null title collapses the view with GONE so it takes no space, while an empty string
	    // still leaves it visible.
	    if(item.getTitle()==null)
	    {
	    	title.setVisibility(View.GONE);
	    }
	    else
	    {
		    title.setVisibility(View.VISIBLE);
		    title.setText(Html.fromHtml(item.getTitle()));
	    }
	    
		// detach the listener of a recycled row so it does not fire for the previous item
		checkBox.setOnCheckedChangeListener(null);
		// Runs while no listener is attached, so setting the stored state does not count as a user
		// toggle.
		checkBox.setChecked(item.isChecked());

		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// The item is updated before the listener is called, so a listener that reads the
				// model sees the new state.
				item.setChecked(isChecked);
				
				if(checkBoxListener !=null)
					checkBoxListener.onListClick(item.getParentId(), isChecked);
			}
		});
	}
}
