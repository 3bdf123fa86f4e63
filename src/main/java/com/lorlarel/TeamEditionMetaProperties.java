/*
 * Supplies the team edition's application-wide settings to the shared framework: which activities
 * act as home and login, its names, theme, menu layout and support email, and the flags that read
 * its preference store. It also covers two framework callbacks: opening the user-state screen and
 * listing the IDs of plannable users for a company. One static Context is shared by all instances
 * and read by most getters, so it must be set before they run. The country code set through
 * setCurrentCountryIso3166 drives the partner check.
 */
package com.lorlarel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.IContextApplicationMetaProperties;
import com.dornevan.IQuatenusConfigurator;
import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.components.taskmanagement.activities.TodoTaskListActivity;
import com.dornevan.components.taskmanagement.activities.UserChangeStateGridActivity;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.dal.LocationManagerConfigurations;
import com.dornevan.dal.QuatenusDevice;
import com.dornevan.dialogs.PickerDialog;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.userstate.contract.IUserChangeState;
import com.dornevan.userstate.contract.IUserStateCompanyProvider;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.lorlarel.base.preferences.EditPreferences;
import com.lorlarel.base.preferences.TeamEditionPreferences;
import com.lorlarel.listeners.MyTeamMenuButtonListener;

import java.util.ArrayList;
import java.util.List;

