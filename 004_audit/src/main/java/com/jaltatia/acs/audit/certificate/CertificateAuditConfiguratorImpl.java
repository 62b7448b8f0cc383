/*
 * Supplies the certificate audit with its settings. The expiration warning period is read from the
 * injected ConfigurationStore on each call, while the audit hour is a fixed value that ignores the
 * store.
 */
package com.jaltatia.acs.audit.certificate;

import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.certificate.CertificateAuditConfigurator;
import com.jaltatia.cas.audit.certificate.CertificateAuditConfiguratorException;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Provides the certificate audit configuration. The expiration warning period
 * is read from the configuration store.
 */
public class CertificateAuditConfiguratorImpl implements CertificateAuditConfigurator {

	private final ConfigurationStore configurationStore;
	
	public CertificateAuditConfiguratorImpl( ConfigurationStore configurationStore) {
		this.configurationStore = configurationStore;
	}
	
	@Override
	public int getCertificateExpirationWarningPeriod() throws CertificateAuditConfiguratorException {
		try {
			// Read fresh on every call, so a change in the store takes effect at the next audit. A
			// CommonDataStoreException is rewrapped with its cause kept.
			return configurationStore.getCertificateExpiratioinDays();
		}
		catch( CommonDataStoreException cde) {
			throw new CertificateAuditConfiguratorException("Could not retrieve certificate expiration days", cde);
		}
		
	}

	@Override
	public int getCertificateAuditHour() throws AuditDelayException {
		return 24;
	}

}
