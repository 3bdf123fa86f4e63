package com.dornevan.dal;

import android.app.Activity;

/**
 * Something that can be called, sent an SMS or mailed (a user, a geo area, a geo object).
 */
public interface IActionPerformer {

	String getPhoneNumber();

	String getEmail();

	boolean canPerformSMS();

	boolean canPerformCall();

	boolean canPerformEmail();

	void performSMS(Activity context);

	void performCall(Activity context);

	void performEmail(Activity context, String emailSubject);

	/** Label of this recipient in a list of call targets. */
	String getDescriptionForCall();

	/** Label of this recipient in a list of mail targets. */
	String getDescriptionForEMail();

	/** Label of this recipient in a list of SMS targets. */
	String getDescriptionForSMS();
}