public class TeamEditionMetaProperties implements IApplicationMetaProperties,
IContextApplicationMetaProperties, IQuatenusConfigurator,
IMyTeamButtonConfigurator, IUserChangeState, IUserStateCompanyProvider {

	/**
	 * Stays null until setCurrentCountryIso3166 is called, so getCurrentCountryIso3166 returns
	 * null before then.
	 */
	private String countryIso3166;
	private static final String LOG_TAG = "TeamEditionMetaProp";
	private static final boolean DBG = false; // DEBUG
	/**
	 * Static, so every constructor and registerApplicationContext overwrites it for all instances;
	 * the last Context set is the one whose resources and preferences every getter uses.
	 */
	private static Context applicationContext;
	/**
	 * Built lazily by getMenuButtonListener and kept for the life of the process.
	 */
	public static MyTeamMenuButtonListener myTeamMenuButtonListener;

	public static void registerApplicationContext(Context context) {
		applicationContext = context;
	}

	public TeamEditionMetaProperties(Context context) {
		applicationContext = context;
	}

	/**
	 * Takes the Context from the base application singleton, so that application must already
	 * exist when this runs.
	 */
	public TeamEditionMetaProperties() {
		applicationContext = QuatenusBaseApplication.get()
				.getApplicationContext();
	}

	@Override
	public Class<?> getHomeClass() {
		return TodoTaskListActivity.class;
	}

	@Override
	public String getApplicationName() {
		return applicationContext.getResources().getString(R.string.app_name);
	}

	@Override
	public Drawable getTopMenuLogo() {
		return null;
	}

	@Override
	public boolean isModuleInstalled(int packageId) {
		return true;
	}

	@Override
	public String getSupportEmail() {
		return applicationContext.getResources().getString(
				R.string.support_email);
	}

	@Override
	public Drawable getApplictionSplashImage() {
		return applicationContext.getResources().getDrawable(
				R.drawable.splashlogo);
	}

	@Override
	public Class<?> getLoginClass() {
		return LoginActivity2019.class;
	}

	@Override
	public LocationManagerConfigurations getLocationManagerConfigurations() {
		return null;
	}

	@Override
	public String getSmallApplicationName() {
		return applicationContext.getResources().getString(
				R.string.app_short_name);
	}

	@Override
	public String getThemeSuffix() {
		return "";
	}

	@Override
	public int getApplicationTheme() {
		return R.style.QuatenusThemeLight;
	}

	/**
	 * Inverts the stored "sync only on Wi-Fi" preference: when it is set, long operations are
	 * refused off Wi-Fi.
	 */
	@Override
	public boolean canPerformLongOperationWithoutWifi() {
		return !TeamEditionPreferences.getInstance(applicationContext)
				.isSyncServicesOnlyWifi();
	}

	@Override
	public String getApplicationPackageName() {
		return applicationContext.getPackageName();
	}

	/**
	 * Opens the preferences screen on top of the given activity.
	 */
	@Override
	public void configApplication(Activity mainActivity) {

		Intent config = new Intent(mainActivity, EditPreferences.class);
		mainActivity.startActivity(config);

	}

	@Override
	public int getMenuLayout() {
		return R.layout.myteamflatmenu;
	}

	@Override
	public void setGlobalMessage(Boolean status) {

	}

	@Override
	public int getMenuButtonId() {
		return R.drawable.myteamlogo;
	}

	// #region Singleton MyTeamButtonListener para o Menu

	@Override
	public synchronized View.OnClickListener getMenuButtonListener(Context context) {
		// Only the first caller's Context is used to build the listener; later calls get the same
		// instance whatever Context they pass.
		if (myTeamMenuButtonListener == null)
			myTeamMenuButtonListener = new MyTeamMenuButtonListener(context);

		return myTeamMenuButtonListener;
	}

	// #endregion

	@Override
	public Object getApplicationPreferences() {
		return TeamEditionPreferences.getInstance(applicationContext);
	}

	@Override
	public Handler getApplicationBroadcastHandler() {
		return null;
	}

	@Override
	public int getApplicationThemeDialog() {
		return android.R.style.Theme_Light_NoTitleBar;
	}

	@Override
	public void changeCurrentDeviceSync(int sync) {

	}

	@Override
	public void showGlobalMessage(String string) {

	}

	@Override
	public void showQuatenusDevices(Activity activity,
			PickerDialog.PickerDialogListener<QuatenusDevice> pickerDialogListener) {

	}

	@Override
	public void onStartUserStateChange(UserStateInfo userState, int type) {
		// The startup type is stored statically before the launch so the new activity can read it
		// when it starts.
		UserChangeStateGridActivity.setStartupType(type);
		Intent intent = new Intent(applicationContext,
				UserChangeStateGridActivity.class);
		int flags = intent.getFlags();
		// A launch from an application Context rather than an Activity needs NEW_TASK; NO_HISTORY
		// keeps the screen off the back stack, and CLEAR_TOP drops any activities above an
		// existing copy of it.
		flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
		flags |= Intent.FLAG_ACTIVITY_NO_HISTORY;
		flags |= Intent.FLAG_ACTIVITY_CLEAR_TOP;
		intent.addFlags(flags);
		applicationContext.startActivity(intent);
	}

	@Override
	public int getCurrentCompanyId() {
		return ApplicationPreferences.getInstance().getCompanyId();
	}

	@Override
	public List<Integer> getPlanneableUserIds(int companyId) {
		List<PlannableUser> users = null;
		// Values below 1 fall back to the company saved in preferences; if that is also below 1,
		// null is returned instead of a list.
		if (companyId < 1) {
			companyId = getCurrentCompanyId();
			if (companyId < 1) {
				log("credentials not filled in");
				return null;
			}
		}
		// Any failure from the service is only printed, which leaves users null so the code below
		// returns an empty list.
		try {
			users = new ArrayList<PlannableUser>(ServiceFactory.getInstance()
					.getService(IPlannableUserManager.class,
							applicationContext)
					.getPlannableUsersForCompany(companyId));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty result is returned as a new empty list rather than null, so callers can tell
		// "nothing synced yet" from "no company".
		if (users == null || users.size() == 0) {
			log("sincronizacao ainda nao efectuada");
			return new ArrayList<Integer>();
		} else {
			int currentPos = 0;
			List<Integer> ret = new ArrayList<Integer>(users.size());
			// Null entries are skipped and currentPos only grows for kept users, so order is kept:
			// users with IDs 5, null and 9 yield [5, 9].
			for (PlannableUser u : users) {
				if (u != null) {
					ret.add(currentPos, u.getId());
					currentPos++;
				}
			}
			return ret;
		}
	}

	@Override
	public List<Integer> getPlanneableUserIds() {
		return getPlanneableUserIds(getCurrentCompanyId());
	}

	private static void log(String message) {
	}

	/**
	 * Matching ignores case, so "PT" and "pt" give the same message, and any code other than the
	 * four listed gets the generic message; country must not be null.
	 */
	@Override
	public String getUnlicensedMessageByCountry(String country) {
		if (country.toLowerCase().equals("pt")) {
			return applicationContext.getResources().getString(
					R.string.unlicensed_pt_message);
		} else if (country.toLowerCase().equals("br")) {
			return applicationContext.getResources().getString(
					R.string.unlicensed_br_message);
		} else if (country.toLowerCase().equals("ao")) {
			return applicationContext.getResources().getString(
					R.string.unlicensed_ao_message);
		} else if (country.toLowerCase().equals("mz")) {
			return applicationContext.getResources().getString(
					R.string.unlicensed_mz_message);
		} else
			return applicationContext.getResources().getString(
					R.string.unlicensed_message);
	}

	/**
	 * Same case-insensitive matching as the message lookup; any other code returns an empty
	 * string.
	 */
	@Override
	public String getUnlicensedNumberByCountry(String country) {
		if (country.toLowerCase().equals("pt")) {
			return "+351000000000";
		} else if (country.toLowerCase().equals("br")) {
			return "+55000000000";
		} else if (country.toLowerCase().equals("ao")) {
			return "+244000000000";
		} else if (country.toLowerCase().equals("mz")) {
			return "+258000000000";
		} else
			return "";
	}

	@Override
	public String getCurrentCountryIso3166() {
		return countryIso3166;
	}

	@Override
	public void setCurrentCountryIso3166(String country) {
		countryIso3166 = country;
	}

	@Override
	public void onSecureKeyClick(Context context) {


	}

	/**
	 * Tests the stored countryIso3166 field rather than the country argument, so
	 * setCurrentCountryIso3166 must have run first.
	 */
	@Override
	public boolean isCountryManegedByPartner(String country) {
		if (countryIso3166.toLowerCase().equals("pt")) {
			return true;
		} else if (countryIso3166.toLowerCase().equals("br")) {
			return true;
		} else if (countryIso3166.toLowerCase().equals("ao")) {
			return true;
		} else if (countryIso3166.toLowerCase().equals("mz")) {
			return true;
		} else
			return false;
	}
}
