/*
 * Holds the fixed strings and numbers used for PPM calls: keys named PPM_URL, PPM_HOST and
 * PPM_PORT, HTTP Digest authentication header and parameter names, the request template
 * placeholder, XPath fragments, and the XML element names that PPMUtils reads from a contact
 * response. The class can't be instantiated. Paths are built by joining fragments, so
 * PPM_CONTACTINFO_PATH plus PPM_ITEM_PATH gives "//ContactInfo/item".
 */
package com.jaltatia.acs.ppm.constants;

import java.nio.charset.Charset;

public final class PPMConstants {
	
	/**
	 * A private constructor keeps this a holder of static constants only.
	 */
	private PPMConstants() {}
	
	public static final String PPM_URL   		= "PPM_URL";
	public static final String PPM_PORT  		= "PPM_PORT";
	public static final String PPM_HOST  		= "PPM_HOST";
	public static final String CONTENT_TYPE 	= "text/xml";
	public static final String CHAR_SET      	= "UTF-8";
	/**
	 * This is the quoted parameter form uri="..." with the quotes included, while URI below is the
	 * bare path.
	 */
	public static final String PPM_URI       	= "uri=\"/axis/services/PPM\"";
	/**
	 * 443 is the standard HTTPS port.
	 */
	public static final int PPM_PORT_INT 		= 443;
	public static final String PPM_FAULT_CODE 	= "faultcode";
	public static final String PPM_FAULT_STRING = "faultstring";
	
	public static final String ENCRYPTION_TYPE = "MD5";
	public static final String SEP_STR = ":";
	/**
	 * This is the first byte of ":" in the platform default charset, so its value depends on that
	 * charset.
	 */
	public static final byte SEP = SEP_STR.getBytes(Charset.defaultCharset())[0];
	public static final String METHOD 		   = "POST";
	/**
	 * These are HTTP Digest authentication header names and the name=value parameter names used in
	 * those headers.
	 */
	public static final String AUTHORIZATION   = "Authorization";
	public static final String AUTH_HEADER	   = "WWW-Authenticate";
	public static final String DIGEST		   = "Digest";
	public static final String DIGEST_HEADER   = "WWW-Authenticate: Digest";
	public static final String PARM_SEP 	   = "=";
	public static final String URI			   = "/axis/services/PPM";
	public static final String USER			   = "username";
	public static final String RESPONSE		   = "response";
	public static final String CNONCE		   = "cnonce";
	public static final String NC			   = "nc";
	public static final String QOP			   = "qop";
	public static final String NONCE		   = "nonce";
	/**
	 * buildPPMContactListReq replaces every occurrence of this placeholder in the request template
	 * with the trimmed sip-username-address value. The placeholder has no regex metacharacters, so
	 * replaceAll matches it literally.
	 */
	public static final String REQ_SIP_HANDLE  = "@SIP_HANDLE@";
	/**
	 * This is the key looked up in the request parameter map to get the handle that is substituted
	 * into the template.
	 */
	public static final String SIP_HANDLE 	   = "sip-username-address";
	public static final String SIP_PASSWORD    = "sip-username-password";
	/**
	 * This is appended to the list element names below to select their item children, such as
	 * "ContactPhones/item".
	 */
	public static final String PPM_ITEM_PATH   = "/item";
	public static final String PPM_CONTACTINFO_PATH = "//ContactInfo";
	
	/**
	 * These are child element names read from each contact item, either through
	 * DomParserUtils.getNodeTextValue or through getElementsByTagName.
	 */
	public static final String PPM_ADDRESS 	   = "Address";
	public static final String PPM_NAME    	   = "Name";
	public static final String PPM_END_DIS_NAME = "EndpointDisplayName";
	public static final String PPM_GROUP       = "Group";
	public static final String PPM_PARENT_GROUP = "ParentGroup";
	public static final String PPM_VIDEO_CAPABLE = "VideoCapable";
	public static final String PPM_ISBUDDY 		 = "IsBuddy";
	public static final String PPM_CONTACTPHONE = "ContactPhones";
	public static final String PPM_ENDPOINTDATALIST = "EndpointDataList";
	public static final String PPM_HANDLELIST   = "HandleList";
	/**
	 * This relative path, joined with PPM_ITEM_PATH, gives "Handles/HandleList/item". The last
	 * segment alone (PPM_HANDLELIST) selects the handle branch in getNetIdListFromElement.
	 */
	public static final String PPM_HANDLES_PATH = "Handles/HandleList";
	public static final String PPM_ALIAS 	   = "Alias";
	public static final String PPM_NOTES 	   = "Notes";
	public static final String PPM_EMAIL   	   = "Email";
	public static final String PPM_FIRST_NAME  = "FirstName";
	public static final String PPM_LAST_NAME   = "LastName";
	public static final String PPM_IM_HANDLE   = "IM";
	public static final String PPM_PREF_LANG   = "PreferredLanguage";
	public static final String PPM_CONTACT_ID  = "ContactId";
	public static final String HANDLE		   = "Handle";
	public static final String HANDLE_SUB_TYPE = "HandleSubtype";
	public static final String HANDLE_TYPE 	   = "HandleType";
	/**
	 * setCategory compares against this case-insensitively, so "SIP" also matches.
	 */
	public static final String SIP 		  	   = "sip";
	public static final String PPM_GETCONTACTS_FILE = "ppm_getContacts.xml";
	public static final String PPM_PROP_FILE = "smgr.properties";

	public static final int THIRTYTWO 		   = 32;
	public static final int SIXTEEN 		   = 16;
	public static final int TWO		 		   = 2;
	public static final int FOUR			 	   = 4;
	public static final int NINE			   = 9;
	public static final int TEN  			   = 10;
	public static final String PPM_CONTACTID_PATH = "//ContactId";

}
