/*
 * Shows a picker dialog in which the user chooses one or several PlannableUser entries, narrowed
 * by team membership, a name search and a locked/unlocked filter, and hands the result to a
 * listener when OK is pressed. One RecyclerView and one toolbar are shared by two views: the users
 * list and a teams list. Switching between them swaps the adapter and clears and re-inflates the
 * toolbar menu. Selection state lives in mSelectedUsers and mSelectedTeams on the dialog, and the
 * adapters and view holders read and write those lists directly. refreshFilteredList rebuilds the
 * visible users from the selected teams, the query and the lock filter, and show() must be called
 * to display the dialog.
 */
package com.dornevan.components.taskmanagement.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.asynctask.DownloadUserImageTask;
import com.dornevan.components.taskmanagement.R;
import com.dornevan.components.taskmanagement.dos.PlannableUser;
import com.dornevan.components.taskmanagement.managers.QuatenusResourceGroupManager;
import com.dornevan.dal.QuatenusResourceGroup;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.ConcurrentUtils;
import com.dornevan.utils.DeviceUtils;
import com.dornevan.utils.QCollectionUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Every toolbar menu click in both the users view and the teams view is routed to onMenuItemClick
 * through this listener interface.
 */
public class UsersPickerDialog implements Toolbar.OnMenuItemClickListener {
	private final String mDialogTitle;
	private final List<QuatenusResourceGroup> mAllTeams;
	private final List<QuatenusResourceGroup> mSelectedTeams;
	private final List<PlannableUser> mSelectedUsers;
	private final List<PlannableUser> mAllUsers;
	private final PickerMode mPickerMode;
	/**
	 * While true, SearchView callbacks leave mSearchQuery and the list unchanged, so the query
	 * survives the teams view and can be restored by inflateUsersMenu; it is set true on entering
	 * teams and reset to false on each users-menu inflation.
	 */
	private boolean ignoreSearch;
	private MenuItem mSearchViewItem;
	private MenuItem mUsersSelectAllMenu;
	private MenuItem mTeamsSelectAllMenu;
	private MenuItem mActiveUsersAll;
	private MenuItem mActiveUsersUnlocked;
	private MenuItem mActiveUsersLocked;
	private SearchView mSearchView;
	private String mSearchQuery;
	/**
	 * Tri-state lock filter: null shows every user, false only users whose isLocked() is false,
	 * true only locked users; it starts at false.
	 */
	private Boolean isUserLockedFilter;
	private final AlertDialog mDialog;
	private final RecyclerView mRecyclerView;
	private final UsersAdapter mUsersAdapter;
	private final TeamsAdapter mTeamsAdapter;
	private final Toolbar mToolbar;

