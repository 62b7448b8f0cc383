/*
 * The constants carry no data, and callers look settings up by name(), so renaming a constant
 * changes the key it stands for.
 */
package com.jaltatia.acs.enums;

/**
 * Names of the auto-configuration (client) settings. The name of a constant is the name of the
 * setting in the global settings table and in the tenant settings.
 */
public enum ConfigurationProperty {
	SETTINGS_CHECK_INTERVAL, APPCAST_CHECK_INTERVAL, UNIFIED_PORTAL_SSO, SUPPORTEMAIL, DSCPAUD, DSCPVID,
	BFCP_UDP_MINIMUM_PORT, BFCP_UDP_MAXIMUM_PORT, BFCP_TRANSPORT, RTP_PORT_LOW, RTP_PORT_RANGE,
	EWSENABLED, EWSSSO, EWSSERVERADDRESS, EWSDOMAIN, OUTLOOK_ADDON_HOST_URI,
	VIDEO_MAX_BANDWIDTH_ANY_NETWORK, VIDEO_MAX_BANDWIDTH_CELLULAR_DATA
}
