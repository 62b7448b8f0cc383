/*
 * Runs the directory connection audit against the test directory configured for this node and
 * checks that it raises the shared connection status flag.
 */
package com.jaltatia.acs.audit.openldap;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.jaltatia.acs.flags.AADSServiceFlags;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.directory.LdapTestDirectory;

/**
 * The OpenLDAP connection audit binds to the local directory (ldap/start.sh) configured on this
 * node and reports it reachable through the service flags that the readiness check reads.
 */
public class OpenLdapConnectionTestAuditTest {

	@Test
	public void reportsTheLocalDirectoryReachable() throws Exception {
		LdapTestDirectory.configure();
		// The flag is cleared first so that a value left true by an earlier test cannot satisfy
		// the assertion without the audit.
		AADSServiceFlags.setOpenLdapConnectionStatusFlag(false);

		new OpenLdapConnectionTestAudit("OpenLDAP connection test", new AuditManager()).runAudit();

		assertTrue(AADSServiceFlags.isOpenLdapConnectionStatusFlag());
	}
}
