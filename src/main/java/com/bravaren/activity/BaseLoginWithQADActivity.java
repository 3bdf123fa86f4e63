package com.bravaren.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.dornevan.R;
import com.dornevan.activity.QuatenusRootActivity;
import com.dornevan.dal.QuatenusADData;
import com.dornevan.dal.QuatenusPermission;
import com.dornevan.dal.QuatenusServerSettings;
import com.dornevan.dal.QuatenusToken;
import com.dornevan.dal.QuatenusUser;
import com.dornevan.dal.QuatenusUserPreferences;
import com.dornevan.preferences.ApplicationPreferences;
import com.dornevan.utils.NetworkUtils;
import com.dornevan.web.QuatenusWSReader;
import com.dornevan.web.loaders.QuatenusUserTicketLoader;
import com.dornevan.web.readers.QuatenusTokenReader;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Login screen: server, user and password. The login asks the server for a token, then reads the
 * user's preferences, the server settings and the user's name, and stores them as the logged-in
 * account. When the application was started with AD data in the extras, the fields take its
 * values and the login starts at once. Subclasses give the servers offered and open the next
 * screen in onLoginSuccess.
 */
public abstract class BaseLoginWithQADActivity extends QuatenusRootActivity {

    private EditText serverField;
    private EditText userField;
    private EditText passwordField;
    private TextView messageView;
    private ProgressDialog dialog;
    private LoginTask loginTask;

    /**
     * The servers the login offers; the first one is the default and, when it is the one typed,
     * every server of the list is tried in order.
     */
    protected abstract List<String> getServerList();

