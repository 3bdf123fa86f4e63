/*
 * Manages the shared sync account and the sync settings of each authority through ContentResolver,
 * for sync adapters whose account type matches a hard-coded value. CreateSyncAccount adds the
 * account when none of that type exists, then reconciles each adapter: an authority with a
 * frequency in SyncConstants.SYNC_FREQUENCY is turned on with periodic sync, and one without a
 * frequency is turned off. The TriggerRefresh overloads request immediate syncs, and the is-active
 * and is-pending helpers query the platform. Last-sync times come either from the hidden platform
 * sync status, read by reflection, or from the sync log database.
 */
package com.dornevan.components.taskmanagement.isync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.components.taskmanagement.isync.accounts.GenericAccountService;
import com.dornevan.components.taskmanagement.managers.MyTeamSynchronizatorDispatcher;
import com.dornevan.database.helper.LicensingHelper;
import com.dornevan.dblog.QMXDBLog;
import com.dornevan.sync.SyncLogHelper;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.lorlarel.base.preferences.TeamEditionPreferences;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Utils for the synchronization process
 */
public class SyncUtils {
    private static final String LOG_TAG = "SyncUtils";
    private static final boolean DBG = false;
    private static final String PREF_SETUP_COMPLETE = "setup_complete";


    /**
     * Create an entry for this application in the system account list, if it isn't already there.
     *
     * @param context Context
     */
    public static boolean CreateSyncAccount(final Context context, final boolean triggerSync) {
        // This account is used for the reconciliation below even when an account of the type
        // already existed and nothing was added.
        final Account newAccount = GenericAccountService.GetAccount();
        boolean newAccountCreated = false;
        final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType("com.lorlarel");
        try {
            // An account is added only when the account manager holds none of this type. initSyncs
            // then runs only if addAccountExplicitly reports success.
            if(accounts.length == 0) {
                if (DBG) {
                    log("it is new account");
                }

                newAccountCreated = accountManager.addAccountExplicitly(newAccount, null, null);
                if (newAccountCreated) {
                    if (DBG) {
                        log("addAccountExplicitly has executed correctly");
                    }

                    initSyncs(context, newAccount, triggerSync);
                }
            }
        }catch (SecurityException se) {
            LogUtils.printException(se);
        }


        // Starts empty so that the loop simply does nothing if getSyncAdapterTypes throws.
        SyncAdapterType[] adapterTypes = new SyncAdapterType[0];
        try {
            adapterTypes = ContentResolver.getSyncAdapterTypes();
        } catch (RuntimeException e) {
            LogUtils.printException(e, false);
        }
        try {
            for (SyncAdapterType syncAdapter : adapterTypes) {
                if (syncAdapter.accountType.equals("com.lorlarel")) {
                    if (DBG) {
                        log("Adapter name: " + syncAdapter.authority);
                    }

                    // Authorities not set to sync automatically and with a configured frequency
                    // are set up; those already automatic but with no configured frequency are
                    // turned off.
                    if (!ContentResolver.getSyncAutomatically(newAccount, syncAdapter.authority)) {
                        if (DBG) {
                            log("initSync has been called");
                        }
                        if (SyncConstants.SYNC_FREQUENCY.get(syncAdapter.authority) != null) {
                            initSync(context, newAccount, syncAdapter.authority, triggerSync);
                        }
                    }else if(SyncConstants.SYNC_FREQUENCY.get(syncAdapter.authority) == null){
                        if (DBG) {
                            log("removeSync has been called");
                        }
                        removeSync(newAccount, syncAdapter.authority);
                    }
                } else {
                    log("No adapter name for: " + syncAdapter.authority);
                }
            }
        }catch (Exception e){
        }
        // True only when this call added the account. It is false for an existing account even if
        // the loop changed its sync settings.
        return newAccountCreated;
    }

    /**
     * Applies three steps in order: mark syncable, enable automatic sync, then add the periodic
     * sync at the configured frequency. Any exception is swallowed, so a failure partway leaves
     * the earlier steps applied and skips the refresh.
     */
    protected static void initSync(Context context,  Account newAccount,  String authority, boolean triggerSync) {
        try {
            ContentResolver.setIsSyncable(newAccount, authority, 1);
            ContentResolver.setSyncAutomatically(newAccount, authority, true);
            ContentResolver.addPeriodicSync(newAccount, authority, new Bundle(), SyncConstants.SYNC_FREQUENCY.get(authority));
            if(triggerSync) {
                TriggerRefresh(authority);
            }
        }catch (Exception e){
        }
    }

