/*
 * Holds the team edition settings in one process-wide object that a content provider backs, and
 * exposes them to the usability-cue and user-state contracts it implements. getInstance builds the
 * single instance, which registers a content observer and calls load. load queries the application
 * preferences URI for its keys, copies each returned row into a field, and then fills every key
 * that did not come back from Keys.Defaults. save turns the fields into JSON-wrapped ContentValues
 * and inserts them, with the observer detached while it writes. Login data such as the URL, user
 * name, password, token and user id is passed through to the wrapped ApplicationPreferences rather
 * than kept in fields here.
 */
package com.lorlarel.base.preferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.dornevan.dal.QuatenusToken;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.preferences.PreferenceConstants;
import com.dornevan.preferences.PreferenceContainer;
import com.dornevan.preferences.PreferenceType;
import com.dornevan.preferences.PreferencesUtils;
import com.dornevan.userstate.contract.IUserStatePreference;
import com.lorlarel.base.config.IUsabilityCuesConfigurationProvider;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

/**
 * Team Edition specific preferences. Contains a ApplicationPreferences instance.
 */
public class TeamEditionPreferences implements Serializable, IUsabilityCuesConfigurationProvider, IUserStatePreference {

	private static final long serialVersionUID = -5461157586843775157L;

	/**
	 * Volatile, so the double-checked locking in getInstance cannot hand another thread an
	 * instance whose construction is not yet visible.
	 */
	private static volatile TeamEditionPreferences instance;

	/**
	 * Shared store for the user and connection values. load and save call it before their own
	 * reads and writes, and the login getters pass straight through to it.
	 */
	private ApplicationPreferences appPreferences;

	/**
	 * Null until the first load. loadDefaults then sets it unless a stored row supplied it, and
	 * getUrlUpdateServer depends on it being non-null.
	 */
	private String urlUpdateServer = null;
	/**
	 * Both ints arrive from the provider as text and go through Integer.parseInt. The defaults are
	 * 0 for the refresh rate and 1 for the synchronization interval.
	 */
	private int refreshRate = 0;
	private int synchronizationInterval = 0;
	private boolean syncServicesOnlyWifi;
	private boolean showTextCues;
	/**
	 * Reported to the usability cue contract through getAnimationSpeedMillis, so the value is
	 * treated as milliseconds. The default is 5000.
	 */
	private int animationSpeed;
	/**
	 * Stored under Keys.USER_TIP as an INT preference and read back with cursor.getInt. Unlike the
	 * other ints, it never goes through string parsing.
	 */
	private int userTipAlreadyShow;

	/**
	 * Stored as a plain string, with the default ";". save writes an explicit null for this key
	 * when the field is null.
	 */
	private String smsSeparator;

	/**
	 * Loaded from and saved under Keys.USER_STATE_WIDGET_REFRESH, and returned to the user-state
	 * contract by getRefreshInterval.
	 */
	private int userStateRefreshInterval;
	private boolean userStateVisibleInList;
	private boolean forceTasksDownloadFromLastSyncEpoch;
	private boolean showArchivedTasks;

	private boolean showTasksInCalendar;
	/**
	 * Integer kept as text in the provider, parsed on load, with a default of 0.
	 */
	private int taskSync;
	/**
	 * The view visibility flags default to true for resources, tasks and locations, and to false
	 * for calendar, stats and map.
	 */
	private boolean visibilityResourcesView;
	private boolean visibilityTasksView;
	private boolean visibilityLocationsView;
	private boolean visibilityCalendarView;
	private boolean visibilityStatsView;
	private boolean visibilityMapView;

	/**
	 * Reloads the fields when the provider reports a change. save unregisters it around its own
	 * insert and then registers it again.
	 */
	private final ContentObserver prefObserver;

	/**
	 * Both analytics flags are handled by load, getValueForUri, loadDefaults and getContentValues
	 * like the other boolean settings.
	 */
	private boolean analyticsOnlyMobileDashboards;
	private boolean analyticsShowImages;


	/**
	 * Each constant here is used three ways: as a projection column name in load, as the
	 * ContentValues key in getContentValues, and as the switch label that maps a returned row back
	 * to a field. Renaming a key without matching the string literals in getValueForUri would
	 * leave that lookup returning null.
	 */
	public class Keys {

		// ************* settings keys *************

		public static final String USER_TIP = "usertip";

		static final String SMS_SEPARATOR = "smsseparator";
		static final String REFRESH_RATE = "refreshrate";
		static final String SYNC_INTERVAL = "syncinterval";
		static final String URL_UPDATE_SERVER = "urlupdateserver";

		static final String SYNC_ONLY_BY_WIFI = "synconlybywifi";

		static final String USER_STATE_VISIBILITY_IN_LIST = "userstatevisibleinlist";

		static final String SHOW_TEXT_CUE = "showtextcue";
		static final String ANIMATION_SPEED = "animationspeed";

		/**
		 * Backs the showTasksInCalendar field, even though the constant's name differs from the
		 * field's.
		 */
		static final String FIRST_TASK_SYNC_CALENDAR = "firsttasksincalendar";

