/*
 * Static converters that take numbers, strings or null and fall back instead of throwing. Numeric
 * conversions go through toLong, text goes through toStr, and empty means null or a zero-length
 * toString.
 */
package chat.client.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lenient conversions of values read from server maps and local rows; a value that does not
 * convert gives null.
 */
public class ValueConverter {

	public static String getCurrentTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static Integer toInteger(Object value) {
		Long number = toLong(value);
		// Narrowing keeps only the low 32 bits, so a Long above Integer.MAX_VALUE wraps around.
		return number == null ? null : number.intValue();
	}

	public static Long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			// Text is trimmed before parsing, so " 42 " gives 42, while "4.2" fails to parse and
			// gives null.
			return isEmpty(value) ? null : Long.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * null gives an empty string.
	 */
	public static String toStr(Object value) {
		return value == null ? "" : value.toString();
	}

	public static boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue() != 0;
		}
		// For any other value, only "true" in any case or "1" count as true, so "yes" or null give
		// false.
		return "true".equalsIgnoreCase(toStr(value)) || "1".equals(toStr(value));
	}

	public static boolean isEmpty(Object value) {
		return value == null || value.toString().length() == 0;
	}

	public static boolean isPresent(Object value) {
		return !isEmpty(value);
	}
}
