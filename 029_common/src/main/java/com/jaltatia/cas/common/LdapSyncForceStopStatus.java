/*
 * Keeps one process-wide flag, readable and writable from any thread, telling whether a force stop
 * of LDAP sync was requested.
 */
package com.jaltatia.cas.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LDAP Sync Force Stop Status Information
 */
public class LdapSyncForceStopStatus {
	
	private static AtomicBoolean forceStopLdapSync = new AtomicBoolean(false);
	
	
	public static boolean isLdapSyncForceStopTriggred() {
		return forceStopLdapSync.get();
	}

	/**
	 * The flag stays as set until a caller passes false.
	 */
	public static void setLdapSyncForceStopTriggred(boolean isForceStopTriggered) {
		LdapSyncForceStopStatus.forceStopLdapSync.set(isForceStopTriggered);
	}
}
