/*
 * Builds a spinner-style, indeterminate progress dialog whose message travels in the fragment's
 * arguments. The newInstance factories store the message, or nothing, in an arguments Bundle.
 * onCreateDialog reads it back, so the message is still there when the system recreates the
 * fragment.
 */
package com.elsatix.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

	    //the fragment initialization parameters
	    private static final String MESSAGE_ARG = "message";

	    private ProgressDialog pbarDialog;


	    public static ProgressDialogFragment newInstance(String message) {

	        ProgressDialogFragment dialogFragment = new ProgressDialogFragment();

	        Bundle args = new Bundle();
	        args.putString(MESSAGE_ARG, message);
	        dialogFragment.setArguments(args);

	        return dialogFragment;

	    }

	    /**
	     * An empty Bundle is still set so that getArguments() is non-null in onCreateDialog; the
	     * missing key then yields a null message.
	     */
	    public static ProgressDialogFragment newInstance() {
	        Bundle args = new Bundle();
	        ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
	        dialogFragment.setArguments(args);
	        return dialogFragment;
	    }

	    public Dialog onCreateDialog(Bundle savedInstanceState) {

	        // Fails with a NullPointerException when the fragment was built with its constructor
	        // instead of a factory, since no arguments were set.
	        String message = getArguments().getString(MESSAGE_ARG);
	        pbarDialog = new ProgressDialog(getActivity());
	        if (message == null) {
	            pbarDialog.setMessage("");
	        } else {
	            pbarDialog.setMessage(message);
	        }
	        pbarDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pbarDialog.setIndeterminate(true);

	        // Retaining the instance keeps the fragment, and its pbarDialog field, across
	        // configuration changes.
	        setRetainInstance(true);

	        return pbarDialog;
	    }

	    @Override
	    public void onDismiss(DialogInterface dialog) {
	        super.onDismiss(dialog);
	    }
}
