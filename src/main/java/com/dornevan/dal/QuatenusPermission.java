package com.dornevan.dal;

import android.content.Context;

/**
 * An Android permission a screen asks for, and whether the screen cannot work without it. Two
 * instances are equal when they name the same permission, so a set holds each permission once.
 */
public class QuatenusPermission {

	private final String permission;
	private final boolean required;

	/**
	 * @param context    the screen asking (not kept)
	 * @param permission the Manifest.permission name
	 * @param required   true when a refusal must close the screen
	 */
	public QuatenusPermission(Context context, String permission, boolean required) {
		this.permission = permission;
		this.required = required;
	}

	public String getPermission() {
		return permission;
	}

	public boolean isRequired() {
		return required;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof QuatenusPermission))
			return false;
		return permission == null ? ((QuatenusPermission) obj).permission == null
				: permission.equals(((QuatenusPermission) obj).permission);
	}

	@Override
	public int hashCode() {
		return permission == null ? 0 : permission.hashCode();
	}
}