		/**
		 * Backs userStateRefreshInterval, which the user-state contract reads through
		 * getRefreshInterval.
		 */
		public static final String USER_STATE_WIDGET_REFRESH = "userstatewidget";

		static final String TASK_SYNC = "tasksync";

		public static final String FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH = "forceTasksDownloadFromLastSyncEpoch";

		public static final String SHOW_ARCHIVED_TASKS = "showArchivedTasks";


		// ************* view setting keys *************

		static final String VISIBILITY_RESOURCES_VIEW = "visibility_resources_view";
		static final String VISIBILITY_TASKS_VIEW = "visibility_tasks_view";
		static final String VISIBILITY_LOCATIONS_VIEW = "visibility_locations_view";
		static final String VISIBILITY_CALENDAR_VIEW = "visibility_calendar_view";
		static final String VISIBILITY_MAP_VIEW = "visibility_map_view";

		static final String VISIBILITY_STATS_VIEW = "visibility_stats_view";

        public static final String ANALYTICS_ONLY_MOBILE_DASHBOARDS = "analytics_only_mobile_dashboards";

		public static final String ANALYTICS_SHOW_IMAGES = "analytics_show_images";

		// ************* authentication keys *************

		static final String CHANGE_PASSWORD = "changePassword";

		// ************* default values *************

		public class Defaults {

			/**
			 * Applied by loadDefaults to every setting that has no row in the provider. clearAll
			 * applies all of them at once.
			 */
			static final String SMS_SEPARATOR = ";";
			static final int REFRESH_RATE = 0;
			static final int SYNC_INTERVAL = 1;
			static final String URL_UPDATE_SERVER = "http://update-server.example";
			static final boolean SYNC_ONLY_BY_WIFI = true;

			static final int USER_ID = 0;

			static final boolean USER_STATE_VISIBILITY_IN_LIST = true;

			static final boolean SHOW_TEXT_CUE = true;
			/**
			 * Matches the millisecond reading given by getAnimationSpeedMillis, so 5000 stands for
			 * five seconds.
			 */
			static final int ANIMATION_SPEED = 5000;

			public static final int USER_TIP = 0;

			static final boolean FIRST_TASK_SYNC_CALENDAR = false;

			public static final int TASK_SYNC = 0;

			public static final int USER_STATE_WIDGET_REFRESH = 0;

			static final boolean FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH = false;

			static final boolean SHOW_ARCHIVED_TASKS = false;


			// ****** all view visibility settings default values are here ******

			static final boolean VISIBILITY_RESOURCES_VIEW = true;
			static final boolean VISIBILITY_TASKS_VIEW = true;
			static final boolean VISIBILITY_LOCATIONS_VIEW = true;
			static final boolean VISIBILITY_CALENDAR_VIEW = false;
			static final boolean VISIBILITY_STATS_VIEW = false;
			static final boolean VISIBILITY_MAP_VIEW = false;

			public static final boolean ANALYTICS_ONLY_MOBILE_DASHBOARDS = false;

			public static final boolean ANALYTICS_SHOW_IMAGES = true;
		}
	}

