/*
 * Checks UstoreContactMgr against a real Cassandra node. A first read for Session Manager 3 makes
 * the userstore_3 keyspace. Two contact_list rows are then written on either side of a sync time,
 * and getUsersWithUpdatedContacts must return only the later row, with its time.
 */
package com.jaltatia.ustore.client.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.Test;

import com.datastax.driver.core.Session;
import com.jaltatia.asm.datamgr.helpers.CassandraConnectionInfo;
import com.jaltatia.asm.datamgr.objectapi.AsmInstance;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.stores.cassandra.Utils;
import com.jaltatia.ustore.objectapi.UpdatedUser;

/** The user store contact manager on the real Cassandra: the nightly look-up of users whose contact list changed. */
public class UstoreContactMgrTest {

	@Test
	public void findsTheUsersWhoseContactListChangedSinceTheLastSync() throws Exception {
		Properties settings = Utils.loadConfigProperties("cas-settings.properties");
		CassandraConnectionInfo connectionInfo = new CassandraConnectionInfo(Utils.getDatabaseHostFromProps(settings, "localhost"),
				Utils.getDatabaseNativePortFromProps(settings, "9042"), Utils.getDatabaseJmxPortFromProps(settings, "7199"), null);
		UstoreContactMgr manager = new UstoreContactMgr();
		// A random id between 910000000 and 910999999 keeps repeated runs apart in a keyspace that
		// is never dropped; unchanged is simply the next id.
		long changed = 910000000L + ThreadLocalRandom.current().nextInt(1000000);
		long unchanged = changed + 1;
		// The first read of a user of Session Manager 3 makes the user keyspace userstore_3.
		manager.getAllContactsWithAsmInstances(Collections.singletonList(new AsmInstance(3L, "127.0.0.3", "sm3.localhost")), changed,
				connectionInfo, null);

		// lastSync is one minute ago; changed is stamped one second after it and unchanged one
		// second before, so only changed is newer than the sync.
		long lastSync = System.currentTimeMillis() - 60000L;
		// The session has no keyspace bound, so the inserts name userstore_3 in full.
		Session session = new SessionFactory().getSession();
		session.execute("INSERT INTO userstore_3.contact_list (csuserid, lastupdated) VALUES (?, ?)", changed, new Date(lastSync + 1000L));
		session.execute("INSERT INTO userstore_3.contact_list (csuserid, lastupdated) VALUES (?, ?)", unchanged, new Date(lastSync - 1000L));

		Map<Long, Long> updated = new HashMap<>();
		for (UpdatedUser user : manager.getUsersWithUpdatedContacts(lastSync, connectionInfo)) {
			updated.put(user.getCsUserId(), user.getUpdateTimeMillis());
		}
		// The reported update time is the stored lastupdated in milliseconds, lastSync + 1000.
		assertEquals(Long.valueOf(lastSync + 1000L), updated.get(changed));
		assertFalse(updated.containsKey(unchanged));
	}
}
