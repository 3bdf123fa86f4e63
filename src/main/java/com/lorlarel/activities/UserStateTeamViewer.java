/*
 * Shows the last known state of each team member in a list. The list is filtered by two saved
 * choices: which users and which macro states to show. startAsyncTask shows a progress dialog and
 * runs loadTeamUserStates on a new thread, which fills resourceGroupList, allStatesMap and
 * macroStateList and then hands finalLoadResults to UserStateLoadAsyncTask. That runnable rebuilds
 * items and calls finishLoad, and updateResultsInUi builds a new adapter over items. The filter
 * popup and picker dialogs write new choices to ChoosableItemsRegistry, then start the whole load
 * again, so the five collection fields are shared between the loading thread and the UI.
 */
package com.lorlarel.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Optional;
import com.dornevan.components.taskmanagement.IMyTeamButtonConfigurator;
import com.dornevan.components.taskmanagement.dialogs.UsersPickerDialog;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.managers.interfaces.IPlannableUserManager;
import com.dornevan.dal.IChoosableListItems;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.dialogs.PickerDialog;
import com.dornevan.dialogs.PickerDialogItem;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.ticket.loaders.QuatenusResourceGroupTicketLoader;
import com.dornevan.userstate.contract.IUserStateCompanyProvider;
import com.dornevan.userstate.dataobj.MacroUserState;
import com.dornevan.userstate.dataobj.UserState;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.tasks.UserStateLoadAsyncTask;
import com.dornevan.userstate.ticket.loaders.QuatenusCompanyMacroUserStateTicketLoader;
import com.dornevan.userstate.ticket.loaders.QuatenusCompanyUserStateTicketLoader;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.ViewUtils;
import com.lorlarel.QuatenusTeamEdition;
import com.lorlarel.R;
import com.lorlarel.adapters.UserStateTeamAdapter;
import com.lorlarel.base.preferences.ChoosableItemsRegistry;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.elsatix.activity.QuatenusFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the click listener for the filter popup built in initButtons, so onMenuItemClick
 * receives both filter entries.
 */
public class UserStateTeamViewer extends QuatenusFragmentActivity implements PopupMenu.OnMenuItemClickListener {

	private RecyclerView teamStatesListView;
	
	private ImageView backButton;
	private ImageView otherButton;
	private ImageView refreshButton;
	private View filterButton;
	
	private UserStateTeamAdapter mAdapter;
	private Context context;
	
	/**
	 * Replaced only when a load returns at least one group, so an empty result keeps the groups
	 * from the previous load.
	 */
	private List<QuatenusResourceGroup> resourceGroupList = new ArrayList<>();
	
	/**
	 * The same list object is passed to ChoosableItemsRegistry.read, which sets each state's
	 * chosen flag in place before the flags are checked.
	 */
	private List<MacroUserState> macroStateList;
	/**
	 * Keyed by user state configuration id, so each UserStateInfo can be matched to its UserState
	 * and from there to a macro state id.
	 */
	private Map<Integer, UserState> allStatesMap;
	/**
	 * The adapter is built over this list, which finalLoadResults clears and refills on every
	 * load.
	 */
	private List<UserStateInfo> items;

