package com.dornevan.dal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dornevan.dialogs.PickerDialogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource group (team) of a company: a named set of users with a responsible user. Stored in
 * quatenus_resource_group, one row per teamId. As a choosable item it stands for its users.
 */
public class QuatenusResourceGroup implements IChoosableListItems, PickerDialogItem {

	private int companyId;
	private String code;
	/** May be null when the server did not say; stored as disabled then. */
	private Boolean enabled;
	private String name;
	private int responsibleUserId;
	private int teamId;
	private List<Integer> teamUsers = new ArrayList<>();
	private boolean choosed;

	public QuatenusResourceGroup() {
	}

	public QuatenusResourceGroup(int companyId, String code, Boolean enabled, String name,
			int responsibleUserId, int teamId, List<Integer> teamUsers, boolean choosed) {
		this.companyId = companyId;
		this.code = code;
		this.enabled = enabled;
		this.name = name;
		this.responsibleUserId = responsibleUserId;
		this.teamId = teamId;
		setTeamUsers(teamUsers);
		this.choosed = choosed;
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

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getResponsibleUserId() {
		return responsibleUserId;
	}

	public void setResponsibleUserId(int responsibleUserId) {
		this.responsibleUserId = responsibleUserId;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	/** Ids of the users in the group; never null. */
	public List<Integer> getUsers() {
		return teamUsers;
	}

	/** Sets the ids of the users in the group; null means none. */
	public void setTeamUsers(List<Integer> teamUsers) {
		this.teamUsers = teamUsers == null ? new ArrayList<Integer>() : teamUsers;
	}

	// IChoosableListItems

	@Override
	public boolean isChoosed() {
		return choosed;
	}

	@Override
	public void setChoosed(boolean choosed) {
		this.choosed = choosed;
	}

	/** The team id. */
	@Override
	public int getId() {
		return teamId;
	}

	@Override
	public int getParentId() {
		return -1;
	}

	/** A group stands for its users. */
	@Override
	public boolean isCollection() {
		return true;
	}

	@Override
	public List<Integer> getCollection() {
		return getUsers();
	}

	@Override
	public boolean showUppercaseAsHeaders() {
		return false;
	}

	// PickerDialogItem

	@Override
	public long getItemId() {
		return teamId;
	}

	@Override
	public String getText() {
		return name;
	}

	@Override
	public boolean hasImage() {
		return false;
	}

	@Override
	public Drawable getImage(Context context) {
		return null;
	}

	/** Groups are the same when their team ids are. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof QuatenusResourceGroup))
			return false;
		return teamId == ((QuatenusResourceGroup) obj).teamId;
	}

	@Override
	public int hashCode() {
		return teamId;
	}

	@Override
	public String toString() {
		return code + " - " + name;
	}
}
