/*
 * Handles sign-in for the app: server, user and password fields feed validate(), which checks them
 * in order. When all are filled and the device is online, it shows a progress dialog and passes a
 * LoginData to PerformLogin, with either an auto-login intent or a company-chooser intent. Intent
 * extras can prefill the fields and start validation on first creation, and saved state and
 * configuration changes restore typed values and server-field visibility. A market version check
 * runs at startup until a success is recorded, and a forgot-password link leads through reCAPTCHA
 * to a background recovery request whose reply is shown in an alert.
 */
package com.lorlarel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dornevan.dal.LoginData;
import com.dornevan.marketquery.MarketQueryResult;
import com.dornevan.marketquery.MarketQueryUtils;
import com.dornevan.marketquery.OnMarketQueryAsyncResult;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.LocationUtils;
import com.dornevan.utils.LogUtils;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.dal.RecoverPasswordForMobileAppResponse;
import com.dornevan.web.loaders.RecoverPasswordForMobileAppLoader;
import com.lorlarel.activities.TodoListLauncher;
import com.lorlarel.base.activities.QuatenusTeamEditionActivity;
import com.lorlarel.base.login.PerformLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Login Activity
 */
public class Login extends QuatenusTeamEditionActivity implements OnMarketQueryAsyncResult, View.OnClickListener {

