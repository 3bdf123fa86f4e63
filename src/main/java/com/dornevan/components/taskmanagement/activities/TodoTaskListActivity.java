/*
 * Hosts the task list screen: a left drawer switches the main frame between three list
 * perspectives (who, what, where) and the calendar, statistics and radar fragments. A right drawer
 * and the options menu toggle archived and only-my-tasks views, change company, and start sync,
 * preferences, info or exit. Tasks arrive in pages: loadTasks starts a TaskLoadingThread that
 * calls loadDataFromDevice with filters built from persisted choosable items, and
 * PostTaskLoadingThread then appends the page on the UI thread and refreshes the current fragment.
 * The isLoading flag, set in loadTasks and cleared through setLoading, gates every reload. Broker
 * messages, filter dialogs, search and company changes all lead to resetList, which empties the
 * list and loads again from the start. Context menus, opened as managed dialogs by id, act on the
 * task at currentListPosition or on currentUser and currentGeoObject.
 */
package com.dornevan.components.taskmanagement.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.common.base.Optional;
import com.dornevan.IApplicationMetaProperties;
import com.dornevan.IQuatenusConfigurator;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.broker.Broker;
import com.dornevan.broker.ISubscriber;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.activities.helpers.MyTeamMarker;
import com.dornevan.components.taskmanagement.activities.helpers.TaskListUserStatesHelper;
import com.dornevan.components.taskmanagement.activities.helpers.TodoTaskListActivityConstants;
import com.dornevan.components.taskmanagement.activities.helpers.TodoTaskListActivityHelper;
import com.dornevan.components.taskmanagement.adpaters.drawer.DrawerAdapter;
import com.dornevan.components.taskmanagement.dal.MarkerDetails;
import com.dornevan.components.taskmanagement.db.QuatenusDatabaseActivityLogger;
import com.dornevan.components.taskmanagement.db.QueryFilter;
import com.dornevan.components.taskmanagement.dialogs.ContainerPickerDialog;
import com.dornevan.components.taskmanagement.dialogs.TasksFilterDateDialog;
import com.dornevan.components.taskmanagement.dialogs.UsersPickerDialog;
import com.dornevan.components.taskmanagement.dos.DataPerspective;
import com.dornevan.components.taskmanagement.dos.DateFilterType;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.dos.Priority;
import com.dornevan.components.taskmanagement.dos.Status;
import com.dornevan.components.taskmanagement.dos.SummaryStatusInfo;
import com.dornevan.components.taskmanagement.dos.Task;
import com.dornevan.components.taskmanagement.dos.TaskListSortCriteria;
import com.dornevan.components.taskmanagement.dos.TaskStatus;
import com.dornevan.components.taskmanagement.dos.TaskType;
import com.dornevan.components.taskmanagement.dos.broker.SummaryBrokerMessage;
import com.dornevan.components.taskmanagement.fragments.task.QuatenusCalendarFragment;
import com.dornevan.components.taskmanagement.fragments.task.RadarFragment;
import com.dornevan.components.taskmanagement.fragments.task.StatisticsFragment;
import com.dornevan.components.taskmanagement.fragments.task.TodoListFragment;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.QuatenusResourceGroupManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.components.taskmanagement.managers.interfaces.ITaskTypeManager;
import com.dornevan.components.taskmanagement.performers.TaskCallTo;
import com.dornevan.components.taskmanagement.performers.TaskMailTo;
import com.dornevan.components.taskmanagement.performers.TaskSMSTo;
import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.components.taskmanagement.utils.TaskUtils;
import com.dornevan.contract.IQmxImageDownloaded;
import com.dornevan.dal.IChoosableListItems;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dal.QTheme;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.dal.UserType;
import com.dornevan.dialogs.PickerDialog;
import com.dornevan.dialogs.PickerDialogItem;
import com.dornevan.managers.ImageManager;
import com.dornevan.marketquery.MarketQueryResult;
import com.dornevan.marketquery.MarketQueryUtils;
import com.dornevan.marketquery.OnMarketQueryAsyncResult;
import com.dornevan.menu.IconContextMenu;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.preferences.PreferencesUtils;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.synchronization.QuatenusSyncReporterDialog;
import com.dornevan.system.QuatenusInfo;
import com.dornevan.userstate.dataobj.WidgetType;
import com.dornevan.userstate.tasks.UserStateLoadAsyncTask;
import com.dornevan.utils.ApplicationUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.IntentUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.utils.ViewUtils;
import com.dornevan.web.QuatenusUserConnection;
import com.pelsavan.interfaces.IEventRelayer;
import com.qmxgeoobjects.contract.dal.GeoObjectShort;
import com.lorlarel.base.broker.TaskManagementBrokerMessage;
import com.lorlarel.base.broker.TaskManagementBrokerTopic;
import com.lorlarel.base.config.IUsabilityCuesConfigurationProvider;
import com.lorlarel.base.dos.UserTip;
import com.lorlarel.base.preferences.ChoosableItemsRegistry;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.preferences.TeamEditionPreferences;
import com.lorlarel.base.utils.ChoosableListUtils;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.bravaren.StateChooserDialog;
import com.bravaren.dialogs.ChoosableGroup;
import com.bravaren.dialogs.IExpandableListChooserObserver;
import com.elsatix.activity.QuatenusFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Besides being the screen, the activity is the callback target for broker messages, filter list
 * choices, sync reporting, state chooser dismissal, image downloads, market queries and popup menu
 * clicks; several of these callbacks are empty further down.
 */
