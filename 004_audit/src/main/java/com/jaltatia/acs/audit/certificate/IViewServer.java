/*
 * Describes the iView server as a target for certificate revocation checks, built on an HTTP TLS
 * revocation-check base class. The base class receives two alarms and a trust store and calls back
 * into this class. The callbacks supply the server list, the server name, and the audit and
 * security events that mark alarm changes. The server list comes from the iView configuration
 * parameters, which are read fresh on every call.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.acs.audit.common.ACSCertificateRevocationCheckServer;
import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.acs.services.autocfg.core.AutoCfgServiceContext;
import com.jaltatia.cas.certificate.revocation.service.HTTPServerCertRevocationTLSWayCheck;
import com.jaltatia.cas.common.CertificateRevocationLogType;
import com.jaltatia.cas.common.ServerConnectionTLSProtocols;
import com.jaltatia.cas.common.dto.IViewParms;
import com.jaltatia.cas.common.dto.ServerConnectionDetails;
import com.jaltatia.cas.datastore.IViewDataStore;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.logger.EventLogger;
import com.jaltatia.cas.logger.LogEvent;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IViewServer extends HTTPServerCertRevocationTLSWayCheck{

	private static final Logger LOGGER = LoggerManager.getLogger(IViewServer.class.getName());
	private static final EventLogger AUDIT_LOGGER = LoggerManager.getAuditLogger();
	private static final EventLogger SECURITY_LOGGER = LoggerManager.getSecurityLogger();
	/**
	 * Set once when the instance is built, so every later call to getServersConnectionDetails
	 * reads from this same data store.
	 */
	private IViewDataStore iViewCfgStore = AutoCfgServiceContext.getIViewCfg();
	
	public IViewServer(Alarm certRevoked, Alarm certRevokeNetworkError, KeyStore trustStore) {
		super(certRevoked, certRevokeNetworkError, trustStore);
	}


	/**
	 * Returns at most one entry. A store failure is logged and rethrown to the caller. A null or
	 * empty parameter map, or a server not marked secure, gives an empty list. Only the host and
	 * https protocol are set. No port is set, and the host is null if the address parameter is
	 * absent.
	 */
	@Override
	public List<ServerConnectionDetails> getServersConnectionDetails() throws CommonDataStoreException {
		ServerConnectionDetails serverConnectionDetails = new ServerConnectionDetails();
		List<ServerConnectionDetails> serverDetails = new ArrayList<ServerConnectionDetails>();
		boolean secureFlag = false;
		Map<String, String> parms = new HashMap<String, String>();

		try {
			parms = iViewCfgStore.getParameters();
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] { "failed to fetch iview configuartion" });
			throw e;
		}
		if (null != parms && !parms.isEmpty()) {
			// The match is exact and case-sensitive: "Y" counts as secure, while "y", "yes" or a
			// missing key do not, and all of them leave the list empty.
			secureFlag = "Y".equals(parms.get(IViewParms.IS_SECURED.name()));
			if (secureFlag) {
				serverConnectionDetails.setHost(parms.get(IViewParms.IVIEW_ADDRESS.name()));
				serverConnectionDetails.setProtocol(ServerConnectionTLSProtocols.https.name());
				serverDetails.add(serverConnectionDetails);
			}
		}

		return serverDetails;
	}


	/**
	 * Names the server this check covers, taken from the revocation-check server enum.
	 */
	@Override
	public String getServer() {
		return ACSCertificateRevocationCheckServer.iView.name();

	}


	/**
	 * Writes the same iView event code to both the audit and the security log for each of the four
	 * raise and clear types. Any other log type writes nothing.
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
