/*
 * Shows the splash screen and then routes the user to the right first screen. onCreate reads the
 * stored company id and, if there is one, loads that company's data and theme, then shows the
 * company logo when the theme asks for it. Only after that does the base onCreate run. When the
 * base class calls jumpToNextActivity, launch extras first have their account data checked in the
 * background. finishJumpToNextActivity then picks login, company selection or the main menu and
 * forwards the launch extras. mCurrentTheme is shared state: it is set in onCreate and read again
 * when deciding the force flag.
 */
package com.lorlarel;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaredrummler.cyanea.Cyanea;
import com.dornevan.IApplicationMetaProperties;
import com.dornevan.asynctask.UrlCheckerTask;
import com.dornevan.changelog.ChangeLogHelper;
import com.dornevan.components.taskmanagement.servicelocator.ServiceLocatorPopulator;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.dal.QTheme;
import com.dornevan.dal.QuatenusADData;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.managers.ImageManager;
import com.dornevan.preferences.AppPrefs;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.ticket.loaders.QuatenusCompanyForApplicationTicketLoader;
import com.lorlarel.base.activities.ManageableCompaniesActivity;
import com.lorlarel.base.preferences.ManeageableCompaniesRegistry;
import com.lorlarel.base.preferences.TeamEditionPreferences;
import com.lorlarel.base.utils.MyTeamPermissions;
import com.bravaren.activity.BaseSplashScreenWithADActivity;
import com.ralrivik.utils.messages.CheckForNewMessages;

import java.util.LinkedHashSet;

public class MyTeamSplashScreen extends BaseSplashScreenWithADActivity {
    /**
     * Stays null unless a company id of -1 or more was stored. When set, its company-as-splash
     * flag decides both whether the logo is shown and which force value is passed on.
     */
    private QTheme mCurrentTheme = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the logo view already exists when the
        // theme is applied below.
        setContentView(R.layout.activity_myteam_splash_screen_for_company);

