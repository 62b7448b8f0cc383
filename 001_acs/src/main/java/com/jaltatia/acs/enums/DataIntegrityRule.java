/*
 * Each constant pairs a stored code, always the constant's own name, with a message text. The
 * first two rules compare a user's contacts with the remote side, and the last two check the
 * strict match index in both directions.
 */
package com.jaltatia.acs.enums;

/**
 * The contact data integrity rules a user's data can violate; the value is what is stored with a
 * faulty user.
 */
public enum DataIntegrityRule {
	/** The user's contact count differs from the count on the Session Manager. */
	RULE_1("RULE_1", "Contacts count mismatch between AADS and SM"),
	/** The user's SM contact ids differ from those on the Session Manager. */
	RULE_2("RULE_2", "Contact ids mismatch between AADS and SM"),
	/** An email address of a contact has no strict match index entry for that contact. */
	RULE_3("RULE_3", "Contact email address missing from the strict match index"),
	/** A strict match index entry points to a contact that does not hold that email address. */
	RULE_4("RULE_4", "Strict match index entry points to a contact without that email address");

	/**
	 * Kept as a separate string, so the stored code stays fixed even if a constant is renamed.
	 */
	private final String value;
	private final String message;

	DataIntegrityRule(String value, String message) {
		this.value = value;
		this.message = message;
	}

	public String getValue() {
		return value;
	}

	public String getMessage() {
		return message;
	}
}
