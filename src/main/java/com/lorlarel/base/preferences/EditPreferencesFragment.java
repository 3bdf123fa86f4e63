/*
 * Builds the settings screen: it finds the preference widgets by key, attaches click and change
 * handlers to them, and fills six list preferences with their entries on a background thread.
 * onActivityCreated looks up the widgets and installs the handlers. onResume copies the stored
 * check-box flags and calls loadAll, which shows a progress dialog and starts loadAllRunnable.
 * That runnable makes sure a valid token exists, writes display and value arrays into fields, and
 * posts finalLoadAll to the main-thread handler. finishLoadAll then pushes those arrays into the
 * list preferences, and on the first load after creation finalizeOnCreate fills in their
 * summaries.
 */
package com.lorlarel.base.preferences;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.google.common.base.Optional;
import com.dornevan.QuatenusBaseApplication;
import com.dornevan.broker.Broker;
import com.dornevan.changelog.ChangeLogActivity;
import com.dornevan.dal.QuatenusToken;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.preferences.BaseEditXPreferencesFragment;
import com.dornevan.preferences.preference.SearchListXPreference;
import com.dornevan.security.ui.ChangePasswordDialogFragment;
import com.dornevan.sql.helpers.TicketHelper;
import com.dornevan.system.Logger;
import com.dornevan.utils.StringUtils;
import com.dornevan.web.QuatenusWSUtils;
import com.dornevan.web.readers.QuatenusTokenReader;
import com.lorlarel.base.R;
import com.lorlarel.base.activities.ManageableCompaniesActivity;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.base.dos.ILoginListener;
import com.lorlarel.base.dos.UserTip;
import com.lorlarel.base.preferences.preference.UserLoginDialogPreference;
import com.ralrivik.utils.messages.CheckForNewMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for the edition of preferences
 * 
 */
