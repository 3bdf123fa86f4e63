/*
 * Provides a login screen built on BaseLoginWithQADActivity that supplies the location server list
 * and keeps global messages switched off from onCreate until onDestroy. After a successful login
 * it starts the Firebase connection worker and opens either an auto-login target or the company
 * chooser, then closes itself.
 */
package com.lorlarel;

import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.dornevan.IApplicationMetaProperties;
import com.dornevan.asynctask.BaseAsyncTask;
import com.dornevan.database.helper.LicensingHelper;
import com.dornevan.firebase.messaging.FirebaseConnectionWorker;
import com.dornevan.servicefactory.ServiceFactory;
import com.dornevan.utils.LocationUtils;
import com.lorlarel.activities.TodoListLauncher;
import com.bravaren.activity.BaseLoginWithQADActivity;

import java.util.List;

public class LoginActivity2019 extends BaseLoginWithQADActivity {

	@Override
	protected List<String> getServerList() {
		return LocationUtils.getServerUrlList(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Switched off before the base class builds the screen; onDestroy switches it back on.
		ServiceFactory.getInstance().getService(IApplicationMetaProperties.class).setGlobalMessage(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		ServiceFactory.getInstance().getService(IApplicationMetaProperties.class).setGlobalMessage(true);
		super.onDestroy();
	}

	@Override
	protected void onLoginSuccess() {
		// Start worker to connect with Firebase Server
		FirebaseConnectionWorker.start(getApplicationContext());
		
		getLoginData();

	}

	/**
	 * Opens the next screen after login, with auto login when a company id was passed
	 */
	private void getLoginData() {
		// Get the intent bundle, if there is one, to check for auto login
		Bundle extras = Optional.fromNullable(getIntent()).transform(
				intent -> Optional.fromNullable(intent.getExtras()).or((Supplier<Bundle>) Bundle::new)).or((Supplier<Bundle>) Bundle::new);

		// A missing intent or missing extras give an empty bundle, whose getInt returns 0, so auto
		// login is false.
		boolean autoLogin = Optional.fromNullable(extras).transform(
				bundle -> (bundle.getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID") > 0)).or(false);

		if (autoLogin) {
			Intent autoLogintent = TodoListLauncher.getIntentForAutoLogin(LoginActivity2019.this,	extras);
			
			// Licensing reloads in the first callback; the second starts the intent and closes
			// this screen.
			BaseAsyncTask.execSimple(autoLogintent,
					intentToUse -> {
						LicensingHelper.reloadSync(getApplicationContext());
						return intentToUse;
					}, intentToUse -> {
						startActivity(intentToUse);
						finish();
					});
		} else {
			startActivity(TodoListLauncher.getCompanyChooserIntent(this, true));
			finish();
		}
	}
}
