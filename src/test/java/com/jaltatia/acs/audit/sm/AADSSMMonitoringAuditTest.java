/*
 * Runs the SM monitoring audit in three setups and reads the outcome back through the static
 * service flags. An unreachable database must set the maintenance flag and make the readiness
 * check throw a WSException with status 503. A reachable one must leave the flag clear. A settings
 * file that matches the node's replicated data must cause no container restart and leave the
 * association flag true. resetFlags runs after every test because the flags are static and would
 * otherwise carry over into the next test.
 */
package com.jaltatia.acs.audit.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.flags.AADSServiceFlags;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * The SM monitoring audit: a database it cannot reach puts the service in maintenance, which the
 * readiness check then reports as 503; a reachable database does not.
 */
public class AADSSMMonitoringAuditTest {

	@After
	public void resetFlags() {
		AADSServiceFlags.setCassandraMaintenanceFlag(false);
		AADSServiceFlags.setSmAadsAssociationFlag(true);
	}

	@Test
	public void unreachableDatabaseMeansMaintenance() throws Exception {
		int closedPort;
		// Binding port 0 lets the OS pick a free port; closing the socket when the try ends leaves
		// that port with nothing listening, so connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		SessionFactory unreachable = new SessionFactory("127.0.0.1", closedPort, null, null, "acs");
		new AADSSMMonitoringAudit("SM monitoring", new AuditManager(), new Properties(), unreachable).runAudit();

		assertTrue(AADSServiceFlags.isCassandraMaintenanceFlag());
		try {
			AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
			fail("a service in maintenance is not ready");
		} catch (WSException expected) {
			assertEquals(503, expected.getRespStatus().getStatusCode());
		}
	}

	@Test
	public void reachableDatabaseKeepsTheServiceOutOfMaintenance() throws Exception {
		// Cleared first, so a false flag afterwards shows the audit did not set it, rather than
		// that it was never set.
		AADSServiceFlags.setCassandraMaintenanceFlag(false);
		new AADSSMMonitoringAudit("SM monitoring", new AuditManager(), new Properties(), new SessionFactory("acs"))
				.runAudit();

		assertFalse(AADSServiceFlags.isCassandraMaintenanceFlag());
	}

	@Test
	public void unchangedSessionManagerAssociationRestartsNothing() throws Exception {
		// The Session Manager of this node in the System Manager data (postgres/start.sh) is
		// 127.0.0.1 with access point localhost, the same as the node's settings.
		File config = Files.createTempDirectory("sm-monitoring").toFile();
		// Only the two host keys are written, so the audit compares just these values against the
		// replicated association data.
		Files.write(new File(config, "cas-settings.properties").toPath(),
				"assetHost=127.0.0.1\nsmMgmtHost=localhost\n".getBytes(StandardCharsets.UTF_8));
		String configDir = System.getProperty("com.jaltatia.cas.config.dir");
		System.setProperty("com.jaltatia.cas.config.dir", config.getPath());
		// The anonymous subclass can capture only effectively final locals, so the count lives in
		// a mutable AtomicInteger.
		AtomicInteger restarts = new AtomicInteger();
		try {
			// Overriding restartContainer turns any restart into a counted call, so the test can
			// assert zero without restarting anything.
			new AADSSMMonitoringAudit("SM monitoring", new AuditManager(), new Properties(), new SessionFactory("acs")) {
				@Override
				protected void restartContainer() {
					restarts.incrementAndGet();
				}
			}.runAudit();
		} finally {
			if (configDir == null) {
				System.clearProperty("com.jaltatia.cas.config.dir");
			} else {
				System.setProperty("com.jaltatia.cas.config.dir", configDir);
			}
		}

		assertEquals(0, restarts.get());
		assertTrue(AADSServiceFlags.isSmAadsAssociationFlag());
	}
}
