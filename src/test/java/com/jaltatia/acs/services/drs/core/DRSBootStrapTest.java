/*
 * Runs the DRS bootstrap from the application context with the licence server URL pointed at a
 * local WebLM server that refuses every request. It checks that the bootstrap asked that server
 * and then put no task on the audit scheduler. The previous URL, the scheduler and the server are
 * cleaned up in finally.
 */
package com.jaltatia.acs.services.drs.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

import standin.weblm.WebLMStandIn;

/**
 * DRS starts only with the ADVANCED licence: the licence server (the stand-in refuses every
 * request) grants none, so the bootstrap schedules no audit at all.
 */
public class DRSBootStrapTest {

    @Test
    public void startupWithTheLicenceRefusedSchedulesNothing() throws Exception {
        ConfigurationStore store = new ConfigurationStore();
        WebLMStandIn weblm = new WebLMStandIn(0);
        String previousUrl = store.getLicenseServerUrl();
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
        try {
            store.setLicenseServerUrl(weblm.getUrl());

            ((DRSBootStrap) AcsContext.getBean("drsBootStrap")).startup(new CommonAuditManager(scheduler),
                    new SingletonHolder(), new SessionFactory("cas_common_data"));

            // At least one request shows the licence was checked, so the empty scheduler comes
            // from the refusal and not from a skipped check.
            assertTrue(weblm.getRequestCount() >= 1);
            assertEquals(0, scheduler.getQueue().size());
            assertEquals(0, scheduler.getTaskCount());
        } finally {
            // An empty string is stored when no URL was set before.
            store.setLicenseServerUrl(previousUrl == null ? "" : previousUrl);
            scheduler.shutdownNow();
            weblm.stop();
        }
    }
}
