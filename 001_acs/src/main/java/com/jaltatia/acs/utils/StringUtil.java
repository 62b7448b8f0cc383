/*
 * Tests whether a value is in a delimited list, comparing the trimmed value with each entry as
 * written and with the entry's scheme prefix removed.
 */
package com.jaltatia.acs.utils;

import java.util.regex.Pattern;

/**
 * String helpers of the ACS services.
 */
public final class StringUtil {

	/** Separators of the values in a delimited string. */
	private static final Pattern DELIMITERS = Pattern.compile("[;,\\s]+");
	/** A URL scheme prefix such as "mailto:" or "sip:". */
	private static final Pattern SCHEME = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*:(//)?");

	private StringUtil() {
	}

	/**
	 * Whether value is one of the values of a delimited string (";", "," or blanks between them),
	 * where a value may also be written as a URL ("mailto:a@b.c" holds "a@b.c"). The comparison
	 * ignores case unless caseSensitive.
	 */
	public static boolean isStringPartOfDeliminatedStringOrDeliminatedUrls(String value, String delimited,
			boolean caseSensitive) {
		if (value == null || delimited == null) {
			return false;
		}
		String wanted = value.trim();
		for (String part : DELIMITERS.split(delimited.trim())) {
			// A leading delimiter leaves an empty first piece from split, which must not match.
			if (part.isEmpty()) {
				continue;
			}
			// For "sip:Bob; mailto:Ann" the pieces are "sip:Bob" and "mailto:Ann", with bare forms
			// "Bob" and "Ann"; so "bob" matches when case is ignored.
			String bare = SCHEME.matcher(part).replaceFirst("");
			if (caseSensitive ? wanted.equals(part) || wanted.equals(bare)
					: wanted.equalsIgnoreCase(part) || wanted.equalsIgnoreCase(bare)) {
				return true;
			}
		}
		return false;
	}
}
