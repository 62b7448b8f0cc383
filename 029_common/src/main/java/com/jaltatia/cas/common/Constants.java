/*
 * Holds shared string keys, role names, header names, file paths, numeric limits and lookup tables
 * as static fields, with no instance behaviour. Most are literals, but several are read from JVM
 * system properties once, during class initialisation, so changing those properties later has no
 * effect on them. The static block builds COLUMN_MAPPER from attribute names to lists of column
 * names. Fields built from other non-literal fields, such as the keytab paths, must stay below
 * what they use, because Java rejects a simple-name forward reference in a static initialiser.
 */
package com.jaltatia.cas.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constant fields are stored in this class.
 */
public final class Constants {
    
	public static final String SMTPADDRESS = "smtpaddress";
	public static final String SMTP_OTHER_ADDRESS = "smtp-other-address";

	public static final String GOOGLETALK_ADDRESS = "xmpp-googletalk-address";

	public static final String XMPP_JABBER_ADDRESS = "xmpp-jabber-address";

	public static final String SIP_OTHER_ADDRESS = "sip-other-address";

	public static final String SIP_MSRTC_ADDRESS = "sip-msrtc-address";

	/**
	 * Holds the same string as XMPPOTHERADDRESS, so the two constants compare equal and can be
	 * used interchangeably.
	 */
	public static final String XMPP_OTHER_ADDRESS = "xmpp-other-address";

	public static final String SIP_USERNAME_ADDRESS = "sip-username-address";

	public static final String IBM_SAMETIME_ADDRESS = "ibm-sametime-address";

	public static final String LOTUS_NOTES_ADDRESS = "lotus-notes-address";

	/**
	 * Unlike its neighbours, this value contains a space rather than hyphens.
	 */
	public static final String OTHER_EMAIL = "other email";

	public static final String SIP_E164_ADDRESS = "sip-e164-address";

	public static final String SIP_MSRTC_PASSWORD = "sip-msrtc-password";

	public static final String SIP_USERNAME_PASSWORD = "sip-username-password";

	public static final String XMPP_JABBER_PASSWORD = "xmpp-jabber-password";

	/**
	 * Mixed case, unlike the other lower-case hyphenated keys here, so an exact String.equals
	 * match against "smtppassword" fails.
	 */
	public static final String SMTPPASSWORD = "smtpPassword";

	public static final String XMPPOTHERADDRESS = "xmpp-other-address";

	public static final String UCAOTHERADDRESS = "uca-other-address";

	public static final String UID = "uid";

	public static final String SIP_E164_PASSWORD = "sip-e164-password";

	public static final String ESMSRVRNAME = "ESMSRVRNAME";
	  //Atribute name to check whether the AD is active or not
	public static final String AD_ACTIVE_ATTRIBUTE = "userAccountControl";
	//active directory
	  
	public static final String ACTIVEDIRECTORY = "ActiveDirectory";

	  // Date, representing the epoch's defined as January 1, 1970.
	public static final Date EPOCH = new Date(0L);

    // Username Role Constants
    public static final String AUDITOR_ROLE = "AUDITOR";
    /**
     * Differs from USER_ROLE by a single trailing letter, so the two are distinct roles in any
     * string comparison.
     */
    public static final String USERS_ROLE = "USERS";
    
	public static final String ADMIN_ROLE = "ADMIN";

	public static final String AUTHENTICATED_ROLE = "AUTHENTICATED";

	public static final String SERVER_ROLE = "SERVER";
	
	/**
	 * Written without separators, unlike the constant's name.
	 */
	public static final String SERVER_TO_SERVER_ROLE = "SERVERTOSERVER";
	public static final String GUEST_ROLE = "GUEST";
	
	public static final String GUEST_NEW_ROLE = "GUEST_NEW";
    public static final String USER_ROLE = "USER"; 
    public static final String MEETING_ORGANIZER = "MEETINGORGANIZER"; 
    public static final String SERVICE_ADMIN = "SERVICEADMIN";
    public static final String SERVICE_MAINTENANCE = "SERVICEMAINTENANCE";
    public static final String SECURITY_ADMIN = "SECURITYADMIN";
	