        try {
            // Blocks the calling thread for one second before preferences are read; an
            // interruption is swallowed and the code carries on.
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        ApplicationPreferences settings = AppPrefs.get(getApplicationContext());
        int companyId = settings.getCompanyId();
        // Only -1 or lower means no company here. A stored 0 still loads data and theme, while
        // finishJumpToNextActivity treats 0 as no company.
        if (companyId > -1) {
            IApplicationMetaProperties applicationMetaProperties =
                    ServiceFactory.getInstance().getService(IApplicationMetaProperties.class);
            QuatenusCompanyForApplicationTicketLoader
                    loader = new QuatenusCompanyForApplicationTicketLoader(applicationMetaProperties.getSmallApplicationName());
            loader.load(getApplicationContext(), settings, true, false, true, null);

            mCurrentTheme = new QTheme(companyId);
            mCurrentTheme.load(getApplicationContext());
        }

        if (QTheme.isValidAndroid()) {
            if (mCurrentTheme != null) {
                View mainView = findViewById(R.id.main);
                // The logo is shown only when all of these hold: QTheme accepts the Android
                // version, a theme was loaded, it uses the company as splash, the view exists and
                // an image is found.
                if (mCurrentTheme.isCompanyAsSplash()) {
                    ImageView companyLogoImageView = (ImageView) mainView.findViewById(R.id.company_image);

                    if (companyLogoImageView != null) {
                        ImageManager imageManager = new ImageManager(getApplicationContext());
                        Drawable image = imageManager.getImage(companyId, companyId, ImageTargetType.COMPANY_LOGO);
                        if (image != null) {
                            companyLogoImageView.setImageDrawable(image);
                            // Root and logo views both take the Cyanea primary colour so the logo
                            // sits on a uniform background.
                            mainView.setBackgroundColor((Cyanea.getInstance()).getPrimary());
                            companyLogoImageView.setBackgroundColor((Cyanea.getInstance()).getPrimary());

                            try {
                                // This second pause happens only when a logo was actually shown,
                                // so a themed splash lasts about two seconds before the base
                                // setup.
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }

        super.onCreate(savedInstanceState);
    }

    private boolean autoLogin() {
        // getInt returns 0 for a missing key, so an absent extra gives false; only positive
        // company ids count as auto-login.
        return getIntent().getExtras() != null && getIntent().getExtras().getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID") > 0;
    }

    @Override
    protected void jumpToNextActivity(final Intent intent, final boolean force, final long timeInMilliSeconds) {
        final Bundle bundle = this.getIntent() != null ? this.getIntent().getExtras() : null;

        if (bundle != null) {
            // Navigation waits for this callback, so the account comparison and any resulting data
            // purge finish before the next activity is chosen.
            validateQuatenusADDataAsync(bundle, () ->
            {
                finishJumpToNextActivity(intent, force, timeInMilliSeconds);
            });
        } else {
            finishJumpToNextActivity(intent, force, timeInMilliSeconds);
        }
    }

    private void finishJumpToNextActivity(final Intent intent, final boolean force, final long timeInMilliSeconds) {

        final Bundle bundle = this.getIntent() != null ? this.getIntent().getExtras() : null;
        boolean force_ = force;
        // A loaded theme replaces the caller's force value with its splash flag; without a theme
        // the caller's value is kept.
        if (mCurrentTheme != null) {
            if (mCurrentTheme.isCompanyAsSplash()) {
                force_ = true;
            } else {
                force_ = false;
            }
        }

        final TeamEditionPreferences preferences = TeamEditionPreferences.getInstance(this.getApplicationContext());
        Intent i = null;

        // No successful login yet: an auto-login company id is registered first, and the login
        // screen opens as a first run.
        if (!preferences.getAppPreferences().isLoginSuccessfully()) {
            if (this.autoLogin()) {
                ManeageableCompaniesRegistry.write(this, this.getIntent().getExtras().getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID"));
            }
            ChangeLogHelper.setFirstRun(true);
            i = new Intent(this, LoginActivity2019.class);

        } else {
            // Logged in but without a positive company id: the company picker opens and is marked
            // as first time.
            if (preferences.getAppPreferences().getCompanyId() <= 0) {
                ChangeLogHelper.setFirstRun(false);
                i = new Intent(this, ManageableCompaniesActivity.class);
                ManageableCompaniesActivity.setFirstTime(true);
            } else {
                // Both background tasks are started and navigation goes on without waiting for
                // them.
                CompanyLoader cl = new CompanyLoader(this.getApplicationContext());
                cl.execute(new Context[]{this});

                UrlCheckerTask task = new UrlCheckerTask(this.getApplicationContext());
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                // With an auto-login id, that company is registered before the main menu opens;
                // without one, the main menu opens directly.
                if (this.autoLogin()) {
                    ManeageableCompaniesRegistry.write(this, this.getIntent().getExtras().getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID"));
                    ChangeLogHelper.setFirstRun(false);
                    i = new Intent(this, MainMenu.class);
                } else {
                    ChangeLogHelper.setFirstRun(false);
                    i = new Intent(this, MainMenu.class);
                }
            }
        }

        if (bundle != null) {
            // Every branch above assigns i, so the launch extras, including any auto-login id, are
            // always passed to the next screen.
            i.putExtras(bundle);
        }

        // A fixed 500 ms delay replaces the caller's timeInMilliSeconds.
        super.jumpToNextActivity(i, force_, 500L);
    }

    @Override
    protected void validateQuatenusADData(Bundle bundle) {
        QuatenusADData newADData = new QuatenusADData(bundle);
        // Incoming data is compared only when it is valid and a login has already succeeded;
        // otherwise it is ignored.
        if (newADData.isValid()) {
            QuatenusADData currentADData = new QuatenusADData(AppPrefs.get());
            if (AppPrefs.get().isLoginSuccessfully()) {
                // A change in any one field counts. For example, the same login, password and
                // server but user id 8 instead of 7 still triggers onQuatenusADDataChange.
                if (!(newADData.getUserLogin().equals(currentADData.getUserLogin()) &&
                        newADData.getUserPassword().equals(currentADData.getUserPassword()) &&
                        newADData.getUserId() == currentADData.getUserId() &&
                        newADData.getServer().equals(currentADData.getServer()))) {
                    onQuatenusADDataChange(newADData);
                }
            }
        }
    }

    @Override
    protected void onQuatenusADDataChange(QuatenusADData newADData) {
        super.onQuatenusADDataChange(newADData);
        // After the base handling, all team-edition preferences are cleared and the databases
        // and messages purged. Nothing from the previous account stays behind.
        TeamEditionPreferences.getInstance(this).clearAll();

        ServiceLocatorPopulator.purgeDBs();
        CheckForNewMessages.clear(this);
    }

    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        return MyTeamPermissions.get();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent i = new Intent("permissionADD");
        // Each permission name becomes an extra key holding its grant result. The loop runs over
        // grantResults, so a denied CAMERA request is stored under the camera permission name as
        // PERMISSION_DENIED.
        for (int ii = 0, iiCount = grantResults.length; ii < iiCount; ii++) {
            i.putExtra(permissions[ii], grantResults[ii]);
        }
        sendBroadcast(i);
    }
}
