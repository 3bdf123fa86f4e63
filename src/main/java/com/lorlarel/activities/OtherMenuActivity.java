/*
 * Secondary menu with two entries, one opening the geo-object menu and one opening the analytics
 * screen. Both are reached only when showSyncWarning returns false. The analytics screen receives
 * two preference flags as extras and is started for a result, and onActivityResult writes the
 * returned flags back to the preferences. This gives the two display options a round trip through
 * that screen.
 */
package com.lorlarel.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.activity.QuatenusMenuActivityV2.QMenuItem;
import com.dornevan.analytics.ui.AnalyticsActivity;
import com.lorlarel.MainMenu;
import com.lorlarel.R;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.util.Map;

public class OtherMenuActivity extends MainMenu {

	/**
	 * Request code that ties the analytics result back to onActivityResult.
	 */
	private static final int ANALYTICS_RESULT = 1904;
	
	private interface MenuConstants {
		int GeoEntities = 1;
		int Analytics = 2;
	}

	@Override
	protected Map<Integer, QMenuItem> getMenuItems(
			Map<Integer, QMenuItem> items) {


		Context mContext = getBaseContext();

		// The map keys match the IDs that onMenuButtonPressed switches on.
		items.put(MenuConstants.GeoEntities, new QMenuItem(mContext,
				MenuConstants.GeoEntities, 1000, R.string.geoobjects_title,
				R.drawable.ic_menu_poi, this));
		items.put(MenuConstants.Analytics, new QMenuItem(mContext,
				MenuConstants.Analytics, 1450, R.string.menu_info_analytics,
				R.drawable.ic_menu_item_qanalytics, this));

		return items;
	}

	@Override
	public boolean onMenuButtonPressed(QMenuItem item) {
		switch (item.getId()) {
		case MenuConstants.GeoEntities:
			menuGeoEntities();
			break;
		case MenuConstants.Analytics:
			menuAnalytics();
			break;

		default:
			break;
		}

		// Returns false for every item, handled or not.
		return false;
	}

	// Analytics

	private void menuAnalytics() {
		if (!showSyncWarning()) {
			// Intent to start the activity			
			 Intent intent = new Intent(this,
			 AnalyticsActivity.class);
			 
			 Bundle extras = new Bundle();
			 // The current preference values are sent as extras so the analytics screen opens with
			 // them.
			 extras.putBoolean("analytics_only_mobile_dashboards" , TeamEditionPreferences.getInstance(QuatenusBaseApplication.get().getApplicationContext()).isAnalyticsOnlyMobileDashboards());
			 extras.putBoolean("analytics_show_images" , TeamEditionPreferences.getInstance(QuatenusBaseApplication.get().getApplicationContext()).isAnalyticsShowImages());
			 
			 intent.putExtras(extras);
			 
			 startActivityForResult(intent, ANALYTICS_RESULT);

		}
	}

	// #region Entidades

	private void menuGeoEntities() {
		if (!showSyncWarning()) {
			// Intent to start the activity
			Intent intent = new Intent(this, MyTeamGeoObjectsMenu.class);
			startActivity(intent);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Any result other than RESULT_OK, such as a cancel, leaves the stored preferences
		 // unchanged.
		 if (resultCode == RESULT_OK) {
			 
			 switch (requestCode){
			 
				 case ANALYTICS_RESULT:
				 {
					 if (data != null) {
					 Bundle returns = data.getExtras();
					 
					 TeamEditionPreferences.getInstance(getBaseContext());
					 
					 // If a key is missing from the returned extras, the defaults apply: images
					 // shown, and dashboards not limited to mobile.
					 boolean showImage = returns.getBoolean("analytics_show_images", true);
					 boolean showDashboardMobileOnly = returns.getBoolean("analytics_only_mobile_dashboards", false);

					 TeamEditionPreferences.getInstance(QuatenusBaseApplication.get().getApplicationContext()).setAnalyticsOnlyMobileDashboards(showDashboardMobileOnly);						
					 TeamEditionPreferences.getInstance(QuatenusBaseApplication.get().getApplicationContext()).setAnalyticsShowImages(showImage);							 
					 
					 }
				 }break;
			 
			 }
		 }
		 
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}
	
}
// #endregion
