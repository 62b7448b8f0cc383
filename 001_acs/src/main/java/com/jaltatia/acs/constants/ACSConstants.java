/*
 * Reads each value once at class initialisation, so a property set later has no effect and a
 * missing one gives the default shown. With no server uuid property, for example,
 * NOTIFICATION_UUID is localUUID_NOTIFICATION.
 */
package com.jaltatia.acs.constants;

/**
 * Process-wide values of the ACS server, read once from system properties.
 */
public final class ACSConstants {

	/** This server's id in the cluster registry. */
	public static final String SERVER_UUID = System.getProperty("com.jaltatia.acs.server.uuid", "localUUID");

	/** Id under which this server's notification service registers in the cluster registry. */
	public static final String NOTIFICATION_UUID = SERVER_UUID + "_NOTIFICATION";

	/** Installation type, "AADS" on an AADS install. */
	public static final String INSTALL_TYPE = System.getProperty("com.jaltatia.acs.install.type", "AADS");

	/** CAS application type this web application runs as. */
	public static final String APP_TYPE = System.getProperty("com.jaltatia.cas.application.type", "ACS");

	private ACSConstants() {
	}
}
