/*
 * Sets up a screen in a fixed order and then loads its data behind a wait dialog. onCreate reads
 * the extras, preferences and meta properties, pushes the title and builds the title bar. It then
 * either asks for permissions or goes straight to performActivityInitialization, which checks the
 * network, calls initActivity and opens the dialog. finishLoad, reached through finalLoadHandler,
 * closes the dialog and calls updateResultsInUi unless loadThread was interrupted. The web-service
 * callbacks share securityIssue, which is set, read and cleared through the listener methods.
 */
package com.dornevan.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.R;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.utils.TitleStack;
import com.dornevan.web.QuatenusWSUtils;

/**
 * Base activity of the application screens: it checks preferences, permissions and the network
 * before initActivity runs, offers a blocking progress dialog for loads made on loadThread, and
 * receives the web-service callbacks.
 */
public abstract class QuatenusActivity extends QuatenusRootActivity implements QuatenusWSUtils.onWebServiceResult {

    /**
     * While this is false, log discards every message; setting it to true sends them to Log.d
     * under LOG_TAG.
     */
    private static final boolean DBG = false;

    private static final String LOG_TAG = "QuatenusActivity";

    /**
     * At most one dialog is tracked, because showProgressDialog dismisses the current one before
     * replacing it.
     */
    protected ProgressDialog dialog = null;
    protected ApplicationPreferences pref = null;
    protected Bundle extras;
    /**
     * Null and empty both count as no issue in hasIssueToInform.
     */
    protected String securityIssue;

    protected IApplicationMetaProperties applicationMetaProperties;

    /**
     * Built during field initialisation, so it is tied to the looper of the thread creating the
     * activity, and posts to it run on that thread.
     */
    protected final Handler finalLoadHandler = new Handler();
    /**
     * Read by finishLoad and the back-key handler; while it is null, back only dismisses the
     * dialog and there is no load to interrupt.
     */
    protected Thread loadThread = null;

    /**
     * Posted to finalLoadHandler by the load thread, so finishLoad runs on the UI thread.
     */
    protected final Runnable finalLoadResults = new Runnable() {
        @Override
        public void run() {
            finishLoad();
        }
    };

    protected abstract String getActivityTitle();

    public abstract String getEntityDescription();

    public abstract String getWindowTitle();

    public abstract void initActivity(Bundle savedInstanceState);

    public abstract void updateResultsInUi();

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("QuatenusActivity:OnCreate");
        super.onCreate(savedInstanceState);

        // Null when the starting intent carries no extras, so subclasses must check before reading
        // it.
        extras = getIntent().getExtras();
        pref = ApplicationPreferences.getInstance(this);
        applicationMetaProperties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);

        // Pushed here and popped in onDestroy.
        TitleStack.push(getActivityTitle());
        buildTitleBar();

        // When the preferences are invalid the screen closes before permissions or initialisation,
        // and onDestroy still pops the title pushed above.
        if (validatePreferences()) {
            if (!pref.isValid(this, false)) {
                finish();
                return;
            }
        }

        // When permissions have to be asked for, initialisation continues in permissionsGranted.
        if (!checkPermissions(savedInstanceState)) {
            performActivityInitialization(savedInstanceState);
        }
    }

    public boolean needInternetAccess() {
        return true;
    }

    public boolean validatePreferences() {
        return true;
    }

    public boolean showWaitDialog() {
        return true;
    }

    /**
     * Whether a touch outside the progress dialog dismisses it.
     */
    protected boolean isProgressDialogCanceledOnTouchOutside() {
        return true;
    }

    protected boolean finishActivityOnThreadStop() {
        return true;
    }

    public void performActivityInitialization(Bundle savedInstanceState) {
        // A screen that overrides needInternetAccess to return false skips this check and
        // initialises offline.
        if (needInternetAccess()) {
            if (!NetworkUtils.isOnline(this)) {
                Toast.makeText(this, R.string.exception_no_internet_connection, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        // finishLoad only runs through a post, so it runs after this method returns, even for a
        // fast load, and finds the dialog already open.
        initActivity(savedInstanceState);
        if (showWaitDialog()) {
            beginProgressDialog(getEntityDescription());
        }
    }

    @Override
    protected void permissionsGranted(Bundle savedInstanceState) {
        performActivityInitialization(savedInstanceState);
    }

    /**
     * Sets the content view and the window title.
     */
    protected void buildTitleBar() {
        setContentView(getLayoutId());
        String title = getWindowTitle();
        if (title != null) {
            setTitle(title);
        }
    }

    /**
     * Runs through finalLoadResults. An interrupted load thread (back in the wait dialog) closes
     * the activity instead of updating the UI.
     */
    protected void finishLoad() {
        // The check comes before the dialog is touched, so a load abandoned with back never
        // reaches updateResultsInUi.
        if (loadThread != null && loadThread.isInterrupted()) {
            finish();
            return;
        }

        if (showWaitDialog()) {
            stopProgressDialog();
        }

        this.updateResultsInUi();
    }

    public void beginProgressDialog(String entity) {
        // If msg_load were "Loading", entity "vehicles" and msg_wait "Please wait", the text would
        // be "Loading vehicles. Please wait...".
        showProgressDialog(String.format("%s %s. %s...", getString(R.string.msg_load), entity, getString(R.string.msg_wait)));
    }

    public void beginProgressDialogWithoutLoadingText(String message) {
        showProgressDialog(String.format("%s. %s...", message, getString(R.string.msg_wait)));
    }

    private void showProgressDialog(String message) {
        stopProgressDialog();
        // Empty title and indeterminate progress; the dialog is not cancelable through this call,
        // so back is handled only by the key listener below.
        dialog = ProgressDialog.show(this, "", message, true);
        dialog.setCanceledOnTouchOutside(isProgressDialogCanceledOnTouchOutside());
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Back interrupts a running load, dismisses the dialog and, by default, finishes
                // the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (loadThread != null && loadThread.isAlive()) {
                        loadThread.interrupt();
                    }
                    dialogInterface.dismiss();
                    if (finishActivityOnThreadStop()) {
                        finish();
                    }
                }
                // Returning false leaves the key to the dialog's default handling as well, so back
                // still works after the steps above.
                return false;
            }
        });
    }

    /**
     * Closes the progress dialog, if one is showing.
     */
    public void finishProgressDialog() {
        stopProgressDialog();
    }

    protected void stopProgressDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The window may already be gone.
        }
    }

    protected static void log(String msg) {
        if (DBG) {
            Log.d(LOG_TAG, msg);
        }
    }

    @Override
    public void onError(final String errorMessage) {
        // Callbacks may arrive on a worker thread, and a Toast must be shown from the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(QuatenusActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onInformationReport(String message) {
    }

    @Override
    public void onFinish(boolean success, String message) {
    }

    @Override
    public void secureConnectStarted() {
    }

    @Override
    public void secureConnectFinished() {
    }

    @Override
    public boolean hasIssueToInform() {
        // For example, "" gives false and "certificate changed" gives true.
        return securityIssue != null && securityIssue.length() > 0;
    }

    @Override
    public String getIssueToInform() {
        return securityIssue;
    }

    @Override
    public void informSecurityIssue(String issue) {
        this.securityIssue = issue;
    }

    @Override
    public void clearListener() {
        securityIssue = null;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away; the pop calls getActivityTitle
        // again, so it must return the same text it returned in onCreate.
        stopProgressDialog();
        super.onDestroy();
        TitleStack.pop(getActivityTitle());
    }
}
