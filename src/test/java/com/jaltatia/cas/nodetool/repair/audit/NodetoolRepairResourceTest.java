/*
 * Runs NodetoolRepairResource in memory through a Jersey ApplicationHandler, with no HTTP server,
 * and checks that the repair it starts for this node ends as COMPLETED in the repair table. The
 * node gets a table entry first. The POST returns 200 while the repair finishes later, so the test
 * polls the table.
 */
package com.jaltatia.cas.nodetool.repair.audit;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;

import org.glassfish.jersey.internal.MapPropertiesDelegate;
import org.glassfish.jersey.server.ApplicationHandler;
import org.glassfish.jersey.server.ContainerRequest;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.Test;

import com.jaltatia.cas.cluster.admin.ClusterConstants;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtDAOImpl;
import com.jaltatia.cas.datastore.NodetoolRepairMgmtStatus;

/**
 * The nodetool repair resource: a POST repairs the local node with the real nodetool (through
 * the cas-nodetool.sh stand-in) and records the outcome in the repair table in Cassandra.
 */
public class NodetoolRepairResourceTest {

    @Test
    public void repairRunsOnThisNodeAndIsRecordedAsCompleted() throws Exception {
        // Scripts are taken from stubs/scripts under the working directory.
        System.setProperty("scripts.dir", new File("stubs/scripts").getAbsolutePath());
        NodetoolRepairMgmtDAOImpl dao = new NodetoolRepairMgmtDAOImpl();
        String node = ClusterConstants.LOCAL_IP_ADDRESS;
        dao.addEntry(node);
        dao.updateRetryCountOfNode(node);

        ResourceConfig config = new ResourceConfig();
        NodetoolRepairResource.registerWithApplication(config);
        ApplicationHandler app = new ApplicationHandler(config);
        // The request URI lies under the base URI, so Jersey matches the path
        // nodetoolrepair/audit. get() waits for the response.
        assertEquals(200, app.apply(new ContainerRequest(URI.create("http://127.0.0.1/acs/"),
                URI.create("http://127.0.0.1/acs/nodetoolrepair/audit"), "POST", null, new MapPropertiesDelegate(),
                app.getConfiguration())).get().getStatus());

        // Polls every 500 ms for at most 90 seconds, then asserts once, so a timeout fails showing
        // the last status.
        long end = System.currentTimeMillis() + 90000;
        while (!NodetoolRepairMgmtStatus.COMPLETED.name().equals(dao.getAllNodesInTable().get(node))
                && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertEquals(NodetoolRepairMgmtStatus.COMPLETED.name(), dao.getAllNodesInTable().get(node));
        dao.deleteEntry(node);
    }
}
