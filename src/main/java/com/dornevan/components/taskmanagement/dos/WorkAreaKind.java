/*
 * Builds work area kinds from two parallel resource arrays, codes and descriptions, and offers
 * lookup by code plus a listing in resource order. Each kind keeps its code and description as
 * final fields.
 */
package com.dornevan.components.taskmanagement.dos;

import com.dornevan.components.taskmanagement.R;
import com.dornevan.dal.ApplicationContextWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <P>
 * Work Area kind values, loaded from the application resources
 * </P>
 */
public class WorkAreaKind {

	/**
	 * Static initialisers run in textual order, so this array is filled before the static block
	 * reads descriptions[i]. It needs at least as many entries as the code array.
	 */
	private static final String[] descriptions = ApplicationContextWrapper
			.getAppContext().getResources()
			.getStringArray(R.array.work_area_kind_desc);
	private static final char[] codes;
	private static final Map<Character, WorkAreaKind> values;

	static {

		final String[] codesTmp = ApplicationContextWrapper.getAppContext()
				.getResources().getStringArray(R.array.work_area_kind_code);

		codes = new char[codesTmp.length];
		values = new HashMap<Character, WorkAreaKind>(codesTmp.length);

		char character;

		for (int i = 0; i != codesTmp.length; i++) {
			// Only the first character counts. An empty code string fails class loading, and a
			// repeated character overwrites the earlier map entry.
			character = codesTmp[i].toCharArray()[0];
			codes[i] = character;
			values.put(character,
					new WorkAreaKind(character, descriptions[i]));
		}
	}

	private final char code;
	private final String description;

	private WorkAreaKind(char code, String description) {

		this.code = code;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public char getCode() {
		return code;
	}

	@Override
	public String toString() {
		return String.format("%s (%s)", description, code);
	}

	/**
	 * Returns null for a code not in the resources.
	 */
	public static WorkAreaKind from(char code) {

		return values.get(code);
	}

	public static Collection<WorkAreaKind> values() {

		final Collection<WorkAreaKind> kinds = new ArrayList<WorkAreaKind>();

		for (char ch : codes) {
			kinds.add(values.get(ch));
		}

		return kinds;
	}
}