	/**
	 * The selected and all-users lists are copied into the dialog's own lists, so later changes
	 * here do not touch the caller's lists; null or empty inputs simply leave them empty.
	 */
	public UsersPickerDialog(final Activity activity, final String dialogTitle, final SelectDevicesDialogListener listener,
	                         final PickerMode pickerMode, final List<PlannableUser> selectedUsers, final List<PlannableUser> allUsers) {
		this.mDialogTitle = dialogTitle;
		this.mAllTeams = new ArrayList<>();
		this.mSelectedTeams = new ArrayList<>();
		this.mSelectedUsers = new ArrayList<>();
		this.mSearchQuery = null;
		this.mPickerMode = pickerMode;
		this.isUserLockedFilter = false;

		// In SINGLE_CHOICE only the first given user is kept as preselected, e.g. three passed
		// users leave just the first.
		if (selectedUsers != null && !selectedUsers.isEmpty())
			if (this.mPickerMode == PickerMode.MULTIPLE_CHOICE)
				this.mSelectedUsers.addAll(selectedUsers);
			else
				this.mSelectedUsers.add(selectedUsers.get(0));

		this.mAllUsers = new ArrayList<>();
		if (allUsers != null && !allUsers.isEmpty())
			this.mAllUsers.addAll(allUsers);

		// Teams are loaded synchronously for the company id from ApplicationPreferences, before
		// any view is built.
		this.mAllTeams.addAll(ServiceFactory.getInstance()
				.getService(QuatenusResourceGroupManager.class, activity.getApplicationContext())
				.getAllFromCompanies(new int[]{ApplicationPreferences.getInstance().getCompanyId()}));

		final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(activity, R.style.AddTaskResourceDialog));
		final View view = inflater.inflate(R.layout.dialog_add_task_resource, null, false);
		this.mToolbar = view.findViewById(R.id.dialog_add_task_resource_toolbar);
		this.mToolbar.setOnMenuItemClickListener(this);
		// Enabling auto-measure lets the RecyclerView size itself to its rows inside the dialog's
		// wrapping layout.
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity) {
			public boolean isAutoMeasureEnabled() {
				return true;
			}
		};

		// Stable ids come from each adapter's getItemId, the team id or the user id respectively.
		this.mTeamsAdapter = new TeamsAdapter(this, inflater, this.mAllTeams);
		this.mTeamsAdapter.setHasStableIds(true);
		this.mUsersAdapter = new UsersAdapter(this, inflater, this.mAllUsers);
		this.mUsersAdapter.setHasStableIds(true);

		this.mRecyclerView = view.findViewById(R.id.dialog_add_task_resource_recycler);
		this.mRecyclerView.setLayoutManager(linearLayoutManager);
		this.mRecyclerView.setHasFixedSize(true);
		this.mRecyclerView.setAdapter(this.mUsersAdapter);

		// The title and menu are set up only after the users adapter is attached, because
		// updateDialogTitle chooses its text by checking which adapter is current.
		this.updateDialogTitle();
		this.inflateUsersMenu();

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AddTaskResourceDialog));
		builder.setView(view);
		builder.setCancelable(true);
		builder.setNegativeButton(android.R.string.cancel, null);
		// In SINGLE_CHOICE the listener fires only once a user is selected; in MULTIPLE_CHOICE it
		// fires even with an empty array.
		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
			if (this.mPickerMode == PickerMode.MULTIPLE_CHOICE || !this.mSelectedUsers.isEmpty())
				listener.onUserSelected(this.mSelectedUsers.toArray(new PlannableUser[this.mSelectedUsers.size()]));
		});
		this.mDialog = builder.create();
		// Needed because UsersAdapter was filled with every user; this applies the initial lock
		// filter (false), so at first only unlocked users are listed.
		this.refreshFilteredList();
	}

	private void inflateTeamsMenu() {
		this.mToolbar.inflateMenu(R.menu.add_task_resource_menu_teams);
		this.mTeamsSelectAllMenu = this.mToolbar.getMenu().findItem(R.id.action_dialog_add_task_resource_teams_all);
		this.updateTeamsSelectAllButton();
	}

	/**
	 * Counts are against the full lists, not the filtered rows: 3 selected out of 10 users gives
	 * "Title (3/10)". In SINGLE_CHOICE the plain title is used.
	 */
	private void updateDialogTitle() {
		final String title;
		if (this.mRecyclerView.getAdapter() == this.mUsersAdapter) {
			if (this.mPickerMode == PickerMode.SINGLE_CHOICE) {
				title = this.mDialogTitle;
			} else
				title = String.format(Locale.getDefault(), "%s (%d/%d)", this.mDialogTitle, this.mSelectedUsers.size(), this.mAllUsers.size());
		} else
			title = String.format(Locale.getDefault(), "%s (%d/%d)", QuatenusBaseApplication.get().getApplicationContext().getString(R.string.teams), this.mSelectedTeams.size(), this.mAllTeams.size());

		this.mToolbar.setTitle(title);
	}

	private void updateTeamsSelectAllButton() {
		// Compares sizes only; with 4 teams and 4 selected, the checked icon is shown.
		final boolean isAllSelected = this.mAllTeams.size() == this.mSelectedTeams.size();
		this.mTeamsSelectAllMenu.setIcon(ContextCompat.getDrawable(this.mToolbar.getContext(),
				isAllSelected ? R.drawable.ic_check_box_white_36dp : R.drawable.ic_check_box_outline_blank_white_36dp));

		this.updateDialogTitle();
	}

	private void updateUsersSelectAllButton() {
		// Depends on UsersAdapter.isAllSelected, which only checks the currently visible users.
		this.mUsersSelectAllMenu.setIcon(ContextCompat.getDrawable(this.mToolbar.getContext(),
				this.mUsersAdapter.isAllSelected() ? R.drawable.ic_check_box_white_36dp : R.drawable.ic_check_box_outline_blank_white_36dp));

		this.updateDialogTitle();
	}

	/**
	 * Runs at construction and again on returning from the teams view, after the menu has been
	 * cleared, so every item reference and listener is re-fetched from the fresh menu.
	 */
	private void inflateUsersMenu() {
		this.mToolbar.inflateMenu(R.menu.add_task_resource_menu);
		this.ignoreSearch = false;
		this.mActiveUsersAll = this.mToolbar.getMenu().findItem(R.id.action_dialog_add_task_resource_active_all);
		this.mActiveUsersUnlocked = this.mToolbar.getMenu().findItem(R.id.action_dialog_add_task_resource_active_unlocked);
		this.mActiveUsersLocked = this.mToolbar.getMenu().findItem(R.id.action_dialog_add_task_resource_active_locked);
		// Exactly one of the three lock-filter items is visible, showing the current filter state;
		// clicking it moves to the next state.
		this.mActiveUsersAll.setVisible(this.isUserLockedFilter == null);
		this.mActiveUsersUnlocked.setVisible(Boolean.FALSE.equals(this.isUserLockedFilter));
		this.mActiveUsersLocked.setVisible(Boolean.TRUE.equals(this.isUserLockedFilter));
		this.mSearchViewItem = this.mToolbar.getMenu().findItem(R.id.action_dialog_add_task_resource_search);
		//noinspection ConstantConditions
		this.mSearchView = (SearchView) this.mSearchViewItem.getActionView();
		this.mUsersSelectAllMenu = this.mToolbar.getMenu().findItem(R.id.action_dialog_add_task_resource_all);
		// The users select-all toggle exists only in MULTIPLE_CHOICE.
		this.mUsersSelectAllMenu.setVisible(this.mPickerMode == PickerMode.MULTIPLE_CHOICE);

		// Closing the search clears the query and refreshes the list. Returning false keeps the
		// SearchView's default close behaviour.
		this.mSearchView.setOnCloseListener(() -> {
			if (!UsersPickerDialog.this.ignoreSearch) {
				UsersPickerDialog.this.mSearchQuery = null;
				UsersPickerDialog.this.refreshFilteredList();
			}

			return false;
		});

		this.mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(final String query) {
				DeviceUtils.hideKeyboard(UsersPickerDialog.this.mSearchView.getContext());
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				if (!UsersPickerDialog.this.ignoreSearch) {
					UsersPickerDialog.this.mSearchQuery = newText;
					UsersPickerDialog.this.refreshFilteredList();
				}

				return true;
			}
		});

		// A saved query is restored through a posted Runnable, so it runs after the current call
		// returns. setQuery with submit triggers onQueryTextChange, which stores the query again
		// and refreshes the list.
		if (!TextUtils.isEmpty(this.mSearchQuery)) {
			(new Handler()).post(new Runnable() {
				@Override
				public void run() {
					final String query = UsersPickerDialog.this.mSearchQuery;
					UsersPickerDialog.this.mSearchViewItem.expandActionView();
					UsersPickerDialog.this.mSearchView.setQuery(query, true);
				}
			});
		}

		this.updateUsersSelectAllButton();
	}

	/**
	 * SINGLE_CHOICE replaces the selection and reveals the OK button that show() hid. Clicking the
	 * already-selected user does nothing. MULTIPLE_CHOICE toggles membership and updates the
	 * select-all icon and title count.
	 */
	private void setCurrentUser(final PlannableUser user) {
		switch (this.mPickerMode) {
			case SINGLE_CHOICE:
				if (!this.mSelectedUsers.contains(user)) {
					this.mSelectedUsers.clear();
					this.mSelectedUsers.add(user);
					this.mUsersAdapter.notifyDataSetChanged();
					this.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);
				}

				break;
			case MULTIPLE_CHOICE:
				if (this.mSelectedUsers.contains(user))
					this.mSelectedUsers.remove(user);
				else
					this.mSelectedUsers.add(user);

				this.mUsersAdapter.notifyDataSetChanged();
				this.updateUsersSelectAllButton();
				break;
		}
	}

	/**
	 * Repeated calls while showing do nothing. AlertDialog buttons exist only after show(), so
	 * button visibility is adjusted here and not in the constructor.
	 */
	public void show() {
		if (!this.mDialog.isShowing()) {
			this.mDialog.show();

			// OK starts hidden in single mode and is revealed by setCurrentUser once a user is
			// picked.
			if (this.mPickerMode == PickerMode.SINGLE_CHOICE)
				this.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);

			final Window window = this.mDialog.getWindow();
			if (window != null) {
				// Clearing these flags lets the toolbar SearchView bring up the soft keyboard;
				// adjust-resize shrinks the dialog above the keyboard.
				window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
		}
	}

	/**
	 * The team filter is the union of user ids from all selected teams; an empty set means no team
	 * filter. The name match is a case-insensitive substring check in the default locale. Both
	 * feed the lock filter last.
	 */
	private void refreshFilteredList() {
		final Set<Integer> usersListFromTeams = new HashSet<>();
		for (final QuatenusResourceGroup resourceGroup : this.mSelectedTeams)
			usersListFromTeams.addAll(resourceGroup.getUsers());

		// Selected teams with no users would leave the set empty and switch the team filter off.
		// Adding -1 keeps the filter active, so no user matches unless its id is -1.
		if (usersListFromTeams.isEmpty() && !this.mSelectedTeams.isEmpty())
			usersListFromTeams.add(-1);

		final List<PlannableUser> newFilteredList = new ArrayList<>();
		if (TextUtils.isEmpty(this.mSearchQuery)) {
			if (usersListFromTeams.isEmpty()) {
				newFilteredList.addAll(this.mAllUsers);
			} else
				for (final PlannableUser user : this.mAllUsers)
					if (usersListFromTeams.contains(user.getUserId()))
						newFilteredList.add(user);
		} else
			for (final PlannableUser user : this.mAllUsers)
				if (user.getName().toLowerCase(Locale.getDefault()).contains(this.mSearchQuery.toLowerCase(Locale.getDefault())) &&
						(usersListFromTeams.isEmpty() || usersListFromTeams.contains(user.getUserId())))
					newFilteredList.add(user);

		// Example: filter false and users A (locked) and B (unlocked) gives [B]; the Boolean is
		// unboxed for the == comparison with isLocked().
		final List<PlannableUser> usersToShow = !newFilteredList.isEmpty() && this.isUserLockedFilter != null ?
				QCollectionUtils.filter(newFilteredList, object -> object.isLocked() == UsersPickerDialog.this.isUserLockedFilter)
				: newFilteredList;
		this.mUsersAdapter.updateUsers(usersToShow);
		this.mUsersAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true only for the teams item; the other handled items fall through to false after
	 * updating state.
	 */
	@Override
	public boolean onMenuItemClick(final MenuItem item) {

		if (item.getItemId() == R.id.action_dialog_add_task_resource_teams) {
			// Both dialog buttons are hidden while in the teams view, so the user must leave it by
			// the toolbar back arrow, which restores them.
			this.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.GONE);
			this.mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
			this.ignoreSearch = true;
			this.mToolbar.getMenu().clear();
			this.inflateTeamsMenu();
			this.mRecyclerView.setAdapter(this.mTeamsAdapter);
			this.updateDialogTitle();
			this.mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
			this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The user list is refreshed on return because team selections may have
					// changed; toggling teams does not refresh users by itself.
					UsersPickerDialog.this.mRecyclerView.setAdapter(UsersPickerDialog.this.mUsersAdapter);
					UsersPickerDialog.this.refreshFilteredList();
					UsersPickerDialog.this.updateDialogTitle();
					//noinspection ConstantConditions
					UsersPickerDialog.this.mToolbar.setNavigationIcon(null);
					UsersPickerDialog.this.mToolbar.getMenu().clear();
					UsersPickerDialog.this.inflateUsersMenu();

					// OK is shown again unless the mode is single choice with nothing selected
					// yet.
					if (!UsersPickerDialog.this.mSelectedUsers.isEmpty() || UsersPickerDialog.this.mPickerMode != PickerMode.SINGLE_CHOICE)
						UsersPickerDialog.this.mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setVisibility(View.VISIBLE);

					UsersPickerDialog.this.mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
					UsersPickerDialog.this.updateUsersSelectAllButton();
				}
			});
			return true;
		} else if (item.getItemId() == R.id.action_dialog_add_task_resource_teams_all) {
			// Toggle: if every team was selected, all are cleared; otherwise all are selected.
			final boolean allSelected = this.mAllTeams.size() == this.mSelectedTeams.size();
			this.mSelectedTeams.clear();

			if (!allSelected) {
				this.mSelectedTeams.addAll(this.mAllTeams);
			}

			this.updateTeamsSelectAllButton();
			this.mTeamsAdapter.notifyDataSetChanged();
		} else if (item.getItemId() == R.id.action_dialog_add_task_resource_all) {
			// Select-all and deselect-all act only on the currently visible users, so users hidden
			// by the filters keep their selection.
			if (this.mUsersAdapter.isAllSelected()) {
				this.mUsersAdapter.deselectAll();
			} else
				this.mUsersAdapter.selectAll();

			this.updateUsersSelectAllButton();
		} else if (item.getItemId() == R.id.action_dialog_add_task_resource_active_all
				|| item.getItemId() == R.id.action_dialog_add_task_resource_active_unlocked
				|| item.getItemId() == R.id.action_dialog_add_task_resource_active_locked) {
			// Cycles the lock filter and immediately reapplies all filters.
			this.userLockedFilterNext();
			this.refreshFilteredList();
		}

		return false;
	}

	/**
	 * All three items are hidden first, then only the one for the new state is shown; this matches
	 * the visibility rule in inflateUsersMenu.
	 */
	private void userLockedFilterNext() {
		this.mActiveUsersUnlocked.setVisible(false);
		this.mActiveUsersAll.setVisible(false);
		this.mActiveUsersLocked.setVisible(false);

		// NULL -> FALSE -> TRUE -> NULL
		if (this.isUserLockedFilter == null) {
			this.isUserLockedFilter = false;
			this.mActiveUsersUnlocked.setVisible(true);
		} else if (this.isUserLockedFilter) {
			this.isUserLockedFilter = null;
			this.mActiveUsersAll.setVisible(true);
		} else {
			this.isUserLockedFilter = true;
			this.mActiveUsersLocked.setVisible(true);
		}
	}

	public enum PickerMode {
		SINGLE_CHOICE, MULTIPLE_CHOICE
	}

	public interface SelectDevicesDialogListener {
		void onUserSelected(PlannableUser... users);
	}

	/**
	 * Binds one team row; the row click toggles the team in the dialog's mSelectedTeams and
	 * updates the check box, title and select-all icon.
	 */
	class TeamsViewHolder extends RecyclerView.ViewHolder {
		final CheckBox mCheckBox;
		final TextView mTextView;

		TeamsViewHolder(final View itemView) {
			super(itemView);
			this.mCheckBox = itemView.findViewById(R.id.dialog_add_task_resource_row_teams_checkbox);
			this.mTextView = itemView.findViewById(R.id.dialog_add_task_resource_row_team_name);
		}

		void populate(final QuatenusResourceGroup resourceGroup, final UsersPickerDialog usersPickerDialog) {
			this.mTextView.setText(resourceGroup.getName());
			this.mTextView.setTextColor(Color.BLACK);
			this.mCheckBox.setChecked(usersPickerDialog.mSelectedTeams.contains(resourceGroup));

			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (usersPickerDialog.mSelectedTeams.contains(resourceGroup))
						usersPickerDialog.mSelectedTeams.remove(resourceGroup);
					else
						usersPickerDialog.mSelectedTeams.add(resourceGroup);

					TeamsViewHolder.this.mCheckBox.setChecked(usersPickerDialog.mSelectedTeams.contains(resourceGroup));
					usersPickerDialog.updateTeamsSelectAllButton();
				}
			});
		}
	}

	/**
	 * mTeams is the dialog's mAllTeams list itself, not a copy.
	 */
	class TeamsAdapter extends RecyclerView.Adapter<TeamsViewHolder> {
		private final List<QuatenusResourceGroup> mTeams;
		private final LayoutInflater mLayoutInflater;
		private final UsersPickerDialog usersPickerDialog;

		TeamsAdapter(final UsersPickerDialog usersPickerDialog, final LayoutInflater layoutInflater, final List<QuatenusResourceGroup> teams) {
			this.usersPickerDialog = usersPickerDialog;
			this.mLayoutInflater = layoutInflater;
			this.mTeams = teams;
		}

		@NonNull
		@Override
		public TeamsViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
			final View itemView = this.mLayoutInflater.inflate(R.layout.dialog_add_task_resource_row_teams, parent, false);
			return new TeamsViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(@NonNull final TeamsViewHolder holder, final int position) {
			holder.populate(this.mTeams.get(position), this.usersPickerDialog);
		}

		@Override
		public int getItemCount() {
			return this.mTeams.size();
		}

		@Override
		public long getItemId(final int position) {
			return this.mTeams.get(position).getId();
		}
	}

	/**
	 * Remembers which user the row shows, so rebinding the same user keeps the current image and
	 * does not start another download.
	 */
	class UsersViewHolder extends RecyclerView.ViewHolder implements DownloadUserImageTask.Wrapper {
		private final RadioButton mRadioButton;
		private final CheckBox mCheckBox;
		private final TextView mTextView;
		private final ImageView mImageView;

		private DownloadUserImageTask userImageTask;
		private int userId;

		UsersViewHolder(final View itemView) {
			super(itemView);
			this.mRadioButton = itemView.findViewById(R.id.dialog_add_task_resource_row_radio);
			this.mCheckBox = itemView.findViewById(R.id.dialog_add_task_resource_row_checkbox);
			this.mTextView = itemView.findViewById(R.id.dialog_add_task_resource_row_name);
			this.mImageView = itemView.findViewById(R.id.dialog_add_task_resource_row_image);

			this.userImageTask = null;
			// -1 marks "no user bound", so the first populate starts a download for any real user
			// id.
			this.userId = -1;
		}

		void populate(@NonNull final PlannableUser user, final UsersPickerDialog usersPickerDialog, final Executor executor) {
			final int oldUserId = this.userId;
			this.userId = user.getUserId();

			// The row was recycled for a different user: the old image is cleared and any pending
			// download is cancelled before a new one starts on the shared executor.
			if (this.userId != oldUserId) {
				this.mImageView.setImageDrawable(null);

				if (this.userImageTask != null) {
					this.userImageTask.cancel(false);
					this.userImageTask = null;
				}

				this.userImageTask = new DownloadUserImageTask(this.itemView.getContext(), this.mImageView, this.userId, this, true);
				this.userImageTask.executeOnExecutor(executor);
			}

			this.mTextView.setText(user.getName());
			this.mTextView.setTextColor(Color.BLACK);
			// Both controls get the same checked state; only the one matching the picker mode is
			// visible.
			this.mRadioButton.setChecked(usersPickerDialog.mSelectedUsers.contains(user));
			this.mRadioButton.setVisibility(usersPickerDialog.mPickerMode == PickerMode.SINGLE_CHOICE ? View.VISIBLE : View.GONE);
			this.mCheckBox.setChecked(usersPickerDialog.mSelectedUsers.contains(user));
			this.mCheckBox.setVisibility(usersPickerDialog.mPickerMode == PickerMode.MULTIPLE_CHOICE ? View.VISIBLE : View.GONE);

			this.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					usersPickerDialog.setCurrentUser(user);
				}
			});
		}

		@Override
		public int getUserId() {
			return this.userId;
		}
	}

	/**
	 * Keeps its own list of visible users, separate from the dialog's mAllUsers. One executor from
	 * ConcurrentUtils serves every row's image downloads.
	 */
	class UsersAdapter extends RecyclerView.Adapter<UsersViewHolder> {
		private final List<PlannableUser> mUsers;
		private final LayoutInflater mLayoutInflater;
		private final Executor mExecutor;
		private final UsersPickerDialog usersPickerDialog;

		UsersAdapter(final UsersPickerDialog usersPickerDialog, final LayoutInflater layoutInflater, final List<PlannableUser> users) {
			this.usersPickerDialog = usersPickerDialog;
			this.mLayoutInflater = layoutInflater;
			this.mUsers = new ArrayList<>();
			this.mExecutor = ConcurrentUtils.getHalfAvailableProcessorsExecutorDiscardOldestPolicy();

			this.updateUsers(users);
		}

		/**
		 * Replaces the contents in place. Callers such as refreshFilteredList may notify again,
		 * which only causes an extra rebind.
		 */
		void updateUsers(final List<PlannableUser> users) {
			this.mUsers.clear();
			this.mUsers.addAll(users);
			this.notifyDataSetChanged();
		}

		@NonNull
		@Override
		public UsersViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
			final View itemView = this.mLayoutInflater.inflate(R.layout.dialog_add_task_resource_row, parent, false);
			return new UsersViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(@NonNull final UsersViewHolder holder, final int position) {
			holder.populate(this.mUsers.get(position), this.usersPickerDialog, this.mExecutor);
		}

		@Override
		public int getItemCount() {
			return this.mUsers.size();
		}

		@Override
		public long getItemId(final int position) {
			return this.mUsers.get(position).getUserId();
		}

		/**
		 * Checks the visible users only. An empty visible list yields true, so the select-all icon
		 * then shows as checked.
		 */
		boolean isAllSelected() {
			boolean result = true;

			for (final PlannableUser user : this.mUsers) {
				result = this.usersPickerDialog.mSelectedUsers.contains(user);
				if (!result)
					break;
			}

			return result;
		}

		/**
		 * Adds only visible users not already selected, so no duplicates enter mSelectedUsers.
		 */
		void selectAll() {
			for (final PlannableUser user : this.mUsers)
				if (!this.usersPickerDialog.mSelectedUsers.contains(user))
					this.usersPickerDialog.mSelectedUsers.add(user);

			this.notifyDataSetChanged();
		}

		/**
		 * Removes only the visible users; selections of users hidden by the filters stay in place.
		 */
		void deselectAll() {
			for (final PlannableUser user : this.mUsers)
				if (this.usersPickerDialog.mSelectedUsers.contains(user))
					this.usersPickerDialog.mSelectedUsers.remove(user);

			this.notifyDataSetChanged();
		}
	}
}
