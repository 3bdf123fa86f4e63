/*
 * Base activity that sets up a custom title bar and checks preferences, permissions and
 * connectivity before it hands startup to initActivity in a subclass. It also drives a load flow
 * with a wait dialog. onCreate pushes the title onto TitleStack, and onDestroy pops it. The
 * Runnable finalLoadResults, run through finalLoadHandler, calls finishLoad. finishLoad closes the
 * wait dialog, refreshes the key icon and calls updateResultsInUi, unless loadThread was
 * interrupted. The key icon follows the same rule in several callbacks: it is visible only while
 * hasSecureConnection() is true.
 */
package com.elsatix.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.IContextApplicationMetaProperties;
import com.dornevan.activity.QuatenusRootActivity;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.utils.TitleStack;
import com.dornevan.web.QuatenusWSUtils;
import com.elsatix.R;
import com.elsatix.page.PageIndicator;

public abstract class QuatenusFragmentActivity extends QuatenusRootActivity implements QuatenusWSUtils.onWebServiceResult {


    /**
     * With DBG false, log never writes to Logcat.
     */
    private static final boolean DBG = false;

    private static final String LOG_TAG = "QuatenusFragmentActivity";
    protected ImageView homeIcon;
    protected ImageView keyIcon;
    public ViewPager mPager;
    public PageIndicator mIndicator;
    protected ProgressDialog dialog = null;
    protected TextView titleView;
    protected String securityIssue;
    protected ApplicationPreferences pref = null;

    protected ProgressBar titleProgressBar;

    protected IApplicationMetaProperties applicationMetaProperties;

    public boolean save() {
        return true;
    }

    protected Bundle extras;

    public boolean validate() {
        return true;
    }

    public boolean fillData() {
        return true;
    }

