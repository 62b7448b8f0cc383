/*
 * An unchecked exception that carries the per-user active session limit that was hit, along with
 * two status code constants.
 */
package com.jaltatia.cas.common;

public class TooManySessionsPerUserException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	private final int maxActiveSessionsPerUser;
	
	/**
	 * These are instance fields, not static, so they are read through an exception object.
	 */
	public final int HTTP_TOO_MANY_REQUESTS = 429;
    public final int LDAP_SERVICE_UNAVAILABLE = 503;
	
	public TooManySessionsPerUserException(String message, int maxActiveSessionsPerUser) {
		super(message);
		this.maxActiveSessionsPerUser = maxActiveSessionsPerUser;
	}

	public int getMaxActiveSessionsPerUser() {
		return maxActiveSessionsPerUser;
	}
	
}
