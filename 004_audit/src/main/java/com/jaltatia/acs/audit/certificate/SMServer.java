/*
 * Supplies the revocation-check superclass with one HTTPS endpoint per SM host reported by an
 * SMResourceClient, and maps alarm transitions to SM event codes. Those codes are written to both
 * the audit and security logs. The host list is fetched on each getServersConnectionDetails call,
 * so the servers checked follow whatever the nodes report at that moment. A data-store failure
 * while fetching is logged and passed on to the caller unchanged.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.audit.common.ACSCertificateRevocationCheckServer;
import com.jaltatia.acs.audit.rest.ws.resource.client.SMResourceClient;
import com.jaltatia.acs.audit.rest.ws.resource.client.SMResourceClientImpl;
import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.certificate.revocation.service.HTTPServerCertRevocationTLSWayCheck;
import com.jaltatia.cas.common.CertificateRevocationLogType;
import com.jaltatia.cas.common.ServerConnectionTLSProtocols;
import com.jaltatia.cas.common.dto.ServerConnectionDetails;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SMServer extends HTTPServerCertRevocationTLSWayCheck {

	private static final Logger LOGGER = LoggerManager.getLogger(SMServer.class.getName());
	private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
	private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();

	/**
	 * Obtained once per SMServer instance at construction, from SMResourceClientImpl.getInstance.
	 */
	private SMResourceClient smrClient = SMResourceClientImpl.getInstance();

	public SMServer(Alarm certRevoked, Alarm certRevokeNetworkError, KeyStore trustStore) {
		super(certRevoked, certRevokeNetworkError, trustStore);
	}

	@Override
	public List<ServerConnectionDetails> getServersConnectionDetails() throws CommonDataStoreException {
		return getSMServerConnectionDetailsFromAllNodes();
	}

	@Override
	public String getServer() {
		return ACSCertificateRevocationCheckServer.SM.name();
	}

	private List<ServerConnectionDetails> getSMServerConnectionDetailsFromAllNodes() throws CommonDataStoreException {
		List<String> smHostIps = new ArrayList<String>();
		// The empty-list initialiser never reaches the return: it is either overwritten by the
		// client's result or abandoned when the CommonDataStoreException is logged and rethrown.
		try {
			smHostIps = smrClient.getSMDetailsFromAllNodes();
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Failed to fetch SM details from nodes");
			throw e;
		}
		// Hosts map one-to-one, in order, to HTTPS details. For example, two reported IPs give a
		// two-element list, and none gives an empty list.
		return smHostIps.stream().map(this::getSMDetail).collect(Collectors.toList());
	}

	private ServerConnectionDetails getSMDetail(String host) {
		ServerConnectionDetails detail = new ServerConnectionDetails();
		detail.setHost(host);
		detail.setProtocol(ServerConnectionTLSProtocols.https.name());
		return detail;
	}

	/**
	 * Each of the four raise/clear types logs its SM code to the audit log and then to the
	 * security log. Other types log nothing, and a null logType throws NullPointerException.
	 */
	@Override
	protected void logAlarmEvent(CertificateRevocationLogType logType) {
		if (logType.equals(CertificateRevocationLogType.REVOKED_RAISE)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.SM_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SM_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE));
		} else if (logType.equals(CertificateRevocationLogType.NETWORK_ERROR_RAISE)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.SM_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SM_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE));
		} else if (logType.equals(CertificateRevocationLogType.REVOKED_CLEAR)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.SM_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SM_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR));
		} else if (logType.equals(CertificateRevocationLogType.NETWORK_ERROR_CLEAR)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.SM_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.SM_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR));
		}
	}
}
