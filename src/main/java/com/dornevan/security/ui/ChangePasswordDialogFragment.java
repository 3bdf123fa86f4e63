/*
 * Runs a two-step password change in one dialog. The first step checks the current and new
 * passwords on the device and passes them to the view model; the view model's request-success
 * event then switches the dialog to the code step, where the entered code is sent to confirm. One
 * positive button drives both steps through onContinue, which picks the step by waitingForCode,
 * and only the request-success observer sets that flag. Observers registered against the fragment
 * show errors, the progress bar and the button state, and the performed-success event ends the
 * dialog with a toast.
 */
package com.dornevan.security.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.dornevan.security.R;
import com.dornevan.security.viewmodel.ChangePasswordViewModel;

/**
 * Two-step password change. First the current and the new password are sent; the server answers
 * by sending a code to the user's e-mail or phone. Then the code is entered and the change is
 * confirmed. The work is done by ChangePasswordViewModel.
 */
public class ChangePasswordDialogFragment extends DialogFragment {

    private ChangePasswordViewModel viewModel;

    private View requestStep;
    private View codeStep;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private EditText code;
    private TextView codeMessage;
    private TextView error;
    private ProgressBar progress;

    /**
     * False while the current and new password are asked for, true once the code is asked for.
     */
    private boolean waitingForCode = false;

    public static ChangePasswordDialogFragment newInstance() {
        return new ChangePasswordDialogFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(ChangePasswordViewModel.class);

        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_change_password, null);
        requestStep = view.findViewById(R.id.change_password_request_step);
        codeStep = view.findViewById(R.id.change_password_code_step);
        oldPassword = view.findViewById(R.id.change_password_old);
        newPassword = view.findViewById(R.id.change_password_new);
        confirmPassword = view.findViewById(R.id.change_password_confirm);
        code = view.findViewById(R.id.change_password_code);
        codeMessage = view.findViewById(R.id.change_password_code_message);
        error = view.findViewById(R.id.change_password_error);
        progress = view.findViewById(R.id.change_password_progress);

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.change_password_title)
                .setView(view)
                .setPositiveButton(R.string.change_password_continue, null)
                .setNegativeButton(R.string.generic_cancel, null)
                .create();

        // The positive button is handled here so that the dialog stays open between the steps.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onContinue()));

        // Moves to the code step: hides the password fields, shows the server's message and clears
        // any earlier error, so the next button press sends the code.
        viewModel.getOnRequestSuccess().observe(this, message -> {
            waitingForCode = true;
            requestStep.setVisibility(View.GONE);
            codeStep.setVisibility(View.VISIBLE);
            codeMessage.setText(message);
            showError(null);
        });
        viewModel.getOnPerformedSuccess().observe(this, message -> {
            Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show();
            // Allows state loss so a confirmation arriving after the fragment's state is saved
            // still closes the dialog instead of throwing.
            dismissAllowingStateLoss();
        });
        viewModel.getOnError().observe(this, this::showError);
        viewModel.getBlockScreen().observe(this, blocked -> {
            // A null value counts as not blocked.
            boolean block = blocked != null && blocked;
            progress.setVisibility(block ? View.VISIBLE : View.GONE);
            // getButton can return null before the dialog is shown, so an early blocking event
            // only updates the progress bar.
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positive != null) {
                positive.setEnabled(!block);
            }
        });

        return dialog;
    }

    /**
     * Checks locally before calling the view model, and nothing is sent when a check fails. For
     * example, new "abc" with confirmation "abd" shows the mismatch error. Passwords are compared
     * and sent untrimmed.
     */
    private void onContinue() {
        if (!waitingForCode) {
            String oldValue = oldPassword.getText().toString();
            String newValue = newPassword.getText().toString();
            if (TextUtils.isEmpty(oldValue) || TextUtils.isEmpty(newValue)) {
                showError(getString(R.string.change_password_empty));
                return;
            }
            if (!newValue.equals(confirmPassword.getText().toString())) {
                showError(getString(R.string.change_password_mismatch));
                return;
            }
            showError(null);
            viewModel.requestPasswordChange(oldValue, newValue);
        } else {
            // The code is trimmed, so " 1234 " is sent as "1234", and a code of only spaces counts
            // as empty.
            String codeValue = code.getText().toString().trim();
            if (TextUtils.isEmpty(codeValue)) {
                showError(getString(R.string.change_password_code_empty));
                return;
            }
            showError(null);
            viewModel.performPasswordChange(codeValue);
        }
    }

    /**
     * Null or an empty string hides the error view; any other text shows it.
     */
    private void showError(String message) {
        if (TextUtils.isEmpty(message)) {
            error.setVisibility(View.GONE);
        } else {
            error.setText(message);
            error.setVisibility(View.VISIBLE);
        }
    }
}