	private EditText serverField;
	private EditText userField;
	private EditText passwordField;
	private Button loginButton;
	private Button cancelButton;
	/**
	 * Set by showServerField and carried through configuration changes and saved state so the
	 * server field stays shown.
	 */
	private boolean isServerFieldVisible = false;
	/**
	 * True only while onConfigurationChanged reruns initActivity, so the intent extras are not
	 * applied again and validate() does not fire a second time.
	 */
	private boolean isRebuildingLayout = false;
	Runnable verifyQuatenusServer = new Runnable() {
		@Override
		public void run() {
			String server = serverField.getText().toString().trim();
			String checkServerUrl;
			if (server.length() < 4 || !server.substring(0, 4).toLowerCase(Locale.US).equals("http")) {
				checkServerUrl = "http://" + server;
			} else {
				checkServerUrl = server;
			}
			// The pair holds a pass flag and a message, and the message is shown only when the
			// check fails.
			Pair<Boolean, String> result = NetworkUtils.isQuatenusServer(getApplicationContext(),	checkServerUrl);
			final String toastMsg = result.second;
			final boolean rcFinal = result.first;
			// The dialog and toast work is posted with runOnUiThread so it happens on the main
			// thread whichever thread runs this check.
			Login.this.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Any exception from dismiss is ignored so the toast or the login still
						// follows.
						dialog.dismiss();
					} catch (Exception e) {
					}
					if (!rcFinal) {
						Toast.makeText(Login.this, toastMsg, Toast.LENGTH_LONG).show();
					} else {
						beginLogin();
					}
				}
			});
		}
	};

	/**
	 * Creates the login UI 
	 */
	@Override
	public void initActivity(Bundle savedInstanceState) {
		// The version check is skipped once onResultSuccess has recorded a check, and also while
		// offline; this activity receives the result callbacks.
		if (!ApplicationPreferences.getInstance(this).isHasCheckedMarket() && NetworkUtils.isOnline(this)) {
			MarketQueryUtils.startNewVersionCheck(this, this);
		}
		serverField = (EditText) findViewById(R.id.serverfield);
		userField = (EditText) findViewById(R.id.userfield);
		passwordField = (EditText) findViewById(R.id.passwordfield);
		loginButton = (Button) findViewById(R.id.loginbutton);
		cancelButton = (Button) findViewById(R.id.cancelbutton);
		// The first server in the list is the default, later overwritten by extras or restored
		// state.
		String currentServer = LocationUtils.getServerUrlList(this).get(0);
		serverField.setText(currentServer);

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				validate();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel ends the whole app process, not only this screen.
				android.os.Process.killProcess(android.os.Process.myPid());
				Login.this.finish();
			}
		});

		// When the intent has extras, on the first creation each present key overwrites its field and validate() runs at
		// once. Login then starts without user input. Missing keys keep the default server or
		// leave the field empty, and validate() reports the first empty field.
		Bundle extras = getIntent().getExtras();

		// savedInstanceState is null both on first creation and on layout rebuilds, so
		// isRebuildingLayout is what tells the two apart.
		if (extras != null && savedInstanceState == null && !isRebuildingLayout) {
			String netservername = extras.getString("com.dornevan.QUATENUS_MYTEAM_LOGIN_SERVER");
			String login = extras.getString("com.dornevan.QUATENUS_MYTEAM_LOGIN_USER");
			String password = extras.getString("com.dornevan.QUATENUS_MYTEAM_LOGIN_PASSWORD");
			if (netservername != null) {
				serverField.setText(netservername);
			}
			if (login != null) {
				userField.setText(login);
			}
			if (password != null) {
				passwordField.setText(password);
			}
			validate();
		}

	}

	@Override
	protected String getActivityTitle() {
		return "";
	}

	@Override
	public int getLayoutId() {
		return R.layout.light_login;
	}

	@Override
	public String getWindowTitle() {
		return "";
	}

	@Override
	public String getEntityDescription() {
		return "";
	}

	@Override
	public void updateResultsInUi() {
	}

	@Override
	public boolean validatePreferences() {
		return false;
	}

	/**
	 * Shows server field
	 */
	public void showServerField(View button) {
		// The flag is set even when the views are missing, so a later rebuild still shows the
		// field.
		isServerFieldVisible = true;
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		if (serverField != null) {
			serverField.setVisibility(View.VISIBLE);
		}

		TextView label = (TextView) findViewById(R.id.serverfield_label);
		if (label != null) {
			label.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Validates login credentials
	 */
	protected void validate() {
		boolean passed = true;
		String errorMsg = "";
		// Checks run in the order server, user, password, connectivity, and only the first failure
		// is reported: with user and password both blank, only the missing-user message appears.
		// Whitespace-only text counts as blank.
		if (serverField.getText().toString().trim().equals("")) {
			errorMsg = getString(R.string.msg_no_server_selected);
			passed = false;
		}
		if (passed) {
			if (userField.getText().toString().trim().equals("")) {
				errorMsg = getString(R.string.msg_no_user_account_selected);
				passed = false;
			}
		}
		if (passed) {
			if (passwordField.getText().toString().trim().equals("")) {
				errorMsg = getString(R.string.msg_no_password_defined);
				passed = false;
			}
		}
		if (passed && !NetworkUtils.isOnline(this)) {
			errorMsg = getString(R.string.exception_no_internet_connection);
			passed = false;
		}
		if (passed) {
			// The progress dialog is shown before beginLogin starts the login.
			beginProgressDialogWithoutLoadingText(getString(R.string.login_check_for_credentials));
			dialog.show();
			beginLogin();
		} else {
			try {
				// The dialog may not exist yet or may already be closed; the exception is ignored
				// so the error toast still shows.
				dialog.dismiss();
			} catch (Exception e) {
			}
			if (errorMsg != null && errorMsg.length() > 0) {
				Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Begins the login
	 */
	private void beginLogin() {
		// With a positive company id the launcher builds an auto-login intent from the same
		// extras; otherwise the next screen is the company chooser.
		Intent action = autoLogin() ? TodoListLauncher.getIntentForAutoLogin(this, this.getIntent().getExtras())
				: TodoListLauncher.getCompanyChooserIntent(this, true);
		// Field text is passed untrimmed, unlike the blank checks in validate().
		LoginData data = new LoginData(userField.getText().toString(), passwordField.getText().toString(),
				serverField.getText().toString(), pref, action);
		// The same auto-login flag goes to PerformLogin along with the LoginData that carries the
		// next intent.
		new PerformLogin(this, autoLogin(), null).execute(data);
	}

	/**
	 * Tells if it should autologin or not
	 */
	private boolean autoLogin() {
		// getInt yields 0 for a missing key, so a missing, zero or negative company id means no
		// auto login.
		return this.getIntent().getExtras() != null
				&& this.getIntent().getExtras().getInt("com.dornevan.QUATENUS_MYTEAM_LOGIN_COMPANY_ID") > 0;
	}

	/**
	 * Rebuilds the layout and reruns initActivity, keeping the typed field values and the
	 * server-field visibility. The intent extras are not applied again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Values are read before setContentView replaces the views; null means that field was
		// never bound.
		String server = serverField != null ? serverField.getText().toString() : null;
		String user = userField != null ? userField.getText().toString() : null;
		String password = passwordField != null ? passwordField.getText().toString() : null;
		boolean serverVisible = isServerFieldVisible;
		setContentView(R.layout.light_login);
		isRebuildingLayout = true;
		try {
			// initActivity rebinds the new views and resets the server field to the default
			// server, which is why the saved text is written back afterwards.
			initActivity(null);
		} finally {
			// Cleared in finally so the flag cannot stay set if initActivity throws.
			isRebuildingLayout = false;
		}
		if (server != null) {
			serverField.setText(server);
		}
		if (user != null) {
			userField.setText(user);
		}
		if (password != null) {
			passwordField.setText(password);
		}
		if (serverVisible) {
			// Passing the hide_serverfield view hides that button again in the new layout.
			showServerField(findViewById(R.id.hide_serverfield));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (serverField != null) {
			outState.putString("server", serverField.getText().toString());
			// Visibility is saved only when the server field is bound.
			outState.putBoolean("isServerFieldVisible", isServerFieldVisible);
		}
		if (userField != null) {
			outState.putString("user", userField.getText().toString());
		}
		if (passwordField != null) {
			outState.putString("password", passwordField.getText().toString());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys match the ones written in onSaveInstanceState.
		serverField.setText(savedInstanceState.getString("server"));
		userField.setText(savedInstanceState.getString("user"));
		passwordField.setText(savedInstanceState.getString("password"));

		// When the key is missing, the current flag value is used.
		if (savedInstanceState.getBoolean("isServerFieldVisible", isServerFieldVisible)) {
			showServerField(findViewById(R.id.hide_serverfield));
		}
	}

	@Override
	public void onResultSuccess(final MarketQueryResult result) {
		
		// Recording the check stops later initActivity calls from querying the market again.
		ApplicationPreferences.getInstance(this).setHasCheckedMarket(true);
		// Posted to the main thread so the dialog is shown there whichever thread delivers the
		// result.
		runOnUiThread(new Runnable() {
			public void run() {
				MarketQueryUtils.showNewVersionDialog(Login.this, result);
			}
		});
	}

	/**
	 * A failure records nothing, so the next initActivity call while online checks again.
	 */
	@Override
	public void onResultFail(String result) {

	}

	@Override
	public boolean showWaitDialog() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the forgot-password link is handled here, and the dialog starts prefilled with the
		// typed user name.
		if(v.getId() == R.id.myteam_login_forgot_password_textview) {
			String userText = userField != null ? userField.getText().toString() : "";
			showRecoverPasswordDialog(userText);
		}
	}

	public void recoverPasswordReCaptcha(final String userText, final String serverUrl) {

		// Asks reCAPTCHA for a token with the app's site key; success starts the recovery task and
		// failure shows an alert.
		SafetyNet.getClient(this).verifyWithRecaptcha(getString(R.string.reCAPTCHA_site_key))
				.addOnSuccessListener(this, new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
					@Override
					public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {

						String tokenResult = response.getTokenResult();

						// An empty token ends the flow with no request and no message.
						if (!tokenResult.isEmpty()) {

							RecoverPasswordAsyncTask task = new RecoverPasswordAsyncTask(
									Login.this, userText, tokenResult, serverUrl);

							// From API 11 the serial executor is named explicitly, so recovery
							// requests run one at a time.
							if (Build.VERSION.SDK_INT >= 11) {
								task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
							} else {
								task.execute();
							}
						}
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						if (e instanceof ApiException) {
							// An error occurred when communicating with the
							// reCAPTCHA service. Refer to the status code to
							// handle the error appropriately.
							ApiException apiException = (ApiException) e;
							int statusCode = apiException.getStatusCode();

							// A TIMEOUT status gets the timeout message; every other status and
							// any non-API exception get the generic network message.
							if (statusCode != CommonStatusCodes.TIMEOUT) {
								new AlertDialog.Builder(Login.this).setMessage(R.string.networkerror_generic).show();
							} else {
								new AlertDialog.Builder(Login.this).setMessage(R.string.networkerror_timeout).show();
							}
						} else {
							// A different, unknown type of error occurred.
							new AlertDialog.Builder(Login.this).setMessage(R.string.networkerror_generic).show();
						}

						// Logged after the alert in every failure case.
						LogUtils.printException(e);
					}
				});
	}

	private void showRecoverPasswordDialog(String userText) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_recover_password, null, false);

		final TextInputLayout textInputLayout = (TextInputLayout) view.findViewById(R.id.dialog_recover_password_username_phone_textinputlayout);
		final TextInputEditText textInputEditText = (TextInputEditText) view.findViewById(R.id.dialog_recover_password_username_phone_edittext);
		// The watcher is attached before setText, so an empty prefill shows the required-field
		// error at once.
		textInputEditText.addTextChangedListener(new RecoverPasswordUserPhoneTextWatcher(textInputLayout, textInputEditText));
		textInputEditText.setText(userText);
		// Puts the cursor after the prefilled text.
		textInputEditText.setSelection(textInputEditText.getText().length());

		// The server URL is captured when the dialog opens, so later edits to the login form do
		// not affect this request.
		final String serverUrl = serverField.getText().toString();

		alertDialogBuilder.setView(view);

		// A null listener here, replaced in onShow, keeps the dialog open when the button is
		// pressed with empty input; a listener set on the builder would close the dialog on every
		// press.
		alertDialogBuilder.setPositiveButton(R.string.generic_recover, null);

		final AlertDialog alertDialog = alertDialogBuilder.create();

		final OnRecoverPasswordDialogContinueClickListener continueClickListener =
				new OnRecoverPasswordDialogContinueClickListener(this, alertDialog, textInputLayout, textInputEditText, serverUrl);

		alertDialog.setTitle(R.string.dialog_password_recovery_title);

		alertDialog.setOnShowListener(new OnRecoverPasswordDialogShowListener(continueClickListener));

		alertDialog.show();
	}

	private class OnRecoverPasswordDialogShowListener implements DialogInterface.OnShowListener {

		private final OnRecoverPasswordDialogContinueClickListener mOnRecoverPasswordDialogContinueClickListener;

		private OnRecoverPasswordDialogShowListener(OnRecoverPasswordDialogContinueClickListener listener) {
			mOnRecoverPasswordDialogContinueClickListener = listener;
		}

		@Override
		public void onShow(DialogInterface dialog) {
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(mOnRecoverPasswordDialogContinueClickListener);
		}
	}

	private class OnRecoverPasswordDialogContinueClickListener implements View.OnClickListener {

		private final Login mLogin;
		private final AlertDialog mAlertDialog;
		private final TextInputLayout mTextWrapper;
		private final EditText mInputEditText;
		private final String mServerUrl;

		public OnRecoverPasswordDialogContinueClickListener(Login login, AlertDialog alertDialog, TextInputLayout textWrapper, EditText inputEditText, String serverUrl) {
			this.mLogin = login;
			this.mAlertDialog = alertDialog;
			this.mTextWrapper = textWrapper;
			this.mInputEditText = inputEditText;
			this.mServerUrl = serverUrl;
		}

		@Override
		public void onClick(View v) {

			// Length is not trimmed, so a single space counts as input.
			if (mInputEditText.getText().length() > 0) {

				mLogin.recoverPasswordReCaptcha(mInputEditText.getText().toString(), mServerUrl);
				// The dialog closes as soon as verification starts; results arrive in separate
				// alerts.
				mAlertDialog.dismiss();

			} else {

				Context context = v.getContext();

				// Empty input shakes the field and leaves the dialog open.
				Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_small);
				mTextWrapper.startAnimation(shakeAnimation);
			}
		}
	}

	private class RecoverPasswordAsyncTask extends AsyncTask<Void, String, RecoverPasswordForMobileAppResponse> {

		private final Context mContext;
		private final String  mUserText;
		private final String  mCaptchaToken;
		private final String  mServerUrl;

		/**
		 * Created in onPreExecute and closed in both onPostExecute and onCancelled.
		 */
		private ProgressDialog mDialog;

		private RecoverPasswordAsyncTask(Context context, String userText, String captchaToken, String serverUrl) {
			this.mContext = context;
			this.mUserText = userText;
			this.mCaptchaToken = captchaToken;
			this.mServerUrl = serverUrl;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.generic_loading));
		}

		@Override
		protected RecoverPasswordForMobileAppResponse doInBackground(Void... params) {

			RecoverPasswordForMobileAppResponse response = null;

			ApplicationPreferences applicationPreferences = ApplicationPreferences.getInstance();

			// Input that matches the global phone-number pattern, for example "12345", is sent as
			// a phone number with an empty user name; anything else, for example "jsmith", is sent
			// as a user name with an empty phone.
			final boolean isPhoneNumber = PhoneNumberUtils.isGlobalPhoneNumber(mUserText);

			final String userName = !isPhoneNumber ? mUserText : "";
			final String phoneNumber = isPhoneNumber ? mUserText : "";

			List<RecoverPasswordForMobileAppResponse> recoverPasswordForMobileAppResponses = new ArrayList<>();

			// The loader fills the list; only the first response is used, and an empty list leaves
			// the result null.
			new RecoverPasswordForMobileAppLoader(mServerUrl, userName, phoneNumber, mCaptchaToken)
					.load(mContext, applicationPreferences, recoverPasswordForMobileAppResponses, null);

			if (recoverPasswordForMobileAppResponses.size() > 0) {
				response = recoverPasswordForMobileAppResponses.get(0);
			}

			return response;
		}

		@Override
		protected void onPostExecute(RecoverPasswordForMobileAppResponse response) {
			super.onPostExecute(response);

			dismissDialog();

			// These defaults cover a null response: the generic network text under the error
			// title.
			String dialogMessage = mContext.getString(R.string.networkerror_generic);
			String dialogTitle = mContext.getString(R.string.dialog_password_response_error);

			if (response != null) {
				// Any response shows the server's message, and the title changes to success only
				// when isSuccess is true.
				dialogMessage = response.getMessage();
				if (response.isSuccess()) {
					dialogTitle = mContext.getString(R.string.dialog_password_response_success);
				}
			}

			new AlertDialog.Builder(mContext).setMessage(dialogMessage).setTitle(dialogTitle).show();
		}

		@Override
		protected void onCancelled(RecoverPasswordForMobileAppResponse result) {
			super.onCancelled(result);

			dismissDialog();
		}

		/**
		 * Checking isShowing lets both the completion path and the cancel path call this safely.
		 */
		private void dismissDialog() {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
	}

	private class RecoverPasswordUserPhoneTextWatcher implements TextWatcher {

		private final TextInputLayout mTextInputLayout;
		private final TextInputEditText mTextInputEditText;

		private RecoverPasswordUserPhoneTextWatcher(TextInputLayout textInputLayout, TextInputEditText textInputEditText) {
			this.mTextInputLayout = textInputLayout;
			this.mTextInputEditText = textInputEditText;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Empty text turns on the layout's error message, and any character clears it.
			if (s != null && s.length() > 0) {
				mTextInputLayout.setErrorEnabled(false);
				mTextInputLayout.setError(null);
			} else {
				mTextInputLayout.setErrorEnabled(true);
				mTextInputLayout.setError(mTextInputLayout.getContext().getString(R.string.dialog_password_recovery_error));
			}
		}

		@Override
		public void afterTextChanged(Editable s) { }
	}
}
