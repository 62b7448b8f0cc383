/*
 * Declares the fixed catalogue of ACS event codes, each built from an id in the OP_ACS-003xx
 * range, the shared package name and a log level. Most come in CLEAR and RAISE pairs at INFO and
 * ERROR level, and a few stand alone as plain INFO events.
 */
package com.jaltatia.acs.common;

import com.jaltatia.cas.logger.client.LogLevel;
import com.jaltatia.cas.logger.helper.EventCode;

/**
 * Event and alarm codes of the ACS service. A RAISE code is logged at error level and raises the
 * alarm, the matching CLEAR code at info level clears it.
 */
public final class EventCodes {

	/**
	 * Second argument of every code below, so all the codes share one package and differ only by
	 * id and level.
	 */
	private static final String EVENT_PACKAGE = "com.jaltatia.acs";

	private EventCodes() {
	}

	/**
	 * Node pairs: the CLEARED code is at INFO and the RAISED code at ERROR. The node critical
	 * threshold and the node maximum each take two consecutive ids, from 00301 to 00304.
	 */
	public static final EventCode AADS_SERVER_NODE_CRITICAL_THRESHOLD_CLEARED = new EventCode("OP_ACS-00301", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode AADS_SERVER_NODE_CRITICAL_THRESHOLD_RAISED = new EventCode("OP_ACS-00302", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode AADS_SERVER_NODE_MAX_REACHED_CLEARED = new EventCode("OP_ACS-00303", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode AADS_SERVER_NODE_MAX_REACHED_RAISED = new EventCode("OP_ACS-00304", EVENT_PACKAGE, LogLevel.ERROR);

	/**
	 * Certificate expiry pairs: the about-to-expire warning uses 00305 and 00306, and the
	 * has-expired critical alarm uses 00307 and 00308, with CLEAR before RAISE in id order as in
	 * most pairs here.
	 */
	public static final EventCode CERTIFICATE_ABOUT_TO_EXPIRE_WARNING_ALARM_CLEAR = new EventCode("OP_ACS-00305", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode CERTIFICATE_ABOUT_TO_EXPIRE_WARNING_ALARM_RAISE = new EventCode("OP_ACS-00306", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00307", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode CERTIFICATE_HAS_EXPIRED_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00308", EVENT_PACKAGE, LogLevel.ERROR);

	/**
	 * DRS pair: CLEAR is 00309 at INFO and RAISE is 00310 at ERROR.
	 */
	public static final EventCode DRS_ALARM_CLEAR = new EventCode("OP_ACS-00309", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode DRS_ALARM_RAISE = new EventCode("OP_ACS-00310", EVENT_PACKAGE, LogLevel.ERROR);

	/**
	 * Certificate revocation codes come per peer (IVIEW, LDAP, SMGR, SM, SPACES), each with a
	 * network-error pair and a revoked pair, so each peer takes four ids in a row.
	 */
	public static final EventCode IVIEW_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00311", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode IVIEW_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00312", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode IVIEW_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00313", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode IVIEW_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00314", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode LDAP_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00315", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LDAP_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00316", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode LDAP_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00317", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode LDAP_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00318", EVENT_PACKAGE, LogLevel.ERROR);

	/**
	 * The three MANUAL_CI codes are all at INFO and have no RAISE or CLEAR partner, so they are
	 * plain events rather than alarm raise and clear codes.
	 */
	public static final EventCode MANUAL_CI_PROCESSING = new EventCode("OP_ACS-00319", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode MANUAL_CI_USERS_FAILED = new EventCode("OP_ACS-00320", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode MANUAL_CI_USERS_PROCESSED = new EventCode("OP_ACS-00321", EVENT_PACKAGE, LogLevel.INFO);

	/**
	 * Connectivity pairs for the Exchange and PPM services run from 00322 to 00325, again with
	 * CLEAR at INFO followed by RAISE at ERROR.
	 */
	public static final EventCode MS_EXCHANGE_CONN_ALARM_CLEAR = new EventCode("OP_ACS-00322", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode MS_EXCHANGE_CONN_ALARM_RAISE = new EventCode("OP_ACS-00323", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode PPM_CONN_ALARM_CLEAR = new EventCode("OP_ACS-00324", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode PPM_CONN_ALARM_RAISE = new EventCode("OP_ACS-00325", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode SMGR_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00326", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SMGR_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00327", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode SMGR_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00328", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SMGR_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00329", EVENT_PACKAGE, LogLevel.ERROR);

	/**
	 * SM_ASSOCIATION is the one pair out of id order: its RAISE code takes 00347, after the sync
	 * codes, while its CLEAR code keeps 00330 in the sequence. Look each up by its own id, not by
	 * its neighbour's.
	 */
	public static final EventCode SM_ASSOCIATION_ALARM_RAISE = new EventCode("OP_ACS-00347", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode SM_ASSOCIATION_ALARM_CLEAR = new EventCode("OP_ACS-00330", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SM_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00331", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SM_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00332", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode SM_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00333", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SM_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00334", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode SPACES_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00335", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SPACES_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00336", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode SPACES_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR = new EventCode("OP_ACS-00337", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SPACES_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE = new EventCode("OP_ACS-00338", EVENT_PACKAGE, LogLevel.ERROR);

	/**
	 * The Spaces pairs for invalid certificates, not connected and not reachable run from 00339 to
	 * 00344.
	 */
	public static final EventCode SPACES_INVALID_CERTS_ALARM_CLEAR = new EventCode("OP_ACS-00339", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SPACES_INVALID_CERTS_ALARM_RAISE = new EventCode("OP_ACS-00340", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode SPACES_NOT_CONNECTED_ALARM_CLEAR = new EventCode("OP_ACS-00341", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SPACES_NOT_CONNECTED_ALARM_RAISE = new EventCode("OP_ACS-00342", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode SPACES_NOT_REACHABLE_ALARM_CLEAR = new EventCode("OP_ACS-00343", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode SPACES_NOT_REACHABLE_ALARM_RAISE = new EventCode("OP_ACS-00344", EVENT_PACKAGE, LogLevel.ERROR);

	/**
	 * Sync start and end markers, both at INFO and paired with no alarm; ENDED has the lower id,
	 * 00345.
	 */
	public static final EventCode ZANG_SYNC_ENDED = new EventCode("OP_ACS-00345", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode ZANG_SYNC_STARTED = new EventCode("OP_ACS-00346", EVENT_PACKAGE, LogLevel.INFO);

	/**
	 * The disk space codes do not use the RAISE and CLEAR words. Each THRESHOLD code at ERROR
	 * marks crossing the warning level (00348) or the critical level (00350), and the BELOW code
	 * at INFO, one id higher, marks falling back under it.
	 */
	public static final EventCode AADS_SERVER_DISK_SPACE_WARNING_THRESHOLD = new EventCode("OP_ACS-00348", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode AADS_SERVER_DISK_SPACE_BELOW_WARNING_THRESHOLD = new EventCode("OP_ACS-00349", EVENT_PACKAGE, LogLevel.INFO);

	public static final EventCode AADS_SERVER_DISK_SPACE_CRITICAL_THRESHOLD = new EventCode("OP_ACS-00350", EVENT_PACKAGE, LogLevel.ERROR);

	public static final EventCode AADS_SERVER_DISK_SPACE_BELOW_CRITICAL_THRESHOLD = new EventCode("OP_ACS-00351", EVENT_PACKAGE, LogLevel.INFO);

}
