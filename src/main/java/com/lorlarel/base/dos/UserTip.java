/*
 * Shows two fixed tips one at a time, each an image with a message. onCreate builds the tip list,
 * binds the views and shows the first tip. A tap on the image, the text, the layout or the next
 * button moves on through nextCue. The dismiss button, or a tap after the last tip, finishes the
 * activity.
 */
package com.lorlarel.base.dos;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlarel.base.R;

import java.util.ArrayList;

public class UserTip extends Activity
{
	
	private TextView text;
	private ImageView image;
	private RelativeLayout layout_2;
	private Button dismiss;
	private Button nexttip;
    private ArrayList<Tip> tips;
    
    private View.OnClickListener closeListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			UserTip.this.finish();
		}
	};
    
    private View.OnClickListener nextListener=new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// nextCue already points past the tip on screen. With two tips, the first tap shows
			// tip two (nextCue goes from 1 to 2), and the second tap finds 2 >= 2 and closes.
			if(nextCue>=tips.size())
				UserTip.this.finish();
			else
				showNextCue();
		}
	};

	/**
	 * Index of the next tip to display, not of the one on screen. It runs from 0 up to
	 * tips.size().
	 */
	private int nextCue=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
     
        tips=new ArrayList<UserTip.Tip>();

        tips.add(new Tip(getResources().getString(R.string.tip_long_press),getResources().getDrawable(R.drawable.ic_press_cue)));
        tips.add(new Tip(getResources().getString(R.string.tip_rotate),getResources().getDrawable(R.drawable.ic_rotate_cue)));

		setContentView(R.layout.user_tip);
		
		image=(ImageView)findViewById(R.id.usertipimage);
		text=(TextView)findViewById(R.id.usertiptext);
		layout_2=(RelativeLayout)findViewById(R.id.usertiplayout);
		dismiss=(Button)findViewById(R.id.dismiss);
		nexttip=(Button)findViewById(R.id.nexttip);

		// Called before the listeners are attached, so the first tip is visible at once and
		// nextCue is 1 by the user's first tap.
		showNextCue();
		
		if(layout_2!=null)
		{
			layout_2.setOnClickListener(nextListener);
		}
	
		if(nexttip!=null) nexttip.setOnClickListener(nextListener);
		if(dismiss!=null) dismiss.setOnClickListener(closeListener);
		image.setOnClickListener(nextListener);
		text.setOnClickListener(nextListener);
	}
	
	private void showNextCue()
	{
		// Guards the list access once every tip has been shown.
		if(nextCue>=tips.size())
			return;
		
		Tip cue=tips.get(nextCue);
		
		 if(image!=null && cue.image!=null)
		 {
			  image.setImageDrawable(cue.image);
		 }
		  
	     if(text!=null && cue.message!=null)
	     {
	    	  text.setText(cue.message);
	     }
		
		// Advances even when a view or tip field was null, so a tip with no image still counts as
		// shown.
		nextCue++;
	}
	
	private class Tip
	{
		private String message;
		private Drawable image;
		
		Tip(String msg,Drawable img)
		{
			message=msg;image=img;
		}
	}
}