public class EditPreferencesFragment extends BaseEditXPreferencesFragment
		implements QuatenusWSUtils.onWebServiceResult,ILoginListener {

	/**
	 * Takes the context from the application singleton rather than from getContext(), so the
	 * listeners and the background runnable reach a context without going through the fragment's
	 * own.
	 */
	public Context getApplicationContext() {
		return QuatenusBaseApplication.get().getApplicationContext();
	}

	/**
	 * Package manager of the application context, used to read this package's version for the
	 * title summary.
	 */
	private PackageManager getPackageManager() {
		return getApplicationContext().getPackageManager();
	}

	/**
	 * Package name of the application context, passed to getPackageInfo when building the version
	 * summary.
	 */
	private String getPackageName() {
		return getApplicationContext().getPackageName();
	}

	/**
	 * Resource id of the preferences XML for this screen.
	 */
	protected int getXmlId() {
		return R.xml.preferences;
	}

	/**
	 * Keys passed to findPreference for the click-driven entries; the check boxes and list
	 * preferences are looked up with string literals in onActivityCreated instead.
	 */
	public class Keys {
		final static String APPLICATION_TITLE = "applicationtitle";
		final static String CHANGE_LOG = "changelog";
		final static String USER_TIP = "user_tip";
		final static String COPY_DB = "copydb";

		final static String ADVANCED_PREFERENCES = "advanced";
		final static String DELETE_TASKS = "delete_tasks";
		final static String MANAGEABLE_COMPANIES = "manageable_companies";
		final static String DEBUG_CATEGORY = "debugcat";
	}

	/**
	 * Refresh rate display strings
	 */
	private CharSequence[] refreshRateDisplay = null;
	/**
	 * Refresh rate value strings
	 */
	private CharSequence[] refreshRateValues = null;

	/**
	 * Refresh rate selector
	 */
	private ListPreference refreshRateList = null;

	/**
	 * Synchronization interval display strings
	 */
	private CharSequence[] synchronizationIntervalDisplay = null;
	/**
	 * Synchronization interval value strings
	 */
	private CharSequence[] synchronizationIntervalValues = null;

	/**
	 * Synchronization interval selector
	 */
	private ListPreference synchronizationIntervalList = null;

	/**
	 * Animation speeds display strings
	 */
	private CharSequence[] animationSpeedsDisplay = null;
	/**
	 * Animation speeds value strings
	 */
	private CharSequence[] animationSpeedsValues = null;

	/**
	 * Animation speed selector
	 */
	private ListPreference animationSpeedsList = null;

	/**
	 * Sms separator display strings
	 */
	private CharSequence[] smsSeparatorDisplay = null;
	/**
	 * Sms separator value strings
	 */
	private CharSequence[] smsSeparatorValues = null;

	/**
	 * Sms separator selector
	 */
	private ListPreference smsSeparatorList = null;


	/**
	 * User state refresh interval display strings
	 */
	private CharSequence[] userStateRefreshIntervalDisplay = null;
	/**
	 * User state refresh interval value strings
	 */
	private CharSequence[] userStateRefreshIntervalValues = null;

	/**
	 * User state refresh interval selector
	 */
	private ListPreference userStateRefreshIntervalList = null;



	/**
	 * User login preference
	 */
	private UserLoginDialogPreference mUserLoginPreference = null;

	/**
	 * Synchronize only over wifi
	 */
	private CheckBoxPreference wifiSyncOnly = null;

	/**
	 * Show tasks in calendar
	 */
	private CheckBoxPreference showTasksInCalendar = null;

	/**
	 * Show text cues
	 */
	private CheckBoxPreference showTextCues = null;

	/**
	 * User state visible in list
	 */
	private CheckBoxPreference userStateVisibleInList = null;

	/**
	 * Task sync display strings
	 */
	private CharSequence[] taskSyncDisplay = null;
	/**
	 * Task sync value strings
	 */
	private CharSequence[] taskSyncValues = null;

	/**
	 * Task sync selector
	 */
	private ListPreference taskSyncList = null;

	/**
	 *   Database Preferences.
	 */
	private TeamEditionPreferences preferences = null;

	/**
	 * Thread running the current load; the back-key handler checks it is still alive before
	 * marking the load cancelled.
	 */
	private Thread loadThreadAll = null;
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that built
	 * the fragment; finishLoadAll and the token-failure cleanup run there, not on the load thread.
	 */
	private final Handler finalLoadHandlerAll = new Handler();
	/**
	 * Static, so it is shared by every instance of this fragment; beginProgressDialog assigns it
	 * and the main-thread posts dismiss it.
	 */
	private static volatile ProgressDialog dialog;
	/**
	 * True from onActivityCreated until finalizeOnCreate runs, so only the first completed load
	 * after creation sets the list summaries from their stored values.
	 */
	private boolean isCreating = false;
	/**
	 * Whether the lists are currently being loaded
	 */
	boolean isLoading = false;
	/**
	 * Set when the back key cancels the current load
	 */
	private volatile boolean loadCancelled = false;

	/**
	 * Looks up every widget and wires its handlers; the lists themselves stay without entries
	 * until the load started in onResume finishes.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.isCreating = true;

		this.preferences = TeamEditionPreferences.getInstance(this.getApplicationContext());

		// The login preference reports back to this fragment, so onLoginComplete runs after a
		// login attempt made from this screen.
		this.mUserLoginPreference = (UserLoginDialogPreference) this.findPreference("userlogin");
		this.mUserLoginPreference.setLoginListener(this);
		this.showTextCues = (CheckBoxPreference) this.findPreference("showtextcue");
		this.wifiSyncOnly = (CheckBoxPreference) this.findPreference("synconlybywifi");
		this.showTasksInCalendar = (CheckBoxPreference) this.findPreference("firsttasksincalendar");

		this.userStateVisibleInList = (CheckBoxPreference) this.findPreference("userstatevisibleinlist");

		this.taskSyncList = (ListPreference) this.findPreference("tasksync");
		this.refreshRateList = (ListPreference) this.findPreference("refreshrate");
		this.smsSeparatorList = (ListPreference) this.findPreference("smsseparator");
		this.animationSpeedsList = (ListPreference) this.findPreference("animationspeed");
		this.synchronizationIntervalList = (ListPreference) this.findPreference("syncinterval");
		this.userStateRefreshIntervalList = (ListPreference) this.findPreference("userstatewidget");

		Preference changePassword = findPreference("changePassword");
		// The change-password entry is optional here, and its click handler is only attached when
		// the XML contains it.
		if (changePassword != null) {
			changePassword.setOnPreferenceClickListener(preference -> {
				ChangePasswordDialogFragment
						.newInstance()
						.show(getChildFragmentManager(), "ChangePasswordDialogFragment");
				return true;
			});
		}

		// Opens the advanced settings in a separate activity; returning true marks the click as
		// handled.
		this.findPreference(Keys.ADVANCED_PREFERENCES).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getApplicationContext(), EditPreferencesAdvanced.class);
				startActivity(i);
				return true;
			};

		});

		// The summary is blanked first, so if the package lookup fails the title shows nothing
		// instead of stale text.
		Preference p = this.findPreference(Keys.APPLICATION_TITLE);
		p.setSummary("");
		
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(),
					0);
			// Formats as label, version name, then the version code in brackets, e.g. versionName
			// "2.1" and versionCode 15 give "<label>: 2.1[15]".
			p.setSummary(String.format(Locale.getDefault(), "%s: %s[%d]", this
					.getResources().getString(R.string.package_version),
					info.versionName, info.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.LogWrite("QMXATPreferencesEditor(finishLoadAll)","Exception=" + e, 3);
		}
		
		// The debug category is never shown
		
		PreferenceScreen screen = this.getPreferenceScreen();
		// Removing the category only when both it and the screen exist avoids a null dereference
		// if the XML lacks it.
		PreferenceGroup debug_PreferenceCategory = (PreferenceGroup) this.findPreference("debugcat");
		if( screen != null && debug_PreferenceCategory != null){
			screen.removePreference(debug_PreferenceCategory);
		}
		
		// These summaries stay empty until finishLoadAll or finalizeOnCreate fills them from the
		// loaded entries.
		this.smsSeparatorList.setSummary("");
		this.refreshRateList.setSummary("");
		this.userStateRefreshIntervalList.setSummary("");
		this.taskSyncList.setSummary("");

		this.findPreference(Keys.MANAGEABLE_COMPANIES).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						Intent i = new Intent(getApplicationContext(),
								ManageableCompaniesActivity.class);
						// The static first-time flag is cleared before the companies activity
						// starts, the same step onLoginComplete takes.
						ManageableCompaniesActivity.setFirstTime(false);
						startActivity(i);
						return false;
					}
				});

		this.findPreference(Keys.USER_TIP).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						Intent i = new Intent(getApplicationContext(),
								UserTip.class);
						startActivity(i);
						return false;
					}
				});
		
		this.findPreference(Keys.CHANGE_LOG).setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {

						Intent i = new Intent(getApplicationContext(),
                                ChangeLogActivity.class);
						startActivity(i);
						return false;
					}
				});

        // Each list handler below follows one pattern: find the index of the chosen value, show
        // the matching entry as the summary, store the value with setValue, and return false so
        // the framework does not apply the change a second time. For example, entries ["1 min","5
        // min"] with values ["0","1"] and a new value "1" give index 1 and the summary "5 min".
        this.refreshRateList
			 .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	
			   public boolean onPreferenceChange(Preference preference,
					Object newValue) {
					
				   final String val = newValue.toString();
				   final int index = EditPreferencesFragment.this.refreshRateList.findIndexOfValue( val );
				   EditPreferencesFragment.this.refreshRateList.setSummary( EditPreferencesFragment.this.refreshRateList.getEntries()[index]);

				   EditPreferencesFragment.this.refreshRateList.setValue(val);
					
				   return false;
			   }
	
      });

		// Same pattern as the refresh-rate handler, applied to the synchronization interval list.
		this.synchronizationIntervalList
			 .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		   public boolean onPreferenceChange(Preference preference,
													Object newValue) {

				   final String val = newValue.toString();
				   final int index = EditPreferencesFragment.this.synchronizationIntervalList.findIndexOfValue( val );

				   EditPreferencesFragment.this.synchronizationIntervalList.setSummary( EditPreferencesFragment.this.synchronizationIntervalList.getEntries()[index]);
				   EditPreferencesFragment.this.synchronizationIntervalList.setValue(val);
				   return false;
			   }


		});

        // Same pattern; here the values are the speeds from the animation values resource, not
        // positions.
        this.animationSpeedsList
			 .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		   public boolean onPreferenceChange(Preference preference,
													Object newValue) {

				   final String val = newValue.toString();
				   final int index = EditPreferencesFragment.this.animationSpeedsList.findIndexOfValue( val );
				   
				   EditPreferencesFragment.this.animationSpeedsList.setSummary( EditPreferencesFragment.this.animationSpeedsList.getEntries()[index]);
				   EditPreferencesFragment.this.animationSpeedsList.setValue(val);

				   return false;
			   }


		});
        
        // Same pattern; the values are the separator strings read from their own resource array.
        this.smsSeparatorList
			 .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		   public boolean onPreferenceChange(Preference preference,
													Object newValue) {

				   final String val = newValue.toString();
				   final int index = EditPreferencesFragment.this.smsSeparatorList.findIndexOfValue( val );

				   EditPreferencesFragment.this.smsSeparatorList.setSummary( EditPreferencesFragment.this.smsSeparatorList.getEntries()[index]);
				   EditPreferencesFragment.this.smsSeparatorList.setValue(val);
				   return false;
			   }


		});

        // Besides the usual summary and value update, this handler also broadcasts a fixed action
        // so receivers registered for it learn that the user-state refresh interval changed.
        this.userStateRefreshIntervalList
			 .setOnPreferenceChangeListener( (preference, newValue) -> {

				 final String val = newValue.toString();
				 final int index = EditPreferencesFragment.this.userStateRefreshIntervalList.findIndexOfValue( val );
				 EditPreferencesFragment.this.userStateRefreshIntervalList.setSummary( EditPreferencesFragment.this.userStateRefreshIntervalList.getEntries()[index]);
				 EditPreferencesFragment.this.userStateRefreshIntervalList.setValue(val);

				 Intent i = new Intent(
						 "com.dornevan.userstates.update_interval_changed");
				 getApplicationContext().sendBroadcast(i);
				 return false;
			 });

		// Same pattern as the other lists; the values are position indices as strings.
		this.taskSyncList
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {

						final String val = newValue.toString();
						final int index = EditPreferencesFragment.this.taskSyncList.findIndexOfValue( val );
						EditPreferencesFragment.this.taskSyncList.setSummary( EditPreferencesFragment.this.taskSyncList.getEntries()[index]);
						EditPreferencesFragment.this.taskSyncList.setValue(val);
						return false;
					}
				});

		// Deleting tasks goes through a confirmation dialog built in onDeleteTaksPreferenceClick.
		this.findPreference(Keys.DELETE_TASKS)
				.setOnPreferenceClickListener(this::onDeleteTaksPreferenceClick);

	}



	/**
	 * Builds a confirmation dialog whose message fills the %s of the confirmation text with the
	 * localized word for tasks. Only the positive button acts: it publishes two purge messages on
	 * the DATA_PURGE topic, peripheral data first and then tasks. Cancel only closes the dialog,
	 * and returning false leaves the click unhandled.
	 */
	private boolean onDeleteTaksPreferenceClick(Preference preference) {
		AlertDialog confirmAlertDialog = new AlertDialog.Builder(this.getLifecycleActivity()).create();
		confirmAlertDialog.setTitle(this.getResources().getString(R.string.delete_tasks));
		confirmAlertDialog.setMessage(String.format(
				this.getResources().getString(R.string.delete_data_confirmation),
				this.getResources().getString(R.string.tasks)));
		confirmAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, this.getResources().getString(R.string.generic_ok),
				(dialog, which) -> {
					Broker.getInstance().publish(TaskManagementBrokerTopic.DATA_PURGE, TaskManagementBrokerMessage.DELETE_PERIPHERIAL_DATA);
					Broker.getInstance().publish(TaskManagementBrokerTopic.DATA_PURGE, TaskManagementBrokerMessage.DELETE_TASKS);
				});
		confirmAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, this.getResources().getString(R.string.generic_cancel),
				(dialog, which) -> {
				});
		confirmAlertDialog.show();
		return false;
	}

	/**
	 * The check boxes are refreshed from stored preferences on every resume, so changes made on
	 * other screens show up here; the list reload is skipped by loadAll while an earlier load is
	 * still running.
	 */
	@Override
	public void onResume() {
		super.onResume();

		this.wifiSyncOnly.setChecked(this.preferences.isSyncServicesOnlyWifi());
		this.showTasksInCalendar.setChecked(this.preferences.isShowTasksInCalendar());
		this.userStateVisibleInList.setChecked(this.preferences.isUserStateVisibleInList());
		this.showTextCues.setChecked(this.preferences.isShowTextCues());

		this.loadAll();
	}

	/**
	 * Runs only while the fragment is attached and no load is in progress. Resetting loadCancelled
	 * keeps an earlier back-key cancel from ending this new load.
	 */
	private void loadAll() {
		if (getContext() != null && ! isLoading) {

			isLoading = true;
			loadCancelled = false;

			// The dialog is shown before the thread starts, because the runnable's token-failure
			// path dismisses it.
			beginProgressDialog(getResources().getString(R.string.generic_information));
			
			this.loadThreadAll = new Thread(this.loadAllRunnable, "loadConfigThread");
			this.loadThreadAll.start();
		}

	}

	/**
	 * Runs on the load thread. It only fills the array fields; every widget update is posted back
	 * to the main-thread handler.
	 */
	private Runnable loadAllRunnable = new Runnable() {

		public void run() {

			QuatenusToken token = ApplicationPreferences.getInstance(getApplicationContext()).getBestToken();

			// If the best stored token is not valid, a token reader is run once and the best token
			// is read again.
			if (!token.isValid()) {
				QuatenusTokenReader tokenReader = new QuatenusTokenReader();
				tokenReader.read(getApplicationContext(), ApplicationPreferences.getInstance(getApplicationContext()), true);
				token = ApplicationPreferences.getInstance(getApplicationContext()).getBestToken();
			}

			// If there is still no valid token, the dialog is dismissed and isLoading cleared on
			// the main thread. finalLoadAll is not posted, so the lists keep whatever entries they
			// had.
			if (!token.isValid()) {
				finalLoadHandlerAll.post(() -> {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						Logger.Log("Quatenus", e.toString(), "Exit",null, 1);
					}
					isLoading = false;
				});
			}

			// Each fill method receives the display strings of one list and writes its display and
			// value arrays into fields that finishLoadAll reads afterwards.
			if (token.isValid()) {
				List<String> listSynchronizationIntervals = Arrays
						.asList(getResources().getStringArray(
								R.array.sinchronization_intervals));
				fillSynchronizationIntervals(listSynchronizationIntervals);

				List<String> listRefreshRates = Arrays.asList(getResources()
						.getStringArray(R.array.auto_task_refresh));
				fillRefreshRates(listRefreshRates);

				List<String> listAnimationSpeeds = Arrays.asList(getResources()
						.getStringArray(R.array.task_list_animation_desc));
				fillAnimationSpeeds(listAnimationSpeeds);

				List<String> listSmsSeparatorName = Arrays.asList(getResources()
						.getStringArray(R.array.smsseparator_desc));
				fillSmsSeparators(listSmsSeparatorName);

				List<String> listUserStateRefreshInterval = Arrays.asList(getResources()
						.getStringArray(R.array.user_state_widget_refresh_interval));
				fillUserStateRefreshInterval(listUserStateRefreshInterval);

				List<String> taskSyncName = Arrays.asList(getResources()
						.getStringArray(R.array.task_syncing));
				fillTaskSync(taskSyncName);
				finalLoadHandlerAll.post(finalLoadAll);
			}
		}
	};

	private final Runnable finalLoadAll = new Runnable() {

		public void run() {
			finishLoadAll();

			
		}

	};

	/**
	 * The values are the positions of the display strings, so ["a","b","c"] gives the values
	 * "0","1","2". A null or empty list gives a single placeholder entry whose value is the empty
	 * string.
	 */
	protected void fillSynchronizationIntervals(List<String> refreshRates) {
		int i = 0;
		if (refreshRates != null && refreshRates.size() > 0) {
			this.synchronizationIntervalDisplay = new CharSequence[refreshRates.size()];
			this.synchronizationIntervalValues = new CharSequence[refreshRates.size()];

			for (String s : refreshRates) {
				this.synchronizationIntervalDisplay[i] = s;
				this.synchronizationIntervalValues[i] = Integer.toString(i);
				i++;
			}
		} else {

			this.synchronizationIntervalDisplay = new CharSequence[1];
			this.synchronizationIntervalValues = new CharSequence[1];

			this.synchronizationIntervalDisplay[0] = getString(R.string.msg_no_synchronization_interval_selected);
			this.synchronizationIntervalValues[0] = "";
		}
	}

	/**
	 * Same scheme as the synchronization intervals: each value is the position of its entry, with
	 * one placeholder entry when the list is null or empty.
	 */
	protected void fillRefreshRates(List<String> refreshRates) {
		int i = 0;
		if (refreshRates != null && refreshRates.size() > 0) {
			this.refreshRateDisplay = new CharSequence[refreshRates.size()];
			this.refreshRateValues = new CharSequence[refreshRates.size()];

			for (String s : refreshRates) {
				this.refreshRateDisplay[i] = s;
				this.refreshRateValues[i] = Integer.toString(i);
				i++;
			}
		} else {

			this.refreshRateDisplay = new CharSequence[1];
			this.refreshRateValues = new CharSequence[1];

			this.refreshRateDisplay[0] = getString(R.string.msg_no_refreshrate_selected);
			this.refreshRateValues[0] = "";
		}
	}

	/**
	 * The values come from a parallel int array, so the i-th description pairs with the i-th int
	 * and that array must be at least as long as the description list. For example, ints {0, 300}
	 * give the values "0" and "300".
	 */
	protected void fillAnimationSpeeds(List<String> animationSpeeds) {
		int i = 0;
		if (animationSpeeds != null && animationSpeeds.size() > 0) {
			
			int[] names = getResources().getIntArray(R.array.task_list_animation_values);
			this.animationSpeedsDisplay = new CharSequence[animationSpeeds.size()];
			this.animationSpeedsValues = new CharSequence[animationSpeeds.size()];

			for (String s : animationSpeeds) {
				this.animationSpeedsDisplay[i] = s;
				this.animationSpeedsValues[i] = String.valueOf( names[i] );
				i++;
			}
		} else {
			this.animationSpeedsDisplay = new CharSequence[1];
			this.animationSpeedsValues = new CharSequence[1];

			this.animationSpeedsDisplay[0] = getString(R.string.msg_no_animation_speed_selected);
			this.animationSpeedsValues[0] = "";
		}
	}
	
	/**
	 * Pairs each description with the string at the same position in the separator values array;
	 * that array must be at least as long as the list.
	 */
	protected void fillSmsSeparators(List<String> animationSpeeds) {
		int i = 0;
		if (animationSpeeds != null && animationSpeeds.size() > 0) {
			
			String[] names = getResources().getStringArray(R.array.smsseparator_value);
			this.smsSeparatorDisplay = new CharSequence[animationSpeeds.size()];
			this.smsSeparatorValues = new CharSequence[animationSpeeds.size()];

			for (String s : animationSpeeds) {
				this.smsSeparatorDisplay[i] = s;
				this.smsSeparatorValues[i] = String.valueOf( names[i] );
				i++;
			}
		} else {

			this.smsSeparatorDisplay = new CharSequence[1];
			this.smsSeparatorValues = new CharSequence[1];

			this.smsSeparatorDisplay[0] = getString(R.string.msg_no_sms_separator_selected);
			this.smsSeparatorValues[0] = "";
		}
	}

	/**
	 * Position-index values, the same scheme as fillSynchronizationIntervals.
	 */
	protected void fillUserStateRefreshInterval(List<String> refreshRates) {
		int i = 0;
		if (refreshRates != null && refreshRates.size() > 0) {
			this.userStateRefreshIntervalDisplay = new CharSequence[refreshRates.size()];
			this.userStateRefreshIntervalValues = new CharSequence[refreshRates.size()];

			for (String s : refreshRates) {
				this.userStateRefreshIntervalDisplay[i] = s;
				this.userStateRefreshIntervalValues[i] = Integer.toString(i);
				i++;
			}
		} else {

			this.userStateRefreshIntervalDisplay = new CharSequence[1];
			this.userStateRefreshIntervalValues = new CharSequence[1];

			this.userStateRefreshIntervalDisplay[0] = getString(R.string.msg_no_userstate_refresh_interval_selected);
			this.userStateRefreshIntervalValues[0] = "";
		}
	}

	/**
	 * Position-index values; finishLoadTaskSync and finalizeOnCreate match the stored int against
	 * these strings.
	 */
	protected void fillTaskSync(List<String> refreshRates) {
		int i = 0;
		if (refreshRates != null && refreshRates.size() > 0) {
			this.taskSyncDisplay = new CharSequence[refreshRates.size()];
			this.taskSyncValues = new CharSequence[refreshRates.size()];

			for (String s : refreshRates) {
				this.taskSyncDisplay[i] = s;
				this.taskSyncValues[i] = Integer.toString(i);
				i++;
			}
		} else {

			this.taskSyncDisplay = new CharSequence[1];
			this.taskSyncValues = new CharSequence[1];

			this.taskSyncDisplay[0] = getString(R.string.msg_no_task_sync_selected);
			this.taskSyncValues[0] = "";
		}
	}
	/**
	 * Called on the main thread once the load thread has filled the lists
	 * 
	 */
	private void finishLoadAll() {
		
		// After a back-key cancel, the host activity is closed (skipped if the fragment is
		// detached and there is no activity), the load flag is cleared, and the lists are not
		// updated. The transform result is discarded; returning 0 only satisfies the function
		// type.
		if( this.loadCancelled ){
			Optional.fromNullable(getLifecycleActivity()).transform(
					activity -> {
						activity.finish();
						return 0;
					}
			);
			isLoading = false;
			return;
		}
		// Failures when dismissing the dialog are logged, so they do not stop the lists from being
		// filled.
		try {
			dialog.dismiss();
		} catch (Exception e) {
			Logger.Log("Quatenus", e.toString(), "Exit",null, 1);
		}

		// Entries are set before isLoading is cleared and before finalizeOnCreate runs, because
		// finalizeOnCreate looks up the current values in these arrays.
		this.finishLoadRefreshRates();
		this.finishLoadSynchronizationIntervals();
		this.finishLoadAnimationSpeeds();
		this.finishLoadSmsSeparator();
		this.finishLoadUserStateRefreshInterval();
		this.finishLoadTaskSync();
		isLoading = false;

		if( this.isCreating ){
			this.finalizeOnCreate();
		}
		
	}

	/**
	 * Sets only the entries; the summary comes from finalizeOnCreate or the change handler.
	 */
	private void finishLoadSynchronizationIntervals() {
		synchronizationIntervalList.setEntries(this.synchronizationIntervalDisplay);
		synchronizationIntervalList.setEntryValues(this.synchronizationIntervalValues);
	}

	/**
	 * Sets only the entries; the summary comes from finalizeOnCreate or the change handler.
	 */
	private void finishLoadRefreshRates() {
		refreshRateList.setEntries(this.refreshRateDisplay);
		refreshRateList.setEntryValues(this.refreshRateValues);
	}

	private void finishLoadAnimationSpeeds() {
			
		this.animationSpeedsList.setEntries( this.animationSpeedsDisplay );
		this.animationSpeedsList.setEntryValues( this.animationSpeedsValues );		
		
		// The stored speed is compared as text with each value, e.g. a stored 300 matches "300"
		// and its description becomes the summary; with no match the summary is left as it was.
		int selectedValue = this.preferences.getAnimationSpeed();
		for (int iValueLocal = 0; iValueLocal <= this.animationSpeedsValues.length - 1; iValueLocal++) {
			if (this.animationSpeedsValues[iValueLocal].equals(String.valueOf( selectedValue ))) {
				this.animationSpeedsList.setSummary(this.animationSpeedsDisplay[iValueLocal]);
				break;
			}
		}
	}
	
	private void finishLoadSmsSeparator() {
			
		this.smsSeparatorList.setEntries( this.smsSeparatorDisplay );
		this.smsSeparatorList.setEntryValues( this.smsSeparatorValues );

		// A stored separator that matches no value, including null, leaves the summary unchanged.
		String selectedValue = this.preferences.getSmsSeparator();
		for (int iValueLocal = 0; iValueLocal <= this.smsSeparatorValues.length - 1; iValueLocal++) {
			if (this.smsSeparatorValues[iValueLocal].equals( selectedValue )) {
				this.smsSeparatorList.setSummary(this.smsSeparatorDisplay[iValueLocal]);
				break;
			}
		}
		
	}

	/**
	 * Sets only the entries; finalizeOnCreate seeds a missing value from the stored refresh
	 * interval and sets the summary.
	 */
	private void finishLoadUserStateRefreshInterval() {
		this.userStateRefreshIntervalList.setEntries( this.userStateRefreshIntervalDisplay );
		this.userStateRefreshIntervalList.setEntryValues( this.userStateRefreshIntervalValues );
	}

	private void finishLoadTaskSync() {
		this.taskSyncList.setEntries( this.taskSyncDisplay );
		this.taskSyncList.setEntryValues( this.taskSyncValues );

		// The stored int is turned into text to match the position values, e.g. a stored 2 matches
		// "2" and the third description becomes the summary.
		final String selectedValue = String.valueOf( this.preferences.getTaskSync() );
		for (int iValueLocal = 0, size = this.taskSyncValues.length; iValueLocal < size; iValueLocal++) {
			if (this.taskSyncValues[iValueLocal].equals( selectedValue )) {
				this.taskSyncList.setSummary(this.taskSyncDisplay[iValueLocal]);
				break;
			}
		}
	}

	public void beginProgressDialog(String infoType) {
		// Shows an indeterminate dialog whose message is built as "<load> <infoType>. <long
		// operation>. <wait>...".
		dialog = ProgressDialog.show(this.getLifecycleActivity(), "",
				String.format("%s %s. %s. %s...", this.getString(R.string.msg_load), infoType,
						this.getString(R.string.msg_long_operation ),this.getString(R.string.msg_wait)), true);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				// Back marks the load cancelled only while the thread is alive. The interrupt does
				// not stop the runnable, which checks no flag; it runs to the end and posts
				// finalLoadAll, which then sees loadCancelled and closes the activity.
				if (keyCode == KeyEvent.KEYCODE_BACK  ) {

					if( loadThreadAll != null && loadThreadAll.isAlive()){
						loadCancelled = true;
						loadThreadAll.interrupt();
					}
					arg0.dismiss();

					// Returning false lets the back key also go through its default handling after
					// the dialog is closed.
					return false;
				}

				return false;
			}
		});

	}

	/**
	 * This fragment takes no action on web-service results, errors or reports.
	 */
	@Override
	public void onFinish(boolean result, String message) {
		
	}

	public void onError(String error) {
		
	}

	public void onInformationReport(String info) {
	}

	public void clearListener() {
	}

	/**
	 * Runs once per creation, after the first load that completes. For each list that has values,
	 * it finds the current value's index and shows the matching description, or an empty summary
	 * when the index is negative. The SMS separator, user-state interval and task sync lists are
	 * first given the stored preference when they have no value yet. For example, with no
	 * task-sync value and a stored task sync of 1, the value becomes "1" and the summary becomes
	 * taskSyncDisplay[1].
	 */
	protected void finalizeOnCreate() {
			
		TeamEditionPreferences pref = TeamEditionPreferences
	            .getInstance(getApplicationContext());
				
		this.isCreating = false;
		if( this.refreshRateValues != null){
			int index = StringUtils.findStringInArray(this.refreshRateValues, refreshRateList.getValue());
			this.refreshRateList.setSummary( index < 0 ? "" : this.refreshRateDisplay[index]);
		}

		if( this.synchronizationIntervalValues != null){
			int index = StringUtils.findStringInArray(this.synchronizationIntervalValues, synchronizationIntervalList.getValue());
			this.synchronizationIntervalList.setSummary( index < 0 ? "" : this.synchronizationIntervalDisplay[index]);
		}
		
		if( this.animationSpeedsValues != null){
			int index = StringUtils.findStringInArray(this.animationSpeedsValues, animationSpeedsList.getValue());
			this.animationSpeedsList.setSummary( index < 0 ? "" : this.animationSpeedsDisplay[index]);
		}
		
		if( this.smsSeparatorValues != null){
			if( this.smsSeparatorList.getValue() == null ){
				this.smsSeparatorList.setValue(pref.getSmsSeparator());
			}
			
			int index = StringUtils.findStringInArray(this.smsSeparatorValues, smsSeparatorList.getValue());
			this.smsSeparatorList.setSummary( index < 0 ? "" : this.smsSeparatorDisplay[index]);
		}

		if( this.userStateRefreshIntervalValues != null){
			if( this.userStateRefreshIntervalList.getValue() == null ){
				this.userStateRefreshIntervalList.setValue(String.valueOf( pref.getRefreshInterval() ));
			}

			int index = StringUtils.findStringInArray(this.userStateRefreshIntervalValues, userStateRefreshIntervalList.getValue());
			this.userStateRefreshIntervalList.setSummary( index < 0 ? "" : this.userStateRefreshIntervalDisplay[index]);
		}

		if( this.taskSyncValues != null){
			if( this.taskSyncList.getValue() == null ){
				this.taskSyncList.setValue(String.valueOf( pref.getTaskSync() ));
			}

			int index = StringUtils.findStringInArray(this.taskSyncValues, taskSyncList.getValue());
			this.taskSyncList.setSummary( index < 0 ? "" : this.taskSyncDisplay[index]);
		}

	}

	/**
	 * The secure-connection callbacks do nothing, and no security issue is ever reported from this
	 * fragment.
	 */
	@Override
	public void secureConnectStarted() {
	}

	@Override
	public void secureConnectFinished() {
	}

	@Override
	public String getIssueToInform() {
		return null;
	}

	@Override
	public boolean hasIssueToInform() {
		return false;
	}

	@Override
	public void informSecurityIssue(String informInfo) {
	}

	@Override
	public void onLoginComplete(boolean success) {
		// The steps run in this order: stored tickets are removed first, then the lists are
		// reloaded for the new user, the company registry is reset before its screen opens, and
		// finally task and peripheral data and the messages are purged.
		if( success ){
			// remove stored tickets and reload the lists for the new user
			new TicketHelper(getApplicationContext()).deleteAllTickets();
			// If a load is already running, this call is skipped and the lists keep the entries
			// from that load.
			loadAll();

			Intent i = new Intent(getApplicationContext(),
					ManageableCompaniesActivity.class);
			// The registry is reset before the companies activity starts, so that activity opens
			// on a reset registry.
			ManeageableCompaniesRegistry.reset(getApplicationContext());
			ManageableCompaniesActivity.setFirstTime( false );
			startActivity(i);

			Broker.getInstance().publish(TaskManagementBrokerTopic.DATA_PURGE, TaskManagementBrokerMessage.DELETE_TASKS);
			Broker.getInstance().publish(TaskManagementBrokerTopic.DATA_PURGE, TaskManagementBrokerMessage.DELETE_PERIPHERIAL_DATA);
			CheckForNewMessages.clear(getApplicationContext());


		}
	}


	/**
	 * Copies the application's database file to a backup file in a fixed directory, with
	 * "_back.db" added to the file name. A missing database is only logged, and any IOException is
	 * logged instead of thrown.
	 */
	public void copyAppDbToDownloadFolder() {
		try {
			Log.i("DatabaseCopy", "Copying Database copied to download folder");
	        File backupDB = new File("/storage/sdcard0/Android/data/com.lorlarel/download/", "task_management.db" + "_back.db"); 
	        File currentDB = getApplicationContext().getDatabasePath("task_management.db");
	        if (currentDB.exists()) {
	            // The try-with-resources closes both streams, including when a read or write fails
	            // partway through.
	            try (FileInputStream fis = new FileInputStream(currentDB);
	                 FileOutputStream fos = new FileOutputStream(backupDB)) {
	            // Copies in 4 KiB chunks until read returns -1. For example, a 10,000-byte file is
	            // written as 4096, 4096 and 1808 bytes, and a log line is written for each chunk.
	            byte[] buff = new byte[1024 * 4];
	            int len = 0;
	            while ((len = fis.read(buff)) != -1) {
	            	Log.i("DatabaseCopy", "\u00ef\u00bf\u00bd.");
	                fos.write(buff, 0, len);
	            }
	            }
				Log.i("DatabaseCopy", "Database successfully copied to download folder");
	        } else {
				Log.i("DatabaseCopy", "Fail, database not found");
			}
	    } catch (IOException e) {
	        Log.d("Copying Database", "fail, reason:", e);
	    }
	 }

	 /**
	  * SearchListXPreference entries open their own dialog fragment under the tag the preference
	  * library uses for its dialogs. If a fragment with that tag is already shown, the call
	  * returns, so a second tap does not stack another dialog. The target fragment lets the dialog
	  * reach this fragment, and all other preferences keep the default behavior.
	  */
	 @Override
	 public void onDisplayPreferenceDialog(Preference preference) {
		if (preference instanceof SearchListXPreference) {
			if( getFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG") != null ){
				return;
			}
			final DialogFragment searchListFragment = ((SearchListXPreference) preference).getPreferenceFragment();
			searchListFragment.setTargetFragment(this, 0);
			searchListFragment.show(getFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
		} else {
			super.onDisplayPreferenceDialog(preference);
		}
	 }
}
