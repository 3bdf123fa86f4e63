package com.dornevan.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * Decimal numbers in the culture sent to the server (QuatenusSystem.getCultureInfo, the device's
 * locale): the server writes and reads decimals in that culture, so a Portuguese device exchanges
 * "38,7" where an English one exchanges "38.7". The locale is read on every call, so a change of
 * device language is followed.
 */
public final class LocalizedNumber {

	private static final LocalizedNumber INSTANCE = new LocalizedNumber();

	private LocalizedNumber() {
	}

	public static LocalizedNumber getInstance() {
		return INSTANCE;
	}

	/**
	 * Writes the value with at most maxDecimals fraction digits, no grouping and no trailing zeros,
	 * e.g. 38.70 gives "38.7" (or "38,7"); 0 gives "0".
	 */
	public String writerFormat(double value, int maxDecimals) {
		DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(0);
		format.setMaximumFractionDigits(Math.max(0, maxDecimals));
		return format.format(value);
	}

	/**
	 * Reads a decimal written in the device's culture. Text the culture's format cannot read whole
	 * (e.g. "38.7" on a device using a decimal comma) is read in the invariant form.
	 *
	 * @throws NumberFormatException when the text is not a number in either form
	 */
	public Number readerParse(String text) {
		if (text == null)
			throw new NumberFormatException("null");
		String trimmed = text.trim();
		NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
		format.setGroupingUsed(false);
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(trimmed, position);
		if (number != null && position.getIndex() == trimmed.length())
			return number.doubleValue();
		return Double.parseDouble(trimmed);
	}
}
