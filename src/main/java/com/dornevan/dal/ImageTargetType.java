package com.dornevan.dal;

import java.util.Locale;

/**
 * Kind of object an image belongs to. Stored in the database by name ({@link #toString()}).
 */
public enum ImageTargetType {
	USER,
	DEVICE,
	TASK,
	GEOAREA,
	COMPANY_LOGO;

	/**
	 * Parses a stored name, ignoring case and surrounding blanks.
	 *
	 * @return the matching type, or null when the name is null, empty or unknown
	 */
	public static ImageTargetType getImageTargetTypeFromString(String name) {
		if (name == null)
			return null;
		String key = name.trim().toUpperCase(Locale.US);
		for (ImageTargetType type : values()) {
			if (type.name().equals(key))
				return type;
		}
		return null;
	}
}
