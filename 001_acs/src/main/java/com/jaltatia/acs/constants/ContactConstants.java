/*
 * Holds fixed lists of field names that the handlers read. Every list is wrapped as unmodifiable,
 * so an attempt to add or remove an entry throws UnsupportedOperationException. The populate and
 * compare lists overlap but differ: contactUrl is compared yet never populated, while csContactId,
 * endPointDisplayName, scopiaUserId, scopiaLoginId and the terminal fields are populated but not
 * compared. The agent fields sit in their own list, apart from both. The editable exceptions are
 * private and reachable only through the getter.
 */
package com.jaltatia.acs.constants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Contact field names driving the merge, compare and editability handlers.
 */
public final class ContactConstants {

	/** Single-valued fields the merge fills, in merge order. */
	public static final List<String> SINGLE_VALUED_FIELDS_TO_POPULATE = Collections.unmodifiableList(Arrays.asList(
			"csContactId", "contactId", "contactIdentifier", "surName", "givenName", "displayname", "aliasGivenName",
			"aliasSurName", "company", "streetAddress", "location", "city", "state", "country", "postalCode", "manager",
			"department", "asciiSurName", "asciiGivenName", "asciiDisplayName", "pictureUrl", "isBuddy", "favourite",
			"instantConnection", "notes", "videoCapable", "workRoomNo", "preferredLanguage", "ppmAddress", "custom1",
			"custom2", "custom3", "alias", "endPointDisplayName", "rank", "scopiaUserId", "terminalId", "terminalName",
			"terminalNumber", "scopiaLoginId"));

	/** Multi-valued fields the merge fills and the compare checks. */
	public static final List<String> MULTI_VALUED_FIELDS_TO_POPULATE = Collections.unmodifiableList(Arrays.asList(
			"phoneNumberList", "emailAddress", "IMAddress", "endPointDataList"));

	/** Agent fields, merged only when agentName is asked for. */
	public static final List<String> AGENT_FIELDS_TO_POPULATE = Collections.unmodifiableList(Arrays.asList(
			"agentName", "agentExtension"));

	/** Single-valued fields compared between a request contact and the stored one. */
	public static final List<String> SINGLE_VALUED_FIELDS_TO_COMPARE = Collections.unmodifiableList(Arrays.asList(
			"contactId", "contactUrl", "surName", "givenName", "displayname", "aliasGivenName", "aliasSurName",
			"company", "location", "streetAddress", "city", "state", "country", "postalCode", "manager", "department",
			"asciiSurName", "asciiGivenName", "asciiDisplayName", "pictureUrl", "isBuddy", "favourite",
			"instantConnection", "notes", "videoCapable", "workRoomNo", "contactIdentifier", "preferredLanguage",
			"ppmAddress", "rank", "custom1", "custom2", "custom3", "alias"));

	/** Fields a user may edit even on a contact that comes from a directory. */
	private static final List<String> EXCEPTION_EDITABLE_FIELDS = Collections.unmodifiableList(Arrays.asList(
			"alias", "rank", "displayname", "isBuddy", "favourite", "phoneNumberList"));

	private ContactConstants() {
	}

	/**
	 * Returns the same shared list on every call rather than a copy; its fixed entries are alias,
	 * rank, displayname, isBuddy, favourite and phoneNumberList.
	 */
	public static List<String> getExceptionEditableFields() {
		return EXCEPTION_EDITABLE_FIELDS;
	}
}
