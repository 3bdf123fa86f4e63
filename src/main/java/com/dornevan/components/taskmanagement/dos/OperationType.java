/*
 * Seven operation kinds, each with a one-character code. Two static maps built after the constants
 * exist let callers turn a code back into a constant and a constant into a string resource for its
 * localized label.
 */
package com.dornevan.components.taskmanagement.dos;

import android.content.Context;

import com.dornevan.components.taskmanagement.R;

import java.util.HashMap;
import java.util.Map;

public enum OperationType {

	VISIT('V'), PICK_UP('P'), DROP('D'), MONITORING('M'), ASSISTANCE('A'), REPAIR('R'), OTHER('O');

	/**
	 * Filled in the static block rather than in the constructor, because an enum's static fields
	 * are initialized only after all its constants are constructed.
	 */
	private static final Map<Character, OperationType> charToEnum = new HashMap<Character, OperationType>();
	private static final Map<OperationType, Integer> resources;
	private final char CODE;

	static {
		final OperationType[] types = OperationType.values();
		for (final OperationType type : types) {
			// Every code is currently distinct, so each character maps to exactly one constant; a
			// repeated code would overwrite the earlier mapping.
			charToEnum.put(type.getCode(), type);
		}
		// Uses an anonymous HashMap subclass whose instance initializer adds one resource id per
		// constant.
		resources = new HashMap<OperationType, Integer>() {
			{
				put(OperationType.VISIT, R.string.op_type_visit);
				put(OperationType.PICK_UP, R.string.op_type_pickup);
				put(OperationType.DROP, R.string.op_type_drop);
				put(OperationType.MONITORING, R.string.op_type_monitoring);
				put(OperationType.ASSISTANCE, R.string.op_type_assistance);
				put(OperationType.REPAIR, R.string.op_type_repair);
				put(OperationType.OTHER, R.string.op_type_other);
			}
		};
	}

	private OperationType(char code) {
		CODE = code;
	}

	public static OperationType fromCode(char code) {
		// For example, 'P' gives PICK_UP. Any character without a constant yields null.
		return charToEnum.get(code);
	}

	/**
	 * Get char representation
	 * 
	 * @return char representation
	 */
	public char getCode() {
		return CODE;
	}

	/**
	 * Get localized description
	 * 
	 * @return localized description
	 */
	public String getLocalizedDescription(Context context) {
		// A newly added constant needs an entry in resources, otherwise get returns null and
		// unboxing it throws.
		return context.getString(resources.get(this));
	}
}