	/**
	 * Rebuilds the list of shown user states from the chosen users and chosen macro states
	 */
	protected final Runnable finalLoadResults = new Runnable() {
		@Override
		public void run() {
			// Cleared first, so if the provider service or the user list is missing, finishLoad
			// still runs and shows an empty list.
			items.clear();
			IUserStateCompanyProvider service;
			// A failed service lookup is only logged; service stays null and the rebuild is
			// skipped.
			try {
				service = ServiceFactory.getInstance().getService(IUserStateCompanyProvider.class);
			} catch (Exception e) {
				e.printStackTrace();
				service = null;
			}
			if (service != null) {
				int companyId = ApplicationPreferences.getInstance().getCompanyId();
				List<PlannableUser> plannableUserList = ServiceFactory.getInstance()
						.getService(IPlannableUserManager.class, this)
						.getPlannableUsersForCompany(companyId);
				// With no plannable users for the company, items stays empty.
				if (plannableUserList != null && plannableUserList.size() != 0) {
					List<IChoosableListItems> userItems = new ArrayList<>(plannableUserList);
					// The user filter is stored per company, while the status filter read below
					// uses a key with no company id.
					ChoosableItemsRegistry.read(QuatenusTeamEdition.get().getApplicationContext(), companyId,
							"FILTER_ITEMS_TYPE_USER", userItems);
					List<PlannableUser> chosenUsers = new ArrayList<>();
					for (IChoosableListItems userItem : userItems) {
						if (userItem.isChoosed()) {
							// The cast holds because every element was copied from
							// plannableUserList.
							chosenUsers.add((PlannableUser) userItem);
						}
					}
					ChoosableItemsRegistry.read(UserStateTeamViewer.this, "FILTER_ITEMS_USER_STATUS_KEY", macroStateList);
					Set<Integer> chosenMacroStateIds = new HashSet<>();
					for (MacroUserState state : macroStateList) {
						if (state.isChoosed()) {
							chosenMacroStateIds.add(state.getMacroStateId());
						}
					}
					// A user is kept only with a non-empty name and a state that passes
					// isValidState. For example, configuration id 7 maps to a state with macro id
					// 3, which is shown only if 3 was chosen. If no macro state is chosen, nothing
					// is shown.
					for (PlannableUser user : chosenUsers) {
						UserStateInfo info = UserStateUtils.readLastUserState(context, user.getUserId());
						if (info.getUserName() != null && info.getUserName().length() > 0
								&& isValidState(info, allStatesMap, chosenMacroStateIds)) {
							items.add(info);
						}
					}
					UserStateUtils.broadcastToRefresh(context);
					// Sorted by UserStateInfo's own natural ordering after filtering, so the
					// adapter receives an ordered list.
					Collections.sort(items);
				}
			}
			finishLoad();
		}

		// Returns false for a configuration id missing from allStatesMap, for example when the
		// state list failed to load.
		private boolean isValidState(UserStateInfo info, Map<Integer, UserState> statesMap, Set<Integer> macroStateIds) {
			UserState state = statesMap.get(info.getUserStateConfigurationId());
			return state != null && macroStateIds.contains(state.getUserMacroStateId());
		}
	};

	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Created before any button or load is set up, because finalLoadResults and the filter
		// counters read these collections.
		macroStateList = new ArrayList<MacroUserState>();
		allStatesMap = new HashMap<Integer, UserState>();
		items = new ArrayList<UserStateInfo>();

		// The application context is what finalLoadResults passes to readLastUserState and
		// broadcastToRefresh while it runs off the UI thread.
		context = getApplicationContext();
		
		initButtons();
		
