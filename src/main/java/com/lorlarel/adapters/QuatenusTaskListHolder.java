/*
 * Fills one task row from a QuatenusTaskListItem: the title as HTML text, an optional icon, and
 * background colours taken from the item's colour number. The three lookup methods map numbers 1
 * to 8 onto matching bright, pastel and spring colour resources, and fall back to the first entry
 * for any other value. The row background uses the spring set when selected and the pastel set
 * otherwise. The button always gets the bright set.
 */
package com.lorlarel.adapters;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlarel.R;
import com.lorlarel.dal.QuatenusTaskListItem;

public class QuatenusTaskListHolder {

	private TextView	title = null;
	private ImageView icon	= null;
	private Button		button = null;
	private View 			row = null;
	
	/**
	 * The child views are looked up once, so a recycled row skips repeated findViewById calls.
	 */
	public QuatenusTaskListHolder(View row) {

		this.row 	= row;
		title			= (TextView)row.findViewById(R.id.task_title);
		icon 			= (ImageView)row.findViewById(R.id.task_icon);		
		button		= (Button)row.findViewById(R.id.task_border); 
	}
	
	public void populateFrom(boolean selected, QuatenusTaskListItem task) {
		
		// A null title hides the text view. Because rows are reused, the else branch must make it
		// visible again.
		if(task.getTitle() == null) {
			title.setVisibility(View.GONE);
		} else {
			title.setVisibility(View.VISIBLE);
			title.setText(Html.fromHtml(task.getTitle()));			
		}
		
		// icon
		Drawable icon4TaskType = task.getIcon();
		if (icon4TaskType != null) {
			icon.setVisibility(View.VISIBLE);
			icon.setImageDrawable(icon4TaskType);
		} else {
			icon.setImageDrawable(null);
		}
		
		button.setVisibility(View.VISIBLE);
		// For example, colour number 3 gives bright003 on the button and spring003 or pastel003 on
		// the row. Values such as 0 or 9 fall back to the 001 resources.
		button.setBackgroundResource(getBrightColor(task.getColorNumber()));
		
		if(selected == true)
			row.setBackgroundResource(getSpringColor(task.getColorNumber()));
		else
			row.setBackgroundResource(getPastelColor(task.getColorNumber()));
	}

	private int getBrightColor(int number) {
		switch(number) {
			case 1:
				return R.color.bright001;
			case 2:
				return R.color.bright002;
			case 3:
				return R.color.bright003;
			case 4:
				return R.color.bright004;
			case 5:
				return R.color.bright005;
			case 6:
				return R.color.bright006;
			case 7:
				return R.color.bright007;
			case 8:
				return R.color.bright008;
			default:
				return R.color.bright001;			
		}		
	}
	
	private int getPastelColor(int number) {
		
		switch(number) {
		
			case 1:
				return R.color.pastel001;
			case 2:
				return R.color.pastel002;
			case 3:
				return R.color.pastel003;
			case 4:
				return R.color.pastel004;
			case 5:
				return R.color.pastel005;
			case 6:
				return R.color.pastel006;
			case 7:
				return R.color.pastel007;
			case 8:
				return R.color.pastel008;
			default:
				return R.color.pastel001;
		}
	}
	
	private int getSpringColor(int number) {
		
		switch(number) {
		
			case 1:
				return R.color.spring001;
			case 2:
				return R.color.spring002;
			case 3:
				return R.color.spring003;
			case 4:
				return R.color.spring004;
			case 5:
				return R.color.spring005;
			case 6:
				return R.color.spring006;
			case 7:
				return R.color.spring007;
			case 8:
				return R.color.spring008;
			default:
				return R.color.spring001;		
		}
	}
}
