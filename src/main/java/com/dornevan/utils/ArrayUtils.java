package com.dornevan.utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.StringTokenizer;

/**
 * Conversions between id lists, primitive arrays and their comma-separated text form.
 */
public final class ArrayUtils {

	private ArrayUtils() {
	}

	/** Joins the values with the separator: {3, 7} and "," give "3,7"; null or empty gives "". */
	public static String join(String separator, int[] values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					sb.append(separator);
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	/** Joins the values with the separator: {3, 7} and "," give "3,7"; null or empty gives "". */
	public static String join(String separator, long[] values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				if (i > 0)
					sb.append(separator);
				sb.append(values[i]);
			}
		}
		return sb.toString();
	}

	/** The values in iteration order; null elements are skipped. A null collection gives an empty array. */
	public static int[] toIntArray(Collection<Integer> values) {
		if (values == null)
			return new int[0];
		int[] result = new int[values.size()];
		int n = 0;
		for (Integer value : values) {
			if (value != null)
				result[n++] = value;
		}
		return n == result.length ? result : Arrays.copyOf(result, n);
	}

	/**
	 * Parses separated integers: "3, 7" and "," give {3, 7}. Blank tokens are skipped; a token
	 * that is not an integer throws NumberFormatException. Null or empty text gives an empty array.
	 */
	public static int[] toIntArray(String text, String separator) {
		if (text == null || text.length() == 0)
			return new int[0];
		StringTokenizer st = new StringTokenizer(text, separator);
		int[] result = new int[st.countTokens()];
		int n = 0;
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			if (token.length() > 0)
				result[n++] = Integer.parseInt(token);
		}
		return n == result.length ? result : Arrays.copyOf(result, n);
	}

	/** The values in iteration order; null elements are skipped. A null collection gives an empty array. */
	public static long[] toLongArray(Collection<Long> values) {
		if (values == null)
			return new long[0];
		long[] result = new long[values.size()];
		int n = 0;
		for (Long value : values) {
			if (value != null)
				result[n++] = value;
		}
		return n == result.length ? result : Arrays.copyOf(result, n);
	}

	/**
	 * Splits the array into consecutive chunks of at most chunkSize values, in order; the last
	 * chunk holds the rest. {1,2,3,4,5} in chunks of 2 gives {1,2},{3,4},{5}. Null or empty gives no
	 * chunk.
	 */
	public static int[][] split(int[] values, int chunkSize) {
		if (chunkSize <= 0)
			throw new IllegalArgumentException("chunkSize must be positive: " + chunkSize);
		if (values == null || values.length == 0)
			return new int[0][];
		int chunks = (values.length + chunkSize - 1) / chunkSize;
		int[][] result = new int[chunks][];
		for (int i = 0; i < chunks; i++) {
			int from = i * chunkSize;
			result[i] = Arrays.copyOfRange(values, from, Math.min(values.length, from + chunkSize));
		}
		return result;
	}
}
