/*
 * Enumerates four data views, steps through them in declaration order wrapping at both ends, and
 * uses a display code as toString.
 */
package com.dornevan.components.taskmanagement.dos;

/**Describes the data perspective towards the user*/
public enum DataPerspective {
	WHAT("What"), WHO("Who"), WHERE("Where"), RADAR("Radar");

	private final String CODE;

	private DataPerspective(String code) {
		CODE = code;
	}

	public DataPerspective getNext() {
		return values()[(ordinal() + 1) % DataPerspective.values().length];
	}

	public DataPerspective getPrevious() {
		// At ordinal 0 it wraps to the last constant: WHAT gives RADAR, WHO gives WHAT.
		return ordinal() > 0 ? values()[(ordinal() - 1) % DataPerspective.values().length] : values()[values().length - 1];
	}

	@Override
	public String toString() {
		return CODE;
	}
}