public class TodoTaskListActivity extends QuatenusFragmentActivity implements ISubscriber, IExpandableListChooserObserver,
		QuatenusSyncReporterDialog.ISyncPerformer, StateChooserDialog.IDismissStateChooser, IQmxImageDownloaded,
		OnMarketQueryAsyncResult, PopupMenu.OnMenuItemClickListener
{
	/**
	 * Dialog ids passed to showDialog and resolved back to IconContextMenu instances in
	 * getMenuDialog. The five values must stay distinct, because onCreateDialog chooses which menu
	 * to build from the id alone.
	 */
	protected static final int CONTEXT_MENU_ARCHIVE_ID = 1501;
	protected static final int CONTEXT_MENU_UNARCHIVE_ID = 1502;
	protected static final int CONTEXT_MENU_RADAR_ID = 1503;
	protected static final int CONTEXT_MENU_USER_ID = 1504;
	protected static final int CONTEXT_MENU_GEO_OBJECT_ID = 1505;
	/**
	 * Static, so once loadDataFromDevice sees both login extras in the intent it stays true for
	 * the rest of the process. From then on the non-admin getTasksForUserAndCompany query is used
	 * even for later loads that carry no extras.
	 */
	private static boolean autologin;

	private TodoTaskListActivityHelper helper;
	private TaskListUserStatesHelper userStatesHelper;
	private ImageManager imageManager;

	/**
	 * Tasks shown so far, in load order. Each page is appended by PostTaskLoadingThread, and list
	 * positions index it directly from context menus, toDetail and getTaskFromView. resetList
	 * empties it, and archiving while archived tasks are hidden removes a single row.
	 */
	private List<Task> taskList;
	private IconContextMenu userContextMenuArchive = null;
	private IconContextMenu geoObjectContextMenuArchive;
	private IconContextMenu iconContextMenuArchive = null;
	private IconContextMenu iconContextMenuUnarchive = null;
	private IconContextMenu radarMenu = null;
	protected ArrayList<Task> tempTaskList;

	private ImageButton otherButton;
	/**
	 * Static, so toDetail and insertNewTask can hand the same icon and listener to
	 * TaskDetailActivity and TaskEditActivity through their static setters without passing this
	 * activity.
	 */
	private static int otherButtonImageResourceID;
	private static OnClickListener otherButtonClickListener;
	private LinearLayout mainBar;
	private LinearLayout searchBar;
	private TextView searchBox;
	private ImageButton logoButton;
	private ImageButton addButton;
	private ImageButton searchButton;
	private ImageButton menuButton;
	private ArrayList<ChoosableGroup> filterGroupNames;
	private ArrayList<ArrayList<IChoosableListItems>> filterItems;
	/**
	 * One slot per list position, filled by TASK_SUMMARY broker messages at the position each
	 * message carries. Drawer clicks and initTaskList replace the array with a new one sized to
	 * taskList, so earlier entries are dropped.
	 */
	private SummaryStatusInfo[] summaryStatusInfo;
	private boolean searching;
	private boolean showTextCues;
	/**
	 * Index in taskList of the task whose context menu was opened last. The shared menu listener
	 * in buildContextMenu reads it, so showArchivedMenu must set it before calling showDialog.
	 */
	private int currentListPosition;
	/**
	 * Target of the user context menu. showUserMenu sets it before showing the dialog, and the
	 * menu's listener reads it when an item is picked.
	 */
	private PlannableUser currentUser;
	/**
	 * Target of the geo object context menu, set by showGeoObjectMenu before the dialog opens and
	 * read by the listener from buildGeoObjectMenu.
	 */
	private GeoObjectShort currentGeoObject;
	private ImageButton requestSearchButton;
	private Fragment curFragment;
	private ImageButton listButton;
	private DrawerLayout mDrawerLayout;
	/**
	 * True from loadTasks until setLoading(false). While it is set, resetList and loadTasks return
	 * without doing anything, and the filter dialogs drop a new selection instead of persisting
	 * it.
	 */
	private boolean isLoading = false;
	/**
	 * Set by a TASK_SYNC message so that the list is reset once more after the running load ends.
	 * setLoading clears it and then calls resetList.
	 */
	private boolean forceLoadingAfterLoad = false;
	/**
	 * Cleared when a page query returns no tasks, which stops loadMoreData from starting another
	 * load. onResume sets it back to true, and so does every non-empty page.
	 */
	private boolean canHaveMoreData = true;
	private long totalTasksForCurrentCompany;
	private ImageButton filterButton;
	/**
	 * Kept in memory only. When true, loadDataFromDevice uses getTasksForUserAndCompanyAsResource
	 * instead of the company or user queries. Both the drawer and the options menu flip it and
	 * then call resetList.
	 */
	private boolean showOnlyMyTasks = false;
	public static boolean reloadAllOnResume;

	private static final boolean DBG = false;
	protected static final String LOG_TAG = "TodoTaskListActivity";

	/**
	 * Records whether userStateReceiver is registered, so unregisterUserStateReceiver calls
	 * unregisterReceiver only once. Android throws when asked to unregister a receiver that is not
	 * registered.
	 */
	private boolean isUserStateRegisterRegistered = false;
	BroadcastReceiver userStateReceiver;

	/**
	 * Removes the recurring calendar runnable first, so it cannot post again after destruction.
	 * Then it stops the event relay listeners, unregisters the user-state receiver, and removes
	 * all six broker subscriptions added in registerWithBrokerAsSubscriber; the topic lists in the
	 * two places must match.
	 */
	@Override protected void onDestroy()
	{
		log("TodoTaskListActivity onDestroy");
		h.removeCallbacks(broadcastCalendarRunnable);
		super.onDestroy();
		ServiceFactory.getInstance().getService(IEventRelayer.class, this).stopListeners(getApplicationContext());
		unregisterUserStateReceiver();

		Broker.getInstance().removeSubscriber(TaskManagementBrokerTopic.TASK_SYNC, this);
		Broker.getInstance().removeSubscriber(TaskManagementBrokerTopic.TASK_NEW, this);
		Broker.getInstance().removeSubscriber(TaskManagementBrokerTopic.TASK_EDIT, this);
		Broker.getInstance().removeSubscriber(TaskManagementBrokerTopic.TASK_SUMMARY, this);
		Broker.getInstance().removeSubscriber(TaskManagementBrokerTopic.CONFIG_CHANGE, this);
		Broker.getInstance().removeSubscriber(TaskManagementBrokerTopic.DATA_PURGE, this);

	}

	/**
	 * Builds the left drawer. The order of pageTitles and pageImage must match the switch cases in
	 * the click listener: 0 to 2 are list perspectives, 3 is the calendar, 4 is statistics and 5
	 * is radar.
	 */
	protected void setUpNavigationDrawer()
	{
		String pageTitles[] = new String[] { getResources().getString(R.string.todo_page_who), getResources().getString(R.string.todo_page_task),
				getResources().getString(R.string.todo_page_where), getResources().getString(R.string.todo_page_calendar),
				getResources().getString(R.string.todo_page_stats), getResources().getString(R.string.todo_page_radar) };

		int pageImage[] = new int[] { R.drawable.ic_toast_who2_black, R.drawable.ic_toast_task_black, R.drawable.ic_toast_where_black,
				R.drawable.ic_toast_calendar_black, R.drawable.ic_toast_stats_black, R.drawable.ic_toast_radar_black };

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setScrimColor(Color.TRANSPARENT);

		ImageButton drawerSwitch = (ImageButton) findViewById(R.id.btn_nav_drawer);
		drawerSwitch.setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
				{
					mDrawerLayout.closeDrawer(Gravity.LEFT);
				}
				else
				{
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			}

		});

		ListView drawerlist = (ListView) findViewById(R.id.left_drawer);
		drawerlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Before the page changes, the summary slots are replaced with an empty array
				// sized to the current list. When the list is empty the old array is kept as it
				// is.
				int length = taskList.size();
				if (length > 0)
				{
					summaryStatusInfo = new SummaryStatusInfo[length];
				}

				mDrawerLayout.closeDrawer(Gravity.START);

				Fragment tempFrag = null;
				switch (position)
				{
				// Cases 0 to 2 reuse a list fragment that is already shown and only change its
				// perspective type, so tempFrag stays null and the fragment is not replaced. The
				// button visibility below is then left unchanged.
				case 0:
					if (curFragment instanceof TodoListFragment)
					{
						((TodoListFragment) curFragment).setFragmentType(0);
					}
					else
					{
						tempFrag = TodoListFragment.newInstance(0);
					}
					break;
				case 1:
					if (curFragment instanceof TodoListFragment)
					{
						((TodoListFragment) curFragment).setFragmentType(1);
					}
					else
					{
						tempFrag = TodoListFragment.newInstance(1);
					}
					break;
				case 2:
					if (curFragment instanceof TodoListFragment)
					{
						((TodoListFragment) curFragment).setFragmentType(2);
					}
					else
					{
						tempFrag = TodoListFragment.newInstance(2);
					}
					break;
				case 3:
					// Calendar, statistics and radar are created only when a different page is
					// showing. Tapping the current page just closes the drawer and refreshes user
					// states.
					if (!(curFragment instanceof QuatenusCalendarFragment))
					{
						tempFrag = new QuatenusCalendarFragment();
					}
					break;
				case 4:
					if (!(curFragment instanceof StatisticsFragment))
					{
						tempFrag = new StatisticsFragment();
					}
					break;
				case 5:
					if (!(curFragment instanceof RadarFragment))
					{
						tempFrag = new RadarFragment();
					}
					break;
				}

				// Close Search Bar if opened
				if (searchBar.getVisibility() == View.VISIBLE)
				{
					showSearchBar(false);
				}

				refreshUserStateInfo();

				if (tempFrag != null)
				{
					setFragment(tempFrag);
					curFragment = tempFrag;

					// Positions above 3 (statistics and radar) hide the add, filter and search
					// buttons, and the other pages show them. For example, moving from the task
					// list (1) to statistics (4) gives GONE, and moving back to the calendar (3)
					// gives VISIBLE.
					int visibility = (position > 3) ? View.GONE : View.VISIBLE;
					setButtonsVisibility(addButton, visibility);
					setButtonsVisibility(filterButton, visibility);
					setButtonsVisibility(requestSearchButton, visibility);
				}

			}

		});

		DrawerAdapter adapter = new DrawerAdapter(this, R.layout.nav_drawer_item, pageTitles, pageImage);
		drawerlist.setAdapter(adapter);

	}

	/**
	 * Rebuilds the right drawer every time the menu button is pressed, so the titles match the
	 * current archive, only-my-tasks and company state. It returns the number of entries: five
	 * fixed ones plus archive and only-my-tasks, plus one company row. That gives 8 with several
	 * manageable companies and 7 otherwise.
	 */
	protected int loadNavigationDrawerMenu()
	{
		String title[] = new String[] { getResources().getString(R.string.todo_page_radar), getResources().getString(R.string.quick_sync),
				getResources().getString(R.string.menu_prf_title), getResources().getString(R.string.menu_info),
				getResources().getString(R.string.generic_exit) };

		int pageImage[] = new int[] { R.drawable.ic_menu_radar, R.drawable.ic_menu_refresh, R.drawable.ic_menu_preferences, R.drawable.ic_menu_info,
				R.drawable.ic_menu_exit };

		String actualTitle[] = null;
		int actualImage[] = null;

		boolean hasCompany = false;
		int companyListPosition = 0;
		ArrayList<QuatenusCompany> menuCompanies = ManeageableCompaniesRegistry.getManeageableCompanies(this);
		// With no company list, or only one company, the company row is left out.
		// companyListPosition then stays 0, so archive becomes index 0 and every later entry moves
		// up by one.
		if (menuCompanies == null || menuCompanies.size() <= 1)
		{
			hasCompany = false;
		}
		else
		{
			companyListPosition = 1;
			hasCompany = true;
		}

		// Archive and "only my tasks" entries come before the fixed entries
		actualTitle = new String[title.length + 2 + companyListPosition];
		actualImage = new int[pageImage.length + 2 + companyListPosition];

		if (hasCompany)
		{
			QuatenusCompany currentCompany = ManeageableCompaniesRegistry.getCurrentCompany(this);
			actualTitle[0] = currentCompany == null ? getResources().getString(R.string.no_company_selected) : currentCompany.getCode();
			actualImage[0] = R.drawable.ic_menu_home;
		}

		// The label names the action the next tap performs: hide when archived tasks are shown
		// now, and show otherwise. The only-my-tasks label below follows the same rule.
		if (TeamEditionPreferences.getInstance(this).showArchivedTasks())
		{
			actualTitle[0 + companyListPosition] = getResources().getString(R.string.hide_archive_tasks);
		}
		else
		{
			actualTitle[0 + companyListPosition] = getResources().getString(R.string.show_archive_tasks);
		}
		actualImage[0 + companyListPosition] = R.drawable.ic_menu_archived;

		if (showOnlyMyTasks)
		{
			actualTitle[1 + companyListPosition] = getResources().getString(R.string.tasks_for_my_team);
		}
		else
		{
			actualTitle[1 + companyListPosition] = getResources().getString(R.string.only_my_tasks);
		}
		actualImage[1 + companyListPosition] = R.drawable.ic_menu_onlymytasks;

		// The fixed entries follow the two toggles in this order: radar, quick sync, preferences,
		// info and exit. The click switch below depends on this order.
		actualTitle[2 + companyListPosition] = title[0];
		actualTitle[3 + companyListPosition] = title[1];
		actualTitle[4 + companyListPosition] = title[2];
		actualTitle[5 + companyListPosition] = title[3];
		actualTitle[6 + companyListPosition] = title[4];

		actualImage[2 + companyListPosition] = pageImage[0];
		actualImage[3 + companyListPosition] = pageImage[1];
		actualImage[4 + companyListPosition] = pageImage[2];
		actualImage[5 + companyListPosition] = pageImage[3];
		actualImage[6 + companyListPosition] = pageImage[4];

		// Captured for the listener, which maps click positions to a fixed layout. Position 0 is
		// always the company row, even when that row is not displayed.
		final boolean hasCompanyPrivate = hasCompany;
		ListView drawerlist = (ListView) findViewById(R.id.right_drawer);
		drawerlist.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int length = taskList.size();
				if (length > 0)
				{
					summaryStatusInfo = new SummaryStatusInfo[length];
				}

				mDrawerLayout.closeDrawer(Gravity.START);

				// Without the company entry every item is shifted one position up
				if (!hasCompanyPrivate)
				{
					// Example: with no company row, tapping the first displayed row gives position
					// 0, which becomes 1 and toggles archived tasks instead of opening the company
					// picker. Tapping the last row gives 6, which becomes 7 and finishes the
					// activity.
					position = position + 1;
				}

				switch (position)
				{
				case 0:
					CompanyPicker c = new CompanyPicker(TodoTaskListActivity.this);
					c.pick();
					break;
				case 1:
					// The archive preference is read, flipped and saved inside
					// BaseAsyncTask.execSimple. resetList runs only in the result callback, after
					// the save, so the reload reads the new value.
					BaseAsyncTask.execSimple(this, a -> TeamEditionPreferences.getInstance(getApplicationContext())
							.setShowArchivedTasks(!TeamEditionPreferences.getInstance(getApplicationContext()).showArchivedTasks())
							.save(getApplicationContext()), result -> {
						resetList();
					});

					break;
				case 2:
					// Only the in-memory flag changes. resetList then queries with the
					// resource-only method, or with the normal one when the flag is switched back.
					showOnlyMyTasks = !showOnlyMyTasks;
					resetList();
					break;
				case 3:
					showDialog(CONTEXT_MENU_RADAR_ID);
					break;
				case 4:
					// Sync needs a network connection and also SyncUtils.canSync. Each failed
					// check shows its own toast, and synchronization starts only when both pass.
					if (!NetworkUtils.isOnline(TodoTaskListActivity.this))
					{
						Toast.makeText(TodoTaskListActivity.this, R.string.exception_no_internet_connection, Toast.LENGTH_LONG).show();
					}
					else if (SyncUtils.canSync(TodoTaskListActivity.this))
					{
						SynchronizationUtils.startSynchronizationActivity(TodoTaskListActivity.this);
					}
					else
					{
						Toast.makeText(TodoTaskListActivity.this, R.string.menu_prf_sync_only_by_wifi_title, Toast.LENGTH_LONG).show();
					}
					break;
				case 5:
					ServiceFactory.getInstance().getService(IQuatenusConfigurator.class, this).configApplication(TodoTaskListActivity.this);

					break;
				case 6:
					String[] packages = new String[] { TodoTaskListActivity.this.getApplicationContext().getPackageName() };

					QuatenusInfo.showPackagesInfo(TodoTaskListActivity.this.findViewById(android.R.id.content), packages, getTopInfoMap(),
							getBottomInfoMap());
					break;
				case 7:
					finish();
					break;
				}
				mDrawerLayout.closeDrawer(5);
			}

		});

		DrawerAdapter adapter = new DrawerAdapter(this, R.layout.nav_drawer_item, actualTitle, actualImage);
		drawerlist.setAdapter(adapter);

		return title.length + 2 + companyListPosition;
	}

	/**
	 * Each press first calls loadNavigationDrawerMenu, so the right drawer is always rebuilt with
	 * fresh labels before it is toggled open or closed.
	 */
	protected void setUpNavigationDrawerMenu()
	{
		ImageButton menuSwitch = (ImageButton) findViewById(R.id.btn_menu);
		menuSwitch.setOnClickListener(new View.OnClickListener()
		{

			@Override public void onClick(View v)
			{
				loadNavigationDrawerMenu();
				if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
				{
					mDrawerLayout.closeDrawer(Gravity.RIGHT);
				}
				else
				{
					mDrawerLayout.openDrawer(Gravity.RIGHT);
				}
			}

		});
	}

	private void setButtonsVisibility(ImageButton button, int visibility)
	{
		if (button.getVisibility() != visibility)
		{
			button.setVisibility(visibility);
		}
	}

	/**
	 * Adds the fragment when the frame is still empty, as on the first call from initActivity, and
	 * replaces it on later calls. commitAllowingStateLoss lets the change go ahead even after the
	 * activity state has been saved, but that change may be lost if the state is restored.
	 */
	private void setFragment(Fragment frag)
	{
		if (frag != null)
		{
			FragmentManager fm = getSupportFragmentManager();

			if (fm.findFragmentById(R.id.todo_task_list_frame) == null)
			{
				fm.beginTransaction().add(R.id.todo_task_list_frame, frag).commitAllowingStateLoss();
			}
			else
			{
				fm.beginTransaction().replace(R.id.todo_task_list_frame, frag).commitAllowingStateLoss();
			}
		}
	}

	public long getTotalTasksForCurrentCompany()
	{
		return totalTasksForCurrentCompany;
	}

	public TodoTaskListActivityHelper getHelper()
	{
		return helper;
	}

	public ImageManager getimageManager()
	{
		return imageManager;
	}

	/**
	 * Setup order: the drawers and the initial list fragment (type 1, the WHAT perspective) come
	 * first, then the services and helpers, the user-state receiver, broker subscriptions and
	 * controls. unregisterRead clears the list's read mark, as resetList does, so the first load
	 * does not return empty from the needsRead check in loadDataFromDevice.
	 */
	@Override public void initActivity(Bundle savedInstanceState)
	{
		log("initActivity.::.Started");
		setUpNavigationDrawer();
		setUpNavigationDrawerMenu();

		curFragment = TodoListFragment.newInstance(1);
		setFragment(curFragment);
		ServiceLocatorPopulator.populate();

		imageManager = ServiceFactory.getInstance().getService(ImageManager.class, this);
		helper = new TodoTaskListActivityHelper(this);
		userStatesHelper = new TaskListUserStatesHelper(this);
		registerUserStateReceiver();

		// A single slot until the first page arrives; initTaskList then resizes the array to the
		// number of loaded tasks.
		summaryStatusInfo = new SummaryStatusInfo[1];
		QuatenusDatabaseActivityLogger.getInstance().unregisterRead("TASK_LIST_ACTIVITY");

		registerWithBrokerAsSubscriber();
		StateChooserDialog.addDismissObserver(this);

		initControls();

		ServiceFactory.getInstance().getService(IEventRelayer.class, this).startListeners(getApplicationContext());

		changeInformationText(null);
		showTextCues = getShowTextCues();

		// The tutorial is posted to a new Handler, so it starts after initActivity finishes rather
		// than in the middle of setup. It is marked as shown at once, so it is offered only once.
		if (!helper.isTutorialAlreadyShow())
		{
			final Activity a = this;
			Handler h = new Handler();
			h.post(new Runnable()
			{

				@Override public void run()
				{
					Intent tutorial = new Intent(a, UserTip.class);
					startActivity(tutorial);
				}
			});

			helper.markTutorialAsShow();
		}

		refreshUserStateInfo();

		log("initActivity.::.Finish");
	}

	/**
	 * Maps the list fragment's type 0, 1 or 2 to WHO, WHAT or WHERE. Any other fragment, or a type
	 * outside that range, falls back to WHO.
	 */
	public DataPerspective getCurrentPerspective()
	{
		if (curFragment instanceof TodoListFragment)
		{
			int fragmentType = ((TodoListFragment) curFragment).getFragmentType();
			if (fragmentType == 0)
			{
				return DataPerspective.WHO;
			}
			else if (fragmentType == 1)
			{
				return DataPerspective.WHAT;
			}
			else if (fragmentType == 2)
			{
				return DataPerspective.WHERE;
			}
		}

		return DataPerspective.WHO;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.todo_task_list;
	}

	@Override
	public String getEntityDescription()
	{
		return getString(R.string.tasks);
	}

	/**
	 * The six filter groups are created in the same order as the filterItems lists in
	 * refreshFilteredData: status, types, priorities, resource groups, users and dates. Index i in
	 * one refers to the same filter as index i in the other.
	 */
	private void initControls()
	{
		log("initControls.::.Started");

		filterGroupNames = new ArrayList<ChoosableGroup>();

		filterGroupNames.add(new ChoosableGroup(getResources().getString(R.string.filter_task_status), true, false));

		filterGroupNames.add(new ChoosableGroup(getResources().getString(R.string.filter_task_types), false, false));

		filterGroupNames.add(new ChoosableGroup(getResources().getString(R.string.filter_task_priorities), false, false));

		filterGroupNames.add(new ChoosableGroup(getResources().getString(R.string.filter_task_resource_group), true, false));

		filterGroupNames.add(new ChoosableGroup(getResources().getString(R.string.filter_task_users), true, false));

		filterGroupNames.add(new ChoosableGroup(getResources().getString(R.string.filter_task_dates), true, false, true));

		initButtons();

		mainBar = (LinearLayout) findViewById(R.id.mainbar);
		searchBar = (LinearLayout) findViewById(R.id.searchbar);

		searchBox = (TextView) findViewById(R.id.searchbox);
		// The search IME action hides the bar and then reloads. Hiding keeps the typed text, and
		// loadDataFromDevice later reads it from searchBox both as the query and to decide whether
		// archived tasks are included.
		searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchBox.setOnEditorActionListener(new OnEditorActionListener()
		{

			@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					// hide searchbox
					showSearchBar(false);

					// execute search
					executeSearch();
					handled = true;
				}
				return handled;
			}
		});

		log("initControls.::.Finish");
	}

	/**
	 * Runs from initControls and again on every onResume. Setting a listener replaces the previous
	 * one, so listeners do not pile up. The configurator service supplies the other button's icon
	 * and click listener each time.
	 */
	private void initButtons()
	{
		log("initButtons.::.Started");
		logoButton = (ImageButton) findViewById(R.id.btn_logo);
		logoButton.setVisibility(View.GONE);

		otherButton = (ImageButton) findViewById(R.id.btn_other);
		otherButton.setImageDrawable(
				getResources().getDrawable(ServiceFactory.getInstance().getService(IMyTeamButtonConfigurator.class, this).getMenuButtonId()));
		otherButton.setOnClickListener(
				ServiceFactory.getInstance().getService(IMyTeamButtonConfigurator.class, this).getMenuButtonListener(TodoTaskListActivity.this));

		addButton = (ImageButton) findViewById(R.id.btn_add);
		addButton.setOnClickListener(new OnClickListener()
		{

			@Override public void onClick(View v)
			{
				log("initButtons#addButton.onClick.::.Started");
				insertNewTask();
				log("initButtons#addButton.onClick.::.finish");
			}

		});

		filterButton = (ImageButton) findViewById(R.id.btn_filter);
		// A new popup is built on each click, so the counts are always current. Each title shows
		// chosen/total for its filter; for example, three of seven statuses checked reads "(3/7)".
		// Types and users are stored per company and pass companyId, while status, priorities and
		// dates are stored globally and pass null.
		filterButton.setOnClickListener(new OnClickListener()
		{

			@Override public void onClick(View v)
			{
				PopupMenu popup = new PopupMenu(v.getContext(), v);
				popup.inflate(R.menu.todo_task_list_activity_filter_menu);
				Menu menu = popup.getMenu();

				MenuItem filterByStatus = menu.findItem(R.id.todo_task_list_activity_filter_task_status);

				int companyId = ApplicationPreferences.getInstance().getCompanyId();

				String chosenItemsForFilterByStatusMessage;
				Pair<Integer, Integer> statusItemCount = getMenuItemsCount(R.id.todo_task_list_activity_filter_task_status,
						"FILTER_ITEMS_STATUS_KEY", null);

				chosenItemsForFilterByStatusMessage = String.format(Locale.getDefault(), "%s (%d/%d)",
						getString(R.string.filter_task_status), statusItemCount.first, statusItemCount.second);
				filterByStatus.setTitle(chosenItemsForFilterByStatusMessage);

				MenuItem filterByTypes = menu.findItem(R.id.todo_task_list_activity_filter_task_types);

				String chosenItemsForFilterByTypesMessage;
				Pair<Integer, Integer> typeItemCount = getMenuItemsCount(R.id.todo_task_list_activity_filter_task_types,
						"FILTER_ITEMS_TYPE_KEY", companyId);

				chosenItemsForFilterByTypesMessage = String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.filter_task_types),
						typeItemCount.first, typeItemCount.second);
				filterByTypes.setTitle(chosenItemsForFilterByTypesMessage);

				MenuItem filterByPrioridad = menu.findItem(R.id.todo_task_list_activity_filter_task_priorities);

				String chosenItemsForFilterByPriorityMessage;
				Pair<Integer, Integer> priorityItemCount = getMenuItemsCount(R.id.todo_task_list_activity_filter_task_priorities,
						"FILTER_ITEMS_PRIORITIES_KEY", null);

				chosenItemsForFilterByPriorityMessage = String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.filter_task_priorities),
						priorityItemCount.first, priorityItemCount.second);
				filterByPrioridad.setTitle(chosenItemsForFilterByPriorityMessage);

				MenuItem filterByUsers = menu.findItem(R.id.todo_task_list_activity_filter_task_users);

				String chosenItemsForFilterByUsersMessage;
				Pair<Integer, Integer> userItemCount = getMenuItemsCount(R.id.todo_task_list_activity_filter_task_users,
						"FILTER_ITEMS_TYPE_USER", companyId);

				chosenItemsForFilterByUsersMessage = String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.filter_task_users),
						userItemCount.first, userItemCount.second);
				filterByUsers.setTitle(chosenItemsForFilterByUsersMessage);

				MenuItem filterByDates = menu.findItem(R.id.todo_task_list_activity_filter_task_dates);

				String chosenItemsForFilterByDatesMessage;
				Pair<Integer, Integer> dateItemCount = getMenuItemsCount(R.id.todo_task_list_activity_filter_task_dates,
						"FILTER_ITEMS_DATES_KEY", null);

				chosenItemsForFilterByDatesMessage = String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.filter_task_dates),
						dateItemCount.first, dateItemCount.second);
				filterByDates.setTitle(chosenItemsForFilterByDatesMessage);

				MenuItem filterByFolders = menu.findItem(R.id.todo_task_list_activity_filter_task_folders);
				String chosenItemsForFilterByFoldersMessage;
				// Folders pass an empty key because getMenuItemsCount counts them from the stored
				// container ids instead. The title shows a count only when at least one folder is
				// selected, and the plain label otherwise.
				Pair<Integer, Integer> folderItemCount = getMenuItemsCount(R.id.todo_task_list_activity_filter_task_folders, "", companyId);
				if (folderItemCount.first > 0)
				{
					chosenItemsForFilterByFoldersMessage = String.format(Locale.getDefault(), "%s (%d)", getString(R.string.folders), folderItemCount.first);
				}
				else
				{
					chosenItemsForFilterByFoldersMessage = getString(R.string.folders);
				}
				filterByFolders.setTitle(chosenItemsForFilterByFoldersMessage);

				ViewUtils.setForceShowIcon(popup);

				// A tap on any entry goes to this activity's onMenuItemClick, which opens the
				// dialog for that filter.
				popup.setOnMenuItemClickListener(TodoTaskListActivity.this);
				popup.show();
			}

		});

		requestSearchButton = (ImageButton) findViewById(R.id.btn_request_search);
		requestSearchButton.setOnClickListener(new OnClickListener()
		{

			@Override public void onClick(View v)
			{
				log("initButtons#requestSearchButton.onClick.::.Started");
				showSearchBar(true);
				log("initButtons#requestSearchButton.onClick.::.Finish");
			}

		});

		searchButton = (ImageButton) findViewById(R.id.btn_search);
		searchButton.setOnClickListener(new OnClickListener()
		{

			@Override public void onClick(View v)
			{
				log("initButtons#searchButton.onClick.::.Started");
				// hide searchbox
				showSearchBar(false);

				// execute search
				executeSearch();
				log("initButtons#searchButton.onClick.::.Finish");
			}

		});

		listButton = (ImageButton) findViewById(R.id.btn_list);
		listButton.setOnClickListener(new OnClickListener()
		{

			@Override public void onClick(View v)
			{
				log("initButtons#listButton.onClick.::.Started");
				// hide searchbox
				showSearchBar(false);

				// execute search
				executeSearch();
				log("initButtons#listButton.onClick.::.Finish");
			}

		});

		log("initButtons.::.Finish");
	}

	/**
	 * Este metodo cuenta la cantidad de items que estan chequeados para un
	 * determinado tipo de filtro.
	 * 
	 * @return El primer integer de pair es la cantidad que estan chequeados el
	 *         segundo integer del pair es el total de la lista.
	 */
	private Pair<Integer, Integer> getMenuItemsCount(int id, String filterItemKey, Integer companyId)
	{
		// Each branch fills itemList with every candidate and sets the total. The registry then
		// marks the stored choices, using the per-company overload when companyId is given, and
		// the loop counts the marked ones. For users or types with a null companyId the total
		// stays 0 and nothing is read.
		List<IChoosableListItems> itemList = new ArrayList<IChoosableListItems>();
		int totalMenuItemsCount = 0;
		int checkedItemsCount = 0;

		/*
		*Usuarios de la compañia, se necesitan id de compañia para calcularlo.
		 */
		if (id == R.id.todo_task_list_activity_filter_task_users)
		{
			if (companyId == null)
			{
				totalMenuItemsCount = 0;
			}
			else
			{
				List<PlannableUser> userList = ServiceFactory.getInstance().getService(IPlannableUserManager.class, TodoTaskListActivity.this)
						.getPlannableUsersForCompany(companyId);
				if (userList != null)
				{
					totalMenuItemsCount = userList.size();
					itemList.addAll(userList);
				}
				else
				{
					totalMenuItemsCount = 0;
				}
			}
		}
		/*
		*Lista de estados.
		 */
		else if (id == R.id.todo_task_list_activity_filter_task_status)
		{
			totalMenuItemsCount = TaskStatus.values().size();

			for (Status status : TaskStatus.values())
			{
				itemList.add(status);
			}
		}
		/*
		*Lista de tipos, se necesitan id de compañia para calcularlo.
		 */
		else if (id == R.id.todo_task_list_activity_filter_task_types)
		{
			if (companyId == null)
			{
				totalMenuItemsCount = 0;
			}
			else
			{
				List<TaskType> typeList = ServiceFactory.getInstance().getService(ITaskTypeManager.class, TodoTaskListActivity.this)
						.getAllFromCompany(companyId.intValue());
				totalMenuItemsCount = typeList.size();
				itemList.addAll(typeList);
			}
		}
		/*
		*Lista de prioridades.
		 */
		else if (id == R.id.todo_task_list_activity_filter_task_priorities)
		{
			itemList.addAll(Priority.values());
			totalMenuItemsCount = itemList.size();
		}
		/*
		*Lista de filtros de fecha.
		 */
		else if (id == R.id.todo_task_list_activity_filter_task_dates)
		{
			itemList.addAll(DateFilterType.values());
			totalMenuItemsCount = itemList.size();
		}
		else if (id == R.id.todo_task_list_activity_filter_task_folders)
		{
			if (companyId == null)
			{
				totalMenuItemsCount = 0;
			}
			else
			{
				// Folders count the stored container plus its stored children, and all of them
				// count as checked. For example, a container with 2 children gives 3 of 3, and no
				// stored container gives 0 of 0. itemList stays empty in this branch, so the loop
				// below adds nothing.
				Integer containerId = ChoosableItemsRegistry.readInt(TodoTaskListActivity.this, companyId.intValue(), "FILTER_ITEMS_CONTAINER_KEY");
				int[] containerChildIds = ChoosableItemsRegistry.readIntArray(TodoTaskListActivity.this, companyId.intValue(),
						"FILTER_ITEMS_CONTAINER_CHILDS_KEY");

				if (containerId != null)
				{
					totalMenuItemsCount = 1;
					totalMenuItemsCount = totalMenuItemsCount + (containerChildIds == null ? 0 : containerChildIds.length);
				}
				else
				{
					totalMenuItemsCount = 0;
				}
				// Selected folders are all counted as checked
				checkedItemsCount = totalMenuItemsCount;
			}
		}

		// Reading is skipped for an empty list, which includes the folder branch and any branch
		// that found no candidates.
		if (!itemList.isEmpty())
		{
			if (companyId != null)
			{
				ChoosableItemsRegistry.read(TodoTaskListActivity.this, companyId.intValue(), filterItemKey, itemList);
			}
			else
			{
				ChoosableItemsRegistry.read(TodoTaskListActivity.this, filterItemKey, itemList);
			}
		}

		for (IChoosableListItems item : itemList)
		{
			if (item.isChoosed())
			{
				checkedItemsCount++;
			}
		}

		// Example: 2 of the 4 priorities marked chosen in storage returns (2, 4), and the popup
		// title then reads "(2/4)".
		return new Pair<Integer, Integer>(Integer.valueOf(checkedItemsCount), Integer.valueOf(totalMenuItemsCount));
	}

	/**
	 * Runs on the UI thread after each page is appended. It rereads the stored filter selections,
	 * resizes the summary slots when a list view exists, refreshes the list fragment, rebuilds the
	 * menus and refreshes the sort bar cues.
	 */
	private void initTaskList()
	{
		// load filters
		refreshFilteredData();
		log("initTaskList.::.step1");
		if (getTodoListViews() != null)
		{
			// Resizing here replaces the array, which drops any summary entries received before
			// this page arrived.
			summaryStatusInfo = new SummaryStatusInfo[taskList.size()];
		}
		log("initTaskList.::.step2");
		// set custom adapters
		buildListAdapters();
		log("initTaskList.::.step3");
		// build menus
		buildMenus();
		log("initTaskList.::.step4");

		if (curFragment instanceof TodoListFragment)
		{
			((TodoListFragment) curFragment).getSortBar().refreshCues();
		}
		log("initTaskList.::.Finish");
	}

	/**
	 * Metodo para construir los menus
	 */
	private void buildMenus()
	{
		log("buildMenus.::.Started");
		buildContextMenu();
		log("buildMenus.::.Step 1");
		buildRadarMenu();
		log("buildMenus.::.Step 2");
		buildUserMenu();
		log("buildMenus.::.Finish");
	}

	/**
	 * Refreshes whichever fragment is current; at most one of the instanceof checks can match. It
	 * runs after every page append and after a task's archived state changes.
	 */
	public void reload()
	{
		if (curFragment instanceof QuatenusCalendarFragment)
		{
			((QuatenusCalendarFragment) curFragment).refresh();
		}

		if (curFragment instanceof StatisticsFragment)
		{
			((StatisticsFragment) curFragment).loadStatsFromDB();
		}

		if (curFragment instanceof RadarFragment)
		{
			((RadarFragment) curFragment).refresh();
		}

		if (curFragment instanceof TodoListFragment)
		{
			((TodoListFragment) curFragment).refresh(true);
		}
	}

	/**
	 * Synchronized on the activity, as are loadTasks, resetList and setLoading, so these calls do
	 * not run at the same time on different threads.
	 */
	synchronized void buildListAdapters()
	{
		log("buildListAdapters.::.Started");

		if (curFragment instanceof TodoListFragment)
		{
			((TodoListFragment) curFragment).refresh(true);
		}
		log("buildListAdapters.::.Finish");
	}

	public void refreshUserStateInfo()
	{
		userStatesHelper.refreshUserStateInfo();
	}

	/**
	 * Expects a valid taskList index, as set by showArchivedMenu; TaskLocationNavigator receives
	 * the task stored at that position.
	 */
	private void toNavigate(int position)
	{
		log("toNavigate.::.Started");
		Task task = taskList.get(position);
		new TaskLocationNavigator(this).navigateTo(task);
		log("toNavigate.::.Finish");
	}

	/**
	 * Every resume rebuilds the list from the start through resetList, reapplies button listeners,
	 * refreshes the calendar and registers the user-state receiver again.
	 * registerUserStateReceiver unregisters first, so repeated resumes keep a single registration.
	 */
	@Override protected void onResume()
	{
		log("onResume.::.Started");
		log("onResume#reloadAllOnResume(" + reloadAllOnResume + ").::.Started");
		// Cleared by an empty page in an earlier load; it is set again so that footer-triggered
		// paging works after returning to the screen.
		canHaveMoreData = true;
		
		boolean cueChanges = getShowTextCues();
		initButtons();

		log("onResume#loading.::.Started");
		resetList();

		// The cue setting is read before resetList and compared with the cached value. If it
		// changed while the screen was away, the list fragment is redrawn and the cache is
		// updated.
		if (showTextCues != cueChanges)
		{
			if (curFragment instanceof TodoListFragment)
			{
				((TodoListFragment) curFragment).refresh(true);
			}
			showTextCues = cueChanges;
		}

		if (curFragment instanceof TodoListFragment)
		{
			((TodoListFragment) curFragment).changeSortBarTexts();
		}

		// Restarts the calendar loop: pending messages are removed and the runnable is posted
		// again, and it then reschedules itself every 5000 ms.
		h.removeMessages(0);
		h.post(broadcastCalendarRunnable);

		if (curFragment instanceof QuatenusCalendarFragment)
		{
			((QuatenusCalendarFragment) curFragment).refresh();
		}

		registerUserStateReceiver();

		super.onResume();
		log("onResume.::.Finished");
	}

	/**
	 * Does nothing unless a receiver is registered. Setting the field to null makes
	 * registerUserStateReceiver create a new receiver next time.
	 */
	private void unregisterUserStateReceiver()
	{
		log("unregiter Receiver start");
		if (isUserStateRegisterRegistered && userStateReceiver != null)
		{
			unregisterReceiver(userStateReceiver);
			userStateReceiver = null;
			isUserStateRegisterRegistered = false;
		}
		log("unregiter Receiver finish");
	}

	/**
	 * It always unregisters first, so the null check below passes and a new receiver is
	 * registered. Broadcasts of the user-state refresh action then make the helper reload user
	 * state info.
	 */
	private void registerUserStateReceiver()
	{
		log("Register Receiver: start");
		unregisterUserStateReceiver();
		if (userStateReceiver == null)
		{
			log("Register Receiver: registering");
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dornevan.userstates.ws_refresh_all");
			userStateReceiver = new BroadcastReceiver()
			{

				@Override public void onReceive(Context context, Intent intent)
				{
					userStatesHelper.refreshUserStateInfo();
				}

			};

			// When the application supplies its broadcast handler, onReceive runs on that
			// handler's thread; otherwise it runs on the main thread.
			IApplicationMetaProperties appProperties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);
			if (appProperties != null)
			{
				this.registerReceiver(userStateReceiver, filter, null, appProperties.getApplicationBroadcastHandler());
			}
			else
			{
				this.registerReceiver(userStateReceiver, filter);
			}
			
			isUserStateRegisterRegistered = true;
		}

		log("Register Receiver: finish");
	}

	/**
	 * Runs on the loader thread. It returns an empty list when the read logger reports that no
	 * read is needed, or when no valid user and company are known. It returns null when a
	 * single-company query finds no tasks, and otherwise the new page. Along the way it may
	 * restore the ids from intent extras, rebuild filters, start a user-state load and update the
	 * company task total.
	 */
	private List<Task> loadDataFromDevice(boolean forceLoad, Bundle bundle)
	{
		log("loadDataFromDevice.::.Started");
		List<Task> tmpList = new ArrayList<Task>();
		if (!QuatenusDatabaseActivityLogger.getInstance().needsRead("TASK_LIST_ACTIVITY"))
		{
			changeInformationText(null);
			log("loadDataFromDevice.::.Finish#true");
			return tmpList;
		}

		// Marks the read, so a later call returns an empty list until resetList or loadMoreData
		// calls unregisterRead again.
		QuatenusDatabaseActivityLogger.getInstance().registerRead("TASK_LIST_ACTIVITY");

		int userId = ApplicationPreferences.getInstance().getUserId();
		int companyId = ApplicationPreferences.getInstance().getCompanyId();

		if (bundle != null)
		{

			// Desde un link. Restaurar configuraciones de usuario y companyId
			if (userId <= 0 || companyId <= 0)
			{
				// This runs only when either stored id is missing (zero or less). Each value is
				// written to preferences and then read back, so the rest of the method uses the
				// stored value.
				if (bundle.containsKey("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.userID"))
				{
					userId = bundle.getInt("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.userID");
					ApplicationPreferences.getInstance(this).setUserId(userId);
					userId = ApplicationPreferences.getInstance(this).getUserId();
				}

				if (bundle.containsKey("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.companyID"))
				{
					companyId = bundle.getInt("com.dornevan.components.taskmanagement.activities.TodoTaskListActivity.companyID");
					ApplicationPreferences.getInstance(this).setCompanyId(companyId);
					companyId = ApplicationPreferences.getInstance(this).getCompanyId();
				}
			}

			// Desde autologin.
			if (bundle.containsKey("com.dornevan.QUATENUS_MYTEAM_LOGIN_USER_ID") &&
					bundle.containsKey("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID"))
			{
				// Both login extras must be present. They replace the stored ids even when those
				// were valid, and they set the static autologin flag, which changes which query
				// runs below.
				userId = extras.getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_USER_ID");
				companyId = extras.getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID");
				ApplicationPreferences.getInstance(this).setUserId(userId);
				ApplicationPreferences.getInstance(this).setCompanyId(companyId);
				autologin = true;
				userId = ApplicationPreferences.getInstance(this).getUserId();
				companyId = ApplicationPreferences.getInstance(this).getCompanyId();
			}
		}

		// Filters are rebuilt on every forced load and whenever they have never been built.
		// getQueryFilters needs all six lists to exist.
		if (forceLoad || filterItems == null || filterItems.size() == 0)
		{
			refreshFilteredData();
		}

		// The user id is read again from preferences, so whatever the bundle handling stored is
		// what the query uses.
		userId = ApplicationPreferences.getInstance().getUserId();

		if (taskList == null)
		{
			taskList = new ArrayList<Task>();
		}

		// Without a positive user and company id, no query runs and the empty list is returned.
		// PostTaskLoadingThread still refreshes the UI with it.
		if (userId > 0 && companyId > 0)
		{

			final List<Integer> ids = new ArrayList<Integer>();
			ids.add(Integer.valueOf(userId));
			// This method runs on the loader thread, so the user-state load for the current user
			// id is posted to the UI thread and started from there.
			runOnUiThread(new Runnable()
			{
				@Override public void run()
				{
					new UserStateLoadAsyncTask(TodoTaskListActivity.this, ids, false, WidgetType.Both).execute();
				}
			});

			// The number of tasks already held is passed together with 25, so each call continues
			// after the tasks already loaded. After resetList the list is empty and the offset is
			// 0.
			int offset = taskList == null ? 0 : taskList.size();

			TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, this);
			boolean showArchived = TeamEditionPreferences.getInstance(TodoTaskListActivity.this).showArchivedTasks();
			// Archived tasks are included when the preference says so, or when the search box
			// holds any text.
			if (!showArchived)
			{
				String searchString = getSearchBox().getText().toString();
				if (!TextUtils.isEmpty(searchString))
				{
					showArchived = true; // En caso de estar escribiendo algo en la caja de busqueda, las archivadas se incluyen en el listado
				}
			}

			// Stores the company's total count for getTotalTasksForCurrentCompany. It is updated
			// on every page load, including loads whose page turns out empty.
			totalTasksForCurrentCompany = taskManager.getTasksForCompany(companyId);

			List<Task> tasks;
			// A negative stored company id queries all manageable companies at once. This branch
			// adds straight to tmpList and does not reach the empty-page handling below, so
			// canHaveMoreData and the footer message are left unchanged.
			if (ApplicationPreferences.getInstance().getCompanyId() < 0)
			{
				tmpList.addAll(taskManager.getTasksForUserAndCompanies(userId, ManeageableCompaniesRegistry.getManeageableCompanies(this), 0, 0, showArchived,
						offset, 25, helper.getColumnForOrderCriteria(), helper.getColumnOrderForOrderCriteria()));
			}
			else
			{
				QuatenusCompany currentCompany = ManeageableCompaniesRegistry.getCurrentCompany(this);
				// Query selection order: only-my-tasks first, then autologin, then SUPERUSER or
				// ADMINISTATOR, then GUEST use the whole-company query. Everyone else, including a
				// missing current company, gets getTasksForUserAndCompany.
				if (showOnlyMyTasks)
				{
					tasks = taskManager.getTasksForUserAndCompanyAsResource(userId, ApplicationPreferences.getInstance().getCompanyId(), 0, 0, showArchived,
							offset, 25, helper.getColumnForOrderCriteria(), helper.getColumnOrderForOrderCriteria(), getQueryFilters(),
							getSearchBox().getText().toString());
				}
				else
				{
					if (autologin)
					{
						tasks = taskManager.getTasksForUserAndCompany(userId, ApplicationPreferences.getInstance().getCompanyId(), 0, 0, showArchived,
								offset, 25, helper.getColumnForOrderCriteria(), helper.getColumnOrderForOrderCriteria(), getQueryFilters(),
								getSearchBox().getText().toString());
					}
					else
					{
						if (currentCompany != null && (currentCompany.getUserType() == UserType.SUPERUSER
								|| currentCompany.getUserType() == UserType.ADMINISTATOR))
						{
							tasks = taskManager.getTasksForCompany(userId, ApplicationPreferences.getInstance().getCompanyId(), 0, 0, showArchived, offset, 25,
									helper.getColumnForOrderCriteria(), helper.getColumnOrderForOrderCriteria(), getQueryFilters(),
									getSearchBox().getText().toString());
						}
						//Se trata al usuario GUEST como SUPERUSER, asi puede ver tambien las tareas a las que no ha sido asignado.
						else if (currentCompany != null && currentCompany.getUserType() == UserType.GUEST)
						{
							tasks = taskManager.getTasksForCompany(userId, ApplicationPreferences.getInstance().getCompanyId(), 0, 0, showArchived, offset, 25,
									helper.getColumnForOrderCriteria(), helper.getColumnOrderForOrderCriteria(), getQueryFilters(),
									getSearchBox().getText().toString());
						}
						else
						{
							tasks = taskManager.getTasksForUserAndCompany(userId, ApplicationPreferences.getInstance().getCompanyId(), 0, 0, showArchived,
									offset, 25, helper.getColumnForOrderCriteria(), helper.getColumnOrderForOrderCriteria(), getQueryFilters(),
									getSearchBox().getText().toString());
						}
					}

				}

				// A non-empty page shows a non-clickable "more tasks loaded" footer. After 2000 ms
				// a Handler created on the UI thread resets the footer to the default prompt.
				if (tasks != null && tasks.size() > 0)
				{
					tmpList.addAll(tasks);

					canHaveMoreData = true;
					changeInformationText(String.format(getString(R.string.more_tasks_loaded), String.valueOf(tasks.size())), true);

					runOnUiThread(new Runnable()
					{

						@Override public void run()
						{
							Handler h = new Handler();

							h.postDelayed(new Runnable()
							{

								@Override public void run()
								{
									changeInformationText(null);
								}
							}, 2000);
						}
					});
				}
				else
				{
					// An empty page stops paging. Returning null tells TaskLoadingThread to skip
					// the UI append and only clear the loading flag.
					canHaveMoreData = false;
					changeInformationText(getResources().getString(R.string.no_more_tasks_to_load));
					log("loadDataFromDevice.::.Finish#false");
					return null;
				}
			}
		}

		log("loadDataFromDevice.::.Finish#true");
		return tmpList;
	}

	/**
	 * Turns the six filterItems lists, by index as built in refreshFilteredData, into column
	 * filters: 0 status, 1 type, 2 priority, 4 user, 5 start date. Index 3 (resource groups) is
	 * not turned into a filter here. refreshFilteredData must have run first.
	 */
	private ArrayList<QueryFilter> getQueryFilters()
	{
		log("getQueryFilters.::.Started");
		ArrayList<QueryFilter> filterQuerys = new ArrayList<QueryFilter>();

		QueryFilter f = new QueryFilter("task_status",
				ChoosableListUtils.buildList(filterItems.get(0), true, true, false));
		filterQuerys.add(f);

		f = new QueryFilter("task_type_id", ChoosableListUtils.buildList(filterItems.get(1), false));
		filterQuerys.add(f);

		f = new QueryFilter("priority", ChoosableListUtils.buildList(filterItems.get(2), true));
		filterQuerys.add(f);

		// Generamos el listado de usuarios a utilizar para el filtro, pueden ser los db, los device o una mezcla de ellos
		String serverIds = ChoosableListUtils.buildList(filterItems.get(4), false, false, true);
		String deviceIds = ChoosableListUtils.buildList(filterItems.get(4), false);

		// The user filter is added only when at least one id list is non-empty. Device ids are
		// merged into the filter built from server ids, so one user_id filter covers both kinds of
		// id.
		if (!TextUtils.isEmpty(serverIds) || !TextUtils.isEmpty(deviceIds))
		{
			f = new QueryFilter("user_id", serverIds);
			f.mergeList(deviceIds);
			filterQuerys.add(f);
		}

		f = new QueryFilter("start_date", ChoosableListUtils.buildList(filterItems.get(5), false));
		filterQuerys.add(f);
		log("getQueryFilters.::.Finish");

		// Folder filter: the stored container and its child ids go into a HashSet and are joined
		// with commas. For example, container 7 with children 8 and 7 yields "7,8" or "8,7", with
		// duplicates removed and the order unspecified. Nothing is added when no container is
		// stored for the company.
		int companyId = ApplicationPreferences.getInstance().getCompanyId();
		Integer containerId = ChoosableItemsRegistry.readInt(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_CONTAINER_KEY");

		if (containerId != null)
		{
			int[] containerChildIds = ChoosableItemsRegistry.readIntArray(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_CONTAINER_CHILDS_KEY");

			Set<Integer> containerIds = new HashSet<Integer>();
			containerIds.add(containerId);

			if (containerChildIds != null && containerChildIds.length > 0)
			{
				for (int id : containerChildIds)
				{
					containerIds.add(Integer.valueOf(id));
				}
			}

			if (!containerIds.isEmpty())
			{
				f = new QueryFilter("container_id", TextUtils.join(",", containerIds));
				filterQuerys.add(f);
			}
		}

		return filterQuerys;
	}

	/**
	 * True only when the list has at least one item and every item is chosen. For example, 3 of 3
	 * chosen gives true, 2 of 3 gives false, and an empty list gives false.
	 */
	private boolean isFilterAllMarked(ArrayList<IChoosableListItems> filterList)
	{
		boolean res = false;
		int totalChecked = 0;
		for (IChoosableListItems item : filterList)
		{
			if (item.isChoosed())
			{
				totalChecked++;
			}
		}

		if (totalChecked > 0 && totalChecked == filterList.size())
		{
			res = true;
		}

		return res;
	}

	/**
	 * Appends the current user id to a comma-separated list, adding the comma only when the list
	 * is not empty. For example, "" becomes "42" and "5,9" becomes "5,9,42" when the stored user
	 * id is 42.
	 */
	private String addOwnUserIdToFilterList(String list)
	{
		if (list.length() > 0)
		{
			list = list + ",";
		}

		return list + String.valueOf(ApplicationPreferences.getInstance().getUserId());
	}

	/**
	 * Rebuilds the six filter lists from the current candidates for the stored company, then marks
	 * the persisted choices on them. The keys and the split between global and per-company storage
	 * must match what onListChoosed and the picker dialogs write.
	 */
	private void refreshFilteredData()
	{
		log("refreshFilteredData.::.Started");
		// Create task filter
		filterItems = new ArrayList<ArrayList<IChoosableListItems>>();
		filterItems.clear();

		filterItems.add(new ArrayList<IChoosableListItems>());
		filterItems.add(new ArrayList<IChoosableListItems>());
		filterItems.add(new ArrayList<IChoosableListItems>());
		filterItems.add(new ArrayList<IChoosableListItems>());
		filterItems.add(new ArrayList<IChoosableListItems>());
		filterItems.add(new ArrayList<IChoosableListItems>());

		int companyId = ApplicationPreferences.getInstance().getCompanyId();

		// get items for all filtered
		for (Status status : TaskStatus.values())
		{
			// TaskStatus.values() yields Status items; they are cast because the filter list holds
			// TaskStatus entries.
			filterItems.get(0).add((TaskStatus) status);
		}

		List<TaskType> typeList = ServiceFactory.getInstance().getService(ITaskTypeManager.class, this).getAllFromCompany(companyId);
		for (TaskType type : typeList)
		{
			filterItems.get(1).add(type);
		}

		for (Priority priority : Priority.values())
		{
			filterItems.get(2).add(priority);
		}

		QuatenusResourceGroupManager rgmanager = ServiceFactory.getInstance().getService(QuatenusResourceGroupManager.class,
				getApplicationContext());
		ArrayList<QuatenusResourceGroup> resourceGroupList = new ArrayList<QuatenusResourceGroup>(
				rgmanager.getAllFromCompanies(new int[] { ApplicationPreferences.getInstance().getCompanyId() }));
		for (QuatenusResourceGroup resource : resourceGroupList)
		{
			filterItems.get(3).add(resource);
		}

		try
		{
			List<PlannableUser> userList = ServiceFactory.getInstance().getService(IPlannableUserManager.class, this)
					.getPlannableUsersForCompany(companyId);
			for (PlannableUser user : userList)
			{
				filterItems.get(4).add(user);
			}
		}
		catch (Exception e)
		{
			// The user filter stays empty if the users cannot be loaded
		}

		for (DateFilterType dateFilter : DateFilterType.values())
		{
			filterItems.get(5).add(dateFilter);
		}

		// read filter items
		ChoosableItemsRegistry.read(TodoTaskListActivity.this, "FILTER_ITEMS_STATUS_KEY", filterItems.get(0));

		ChoosableItemsRegistry.read(TodoTaskListActivity.this, "FILTER_ITEMS_PRIORITIES_KEY", filterItems.get(2));

		// Types, resource groups and users are read with the company id, because the candidates
		// differ per company. Status, priorities and dates use the global overload.
		ChoosableItemsRegistry.read(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_TYPE_KEY", filterItems.get(1));

		ChoosableItemsRegistry.read(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_RESOURCE_GROUP_KEY",
				filterItems.get(3));

		ChoosableItemsRegistry.read(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_TYPE_USER", filterItems.get(4));

		ChoosableItemsRegistry.read(TodoTaskListActivity.this, "FILTER_ITEMS_DATES_KEY", filterItems.get(5), "0");

		log("refreshFilteredData.::.Finish");
	}

	/**
	 * The view's tag must be the row's list position as an Integer; getTaskFromView looks the task
	 * up by that position.
	 */
	public void toDetail(View v)
	{
		log("toDetail#view.::.Started");
		Task task = getTaskFromView(v);
		toDetail(task);
		log("toDetail#view.::.Finish");
	}

	/**
	 * Positions at or past the end of taskList are ignored, so a stale index opens nothing.
	 */
	public void toDetail(int position)
	{
		if (taskList.size() > position)
		{
			log("toDetail#position.::.Started");
			toDetail(taskList.get(position));
			log("toDetail#position.::.Finish");
		}
	}

	/**
	 * The task and the other-button settings are passed through TaskDetailActivity's static
	 * setters, so they must be set before startActivity. A null task opens nothing.
	 */
	public void toDetail(Task task)
	{
		log("toDetail.::.Started");
		if (task != null)
		{
			Intent intent = new Intent(this, TaskDetailActivity.class);
			TaskDetailActivity.setTask(task);
			TaskDetailActivity.setOtherButtonImageResourceID(getOtherButtonImageResourceID());
			TaskDetailActivity.setOtherButtonClickListener(getOtherButtonClickListener());
			startActivity(intent);
		}
		log("toDetail.::.Finish");
	}

	/**
	 * Sets the detail screen's initial fragment to 4 before opening it. The setter is static, so
	 * the value is already in place when TaskDetailActivity starts.
	 */
	public void toDetailDigitalObject(int position)
	{
		TaskDetailActivity.setInitialFragment(4);
		toDetail(taskList.get(position));
	}

	/**
	 * The edit screen is launched from a posted runnable, after TaskEditActivity.finishAll. The
	 * other-button settings come from TaskDetailActivity's static getters, not from this class's
	 * fields. Out-of-range positions do nothing.
	 */
	protected void editCurrentTask(final int position)
	{
		log("editCurrentTask.::.Started");
		if (taskList.size() > position)
		{
			final Task task = taskList.get(position);
			Handler h = new Handler();
			h.post(new Runnable()
			{

				@Override public void run()
				{
					log("editCurrentTask#run.::.Started");
					TaskEditActivity.finishAll();

					Intent intent = new Intent(TodoTaskListActivity.this, TaskEditActivity.class);
					TaskEditActivity.setTask(task);
					TaskEditActivity.setOtherButtonImageResourceID(TaskDetailActivity.getOtherButtonImageResourceID());
					TaskEditActivity.setOtherButtonClickListener(TaskDetailActivity.getOtherButtonClickListener());
					TodoTaskListActivity.this.startActivity(intent);

					log("editCurrentTask#run.::.Finish");
				}
			});

			log("editCurrentTask.::.Finish");
		}
	}

	/**
	 * Only the list fragment can show the comments dialog; on other pages, or for a missing task,
	 * nothing happens.
	 */
	public void showComments(View v)
	{
		log("showComments.::.Started");
		// retrieve task
		Task task = getTaskFromView(v);
		if (task != null)
		{
			if (curFragment instanceof TodoListFragment)
			{
				((TodoListFragment) curFragment).showCommentsDialog(task, getResources().getString(R.string.insert_comment));
			}
		}
		log("showComments.::.Finish");
	}

	/**
	 * Obtiene el identificador el otro btn.
	 *
	 * @return identificador el otro btn.
	 */
	public static int getOtherButtonImageResourceID()
	{
		return otherButtonImageResourceID;
	}

	/**
	 * Establece el identificador del otro btn.
	 * 
	 * @param otherButtonImageResourceID identificador del otro btn.
	 */
	public static void setOtherButtonImageResourceID(int otherButtonImageResourceID)
	{
		TodoTaskListActivity.otherButtonImageResourceID = otherButtonImageResourceID;
	}

	/**
	 * Obtiene la otar btn click listener.
	 *
	 * @return otar btn click listener.
	 */
	public static OnClickListener getOtherButtonClickListener()
	{
		return otherButtonClickListener;
	}

	/**
	 * Establece el otro btn click listener.
	 *
	 * @param otherButtonClickListener el otro btn click listener.
	 */
	public static void setOtherButtonClickListener(OnClickListener otherButtonClickListener)
	{
		TodoTaskListActivity.otherButtonClickListener = otherButtonClickListener;
	}

	/**
	 * Handles the filter popup. Each branch loads every candidate, marks the stored choices to
	 * find the chosen ones, and opens a dialog whose callback writes the new selection under the
	 * same key and calls resetList. It returns true for status, types, priorities, users and
	 * dates, and false for folders and for unknown items.
	 */
	@Override public boolean onMenuItemClick(MenuItem item)
	{
		int companyId = ApplicationPreferences.getInstance().getCompanyId();
		if (item.getItemId() == R.id.todo_task_list_activity_filter_task_users)
		{
			List<PlannableUser> userList = ServiceFactory.getInstance().getService(IPlannableUserManager.class, this)
					.getPlannableUsersForCompany(companyId);

			// When the user manager returns null, no dialog opens, but the method still returns
			// true.
			if (userList != null)
			{
				List<PlannableUser> allList = new ArrayList<PlannableUser>(userList);
				ChoosableItemsRegistry.read(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_TYPE_USER",
						allList);

				List<PlannableUser> chosenList = new ArrayList<PlannableUser>();
				for (IChoosableListItems it : allList)
				{
					if (it.isChoosed())
					{
						chosenList.add((PlannableUser) it);
					}
				}

				UsersPickerDialog mUsersDialog = new UsersPickerDialog(TodoTaskListActivity.this, getString(R.string.filter_task_users),
						new UsersPickerDialog.SelectDevicesDialogListener()
						{
							@Override public void onUserSelected(PlannableUser... allUsers)
							{
								List<IChoosableListItems> newList = new ArrayList<IChoosableListItems>();
								// Only the users returned by the dialog are stored, each marked
								// chosen. An empty or null result stores an empty selection.
								if (allUsers != null && allUsers.length > 0)
								{
									for (PlannableUser user : Arrays.asList(allUsers))
									{
										user.setChoosed(true);
										newList.add(user);
									}
								}

								// While a load is running, the new selection is neither stored nor
								// applied.
								if (!isLoading())
								{
									ChoosableItemsRegistry.write(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_TYPE_USER", newList);
									resetList();
								}
							}

						}, UsersPickerDialog.PickerMode.MULTIPLE_CHOICE, chosenList, userList);
				mUsersDialog.show();
			}
		}
		else if (item.getItemId() == R.id.todo_task_list_activity_filter_task_status)
		{
			List<TaskStatus> allList = new ArrayList<TaskStatus>();
			List<TaskStatus> chosenList = new ArrayList<TaskStatus>();
			List<TaskStatus> base = new ArrayList<TaskStatus>();

			// Get all lists
			for (Status status : TaskStatus.values())
			{
				// TaskStatus.values() yields Status items; both the base list and the full list
				// need TaskStatus for the picker's type parameter.
				TaskStatus stat = (TaskStatus) status;
				base.add(stat);
				allList.add(stat);
			}

			// read choosed list
			ChoosableItemsRegistry.read(TodoTaskListActivity.this, "FILTER_ITEMS_STATUS_KEY", base);
			for (IChoosableListItems it : base)
			{
				if (it.isChoosed())
				{
					chosenList.add((TaskStatus) it);
				}
			}

			showPickerDialog("FILTER_ITEMS_STATUS_KEY", null, getString(R.string.filter_task_status), allList, chosenList);

		}
		else if (item.getItemId() == R.id.todo_task_list_activity_filter_task_types)
		{
			List<TaskType> allList = new ArrayList<TaskType>();
			List<TaskType> chosenList = new ArrayList<TaskType>();
			List<TaskType> base = new ArrayList<TaskType>();

			// Get all lists
			List<TaskType> typeList = ServiceFactory.getInstance().getService(ITaskTypeManager.class, TodoTaskListActivity.this)
					.getAllFromCompany(companyId);

			for (TaskType type : typeList)
			{
				base.add(type);
				allList.add(type);
			}

			// read choosed list
			ChoosableItemsRegistry.read(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_TYPE_KEY", base);
			for (IChoosableListItems it : base)
			{
				if (it.isChoosed())
				{
					chosenList.add((TaskType) it);
				}
			}

			showPickerDialog("FILTER_ITEMS_TYPE_KEY", companyId, getString(R.string.filter_task_types), allList, chosenList);
		}
		else if (item.getItemId() == R.id.todo_task_list_activity_filter_task_priorities)
		{
			List<Priority> allList = new ArrayList<Priority>();
			List<Priority> chosenList = new ArrayList<Priority>();
			List<Priority> base = new ArrayList<Priority>();

			// Get all lists
			for (Priority priority : Priority.values())
			{
				base.add(priority);
				allList.add(priority);
			}

			// read choosed list
			ChoosableItemsRegistry.read(TodoTaskListActivity.this, "FILTER_ITEMS_PRIORITIES_KEY", base);

			for (IChoosableListItems it : base)
			{
				if (it.isChoosed())
				{
					chosenList.add((Priority) it);
				}
			}

			showPickerDialog("FILTER_ITEMS_PRIORITIES_KEY", null, getString(R.string.filter_task_priorities), allList, chosenList);
		}		//Filtro por rangos de fechas, columna START DATE de tareas.
		else if (item.getItemId() == R.id.todo_task_list_activity_filter_task_dates)
		{
			List<DateFilterType> allList = new ArrayList<DateFilterType>();
			List<DateFilterType> chosenList = new ArrayList<DateFilterType>();
			List<DateFilterType> base = new ArrayList<DateFilterType>();

			// Obtener todos los tipos de fecha.
			for (DateFilterType dateFilterType : DateFilterType.values())
			{
				base.add(dateFilterType);
				allList.add(dateFilterType);
			}

			// Leer lista original y los items que estan chequeados desde las preferencias.
			ChoosableItemsRegistry.read(TodoTaskListActivity.this, "FILTER_ITEMS_DATES_KEY", base);

			for (IChoosableListItems it : base)
			{
				if (it.isChoosed())
				{
					chosenList.add((DateFilterType) it);
				}
			}
			// Dates use their own dialog rather than showPickerDialog. The chosen types are stored
			// under the global dates key, the same key refreshFilteredData reads into index 5.
			TasksFilterDateDialog tasksDateFilter = new TasksFilterDateDialog(this, new TasksFilterDateDialog.TasksFilterDateDialogListener()
			{
				@Override public void onItemsSelected(List<DateFilterType> items)
				{
					List<IChoosableListItems> apply = new ArrayList<>();
					if (items != null && !items.isEmpty())
					{
						for (IChoosableListItems plannableUser : items)
						{
							plannableUser.setChoosed(true);
							apply.add(plannableUser);
						}
					}
					if (!isLoading())
					{
						ChoosableItemsRegistry.write(TodoTaskListActivity.this, "FILTER_ITEMS_DATES_KEY", apply);
						resetList();
					}
				}
			}, chosenList, allList);

			tasksDateFilter.show();
	
		}
		else if (item.getItemId() == R.id.todo_task_list_activity_filter_task_folders)
		{
			Integer containerId = ChoosableItemsRegistry.readInt(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_CONTAINER_KEY");
			int[] containerChildIds = ChoosableItemsRegistry.readIntArray(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_CONTAINER_CHILDS_KEY");

			// The third argument is true when child ids are stored. The callback saves both the
			// chosen container and its children per company, so getQueryFilters and the popup
			// count pick them up.
			ContainerPickerDialog cpDialog = new ContainerPickerDialog(TodoTaskListActivity.this, containerId, containerChildIds != null,
					new ContainerPickerDialog.ContainerPickerDialogListener()
					{
						@Override public void onContainerSelected(Integer containerId, int... containerChildIds)
						{
							if (!isLoading())
							{
								ChoosableItemsRegistry.writeInt(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_CONTAINER_KEY", containerId);
								ChoosableItemsRegistry.writeIntArray(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_CONTAINER_CHILDS_KEY", containerChildIds);
								resetList();
							}
						}

					});

			cpDialog.show();
			return false;
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * Shared picker for filters whose items can be both chosen and displayed. A null companyId
	 * writes under the global key and a non-null one under the company's key, which matches how
	 * refreshFilteredData reads each filter back.
	 */
	private <T extends IChoosableListItems & PickerDialogItem> void showPickerDialog(final String filterListKey, final Integer companyId, String title,
			List<T> allList, List<T> chosenList)
	{
		Drawable backgroundDrawable = ContextCompat.getDrawable(TodoTaskListActivity.this, R.drawable.topbargradient);
		
		PickerDialog<T> dialog = new PickerDialog<>(TodoTaskListActivity.this, R.style.PickerDialog, backgroundDrawable, title, new PickerDialog.PickerDialogListener<T>()
		{
			@Override public void onItemsSelected(List<T> items)
			{
				List<T> apply = new ArrayList<T>();
				// Only the returned items are stored, each marked chosen. An empty result stores
				// an empty selection for that key.
				if (items != null && !items.isEmpty())
				{
					for (T item : items)
					{
						item.setChoosed(true);
						apply.add(item);
					}
				}

				if (!isLoading())
				{
					if (companyId == null)
					{
						ChoosableItemsRegistry.write(TodoTaskListActivity.this, filterListKey, apply);
					}
					else
					{
						ChoosableItemsRegistry.write(TodoTaskListActivity.this, companyId, filterListKey, apply);
					}

					resetList();
				}
			}
		}, chosenList, allList, true);

		dialog.show();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = new MenuInflater(getApplication());
		inflater.inflate(R.menu.todo_task_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Mirrors loadNavigationDrawerMenu: the company item is visible only with more than one
	 * manageable company. The archive and only-my-tasks titles name the action the next tap
	 * performs.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu)
	{
		log("onPrepareOptionsMenu.::.Started");
		ArrayList<QuatenusCompany> companyList = ManeageableCompaniesRegistry.getManeageableCompanies(this);
		QuatenusCompany currentCompany = ManeageableCompaniesRegistry.getCurrentCompany(this);
		MenuItem currentMenuItem = menu.findItem(R.id.menu_company);
		MenuItem arquiveMenuItem = menu.findItem(R.id.menu_archive);
		MenuItem onlyMyTasksMenuItem = menu.findItem(R.id.menu_onlymytasks);

		if (companyList == null || companyList.size() == 0)
		{
			currentMenuItem.setVisible(false);
		}
		else
		{
			if (companyList.size() == 1)
			{
				currentMenuItem.setVisible(false);
			}
			else
			{
				currentMenuItem.setVisible(true);
				if (currentCompany == null)
				{
					currentMenuItem.setTitle(getResources().getString(R.string.no_company_selected));
				}
				else
				{
					currentMenuItem.setTitle(currentCompany.getCode());
				}
			}

		}

		if (TeamEditionPreferences.getInstance(this).showArchivedTasks())
		{
			arquiveMenuItem.setTitle(getResources().getString(R.string.hide_archive_tasks));
		}
		else
		{
			arquiveMenuItem.setTitle(getResources().getString(R.string.show_archive_tasks));
		}

		if (showOnlyMyTasks)
		{
			onlyMyTasksMenuItem.setTitle(getResources().getString(R.string.tasks_for_my_team));
		}
		else
		{
			onlyMyTasksMenuItem.setTitle(getResources().getString(R.string.only_my_tasks));
		}

		log("onPrepareOptionsMenu.::.Finish");
		return true;
	}

	/**
	 * Runs the same actions as the right drawer's switch. Unmatched items go to the superclass and
	 * its result is returned; every handled item returns true.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		log("onPrepareOptionsMenu.::.Started");
		if (item.getItemId() == R.id.menu_archive)
		{
			// As in the drawer, the toggled preference is saved inside BaseAsyncTask.execSimple,
			// and the list resets only in the result callback.
			BaseAsyncTask.execSimple(this, a -> TeamEditionPreferences.getInstance(this)
					.setShowArchivedTasks(!TeamEditionPreferences.getInstance(this).showArchivedTasks()).save(this), result -> {
				resetList();
			});
		}
		else if (item.getItemId() == R.id.menu_onlymytasks)
		{
			showOnlyMyTasks = showOnlyMyTasks ? false : true;
			resetList();
		}
		else if (item.getItemId() == R.id.menu_company)
		{
			CompanyPicker c = new CompanyPicker(this);
			c.pick();
		}
		else if (item.getItemId() == R.id.menu_radar)
		{
			showDialog(CONTEXT_MENU_RADAR_ID);
		}
		else if (item.getItemId() == R.id.menu_sync)
		{
			if (!NetworkUtils.isOnline(this))
			{
				Toast.makeText(this, R.string.exception_no_internet_connection, Toast.LENGTH_LONG).show();
			}
			else if (SyncUtils.canSync(this))
			{
				SynchronizationUtils.startSynchronizationActivity(this);
			}
			else
			{
				Toast.makeText(this, R.string.menu_prf_sync_only_by_wifi_title, Toast.LENGTH_LONG).show();
			}
		}
		else if (item.getItemId() == R.id.menu_prefs)
		{
			ServiceFactory.getInstance().getService(IQuatenusConfigurator.class, this).configApplication(this);
		}
		else if (item.getItemId() == R.id.menu_exit)
		{
			finish();
		}
		else if (item.getItemId() == R.id.menu_info)
		{
			String[] packages = new String[] { getApplicationContext().getPackageName() };

			QuatenusInfo.showPackagesInfo(findViewById(android.R.id.content), packages, getTopInfoMap(), getBottomInfoMap());
		}
		else
		{
			log("onPrepareOptionsMenu#NotConsumed.::.Finish");
			return super.onOptionsItemSelected(item);
		}
		log("onPrepareOptionsMenu#Consumed.::.Finish");
		return true;
	}

	/**
	 * An empty insertion-ordered map used as the top section of the info view.
	 */
	private Map<String, String> getTopInfoMap()
	{
		Map<String, String> infoMap = new LinkedHashMap<String, String>();

		return infoMap;
	}

	/**
	 * One support entry; LinkedHashMap keeps entries in insertion order, so the info view shows
	 * them in the order they are added.
	 */
	private Map<String, String> getBottomInfoMap()
	{
		Map<String, String> infoMap = new LinkedHashMap<String, String>();

		infoMap.put(getResources().getString(R.string.generic_support), getResources().getString(R.string.support_email));

		return infoMap;
	}

	/**
	 * Starts at most one loader thread: while isLoading is true the call does nothing. The flag is
	 * set here and cleared through setLoading once the page is handled, on either path of
	 * TaskLoadingThread. forceLoad rebuilds filters, and onlyLocal=false first triggers a full
	 * refresh.
	 */
	private synchronized void loadTasks(final boolean forceLoad, boolean clearPreviusList, boolean onlyLocal)
	{
		log("loadTasks.::.Started");
		if (!isLoading)
		{
			log("loadTasks#loading.::.Started");
			isLoading = true;

			// The footer switches to the loading text with a progress bar and cannot be clicked
			// until the load ends.
			changeInformationText(getResources().getString(R.string.loading_more_tasks), true);

			loadThread = null;
			loadThread = new Thread(new TaskLoadingThread(TodoTaskListActivity.this, forceLoad, onlyLocal), "TaskLoadingThread");
			loadThread.start();
		}
		log("loadTasks.::.Finish");
	}

	/**
	 * Chooses the footer text by state: loading comes first, then end of data. Otherwise the text
	 * is null, which changeInformationText replaces with the default prompt.
	 */
	public void updateFooter()
	{
		String footerText = null;
		if (isLoading)
		{
			footerText = getResources().getString(R.string.loading_more_tasks);
		}
		else if (!canHaveMoreData)
		{
			footerText = getResources().getString(R.string.no_more_tasks_to_load);
		}
		changeInformationText(footerText);
	}

	/**
	 * Body of the loader thread. It holds the activity directly, runs loadDataFromDevice off the
	 * UI thread, and passes the page to PostTaskLoadingThread through runOnUiThread.
	 */
	static class TaskLoadingThread implements Runnable
	{
		private boolean forceLoad = true;
		private boolean onlyLocal = true;
		private TodoTaskListActivity activity;

		public TaskLoadingThread(TodoTaskListActivity activityReference, boolean forceLoad, boolean onlyLocal)
		{
			log("TaskLoadingThread#ctor.::.Started");
			activity = activityReference;
			this.onlyLocal = onlyLocal;
			this.forceLoad = forceLoad;
			log("TaskLoadingThread#ctor.::.Finish");
		}

		/**
		 * A null page (no more data) only clears the loading flag, on this thread. A non-null page
		 * is appended on the UI thread, which clears the flag after refreshing. In both cases
		 * finalLoadResults is posted to finalLoadHandler afterwards.
		 */
		@Override public synchronized void run()
		{
			log("TaskLoadingThread#run.::.Started");
			Thread.currentThread().setName("TaskLoadingThread");
			if (!onlyLocal)
			{
				// Only non-local loads, such as the one from performSync, trigger
				// SyncUtils.TriggerAllRefresh before reading from the device.
				SyncUtils.TriggerAllRefresh();
			}

			log("TaskLoadingThread#run.::.LoadingDataFromDevice");
			final List<Task> tmpList = activity.loadDataFromDevice(forceLoad, activity.getIntent().getExtras());

			if (tmpList != null)
			{
				log("TaskLoadingThread#run.::.Posting new PostTaskLoadingThread");
				activity.runOnUiThread(new TodoTaskListActivity.PostTaskLoadingThread(activity, tmpList));
			}
			else
			{
				log("TaskLoadingThread#run.::.Posting showActivityView()");
				activity.setLoading(false);
			}

			activity.finalLoadHandler
					.post(activity.finalLoadResults);
			log("TaskLoadingThread#run.::.Finish");
		}
	}

	static class PostTaskLoadingThread implements Runnable
	{
		private TodoTaskListActivity activity;
		private List<Task> tempTasks;

		public PostTaskLoadingThread(TodoTaskListActivity activity, List<Task> newTasks)
		{
			log("PostTaskLoadingThread#ctor.::.Started");
			this.activity = activity;
			tempTasks = newTasks;
			log("PostTaskLoadingThread#ctor.::.Finish");
		}

		/**
		 * Appends the page, then rebuilds filters, menus and list (initTaskList) and refreshes the
		 * current fragment before clearing isLoading. A reset deferred through
		 * forceLoadingAfterLoad therefore starts only after this page is shown.
		 */
		@Override public void run()
		{
			if (activity.taskList == null)
			{
				activity.taskList = new ArrayList<Task>();
			}

			if (tempTasks.size() > 0)
			{
				activity.taskList.addAll(tempTasks);
			}

			log("PostTaskLoadingThread#run.::.Started");
			activity.initTaskList();
			activity.reload();
			activity.setLoading(false);
			log("PostTaskLoadingThread#run.::.Finish");
		}
	}

	private boolean getShowTextCues()
	{
		return ServiceFactory.getInstance().getService(IUsabilityCuesConfigurationProvider.class).showTextCues();
	}

	/**
	 * The tag must be the row's position in taskList as an Integer; the task is fetched directly
	 * by that index.
	 */
	private Task getTaskFromView(View v)
	{
		log("getTaskFromView");
		int listPosition = (Integer) v.getTag();
		return taskList.get(listPosition);
	}

	/**
	 * Six topics; onDestroy removes exactly these six, and processMessage handles them.
	 */
	private void registerWithBrokerAsSubscriber()
	{
		Broker.getInstance().addSubscriber(TaskManagementBrokerTopic.TASK_SYNC, this);
		Broker.getInstance().addSubscriber(TaskManagementBrokerTopic.TASK_NEW, this);
		Broker.getInstance().addSubscriber(TaskManagementBrokerTopic.TASK_EDIT, this);
		Broker.getInstance().addSubscriber(TaskManagementBrokerTopic.TASK_SUMMARY, this);
		Broker.getInstance().addSubscriber(TaskManagementBrokerTopic.CONFIG_CHANGE, this);
		Broker.getInstance().addSubscriber(TaskManagementBrokerTopic.DATA_PURGE, this);
	}

	/**
	 * Dispatches broker messages. A sync resets now and once more after the running load ends. An
	 * edit resets on RELOAD_TASKS and always triggers a refresh. A summary fills its slot when the
	 * position fits. A purge resets through a posted runnable. SYNC_STATISTICS on any other topic
	 * reloads statistics when that page is shown.
	 */
	@Override public void processMessage(Object topic, Object message)
	{
		log("processMessage.::.Started");
		if (topic == null || !(topic instanceof TaskManagementBrokerTopic))
		{
			// Ignore
		}
		else if (topic == TaskManagementBrokerTopic.TASK_SYNC && message == TaskManagementBrokerMessage.SYNC_TASKS)
		{
			log("processMessage#TaskManagementBrokerTopic.TASK_SYNC#TaskManagementBrokerMessage.SYNC_TASKS.::.Started");
			// If a load is running, resetList does nothing. The flag makes setLoading run
			// resetList when that load ends, so data from the sync still reaches the list.
			forceLoadingAfterLoad = true;
			resetList();

		}
		else if (topic == TaskManagementBrokerTopic.TASK_EDIT)
		{
			log("processMessage#TaskManagementBrokerTopic.TASK_EDIT.::.Started");
			if (message == TaskManagementBrokerMessage.RELOAD_TASKS)
			{
				resetList();
			}
			//Keeping this outside will make sure the refresh triggers from any kind of task edit
			SyncUtils.TriggerAllRefresh();
		}
		else if (topic == TaskManagementBrokerTopic.TASK_SUMMARY)
		{
			log("processMessage#TaskManagementBrokerTopic.TASK_SUMMARY.::.Started");
			SummaryBrokerMessage mes = (SummaryBrokerMessage) message;
			// Example: a summary for position 5 with only 3 slots is dropped; the slot count
			// follows taskList's size at the last resize.
			if (summaryStatusInfo != null && mes.getInfo() != null && summaryStatusInfo.length > mes.getInfo().getPosition())
			{
				summaryStatusInfo[mes.getInfo().getPosition()] = mes.getInfo();
			}
		}
		else if (topic == TaskManagementBrokerTopic.DATA_PURGE && message == TaskManagementBrokerMessage.DELETE_TASKS)
		{
			log("processMessage#TaskManagementBrokerTopic.DATA_PURGE.::.Started");
			// Posted rather than called directly, so resetList runs after processMessage has
			// returned.
			Handler h = new Handler();
			h.post(new Runnable()
			{

				@Override public void run()
				{
					resetList();
				}
			});
		}
		else if (message == TaskManagementBrokerMessage.SYNC_STATISTICS)
		{
			if (curFragment instanceof StatisticsFragment)
			{
				((StatisticsFragment) curFragment).loadStatsFromDB();
			}
		}

		log("processMessage.::.Finished");
	}

	/**
	 * SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as showSearchBar does
	 * when the bar closes.
	 */
	private void showKeyboard()
	{
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Without a current company, insertion is allowed; otherwise the user's type must pass
	 * canEditTasks. The company needs at least one task type, or a message box is shown instead of
	 * the edit screen.
	 */
	private void insertNewTask()
	{
		log("insertNewTask.::.Started");
		QuatenusCompany comp = ManeageableCompaniesRegistry.getCurrentCompany(this);
		if (comp == null || TaskUtils.canEditTasks(this, comp.getUserType(), true))
		{

			List<TaskType> typeList = ServiceFactory.getInstance().getService(ITaskTypeManager.class, TodoTaskListActivity.this)
					.getAllFromCompany(pref.getCompanyId());
			if (typeList.size() > 0)
			{
				// The new task is initialized for insert and handed over through
				// TaskEditActivity's static setter before the activity starts, together with this
				// class's other-button settings.
				Task task = new Task();
				Intent intent = new Intent(this, TaskEditActivity.class);
				TaskEditActivity.setOtherButtonImageResourceID(TodoTaskListActivity.getOtherButtonImageResourceID());
				TaskEditActivity.setOtherButtonClickListener(TodoTaskListActivity.getOtherButtonClickListener());
				task.initializeForInsert(this);
				TaskEditActivity.setTask(task);

				startActivity(intent);
			}
			else
			{
				MessageBox.msgBoxOk(this, getResources().getString(R.string.my_team),
						getResources().getString(R.string.cannot_insert_no_sync), null);
			}
		}
		log("insertNewTask.::.Finished");
	}

	/**
	 * Handler created with the activity on the main thread. It drives broadcastCalendarRunnable,
	 * and onResume and onDestroy manage what is pending on it.
	 */
	Handler h = new Handler();

	/**
	 * Reschedules itself every 5000 ms until onDestroy removes it. The switch broadcast goes out
	 * only while the calendar fragment is current, but the loop keeps running on the other pages.
	 */
	Runnable broadcastCalendarRunnable = new Runnable()
	{

		@Override public void run()
		{
			if (curFragment instanceof QuatenusCalendarFragment)
			{
				Intent invalidate = new Intent();
				invalidate.setAction("com.dornevan.calendar.switch_broadcast");
				IntentUtils.sendImplicitBroadcast(TodoTaskListActivity.this, invalidate);
			}
			h.postDelayed(this, 5000);
		}
	};

	/**
	 * Persists all six filterItems lists under the same keys and scopes that refreshFilteredData
	 * reads, then reloads. While a load runs, the chosen values stay in memory only.
	 */
	@Override public void onListChoosed()
	{
		log("onListChoosed.::.Started");
		if (!isLoading())
		{
			log("onListChoosed#startLoading.::.Started");
			int companyId = ApplicationPreferences.getInstance().getCompanyId();

			ChoosableItemsRegistry.write(TodoTaskListActivity.this, "FILTER_ITEMS_STATUS_KEY", filterItems.get(0));
			ChoosableItemsRegistry.write(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_TYPE_KEY", filterItems.get(1));
			ChoosableItemsRegistry.write(TodoTaskListActivity.this, "FILTER_ITEMS_PRIORITIES_KEY", filterItems.get(2));
			ChoosableItemsRegistry.write(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_RESOURCE_GROUP_KEY",
					filterItems.get(3));
			ChoosableItemsRegistry.write(TodoTaskListActivity.this, companyId, "FILTER_ITEMS_TYPE_USER", filterItems.get(4));
			ChoosableItemsRegistry.write(TodoTaskListActivity.this, "FILTER_ITEMS_DATES_KEY", filterItems.get(5));

			resetList();
		}
		log("onListChoosed.::.Finished");
	}

	/**
	 * Returns the chosen flag of the first choice whose id matches. A null filter, or no matching
	 * id, returns false.
	 */
	public boolean isFilterEnabled(IChoosableListItems filterObj, List<IChoosableListItems> choices)
	{
		log("isFilterEnabled.::.Started");
		if (filterObj == null)
		{
			return false;
		}

		for (IChoosableListItems item : choices)
		{
			if (filterObj.getId() == item.getId())
			{
				return item.isChoosed();
			}
		}
		log("isFilterEnabled.::.Finish");
		return false;
	}

	/**
	 * Hides the support action bar when one exists, sets a dark grey status bar on API 21 and
	 * later, and sets the content view from getLayoutId.
	 */
	@Override
	protected void buildTitleBar()
	{
		log("buildTitleBar");

		// Optional.fromNullable guards against a missing action bar; the transform runs only when
		// one is present, and its result is ignored.
		Optional.fromNullable(getSupportActionBar()).transform(h -> {
			h.hide();
			return 0;
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(Color.DKGRAY);
		}

		setContentView(getLayoutId());

	}

	/**
	 * A forced load that triggers a full refresh (onlyLocal false), unlike resetList's local-only
	 * load. Like every load, it is ignored while another one is running.
	 */
	@Override public void performSync()
	{
		log("performSync.::.Started");
		loadTasks(true, false, false);
		log("performSync.::.Finish");
	}

	@Override
	public boolean needInternetAccess()
	{
		return false;
	}

	@Override
	public boolean validatePreferences()
	{
		return false;
	}

	@Override public void onDismissStateChoose()
	{
	}

	@Override
	public void onFinish(boolean success, String errorMessages)
	{
	}

	@Override
	public int getSteps()
	{
		return 8;
	}

	@Override
	public void clearListener()
	{
	}

	@Override
	public boolean showWaitDialog()
	{
		return false;
	}

	/**
	 * Ignores null and the company already selected. It saves the new id, resets radar layers,
	 * reloads the list, menus and statistics, then loads the company theme on a background thread.
	 * When the theme is enabled, that thread fetches the logo, applies the theme and shows the
	 * confirmation dialog on the UI thread; otherwise it resets the theme.
	 */
	public void changeCurrentCompany(final QuatenusCompany newCompany)
	{
		log("changeCurrentCompany.::.Started");
		if (newCompany != null && newCompany.getCompanyId() != ApplicationPreferences.getInstance().getCompanyId())
		{
			final int companyId = newCompany.getCompanyId();

			ApplicationPreferences.getInstance().setCompanyId(companyId);
			// The id is stored both in ApplicationPreferences and under the "companies" preference
			// key.
			PreferencesUtils.savePreference(this, "companies", Integer.valueOf(companyId));
			
			if (curFragment instanceof RadarFragment)
			{
				((RadarFragment) curFragment).resetCompanyLayersList();
			}
			resetList();
			buildMenus();
			if (curFragment instanceof StatisticsFragment)
			{
				((StatisticsFragment) curFragment).loadStatsFromDB();
			}

			// The theme work runs on a separate thread so that loading the theme and fetching the
			// logo stay off the UI thread; only the dialog is posted back.
			if (QTheme.isValidAndroid())
			{
				new Thread(new Runnable()
				{
					@Override public void run()
					{
						QTheme theme = new QTheme(companyId);
						theme.load(TodoTaskListActivity.this);

						if (theme.isEnabled())
						{
							ImageManager im = new ImageManager(getApplicationContext());
							im.getImage(AppPrefs.get().getCompanyId(), AppPrefs.get().getCompanyId(), ImageTargetType.COMPANY_LOGO);
							ApplicationUtils.applyCompanyTheme(theme);

							runOnUiThread(new Runnable()
							{
								@Override public void run()
								{
									CompanyPicker.getChangeThemeConfirmationDialog(TodoTaskListActivity.this).show();
								}
							});
						}
						else
						{
							ApplicationUtils.resetCompanyTheme();
						}

					}
				}).start();

			}
		}
		log("changeCurrentCompany.::.Finish");
	}

	/**
	 * Clears the read mark, then on the UI thread empties taskList, refreshes the list fragment
	 * and starts a forced local load from offset 0. It does nothing while a load runs; callers
	 * that need the reset later set forceLoadingAfterLoad. If taskList has never been created, the
	 * posted work starts no load.
	 */
	public synchronized void resetList()
	{
		log("resetList.::.Started");
		if (!isLoading)
		{
			log("resetList#Starting.::.Started");
			QuatenusDatabaseActivityLogger.getInstance().unregisterRead("TASK_LIST_ACTIVITY");
			runOnUiThread(new Runnable()
			{

				@Override public void run()
				{
					if (taskList != null)
					{
						taskList.clear();

						if (taskList != null)
						{
							taskList.clear();
						}

						buildListAdapters();
						loadTasks(true, true, true);
					}
				}
			});

			// Sort bar texts are updated right away, before the posted reload has run.
			if (curFragment instanceof TodoListFragment)
			{
				((TodoListFragment) curFragment).changeSortBarTexts();
			}
		}
		log("resetList.::.Finish");
	}

	@Override public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	public static boolean isReloadAllOnResume()
	{
		return reloadAllOnResume;
	}

	public static void setReloadAllOnResume(boolean reloadAllOnResume)
	{
		TodoTaskListActivity.reloadAllOnResume = reloadAllOnResume;
	}

	public void sortCriteriaChoosed(TaskListSortCriteria criteria)
	{
		if (curFragment instanceof TodoListFragment)
		{
			((TodoListFragment) curFragment).sortCriteriaChoosed(criteria);
		}
	}

	/**
	 * @return ListView
	 */
	public synchronized ListView getTodoListViews()
	{
		log("getTodoListViews.::.Started");
		if (curFragment instanceof TodoListFragment)
		{
			return ((TodoListFragment) curFragment).getListView();
		}
		log("getTodoListViews.::.Finish");
		return null;
	}

	public synchronized View getFooterViews()
	{
		if (curFragment instanceof TodoListFragment)
		{
			return ((TodoListFragment) curFragment).getFooterView();
		}

		return null;
	}

	public synchronized View getHeaderViews()
	{
		if (curFragment instanceof TodoListFragment)
		{
			return ((TodoListFragment) curFragment).getHeaderView();
		}

		return null;
	}

	/**
	 * Called from the footer click. It clears the read mark so loadDataFromDevice queries again,
	 * and starts the next page only while canHaveMoreData is true.
	 */
	public void loadMoreData()
	{
		log("loadMoreData.::.Started");
		QuatenusDatabaseActivityLogger.getInstance().unregisterRead("TASK_LIST_ACTIVITY");
		if (canHaveMoreData)
		{

			loadTasks(true, true, true);
		}
		log("loadMoreData.::.Finish");
	}

	@Override
	public String getWindowTitle()
	{
		return getResources().getString(R.string.task_list_activity_title);
	}

	@Override
	public String getActivityTitle()
	{
		return getResources().getString(R.string.task_list_activity_title);
	}

	/**
	 * The menu items are added only the first time. Ids 3 to 6 match the task context menu
	 * (navigate, call, SMS, email), but here they act on currentUser. The listener is attached
	 * again on every call.
	 */
	private void buildUserMenu()
	{
		log("buildUserMenu.::.Started");
		if (userContextMenuArchive == null)
		{
			userContextMenuArchive = new IconContextMenu(TodoTaskListActivity.this, CONTEXT_MENU_USER_ID);
			userContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_nav),
					R.drawable.ic_qaction_nav, 3);
			userContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_call),
					R.drawable.ic_qaction_call, 4);
			userContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_sms),
					R.drawable.ic_qaction_sms, 5);
			userContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_email),
					R.drawable.ic_qaction_email, 6);
		}

		IconContextMenu.IconContextMenuOnClickListener menuListener = new IconContextMenu.IconContextMenuOnClickListener()
		{

			@Override public void onClick(int menuId)
			{

				switch (menuId)
				{
				case 3:
					toNavigateUser(currentUser);
					break;
				case 4:
					callToUser(currentUser);
					break;
				case 5:
					smsToUser(currentUser);
					break;
				case 6:
					emailToUser(currentUser);
					break;
				}

			}
		};

		userContextMenuArchive.setOnClickListener(menuListener);

		log("buildUserMenu.::.Finish");
	}

	/**
	 * Built on demand from getMenuDialog. It uses the same 3 to 6 ids as the user menu but acts on
	 * currentGeoObject; null objects, or objects without a phone or email, give a toast instead.
	 */
	private void buildGeoObjectMenu()
	{
		log("buildGeoObjectMenu.::.Started");
		if (geoObjectContextMenuArchive == null)
		{
			geoObjectContextMenuArchive = new IconContextMenu(TodoTaskListActivity.this, CONTEXT_MENU_GEO_OBJECT_ID);
			geoObjectContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_nav),
					R.drawable.ic_qaction_nav, 3);
			geoObjectContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_call),
					R.drawable.ic_qaction_call, 4);
			geoObjectContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_sms),
					R.drawable.ic_qaction_sms, 5);
			geoObjectContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_email),
					R.drawable.ic_qaction_email, 6);
		}

		IconContextMenu.IconContextMenuOnClickListener menuListener = new IconContextMenu.IconContextMenuOnClickListener()
		{

			@Override public void onClick(int menuId)
			{

				switch (menuId)
				{
				case 3:
					toNavigateGeoObject(currentGeoObject);
					break;
				case 4:
					callToGeoObject(currentGeoObject);
					break;
				case 5:
					smsToGeoObject(currentGeoObject);
					break;
				case 6:
					emailToGeoObject(currentGeoObject);
					break;
				}

			}
		};

		geoObjectContextMenuArchive.setOnClickListener(menuListener);

		log("buildUserMenu.::.Finish");
	}

	/**
	 * Items are added once and the listener is attached again on every call. Clicks act only when
	 * the radar fragment is current; on other pages a choice does nothing.
	 */
	private void buildRadarMenu()
	{
		log("buildRadarMenu.::.Started");
		if (radarMenu == null)
		{
			radarMenu = new IconContextMenu(TodoTaskListActivity.this, CONTEXT_MENU_RADAR_ID);
			radarMenu.addItem(getResources(), getResources().getString(R.string.quick_action_radar_map_type),
					R.drawable.ic_qaction_map_type, TodoTaskListActivityConstants.RADAR_MAP_TYPE);
			radarMenu.addItem(getResources(), getResources().getString(R.string.quick_action_radar_radius),
					R.drawable.ic_qaction_radius, TodoTaskListActivityConstants.RADAR_RADIUS);
			radarMenu.addItem(getResources(), getResources().getString(R.string.quick_action_radar_layers),
					R.drawable.ic_qaction_layers, TodoTaskListActivityConstants.RADAR_LAYERS);
			radarMenu.addItem(getResources(), getResources().getString(R.string.quick_action_radar_refresh_team),
					R.drawable.ic_qaction_refresh_team, TodoTaskListActivityConstants.RADAR_REFRESH_TEAM);
		}

		IconContextMenu.IconContextMenuOnClickListener menuListener = new IconContextMenu.IconContextMenuOnClickListener()
		{

			@Override public void onClick(int menuId)
			{
				if (curFragment instanceof RadarFragment)
				{
					RadarFragment tempFrag = (RadarFragment) curFragment;

					switch (menuId)
					{
					case TodoTaskListActivityConstants.RADAR_MAP_TYPE:
						tempFrag.changeMapType();
						break;
					case TodoTaskListActivityConstants.RADAR_RADIUS:
						tempFrag.changeRadius();
						break;
					case TodoTaskListActivityConstants.RADAR_LAYERS:
						tempFrag.changeLayers();
						break;
					case TodoTaskListActivityConstants.RADAR_REFRESH_RATE:
						tempFrag.changeRefreshRate();
						break;
					case TodoTaskListActivityConstants.RADAR_REFRESH_TEAM:
						tempFrag.refreshTeamLocations();
						break;
					}
				}
			}
		};
		radarMenu.setOnClickListener(menuListener);

		log("buildRadarMenu.::.Finish");
	}

	/**
	 * Items are added only the first time each menu is built, so the edit, archive and unarchive
	 * entries reflect the company permissions at that moment. Later calls only attach the listener
	 * and the long-click handler again. Ids 1 to 9 map to detail, edit, navigate, call, SMS,
	 * email, archive, unarchive and digital objects.
	 */
	private void buildContextMenu()
	{
		log("buildContextMenu.::.started");
		QuatenusCompany comp = ManeageableCompaniesRegistry.getCurrentCompany(this);

		if (iconContextMenuArchive == null)
		{
			iconContextMenuArchive = new IconContextMenu(TodoTaskListActivity.this, CONTEXT_MENU_ARCHIVE_ID);
			iconContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_detail),
					R.drawable.ic_qaction_detail, 1);

			if (comp != null && TaskUtils.canEditTasks(this, comp.getUserType(), false))
			{
				iconContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_edit), R.drawable.ic_qaction_edit, 2);
			}

			iconContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_nav),
					R.drawable.ic_qaction_nav, 3);
			iconContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_call),
					R.drawable.ic_qaction_call, 4);
			iconContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_sms),
					R.drawable.ic_qaction_sms, 5);
			iconContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_email),
					R.drawable.ic_qaction_email, 6);

			if (comp != null && TaskUtils.canEditTasks(this, comp.getUserType(), false))
			{
				iconContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_archive),
						R.drawable.ic_qaction_archive, 7);
			}

			iconContextMenuArchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_digital_objects),
					R.drawable.ic_qaction_document, 9);
		}

		if (iconContextMenuUnarchive == null)
		{
			iconContextMenuUnarchive = new IconContextMenu(TodoTaskListActivity.this, CONTEXT_MENU_UNARCHIVE_ID);
			iconContextMenuUnarchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_detail),
					R.drawable.ic_qaction_detail, 1);

			if (comp != null && TaskUtils.canEditTasks(this, comp.getUserType(), false))
			{
				iconContextMenuUnarchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_edit), R.drawable.ic_qaction_edit, 2);
			}

			iconContextMenuUnarchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_nav),
					R.drawable.ic_qaction_nav, 3);
			iconContextMenuUnarchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_call),
					R.drawable.ic_qaction_call, 4);
			iconContextMenuUnarchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_sms),
					R.drawable.ic_qaction_sms, 5);
			iconContextMenuUnarchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_email),
					R.drawable.ic_qaction_email, 6);

			if (comp != null && TaskUtils.canEditTasks(this, comp.getUserType(), false))
			{
				iconContextMenuUnarchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_unarchive),
					R.drawable.ic_qaction_unarchive, 8);
			}

			iconContextMenuUnarchive.addItem(getResources(), getResources().getString(R.string.quick_action_item_digital_objects),
					R.drawable.ic_qaction_document, 9);
		}

		IconContextMenu.IconContextMenuOnClickListener menuListener = new IconContextMenu.IconContextMenuOnClickListener()
		{

			@Override public void onClick(int menuId)
			{

				switch (menuId)
				{
				case 1:
					toDetail(currentListPosition);
					break;
				case 2:
					editCurrentTask(currentListPosition);
					break;
				case 3:
					toNavigate(currentListPosition);
					break;
				case 4:
					callToCurrentTask(currentListPosition);
					break;
				case 5:
					smsToCurrentTask(currentListPosition);
					break;
				case 6:
					emailToCurrentTask(currentListPosition);
					break;
				case 7:
					arquiveTask(currentListPosition, true);
					break;
				case 8:
					arquiveTask(currentListPosition, false);
					break;
				case 9:
					toDetailDigitalObject(currentListPosition);
					break;
				}

			}
		};

		iconContextMenuArchive.setOnClickListener(menuListener);
		iconContextMenuUnarchive.setOnClickListener(menuListener);

		final ListView lv = getTodoListViews();
		if (lv != null)
		{
			lv.setOnItemLongClickListener(new OnItemLongClickListener()
			{
				@Override public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					// No context menu opens while searching.
					if (isSearching())
					{
						return false;
					}

					// ListView positions include header rows, so they are subtracted to get the
					// taskList index. For example, with one header, row position 3 is task 2.
					int headerCount = lv.getHeaderViewsCount();
					position = position - headerCount;

					showArchivedMenu(position);

					// Returning false leaves the long click unconsumed, so the list's normal
					// long-press handling still runs.
					return false;
				}
			});

		}
		log("buildContextMenu.::.Finish");
	}

	/**
	 * Looks up the first task with the given id. Unknown ids, including tasks not yet paged in,
	 * open nothing.
	 */
	public void showArchivedMenuFromRemoteTask(int id)
	{
		log("showArchivedMenuFromRemoteTask");
		int fakePosition = -1;
		for (int i = 0; i < taskList.size(); i++)
		{
			if (taskList.get(i).getTaskID() == id)
			{
				fakePosition = i;
				break;
			}
		}

		if (fakePosition >= 0)
		{
			showArchivedMenu(fakePosition);
		}
	}

	public void showUserMenu(PlannableUser user)
	{
		log("showUserMenu");
		currentUser = user;
		showDialog(CONTEXT_MENU_USER_ID);
	}

	public void showGeoObjectMenu(GeoObjectShort geoObjectShort)
	{
		log("showGeoObjectMenu");
		currentGeoObject = geoObjectShort;
		showDialog(CONTEXT_MENU_GEO_OBJECT_ID);
	}

	public void showArchivedMenu(int position)
	{
		if (position >= 0 && taskList.size() > position)
		{
			log("showArchivedMenu");
			Task task = taskList.get(position);
			// When the per-user archived flag is set, it overrides the task-wide flag. For
			// example, a task archived for everyone but unarchived for this user opens the archive
			// menu.
			boolean isArchived = task.isArchived();
			if (task.getArchivedForUser() != null)
			{
				isArchived = task.getArchivedForUser().booleanValue();
			}

			if (isArchived)
			{
				currentListPosition = position;
				showDialog(CONTEXT_MENU_UNARCHIVE_ID);
			}
			else
			{
				currentListPosition = position;
				showDialog(CONTEXT_MENU_ARCHIVE_ID);
			}
		}
	}

	/**
	 * Returns -1 when the list or the task is null, or when no loaded task has the same id.
	 */
	public int getListPositionForTask(Task t)
	{
		log("getListPositionForTask");
		if (taskList != null && t != null)
		{
			for (int i = 0; i < taskList.size(); i++)
			{
				if (taskList.get(i).getTaskID() == t.getTaskID())
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * The owner chooses between all users (option 0) and themselves only (option 1), starting with
	 * nothing selected (-1), so the positive button does nothing until a choice is made. An
	 * assigned resource gets only the per-user option. Anyone else gets no dialog.
	 */
	protected void arquiveTask(final int position, final boolean archive)
	{
		log("arquiveTask.::.Started");
		final Task task = taskList.get(position);
		// A one-element array so that the dialog lambdas can change the selection that the
		// positive button reads.
		final int[] whichItem = { 0 };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(archive ? R.string.archive_task : R.string.unarchive_task));

		String[] options;
		if (task.getOwnerUserID() == AppPrefs.get(getApplicationContext()).getUserId())
		{
			whichItem[0] = -1;
			options = new String[] { getString(R.string.for_all_users), getString(R.string.for_my_user) };
			builder.setPositiveButton(archive ? R.string.quick_action_item_archive : R.string.quick_action_item_unarchive, (dialog, which) -> {
				if (whichItem[0] == 0)
				{
					changeTaskArchived(task, position, archive, true);
				}
				else if (whichItem[0] == 1)
				{
					changeTaskArchived(task, position, archive, false);
				}
			});
		}
		else if (task.isTaskResource(AppPrefs.get(getApplicationContext()).getUserId()))
		{
			// For a resource, the positive button always archives for this user only, whatever the
			// single-choice selection holds.
			options = new String[] { getString(R.string.for_my_user) };
			builder.setPositiveButton(archive ? R.string.quick_action_item_archive : R.string.quick_action_item_unarchive,
					(dialog, which) -> changeTaskArchived(task, position, archive, false));
		}
		else
		{
			// Si la tarea no es mia ni estoy asignado a ella, no se puede archivar o desarchivar.
			return;
		}

		builder.setSingleChoiceItems(options, whichItem[0], (dialog, which) -> {
			whichItem[0] = which;
		});

		builder.setNegativeButton(android.R.string.cancel, null);
		builder.create().show();
		log("arquiveTask.::.Finish");
	}

	/**
	 * allUsers sets the task-wide flag, otherwise the per-user flag. The task is marked for sync
	 * and saved through TaskManager. When archived tasks are hidden and this archives, the row is
	 * removed locally rather than reloaded, and reload then refreshes the fragment.
	 */
	private void changeTaskArchived(Task task, int position, boolean archive, boolean allUsers)
	{
		if (allUsers)
		{
			task.setArchived(archive);
		}
		else
		{
			task.setArchivedForUser(archive);
		}

		task.setNeedsSync(true);
		ServiceFactory.getInstance().getService(TaskManager.class, this).insertOrUpdateTask(task, true, true);

		if (!TeamEditionPreferences.getInstance(this).showArchivedTasks() && archive)
		{
			taskList.remove(position);
		}

		reload();
	}

	/**
	 * Managed dialogs: showDialog ids arrive here. Android creates each id's dialog once and then
	 * reuses it, so a menu's items are fixed by its first creation.
	 */
	@Override protected Dialog onCreateDialog(int id)
	{
		Dialog tempDialog = getMenuDialog(id);
		if (tempDialog != null)
		{
			return tempDialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Each menu is built on demand when its field is still null, and unknown ids fall through to
	 * the superclass.
	 */
	private Dialog getMenuDialog(int menuId)
	{

		if (menuId == CONTEXT_MENU_GEO_OBJECT_ID)
		{
			if (geoObjectContextMenuArchive == null)
			{
				buildGeoObjectMenu();
			}

			return geoObjectContextMenuArchive.createMenu("Menu Title");
		}
		else if (menuId == CONTEXT_MENU_USER_ID)
		{
			if (userContextMenuArchive == null)
			{
				buildUserMenu();
			}

			return userContextMenuArchive.createMenu("Menu Title");
		}
		else if (menuId == CONTEXT_MENU_ARCHIVE_ID)
		{
			if (iconContextMenuArchive == null)
			{
				buildContextMenu();
			}

			return iconContextMenuArchive.createMenu("Menu Title");
		}
		else if (menuId == CONTEXT_MENU_UNARCHIVE_ID)
		{
			if (iconContextMenuUnarchive == null)
			{
				buildContextMenu();
			}

			return iconContextMenuUnarchive.createMenu("Menu Title");
		}
		else if (menuId == CONTEXT_MENU_RADAR_ID)
		{
			if (radarMenu == null)
			{
				buildRadarMenu();
			}

			return radarMenu.createMenu("Menu Title");
		}

		return null;
	}

	/**
	 * The task performers receive the task at the given position; like toNavigate, they expect an
	 * index that showArchivedMenu has already checked.
	 */
	private void emailToCurrentTask(int position)
	{
		log("emailToCurrentTask");
		TaskMailTo mailTo = new TaskMailTo(this);
		mailTo.performAction(taskList.get(position));
	}

	private void smsToCurrentTask(int position)
	{
		log("smsToCurrentTask");
		TaskSMSTo smsTo = new TaskSMSTo(this);
		smsTo.performAction(taskList.get(position));
	}

	private void callToCurrentTask(int position)
	{
		log("callToCurrentTask");
		TaskCallTo callTo = new TaskCallTo(this);
		callTo.performAction(taskList.get(position));
	}

	private void callToUser(PlannableUser user)
	{
		log("callToUser");
		if (user == null)
		{
			return;
		}

		TaskCallTo callTo = new TaskCallTo(this);
		callTo.performAction(user);
	}

	/**
	 * Calling needs a geo object that canPerformCall; otherwise a toast explains that nothing can
	 * be called.
	 */
	private void callToGeoObject(GeoObjectShort geoObject)
	{
		log("callToGeoObject");
		if (geoObject == null || !geoObject.canPerformCall())
		{
			Toast.makeText(this, getResources().getString(R.string.no_callers_for_this_geo_entity), Toast.LENGTH_LONG).show();
		}
		else
		{
			TaskCallTo callTo = new TaskCallTo(this);
			callTo.performAction(geoObject);
		}
	}

	private void emailToUser(PlannableUser user)
	{
		log("emailToUser");
		if (user == null)
		{
			return;
		}
		TaskMailTo mailTo = new TaskMailTo(this);
		mailTo.performAction(user);
	}

	/**
	 * Email needs a non-empty address on the geo object; otherwise a toast is shown.
	 */
	private void emailToGeoObject(GeoObjectShort geoObject)
	{
		log("emailToGeoObject");
		if (geoObject == null || TextUtils.isEmpty(geoObject.getEmail()))
		{
			Toast.makeText(this, getResources().getString(R.string.no_emailers_for_this_geo_entity), Toast.LENGTH_LONG).show();
		}
		else
		{
			TaskMailTo mailTo = new TaskMailTo(this);
			mailTo.performAction(geoObject);
		}
	}

	private void smsToUser(PlannableUser user)
	{
		log("smsToUser");
		if (user == null)
		{
			return;
		}

		TaskSMSTo smsTo = new TaskSMSTo(this);
		smsTo.performAction(user);
	}

	/**
	 * SMS uses the same canPerformCall check as calling.
	 */
	private void smsToGeoObject(GeoObjectShort geoObject)
	{
		log("smsToGeoObject");
		if (geoObject == null || !geoObject.canPerformCall())
		{
			Toast.makeText(this, getResources().getString(R.string.no_sms_for_this_geo_entity), Toast.LENGTH_LONG).show();
		}
		else
		{
			TaskSMSTo smsTo = new TaskSMSTo(this);
			smsTo.performAction(geoObject);
		}
	}

	private void toNavigateUser(PlannableUser user)
	{
		log("toNavigateUser");
		if (user == null)
		{
			return;
		}

		new TaskLocationNavigator(this).navigateTo(user);
	}

	private void toNavigateGeoObject(GeoObjectShort geoObject)
	{
		log("toNavigateGeoObject");
		if (geoObject == null)
		{
			return;
		}
		new TaskLocationNavigator(this).navigateTo(geoObject);
	}

	/**
	 * Showing swaps the main bar for the search bar, clears the text, focuses it and opens the
	 * keyboard. Hiding swaps the bars back and hides the keyboard but keeps the text, which
	 * loadDataFromDevice reads as the search string.
	 */
	private void showSearchBar(boolean show)
	{
		log("showSearchBar");
		if (show)
		{
			searchBar.setVisibility(View.VISIBLE);
			mainBar.setVisibility(View.GONE);
			searchBox.setText("");
			searchBox.requestFocus();
			showKeyboard();
		}
		else
		{
			searchBar.setVisibility(View.GONE);
			mainBar.setVisibility(View.VISIBLE);
			DeviceUtils.hideKeyboard(this, searchBox.getWindowToken());
		}
	}

	/**
	 * The search itself is just a reload: the query text is picked up from searchBox while
	 * loading. While a load runs, nothing happens.
	 */
	private void executeSearch()
	{
		log("executeSearch");
		if (!isLoading())
		{
			// perform search
			resetList();
		}
	}

	@Override public String getIssueToInform()
	{
		return null;
	}

	/**
	 * inProgress is inverted into the footer's clickability, so a footer showing progress cannot
	 * start another load.
	 */
	public void changeInformationText(String insfomation, boolean inProgress)
	{
		setFooterText(insfomation, !inProgress);
	}

	/**
	 * Null becomes the default tap-to-load prompt. Every text set through this overload leaves the
	 * footer clickable.
	 */
	public void changeInformationText(String information)
	{
		if (information == null)
		{
			changeInformationText(getResources().getString(R.string.presstoload), false);
		}
		else
		{
			changeInformationText(information, false);
		}
	}

	public boolean isSearching()
	{
		return searching;
	}

	public void setSearching(boolean searching)
	{
		this.searching = searching;
	}

	public TextView getSearchBox()
	{
		return searchBox;
	}

	public SummaryStatusInfo[] getSummaryStatusInfo()
	{
		return summaryStatusInfo;
	}

	/**
	 * Only the start-side drawer is checked. With it closed, the activity finishes without calling
	 * the superclass.
	 */
	@Override public void onBackPressed()
	{
		log("onBackPressed");
		if (mDrawerLayout.isDrawerOpen(Gravity.START))
		{
			mDrawerLayout.closeDrawer(Gravity.START);
		}
		else
		{
			finish();
		}
	}

	public boolean isLoading()
	{
		return isLoading;
	}

	/**
	 * Clearing the flag runs any reset deferred by a sync message. forceLoadingAfterLoad is
	 * cleared before resetList, so that reset runs only once.
	 */
	public synchronized void setLoading(boolean isLoading)
	{
		log("setLoading.::.Started");
		this.isLoading = isLoading;

		if (!this.isLoading && forceLoadingAfterLoad)
		{
			forceLoadingAfterLoad = false;
			resetList();
		}
		log("setLoading.::.Finish");

	}

	public Marker addMarkerToMap(MarkerOptions markersOptions, MarkerDetails details)
	{
		if (curFragment instanceof RadarFragment)
		{
			return ((RadarFragment) curFragment).addMarkerToMap(markersOptions, details);
		}

		return null;
	}

	/**
	 * Only geo-entity map points with a downloaded image become radar markers. Position, name,
	 * address, phone and email come from the point's geo object.
	 */
	@Override public void OnImageDownloaded(String url, Drawable image, Object tag)
	{
		log("OnImageDownloaded");
		if (image != null && tag != null)
		{
			if (tag instanceof TodoTaskListActivityHelper.TaskGeoEntityMapPoint)
			{
				TodoTaskListActivityHelper.TaskGeoEntityMapPoint point = (TodoTaskListActivityHelper.TaskGeoEntityMapPoint) tag;
				MarkerDetails details = new MarkerDetails(point.getGeoObjectShort().getLatitude(), point.getGeoObjectShort().getLongitude(),
						image, point.getGeoObjectShort().getName(), point.getGeoObjectShort().getAddress(), point, null, null, null,
						point.getGeoObjectShort().getPhoneNumber(), point.getGeoObjectShort().getEmail());
				helper.addMarker(details);
			}
		}
	}

	public MyTeamMarker getMarkerInfo(String id)
	{
		if (curFragment instanceof RadarFragment)
		{
			return ((RadarFragment) curFragment).getMarkerInfo(id);
		}

		return null;
	}

	public void addMarker(MyTeamMarker mt)
	{
		if (curFragment instanceof RadarFragment)
		{
			((RadarFragment) curFragment).addMarker(mt);
		}
	}

	public void setFooterText(String text)
	{
		setFooterText(text, true);
	}

	/**
	 * Returns without doing anything when no footer view exists, as on pages other than the list.
	 * The views are found on the calling thread and updated on the UI thread, because loads call
	 * this from the loader thread.
	 */
	public void setFooterText(final String text, final boolean clickEnable)
	{
		log("setFooterText");
		final View v = getFooterViews();

		if (v == null)
		{
			return;
		}
		final TextView textView = (TextView) v.findViewById(R.id.listfootertext);
		final LinearLayout layout = (LinearLayout) v.findViewById(R.id.listfooterlayout);
		final ProgressBar barv = (ProgressBar) v.findViewById(R.id.progress);

		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				// The progress bar shows only when the text equals the loading string exactly; any
				// other text hides it.
				if (text.equals(getResources().getString(R.string.loading_more_tasks)))
				{
					barv.setVisibility(View.VISIBLE);
				}
				else
				{
					barv.setVisibility(View.GONE);
				}

				textView.setText(text);
				// With clickEnable false, the layout stops taking clicks even though an earlier
				// listener may still be attached. A clickable footer loads the next page through
				// loadMoreData.
				layout.setClickable(clickEnable);
				if (clickEnable)
				{
					layout.setOnClickListener(new OnClickListener()
					{
						@Override public void onClick(View v)
						{
							loadMoreData();
						}
					});
				}
			}
		});
	}

	public TaskListSortCriteria getTaskListSortCriteria()
	{
		return TodoListFragment.getTaskListSortCriteria();
	}

	/**
	 * Never returns null; the list is created on first use.
	 */
	public List<Task> getTaskList()
	{
		if (taskList == null)
		{
			taskList = new ArrayList<Task>();
		}
		return taskList;
	}

	/**
	 * Sends the calendar invalidate broadcast on pause; onStop sends it again.
	 */
	@Override protected void onPause()
	{
		log("onPause");
		Intent i = new Intent();
		i.setAction("com.dornevan.calendar.invalidate_broadcast");
		IntentUtils.sendImplicitBroadcast(this, i);
		super.onPause();
	}

	@Override protected void onStop()
	{
		log("onStop");
		Intent i = new Intent();
		i.setAction("com.dornevan.calendar.invalidate_broadcast");
		IntentUtils.sendImplicitBroadcast(this, i);
		log("TodoTaskListActivity: onStop");

		// Connection teardown runs on its own thread, so onStop does not wait for it.
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				QuatenusUserConnection.finishConnection(TodoTaskListActivity.this);
			}
		}).start();
		super.onStop();
	}

	protected static void log(String message)
	{
		// Logging is disabled
	}

	/**
	 * Records that the market was checked, then shows the new-version dialog on the UI thread,
	 * since this callback may arrive on another thread.
	 */
	@Override public void onResultSuccess(final MarketQueryResult marketQueryResults)
	{
		ApplicationPreferences.getInstance(this).setHasCheckedMarket(true);

		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				MarketQueryUtils.showNewVersionDialog(TodoTaskListActivity.this, marketQueryResults);
			}
		});
	}

	@Override public void onResultFail(String message)
	{
	}

	@Override public LinkedHashSet<QuatenusPermission> getPermissions()
	{
		return MyTeamPermissions.get();
	}

	@Override
	public void updateResultsInUi()
	{

	}
}
