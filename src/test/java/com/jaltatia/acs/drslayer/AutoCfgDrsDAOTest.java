/*
 * Exercises AutoCfgDrsDAO against the configured test directory and the replicated System Manager
 * data. It covers uid and mail lookups, login name by handle, SIP details, a user's full settings,
 * and the list of home locations, mostly compared through toString().
 */
package com.jaltatia.acs.drslayer;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.drs.dao.util.CommAddrHandleType;

/**
 * The auto-configuration lookups: uid by mail and mail by uid through the directory connector of
 * the Spring context (ldap/start.sh), and a user's System Manager settings from the replicated
 * data (postgres/start.sh).
 */
public class AutoCfgDrsDAOTest {

	@Test
	public void looksUpTheDirectoryAndTheSystemManagerData() throws Exception {
		LdapTestDirectory.configure();
		AutoCfgDrsDAO drsDAO = new AutoCfgDrsDAO();

		assertEquals("alice", drsDAO.searchUidByMail("alice@acs.test"));
		assertEquals("bob@acs.test", drsDAO.searchMailByUid("bob"));

		assertEquals("dave@sm.test", drsDAO.getSMGRLoginName("3001"));
		// The mail here differs in case from the stored one and still resolves. The toString()
		// comparisons rely on the returned maps and list iterating in a fixed order.
		assertEquals("{dave@sm.test={127.0.0.1=TLS:5061,TCP:5060, 127.0.0.2=TLS:5061}}",
				drsDAO.getSIPDetails(null, "DAVE@acs.test", CommAddrHandleType.ONNET, 4).toString());
		// The same lookup with 5 instead of 4 as the last argument returns an empty map rather
		// than null.
		assertEquals(Collections.emptyMap(), drsDAO.getSIPDetails(null, "dave@acs.test", CommAddrHandleType.ONNET, 5));
		assertEquals("{sipHandle=3001, primarySipController=127.0.0.1, secondarySipController=127.0.0.2, "
				+ "homeLocation=Boston, presenceDomain=acs.test, presenceServer=localhost, ammServer=amm-boston.localhost}",
				drsDAO.getAllUsersSMGRSettings("dave@sm.test", null, CommAddrHandleType.ONNET, null, false, true)
						.get("dave@sm.test").toString());
		assertEquals("[Boston, Denver]", drsDAO.getSMGRHomeLocations().toString());
	}
}
