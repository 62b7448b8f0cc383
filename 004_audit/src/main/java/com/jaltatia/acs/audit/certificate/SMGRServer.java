/*
 * Supplies the revocation-check superclass with a single HTTPS endpoint for the SMGR server and
 * maps alarm transitions to SMGR event codes. The host comes from the SYSTEM_MGR_IP entry of a
 * properties file under the install directory. That file is re-read on each
 * getServersConnectionDetails call, so edits take effect on the next call. Each revocation or
 * network-error raise or clear is written to both the audit and the security event logs. The
 * constructor also swaps in an SMGR-specific block/unblock behaviour.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.audit.common.ACSCertificateRevocationCheckServer;
import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.certificate.revocation.service.HTTPServerCertRevocationTLSWayCheck;
import com.jaltatia.cas.common.CertificateRevocationLogType;
import com.jaltatia.cas.common.ServerConnectionTLSProtocols;
import com.jaltatia.cas.common.dto.ServerConnectionDetails;
import com.jaltatia.cas.common.file.PropertiesUtils;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SMGRServer extends HTTPServerCertRevocationTLSWayCheck {

	private static final Logger LOGGER = LoggerManager.getLogger(SMGRServer.class.getName());
	private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
	private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
	private static final String SYSTEM_MGR_IP = "SYSTEM_MGR_IP";
	private static final String CONFIG_DIR = "config";
	private static final String CERTIFICATE_CONFIG = "certificate.config";
	/**
	 * This is read once, at class load. With the default and a "/" separator, the file read is
	 * /opt/Jaltatia/config/certificate.config.
	 */
	private static final String INSTALL_DIR = System.getProperty("com.jaltatia.aem.install.dir", "/opt/Jaltatia");

	public SMGRServer(Alarm certRevoked, Alarm certRevokeNetworkError, KeyStore trustStore) {
		super(certRevoked, certRevokeNetworkError, trustStore);
		// Any value the superclass constructor gave the inherited blockUnBlockBehaviour field is
		// replaced here, because this assignment runs after super returns.
		blockUnBlockBehaviour = new RunTimeBlockUnBlockSMGRServer();
	}

	@Override
	public List<ServerConnectionDetails> getServersConnectionDetails() {
		LOGGER.logBuilderFine("Reading SMGR details from file " + CERTIFICATE_CONFIG);
		Properties config = PropertiesUtils.loadProperties(INSTALL_DIR + File.separator + CONFIG_DIR + File.separator + CERTIFICATE_CONFIG);
		return getSMGRServerConnectionDetails(config);
	}

	@Override
	public String getServer() {
		return ACSCertificateRevocationCheckServer.SMGR.name();
	}

	/**
	 * Always returns a one-element list. If SYSTEM_MGR_IP is absent, getProperty yields null and
	 * the single entry carries a null host rather than the list being empty.
	 */
	private List<ServerConnectionDetails> getSMGRServerConnectionDetails(Properties config) {
		String smgrHost = config.getProperty(SYSTEM_MGR_IP);
		List<ServerConnectionDetails> details = new ArrayList<ServerConnectionDetails>();
		details.add(getSMGRDetail(smgrHost));
		return details;
	}

	/**
	 * Only host and protocol are set. The protocol is the constant name of
	 * ServerConnectionTLSProtocols.https, and every other field keeps what the no-arg constructor
	 * gives it.
	 */
	private ServerConnectionDetails getSMGRDetail(String host) {
		ServerConnectionDetails detail = new ServerConnectionDetails();
		detail.setHost(host);
		detail.setProtocol(ServerConnectionTLSProtocols.https.name());
		return detail;

	}

	/**
	 * Each of the four raise/clear types writes the same event code to the audit log and then to
	 * the security log. Any other type logs nothing, and a null logType throws
	 * NullPointerException from the equals call.
	 */
	@Override
	protected void logAlarmEvent(CertificateRevocationLogType logType) {
		if (logType.equals(CertificateRevocationLogType.REVOKED_RAISE)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.SMGR_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SMGR_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE));
		} else if (logType.equals(CertificateRevocationLogType.NETWORK_ERROR_RAISE)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.SMGR_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SMGR_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE));
		} else if (logType.equals(CertificateRevocationLogType.REVOKED_CLEAR)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.SMGR_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SMGR_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR));
		} else if (logType.equals(CertificateRevocationLogType.NETWORK_ERROR_CLEAR)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.SMGR_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SMGR_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR));
		}
	}
}
