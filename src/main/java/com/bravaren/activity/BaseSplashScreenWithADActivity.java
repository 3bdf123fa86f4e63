package com.bravaren.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dornevan.IApplicationMetaProperties;
import com.dornevan.activity.QuatenusRootActivity;
import com.dornevan.dal.QuatenusADData;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.servicefactory.ServiceFactory;

/**
 * Splash screen of an application that may be started by another application with the user's
 * account (AD data) in the intent extras. It asks for the permissions the application needs and
 * then opens the next screen: the home screen when a user is logged in, the login screen
 * otherwise. Subclasses set the layout before calling onCreate and may pick another next screen
 * in jumpToNextActivity.
 */
public abstract class BaseSplashScreenWithADActivity extends QuatenusRootActivity {

    /**
     * How long the splash stays when the jump is forced, in milliseconds.
     */
    private static final long SPLASH_TIME = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When permissions have to be asked for, the start continues in permissionsGranted.
        if (!checkPermissions(savedInstanceState)) {
            startNextActivity();
        }
    }

    @Override
    protected void permissionsGranted(Bundle savedInstanceState) {
        startNextActivity();
    }

    private void startNextActivity() {
        IApplicationMetaProperties properties = ServiceFactory.getInstance().getService(IApplicationMetaProperties.class, this);
        Class<?> next = AppPrefs.get(getApplicationContext()).isLoginSuccessfully()
                ? properties.getHomeClass() : properties.getLoginClass();
        jumpToNextActivity(new Intent(this, next).putExtras(getIntent()), false, SPLASH_TIME);
    }

    /**
     * Opens intent and closes the splash. With force the splash stays on screen for
     * timeInMilliSeconds first; otherwise the jump is made at once.
     */
    protected void jumpToNextActivity(final Intent intent, final boolean force, final long timeInMilliSeconds) {
        Runnable jump = new Runnable() {
            @Override
            public void run() {
                // The user may have left the splash meanwhile.
                if (isActivityDestroyed()) {
                    return;
                }
                startActivity(intent);
                finish();
            }
        };

        if (force && timeInMilliSeconds > 0) {
            handler.postDelayed(jump, timeInMilliSeconds);
        } else {
            jump.run();
        }
    }

    /**
     * Runs validateQuatenusADData(bundle) off the UI thread (it may clear stored data), then
     * onValidated on the UI thread.
     */
    protected void validateQuatenusADDataAsync(final Bundle bundle, final Runnable onValidated) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                validateQuatenusADData(bundle);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onValidated.run();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Compares the AD data of the launching intent's extras with the stored account and calls
     * onQuatenusADDataChange when they belong to another account.
     */
    protected abstract void validateQuatenusADData(Bundle bundle);

    /**
     * The application was started with another account than the stored one: the stored login no
     * longer holds, so the next screen is the login, which receives the new AD data with the
     * extras.
     */
    protected void onQuatenusADDataChange(QuatenusADData newADData) {
        AppPrefs.get(getApplicationContext()).setLoginSuccessfully(false).save();
    }
}
