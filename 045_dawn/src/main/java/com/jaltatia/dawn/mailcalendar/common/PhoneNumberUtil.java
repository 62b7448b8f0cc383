package com.jaltatia.dawn.mailcalendar.common;

public class PhoneNumberUtil {

	/**
	 * remove the blank/space, () and -
	 * 
	 * @param phoneNumber
	 * @return the compact phone number
	 */
	public static String normalizePhoneNumber(String phoneNumber) {
		// Strips whitespace, parentheses and hyphens only; "+" and dots stay. "(555) 123-4567"
		// becomes "5551234567". A null argument throws.
		return phoneNumber.replaceAll("[\\s()-]", "");

	}

	/**
	 * +1 XXX XXX XXXX for North American numbers, +91 followed by the rest
	 * for numbers starting with 91 or +91
	 * 
	 * @param phoneNumber
	 * @return the formatted phone number
	 */
	public static String formatPhoneNumberForDirectory(String phoneNumber) {
		// Length tests count characters, so a leading "+" counts: "+1 (555) 123-4567" compacts to
		// 12 characters.
		String compactForm = phoneNumber.replaceAll("[\\s()-]", "");
		String result = "";
		// this is for some 10 digits phone number, we will format the
		// normalized phone to +1 XXX XXX XXXX
		if (compactForm.length() == 10) {
			result = "+1 " + compactForm.substring(0, 3) + " "
					+ compactForm.substring(3, 6) + " "
					+ compactForm.substring(6);
			// this is for some 11 digits phone number, we will remove the
			// leading 1 and format the normalized phone to +1 XXX XXX XXXX
		} else if (compactForm.length() == 11 && compactForm.indexOf('1') == 0) {
			result = "+1 " + compactForm.substring(1, 4) + " "
					+ compactForm.substring(4, 7) + " "
					+ compactForm.substring(7);
		} else if (compactForm.length() == 12 && compactForm.indexOf("+1") == 0) {
			result = "+1 " + compactForm.substring(2, 5) + " "
					+ compactForm.substring(5, 8) + " "
					+ compactForm.substring(8);
		} else if (compactForm.indexOf("+91") == 0) {
			result = "+91 " + compactForm.substring(3);
		} else if (compactForm.indexOf("91") == 0) {
			result = "+91 " + compactForm.substring(2);
		} else {
			result = compactForm;
		}
		return result;

	}

}
