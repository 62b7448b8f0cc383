package com.jaltatia.cas.oamp.common;

/**
 * Collects the names of request parameters.
 */
public class RequestParameters {
	/**
	 * This class holds constants only and is never instantiated. In altnames, NAMES_SEPARATOR
	 * separates the entries and TYPE_SEPARATOR separates each type from its name, so "t1:a,t2:b"
	 * is two entries. Successful results begin with SUCCESS_RESULT, that is "#OK:" followed by the
	 * rest.
	 */
	private RequestParameters() {};
	/** Type of data */
	public static final String TYPE          = "certType";
	/** CA certificate */
	public static final String CERT          = "certFile";
	/** certificate key */
	public static final String KEY           = "keyFile";
	/** password for key */
	public static final String PASSWORD      = "password";
    /** certificate alias */
    public static final String ALIAS         = "alias";
    /** truststore path */
    public static final String TRUSTSTORE    = "truststore";
    /** interface name */
    public static final String INTERFACE     = "interface";
    /** node name */
    public static final String NODE          = "node";    
	/** CA certificate common name */
	public static final String COMMONNAME    = "cn";
	/** CA certificate organizational unit */
	public static final String ORGUNIT       = "ou";
	/** CA certificate organization */
	public static final String ORGANIZATION  = "o";
	/** CA certificate locality */
	public static final String LOCALITY      = "l";
	/** CA certificate state */
	public static final String STATE         = "st";
	/** CA certificate country */
	public static final String COUNTRY       = "c";
	/** CA certificate algorithm */
	public static final String ALGORITHM     = "algorithm";
	/** CA certificate RSA key length */
	public static final String KEYLENGTH     = "keylength";
	/** CA certificate alternative names */
	public static final String ALTNAMES      = "altnames";	
	/** Separator for list of names (in altnames) */
	public static final String NAMES_SEPARATOR = ",";
	/** Separator for altname type versus name. */
	public static final String TYPE_SEPARATOR = ":";	
	/** Prefix to successful strings returned. */
	public static final String SUCCESS_RESULT = "#OK:";	
}
