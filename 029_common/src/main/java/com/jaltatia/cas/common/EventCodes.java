/*
 * Holds the audit, security and operational EventCode constants used for logging, all under one
 * package name. Many codes are not literal: they come from returnEventCodeMapping, which reads two
 * system properties and picks a CSA code, the raw AADS code or an AMM code. Because this runs
 * while the class loads, the logger and both maps must be set up before any mapped constant. Java
 * runs static initializers in textual order, so this file's order supplies that. Each constant is
 * fixed once loaded, so later property changes have no effect on it.
 */
package com.jaltatia.cas.common;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.logger.client.LogLevel;
import com.jaltatia.cas.logger.helper.EventCode;

import java.util.HashMap;
import java.util.Map;

public final class EventCodes
{
    /**
     * Declared before the mapped constants so the catch in returnEventCodeMapping can log while
     * the class is still loading.
     */
    private static final Logger LOGGER = LoggerManager.getLogger(EventCodes.class.getName());
	/**
	 * Passed as the package argument to every EventCode defined here.
	 */
	private static final String EVENT_PACKAGE = "com.jaltatia.cas";

    /**
     * Never called from outside, so the class is only used through its static members.
     */
    private EventCodes()
    {

    }

	/**
	 * Maps each AADS code to its AMM code and is used when the application type is not CSA and the
	 * install flag is not "yes". It holds 33 keys, the same key set as CSA_EVENT_CODE_MAPPING.
	 */
	private static final Map<String, String> EVENT_CODE_MAPPING = new HashMap<String, String>();
	/**
	 * Maps the same 33 AADS codes to the codes used when the application type is CSA. Most use a
	 * CSA prefix, but OP_AADS-00178 and OP_AADS-00179 map to six-digit OP_AHCG codes.
	 */
	private static final Map<String, String> CSA_EVENT_CODE_MAPPING = new HashMap<String, String>();

