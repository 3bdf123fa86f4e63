package com.dornevan.preferences.preference;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

/**
 * A DialogPreference whose dialog is described by the preference itself: its view
 * (onCreateDialogView), its buttons (onPrepareDialogBuilder), a hook once the dialog exists
 * (onDialogCreated) and its closing (onDialogClosed).
 */
public abstract class DialogXPreferenceQCompat extends DialogPreference {

    private PreferenceDialog preferenceFragment;

    public DialogXPreferenceQCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The content of the dialog; null uses the preference's dialog layout.
     */
    protected View onCreateDialogView() {
        return null;
    }

    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
    }

    protected void onDialogCreated(Dialog dialog) {
    }

    protected void onDialogClosed(boolean positiveResult) {
    }

    /**
     * The dialog fragment of this preference, created on first use.
     */
    public PreferenceDialog getPreferenceFragment() {
        if (preferenceFragment == null) {
            preferenceFragment = PreferenceDialog.newInstance(getKey());
        }
        return preferenceFragment;
    }

    /**
     * The dialog currently shown, or null.
     */
    public Dialog getDialog() {
        return preferenceFragment == null ? null : preferenceFragment.getDialog();
    }

    /**
     * Dialog fragment that hands every step to its DialogXPreferenceQCompat.
     */
    public static class PreferenceDialog extends PreferenceDialogFragmentCompat {

        private FragmentActivity lifecycleActivity;

        public static PreferenceDialog newInstance(String key) {
            PreferenceDialog fragment = new PreferenceDialog();
            Bundle args = new Bundle(1);
            args.putString(ARG_KEY, key);
            fragment.setArguments(args);
            return fragment;
        }

        private DialogXPreferenceQCompat getQPreference() {
            return (DialogXPreferenceQCompat) getPreference();
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
            lifecycleActivity = getActivity();
        }

        /**
         * The activity the dialog was shown in; kept after the dialog is dismissed, so work started
         * from the dialog can still reach it.
         */
        public FragmentActivity getLifecycleActivity() {
            return lifecycleActivity;
        }

        @Override
        protected View onCreateDialogView(Context context) {
            View view = getQPreference().onCreateDialogView();
            return view != null ? view : super.onCreateDialogView(context);
        }

        @Override
        protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
            super.onPrepareDialogBuilder(builder);
            getQPreference().onPrepareDialogBuilder(builder);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            getQPreference().preferenceFragment = this;
            getQPreference().onDialogCreated(dialog);
            return dialog;
        }

        @Override
        public void onDialogClosed(boolean positiveResult) {
            getQPreference().onDialogClosed(positiveResult);
        }
    }
}