	/**
	 * The server-to-server and guest prefixes below are read from system properties once at class
	 * load, falling back to the given literal when the property is unset.
	 */
	public static final String AUTHORIZATION_KEY = "Authorization";
	/** CASServerToServer Header Value for Server to Server authentication. */
	public static final String SERVER_TO_SERVER_AUTH = System.getProperty(
			"com.jaltatia.cas.authenticator.server.prefix",
			"CASServerToServerAuth/");
	
	/** csaGuest Header Value for Guest authentication. */
	public static final String GUEST_AUTH = System.getProperty(
			"com.jaltatia.cas.authenticator.guest.prefix",
			"csaGuest/");
	
    /**
     * A charset name string, not a Charset object.
     */
    public static final String UTF_8 = "UTF-8";
	
    /**
     * Arrays.asList wrapped in Collections.unmodifiableList, so add, remove and set on any of
     * these lists throw UnsupportedOperationException.
     */
    public static final List<String> EMAIL_LIST = Collections
	    .unmodifiableList(Arrays
		    .asList("EmailAddress", "EmailAddress-1"));

    public static final List<String> IM_LIST = Collections.unmodifiableList(
	    Arrays.asList("IMHandle", "IMHandle-1", "LyncAddress"));

    /**
     * Ten entries: each of five base names followed by its "-1" variant.
     */
    public static final List<String> PHONE_LIST = Collections
	    .unmodifiableList(Arrays.asList("BusinessPhone", "BusinessPhone-1", "HomePhone",
		    "HomePhone-1", "MobilePhone", "MobilePhone-1", "Fax",
		    "Fax-1", "Pager", "Pager-1"));

    /**
     * Five of these eight names (Givenname, Surname, Displayname, ASCIIGivenname, ASCIISurname)
     * are keys in COLUMN_MAPPER, while ASCIIdisplayname, NativeGivenname and NativeSurname are
     * not, so lookups for them return null.
     */
    public static final List<String> NAME_LIST = Collections.unmodifiableList(
	    Arrays.asList("ASCIIdisplayname", "ASCIIGivenname", "ASCIISurname", "Displayname", "Givenname", "NativeGivenname", "NativeSurname", "Surname"));
    
    /**
     * The same first two entries as PHONE_LIST.
     */
    public static final List<String> BUSINESS_PHONE_LIST = Collections
    	    .unmodifiableList(Arrays.asList("BusinessPhone", "BusinessPhone-1"));	    

    /**
     * Every member is static. Protected access still allows construction from within this package.
     */
    protected Constants() {
    }

    /**
     * KEY_SPACE will define the key namespace for CAS.
     */
    public static final String KEY_SPACE = "CAS_Common_Data";

    /** Constant storing the name of the Iview Configuration Table */
    public static final String IVIEW_PARMS_TABLE = "iview_config";

    /** Constant storing the name of the Iview Configuration Table Name Column */
    public static final String IVIEW_PARMS_NAME_COLUMN = "name";

    /** Constant storing the name of the Iview Configuration Table Value Column */
    public static final String IVIEW_PARMS_VALUE_COLUMN = "value";

    /** Constant for Enable */
    public static final String ENABLED = "Y";

    /** Constant for Disabled */
    public static final String DISABLED = "N";

    /** Constant for value yes. */
    public static final String YES = "yes";

