/*
 * Runtime exception for an unavailable LDAP connection. It carries a status code, its own copy of
 * the message and optional extra headers, all held in public mutable fields with setters. The
 * no-argument constructor leaves the message and headers null and the code at 503.
 */
package com.jaltatia.cas.common;

import java.util.Map;

public class LDAPConnectionNotAvailableException  extends RuntimeException{

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 503. The two- and three-argument constructors overwrite it with whatever code
	 * they are given.
	 */
	public int LDAP_SERVICE_UNAVAILABLE = 503;
	public String message = null;
	public Map<String, Object> additionalHeaders = null;	

	public LDAPConnectionNotAvailableException() 
	{
	}

	/**
	 * Only this constructor sets additionalHeaders. The two-argument form leaves the headers null.
	 */
	public LDAPConnectionNotAvailableException(String message, int LDAP_SERVICE_UNAVAILABLE,Map<String, Object> additionalHeaders) 
	{

		super(message);
		this.message = message;
		this.LDAP_SERVICE_UNAVAILABLE = LDAP_SERVICE_UNAVAILABLE;
		this.additionalHeaders = additionalHeaders;
		
	}

	public LDAPConnectionNotAvailableException(String message, int LDAP_SERVICE_UNAVAILABLE) 
	{

		super(message);
		this.message = message;
		this.LDAP_SERVICE_UNAVAILABLE = LDAP_SERVICE_UNAVAILABLE;
		
	}
    public int getLDAP_SERVICE_UNAVAILABLE() {
        return LDAP_SERVICE_UNAVAILABLE;
    }

    public void setLDAP_SERVICE_UNAVAILABLE(int lDAP_SERVICE_UNAVAILABLE) {
        LDAP_SERVICE_UNAVAILABLE = lDAP_SERVICE_UNAVAILABLE;
    }

    /**
     * Returns the field rather than the detail message stored by super(message), so setMessage
     * changes what getMessage reports, and Throwable.getLocalizedMessage follows it.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Map<String, Object> getAdditionalHeaders() {
        return additionalHeaders;
    }

    public void setAdditionalHeaders(Map<String, Object> additionalHeaders) {
        this.additionalHeaders = additionalHeaders;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Replaces the default Throwable format with all three fields, and prints null for a message
     * or headers that were never set.
     */
    @Override
    public String toString() {
        return "LDAPConnectionNotAvailableException [LDAP_SERVICE_UNAVAILABLE=" + LDAP_SERVICE_UNAVAILABLE
                + ", message=" + message + ", additionalHeaders=" + additionalHeaders + "]";
    }


}