	/**
	 * Fills both maps. It must come before the constants below, because their initializers look
	 * codes up in these maps while the class is still initializing.
	 */
	static
	{

		EVENT_CODE_MAPPING.put("AUD_AADS-00521", "AUD_AMM-00166");
		EVENT_CODE_MAPPING.put("AUD_AADS-00500", "AUD_AMM-00003");
		EVENT_CODE_MAPPING.put("AUD_AADS-00501", "AUD_AMM-00004");
		EVENT_CODE_MAPPING.put("AUD_AADS-00502", "AUD_AMM-00044");
		EVENT_CODE_MAPPING.put("AUD_AADS-00503", "AUD_AMM-00051");
		EVENT_CODE_MAPPING.put("AUD_AADS-00504", "AUD_AMM-00052");
		EVENT_CODE_MAPPING.put("AUD_AADS-00505", "AUD_AMM-00053");
		EVENT_CODE_MAPPING.put("AUD_AADS-00506", "AUD_AMM-00054");
		EVENT_CODE_MAPPING.put("AUD_AADS-00507", "AUD_AMM-00055");
		EVENT_CODE_MAPPING.put("AUD_AADS-00508", "AUD_AMM-00057");
		EVENT_CODE_MAPPING.put("AUD_AADS-00509", "AUD_AMM-00058");
		EVENT_CODE_MAPPING.put("AUD_AADS-00510", "AUD_AMM-00115");
		EVENT_CODE_MAPPING.put("AUD_AADS-00511", "AUD_AMM-00116");
		EVENT_CODE_MAPPING.put("AUD_AADS-00512", "AUD_AMM-00001");
		EVENT_CODE_MAPPING.put("AUD_AADS-00513", "AUD_AMM-00002");
		EVENT_CODE_MAPPING.put("AUD_AADS-00514", "AUD_AMM-00167");
		EVENT_CODE_MAPPING.put("AUD_AADS-00515", "AUD_AMM-00168");
		EVENT_CODE_MAPPING.put("AUD_AADS-00516", "AUD_AMM-00169");
		EVENT_CODE_MAPPING.put("AUD_AADS-00517", "AUD_AMM-00170");
		EVENT_CODE_MAPPING.put("AUD_AADS-00518", "AUD_AMM-00171");
		EVENT_CODE_MAPPING.put("SEC_AADS-00100", "SEC_AMM-00001");
		EVENT_CODE_MAPPING.put("SEC_AADS-00101", "SEC_AMM-00002");
		EVENT_CODE_MAPPING.put("SEC_AADS-00102", "SEC_AMM-00003");
		EVENT_CODE_MAPPING.put("SEC_AADS-00103", "SEC_AMM-00004");
		EVENT_CODE_MAPPING.put("OP_AADS-00179", "OP_AMM-00179");
		EVENT_CODE_MAPPING.put("OP_AADS-00178", "OP_AMM-00178");
		EVENT_CODE_MAPPING.put("OP_AADS-00207", "OP_AMM-00207");
		EVENT_CODE_MAPPING.put("OP_AADS-00206", "OP_AMM-00206");
		EVENT_CODE_MAPPING.put("OP_AADS-00208", "OP_AMM-00208");
		EVENT_CODE_MAPPING.put("OP_AADS-00209", "OP_AMM-00209");
		
		EVENT_CODE_MAPPING.put("AUD_AADS-00519", "AUD_AMM-00172");
		EVENT_CODE_MAPPING.put("AUD_AADS-00520", "AUD_AMM-00173");
		EVENT_CODE_MAPPING.put("AUD_AADS-00522", "AUD_AMM-00174");

		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00521", "AUD_CSA-00166");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00500", "AUD_CSA-00003");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00501", "AUD_CSA-00004");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00502", "AUD_CSA-00044");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00503", "AUD_CSA-00051");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00504", "AUD_CSA-00052");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00505", "AUD_CSA-00053");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00506", "AUD_CSA-00054");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00507", "AUD_CSA-00055");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00508", "AUD_CSA-00057");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00509", "AUD_CSA-00058");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00510", "AUD_CSA-00115");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00511", "AUD_CSA-00116");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00512", "AUD_CSA-00001");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00513", "AUD_CSA-00002");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00514", "AUD_CSA-00167");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00515", "AUD_CSA-00168");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00516", "AUD_CSA-00169");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00517", "AUD_CSA-00170");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00518", "AUD_CSA-00171");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00519", "AUD_CSA-00172");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00520", "AUD_CSA-00173");
		CSA_EVENT_CODE_MAPPING.put("AUD_AADS-00522", "AUD_CSA-00174");
		CSA_EVENT_CODE_MAPPING.put("SEC_AADS-00100", "SEC_CSA-00001");
		CSA_EVENT_CODE_MAPPING.put("SEC_AADS-00101", "SEC_CSA-00002");
		CSA_EVENT_CODE_MAPPING.put("SEC_AADS-00102", "SEC_CSA-00003");
		CSA_EVENT_CODE_MAPPING.put("SEC_AADS-00103", "SEC_CSA-00004");
		CSA_EVENT_CODE_MAPPING.put("OP_AADS-00179", "OP_AHCG-000243");
		CSA_EVENT_CODE_MAPPING.put("OP_AADS-00178", "OP_AHCG-000242");
		CSA_EVENT_CODE_MAPPING.put("OP_AADS-00207", "OP_CSA-00207");
		CSA_EVENT_CODE_MAPPING.put("OP_AADS-00206", "OP_CSA-00206");
		CSA_EVENT_CODE_MAPPING.put("OP_AADS-00208", "OP_CSA-00208");
		CSA_EVENT_CODE_MAPPING.put("OP_AADS-00209", "OP_CSA-00209");
	}

	/**
	 * Mapped codes are chosen once, at class load. For example, with no relevant properties set,
	 * "AUD_AADS-00521" becomes "AUD_AMM-00166". With application type CSA it becomes
	 * "AUD_CSA-00166".
	 */
	public static final EventCode CORS_CONFIG_CHANGED = new EventCode(returnEventCodeMapping("AUD_AADS-00521"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LDAP_CONFIG_UPDATED = new EventCode(returnEventCodeMapping("AUD_AADS-00500"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LOG_LEVEL_CHANGED = new EventCode(returnEventCodeMapping("AUD_AADS-00501"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LDAP_AUDIT_CONFIG_UPDATED = new EventCode(returnEventCodeMapping("AUD_AADS-00502"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LDAP_SYNC_STARTED = new EventCode(returnEventCodeMapping("AUD_AADS-00503"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LDAP_SYNC_ENDED = new EventCode(returnEventCodeMapping("AUD_AADS-00504"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SMGR_SYNC_STARTED = new EventCode(returnEventCodeMapping("AUD_AADS-00505"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SMGR_SYNC_ENDED = new EventCode(returnEventCodeMapping("AUD_AADS-00506"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LDAP_ATTRIBUTE_MAPPINGS_UPDATED = new EventCode(returnEventCodeMapping("AUD_AADS-00507"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode PROVENACE_PRIORITY_UPDATED = new EventCode(returnEventCodeMapping("AUD_AADS-00508"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode DELETE_LDAP_CONFIGURATION = new EventCode(returnEventCodeMapping("AUD_AADS-00509"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode CLIENT_CERT_POLICY_CHANGED = new EventCode(returnEventCodeMapping("AUD_AADS-00510"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode OAMP_GUI_CERT_POLICY_CHANGED = new EventCode(returnEventCodeMapping("AUD_AADS-00511"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode START_APPLICATION = new EventCode(returnEventCodeMapping("AUD_AADS-00512"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode STOP_APPLICATION = new EventCode(returnEventCodeMapping("AUD_AADS-00513"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode APP_SESSION_TIMEOUT_CHANGED = new EventCode(returnEventCodeMapping("AUD_AADS-00514"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode ADMIN_SESSION_TIMEOUT_CHANGED = new EventCode(
			returnEventCodeMapping("AUD_AADS-00515"), EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode MAX_CONCURRENT_SESSIONS_CHANGED = new EventCode(returnEventCodeMapping("AUD_AADS-00516"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode CONCURRENT_SESSIONS_PER_USER_CHANGED = new EventCode(
			returnEventCodeMapping("AUD_AADS-00517"), EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LOG_SETTINGS_CHANGED = new EventCode(returnEventCodeMapping("AUD_AADS-00518"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SUCCESSFUL_LOGIN = new EventCode(returnEventCodeMapping("SEC_AADS-00100"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode FAILED_ADMIN_LOGIN = new EventCode(returnEventCodeMapping("SEC_AADS-00101"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode ADMIN_LOGGED_OFF = new EventCode(returnEventCodeMapping("SEC_AADS-00102"),
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode ADMIN_SESSION_EXPIRED = new EventCode(returnEventCodeMapping("SEC_AADS-00103"),
			EVENT_PACKAGE, LogLevel.INFO);
	 
	/**
	 * The SEC_CAS codes are literals and skip the mapping, so they are the same in every
	 * application type and install mode.
	 */
	public static final EventCode UPDATE_KEYSTORE = new EventCode("SEC_CAS-00001",
			EVENT_PACKAGE, LogLevel.INFO);

	/**
	 * Failure events here log at WARN. EXPORT_CERTIFICATE and UNAUTHORIZED_ACCESS also use WARN
	 * even though neither is a failure.
	 */
	public static final EventCode UPDATE_KEYSTORE_FAILED = new EventCode("SEC_CAS-00002",
			EVENT_PACKAGE, LogLevel.WARN);

	public static final EventCode EXPORT_CERTIFICATE = new EventCode("SEC_CAS-00003",
			EVENT_PACKAGE, LogLevel.WARN);

	public static final EventCode UNAUTHORIZED_ACCESS = new EventCode("SEC_CAS-00004",
			EVENT_PACKAGE, LogLevel.WARN);

	public static final EventCode ASSIGN_CERTIFICATE = new EventCode("SEC_CAS-00005",
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode ASSIGN_CERTIFICATE_FAILED = new EventCode("SEC_CAS-00006",
			EVENT_PACKAGE, LogLevel.WARN);

	public static final EventCode ASSIGN_CERTIFICATE_INCLUSTER = new EventCode("SEC_CAS-00007",
			EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode ASSIGN_CERTIFICATE_INCLUSTER_FAILED = new EventCode("SEC_CAS-00008",
			EVENT_PACKAGE, LogLevel.WARN);
	
	public static final EventCode UPDATE_CSR = new EventCode("SEC_CAS-00009",
			EVENT_PACKAGE, LogLevel.INFO);
	
	public static final EventCode UPDATE_CSR_FAILED = new EventCode("SEC_CAS-00010",
			EVENT_PACKAGE, LogLevel.WARN);
	
	public static final EventCode UPDATE_AUTHORIZATION_KEY = new EventCode("SEC_CAS-00011",
			EVENT_PACKAGE, LogLevel.INFO);
	
	public static final EventCode UPDATE_AUTHORIZATION_KEY_FAILED = new EventCode("SEC_CAS-00012",
			EVENT_PACKAGE, LogLevel.WARN);
	
	/**
	 * A literal AUD_CAS code with no mapping, so it does not change with the system properties.
	 */
	public static final EventCode PUSH_NOTIFICATION_SETTINGS_CHANGED = new EventCode("AUD_CAS-00001", EVENT_PACKAGE,
			LogLevel.INFO);

	/**
	 * Although this raises an alarm, it logs at INFO. Its code is still mapped, for example to
	 * "OP_AHCG-000242" under CSA.
	 */
	public static final EventCode AUTOMATIC_BACKUP_ALARM_RAISE = new EventCode(returnEventCodeMapping("OP_AADS-00178"), EVENT_PACKAGE,
			LogLevel.INFO);

	public static final EventCode AUTOMATIC_BACKUP_ALARM_CLEAR = new EventCode(returnEventCodeMapping("OP_AADS-00179"), EVENT_PACKAGE,
			LogLevel.INFO);

	public static final EventCode TLS_CONFIGURATION_ALARM_RAISE = new EventCode(returnEventCodeMapping("OP_AADS-00206"), EVENT_PACKAGE,
			LogLevel.INFO);

	public static final EventCode TLS_CONFIGURATION_ALARM_CLEAR = new EventCode(returnEventCodeMapping("OP_AADS-00207"), EVENT_PACKAGE,
			LogLevel.INFO);
	
	/**
	 * These backup and delete-warning entries were added to both maps, so they resolve the same
	 * way as the other AUD codes.
	 */
	public static final EventCode AUTOMATIC_SYSTEM_BACKUP_STARTED = new EventCode(returnEventCodeMapping("AUD_AADS-00519"), EVENT_PACKAGE,
			LogLevel.INFO);
	
	public static final EventCode AUTOMATIC_SYSTEM_BACKUP_ENDED = new EventCode(returnEventCodeMapping("AUD_AADS-00520"), EVENT_PACKAGE,
			LogLevel.INFO);
	
	public static final EventCode DELETE_USER_WARN_UPDATED = new EventCode(returnEventCodeMapping("AUD_AADS-00522"), EVENT_PACKAGE,
			LogLevel.INFO);
	
	/**
	 * Passed as the literal "OP_AADS-00208" rather than through returnEventCodeMapping, so it
	 * keeps that code in every mode even though both maps contain this key. It logs at ERROR.
	 */
	public static final EventCode DELETED_MORE_LDAP_USERS_ALARM_RAISE = new EventCode("OP_AADS-00208", EVENT_PACKAGE,
			LogLevel.ERROR);
	
	public static final EventCode DELETED_MORE_LDAP_USERS_ALARM_CLEAR = new EventCode("OP_AADS-00209", EVENT_PACKAGE,
			LogLevel.INFO);
	

	/**
	 * Resolves an AADS code by checking the CSA application type first, then the install flag,
	 * then the AMM map. An unknown key returns null from either map rather than the input. Only a
	 * NullPointerException thrown inside, such as a map not yet being assigned, leads to the
	 * logged fallback that returns the input unchanged.
	 */
	private static String returnEventCodeMapping(String input)
	{
		try
		{
	        // The empty default makes an unset property compare as not CSA instead of as null. The
	        // CSA check wins even when the install flag is also "yes".
	        if ("CSA".equalsIgnoreCase(System.getProperty("com.jaltatia.cas.application.type", ""))) {
	        	return CSA_EVENT_CODE_MAPPING.get(input);
	        }
			// When the install flag is "yes" (any case), the AADS code is kept unchanged. An unset
			// property yields null, and equalsIgnoreCase(null) is false.
			if ("yes".equalsIgnoreCase(System.getProperty("com.jaltatia.aads.install")))
			{
			    return input;
			}
			// For example, "SEC_AADS-00102" gives "SEC_AMM-00003". A key missing from the map
			// gives null, which is then passed to the EventCode constructor.
			return EVENT_CODE_MAPPING.get(input);
		} catch (NullPointerException npe)
		{
			// Logs the input together with the exception, so the caller can see which code fell
			// back.
			LOGGER.logBuilderError("returnEventCodeMapping: input = ", input, "error=", npe);
		}
		// Reached only after the catch, which returns the unmapped AADS code.
		return input;
	}
}