    /**
     * Called on the UI thread once the account is stored.
     */
    protected abstract void onLoginSuccess();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_login_with_qad);

        serverField = findViewById(R.id.serverfield);
        userField = findViewById(R.id.userfield);
        passwordField = findViewById(R.id.passwordfield);
        messageView = findViewById(R.id.login_message);
        Button loginButton = findViewById(R.id.loginbutton);

        // The server of the application's setting; the default server when none is set.
        String server = ApplicationPreferences.getInstance(this).getUrl();
        List<String> servers = getServerList();
        if ((server == null || server.trim().isEmpty()) && !servers.isEmpty()) {
            server = servers.get(0);
        }
        serverField.setText(server);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        // Started with an account by another application: log in with it straight away.
        if (savedInstanceState == null && getIntent().getExtras() != null) {
            QuatenusADData adData = new QuatenusADData(getIntent().getExtras());
            if (adData.isValid()) {
                serverField.setText(adData.getServer());
                userField.setText(adData.getUserLogin());
                passwordField.setText(adData.getUserPassword());
                validate();
            }
        }
    }

    /**
     * The login screen needs no runtime permission: the splash screen asked for them.
     */
    @Override
    public LinkedHashSet<QuatenusPermission> getPermissions() {
        return new LinkedHashSet<>();
    }

    @Override
    protected void permissionsGranted(Bundle savedInstanceState) {
    }

    /**
     * Checks the fields in order (server, user, password, network) and starts the login; the first
     * problem found is shown and the screen stays.
     */
    protected void validate() {
        String error = null;
        if (serverField.getText().toString().trim().isEmpty()) {
            error = getString(R.string.msg_no_server_selected);
        } else if (userField.getText().toString().trim().isEmpty()) {
            error = getString(R.string.msg_no_user_account_selected);
        } else if (passwordField.getText().toString().trim().isEmpty()) {
            error = getString(R.string.msg_no_password_defined);
        } else if (!NetworkUtils.isOnline(this)) {
            error = getString(R.string.exception_no_internet_connection);
        }

        if (error != null) {
            showMessage(error);
            return;
        }

        // One login at a time.
        if (loginTask != null) {
            return;
        }
        showMessage(null);
        dialog = ProgressDialog.show(this, "", getString(R.string.login_check_for_credentials), true, false);
        loginTask = new LoginTask(this, serverField.getText().toString(), userField.getText().toString(),
                passwordField.getText().toString(), getServerList());
        loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void onLoginFinished(String error) {
        loginTask = null;
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The window may already be gone.
        }
        if (isActivityDestroyed()) {
            return;
        }
        if (error == null) {
            onLoginSuccess();
        } else {
            showMessage(error);
        }
    }

    /**
     * Shows message under the fields and as a toast; null clears it.
     */
    private void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        if (loginTask != null) {
            loginTask.cancel(false);
            loginTask = null;
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The window may already be gone.
        }
        super.onDestroy();
    }

    /**
     * The login itself, off the UI thread. The result is null on success, otherwise the message
     * for the user; on failure the stored preferences are read back, so nothing of the attempt
     * stays.
     */
    private static class LoginTask extends AsyncTask<Void, Void, String> {

        private final BaseLoginWithQADActivity activity;
        private final Context context;
        private final String server;
        private final String userName;
        private final String password;
        private final List<String> serverList;

        LoginTask(BaseLoginWithQADActivity activity, String server, String userName, String password,
                  List<String> serverList) {
            this.activity = activity;
            this.context = activity.getApplicationContext();
            this.server = server.trim();
            this.userName = userName.trim();
            this.password = password;
            this.serverList = serverList;
        }

        @Override
        protected String doInBackground(Void... params) {
            ApplicationPreferences preferences = ApplicationPreferences.getInstance(context);

            String typedServer = server;
            if (typedServer.length() < 4 || !typedServer.substring(0, 4).toLowerCase(Locale.US).equals("http")) {
                typedServer = "http://" + typedServer;
            }

            // The default server stands for the whole list.
            List<String> servers = !serverList.isEmpty() && typedServer.equals(serverList.get(0))
                    ? serverList : Collections.singletonList(typedServer);

            String error = null;
            QuatenusToken token = new QuatenusToken();
            for (String serverItem : servers) {
                Pair<Boolean, String> probe = NetworkUtils.isQuatenusServer(context, serverItem);
                if (!probe.first) {
                    error = probe.second;
                    continue;
                }
                preferences.setUrl(serverItem);
                preferences.setUserName(userName);
                preferences.setPassword(password);
                token = new QuatenusToken();
                new QuatenusTokenReader().read(context, preferences, token, true);
                if (token.isValid()) {
                    break;
                }
            }

            if (!token.isValid()) {
                if (token.getErrorMessage() != null && token.getErrorMessage().length() > 0) {
                    error = token.getErrorMessage();
                } else if (error == null) {
                    error = context.getString(R.string.msg_unable_to_load_references);
                }
                preferences.load();
                return error;
            }

            preferences.setUserToken(context, token);
            QuatenusUserPreferences userPreferences = new QuatenusUserPreferences();
            QuatenusWSReader.getUserPreferences(context, preferences, userPreferences, null);
            QuatenusServerSettings serverSettings = new QuatenusServerSettings();
            QuatenusWSReader.loadServerSettings(context, preferences, serverSettings, null);

            if (userPreferences.getUserId() == -1) {
                error = userPreferences.getErrorDescription() != null && userPreferences.getErrorDescription().length() > 0
                        ? userPreferences.getErrorDescription()
                        : context.getString(R.string.msg_unable_to_load_references);
                preferences.load();
                return error;
            }

            List<QuatenusUser> users = new QuatenusUserTicketLoader(token.getUserId(), userName)
                    .load(context, preferences, true, true, null);
            for (QuatenusUser user : users) {
                if (user.getUserId() == token.getUserId()) {
                    preferences.setUserDisplayName(user.getName());
                    break;
                }
            }

            preferences.setTimeZoneId(userPreferences.getTimeZoneId());
            preferences.setCompanyId(userPreferences.getCompanyId());
            preferences.setUserId(userPreferences.getUserId());

            if (serverSettings.getQuatenusPrimaryCommServer() != null && !serverSettings.getQuatenusPrimaryCommServer().equals("")) {
                preferences.setUrlCommunicationServer(serverSettings.getQuatenusPrimaryCommServer());
                preferences.setCommunicationPort(serverSettings.getQuatenusPrimaryCommServerPortNumber());
            }

            preferences.setLoginSuccessfully(true);
            preferences.save();
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            activity.onLoginFinished(error);
        }
    }
}