    /**
     * Returning false from an override makes onBackPressed ignore the back press.
     */
    public boolean closeOnBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        if (closeOnBack()) {
            super.onBackPressed();
        }
    }

    protected abstract String getActivityTitle();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("QuatenusFragmentActivity:OnCreate");
        super.onCreate(savedInstanceState);

        // extras is null when the launching intent carries no extras.
        extras = getIntent().getExtras();


        pref = ApplicationPreferences.getInstance(this);

        // The title is pushed before buildTitleBar because buildTitleBar reads
        // TitleStack.getCurrentTitle(). In the other order, the title bar would show the previous
        // activity's title.
        TitleStack.push(getActivityTitle());
        buildTitleBar();

        // pref.isValid is consulted only when validatePreferences() is true. An invalid result
        // finishes the activity before permissions or initialization are handled.
        if (validatePreferences()) {
            if (!pref.isValid(this, false)) {
                finish();
                return;
            }
        }

        // When checkPermissions returns true, initialization is not done here; permissionsGranted
        // performs it later.
        if (!checkPermissions(savedInstanceState)) {
            performActivityInitialization(savedInstanceState);
        }

        log("QuatenusFragmentActivity:OnCreate:finish");

    }


    public boolean needInternetAccess() {
        return true;
    }

    //to override

    public boolean validatePreferences() {
        return true;
    }

    public void performActivityInitialization(Bundle savedInstanceState) {

        // An offline device gets a toast and the activity finishes before initActivity runs. This
        // happens only when needInternetAccess() is true.
        if (needInternetAccess()) {
            if (!NetworkUtils.isOnline(this)) {
                Toast.makeText(this, R.string.exception_no_internet_connection, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        // The wait dialog is created after initActivity returns. finalLoadResults, posted to
        // finalLoadHandler, runs later on the main thread, so by then dialog is set.
        initActivity(savedInstanceState);
        if (showWaitDialog()) {
            beginProgressDialog(getEntityDescription());
        }

    }

    /**
     * Calls initActivity directly, skipping the connectivity check and wait dialog that
     * performActivityInitialization adds.
     */
    protected void permissionsGranted(Bundle savedInstanceState) {
        initActivity(savedInstanceState);
    }


    public abstract String getEntityDescription();

    public abstract String getWindowTitle();

    public abstract void initActivity(Bundle savedInstanceState);

    public abstract void updateResultsInUi();

    public boolean showWaitDialog() {
        return true;
    }

    public abstract int getLayoutId();

    /**
     * requestWindowFeature must come before setContentView, and setFeatureInt after it. Calling
     * requestWindowFeature after the content is set throws.
     */
    protected void buildTitleBar() {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(getLayoutId());

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.windowtitle);


        TextView titleView = (TextView) findViewById(R.id.quatenustitleview);

        titleView.setTextColor(getResources().getColor(R.color.quatenusTitleTextColor));
        titleView.setText(TitleStack.getCurrentTitle());



        titleProgressBar = (ProgressBar) findViewById(R.id.titleProgressBar);



        homeIcon = (ImageView) findViewById(R.id.quatenushomelicon);
        homeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP returns to an existing home activity in the task and
                // finishes the activities above it. The title stack is cleared to match.
                Intent intent = new Intent(QuatenusFragmentActivity.this, applicationMetaProperties.getHomeClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                TitleStack.clear();
                startActivity(intent);

            }
        });

        keyIcon = (ImageView) findViewById(R.id.quatenuskeyicon);
        if (ApplicationPreferences.getInstance(this).hasSecureConnection()) {
            keyIcon.setVisibility(View.VISIBLE);
        } else {
            keyIcon.setVisibility(View.GONE);
        }

        keyIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Handling of the key click is delegated to the service that ServiceFactory
                // registers for IContextApplicationMetaProperties.
                ServiceFactory.getInstance()
                        .getService(IContextApplicationMetaProperties.class, QuatenusFragmentActivity.this)
                        .onSecureKeyClick(QuatenusFragmentActivity.this);

            }
        });

    }

    /**
     * Only re-shows a dialog that a begin method already created; with dialog null, it does
     * nothing.
     */
    public void showProgressDialog() {

        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @SuppressWarnings("unused")
    protected void stopProgressDialog2() {
        try {
            dialogFragment.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * Any exception from dismiss is ignored, including the one thrown when dialog is null.
     */
    protected void stopProgressDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {

        }
    }

    protected static void log(String msg) {
        if (DBG) {
            Log.d(LOG_TAG, msg);
        }

    }

    /**
     * Runs through finalLoadResults. If the back key in the wait dialog has interrupted
     * loadThread, the activity finishes without showing results. isInterrupted only reads the flag
     * and does not clear it.
     */
    protected void finishLoad() {


        if (DBG) {
            log("QuatenusFragmentActivity.Finishload");
        }
        if (loadThread.isInterrupted()) {
            finish();
            return;
        }

        if (showWaitDialog()) {
            stopProgressDialog();
        }

        // Refreshes the key icon, because the load may have changed the secure-connection state.
        secureConnectStarted();
        this.updateResultsInUi();


    }

    public void alterProgressDialog(String title) {
        // For a title "Orders", the message becomes the msg_load text, then "Orders.", then the
        // msg_wait text followed by "...".
        dialog.setMessage(String.format("%s %s. %s...", getString(R.string.msg_load), title, getString(R.string.msg_wait)));
    }

    public void alterProgressDialogWithoutTile(String title) {
        // Same format without the msg_load prefix: "Orders" gives "Orders" followed by the
        // msg_wait text and "...".
        dialog.setMessage(String.format("%s %s...", title, getString(R.string.msg_wait)));
    }

    public void beginProgressDialog(String entity) {

        // The final true makes the dialog indeterminate. The message uses the same format as
        // alterProgressDialog.
        dialog = ProgressDialog.show(this, "", String.format("%s %s. %s...", getString(R.string.msg_load), entity, getString(R.string.msg_wait)),
                true);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @SuppressWarnings("null")
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Back stops the load: it interrupts a live loadThread, dismisses the dialog and,
                // by default, finishes the activity. Returning false leaves the key event
                // unconsumed.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (loadThread != null && loadThread.isAlive()) {
                        loadThread.interrupt();
                    }
                    dialog.dismiss();
                    if (finishActivityOnThreadStop()) {
                        finish();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Override to return false when the activity should stay open after the user cancels a load.
     */
    protected boolean finishActivityOnThreadStop() {
        return true;
    }

    public void beginProgressDialogWithMessage(String message) {

        // No key listener is installed, so back here does not interrupt loadThread.
        dialog = ProgressDialog.show(this, "", message, true);

    }

    ProgressDialogFragment dialogFragment;

    public void beginProgressDialog2(String entity) {

        // The retained ProgressDialogFragment survives configuration changes, unlike the dialog
        // field. It is closed through stopProgressDialog2, not stopProgressDialog.
        dialogFragment = ProgressDialogFragment.newInstance(entity);
        dialogFragment.show(getSupportFragmentManager(), "");
    }


    private PowerManager pm = null;

    private PowerManager.WakeLock wl = null;

    /**
     * Creates the full wake lock without acquiring it. startWakeLock and stopWakeLock need this
     * call first, because wl starts null.
     */
    protected void disableScreenSaver() {

        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "_QUATENUS_WAKE_LOCK_TAG");
    }

    protected void stopWakeLock() {
        wl.release();
    }

    protected void startWakeLock() {
        wl.acquire();
    }

    @Override
    public void onError(final String errorMessage) {

        // runOnUiThread lets a caller on any thread show the toast; on the UI thread, the toast is
        // shown at once.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(QuatenusFragmentActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public void onInformationReport(String title) {
    }

    protected final Handler finalLoadHandler = new Handler();
    protected Thread loadThread = null;

    protected final Runnable finalLoadResults = new Runnable() {
        @Override
        public void run() {
            finishLoad();
        }
    };

    @Override
    public boolean hasIssueToInform() {
        // True only for a non-null, non-empty issue; an empty string gives false.
        if (securityIssue != null) {
            if (securityIssue.length() > 0) {
                return true;
            }
        }
        return false;
    }

    public void clearListener() {

    }

    public void informSecurityIssue(String error) {
        this.securityIssue = error;
    }

    @Override
    public void secureConnectStarted() {

        // The null check covers calls made before buildTitleBar has assigned keyIcon.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (keyIcon != null) {
                    if (ApplicationPreferences.getInstance(QuatenusFragmentActivity.this).hasSecureConnection()) {
                        keyIcon.setVisibility(View.VISIBLE);
                    } else {
                        keyIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void secureConnectFinished() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (keyIcon != null) {

                    // Same visibility rule as secureConnectStarted. In addition, a toast announces
                    // that the secure connection has ended.
                    if (ApplicationPreferences.getInstance(QuatenusFragmentActivity.this).hasSecureConnection()) {
                        keyIcon.setVisibility(View.VISIBLE);
                    } else {
                        keyIcon.setVisibility(View.GONE);

                        Toast.makeText(QuatenusFragmentActivity.this,
                                getResources().getString(R.string.msg_sercure_connection_finished), Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
    }

    @Override
    protected void onResume() {
        log("QuatenusFragmentActivity:onResume");

        // Re-applies the key icon rule on every resume, because the secure-connection preference
        // may have changed while the activity was paused.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (keyIcon != null) {
                    if (ApplicationPreferences.getInstance(QuatenusFragmentActivity.this).hasSecureConnection()) {
                        keyIcon.setVisibility(View.VISIBLE);
                    } else {
                        keyIcon.setVisibility(View.GONE);
                    }
                }
            }
        });

        super.onResume();

    }


    public void startProgressInTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // titleProgressBar is assigned in buildTitleBar, so this needs the title bar
                // built. Posting to the UI thread lets background threads toggle it.
                titleProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void stopProgressInTitle() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleProgressBar.setVisibility(View.GONE);
            }
        });
    }

    protected void showConfirmationDialog(int title, String message, DialogInterface.OnClickListener callYesListener, DialogInterface.OnClickListener onNoListener) {

        // Yes and No use the given listeners; either listener may be null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_style);
        builder.setTitle(title);
        builder.setMessage(message);


        builder.setPositiveButton(getResources().getString(R.string.generic_yes), callYesListener);
        builder.setNegativeButton(getResources().getString(R.string.generic_no), onNoListener);
        builder.show();
    }

    protected void showAlert(int title, String message, DialogInterface.OnClickListener callYesListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialog_style);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(getResources().getString(R.string.generic_ok), callYesListener);
        builder.show();
    }

    protected void showAlert(int title, String message) {

        // The empty listener still lets OK close the dialog, because AlertDialog buttons dismiss
        // it after their listener runs.
        showAlert(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pops the title pushed in onCreate, also when onCreate finished the activity early.
        TitleStack.pop(getActivityTitle());

    }
}
