/*
 * Supplies the revocation-check superclass with one HTTPS endpoint per company in the Zang
 * configuration store, using each company's Zang URI as the host. It also maps alarm transitions
 * to IVIEW event codes, written to both the audit and security logs. The company list and each
 * configuration are read from the DAO on every getServersConnectionDetails call. A CEException
 * from the DAO is converted to CommonDataStoreException.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.audit.common.ACSCertificateRevocationCheckServer;
import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.exceptions.CEException;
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
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class SpacesServer extends HTTPServerCertRevocationTLSWayCheck {

	private static final Logger LOGGER = LoggerManager.getLogger(SpacesServer.class.getName());
	private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
	private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
	/**
	 * Points at the DAO held by ServerConfigStore, so constructing a SpacesServer creates the
	 * shared SessionFactory and DAO if nothing has done so yet.
	 */
	private ZangConfigDAO zangServerConfigurationStore = ServerConfigStore.getZangConfigDAO();

	public SpacesServer(Alarm certRevoked, Alarm certRevokeNetworkError, KeyStore trustStore) {
		super(certRevoked, certRevokeNetworkError, trustStore);
	}

	@Override
	public List<ServerConnectionDetails> getServersConnectionDetails() throws CommonDataStoreException {
		List<ServerConnectionDetails> serverDetails = new ArrayList<>();
		try {
			// Only the map's keys (company IDs) are used; the names are ignored. With N companies
			// the loop makes N further DAO calls, one getZangDetails per ID.
			Map<String, String> allCompIDNamesMap = zangServerConfigurationStore.getAllCompanies();
			Set<String> compIds = allCompIDNamesMap.keySet();
			// An empty key set skips the loop and returns an empty list, so no Spaces endpoint is
			// checked.
			if (!CollectionUtils.isEmpty(compIds)) {
				for (String compId : compIds) {
					ZangConfiguration serverConfigs = zangServerConfigurationStore.getZangDetails(compId);
					serverDetails.add(getServerConnectionDetailFromServerConfig(serverConfigs));
				}
			}
			return serverDetails;
		} catch (CEException e) {
			LOGGER.logException(e, "Failed to fetch zang configuration details");
			throw new CommonDataStoreException("Could not fetch zang configuration details", e);
		}
	}

	/**
	 * The Zang URI is stored as the host unchanged; nothing here strips a scheme or path from it.
	 */
	private ServerConnectionDetails getServerConnectionDetailFromServerConfig(ZangConfiguration serverConfigs) {
		ServerConnectionDetails server = new ServerConnectionDetails();
		server.setHost(serverConfigs.getZangURI());
		server.setProtocol(ServerConnectionTLSProtocols.https.name());
		return server;
	}

	@Override
	public String getServer() {
		return ACSCertificateRevocationCheckServer.Spaces.name();
	}

	/**
	 * Each of the four raise/clear types logs its IVIEW code to the audit log and then to the
	 * security log. Other types log nothing, and a null logType throws NullPointerException.
	 */
	@Override
	protected void logAlarmEvent(CertificateRevocationLogType logType) {
		if (logType.equals(CertificateRevocationLogType.REVOKED_RAISE)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.IVIEW_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.IVIEW_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE));
		} else if (logType.equals(CertificateRevocationLogType.NETWORK_ERROR_RAISE)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.IVIEW_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.IVIEW_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE));
		} else if (logType.equals(CertificateRevocationLogType.REVOKED_CLEAR)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.IVIEW_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.IVIEW_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR));
		} else if (logType.equals(CertificateRevocationLogType.NETWORK_ERROR_CLEAR)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.IVIEW_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.IVIEW_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR));
		}
	}
}