	/**
	 * Blank final, assigned exactly once at the end of the static block below.
	 */
	public static final Map<String, List<String>> COLUMN_MAPPER;
	public static final String HANDLE = "Handle";
	public static final String FIRSTNAME = "FirstName";
	public static final String LASTNAME = "LastName";
	public static final String ASCIIFIRSTNAME = "ASCIIFirstName";
	public static final String ASCIILASTNAME = "ASCIILastName";
	public static final String PREFERREDLANGUAGE = "PreferredLanguage";
	public static final String FAXNUMBER = "FaxNumber";
	public static final String MOBILEPHONE = "MobilePhone";
	public static final String HOMEPHONE = "HomePhone";
	public static final String WORKPHONE = "WorkPhone";
	public static final String PAGER = "Pager";
	public static final String SMGR_LOGIN_NAME = "SMGRLoginname";
    public static final String IM_GATEWAY = "IMGateway";
    public static final String DIRECTORY = "DIRECTORY";
    public static final String LOCAL = "LOCAL";
    public static final String IVIEW = "IVIEW";
	/**
	 * Differs in case from the COLUMN_MAPPER key "Displayname", and HashMap keys are
	 * case-sensitive, so COLUMN_MAPPER.get(DISPLAYNAME) returns null.
	 */
	public static final String DISPLAYNAME = "DisplayName";
	public static final String DEPARTMENT = "Department";
	/**
	 * Not a COLUMN_MAPPER key. The column "localityname" is reached through the key "City".
	 */
	public static final String LOCALITYNAME = "LocalityName";
    public static final String AGENT_NAME = "AgentName";
    public static final String AGENT_EXTENSION = "AgentExtension";
    /**
     * A string, so it matches only the exact text "999", not a parsed number.
     */
    public static final String DEFAULT_TENANT_ID = "999";
    public static final String DEFAULT_TENANT_NAME = "default";
	static {
		final Map<String, List<String>> columnMapper = new HashMap<>();
		// An immutable single-element list, shared as the value for EmailAddress, IMHandle and
		// IMAddressGroup.
		final List<String> handleStringList = Collections.singletonList("handle");
		// A plain ArrayList. It starts with "handle", gains ten phone columns, then gets "handle"
		// appended again, giving twelve entries with "handle" at index 0 and index 11.
		final List<String> phoneNumberList = new ArrayList<>();
		phoneNumberList.addAll(handleStringList);
		phoneNumberList.add("fax");
		phoneNumberList.add("homephone");
		phoneNumberList.add("mobilephone");
		phoneNumberList.add("othermobilephone");
		phoneNumberList.add("otherbusinessphone");
		phoneNumberList.add("otherhomephone");
		phoneNumberList.add("otherpager");
		phoneNumberList.add("pager");
		phoneNumberList.add("businessphone");
		phoneNumberList.add("cmextension");
		phoneNumberList.addAll(handleStringList);

		
		// Name keys map one-to-one to lower-case column names, e.g. "ASCIIGivenname" maps to
		// "givennameascii".
		columnMapper.put("Givenname", Collections.singletonList("givenname"));
		columnMapper.put("Surname", Collections.singletonList("surname"));
		columnMapper.put("Displayname", Collections.singletonList("displayname"));

	    columnMapper.put("ASCIIGivenname", Collections.singletonList("givennameascii"));
	    columnMapper.put("ASCIISurname", Collections.singletonList("surnameascii"));
	    
	    columnMapper.put("EmailAddress", handleStringList);
		columnMapper.put("IMHandle", handleStringList);
		// PhoneNumber and PhoneNumberGroup share this one list instance. unmodifiableMap does not
		// wrap the values, so a change made through either key is seen through both.
		columnMapper.put("PhoneNumber", phoneNumberList);
		// A separate singleton from handleStringList, but equal to it by equals().
		columnMapper.put("EmailAddressGroup", Collections.singletonList("handle"));
		columnMapper.put("IMAddressGroup", handleStringList);
		columnMapper.put("PhoneNumberGroup", phoneNumberList);
		// Keys are the compile-time constants "SMGRLoginname" and "Department", so they are
		// inlined and do not depend on field initialisation order.
		columnMapper.put(Constants.SMGR_LOGIN_NAME, Collections.singletonList("loginname"));
		columnMapper.put(Constants.DEPARTMENT, Collections.singletonList("department"));
		columnMapper.put("City", Collections.singletonList("localityname"));

		// put and remove on the returned view throw UnsupportedOperationException. Iteration order
		// follows the HashMap and is not the insertion order.
		COLUMN_MAPPER = Collections.unmodifiableMap(columnMapper);
	}
    
    /** SMGR batch size to call the smgr api  */
	public static final Integer SMGR_BATCH_SIZE = 250;
	
	/** LDAP batch size to call the directory search */
	public static final Integer LDAP_BATCH_SIZE = 300;
	
	public static final String AMM = "AMM";
	public static final String ATSIGN="@";

	public static final Integer DIRECTORY_SMGR_RESULT_THRESHOLD = 1000;

