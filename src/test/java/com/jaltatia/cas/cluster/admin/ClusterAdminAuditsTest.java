/*
 * Drives the cluster audits through an AuditManager on a two-thread scheduled executor and checks
 * their effects in Cassandra through a ClusterStore. Each test builds an audit, either schedules
 * it or runs it once, and then polls or reads the store. The @After hook shuts the executor down,
 * so scheduled audits from one test stop running before the next test. JUnit builds a new instance
 * for each test, so the UUID in the run field gives every test its own node, type and service
 * names. A JMX controller bean lets the application status audit observe the interface switching
 * from active to stopped.
 */
package com.jaltatia.cas.cluster.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.store.ClusterServer;
import com.jaltatia.cas.cluster.store.ClusterStore;
import com.jaltatia.cas.cors.audit.CorsConfigurationObserver;
import com.jaltatia.cas.cors.dao.CorsConfigurationStore;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.executor.ShellCommandExecutor;
import com.jaltatia.cas.server.services.MBeanServiceHandler;
import com.jaltatia.cas.server.services.TomcatMBeanServiceHandler;

/** The cluster administration audits, scheduled by the AuditManager, against the real Cassandra. */
public class ClusterAdminAuditsTest {

    private final String run = UUID.randomUUID().toString();
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(2);
    private final AuditManager auditManager = new AuditManager(executor);
    private final ClusterStore clusterStore = new ClusterStore();

    /**
     * The property is set once, before any test builds an audit, so every SingletonTokenAudit is
     * created with the short TTL.
     */
    @BeforeClass
    public static void shortSchedules() {
        // token TTL 2 s: the token audit runs every second
        System.setProperty("com.jaltatia.cas.cluster.singleton.tokenTTL", "2");
    }

    @After
    public void stop() {
        // shutdownNow cancels the audits still on the schedule; the rows they already wrote are
        // not deleted here.
        executor.shutdownNow();
    }

    /**
     * Every node built here shares one address and host name; only the type argument and the run
     * id tell them apart, and each call creates a fresh authentication token.
     */
    private ClusterServer server(String type) {
        return new ClusterServer("node-" + run, type, "192.0.2.7", "node7.example.test",
                ClusterStore.generateAuthenticationToken(), "1.0");
    }

    @Test
    public void singletonTokenAuditClaimsTheTokenAndThenMakesTheNodeMaster() throws Exception {
        SingletonHolder holder = new SingletonHolder();
        String service = "svc-" + run;
        auditManager.addAndSchedule(new SingletonTokenAudit(service, "server-" + run, clusterStore, holder, auditManager));
        // The loop polls every 200 ms for up to 15 s, and the assertion after it fails the test if
        // the holder never becomes singleton.
        long end = System.currentTimeMillis() + 15000;
        while (!holder.isSingleton() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertTrue(holder.isSingleton());
        // The token row must name the server id that was handed to the audit, not the service
        // name.
        assertEquals("server-" + run, clusterStore.getSingletonToken(service));
    }

    @Test
    public void registrationAndApplicationStatusAuditsPublishTheNode() throws Exception {
        ClusterServer node = server("T-" + run);
        auditManager.addAndSchedule(new ClusterRegistrationAudit(node, clusterStore, auditManager));
        long end = System.currentTimeMillis() + 15000;
        // The loop waits until the registration audit has written a live entry under this test's
        // unique type.
        while (clusterStore.getLiveServers(node.getServerType()).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        // contains relies on equality between the node read back from the store and the object
        // that was registered.
        assertTrue(clusterStore.getLiveServers(node.getServerType()).contains(node));

        // the interface state comes from the application controller bean, when there is one
        new ApplicationStatusAudit(clusterStore, null).run();
        assertTrue(clusterStore.getApplicationInterfaceById(ClusterConstants.LOCAL_IP_ADDRESS));
        MBeanServer mbeans = java.lang.management.ManagementFactory.getPlatformMBeanServer();
        Controller controller = new Controller();
        new TomcatMBeanServiceHandler().registerApplicationController(controller);
        try {
            // stopApplicationInterface must return true, as Controller's method does, and the next
            // audit run must then store the interface as inactive.
            assertTrue(new TomcatMBeanServiceHandler().stopApplicationInterface());
            new ApplicationStatusAudit(clusterStore, null).run();
            assertFalse(clusterStore.getApplicationInterfaceById(ClusterConstants.LOCAL_IP_ADDRESS));
        } finally {
            // The bean is unregistered from the platform server by the APPLICATION_CONTROLLER name
            // even when an assertion failed, so later code in this JVM does not see it.
            mbeans.unregisterMBean(new ObjectName(MBeanServiceHandler.APPLICATION_CONTROLLER));
        }
    }

    @Test
    public void nginxAuditWritesTheConfigurationFilesOfItsObservers() throws Exception {
        File dir = Files.createTempDirectory("nginx").toFile();
        ClusterServer node = server("N-" + run);
        ConfigurationStore configStore = new ConfigurationStore();
        NginxConfigurationAudit audit = new NginxConfigurationAudit(auditManager, new ShellCommandExecutor("true"),
                Arrays.asList(new LoadBalancerConfigurationObserver(clusterStore, node, configStore, dir.getPath()),
                        new CertificateConfigurationObserver(dir.getPath(), configStore),
                        new CorsConfigurationObserver(new CorsConfigurationStore(), dir.getPath())));
        // The audit is run once directly rather than scheduled, so the files exist as soon as run
        // returns.
        audit.run();

        // server-nodes.conf must list the node's IP address; the file text serves as the failure
        // message.
        String upstreams = new String(Files.readAllBytes(new File(dir, "server-nodes.conf").toPath()), StandardCharsets.UTF_8);
        assertTrue(upstreams, upstreams.contains(node.getServerIpAddress()));
        // For the certificate file and for both CORS files, one admin and one service, only their
        // existence is checked.
        assertTrue(new File(dir, "enable_ssl_verify_client_rest.conf").exists());
        assertTrue(new File(dir, "cors-admin.conf").exists());
        assertTrue(new File(dir, "cors-service.conf").exists());
    }

    /** A stand-in application controller bean. */
    public interface ControllerMBean {
        boolean isApplicationInterfaceActive();
        boolean startApplicationInterface();
        boolean stopApplicationInterface();
    }

    public static class Controller implements ControllerMBean {
        /**
         * volatile makes a value written by a JMX call on one thread visible to reads on another
         * thread.
         */
        private volatile boolean active = true;
        public boolean isApplicationInterfaceActive() { return active; }
        public boolean startApplicationInterface() { active = true; return true; }
        public boolean stopApplicationInterface() { active = false; return true; }
    }
}
