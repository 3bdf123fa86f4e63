/*
 * Adds company, user, description and notes fields to the synchronizable base. It folds them into
 * equals and hashCode after the inherited comparison, so two instances match only when the base
 * fields and all four of these agree.
 */
package com.dornevan.components.taskmanagement.dos;

/**
 * Fields shared by tasks and task types: the owning company, the user, a description and notes,
 * on top of the synchronization fields.
 */
public abstract class BaseTaskRelated extends AbstractSynchronizableEntity {

	private int companyId;
	private int userID;
	private String description;
	private String notes;

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + companyId;
		result = prime * result + userID;
		// A null string adds 0, so a null description and an empty one (whose hashCode is 0) hash
		// alike, yet equals still treats them as unequal.
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((notes == null) ? 0 : notes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Any mismatch in the inherited fields ends the comparison before these four fields are
		// checked.
		if (!super.equals(obj))
			return false;
		if (!(obj instanceof BaseTaskRelated))
			return false;
		BaseTaskRelated other = (BaseTaskRelated) obj;
		if (companyId != other.companyId)
			return false;
		if (userID != other.userID)
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (notes == null) {
			if (other.notes != null)
				return false;
		} else if (!notes.equals(other.notes))
			return false;
		return true;
	}
}
