/*
 * Holds constants shared by the contact code: category codes as text, a fixed precedence list, a
 * switch and two thresholds read from system properties once at class load, and a two-way map from
 * handle type names to Byte categories. The class cannot be instantiated, so callers read the
 * fields or call getMappingHandleTypeBidiMap.
 */
package com.jaltatia.acs.constants;

import com.jaltatia.cas.directory.utils.DirectoryConstants;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections.BidiMap;
import org.apache.commons.collections.bidimap.DualHashBidiMap;
import org.apache.commons.collections.bidimap.UnmodifiableBidiMap;

/**
 * Data constants of the ACS contact model: NetID categories, presence precedence and response
 * time thresholds.
 */
public final class DConst {

	/** NetID categories as the decimal strings the merge compares handle types with. */
	public static final String NETID_CAT_EMAILADDRESS_STRING = "2";
	public static final String NETID_CAT_SIP_STRING = "4";
	public static final String NETID_CAT_XMPP_STRING = "5";
	public static final String NETID_CAT_SMTP_STRING = "6";

	/** Presence holder types, best first. */
	public static final List<String> PRESENCE_PRECEDENCE_ORDER = Collections.unmodifiableList(Arrays.asList(
			"IMHandle", "Presence", "IMAddress"));

	/** Overload management switch ("ON" or "OFF"). */
	public static final String OVERLOAD_MGMT = System.getProperty("com.jaltatia.acs.overload.management", "ON");

	/** Response times (ms) above which a slow request is counted. */
	public static final long DIR_SEARCH_RESPONSE_THRESHHOLD = Long.getLong("com.jaltatia.acs.directory.search.threshold", 3000L);
	/**
	 * Long.getLong falls back to 3000 when the property is absent or is not a valid long.
	 */
	public static final long OAUTHSVC_RESPONSE_THRESHOLD = Long.getLong("com.jaltatia.acs.oauth.threshold", 3000L);

	/** Handle type name (sip, xmpp, smtp, ibm) to NetID category. */
	private static final BidiMap HANDLE_TYPE_TO_CATEGORY;

	static {
		// DualHashBidiMap keeps both directions, so a name can also be found from its Byte;
		// putting a value that is already mapped would drop its older key.
		BidiMap map = new DualHashBidiMap();
		map.put("sip", Byte.valueOf(DirectoryConstants.NETID_CAT_SIP));
		map.put("xmpp", Byte.valueOf(DirectoryConstants.NETID_CAT_XMPP));
		map.put("smtp", Byte.valueOf(DirectoryConstants.NETID_CAT_SMTP));
		map.put("ibm", Byte.valueOf(DirectoryConstants.NETID_CAT_IBM));
		// Wrapped as unmodifiable so callers cannot change the shared map; a put on it throws
		// UnsupportedOperationException.
		HANDLE_TYPE_TO_CATEGORY = UnmodifiableBidiMap.decorate(map);
	}

	private DConst() {
	}

	/**
	 * Returns the same read-only instance on every call; the values are Byte objects, so a reverse
	 * lookup needs a Byte, not an int or a String.
	 */
	public static BidiMap getMappingHandleTypeBidiMap() {
		return HANDLE_TYPE_TO_CATEGORY;
	}
}
