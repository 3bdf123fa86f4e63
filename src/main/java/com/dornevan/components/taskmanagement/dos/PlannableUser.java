/*
 * User who can be assigned tasks, also usable as a choosable list item and as a target for SMS,
 * call and email actions. The user id serves as object id, as list id and as the sole basis of
 * equals, while ordering uses the name. The canPerform methods require a non-empty phone or email.
 * Each perform method creates a new IntentPerformer and passes it the stored contact data.
 */
package com.dornevan.components.taskmanagement.dos;

import android.app.Activity;

import com.dornevan.dal.IActionPerformer;
import com.dornevan.dal.IChoosableListItems;
import com.dornevan.dal.ImageTargetType;
import com.dornevan.utils.IntentPerformer;

import java.util.List;

/**A user that tasks can be assigned to*/
public class PlannableUser extends AbstractPlannableEntity implements Comparable<PlannableUser>, IChoosableListItems, 
	IActionPerformer {

	private int userId;
	private boolean isLocked;
	private String login;
	private String name;
	private String phoneNumber;
	private String email;
	/**
	 * Selection state used by the choosable-list contract.
	 */
	private boolean choosed;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public boolean isLocked() {
		return isLocked;
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(PlannableUser another) {
		// Case-sensitive comparison by name that throws if either name is null. Two users with the
		// same name but different ids compare as 0 yet are not equal, so a sorted set keyed on
		// this order keeps only one of them.
		return this.name.compareTo(another.name);
	}

	@Override
	public int getObjectId() {
		return getUserId();
	}

	@Override
	public ImageTargetType getImageTargetType() {
		return ImageTargetType.USER;
	}

	@Override
	public boolean isChoosed() {
		return choosed;
	}

	@Override
	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	@Override
	public int getId() {
		// Returns the same user id as getObjectId.
		return getUserId();
	}

	@Override
	public boolean isCollection() {
		return false;
	}

	/**
	 * The user is a leaf list item with no parent (-1), and getCollection returns null.
	 */
	@Override
	public int getParentId() {
		return -1;
	}

	@Override
	public List<Integer> getCollection() {
		return null;
	}

	@Override
	public boolean showUppercaseAsHeaders() {
		return false;
	}

	@Override
	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	@Override
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Override
	public boolean canPerformSMS() {
		// A null or empty phone number disables SMS; canPerformCall applies the same test.
		return getPhoneNumber() != null && !getPhoneNumber().equals("");
	}

	@Override
	public boolean canPerformCall() {
		return getPhoneNumber() != null && !getPhoneNumber().equals("");
	}

	@Override
	public boolean canPerformEmail() {
		return getEmail() != null && !getEmail().equals("");
	}

	@Override
	public void performSMS(Activity context) {
		// Does not check canPerformSMS itself; callers are expected to check first.
		IntentPerformer intentPerformer = new IntentPerformer();
		intentPerformer.performSMS(context, getPhoneNumber());

	}

	@Override
	public void performCall(Activity context) {
		IntentPerformer intentPerformer = new IntentPerformer();
		intentPerformer.performCall(context, getPhoneNumber());
	}

	@Override
	public void performEmail(Activity context, String emailSubject) {
		IntentPerformer intentPerformer = new IntentPerformer();
		intentPerformer.performEmail(context, this.getEmail(), emailSubject);
	}

	@Override
	public String getDescriptionForCall() {
		// For example, name "Driver 1" with phone "555 0100" gives "Driver 1 (555 0100)". A null
		// phone prints as "(null)".
		return getName() + " (" + getPhoneNumber() + ")";
	}

	@Override
	public String getDescriptionForEMail() {
		return getName() + " (" + getEmail() + ")";
	}

	@Override
	public String getDescriptionForSMS() {
		return getName() + " (" + getPhoneNumber() + ")";

	}

	/**
	 * Each user starts with its own empty LastPosition.
	 */
	private LastPosition lastPosition = new LastPosition();

	public LastPosition getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(LastPosition lastPosition) {
		this.lastPosition = lastPosition;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof PlannableUser))
			return false;

		PlannableUser otherUser = (PlannableUser) object;

		return this.userId == otherUser.userId;
	}

	public String toFilterableCommentString() {

		return String.format("%s - %s (%s)", getName(), getEmail(), getLogin());

	}

}
