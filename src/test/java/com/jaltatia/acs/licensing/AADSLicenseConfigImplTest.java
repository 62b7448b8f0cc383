/*
 * Points a ConfigurationStore at a WebLMStandIn, checks the product name and base licence name of
 * AADSLicenseConfigImpl, then runs LicenseAudit as master with a LicensingManagerImpl over that
 * config. The server must see exactly one request, and the store's licence status must carry
 * NO_LICENSES_FOUND. The finally block puts the previous licence server URL back, using an empty
 * string when none was set, and stops the server.
 */
package com.jaltatia.acs.licensing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.license.LicenseAudit;
import com.jaltatia.cas.license.LicenseAuditCallbackHandlerImpl;
import com.jaltatia.cas.licensing.LicensingManagerImpl;

import standin.weblm.WebLMStandIn;

/**
 * The AADS licence configuration in the licence audit: the audit asks the licence server (the
 * stand-in, which refuses every request) for the AADS product and records that the product is
 * not licensed.
 */
public class AADSLicenseConfigImplTest {

	@Test
	public void licenceAuditAsksForTheAadsProductAndRecordsTheRefusal() throws Exception {
		ConfigurationStore store = new ConfigurationStore();
		WebLMStandIn weblm = new WebLMStandIn(0);
		// The previous URL is read before the change so the finally block can restore it.
		String previousUrl = store.getLicenseServerUrl();
		try {
			store.setLicenseServerUrl(weblm.getUrl());
			AADSLicenseConfigImpl config = new AADSLicenseConfigImpl(store);
			assertEquals(LicenseConstants.PRODUCT_NAME, config.getProductName());
			assertEquals("FEAT_AADS_SERVER", config.getBaseLicenseName());

			LicensingManagerImpl manager = new LicensingManagerImpl(config);
			SingletonHolder holder = new SingletonHolder();
			holder.setSingletonHolder(true);
			new LicenseAudit(new LicenseAuditCallbackHandlerImpl(manager, store, true), null, holder, store).run();

			// One request means the audit asked the server exactly once during this run.
			assertEquals(1, weblm.getRequestCount());
			assertEquals("NO_LICENSES_FOUND", store.getLicenseStatus().getErrorCode());
		} finally {
			store.setLicenseServerUrl(previousUrl == null ? "" : previousUrl);
			weblm.stop();
		}
	}
}