		teamStatesListView  = findViewById(R.id.userstates_team_listview);
		teamStatesListView.setLayoutManager(new LinearLayoutManager(this));
		teamStatesListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		// The first load runs as soon as the views exist.
		startAsyncTask();
	}

	private void initButtons() {
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		otherButton = findViewById(R.id.btn_other);

		// The menu button's icon resource id comes from the configured IMyTeamButtonConfigurator
		// service.
		otherButton.setImageDrawable(getResources().getDrawable(ServiceFactory.getInstance().getService(IMyTeamButtonConfigurator.class, this).getMenuButtonId()));

		refreshButton = findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a wait icon and disables the button while a load runs; updateResultsInUi
				// sets the sync icon back and re-enables it.
				refreshButton.setImageResource(R.drawable.ic_popup_wait);
				refreshButton.setEnabled(false);
				startAsyncTask();
			}
		});
		filterButton = findViewById(R.id.btn_filter);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final PopupMenu popup = new PopupMenu(v.getContext(), v);
				popup.inflate(R.menu.user_state_team_viewer_activity_filter_menu);
				final Menu menu = popup.getMenu();
				int companyId = ApplicationPreferences.getInstance().getCompanyId();
				// The status counter passes a null company id, so it reads the same
				// company-independent key that finalLoadResults uses.
				Pair<Integer, Integer> counters = getMenuItemsCount(R.id.user_state_team_viewer_activity_filter_status,
						"FILTER_ITEMS_USER_STATUS_KEY", null);
				// For example, 2 of 5 macro states chosen gives a title such as "<user states>
				// (2/5)".
				String titleStatuses = String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.user_states),
						counters.first, counters.second);
				menu.findItem(R.id.user_state_team_viewer_activity_filter_status).setTitle(titleStatuses);
				counters = getMenuItemsCount(R.id.user_state_team_viewer_activity_filter_task_users,
						"FILTER_ITEMS_TYPE_USER", companyId);
				String titleTaskUsers = String.format(Locale.getDefault(), "%s (%d/%d)", getString(R.string.filter_task_users),
						counters.first, counters.second);
				menu.findItem(R.id.user_state_team_viewer_activity_filter_task_users).setTitle(titleTaskUsers);
				ViewUtils.setForceShowIcon(popup);
				popup.setOnMenuItemClickListener(UserStateTeamViewer.this);
				popup.show();
			}

		});
		findViewById(R.id.btn_group).setOnClickListener(this::onGroupClick);
	}

	/**
	 * Toggles between grouping types 1 and 2. Any other value is left as is but still saved. The
	 * saved value is read back by updateResultsInUi.
	 */
	private void onGroupClick(View view) {
		if (mAdapter != null) {
			int groupingType = mAdapter.getGroupingType();
			switch (groupingType) {
				case 1:
					mAdapter.setGroupingType(2);
					break;
				case 2:
					mAdapter.setGroupingType(1);
					break;
			}
			ChoosableItemsRegistry.writeInt(this, AppPrefs.get().getCompanyId(),
					"FILTER_ITEMS_GROUPING_TYPE_KEY", mAdapter.getGroupingType());
		}
	}

	/**
	 * Получить количество выбранных элементов и общее количество в списке
	 * @param menuItemId Идентификатор элемента меню
	 * @return {количество выбранных, общее количество}
	 */
	private Pair<Integer, Integer> getMenuItemsCount(int menuItemId, String key, Integer companyId) {
		List<IChoosableListItems> list = new ArrayList<>();
		int choosed = 0, allElementsCount = 0;
		// A users query with a null company id, or any other menu id, leaves the list empty and
		// returns (0, 0).
		if (menuItemId == R.id.user_state_team_viewer_activity_filter_task_users) {
			if (companyId != null) {
				List<PlannableUser> plannableUserList = ServiceFactory.getInstance()
						.getService(IPlannableUserManager.class, this)
						.getPlannableUsersForCompany(companyId);
				if (plannableUserList != null) {
					allElementsCount = plannableUserList.size();
					list.addAll(plannableUserList);
				}
			}
		} else if (menuItemId == R.id.user_state_team_viewer_activity_filter_status) {
			// The status total comes from macroStateList as last loaded, so it is 0 until a
			// background load has filled it.
			allElementsCount = macroStateList.size();
			list.addAll(macroStateList);
		}
		// Saved chosen flags are applied only to a non-empty list, using the company-scoped key
		// when a company id is given.
		if (!list.isEmpty()) {
			if (companyId != null) {
				ChoosableItemsRegistry.read(this, companyId, key, list);
			} else {
				ChoosableItemsRegistry.read(this, key, list);
			}
		}
		for (IChoosableListItems item : list) {
			if (item.isChoosed()) {
				choosed++;
			}
		}
		return new Pair<>(choosed, allElementsCount);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		final int companyId = ApplicationPreferences.getInstance().getCompanyId();
		if (id == R.id.user_state_team_viewer_activity_filter_task_users) {
			List<PlannableUser> plannableUserList = ServiceFactory.getInstance()
					.getService(IPlannableUserManager.class, this)
					.getPlannableUsersForCompany(companyId);
			if (plannableUserList != null) {
				// This local list shadows the items field; the shown list is untouched here.
				List<IChoosableListItems> items = new ArrayList<>(plannableUserList);
				ChoosableItemsRegistry.read(this, companyId, "FILTER_ITEMS_TYPE_USER", items);
				List<PlannableUser> usersWasChosen = new ArrayList<>();
				for (IChoosableListItems item1 : items) {
					if (item1.isChoosed()) {
						usersWasChosen.add((PlannableUser) item1);
					}
				}
				// Opens the multi-choice user picker with the currently chosen users preselected
				// from all plannable users of the company.
				new UsersPickerDialog(
						this,
						getString(R.string.filter_task_users),
						new UsersPickerDialog.SelectDevicesDialogListener() {

							@Override
							public void onUserSelected(PlannableUser ... users) {
								List<IChoosableListItems> selectedItems = new ArrayList<>();
								// Only the selected users are written, each marked as chosen. An
								// empty selection saves an empty filter, after which no users are
								// shown.
								if (users != null && users.length > 0) {
									for (PlannableUser user : Arrays.asList(users)) {
										user.setChoosed(true);
										selectedItems.add(user);
									}
								}
								ChoosableItemsRegistry.write(UserStateTeamViewer.this, companyId, "FILTER_ITEMS_TYPE_USER", selectedItems);
								// Every confirmed selection reloads all data, not just the filter.
								startAsyncTask();
							}
						},
						UsersPickerDialog.PickerMode.MULTIPLE_CHOICE,
						usersWasChosen,
						plannableUserList
				).show();
			}
		} else if (id == R.id.user_state_team_viewer_activity_filter_status) {
			// Chosen flags are re-read onto macroStateList so the dialog preselects exactly what
			// is saved.
			ChoosableItemsRegistry.read(this, "FILTER_ITEMS_USER_STATUS_KEY", macroStateList);
			List<MacroUserState> stateList = new ArrayList<>();
			for (MacroUserState userState : macroStateList) {
				if (userState.isChoosed()) {
					stateList.add(userState);
				}
			}
			// A null company id makes the picker save under the company-independent status key.
			showPickerDialog("FILTER_ITEMS_USER_STATUS_KEY", null,
					getString(R.string.user_states), macroStateList, stateList);
		} else {
			// Other menu ids are reported as not handled.
			return false;
		}
		return true;
	}

	/**
	 * T must be both a picker item and a choosable item, so the same objects can be shown in the
	 * dialog and saved to the registry.
	 */
	private <T extends PickerDialogItem & IChoosableListItems> void showPickerDialog(final String key,
	                                                                                 final Integer companyId,
	                                                                                 final String title,
	                                                                                 final List<T> elements,
	                                                                                 List<T> selectedElements) {
		Drawable gradientDrawable = ContextCompat.getDrawable(
				this,
				R.drawable.topbargradient
		);
		new PickerDialog<T>(
				this,
				R.style.PickerDialog,
				gradientDrawable,
				title,
				new PickerDialog.PickerDialogListener<T>() {

					@Override
					public void onItemsSelected(List<T> records) {
						List<IChoosableListItems> selectedElements = new ArrayList<>();
						if (records != null && !records.isEmpty()) {
							for (T element : records) {
								((IChoosableListItems)element).setChoosed(true);
								selectedElements.add((IChoosableListItems) element);
							}
						}
						// Uses the same key scope as the read side: global when companyId is null,
						// otherwise per company.
						if (companyId == null) {
							ChoosableItemsRegistry.write(UserStateTeamViewer.this, key, selectedElements);
						} else {
							ChoosableItemsRegistry.write(UserStateTeamViewer.this, companyId, key, selectedElements);
						}
						startAsyncTask();
					}
				},
				selectedElements,
				elements,
				true
		).show();
	}

	/**
	 * Each call starts a new thread and overwrites loadThread with it.
	 */
	private void startAsyncTask() {
		showProgressDialog();
		loadThread = new Thread(new LoadTeamUserStatesRunnable(this), "loadTeamUserStates");
		loadThread.start();
	}

	/**
	 * Runs on the thread created by startAsyncTask, so the loaders below block only that thread.
	 */
	public void loadTeamUserStates() {
		List<QuatenusResourceGroup> resourceGroupResults = (new QuatenusResourceGroupTicketLoader(ApplicationPreferences.getInstance().getCompanyId())).load(
				getApplicationContext(),
				ApplicationPreferences.getInstance(),
				true,
				true,
				true,
				null
		);
		if (!resourceGroupResults.isEmpty()) {
			resourceGroupList.clear();
			resourceGroupList.addAll(resourceGroupResults);
		}
		List<UserState> userStateResults = (new QuatenusCompanyUserStateTicketLoader(ApplicationPreferences.getInstance().getCompanyId())).load(
				getApplicationContext(),
				ApplicationPreferences.getInstance(),
				true,
				true,
				true,
				null
		);
		ArrayList<MacroUserState> userMacroStateResults = (new QuatenusCompanyMacroUserStateTicketLoader()).load(
				getApplicationContext(),
				ApplicationPreferences.getInstance(),
				true,
				true,
				true,
				null
		);
		// Both maps are reset only when user states came back; otherwise the previous states and
		// macro states stay in use. macroStateList is replaced even if the macro loader returned
		// nothing.
		if (userStateResults.size() > 0) {
			allStatesMap.clear();
			macroStateList.clear();
			macroStateList.addAll(userMacroStateResults);
		}
		for (UserState state : userStateResults) {
			allStatesMap.put(state.getUserStateConfigurationId(), state);
		}
		IUserStateCompanyProvider provider = null;
		try {
			provider = ServiceFactory.getInstance().getService(IUserStateCompanyProvider.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Without the provider no task runs, so finalLoadResults is not started from here.
		if (provider != null) {
			List<Integer> planneableUserIds = provider.getPlanneableUserIds();
			// Receives the plannable user ids together with finalLoadHandler and finalLoadResults.
			UserStateLoadAsyncTask task = new UserStateLoadAsyncTask(context, planneableUserIds, true, finalLoadHandler, finalLoadResults);
			task.execute();
		}
	}

	@Override
	public void updateResultsInUi() {
		// The expanded groups and the grouping type are saved per company; grouping falls back to
		// 1 when nothing is saved.
		int[] groupsExpanded = ChoosableItemsRegistry.readIntArray(this, AppPrefs.get().getCompanyId(),
				"FILTER_ITEMS_EXPANDED_RESOURCE_GROUPS_KEY");
		Integer groupType = ChoosableItemsRegistry.readInt(
				this,
				AppPrefs.get().getCompanyId(),
				"FILTER_ITEMS_GROUPING_TYPE_KEY"
		);
		if (groupType == null) {
			groupType = 1;
		}

		// A new adapter is built on every refresh and given the current items and resource groups.
		mAdapter = new UserStateTeamAdapter(this, groupType, items, resourceGroupList, groupsExpanded);
		teamStatesListView.setAdapter(mAdapter);
		refreshButton.setImageResource(R.drawable.ic_popup_sync);
		refreshButton.setEnabled(true);
	}

	/**
	 * Destroy parent title and make new custom title bar
	 */
	@Override
	protected void buildTitleBar() {
		// The action bar is hidden only when present; the transform's return value is ignored.
		Optional.fromNullable(getSupportActionBar()).transform(input -> {
			input.hide();
			return 0;
		});

		// setStatusBarColor exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(Color.DKGRAY);
		}
		setContentView(getLayoutId());
	}
	
	private class LoadTeamUserStatesRunnable implements Runnable {
		/**
		 * Holds an explicit reference to the activity whose loadTeamUserStates it calls on the
		 * worker thread.
		 */
		private final UserStateTeamViewer activity;
		
		private LoadTeamUserStatesRunnable(UserStateTeamViewer activity) {
			this.activity = activity;
		}
		
		@Override
		public void run() {
			activity.loadTeamUserStates();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.userstate_team_layout;
	}

	@Override
	public String getWindowTitle() {
		// Returns no window title.
		return null;
	}

	@Override
	protected String getActivityTitle() {
		// Returns no activity title.
		return null;
	}

	@Override
	public void onFinish(boolean success, String message) {
	}

	@Override
	public String getEntityDescription() {
		// Describes this screen as the team user states entity.
		return getResources().getString(R.string.msg_dialog_team_user_states);
	}

	@Override
	public LinkedHashSet<QuatenusPermission> getPermissions() {
		// Requires the same permission set as the other team screens in MyTeamPermissions.
		return MyTeamPermissions.get();
	}

	@Override
	public String getIssueToInform() {
		return null;
	}
}
