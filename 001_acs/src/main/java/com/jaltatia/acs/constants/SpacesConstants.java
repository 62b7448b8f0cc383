/*
 * Holds static settings for the collaboration-service integration: a pair of read-only licence
 * maps that are exact inverses, a read-only map from sync error codes to user messages, retry and
 * paging limits, and fixed status texts. Both licence maps are built in one static block from the
 * same entries. The retry limits come from system properties read once at class load, so later
 * changes to those properties have no effect.
 */
package com.jaltatia.acs.constants;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Constants of the Spaces (cloud collaboration) integration: licence names, retry policy of the
 * Spaces REST calls, page sizes and the status messages of the LDAP-group auto-assign page.
 */
public final class SpacesConstants {

	/** Spaces service type to the licence name the admin sees. */
	public static final Map<String, String> LICENSE_SERVICE_TYPES;

	/** Licence name to Spaces service type (the inverse of LICENSE_SERVICE_TYPES). */
	public static final Map<String, String> SERVICE_TYPES_LICENSE_MAP;

	static {
		// LinkedHashMap keeps insertion order, so both licence maps iterate their three entries in
		// the order they are put here.
		Map<String, String> types = new LinkedHashMap<String, String>();
		types.put("zangspaces_free", "Essential");
		types.put("zangspaces_business", "Business");
		types.put("zangspaces_power", "Power");
		// Filled by swapping the key and value of each entry; two service types with one licence
		// name would collide here, the later one overwriting, so licence names must stay distinct.
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : types.entrySet()) {
			names.put(e.getValue(), e.getKey());
		}
		LICENSE_SERVICE_TYPES = Collections.unmodifiableMap(types);
		SERVICE_TYPES_LICENSE_MAP = Collections.unmodifiableMap(names);
	}

	/** Error code of a user in a Spaces sync_users transaction to the message stored with the user. */
	public static final Map<String, Object> SPACES_SYNC_USER_ERROR_CODES;

	static {
		// HashMap gives no iteration order, and a lookup of an unlisted code returns null.
		Map<String, Object> codes = new HashMap<String, Object>();
		codes.put("USER_EXISTS_IN_OTHER_COMPANY", "The user already belongs to another Spaces company");
		codes.put("INVALID_EMAIL", "The e-mail address is not valid in Spaces");
		codes.put("DOMAIN_NOT_ALLOWED", "The e-mail domain is not a domain of the Spaces company");
		codes.put("LICENSE_NOT_AVAILABLE", "No Spaces licence of the requested type is left");
		SPACES_SYNC_USER_ERROR_CODES = Collections.unmodifiableMap(codes);
	}

	/** Attempts of a Spaces call that is refused as busy before giving up. */
	public static final int MAX_TRIES = Integer.getInteger("com.jaltatia.acs.spaces.maxTries", 3);

	/** Pause (ms) between two attempts. */
	public static final long RETRY_INTERVAL = Long.getLong("com.jaltatia.acs.spaces.retryIntervalMs", 5000L);

	/** Retry-After (s) sent to Spaces while the Aura settings are not ready. */
	public static final int RETRY_AFTER_SECONDS = 60;

	/** Users per page when all users of a company are read from Spaces. */
	public static final int GETUSERS_PAGESIZE_LIMIT = 100;

	public static final String AUTOASSIGN_LDAPGROP_REGISTER_STATUS_MSG = "LDAP group registration is pending the next LDAP sync";
	public static final String AUTOASSIGN_LDAPGROP_UPDATE_STATUS_MSG = "LDAP group update is pending the next LDAP sync";
	public static final String AUTOASSIGN_LDAPGROP_UNREGISTER_STATUS_MSG = "LDAP group unregistration is pending the next LDAP sync";

	private SpacesConstants() {
	}
}