	/**
	 * Private, so getInstance is the only way in. Construction registers the observer before the
	 * first load, so a save that lands while load runs still triggers a reload.
	 */
	private TeamEditionPreferences(Context context) {

		// The observer closure captures this application context, so it keeps the application
		// context alive rather than whatever context the caller passed.
		final Context applicationContex = context.getApplicationContext();
		appPreferences = ApplicationPreferences.getInstance(context);

		// A Handler built with no arguments binds to the Looper of the constructing thread.
		// onChange callbacks are delivered on that thread, and building the handler on a thread
		// without a Looper throws.
		prefObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange, Uri uri) {
				// Only change notifications whose URI path contains a "save" segment cause a
				// reload. Any other change to the preference URIs is ignored here.
				if (uri.getPathSegments().contains("save")) {
					load(applicationContex);
				}
			}
		};

		// notifyForDescendants is true, so notifications on child URIs of the preferences URI,
		// such as a path that ends in "save", reach onChange.
		applicationContex.getContentResolver().registerContentObserver(PreferenceConstants.URI.getApplicationPreferencesUri(context), true, prefObserver);

		// The initial load leaves every field set from stored rows or from Keys.Defaults before
		// getInstance returns the object.
		load(applicationContex);
	}

	/**
	 * The context is used only by the call that creates the instance. Later calls ignore their
	 * argument and return the same object.
	 */
	public static TeamEditionPreferences getInstance(Context context) {
		if (instance == null) {
			synchronized (TeamEditionPreferences.class) {
				if (instance == null) {
					instance = new TeamEditionPreferences(context);
				}
			}
		}
		return instance;
	}

	public String getUrlUpdateServer() {

		// prepend the scheme when it is missing
		if (!urlUpdateServer.toLowerCase(Locale.US).startsWith("http")) {
			return "http://" + urlUpdateServer;
		}

		return urlUpdateServer;
	}

	public void setUrlUpdateServer(String urlUpdateServer) {
		this.urlUpdateServer = urlUpdateServer;
	}

	public int getSynchronizationInterval() {
		return synchronizationInterval;
	}

	public void setSynchronizationInterval(int synchronizationInterval) {
		this.synchronizationInterval = synchronizationInterval;
	}

	public int getRefreshRate() {
		return refreshRate;
	}

	public void setRefreshRate(int refreshRate) {
		this.refreshRate = refreshRate;
	}

	/**
	 * Maps a key string to the current value as text, with booleans and ints converted by
	 * String.valueOf. For example, "synconlybywifi" with the default returns "true". Matching is
	 * exact and case-sensitive.
	 */
	public String getValueForUri(String uri) {

		if (uri.equals("smsseparator")) {
			return getSmsSeparator();
		} else if (uri.equals("refreshrate")) {
			return String.valueOf(getRefreshRate());
		} else if (uri.equals("syncinterval")) {
			return String.valueOf(getSynchronizationInterval());
		} else if (uri.equals("urlupdateserver")) {
			return getUrlUpdateServer();
		} else if (uri.equals("synconlybywifi")) {
			return String.valueOf(isSyncServicesOnlyWifi());
		} else if (uri.equals("userstatevisibleinlist")) {
			return String.valueOf(isUserStateVisibleInList());
		} else if (uri.equals("showtextcue")) {
			return String.valueOf(isShowTextCues());
		} else if (uri.equals("animationspeed")) {
			return String.valueOf(getAnimationSpeed());
		} else if (uri.equals("firsttasksincalendar")) {
			return String.valueOf(isShowTasksInCalendar());
		} else if (uri.equals("lastversioncodeshowed")) {
			return String.valueOf(getRefreshInterval());
		} else if (uri.equals("tasksync")) {
			return String.valueOf(getTaskSync());
		} else if (uri.equals("visibility_resources_view")) {
			return String.valueOf(isVisibilityResourcesView());
		} else if (uri.equals("visibility_tasks_view")) {
			return String.valueOf(isVisibilityTasksView());
		} else if (uri.equals("visibility_locations_view")) {
			return String.valueOf(isVisibilityLocationsView());
		} else if (uri.equals("visibility_calendar_view")) {
			return String.valueOf(isVisibilityCalendarView());
		} else if (uri.equals("visibility_stats_view")) {
			return String.valueOf(isVisibilityStatsView());
		} else if (uri.equals("visibility_map_view")) {
			return String.valueOf(isVisibilityMapView());
		} else if (uri.equals("forceTasksDownloadFromLastSyncEpoch")) {
			return String.valueOf(isForceTasksDownloadFromLastSyncEpoch());
		} else if (uri.equals("showArchivedTasks")) {
			return String.valueOf(showArchivedTasks());
		} else if (uri.equals(Keys.ANALYTICS_ONLY_MOBILE_DASHBOARDS)) {
			return String.valueOf(isAnalyticsOnlyMobileDashboards());
		} else if (uri.equals(Keys.ANALYTICS_SHOW_IMAGES)) {
			return String.valueOf(isAnalyticsShowImages());
		}
		// Any key that matches none of the branches above gives null, not an empty string.
		return null;
	}

	/**
	 * Validity is decided entirely by the wrapped ApplicationPreferences. None of the fields here
	 * take part in the check.
	 */
	public boolean isValid(Context context, boolean survivesOtherModuleFalls) {
		return this.appPreferences.isValid(context, survivesOtherModuleFalls);
	}

	/**
	 * Refreshes the shared ApplicationPreferences first, then overwrites each field from the
	 * provider. Every field ends up with either its stored value or its default, so calling load
	 * again does no harm.
	 */
	public void load(Context context) {

		appPreferences.load();

		// Passed as the projection of the query. Which rows come back for these names is decided
		// by the provider behind the preferences URI.
		String prefs[] = new String[] {
				Keys.TASK_SYNC,
				Keys.VISIBILITY_RESOURCES_VIEW,
				Keys.VISIBILITY_TASKS_VIEW,
				Keys.VISIBILITY_LOCATIONS_VIEW,
				Keys.VISIBILITY_CALENDAR_VIEW,
				Keys.VISIBILITY_STATS_VIEW,
				Keys.VISIBILITY_MAP_VIEW,
				Keys.SMS_SEPARATOR,
				Keys.REFRESH_RATE,
				Keys.SYNC_INTERVAL,
				Keys.URL_UPDATE_SERVER,
				Keys.SYNC_ONLY_BY_WIFI,
				Keys.USER_STATE_VISIBILITY_IN_LIST,
				Keys.SHOW_TEXT_CUE,
				Keys.ANIMATION_SPEED,
				Keys.FIRST_TASK_SYNC_CALENDAR,
				Keys.USER_STATE_WIDGET_REFRESH,
				Keys.USER_TIP,
				Keys.FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH,
				Keys.SHOW_ARCHIVED_TASKS
		};

		// Records which keys a row supplied, so that loadDefaults only fills in the rest.
		Set<String> prefsFound = new HashSet<String>();
		String value;

		// The selection and sort arguments are null, so the projection array is the only thing
		// that narrows the query.
		Cursor cursor = context.getContentResolver().query(PreferenceConstants.URI.getApplicationPreferencesUri(context), prefs, null, null, null);

		// A null cursor skips the loop, so prefsFound stays empty and every setting falls back to
		// its default.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					// Each row is a key/value pair: the "key" column names the setting and the
					// "value" column holds its stored value.
					String key = cursor.getString(cursor.getColumnIndex("key"));
					int colValue = cursor.getColumnIndex("value");

					// A key that matches no case is skipped and gets no entry in prefsFound. A
					// null key makes the String switch throw a NullPointerException.
					switch (key) {
						case Keys.URL_UPDATE_SERVER:
							value = cursor.getString(colValue);
							this.setUrlUpdateServer(value);
							prefsFound.add(Keys.URL_UPDATE_SERVER);
							break;

						case Keys.REFRESH_RATE:
							value = cursor.getString(colValue);
							// The int settings are stored as text, so a value that is not numeric
							// makes Integer.parseInt throw. That aborts load before the cursor is
							// closed or the defaults are applied.
							this.setRefreshRate(Integer.parseInt(value));
							prefsFound.add(Keys.REFRESH_RATE);
							break;

						case Keys.SYNC_INTERVAL:
							value = cursor.getString(colValue);
							this.setSynchronizationInterval(Integer.parseInt(value));
							prefsFound.add(Keys.SYNC_INTERVAL);
							break;

						case Keys.SYNC_ONLY_BY_WIFI:
							// Boolean settings come back as integers and are turned into booleans
							// by PreferencesUtils.booleanFromInt.
							this.setSyncServicesOnlyWifi(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.SYNC_ONLY_BY_WIFI);
							break;

						case Keys.USER_TIP:
							// USER_TIP is written as an INT preference, so it is read with getInt
							// and not parsed from a string.
							this.setUserTipAlreadyShow(cursor.getInt(colValue));
							prefsFound.add(Keys.USER_TIP);
							break;

						case Keys.ANIMATION_SPEED:
							value = cursor.getString(colValue);
							this.setAnimationSpeed(Integer.parseInt(value));
							prefsFound.add(Keys.ANIMATION_SPEED);
							break;

						case Keys.SHOW_TEXT_CUE:
							boolean promptPreference = PreferencesUtils.booleanFromInt(cursor.getInt(colValue));
							this.setShowTextCues(promptPreference);
							prefsFound.add(Keys.SHOW_TEXT_CUE);
							break;

						case Keys.USER_STATE_VISIBILITY_IN_LIST:
							this.setUserStateVisibleInList(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.USER_STATE_VISIBILITY_IN_LIST);
							break;

						case Keys.SMS_SEPARATOR:
							// Stored as a plain string, so the separator is taken as it is, and a
							// null column value sets the field to null.
							this.setSmsSeparator(cursor.getString(colValue));
							prefsFound.add(Keys.SMS_SEPARATOR);
							break;

						case Keys.FIRST_TASK_SYNC_CALENDAR:
							this.setShowTasksInCalendar(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.FIRST_TASK_SYNC_CALENDAR);
							break;

						case Keys.USER_STATE_WIDGET_REFRESH:
							value = cursor.getString(colValue);
							this.setUserStateRefreshInterval(Integer.parseInt(value));
							prefsFound.add(Keys.USER_STATE_WIDGET_REFRESH);
							break;

						case Keys.TASK_SYNC:
							value = cursor.getString(colValue);
							this.setTaskSync(Integer.parseInt(value));
							prefsFound.add(Keys.TASK_SYNC);
							break;

						case Keys.VISIBILITY_RESOURCES_VIEW:
							this.setVisibilityResourcesView(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.VISIBILITY_RESOURCES_VIEW);
							break;

						case Keys.VISIBILITY_TASKS_VIEW:
							this.setVisibilityTasksView(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.VISIBILITY_TASKS_VIEW);
							break;

						case Keys.VISIBILITY_LOCATIONS_VIEW:
							this.setVisibilityLocationsView(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.VISIBILITY_LOCATIONS_VIEW);
							break;

						case Keys.VISIBILITY_CALENDAR_VIEW:
							this.setVisibilityCalendarView(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.VISIBILITY_CALENDAR_VIEW);
							break;

						case Keys.VISIBILITY_STATS_VIEW:
							this.setVisibilityStatsView(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.VISIBILITY_STATS_VIEW);
							break;

						case Keys.VISIBILITY_MAP_VIEW:
							this.setVisibilityMapView(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.VISIBILITY_MAP_VIEW);
							break;

						case Keys.FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH:
							this.setForceTasksDownloadFromLastSyncEpoch(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH);
							break;

						case Keys.SHOW_ARCHIVED_TASKS:
							this.setShowArchivedTasks(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.SHOW_ARCHIVED_TASKS);
							break;

						case Keys.ANALYTICS_ONLY_MOBILE_DASHBOARDS:
							this.setAnalyticsOnlyMobileDashboards(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.ANALYTICS_ONLY_MOBILE_DASHBOARDS);
							break;

						case Keys.ANALYTICS_SHOW_IMAGES:
							this.setAnalyticsShowImages(PreferencesUtils.booleanFromInt(cursor.getInt(colValue)));
							prefsFound.add(Keys.ANALYTICS_SHOW_IMAGES);
							break;
					}

				} while (cursor.moveToNext());
			}

			// The cursor is closed only after every row has been read and before the defaults are
			// applied.
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		// Runs even when the query returned nothing, which is what makes every field defined after
		// load.
		loadDefaults(prefsFound);
	}

	/**
	 * Each setting whose key is not in prefsFound is reset to its Keys.Defaults value. For
	 * example, a set holding only "refreshrate" leaves refreshRate as loaded, sets the sync
	 * interval to 1, sets the SMS separator to ";", and applies every other default.
	 */
	private TeamEditionPreferences loadDefaults(Set<String> prefsFound) {

		if (!prefsFound.contains(Keys.URL_UPDATE_SERVER)) {
			this.setUrlUpdateServer(Keys.Defaults.URL_UPDATE_SERVER);
		}

		if (!prefsFound.contains(Keys.REFRESH_RATE)) {
			this.setRefreshRate(Keys.Defaults.REFRESH_RATE);
		}

		if (!prefsFound.contains(Keys.SYNC_INTERVAL)) {
			this.setSynchronizationInterval(Keys.Defaults.SYNC_INTERVAL);
		}

		if (!prefsFound.contains(Keys.SHOW_TEXT_CUE)) {
			this.setShowTextCues(Keys.Defaults.SHOW_TEXT_CUE);
		}

		if (!prefsFound.contains(Keys.SYNC_ONLY_BY_WIFI)) {
			this.setSyncServicesOnlyWifi(Keys.Defaults.SYNC_ONLY_BY_WIFI);
		}

		if (!prefsFound.contains(Keys.ANIMATION_SPEED)) {
			this.setAnimationSpeed(Keys.Defaults.ANIMATION_SPEED);
		}

		if (!prefsFound.contains(Keys.USER_TIP)) {
			this.setUserTipAlreadyShow(Keys.Defaults.USER_TIP);
		}

		if (!prefsFound.contains(Keys.SMS_SEPARATOR)) {
			this.setSmsSeparator(Keys.Defaults.SMS_SEPARATOR);
		}

		if (!prefsFound.contains(Keys.USER_STATE_WIDGET_REFRESH)) {
			this.setUserStateRefreshInterval(Keys.Defaults.USER_STATE_WIDGET_REFRESH);
		}

		if (!prefsFound.contains(Keys.USER_STATE_VISIBILITY_IN_LIST)) {
			this.setUserStateVisibleInList(Keys.Defaults.USER_STATE_VISIBILITY_IN_LIST);
		}

		if (!prefsFound.contains(Keys.FIRST_TASK_SYNC_CALENDAR)) {
			this.setShowTasksInCalendar(Keys.Defaults.FIRST_TASK_SYNC_CALENDAR);
		}

		if (!prefsFound.contains(Keys.TASK_SYNC)) {
			this.setTaskSync(Keys.Defaults.TASK_SYNC);
		}

		if (!prefsFound.contains(Keys.VISIBILITY_RESOURCES_VIEW)) {
			this.setVisibilityResourcesView(Keys.Defaults.VISIBILITY_RESOURCES_VIEW);
		}

		if (!prefsFound.contains(Keys.VISIBILITY_TASKS_VIEW)) {
			this.setVisibilityTasksView(Keys.Defaults.VISIBILITY_TASKS_VIEW);
		}

		if (!prefsFound.contains(Keys.VISIBILITY_LOCATIONS_VIEW)) {
			this.setVisibilityLocationsView(Keys.Defaults.VISIBILITY_LOCATIONS_VIEW);
		}

		if (!prefsFound.contains(Keys.VISIBILITY_CALENDAR_VIEW)) {
			this.setVisibilityCalendarView(Keys.Defaults.VISIBILITY_CALENDAR_VIEW);
		}

		if (!prefsFound.contains(Keys.VISIBILITY_STATS_VIEW)) {
			this.setVisibilityStatsView(Keys.Defaults.VISIBILITY_STATS_VIEW);
		}

		if (!prefsFound.contains(Keys.VISIBILITY_MAP_VIEW)) {
			this.setVisibilityMapView(Keys.Defaults.VISIBILITY_MAP_VIEW);
		}

		if (!prefsFound.contains(Keys.FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH)) {
			this.setForceTasksDownloadFromLastSyncEpoch(Keys.Defaults.FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH);
		}

		if (!prefsFound.contains(Keys.SHOW_ARCHIVED_TASKS)) {
			this.setShowArchivedTasks(Keys.Defaults.SHOW_ARCHIVED_TASKS);
		}

		if (!prefsFound.contains(Keys.ANALYTICS_ONLY_MOBILE_DASHBOARDS)) {
			this.setAnalyticsOnlyMobileDashboards(Keys.Defaults.ANALYTICS_ONLY_MOBILE_DASHBOARDS);
		}

		if (!prefsFound.contains(Keys.ANALYTICS_SHOW_IMAGES)) {
			this.setAnalyticsShowImages(Keys.Defaults.ANALYTICS_SHOW_IMAGES);
		}

		// Returns this so that clearAll can chain save directly onto the reset.
		return this;
	}

	public ApplicationPreferences getAppPreferences() {
		return appPreferences;
	}

	public boolean isSyncServicesOnlyWifi() {
		return syncServicesOnlyWifi;
	}

	public void setSyncServicesOnlyWifi(boolean syncServicesOnlyWifi) {
		this.syncServicesOnlyWifi = syncServicesOnlyWifi; // sync only by wifi
	}

	public boolean isForceTasksDownloadFromLastSyncEpoch() {
		return forceTasksDownloadFromLastSyncEpoch;
	}

	/**
	 * Unlike most setters in this class, this one returns the instance, so calls can be chained.
	 * The other setters that do the same are setShowArchivedTasks and the two analytics setters.
	 */
	public TeamEditionPreferences setForceTasksDownloadFromLastSyncEpoch(boolean forceTasksDownloadFromLastSyncEpoch) {
		this.forceTasksDownloadFromLastSyncEpoch = forceTasksDownloadFromLastSyncEpoch; // show force tasks download preference
		return this;
	}

	public boolean showArchivedTasks() {
		return showArchivedTasks;
	}

	public TeamEditionPreferences setShowArchivedTasks(boolean showArchivedTasks) {
		this.showArchivedTasks = showArchivedTasks; // show archived tasks preference
		return this;
	}

	public boolean isShowTextCues() {
		return showTextCues;
	}

	public void setShowTextCues(boolean showTextCues) {
		this.showTextCues = showTextCues;
	}

	@Override
	public int getUserId() {
		// The user id lives in ApplicationPreferences, and setUserId writes to it there. Neither
		// method keeps a copy in this object.
		return appPreferences.getUserId(); // logged user id
	}

	public void setUserId(int userId) {
		this.appPreferences.setUserId(userId);
	}

	public int getAnimationSpeed() {
		return animationSpeed;
	}

	public void setAnimationSpeed(int animationSpeed) {
		this.animationSpeed = animationSpeed;
	}

	/**
	 * Implements the usability cue contract by returning the same field that isShowTextCues reads.
	 */
	@Override
	public boolean showTextCues() {
		return isShowTextCues();
	}

	/**
	 * Returns animationSpeed directly, with no unit conversion.
	 */
	@Override
	public int getAnimationSpeedMillis() {
		return getAnimationSpeed();
	}

	public int getUserTipAlreadyShow() {
		return userTipAlreadyShow;
	}

	public void setUserTipAlreadyShow(int userTip) {
		this.userTipAlreadyShow = userTip;
	}

	public String getSmsSeparator() {
		return smsSeparator;
	}

	public void setSmsSeparator(String smsSeparator) {
		this.smsSeparator = smsSeparator;
	}

	@Override
	public String getUrl() {
		return appPreferences.getUrl();
	}

	@Override
	public String getUserName() {
		return appPreferences.getUserName();
	}

	@Override
	public String getPassword() {
		return appPreferences.getPassword();
	}

	@Override
	public String getToken() {
		// Returns an empty string, not null, when ApplicationPreferences has no best token to
		// offer.
		QuatenusToken bestToken = appPreferences.getBestToken();
		return bestToken != null ? bestToken.getToken() : "";
	}

	/**
	 * Gives the user-state contract the value held in userStateRefreshInterval, which load fills
	 * from the "userstatewidget" key.
	 */
	@Override
	public int getRefreshInterval() {
		return userStateRefreshInterval;
	}

	public void setUserStateRefreshInterval(int userStateRefreshRate) {
		this.userStateRefreshInterval = userStateRefreshRate; // user refresh interval
	}

	public boolean isUserStateVisibleInList() {
		return userStateVisibleInList;
	}

	public void setUserStateVisibleInList(boolean userStateVisibleInList) {
		this.userStateVisibleInList = userStateVisibleInList;
	}

	public boolean isShowTasksInCalendar() {
		return showTasksInCalendar;
	}

	public void setShowTasksInCalendar(boolean showTasksInCalendar) {
		this.showTasksInCalendar = showTasksInCalendar; // first show task in calendar
	}

	public int getTaskSync() {
		return taskSync;
	}

	public void setTaskSync(int taskSync) {
		this.taskSync = taskSync;
	}

	public boolean isVisibilityResourcesView() {
		return visibilityResourcesView;
	}

	public void setVisibilityResourcesView(boolean visibilityResourcesView) {
		this.visibilityResourcesView = visibilityResourcesView; // visibility resources view
	}

	public boolean isVisibilityTasksView() {
		return visibilityTasksView;
	}

	public void setVisibilityTasksView(boolean visibilityTasksView) {
		this.visibilityTasksView = visibilityTasksView; // visiblity task view
	}

	public boolean isVisibilityLocationsView() {
		return visibilityLocationsView;
	}

	public void setVisibilityLocationsView(boolean visibilityLocationsView) {
		this.visibilityLocationsView = visibilityLocationsView; // visibility locations view
	}

	public boolean isVisibilityCalendarView() {
		return visibilityCalendarView;
	}

	public void setVisibilityCalendarView(boolean visibilityCalendarView) {
		this.visibilityCalendarView = visibilityCalendarView; // visibility calendar view
	}

	public boolean isVisibilityStatsView() {
		return visibilityStatsView;
	}

	public void setVisibilityStatsView(boolean visibilityStatsView) {
		this.visibilityStatsView = visibilityStatsView; // visibility statistics view
	}

	public boolean isVisibilityMapView() {
		return visibilityMapView;
	}

	public void setVisibilityMapView(boolean visibilityMapView) {
		this.visibilityMapView = visibilityMapView; // visibility map view
	}

	public boolean isAnalyticsOnlyMobileDashboards() {
		return analyticsOnlyMobileDashboards;
	}

	public TeamEditionPreferences setAnalyticsOnlyMobileDashboards(boolean analyticsOnlyMobileDashboards) {
		this.analyticsOnlyMobileDashboards = analyticsOnlyMobileDashboards; // analytics only mobile dashboard
		return this;
	}

	public boolean isAnalyticsShowImages() {
		return analyticsShowImages;
	}

	public TeamEditionPreferences setAnalyticsShowImages(boolean analyticsShowImages) {
		this.analyticsShowImages = analyticsShowImages; // analytics show images
		return this;
	}

	/**
	 * Uses the context held by ApplicationPreferences, so callers do not have to pass one in.
	 */
	public boolean save() {
		return save(this.appPreferences.getContext());
	}

	/**
	 * The observer is detached for the whole write, so the insert made here does not trigger a
	 * reload of these same fields.
	 */
	public boolean save(Context context) {

		// stop observing while our own changes are written
		context.getContentResolver().unregisterContentObserver(prefObserver);

		// assure all preferences are saved
		appPreferences.save();

		boolean saved = true;
		try {
			// Sends every setting in one insert. Each value is a JSON string built by
			// PreferenceContainer and keyed by its preference name.
			context.getContentResolver().insert(PreferenceConstants.URI.getApplicationPreferencesUri(context), getContentValues());

		} catch (JSONException e) {
			// Only a failure while building the JSON sets the result to false. The stack trace is
			// printed and the observer is still registered again below.
			saved = false;
			e.printStackTrace();
		}

		// observe preference changes again
		context.getContentResolver().registerContentObserver(PreferenceConstants.URI.getApplicationPreferencesUri(context), true, prefObserver);

		// The return value of insert is not checked, so true means only that the content values
		// were built and the insert call returned.
		return saved;
	}

	/**
	 * Clears the shared ApplicationPreferences, then resets every field here to its default by
	 * passing an empty set to loadDefaults. The save that follows writes those defaults out
	 * through the provider.
	 */
	public void clearAll() {
		this.appPreferences.clearAll();
		loadDefaults(new HashSet<>()).save();
	}

	/**
	 * Builds one entry per setting, each holding the JSON from PreferenceContainer.toJsonString,
	 * and throws JSONException if any of them cannot be encoded.
	 */
	private ContentValues getContentValues() throws JSONException {

		ContentValues contentValues = new ContentValues();
		Integer intValue = null;
		String strValue = null;
		Boolean boolValue = null;
		PreferenceContainer prefContainer;

		// urlupdateserver
		strValue = this.getUrlUpdateServer();
		if (strValue == null) {
			contentValues.putNull(Keys.URL_UPDATE_SERVER);
		} else {
			prefContainer = new PreferenceContainer(Keys.URL_UPDATE_SERVER, strValue, PreferenceType.STRING);
			contentValues.put(Keys.URL_UPDATE_SERVER, prefContainer.toJsonString());			
		}

		// refreshrate
		intValue = this.getRefreshRate();
		// Int settings are wrapped as STRING preferences holding their decimal text, for example
		// "0", which load then reads with Integer.parseInt.
		prefContainer = new PreferenceContainer(Keys.REFRESH_RATE, String.valueOf(intValue), PreferenceType.STRING);
		contentValues.put(Keys.REFRESH_RATE, prefContainer.toJsonString());

		// syncinterval
		intValue = this.getSynchronizationInterval();
		prefContainer = new PreferenceContainer(Keys.SYNC_INTERVAL, String.valueOf(intValue), PreferenceType.STRING);
		contentValues.put(Keys.SYNC_INTERVAL, prefContainer.toJsonString());

		// showtextcue
		boolValue = this.showTextCues();
		prefContainer = new PreferenceContainer(Keys.SHOW_TEXT_CUE, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.SHOW_TEXT_CUE, prefContainer.toJsonString());

		// synconlybywifi
		boolValue = this.isSyncServicesOnlyWifi();
		prefContainer = new PreferenceContainer(Keys.SYNC_ONLY_BY_WIFI, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.SYNC_ONLY_BY_WIFI, prefContainer.toJsonString());

		// animationspeed
		intValue = this.getAnimationSpeed();
		prefContainer = new PreferenceContainer(Keys.ANIMATION_SPEED, String.valueOf(intValue), PreferenceType.STRING);
		contentValues.put(Keys.ANIMATION_SPEED, prefContainer.toJsonString());

		// usertip
		intValue = this.getUserTipAlreadyShow();
		// The user tip is the only int wrapped with PreferenceType.INT, matching the getInt read
		// in load.
		prefContainer = new PreferenceContainer(Keys.USER_TIP, intValue, PreferenceType.INT);
		contentValues.put(Keys.USER_TIP, prefContainer.toJsonString());

		// smsseparator
		strValue = this.getSmsSeparator();
		// A null separator is written as an explicit null column value, not as a JSON wrapper.
		if (strValue == null) {
			contentValues.putNull(Keys.SMS_SEPARATOR);
		} else {
			prefContainer = new PreferenceContainer(Keys.SMS_SEPARATOR, strValue, PreferenceType.STRING);
			contentValues.put(Keys.SMS_SEPARATOR, prefContainer.toJsonString());			
		}

		// userstatewidget
		intValue = this.getRefreshInterval();
		// The user-state refresh interval is read through getRefreshInterval and saved under the
		// "userstatewidget" key, which load reads back into the same field.
		prefContainer = new PreferenceContainer(Keys.USER_STATE_WIDGET_REFRESH, String.valueOf(intValue), PreferenceType.STRING);
		contentValues.put(Keys.USER_STATE_WIDGET_REFRESH, prefContainer.toJsonString());

		// userstatevisibleinlist
		boolValue = this.isUserStateVisibleInList();
		prefContainer = new PreferenceContainer(Keys.USER_STATE_VISIBILITY_IN_LIST, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.USER_STATE_VISIBILITY_IN_LIST, prefContainer.toJsonString());

		// firsttasksincalendar
		boolValue = this.isShowTasksInCalendar();
		prefContainer = new PreferenceContainer(Keys.FIRST_TASK_SYNC_CALENDAR, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.FIRST_TASK_SYNC_CALENDAR, prefContainer.toJsonString());

		// tasksync
		intValue = this.getTaskSync();
		prefContainer = new PreferenceContainer(Keys.TASK_SYNC, String.valueOf(intValue), PreferenceType.STRING);
		contentValues.put(Keys.TASK_SYNC, prefContainer.toJsonString());

		// visibility resources view
		boolValue = this.isVisibilityResourcesView();
		prefContainer = new PreferenceContainer(Keys.VISIBILITY_RESOURCES_VIEW, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.VISIBILITY_RESOURCES_VIEW, prefContainer.toJsonString());

		// visibility tasks view
		boolValue = this.isVisibilityTasksView();
		prefContainer = new PreferenceContainer(Keys.VISIBILITY_TASKS_VIEW, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.VISIBILITY_TASKS_VIEW, prefContainer.toJsonString());

		// visibility locations view
		boolValue = this.isVisibilityLocationsView();
		prefContainer = new PreferenceContainer(Keys.VISIBILITY_LOCATIONS_VIEW, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.VISIBILITY_LOCATIONS_VIEW, prefContainer.toJsonString());

		// visibility calendar view
		boolValue = this.isVisibilityCalendarView();
		prefContainer = new PreferenceContainer(Keys.VISIBILITY_CALENDAR_VIEW, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.VISIBILITY_CALENDAR_VIEW, prefContainer.toJsonString());

		// visibility stats view
		boolValue = this.isVisibilityStatsView();
		prefContainer = new PreferenceContainer(Keys.VISIBILITY_STATS_VIEW, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.VISIBILITY_STATS_VIEW, prefContainer.toJsonString());

		// visibility map view
		boolValue = this.isVisibilityMapView();
		prefContainer = new PreferenceContainer(Keys.VISIBILITY_MAP_VIEW, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.VISIBILITY_MAP_VIEW, prefContainer.toJsonString());

		// force tasks download
		boolValue = this.isForceTasksDownloadFromLastSyncEpoch();
		prefContainer = new PreferenceContainer(Keys.FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.FORCE_TASKS_DOWNLOAD_FROM_LAST_SYNC_EPOCH, prefContainer.toJsonString());

		// show archived tasks
		boolValue = this.showArchivedTasks();
		prefContainer = new PreferenceContainer(Keys.SHOW_ARCHIVED_TASKS, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.SHOW_ARCHIVED_TASKS, prefContainer.toJsonString());

		// analytics only mobile dashboards
		boolValue = this.isAnalyticsOnlyMobileDashboards();
		prefContainer = new PreferenceContainer(Keys.ANALYTICS_ONLY_MOBILE_DASHBOARDS, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.ANALYTICS_ONLY_MOBILE_DASHBOARDS, prefContainer.toJsonString());

		// analytics show images
		boolValue = this.isAnalyticsShowImages();
		prefContainer = new PreferenceContainer(Keys.ANALYTICS_SHOW_IMAGES, boolValue, PreferenceType.BOOLEAN);
		contentValues.put(Keys.ANALYTICS_SHOW_IMAGES, prefContainer.toJsonString());

		// The analytics flags are included here, so save writes them along with the other
		// settings.
		return contentValues;
	}

}
