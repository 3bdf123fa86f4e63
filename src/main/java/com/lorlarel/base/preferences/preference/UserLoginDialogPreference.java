/*
 * A preference dialog that collects a username and password and starts a login. onCreateDialogView
 * builds the fields, pre-filling the username from the stored preferences, and attaches watchers
 * that mirror each field into a StringBuilder. Once the dialog is shown, the positive button is
 * rewired to acceptButton. That method validates both builders, starts PerformLogin, and dismisses
 * the dialog. When login completes, the Firebase worker is started and the listener set through
 * setLoginListener is told the result. The summary shows the stored username or a default string.
 */
package com.lorlarel.base.preferences.preference;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import com.dornevan.QuatenusBaseApplication;
import com.dornevan.dal.LoginData;
import com.dornevan.firebase.messaging.FirebaseConnectionWorker;
import com.dornevan.firebase.messaging.FirebaseConstants;
import com.dornevan.preferences.preference.DialogXPreferenceQCompat;
import com.dornevan.web.QuatenusWSUtils;
import com.lorlarel.base.R;
import com.lorlarel.base.dos.ILoginListener;
import com.lorlarel.base.login.PerformLogin;
import com.lorlarel.base.preferences.TeamEditionPreferences;
import com.bravaren.widget.QToast;

public final class UserLoginDialogPreference extends DialogXPreferenceQCompat {

    private EditText mEditTextUsername;
    private EditText mEditTextPwd;
    /**
     * These builders always hold the current field text, and validation and login read them
     * instead of the EditTexts.
     */
    private StringBuilder mCurrentUsernameValue;
    private StringBuilder mCurrentPwdValue;
    /**
     * This listener must be set before a login completes, because the completion callback calls it
     * without a null check.
     */
    private ILoginListener mLoginListener;

    public UserLoginDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {

        TeamEditionPreferences prefs = TeamEditionPreferences
                .getInstance(getContext());

        mCurrentUsernameValue = new StringBuilder();
        // The username builder starts from the saved username, so reopening the dialog shows the
        // last user.
        mCurrentUsernameValue.append(prefs.getUserName());
        mCurrentPwdValue = new StringBuilder();
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(
                R.layout.preference_dialog_login, null);

        mEditTextPwd = view.findViewById(R.id.password_edittext);
        // The watcher is attached before setText(""), so the password builder is reset to empty
        // through the watcher as well.
        mEditTextPwd.addTextChangedListener(new EditTextWatcher(mCurrentPwdValue));
        mEditTextPwd.setText("");

        mEditTextUsername = view.findViewById(R.id.username_edittext);
        mEditTextUsername.addTextChangedListener(new EditTextWatcher(
                mCurrentUsernameValue));

        // setText fires the watcher, which rewrites the builder with the same value; the selection
        // then puts the cursor after the last character.
        mEditTextUsername.setText(mCurrentUsernameValue.toString());
        mEditTextUsername.setSelection(mEditTextUsername.getText().length());

        return view;
    }

    @Override
    protected void onDialogCreated(final Dialog dialog) {
        super.onDialogCreated(dialog);

        // Make sure we do not close the dialog
        dialog.setOnShowListener(dialog1 -> {
            // The button only exists after the dialog is shown. Replacing its click listener here
            // removes the default auto-dismiss, so the dialog stays open when validation fails.
            Button b = ((AlertDialog) dialog1).getButton(
                    AlertDialog.BUTTON_POSITIVE);
            b.setOnClickListener(view -> acceptButton());
        });
    }

    private void setButtons(View view) {

        Button button;
        button = view.findViewById(R.id.button_accept);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptButton();
            }
        });

        button = view.findViewById(R.id.button_cancel);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cancelButton();
            }
        });
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Both buttons get null listeners. The positive one is given its real behavior later in
        // onDialogCreated, and the negative one keeps the default dismiss.
        super.onPrepareDialogBuilder(builder);

        // Setup the Cancel button
        builder.setNegativeButton(R.string.cancel, null);

        // Setup the OK button
        builder.setPositiveButton(R.string.ok, null);
    }

    private void cancelButton() {
        onDialogClosed(false);
        getDialog().cancel();
    }

    // Accept the details
    private void acceptButton() {

        // Check the values
        if (!validateDialog())
            return;

        // Submit the values
        performLogin(mCurrentUsernameValue.toString(),
                mCurrentPwdValue.toString());
        // Dismisses as soon as the login task starts, without waiting for its result; the outcome
        // reaches the caller only through mLoginListener.
        getDialog().dismiss();
    }

    /**
     * The username is checked first, so at most one toast is shown per press.
     */
    private boolean validateDialog() {
        // Ensure we actually have a username
        if (mCurrentUsernameValue.toString().isEmpty()) {
            QToast.makeQText(getContext(), getContext().getString(R.string.msg_no_user_account_selected),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        // Ensure we actually have a password
        if (mCurrentPwdValue.toString().isEmpty()) {
            QToast.makeQText(getContext(), getContext().getString(R.string.msg_no_password_defined),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void performLogin(String username, String pwd) {

        // getUserChannel is called only when the stored preferences record an earlier successful
        // login.
        if (TeamEditionPreferences.getInstance(getContext()).getAppPreferences().isLoginSuccessfully()) {
            FirebaseConstants.getUserChannel(getContext());
        }

        TeamEditionPreferences prefs = TeamEditionPreferences
                .getInstance(getContext());
        // The task is given the lifecycle activity of the host fragment. Its success callback
        // starts the Firebase connection worker on the application and then forwards success to
        // the login listener.
        new PerformLogin(getPreferenceFragment().getLifecycleActivity(), false, success -> {
            FirebaseConnectionWorker.start(QuatenusBaseApplication.get());
            mLoginListener.onLoginComplete(success);

        },
                new QuatenusWSUtils.OnWebServiceResultError()) {

            @Override
            protected void onPostExecute(
                    Pair<Boolean, String> result) {
                super.onPostExecute(result);
            }
        }.execute(new LoginData(username, pwd,
                prefs.getAppPreferences().getUrl(), prefs.getAppPreferences(), null));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }

    /**
     * Handles when the values in the editboxes change
     */
    private class EditTextWatcher implements TextWatcher {

        private StringBuilder strBuilder;

        public EditTextWatcher(StringBuilder theStringBuilder) {
            strBuilder = theStringBuilder;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The builder is cleared and refilled with the whole text on each change, not patched
            // with the changed range.
            strBuilder.setLength(0);
            strBuilder.append(s.toString());

        }
    }

    // region Properties

    @Override
    public CharSequence getSummary() {

        // Determine if we are displaying the default value or we have
        // a username set
        TeamEditionPreferences prefs = TeamEditionPreferences
                .getInstance(getContext());
        String userName = prefs.getUserName();

        // Format the summary display
        final String summary;
        // An empty or null stored username falls back to the menu_prf_user_summary string.
        if (TextUtils.isEmpty(userName)) {
            summary = getContext().getResources().getString(
                    R.string.menu_prf_user_summary);
        } else {
            summary = userName;
        }

        return summary;

    }

    // endregion

    public void setLoginListener(ILoginListener pLoginListener) {
        // Must be called before the user confirms a login.
        mLoginListener = pLoginListener;
    }
}
