/*
 * Screen for creating a geo object, reusing the inherited create screen with this edition's own
 * title bar. It replaces the title bar with its own layout, logo and back button, and turns off
 * the folder-style navigation modes.
 */
package com.lorlarel.activities;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.qmxgeoobjects.ui.InfoGeoObjectCreate;
import com.lorlarel.R;

public class MyTeamGeoObjectCreate extends InfoGeoObjectCreate {

	private ImageButton otherButton;

	@Override
	protected void buildTitleBar() {
		// setStatusBarColor exists only from API level 21, so older devices keep their default
		// status bar.
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(Color.DKGRAY);
		}
		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.myteamgeoobjectcreate);
		otherButton = (ImageButton) findViewById(R.id.btn_title);
		otherButton.setImageDrawable(getResources().getDrawable(
				R.drawable.myteamlogo));
		ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
		// Back only finishes this activity, so whatever screen launched it shows again.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyTeamGeoObjectCreate.this.finish();
			}
		});

	}

	// #region Overrides tipo FleetBar

	/**
	 * Modo normal de navegação, sem FleetBar
	 * 
	 */
	@Override
	protected boolean folderFleetBarMode() {
		return false;
	}

	/**
	 * Não activa o folder back button
	 * 
	 */
	@Override
	protected boolean folderBackButtonEnabled() {
		return false;
	}

	// #endregion

}
