/*
 * Describes configured LDAP servers as targets for certificate revocation checks, built on an LDAP
 * TLS revocation-check base class. All server configurations are read from the configuration
 * store. Only the secure ones are kept, and OpenLDAP entries that point at the local host are
 * dropped. Each remaining configuration becomes an ldaps host and port entry. A configuration
 * whose port cannot be parsed is dropped without stopping the others. Each alarm change is written
 * as an LDAP-specific event to the audit and security logs.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.audit.common.ACSCertificateRevocationCheckServer;
import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.cas.certificate.revocation.service.LDAPServerCertRevocationTLSWayCheck;
import com.jaltatia.cas.common.CertificateRevocationLogType;
import com.jaltatia.cas.common.ServerConnectionTLSProtocols;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.dto.ServerConnectionDetails;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.util.CollectionUtils;

public class LDAPServer extends LDAPServerCertRevocationTLSWayCheck {

	private static final Logger LOGGER = LoggerManager.getLogger(LDAPServer.class.getName());
	private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
	private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
	/**
	 * Both local host forms are compared without regard to case. Any other address, including
	 * other loopback forms, is not treated as onboard.
	 */
	private static final String LOCALHOST = "localhost";
	private static final String LOCALHOST_IP = "127.0.0.1";
	private static final String OPEN_LDAP = "OpenLDAP";
	/**
	 * Fetched when the instance is built and reused on every lookup.
	 */
	private ConfigurationStore serverConfigurationStore = StoresHolder.getConfigurationStore();

	
	public LDAPServer(Alarm certRevoked, Alarm certRevokeNetworkError, KeyStore trustStore) {
		super(certRevoked, certRevokeNetworkError, trustStore);
	}

	/**
	 * A read failure is logged and rethrown. Otherwise the result is always the secure,
	 * non-onboard subset, because true is passed as the isSecure filter.
	 */
	@Override
	public List<ServerConnectionDetails> getServersConnectionDetails() throws CommonDataStoreException {
		List<ServerConfigParams> serverConfigs = new ArrayList<>();
		try {
			serverConfigs = serverConfigurationStore.getAllServerConfigurations();
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] { "failed to fetch server configuartion" });
			throw e;
		}
		return getNonOnboardOpenLdapConnectionDetailsFromServerConfigs(true,
				serverConfigs);
	}

	/**
	 * The base class uses this enum name to identify the LDAP check.
	 */
	@Override
	public String getServer() {
		return ACSCertificateRevocationCheckServer.LDAP.name();
	}

	/**
	 * This method returns acs server details based on <code>isSecure</code>
	 * flag and serverType. If <code>serverType</code> is OpenLDAP and "host" is
	 * an onboard LDAP server, then it would not be considered for CRL check.
	 * 
	 * @param isSecure
	 *            to fetch secured or non secured server details
	 * @param serverConfigs
	 *            list of all LDAP server configurations
	 * @return list of acs server details.
	 * 
	 */
	public List<ServerConnectionDetails> getNonOnboardOpenLdapConnectionDetailsFromServerConfigs(boolean isSecure,
			List<ServerConfigParams> serverConfigs) {
		// Stays empty when the input is null or empty, or when any exception escapes the stream,
		// since the assignment below then never happens.
		List<ServerConnectionDetails> serverDetails = new ArrayList<>();

		try {
			if (!CollectionUtils.isEmpty(serverConfigs)) {
				// Example: type "openldap" with fqdn "LOCALHOST" is dropped, while type "AD" with
				// fqdn "localhost" is kept. Entries whose port does not parse map to null and are
				// removed before collecting.
				serverDetails = serverConfigs.stream()
						.filter(config -> (config.isSecure() == isSecure)
								&& (!(OPEN_LDAP.equalsIgnoreCase(config.getServerType()) && ((LOCALHOST.equalsIgnoreCase(config.getFqdn()))
										|| LOCALHOST_IP.equalsIgnoreCase(config.getFqdn())))))
						.map(config -> getConnectionDetailOrNull(config)).filter(Objects::nonNull)
						.collect(Collectors.toList());
			}
		} catch (Exception e) {
			// Any other runtime error drops the entire result, not just one server.
			LOGGER.logException(e, new Object[] { "failed to get connection details from server config params" });
		}
		return serverDetails;

	}

	/**
	 * Always uses ldaps, whatever the config says. A non-numeric or missing port throws
	 * NumberFormatException, which the caller above uses to skip only that server.
	 */
	private ServerConnectionDetails getConnectionDetailFromServerConfig(ServerConfigParams config) {
		ServerConnectionDetails conn = new ServerConnectionDetails();
		conn.setProtocol(ServerConnectionTLSProtocols.ldaps.name());
		conn.setHost(config.getFqdn());
		try {
		conn.setPort(Integer.valueOf(config.getServerPort()));
		}catch (NumberFormatException e) {
			LOGGER.logException(e, new Object[] { "failed in parsing server port" });
			throw e;
		}
		return conn;
	}

	/**
	 * Turns a port parse failure into null, so a single bad entry does not end the stream.
	 */
	private ServerConnectionDetails getConnectionDetailOrNull(ServerConfigParams config) {
		try {
			return getConnectionDetailFromServerConfig(config);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Mirrors the iView mapping: each of the four types writes one LDAP event code to both logs,
	 * and any other type writes nothing.
	 */
	@Override
	protected void logAlarmEvent(CertificateRevocationLogType logType) {
		if (logType.equals(CertificateRevocationLogType.REVOKED_RAISE)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE));
		} else if (logType.equals(CertificateRevocationLogType.NETWORK_ERROR_RAISE)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE));
		} else if (logType.equals(CertificateRevocationLogType.REVOKED_CLEAR)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR));
		} else if (logType.equals(CertificateRevocationLogType.NETWORK_ERROR_CLEAR)) {
			AUDIT_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR));
			SECURITY_LOGGER.logEvent(new LogEvent(EventCodes.LDAP_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR));
		}
		
	}
}
