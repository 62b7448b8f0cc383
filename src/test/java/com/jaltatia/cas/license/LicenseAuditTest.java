/*
 * Runs LicenseAudit once against a local WebLMStandIn server and checks what the audit writes to
 * the ConfigurationStore. runLicenseAudit wires a LicenseConfigImpl, a LicensingManagerImpl and a
 * LicenseAuditCallbackHandlerImpl together, then runs the audit as the singleton holder. Each test
 * follows the same order: store the URL, optionally preset the grace period, run the audit, then
 * read the status. The grace period expiration date is cleared before and after every test, so no
 * result carries into another test.
 */
package com.jaltatia.cas.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.datastore.LicenseStatusInfo;
import com.jaltatia.cas.licensing.LicensingManagerImpl;

import standin.weblm.WebLMStandIn;

/**
 * The licence audit refreshing the licence from the WebLM stand-in (which refuses every request)
 * and recording the result in the configuration store in Cassandra.
 */
public class LicenseAuditTest {

    private final ConfigurationStore store = new ConfigurationStore();
    private WebLMStandIn weblm;

    @Before
    public void start() throws Exception {
        // Port 0 lets the server pick a free port, and getUrl() gives the address to store.
        weblm = new WebLMStandIn(0);
        store.setLicenseGracePeriodExpirationDate("");
    }

    @After
    public void stop() throws Exception {
        weblm.stop();
        store.setLicenseGracePeriodExpirationDate("");
    }

    private void runLicenseAudit() {
        LicenseConfigImpl config = new LicenseConfigImpl(store, "FEAT_AADS_SERVER", "AADS", "aads", "1.0", "AADS", new ClusterStore());
        config.setAttributeValue(LicensingConstants.FEAT_SERVER_NODE_USAGE, "VALUE_AADS_SERVER");
        config.setAttributeValue(LicensingConstants.SERVER_TYPE, "ACS");
        LicensingManagerImpl manager = new LicensingManagerImpl(config);
        LicenseAuditCallbackHandlerImpl handler = new LicenseAuditCallbackHandlerImpl(manager, store, true);
        SingletonHolder holder = new SingletonHolder();
        // Marks this node as the singleton holder, and the audit receives the holder in its
        // constructor.
        holder.setSingletonHolder(true);
        new LicenseAudit(handler, null, holder, store).run();
    }

    @Test
    public void refusedLicenceIsRecordedAndStartsTheGracePeriod() throws Exception {
        store.setLicenseServerUrl(weblm.getUrl());
        runLicenseAudit();

        // Exactly one request reached the server during the audit.
        assertEquals(1, weblm.getRequestCount());
        LicenseStatusInfo status = store.getLicenseStatus();
        assertEquals("Error", status.getMode());
        assertEquals("LICENSE", status.getErrorCategory());
        assertEquals("NO_LICENSES_FOUND", status.getErrorCode());
        long graceEnd = DateTimeUtils.getUtcDateTimeFromString(store.getLicenseGracePeriodExpirationDate()).getMillis();
        // 29L makes the product a long. In int arithmetic, 29 * 24 * 3600 * 1000 = 2,505,600,000
        // would exceed the int maximum of 2,147,483,647 and overflow. The grace end must lie more
        // than 29 days ahead.
        assertTrue(graceEnd > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
        // After a refused request, the stored server node feature total is the string 0.
        assertEquals("0", store.getLicenseTotalForServerNodeFeature());
    }

    @Test
    public void afterTheGracePeriodTheModeIsRestricted() throws Exception {
        store.setLicenseServerUrl(weblm.getUrl());
        String past = DateTimeUtils.getUtcDateTimeAsString(new java.util.Date(System.currentTimeMillis() - 1000));
        // A date one second in the past means the grace period has already run out.
        store.setLicenseGracePeriodExpirationDate(past);
        runLicenseAudit();

        assertEquals("Restricted", store.getLicenseStatus().getMode());
        // The expired date is kept as it was, not replaced by a new grace period.
        assertEquals(past, store.getLicenseGracePeriodExpirationDate());
    }

    @Test
    public void unreachableServerIsAConnectionError() throws Exception {
        // Stopping the server first leaves a URL with nothing listening. The audit must record
        // that under the CONNECTION category, and the mode must not be Normal.
        weblm.stop();
        store.setLicenseServerUrl(weblm.getUrl());
        runLicenseAudit();

        LicenseStatusInfo status = store.getLicenseStatus();
        assertEquals("CONNECTION", status.getErrorCategory());
        assertFalse(status.getMode().equals("Normal"));
    }
}
