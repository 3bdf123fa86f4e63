package com.dornevan.components.taskmanagement.dos;

import com.dornevan.dal.ImageTargetType;

/**
 * Base for the users and devices that tasks can be planned for. Each subclass names the object id
 * and image type its photo is stored under.
 */
public abstract class AbstractPlannableEntity extends AbstractSynchronizableEntity {

	private int companyId;
	private boolean isPlannable;
	private boolean isEnabled;
	/**
	 * Reported by the server; a photo still has to be fetched into photoURL.
	 */
	private boolean hasPhoto;
	private String photoURL;

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public boolean isPlannable() {
		return isPlannable;
	}

	public void setPlannable(boolean isPlannable) {
		this.isPlannable = isPlannable;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	public void setHasPhoto(boolean hasPhoto) {
		this.hasPhoto = hasPhoto;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	/**
	 * Id the entity's image is kept under: the user id or the device id.
	 */
	public abstract int getObjectId();

	public abstract ImageTargetType getImageTargetType();
}
