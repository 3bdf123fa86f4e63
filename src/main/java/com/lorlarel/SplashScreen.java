/*
 * Shows the splash layout, then after a one-second delay opens either the login screen or the task
 * list and finishes itself so back cannot return to it. The choice rests on the "user" entry in
 * default shared preferences, decoded with QuatenusCrypt.
 */
package com.lorlarel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.dornevan.crypt.QuatenusCrypt;
import com.dornevan.preferences.ApplicationPreferences;
import com.lorlarel.activities.TodoListLauncher;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class SplashScreen extends Activity {
	
	private static SharedPreferences prefs;
	/**
	 * Delay in milliseconds passed to postDelayed.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splashscreen);
		// Only obtains the ApplicationPreferences instance with this activity's context, ahead of
		// the delayed check.
		loadUserID();
		
		new Handler().postDelayed(new Runnable(){
			
			@Override
			public void run() {
				Intent mainIntent;
				
				
				// Login is the default target; it is replaced only when decoding succeeds and
				// yields a non-empty name, and any decode exception keeps it.
				mainIntent = new Intent(SplashScreen.this, Login.class);
				prefs = PreferenceManager.getDefaultSharedPreferences(SplashScreen.this);
			
				try {
					String name = QuatenusCrypt.getInstance().decode(SplashScreen.this, prefs.getString("user", ""));
					if(!name.equals("")){
						mainIntent = TodoListLauncher.getTaskListIntent(SplashScreen.this);
					}
				} catch (InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | IOException e) {
					//stay on the login screen
				} 
				
				
				
				startActivity(mainIntent);
				
				//Finish the splash activity so it cant be returned to using the "back" button
				
				SplashScreen.this.finish();
				
			}
			
		}, SPLASH_DISPLAY_LENGHT);
	}
	
	private void loadUserID(){
		ApplicationPreferences.getInstance(this);
	}
	

}
