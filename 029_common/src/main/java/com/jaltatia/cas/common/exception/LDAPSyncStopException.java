/*
 * Checked InterruptedException subtype with a fixed message about a forced LDAP sync stop, so
 * handlers of InterruptedException also catch it.
 */
package com.jaltatia.cas.common.exception;

public class LDAPSyncStopException extends InterruptedException {
	private static final long serialVersionUID = 7722842730235653386L;
	
	public LDAPSyncStopException() {
		super("LDAP force sync stop is triggered");
	}

}