    /**
     * Undoes initSync in reverse order: drops the periodic sync, disables automatic sync, then
     * marks the authority not syncable. Errors are swallowed.
     */
    private static void removeSync(Account newAccount, String authority) {
        try {
            ContentResolver.removePeriodicSync(newAccount, authority, new Bundle());
            ContentResolver.setSyncAutomatically(newAccount, authority, false);
            ContentResolver.setIsSyncable(newAccount, authority, 0);
        }catch (Exception e){
        }
    }

    /**
     * Unlike the loop in CreateSyncAccount, this sets up every adapter of the account type whether
     * or not it has a configured frequency. The try wraps the whole loop, so one failure stops the
     * remaining adapters.
     */
    public static void initSyncs(Context context, Account newAccount, boolean triggerSync){
        try {
            /*
                * Retrieve list of syncable data types. Then turn on the Sync
                * Provider for this application, set the syncable flag
                * (non-0),
                * and set the periodic sync frequency configured for the authority.
                */
            for (SyncAdapterType syncAdapter : ContentResolver.getSyncAdapterTypes()) {
                if (syncAdapter.accountType.equals("com.lorlarel")) {
                    if (DBG) {
                        log("Adapter name: " + syncAdapter.authority);
                    }

                    initSync(context, newAccount, syncAdapter.authority, triggerSync);
                }else {
                    log("No adapter name for: " + syncAdapter.authority);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Runs the same reconciliation as CreateSyncAccount, but authorities that get set up always
     * get an immediate refresh, using the application context. There is no try here, so an
     * exception reaches the caller.
     */
    private static void changeSyncTimes(Account newAccount) {
        for (SyncAdapterType syncAdapter : ContentResolver.getSyncAdapterTypes()) {
            if (syncAdapter.accountType.equals("com.lorlarel")) {
                if(DBG) {
                    log("changeSyncTimes Adapter name: " + syncAdapter.authority);
                }
                if (!ContentResolver.getSyncAutomatically(newAccount, syncAdapter.authority)) {
                    if (DBG) {
                        log("changeSyncTimes has been called");
                    }

                    if (SyncConstants.SYNC_FREQUENCY.get(syncAdapter.authority) != null) {
                        initSync(QuatenusBaseApplication.get(), newAccount, syncAdapter.authority, true);
                    }
                }else if(SyncConstants.SYNC_FREQUENCY.get(syncAdapter.authority) == null){
                    if (DBG) {
                        log("removeSync has been called");
                    }
                    removeSync(newAccount, syncAdapter.authority);
                }
            } else {
                log("NO Adapter name: " + syncAdapter.authority);
            }
        }
    }

    /**
     * Check if there is a sync adapter that's pending or active for the account
     * @return whether there is an adapter
     */
    public static boolean isAnySyncAdapterActiveOrPending() {
        // Returns on the first matching authority that is active or pending. The log line is
        // reached only when none is.
        Account account = GenericAccountService.GetAccount();
        for (SyncAdapterType syncAdapter : ContentResolver.getSyncAdapterTypes()) {
            if (syncAdapter.accountType.equals("com.lorlarel")) {
                if (ContentResolver.isSyncActive(account, syncAdapter.authority)
                        || ContentResolver.isSyncPending(account, syncAdapter.authority)) {
                    return true;
                }
            }
        }
        SyncLog.logi("SyncAdapterUtils", "no adapter active nor pending");
        return false;
    }


    /**
     * Initialize automatic sync frequency for each authority
     * @param newAccount account to initialize
     */
    private static void initSyncs(Account newAccount){

        for (SyncAdapterType syncAdapter : ContentResolver.getSyncAdapterTypes()) {
            if (syncAdapter.accountType.equals("com.lorlarel")) {
                ContentResolver.setIsSyncable(newAccount, syncAdapter.authority, 1);
                ContentResolver.setSyncAutomatically(newAccount, syncAdapter.authority, true);
                ContentResolver.addPeriodicSync(newAccount, syncAdapter.authority, new Bundle(), SyncConstants.SYNC_FREQUENCY.get(syncAdapter.authority));
                TriggerRefresh(syncAdapter.authority);
            }
        }
    }


    /**
     * Requests an immediate sync of every authority of the account type
     */
    public static void startAllSyncsNow() {
        // Each TriggerRefresh also turns automatic sync and the syncable flag on, so this
        // re-enables authorities that the user switched off in the list.
        for (SyncAdapterType syncAdapter : ContentResolver.getSyncAdapterTypes()) {
            if (syncAdapter.accountType.equals("com.lorlarel")) {
                TriggerRefresh(syncAdapter.authority);
            }
        }
    }


    /**
     * Requests syncs only for the authorities that changeSyncTimes newly sets up; authorities
     * already syncing automatically get no immediate request.
     */
    public static void TriggerAllRefresh(){
        Account account = GenericAccountService.GetAccount();
        changeSyncTimes(account);
    }

    /**
     * Each element is a single String, so Java resolves the inner call to the single-String
     * overload rather than recursing into this one.
     */
    public static void TriggerRefresh(final String ... authorities) {
        for(String authority : authorities){
            TriggerRefresh(authority);
        }
    }

    /**
     * The MANUAL and EXPEDITED extras ask for an immediate run. Because automatic sync and
     * syncable are set to 1 first, a refresh re-enables an authority the user switched off.
     */
    public static void TriggerRefresh(final String authority) {
        log("TriggerRefresh: start");
        Bundle b = new Bundle();
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        ContentResolver.setSyncAutomatically(GenericAccountService.GetAccount(), authority, true);
        ContentResolver.setIsSyncable(GenericAccountService.GetAccount(), authority, 1);
        ContentResolver.requestSync(GenericAccountService.GetAccount(), authority, b);
        log("TriggerRefresh: finish");
    }

    /**
     * The request is posted to the main looper and sent after timeMillis, so this returns before
     * any sync is requested. It uses an empty bundle and leaves the syncable flags untouched.
     */
    public static void TriggerRefreshDelayed(final String authority, final int timeMillis) {
        log("TriggerRefresh: start");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable(){
            @Override
            public void run() {
                Bundle b = new Bundle();
                ContentResolver.requestSync(GenericAccountService.GetAccount(), authority, b);
            }
        }, timeMillis);
        log("TriggerRefresh: finsih");
    }


    /**
     * Reloads the licensing data before requesting a sync of each row's authority; the result is
     * true in every case.
     */
    public static boolean TriggerRefresh(List<SyncListRowAdapterData> adapters) {
        LicensingHelper.reload(QuatenusBaseApplication.get().getApplicationContext());
        for(SyncListRowAdapterData adapter: adapters){
            TriggerRefresh(adapter.getAuthority());
        }
        return true;
    }

    /**
     * Calls the hidden ContentResolver.getSyncStatus by reflection and reads lastSuccessTime from
     * the returned SyncStatusInfo. The result stays 0 when the account is null, the result is not
     * a SyncStatusInfo, or any caught exception occurs.
     */
    public static long getLasySyncTimeMillis(final String authority) {
        long result = 0;
        try {
            Method m = ContentResolver.class.getMethod("getSyncStatus", Account.class, String.class);
            Account a = GenericAccountService.GetAccount();
            if (a != null) {
                Object o = m.invoke(null, a, authority);
                Class<?> c = Class.forName("android.content.SyncStatusInfo");
                if(c.isInstance(o)) {
                    Field f = c.getField("lastSuccessTime");
                    result = f.getLong(o);
                }
            }
            return result;
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            Log.d("InvocationTargetException", e.getMessage() + e.getCause().getMessage());
        } catch (IllegalArgumentException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch(NullPointerException npe){

        }
        return result;
    }

    /**
     * Formats in the default time zone with a US-locale pattern. A result of 0 gives the epoch
     * start, for example 01/01/1970 00:00:00 in UTC, not an empty string.
     */
    public static String getLasySyncTimeFormatted(final String authority, String format) {
        final long get = getLasySyncTimeMillis(authority);

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(get);
        return sdf.format(calendar.getTime());
    }

    public static String getLasySyncTimeFormatted(final String authority) {
        return getLasySyncTimeFormatted(authority, "dd/MM/yyyy HH:mm:ss");
    }


    /**
     * Writes to the shared account; the return value is true regardless of the outcome.
     */
    public static boolean setSyncable(final String authority, int syncable) {
        ContentResolver.setIsSyncable(GenericAccountService.GetAccount(), authority, syncable );
        return true;
    }

    /**
     * Returns the platform value for the shared account: positive means syncable, 0 not syncable,
     * and negative unknown.
     */
    public static int isSyncable(final String authority) {
        return ContentResolver.getIsSyncable(GenericAccountService.GetAccount(),authority);
    }



    /**
     * With no arguments the loop never runs, and the result is false.
     */
    public static boolean isAnySyncActive(final String ... authorities) {
        final Account account = GenericAccountService.GetAccount();
        for(String authority : authorities){
            if (ContentResolver.isSyncActive(account, authority)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The OR-assign plus break stops at the first active authority; an empty list gives false.
     */
    public static boolean isAnySyncActive(final List<SyncListRowAdapterData> list) {
        boolean result = false;
        Account account = GenericAccountService.GetAccount();
        for(SyncListRowAdapterData adap : list) {
            result |= ContentResolver.isSyncActive(account, adap.getAuthority());
            if(result){
                break;
            }
        }
        return result;
    }

    /**
     * Same early stop as isAnySyncActive, checking pending requests instead.
     */
    public static boolean isAnySyncPending(final List<SyncListRowAdapterData> list) {
        boolean result = false;
        Account account = GenericAccountService.GetAccount();
        for(SyncListRowAdapterData adap : list) {
            result |= ContentResolver.isSyncPending(account, adap.getAuthority());
            if(result){
                break;
            }
        }
        return result;
    }

    /**
     * Same reflective lookup as getLasySyncTimeMillis, returning 0 in the same cases.
     */
    public static long getLastSyncTimeMillis(final String authority) {
        long result = 0;
        try {
            Method m = ContentResolver.class.getMethod("getSyncStatus", Account.class, String.class);
            Account a = GenericAccountService.GetAccount();
            if (a != null) {
                Object o = m.invoke(null, a, authority);
                Class<?> c = Class.forName("android.content.SyncStatusInfo");
                if(c.isInstance(o)) {
                    Field f = c.getField("lastSuccessTime");
                    result = f.getLong(o);
                }
            }
            return result;
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            Log.d("InvocationTargetException", e.getMessage() + e.getCause().getMessage());
        } catch (IllegalArgumentException e) {
        } catch (ClassNotFoundException e) {
        } catch (NoSuchFieldException e) {
        } catch(NullPointerException npe){

        }
        return result;
    }

    /**
     * Takes the epoch from the sync log database rather than the platform status, and dereferences
     * the log without a null check, so the caller must ensure a log exists. An epoch of 0 formats
     * as the epoch start.
     */
    public static String getLastSyncTimeFormatted(Context context, final String table, String format) {
        com.dornevan.sync.SyncLog slog = SyncLogHelper.getLastSyncLog(context, table);
        final long get = slog.getEpoch();

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(get);
        return sdf.format(calendar.getTime());
    }

    public static String getLastSyncTimeFormatted(Context context, final String table) {
        return getLastSyncTimeFormatted(context, table, "dd/MM/yyyy HH:mm:ss");
    }


    /**
     * DBG is a compile-time false, so every message routed here, including the unguarded calls in
     * the else branches, prints nothing.
     */
    private static void log(String log) {
        if(DBG)Log.d(LOG_TAG, log);
    }

    /**
     * Determines whether syncing is allowed on the current connection
     * @param ctx
     * @return true unless on mobile data while sync services are restricted to Wi-Fi
     */
    public static boolean canSync(final Context ctx){
        // Example: on mobile data with the Wi-Fi-only preference set, both terms are false, so the
        // result is false. On Wi-Fi, or with the preference off, the result is true.
        return !NetworkUtils.isConnectedMobile(ctx) || !TeamEditionPreferences.getInstance(ctx).isSyncServicesOnlyWifi();
    }

    public static void cleanAndSync() {
        // The dispatcher is reset before the syncs are requested, so the new runs start from the
        // reset state.
        MyTeamSynchronizatorDispatcher.getInstance().reset();
        SyncUtils.startAllSyncsNow();
    }

    /**
     * Shows the log of a module
     *
     * @param authority actual module
     */
    public static void ShowModuleLog(final Context ctx, final String authority){
        // Opens the log view of the module for the given authority; the adapter's information icon
        // calls this.
        new QMXDBLog(ctx, authority).showModule();
    }
}
