package com.dornevan.utils;

import java.util.Comparator;

/**
 * Null-safe object helpers.
 */
public final class QObjects {

	private QObjects() {
	}

	/** True when both are null or a.equals(b). */
	public static boolean equals(Object a, Object b) {
		return a == b || (a != null && a.equals(b));
	}

	/** 0 when a and b are the same reference (both null included), otherwise comparator.compare(a, b). */
	public static <T> int compare(T a, T b, Comparator<? super T> comparator) {
		return a == b ? 0 : comparator.compare(a, b);
	}
}