	public static final String LAST_UPDATED_TIME = "LastUpdatedTime";

    public static final String JALTATIA_MULTIMEDIA_MESSAGING = "Jaltatia Multimedia Messaging";
    
    public static final long TIME_TO_LIVE = 25;

    public static final long THREAD_RUN_AFTER_EVERY_TIME_INTERVAL = 30;

    public static final int MAX_CAN_RESIDE_IN_MAP = 100000;
    
    //Keytab Related
    public static final String NEWLINE = System.getProperty("line.separator");
    public static final String PATH_SEPARATOR = "/";    
    /**
     * When catalina.base is unset, getProperty returns null and concatenation yields "null/conf/".
     * With catalina.base=/opt/tomcat the value is "/opt/tomcat/conf/".
     */
    public static final String CATALINA_FILE_PATH = System.getProperty("catalina.base") + PATH_SEPARATOR + "conf" + PATH_SEPARATOR ;
    /**
     * Same null rule: an unset tomcat.conf.dir gives "null/", which then prefixes both keytab
     * paths below.
     */
    public static final String TOMCAT_CONF_FILE_PATH = System.getProperty("tomcat.conf.dir")+"/";
    /**
     * Must stay below TOMCAT_CONF_FILE_PATH, which is not a compile-time constant, or the class
     * fails to compile with an illegal forward reference.
     */
    public static final String KEYTAB_FILE = TOMCAT_CONF_FILE_PATH + "tomcat.keytab";
    public static final String UPLOADED_KEYTAB_FILE = TOMCAT_CONF_FILE_PATH + "Uploaded_tomcat.keytab";    
        
    public static final String SERVICE_PRINCIPAL_NAME = "SPN";
    public static final String KERBEROS_REALM = "REALM";
    public static final String KDC_FQDN = "KDC_FQDN";
    public static final String KDC_PORT = "KDC_PORT";
    public static final String KERBEROS_DNS_DOMAIN = "DNS_DOMAIN";
    
    /**
     * The two progress states are compared as plain strings.
     */
    public static final String CONTACT_ADD_UPDATE_IN_PROGRESS = "IN_PROGRESS";
    public static final String CONTACT_ADD_UPDATE_COMPLETE = "COMPLETE";    

    /** Client certificate value. */
    public static final String HEADER_CLIENT_CERT = "X-Client-Cert";
    /** Origin of the request. */
    public static final String HEADER_PARAM_REQUEST_ORIGIN = "REQUEST-ORIGIN";
    /**
     * The names here are request attribute keys, distinct from the header names above them.
     */
    public static final String REQUEST_TYPE_ATTRIBUTE = "REQUEST-TYPE-ATTR";
    public static final String CLIENT_CERT_ATTRIBUTE = "CLIENT-CERT";
    
    public static final String DEFAULT_KEYSTORE_TYPE = "JKS";

    /** Default location of the trust store under the install directory. */
    public static final String DEFAULT_TRUSTSTORE_PATH = System.getProperty("com.jaltatia.aem.install.dir") + PATH_SEPARATOR
            + "cert" + PATH_SEPARATOR + "ssl-ts.jks";
    /**
     * javax.net.ssl.trustStore wins when set; otherwise the path under com.jaltatia.aem.install.dir
     * is used. Neither is re-read after class load.
     */
    public static final String TRUSTSTORE_PATH = System.getProperty("javax.net.ssl.trustStore", DEFAULT_TRUSTSTORE_PATH);
    public static final String DEFAULT_SYSTEM_TRUSTSTORE_FILE = "/etc/ssl/certs/ca-bundle.trust.crt";
    /**
     * The system property overrides the default file path, and it is read only once, at class
     * load.
     */
    public static final String SYSTEM_TRUSTSTORE_FILE = System.getProperty("system.trustStore.file",
            DEFAULT_SYSTEM_TRUSTSTORE_FILE);
		
    /**
     * Path prefix for tenant URLs.
     */
    public static final String TENANTS_PREFIX_URL = "/tenants/";

    /**
     * Five asterisks, a fixed length regardless of the value being masked.
     */
    public static final String PASSWORD_MASK = "*****";

    /**
     * Web path separator.
     */
    public static final String WEB_PATH_SEPARATOR = "/";

