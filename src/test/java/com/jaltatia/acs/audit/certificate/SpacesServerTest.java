/*
 * Saves one company configuration with a unique id and a host without a scheme. It then builds a
 * SpacesServer with two alarms and an empty trust store, and checks that its server list contains
 * that host with protocol https. The row is deleted afterwards by company id.
 */
package com.jaltatia.acs.audit.certificate;

import static org.junit.Assert.assertTrue;

import java.security.KeyStore;

import org.junit.Test;

import com.jaltatia.acs.common.EventCodes;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.cas.logger.Alarm;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * The certificate revocation audit checks the Spaces servers of every configured company: their
 * addresses come from the Spaces configurations stored in Cassandra, to be reached over https.
 */
public class SpacesServerTest {

	@Test
	public void checksTheServerOfEveryConfiguredCompany() throws Exception {
		String companyId = "company-" + System.nanoTime();
		ZangConfiguration configuration = new ZangConfiguration();
		configuration.setCompanyId(companyId);
		configuration.setCompanyName("Example");
		// The stored value has no scheme, so the https the assertion expects comes from
		// SpacesServer.
		configuration.setZangURI(companyId + ".spaces.example.com");
		ServerConfigStore.getZangConfigDAO().save(configuration);

		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		// load(null, null) initializes an empty key store; only the server list is checked here.
		trustStore.load(null, null);
		SpacesServer spaces = new SpacesServer(
				new Alarm(EventCodes.SPACES_CERTIFICATE_REVOKED_CRITICAL_ALARM_RAISE, EventCodes.SPACES_CERTIFICATE_REVOKED_CRITICAL_ALARM_CLEAR),
				new Alarm(EventCodes.SPACES_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_RAISE,
						EventCodes.SPACES_CERTIFICATE_REVOCATION_NETWORK_ERROR_CRITICAL_ALARM_CLEAR),
				trustStore);

		try {
			assertTrue(spaces.getServersConnectionDetails().stream().anyMatch(
					server -> server.getHost().equals(companyId + ".spaces.example.com") && "https".equals(server.getProtocol())));
		} finally {
			// In finally, so the row is removed even when the assertion fails.
			new SessionFactory("acs").getSession().execute("DELETE FROM acs.zang_configuration WHERE company_id = ?", companyId);
		}
	}
}
