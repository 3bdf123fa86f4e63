package com.dornevan.dal;

/**
 * A company the logged-in user can manage, as listed by the server for this application.
 */
public class QuatenusCompany {

	private int companyId;
	/** Short code shown as the company's title. */
	private String code;
	private String companyName;
	/** The user's role in this company, one of the UserType chars. */
	private char userType;
	private boolean hasAccessToUserStates;
	/** The company's theme, null when it has none. */
	private QTheme theme;

	public QuatenusCompany() {
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public char getUserType() {
		return userType;
	}

	public void setUserType(char userType) {
		this.userType = userType;
	}

	/** True when the company's licence includes the user states module. */
	public boolean hasAccessToUserStates() {
		return hasAccessToUserStates;
	}

	public void setHasAccessToUserStates(boolean hasAccessToUserStates) {
		this.hasAccessToUserStates = hasAccessToUserStates;
	}

	public QTheme getTheme() {
		return theme;
	}

	public void setTheme(QTheme theme) {
		this.theme = theme;
	}

	public boolean hasTheme() {
		return theme != null;
	}

	/** Companies are the same when their ids are. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof QuatenusCompany))
			return false;
		return companyId == ((QuatenusCompany) obj).companyId;
	}

	@Override
	public int hashCode() {
		return companyId;
	}

	@Override
	public String toString() {
		return code + " (" + companyId + ")";
	}
}
