/*
 * Cuts a number at its first extension marker.
 */
package com.jaltatia.acs.utils;

/**
 * Phone number helpers of the contact merge.
 */
public final class PhoneNumberUtil {

	/** Marker Session Manager appends to an extension number (";avext=1234"). */
	private static final String AVEXT = ";avext=";

	private PhoneNumberUtil() {
	}

	/** The number without its ";avext=..." suffix (case ignored); null stays null. */
	public static String stripAvextIfExists(String number) {
		if (number == null) {
			return null;
		}
		// The search ignores case, so "123;AVEXT=9" becomes "123"; everything from the first
		// marker on is dropped.
		int index = number.toLowerCase(java.util.Locale.ROOT).indexOf(AVEXT);
		return index < 0 ? number : number.substring(0, index);
	}
}
