/*
 * Drives the team app's home screen. It builds the grid of menu entries (tasks, own state, team
 * state, messages, more, and either help or SOS), sends each press to the matching screen and
 * keeps a right-side drawer with preferences, info and exit. On creation it registers the sync
 * account, checks once for a newer app version and fetches the company theme, offering a restart
 * when the remote theme differs from the stored one. Each resume reloads the company, rebuilds the
 * menu, and loads unread high-priority messages off the UI thread to show them in an alert. While
 * the first synchronization after a company setup is below 100 percent, a polling runnable drives
 * a progress bar and showSyncWarning blocks every navigation action.
 */
package com.lorlarel;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.IQuatenusConfigurator;
import com.dornevan.QuatenusBaseApplication;
import com.dornevan.activity.QuatenusMenuActivityV2;
import com.dornevan.asynctask.AsyncTaskUtils;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.callback.OnItemListener;
import com.dornevan.components.taskmanagement.activities.UserChangeStatePendingActivity;
import com.dornevan.components.taskmanagement.adpaters.drawer.DrawerAdapter;
import com.dornevan.components.taskmanagement.isync.SyncUtils;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.components.taskmanagement.managers.PendingUserStatesManager;
import com.dornevan.components.taskmanagement.managers.TaskManager;
import com.dornevan.components.taskmanagement.utils.SynchronizationUtils;
import com.dornevan.dal.QTheme;
import com.dornevan.dal.QuatenusCompany;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.database.contract.QOSDMessageAsync;
import com.dornevan.database.contract.QOSDMessageOperationAsync;
import com.dornevan.database.helper.QOSDMessageAsyncHelper;
import com.dornevan.database.helper.QOSDMessageOperationAsyncHelper;
import com.dornevan.marketquery.MarketQueryResult;
import com.dornevan.marketquery.MarketQueryUtils;
import com.dornevan.marketquery.OnMarketQueryAsyncResult;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.roles.RolesMenuActivity;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.synchronization.QuatenusSyncReporterDialog;
import com.dornevan.system.QuatenusInfo;
import com.dornevan.userstate.contract.IUserChangeState;
import com.dornevan.userstate.dataobj.UserStateInfo;
import com.dornevan.userstate.dataobj.WidgetType;
import com.dornevan.userstate.tasks.UserStateLoadAsyncTask;
import com.dornevan.userstate.utils.UserStateUtils;
import com.dornevan.utils.ApplicationUtils;
import com.dornevan.utils.MessageBox;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusUserConnection;
import com.dornevan.web.workers.ThemeWorker;
import com.ralrivik.ui.async.AsyncMessagesHighPriorityAlert;
import com.ralrivik.ui.async.AsyncMessagesListActivity;
import com.ralrivik.utils.messages.CheckForNewMessages;
import com.ralrivik.workers.QOSDMessageOperationAsyncWorker;
import com.talvovik.QuatenusSos;
import com.lorlarel.activities.MyTeamGeoObjectsMenu;
import com.lorlarel.activities.OtherMenuActivity;
import com.lorlarel.activities.TodoListLauncher;
import com.lorlarel.activities.UserStateTeamViewer;
import com.lorlarel.base.activities.ManageableCompaniesActivity;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.preferences.TeamEditionPreferences;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.lorlarel.dal.QuatenusMyTeamSosInfoLoader;
import com.lorlarel.preferences.Configurator;
import com.bravaren.activity.HelpForCountryActivity;
import com.bravaren.widget.QToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MainMenu extends RolesMenuActivity implements QuatenusSyncReporterDialog.ISyncPerformer, OnMarketQueryAsyncResult {

    /**
     * True only on Honeycomb or later when the screen layout size bits match the extra-large size;
     * set once in onCreate.
     */
    boolean requireDirtyMenuButtonHack;
    protected ImageButton menuButton, otherButton, menuSync;
    private boolean isMenuConfiguration = false;
    private ProgressBar synchronizationProgressBar;
    private DrawerLayout mDrawerLayout;
    /**
     * Kept so onDestroy can cancel the high-priority message load if it is still running.
     */
    private BaseAsyncTask<MainMenu, Pair<MainMenu, List<QOSDMessageAsync>>, OnItemListener<Pair<MainMenu, List<QOSDMessageAsync>>>> mMajorMessagesAsyncTask;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity. The progress runnable and its removal in onDestroy both go through this
     * handler.
     */
    final Handler syncHandler = new Handler();
    /**
     * Polls the dispatcher once a second. Below 100 it updates a visible bar and reschedules
     * itself. At 100 or more it hides the bar and clears the first-time flag, which also ends the
     * blocking done by showSyncWarning. For example, readings of 35, 70 and then 100 give two more
     * posts and then stop.
     */
    Runnable updateTimerThread = new Runnable() {

        public void run() {
            int synchronizationPercentage = MyTeamSynchronizatorDispatcher.getInstance().getSynchronizationPercentage();

            if (synchronizationProgressBar != null && synchronizationProgressBar.getVisibility() == View.VISIBLE)
                synchronizationProgressBar.setProgress(synchronizationPercentage);

            if(synchronizationPercentage < 100){
                syncHandler.postDelayed(this, 1000);
            } else {
                synchronizationProgressBar.setVisibility(View.GONE);
                ManageableCompaniesActivity.setFirstTime(false);
            }
        }
    };

    @Override
    protected void buildTitleBar() {
        // setStatusBarColor exists only from API 21, hence the version gate; older devices keep
        // the default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.DKGRAY);
        }

        setContentView(getLayoutId());
    }

    /**
     * Ids shared by getMenuItems, which tags each QMenuItem with one, and onMenuButtonPressed,
     * which switches on them. A new entry needs a constant and a case in both places.
     */
    private interface MenuConstants {
        int Tasks = 1;
        int UserState = 2;
        int TeamState = 3;
        int Messages = 4;
        int More = 5;
        int Sos = 6;
        int Help = 7;
    }

    /**
     * Returns true after starting the action for each of the seven known ids; any other id falls
     * through the switch and returns false.
     */
    @Override
    public boolean onMenuButtonPressed(QuatenusMenuActivityV2.QMenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getId()) {
            case MenuConstants.Tasks: {
                menuTasks();
                handled = true;
                break;
            }
            case MenuConstants.UserState: {
                menuUserState();
                handled = true;
                break;
            }
            case MenuConstants.TeamState: {
                menuTeamState();
                handled = true;
                break;
            }
            case MenuConstants.Messages: {
                menuMessages();
                handled = true;
                break;
            }
            case MenuConstants.More: {
                menuMore();
                handled = true;
                break;
            }
            case MenuConstants.Sos: {
                menuSos();
                handled = true;
                break;
            }
            case MenuConstants.Help: {
                startActivity(new Intent(this, HelpForCountryActivity.class));
                handled = true;
                break;
            }
        }

        return handled;
    }

    /**
     * Fills the map supplied by the base class and returns it. Tasks, UserState, TeamState, More
     * and Messages are always added, then exactly one of Help or Sos, depending on showHelpMenu.
     */
    @Override
    protected Map<Integer, QuatenusMenuActivityV2.QMenuItem> getMenuItems(Map<Integer, QuatenusMenuActivityV2.QMenuItem> menuItems) {
        Context context = getBaseContext();

        menuItems.put(MenuConstants.Tasks, new QuatenusMenuActivityV2.QMenuItem(context, MenuConstants.Tasks, 1600, R.string.task_list_activity_title, R.drawable.ic_menu_task, this) {

            // Looks up the TaskManager through the service factory on every call. String.valueOf
            // on the ternary gives the count as text when it is positive, for example "3", and an
            // empty string for zero or less.
            @Override
            public String getBadgeText() {
                TaskManager taskManager = ServiceFactory.getInstance().getService(TaskManager.class, QuatenusBaseApplication.get().getApplicationContext()); // Patron Factory
                int pendingCount = taskManager.getPendingCount();
                return String.valueOf(pendingCount > 0 ? pendingCount : "");
            }

            // Tapping the task badge opens the synchronization screen, not the task list.
            @Override
            public View.OnClickListener getOnBadgeClickListener() {
                return new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SynchronizationUtils.startSynchronizationActivity(v.getContext());
                    }
                };
            }
        });

        menuItems.put(MenuConstants.UserState, new QuatenusMenuActivityV2.QMenuItem(context, MenuConstants.UserState, 200030, R.string.my_state, R.drawable.ic_menu_user, this) {

            // Same pattern as the task badge, counting all pending user-state changes held by
            // PendingUserStatesManager.
            @Override
            public String getBadgeText() {
                PendingUserStatesManager pendingUserStatesManager = ServiceFactory.getInstance().getService(PendingUserStatesManager.class, QuatenusBaseApplication.get().getApplicationContext()); // Patron Factory
                int allCount = pendingUserStatesManager.getAllCount();
                return String.valueOf(allCount > 0 ? allCount : "");
            }

            @Override
            public View.OnClickListener getOnBadgeClickListener() {
                // Tapping this badge opens the pending state changes screen from the badge view's
                // context, with FLAG_ACTIVITY_NEW_TASK set.
                return new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), UserChangeStatePendingActivity.class);
                        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    }
                };
            }
        });

        menuItems.put(MenuConstants.TeamState, new QuatenusMenuActivityV2.QMenuItem(context, MenuConstants.TeamState, 200030, R.string.my_team_state, R.drawable.ic_menu_team, this));

        menuItems.put(MenuConstants.More, new QuatenusMenuActivityV2.QMenuItem(context, MenuConstants.More, R.string.generic_more,  R.drawable.ic_baseline_more_horiz_24, this));

        menuItems.put(MenuConstants.Messages, new QuatenusMenuActivityV2.QMenuItem(context, MenuConstants.Messages, 1100, R.string.qosd, R.drawable.ic_menu_qosd, this));

        // Countries that have help content get a Help entry in place of SOS. The extra callback
        // passed to that item runs menuSos whenever QMenuItem invokes it.
        if (showHelpMenu()) {
            menuItems.put(MenuConstants.Help, new QuatenusMenuActivityV2.QMenuItem(context, MenuConstants.Help, R.string.generic_help,  R.drawable.svg_help_outline_white_24dp, this, id -> menuSos()));
        } else {
            menuItems.put(MenuConstants.Sos, new QuatenusMenuActivityV2.QMenuItem(context, MenuConstants.Sos, R.string.sos,  R.drawable.ic_menu_sos, this));
        }

        return menuItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Masks the screen layout with the extra-large size bits. Older releases and smaller
        // screens give false.
        requireDirtyMenuButtonHack = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB?((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0):false;

        SyncUtils.CreateSyncAccount(this,true);

        // The market check repeats on each creation until a success callback stores the flag.
        // Offline starts skip it, so the next launch tries again.
        if(!ApplicationPreferences.getInstance(this).isHasCheckedMarket())
        {
            if(NetworkUtils.isOnline(this))
                MarketQueryUtils.startNewVersionCheck(this, this);
        }

        // The theme fetch needs a network and a selected company, meaning an id above zero. Any
        // earlier run of the worker is cancelled before a new one starts with onWorkFinished as
        // its callback.
        if (NetworkUtils.isOnline(this) && AppPrefs.get().getCompanyId() > 0) {
            ThemeWorker.cancel(this);
            ThemeWorker.start(this, this::onWorkFinished);
        }
    }

    /**
     * Builds a theme for the company and loads it from stored data, giving the local copy that
     * onWorkFinished compares with the fetched one.
     */
    private QTheme getCurrentThemeForCompany(int companyId) {
        QTheme currentTheme = new QTheme(companyId);
        currentTheme.load(getApplicationContext());
        return currentTheme;
    }

    /**
     * Callback from ThemeWorker with the company id and the theme JSON. Nothing happens for an
     * empty string or when QTheme.isValidAndroid() returns false.
     */
    private void onWorkFinished(int remoteCompanyId, String remoteTheme) {
        if (!TextUtils.isEmpty(remoteTheme) && QTheme.isValidAndroid()) {
            QTheme currentTheme = getCurrentThemeForCompany(remoteCompanyId);
            // When fromJsonString returns null and a stored theme exists, isThemeChanged reports a
            // change and Cyanea is reset to its defaults.
            QTheme remoteCurrentTheme = QTheme.fromJsonString(remoteTheme);
            if (remoteCurrentTheme != null)
                remoteCurrentTheme.setCompanyId(remoteCompanyId);

            boolean needReload = false;
            // On a change, an enabled remote theme is applied and saved for the company, while a
            // disabled or missing one resets Cyanea. In every case a restart is then offered.
            if (isThemeChanged(remoteCurrentTheme, currentTheme)) {
                if (remoteCurrentTheme != null && QTheme.isValidAndroid()) {
                    if (remoteCurrentTheme.isEnabled()) {
                        ApplicationUtils.applyCompanyTheme(remoteCurrentTheme);
                        remoteCurrentTheme.save(this);
                    } else {
                        Cyanea.getInstance().reset();
                    }
                } else {
                    Cyanea.getInstance().reset();
                }
                needReload = true;
            }

            // Skipped when the activity is already destroyed. Posting to the main looper keeps
            // creating the dialog on the UI thread, whatever thread delivered the callback.
            if (needReload && !isActivityDestroyed()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this, R.style.dialog_style);
                    builder.setTitle(R.string.my_team);
                    builder.setMessage(R.string.message_change_qtheme);
                    builder.setNegativeButton(R.string.generic_cancel, null);
                    builder.setPositiveButton(R.string.generic_restart, (dialog, which) -> {
                        // Schedule a relaunch of the app shortly after the process exits
                        int pendingIntentId = 456123;
                        // FLAG_CANCEL_CURRENT replaces any earlier relaunch intent with the same
                        // request code, so repeated restarts schedule only one launch.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(MainMenu.this, pendingIntentId,
                                QuatenusBaseApplication.get().getApplicationContext().getPackageManager().getLaunchIntentForPackage(QuatenusBaseApplication.get().getApplicationContext().getPackageName()),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) QuatenusBaseApplication.get().getSystemService(Context.ALARM_SERVICE);
                        // The RTC alarm fires 100 ms later and starts the package's launch intent.
                        // System.exit ends this process first, so the app starts again from
                        // scratch with the saved theme.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                });
            }
        }
    }

    /**
     * Both null means no change, and exactly one null means a change. Otherwise any difference in
     * enabled, company-as-splash, accent colour or primary colour counts. For example, equal flags
     * and primary colours with a different accent gives true.
     */
    private boolean isThemeChanged(QTheme remoteCurrentTheme, QTheme currentTheme) {
        boolean needReload = false;
        if (remoteCurrentTheme == null && currentTheme == null) {
            needReload = false;
        } else if (remoteCurrentTheme == null || currentTheme == null) {
            needReload = true;
        } else if (remoteCurrentTheme != null && currentTheme != null) {
            needReload = !remoteCurrentTheme.isEnabled().equals(currentTheme.isEnabled()) || !remoteCurrentTheme.isCompanyAsSplash().equals(currentTheme.isCompanyAsSplash())
                    || !remoteCurrentTheme.getColorAccent().equals(currentTheme.getColorAccent()) || !remoteCurrentTheme.getColorPrimary().equals(currentTheme.getColorPrimary());
        }

        return needReload;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The company is reloaded on every resume, and the menu adapter is rebuilt in the loader's
        // callback so entries and badges follow the current company.
        new CompanyLoader(getApplicationContext(), loaded -> rebuildMenusAdapter()).execute(this);

        // The query runs through execSimple with this activity as input. The pair carries the
        // activity back so the listener can check whether it is still alive.
        mMajorMessagesAsyncTask = BaseAsyncTask.execSimple(this, menuActivity -> loadUnreadQOSDHighPriorityMessagesAsync(menuActivity), pair -> loadUnreadQOSDHighPriorityMessagesListener(pair));
    }


    /**
     * Inflated with a MenuInflater built on the application context; the super call's return value
     * decides whether the menu is shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = new MenuInflater(getApplication());
        menuInflater.inflate(R.menu.options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // During the first sync every option is refused: the toast appears and false is returned.
        if (showSyncWarning())
            return false;

        if (item.getItemId() == R.id.menu_prefs) {
            configuration(item);
            return true;
        }
        if (item.getItemId() == R.id.menu_exit) {
            // Exit closes the user connection, finishes the activity at once and kills the process
            // one second later through a handler post.
            QuatenusUserConnection.finishConnection(this);
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 1000);
            finish();
            return true;
        }
        if (item.getItemId() == R.id.menu_info) {
            // The info panel lists only this package, with an empty top section and the support
            // contact at the bottom.
            String[] pcks = new String[] {getApplicationContext().getPackageName()};
            QuatenusInfo.showPackagesInfo(findViewById(android.R.id.content), pcks, getTopInfoMap(), getBottomInfoMap() );
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empty ordered map for the top section of the info panel.
     */
    private Map<String, String> getTopInfoMap()
    {
        return new LinkedHashMap<>();
    }

    /**
     * LinkedHashMap keeps insertion order, here a single pair from the support label to the
     * support address.
     */
    private Map<String, String> getBottomInfoMap()
    {
        Map<String, String> sortedInfo = new LinkedHashMap<>();
        sortedInfo.put(getResources().getString(R.string.generic_support), getResources().getString(R.string.support_email));
        return sortedInfo;
    }

    /**
     * The flag must be set before openContextMenu, because the callback that call triggers,
     * onCreateContextMenu, opens the configurator only when the flag is true. The item argument is
     * not read.
     */
    private void configuration(MenuItem item) {
        isMenuConfiguration = true;
        registerForContextMenu(findViewById(R.id.btn_menu1));
        openContextMenu(findViewById(R.id.btn_menu1));
    }

    @Override
    public String getWindowTitle() {
        return getResources().getString(R.string.app_name);
    }

    /**
     * Cancels the message load and removes pending progress polls, so neither of them touches this
     * activity after destruction.
     */
    @Override
    protected void onDestroy() {
        log("MainMenu: onDestroy");
        AsyncTaskUtils.cancel(true, mMajorMessagesAsyncTask);
        syncHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }

    /**
     * Closes the user connection on a new thread, so onStop does not wait for it; the thread is
     * never joined.
     */
    @Override
    protected void onStop() {
        log("MainMenu: onStop");
        Thread finishConnectionThread = new Thread(new Runnable() {

            @Override
            public void run() {
                QuatenusUserConnection.finishConnection(MainMenu.this);
            }
        });
        finishConnectionThread.start();
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshMenu();
    }

    /**
     * Storing the flag first makes later launches skip the check. The dialog goes through
     * runOnUiThread because this callback may arrive off the UI thread.
     */
    @Override
    public void onResultSuccess(MarketQueryResult result) {
        ApplicationPreferences.getInstance(this).setHasCheckedMarket(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MarketQueryUtils.showNewVersionDialog(MainMenu.this, result);
            }
        });
    }

    /**
     * Failures store nothing, so the version check is retried on the next online onCreate.
     */
    @Override
    public void onResultFail(String message) {
        // Omitir error
    }

    @Override
    public boolean showWaitDialog() {
        return false;
    }

    /**
     * Starts the user-state load, wires the sync button and the drawer, and launches the
     * new-message check. The progress bar and its polling start only when
     * ManageableCompaniesActivity reports a first run.
     */
    @Override
    public void initActivity(Bundle extras) {
        executeUSAsyncTask();

        synchronizationProgressBar = (ProgressBar)findViewById(R.id.synchornizationProgressBar);
        if(ManageableCompaniesActivity.isFirstTime()) {
            synchronizationProgressBar.setVisibility(View.VISIBLE);
            // A zero delay runs the first poll on the next loop pass; the runnable reschedules
            // itself after that.
            syncHandler.postDelayed(updateTimerThread, 0);
        }

        otherButton = (ImageButton)findViewById(R.id.btn_other);
        otherButton.setImageDrawable(getResources().getDrawable(R.drawable.myteamlogo));
        menuSync = (ImageButton)findViewById(R.id.btn_sync);
        menuSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SynchronizationUtils.startSynchronizationActivity(MainMenu.this);
            }
        });

        setUpNavigationDrawerMenu();

        CheckForNewMessages mNewMessages = new CheckForNewMessages();
        mNewMessages.execute(this);
    }

    @Override
    public void updateResultsInUi() {
    }

    @Override
    public boolean validatePreferences() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.myteam_menu;
    }

    /**
     * Each menu action from here on first calls showSyncWarning and returns without navigating
     * while the first sync is incomplete.
     */
    private void menuSos() {
        if (showSyncWarning())
            return;

        // Builds a team-specific info loader and hands it, with this activity, to
        // QuatenusSos.panic.
        QuatenusMyTeamSosInfoLoader infoLoader = new QuatenusMyTeamSosInfoLoader();
        new QuatenusSos().panic(this, infoLoader);
    }

    private void menuMessages() {
        if (showSyncWarning())
            return;

        Intent intent = new Intent(this, AsyncMessagesListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the geo objects menu after the same first-sync check.
     */
    private void menuGeoEntities() {
        if (showSyncWarning())
            return;

        Intent intent = new Intent(this, MyTeamGeoObjectsMenu.class);
        startActivity(intent);
    }

    private void menuMore() {
        if (showSyncWarning())
             return;

        Intent intent = new Intent(this, OtherMenuActivity.class);
        startActivity(intent);
    }

    private void menuTasks() {
        if (showSyncWarning())
            return;

        startActivity(TodoListLauncher.getTaskListIntent(this));
    }

    /**
     * Needs a current company with an id above zero, otherwise a toast is shown. The team viewer
     * opens only when that company has user-state access; otherwise the toast names the company
     * through String.format.
     */
    private void menuTeamState() {
        if (showSyncWarning())
            return;

        QuatenusCompany currentCompany = ManeageableCompaniesRegistry.getCurrentCompany(this);

        if (currentCompany == null || currentCompany.getCompanyId() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.no_company_selected), Toast.LENGTH_LONG).show();
            return;
        }

        if (currentCompany.hasAccessToUserStates()) {
            Intent userStateTeamIntent = new Intent(this, UserStateTeamViewer.class);
            startActivity(userStateTeamIntent);
        } else {
            Toast.makeText(this, String.format(getResources().getString(R.string.company_without_access_to_user_states), currentCompany.getCompanyName()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same company and access checks as menuTeamState. On success, the last saved state of the
     * current user is handed to the IUserChangeState service to begin a change.
     */
    private void menuUserState() {
        if (showSyncWarning())
            return;

        QuatenusCompany currentCompany = ManeageableCompaniesRegistry.getCurrentCompany(this);

        if (currentCompany == null || currentCompany.getCompanyId() <= 0) {
            Toast.makeText(this, getResources().getString(R.string.no_company_selected), Toast.LENGTH_LONG).show();
            return;
        }

        if (currentCompany.hasAccessToUserStates()) {
            UserStateInfo lastUserState = UserStateUtils.readLastUserState(this, ApplicationPreferences.getInstance(this).getUserId());
            ServiceFactory.getInstance().getService(IUserChangeState.class, this).onStartUserStateChange(lastUserState, 1);
        } else {
            Toast.makeText(this, String.format(getResources().getString(R.string.company_without_access_to_user_states), currentCompany.getCompanyName()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the configurator only after configuration() has set isMenuConfiguration; otherwise
     * only the base class builds the menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if(isMenuConfiguration)
        {
            Configurator.configurate(this, TeamEditionPreferences.getInstance(this));
        }
    }

    /**
     * Reports every context item as handled by returning true, without acting on it.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        item.getItemId();
        return true;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.my_team);
    }

    /**
     * Sync reporter contract: starts every sync on a new thread and returns at once.
     */
    @Override
    public void performSync() {

        Thread syncThread = new Thread(new Runnable() {

            @Override
            public void run() {
                SyncUtils.startAllSyncsNow();
            }
        });

        syncThread.start();
    }

    /**
     * Step count for the sync reporter dialog, taken from SynchronizationUtils.
     */
    @Override
    public int getSteps() {

        return SynchronizationUtils.SYNC_STEPS;
    }

    /**
     * Back asks for confirmation instead of leaving at once. The activity finishes only when the
     * dialog reports button index 0.
     */
    @Override
    public void onBackPressed() {
        log("onBackPressed");
        MessageBox.msgBoxYesNo(MainMenu.this, getResources().getString(R.string.my_team), getResources().getString(R.string.really_want_exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    finish();
                }
            }
        });
    }

    /**
     * Blocks only while the first-time flag is set and the dispatcher reports less than 100
     * percent. For example, a first run at 40 percent shows the toast and returns true; at 100
     * percent, or on later runs, it returns false.
     */
    protected boolean showSyncWarning(){
        if(ManageableCompaniesActivity.isFirstTime() && MyTeamSynchronizatorDispatcher.getInstance().getSynchronizationPercentage() < 100){
            QToast.makeQText(getBaseContext(),getResources().getString(R.string.first_time_sync), Toast.LENGTH_LONG).show();
            return true;
        }
        else
            return false;
    }

    /**
     * The drawer opens from the right with a transparent scrim. Each tap on the menu button
     * rebuilds the list before toggling the drawer.
     */
    protected void setUpNavigationDrawerMenu() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        ImageButton menuButton = (ImageButton)findViewById(R.id.btn_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadNavigationDrawerMenu();
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
    }

    /**
     * Positions 0, 1 and 2 in the click switch follow the order of itemListOptions and of the icon
     * array passed to DrawerAdapter, so all three must change together. Returns the entry count,
     * which is 3.
     */
    protected int loadNavigationDrawerMenu(){
        String[] itemListOptions = {getResources().getString(R.string.generic_preferences),
                getResources().getString(R.string.menu_info),
                getResources().getString(R.string.generic_exit)};
        ListView listView = this.findViewById(R.id.right_drawer);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        ServiceFactory.getInstance().getService(IQuatenusConfigurator.class, this).configApplication(MainMenu.this);
                        break;
                    case 1:
                        String[] pcks = new String[]{getApplicationContext().getPackageName()};
                        QuatenusInfo.showPackagesInfo(findViewById(android.R.id.content), pcks, getTopInfoMap(), getBottomInfoMap());
                        break;
                    case 2:
                        // Unlike the options-menu exit, this only finishes the activity and leaves
                        // the connection and the process alone.
                        finish();
                        break;
                }
                // The drawer closes after any selection, including positions outside the switch.
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }
        });

        listView.setAdapter( new DrawerAdapter(this, R.layout.nav_drawer_item, itemListOptions,
            new int[]{R.drawable.ic_menu_preferences, R.drawable.ic_menu_info, R.drawable.ic_menu_exit}));

        return itemListOptions.length;

    }

    /**
     * Loads the state of the current user by passing a one-element id list and the 4x1 widget type
     * to UserStateLoadAsyncTask; the method is synchronized on this activity.
     */
    private synchronized void executeUSAsyncTask() {
        log("executeAsyncTask: started");

        List<Integer> params = new ArrayList<>();
        params.add(ApplicationPreferences.getInstance(this).getUserId());

        UserStateLoadAsyncTask task = new UserStateLoadAsyncTask(this, params, false, WidgetType.Widget4x1);
        task.execute();

        log("executeAsyncTask: finished");
    }

    /**
     * Shows nothing when the pair or either of its parts is null, when the activity was destroyed
     * in the meantime, or when the list is empty.
     */
    private void loadUnreadQOSDHighPriorityMessagesListener(Pair<MainMenu, List<QOSDMessageAsync>> pair) {
        if (pair == null || pair.first == null || pair.second == null || pair.first.isActivityDestroyed() ||
                pair.second.isEmpty())
            return;

        // Per-message callback. It builds a read operation with code "R" and calls the helper's
        // delete with the message id and the "R" and "U" codes before adding that operation. It
        // then stamps the read date on the local message and starts the operation worker.
        new AsyncMessagesHighPriorityAlert(pair.first, R.style.AppThemeLightDialog, pair.second, (context, message) -> {
            String operation = "R";
            QOSDMessageOperationAsync msgOperation = new QOSDMessageOperationAsync(operation, message);
            QOSDMessageOperationAsyncHelper.delete(message.getMessageId(), true, operation, "U");
            QOSDMessageOperationAsyncHelper.add(msgOperation, true);

            // Formats the date in short style and the time in medium style, using the default
            // locale and time zone.
            message.setReadDate(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(System.currentTimeMillis()));
            QOSDMessageAsyncHelper.add(message, true);

            QOSDMessageOperationAsyncWorker.start();

            return false;
        }).show();
    }

    /**
     * Runs as the background part of execSimple and pairs the activity with all unread
     * high-priority messages.
     */
    private Pair<MainMenu, List<QOSDMessageAsync>> loadUnreadQOSDHighPriorityMessagesAsync(MainMenu menuActivity) {
        return new Pair<>(menuActivity, QOSDMessageAsyncHelper.getAllUnreadHighPriority());
    }

    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        return MyTeamPermissions.get();
    }

    /**
     * Maps the company's two-letter country code to a help entry; any code that maps to Unknown
     * makes the menu show SOS instead of Help.
     */
    private boolean showHelpMenu() {
        String countryIso3166Alpha2Code = AppPrefs.get().getCompanyCountryIso3166Alpha2Code();
        HelpForCountryActivity.AvailableHelpForCountries helpForCountry =  HelpForCountryActivity.AvailableHelpForCountries.by(countryIso3166Alpha2Code);
        return helpForCountry != HelpForCountryActivity.AvailableHelpForCountries.Unknown;
    }

    @Override
    public boolean needInternetAccess() {
        return false;
    }

    @Override
    public String getEntityDescription() {
        return "";
    }


}