    /**
     * Contexts supported in CAS
     */
    public static final String ACS_CONTEXT = "acs";
    public static final String NOTIFICATION_CONTEXT = "notification";
    public static final String ADMIN_CONTEXT = "admin";

    // Keys of the session configuration properties
    public static final String PROP_ADMIN_SESSION_TIMEOUT_NAME = "admin_session_timeout";
    /**
     * These are keys for looking up the session settings. The bounds for those settings follow
     * below.
     */
    public static final String PROP_APP_SESSION_TIMEOUT_NAME = "app_session_timeout";
    public static final String PROP_MAX_CONCURRENT_SESSIONS_NAME = "max_concurrent_sessions";
    public static final String PROP_CONCURRENT_SESSIONS_PER_USER_NAME = "concurrent_sessions_per_user";

    /**
     * Integer.valueOf throws NumberFormatException on a non-numeric property, which fails class
     * initialisation with ExceptionInInitializerError, and every later access to this class then
     * gets NoClassDefFoundError. Unset gives 60, and -D...maxAdminSessionTimeout=90 gives 90.
     */
    public static final int MAX_ADMIN_SESSION_TIMEOUT = Integer
            .valueOf(System.getProperty("com.jaltatia.cas.common.maxAdminSessionTimeout", "60"));

    public static final int MIN_ADMIN_SESSION_TIMEOUT = Integer
            .valueOf(System.getProperty("com.jaltatia.cas.common.minAdminSessionTimeout", "1"));

    public static final int MAX_APP_SESSION_TIMEOUT = Integer
            .valueOf(System.getProperty("com.jaltatia.cas.common.maxAppSessionTimeout", "120"));

    /**
     * The same parsing and failure rules apply to each of the min/max pairs here.
     */
    public static final int MIN_APP_SESSION_TIMEOUT = Integer
            .valueOf(System.getProperty("com.jaltatia.cas.common.minAppSessionTimeout", "1"));

    public static final int MAX_CONCURRENT_SESSIONS = Integer
            .valueOf(System.getProperty("com.jaltatia.cas.common.maxConcurrentHttpSessions", "1000000"));

    public static final int MIN_CONCURRENT_SESSIONS = Integer
            .valueOf(System.getProperty("com.jaltatia.cas.common.minConcurrentHttpSessions", "100"));

    public static final int MAX_CONCURRENT_SESSIONS_PER_USER = Integer
            .valueOf(System.getProperty("com.jaltatia.cas.common.maxConcurrentSessionsPerUser", "1000"));

    public static final int MIN_CONCURRENT_SESSIONS_PER_USER = Integer
            .valueOf(System.getProperty("com.jaltatia.cas.common.minConcurrentSessionsPerUser", "10"));

    /**
     * Integer.getInteger returns the default 100 when the property is missing or unparseable
     * instead of throwing. It parses with Integer.decode, so "0x20" yields 32.
     */
    public static final int PPM_SYNC_MAX_USERS = Integer
            .getInteger("com.jaltatia.cas.common.ppmSyncMaxUsers", 100);

    /** Field used to store the log level of each individual threads */
    public static final String THREAD_ID = "THREAD_ID_";

    /**
     * Whether itineraries are maintained in logs only for the ACS optimizer.
     * Defaults to false if the system property is not present.
     */
    public static final boolean IS_LOG_MAINTAIN_FOR_ACS = System.getProperty(
            "com.jaltatia.acs.maintain.itinlogs.only.for.acs", "false").equalsIgnoreCase("true");
    // Maximum size of the LDAP connection pool
    public static final int LDAP_CONNECTION_POOL_MAXSIZE = 150;
    /**
     * Set independently of LDAP_CONNECTION_POOL_MAXSIZE above.
     */
    public static final int DIR_SEARCH_CONNECTION_POOL_MAXSIZE = 300;

    /**
     * A header name, looked up exactly as written.
     */
    public static final String X_CUSTOM_SESSION_PATH = "X-Custom-Session-Path";

    /**
     * A fixed count, not configurable through a system property.
     */
    public static final int MAX_NUMBER_CORE_AADS_INSTANCES = 28;
}
