/*
 * Exercises the coresident PPM contact source against live PostgreSQL and Cassandra. Class setup
 * writes System Manager user rows through sql and maps the owner's cs user id to an ACS user id in
 * acs.user_mapping. The test then asks the service bean for the owner's contacts twice, once
 * before and once after writing rows into userstore_1_2. It checks the empty result, the list
 * version, the fields of a fully stored contact, and that a contact holding only a System Manager
 * login name is filled in from PostgreSQL.
 */
package com.jaltatia.acs.services.drs.core.impl;

import static com.jaltatia.acs.services.drs.core.PPMDrsSyncServiceTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.datastax.driver.core.Session;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.UserContact;
import com.jaltatia.acs.services.drs.core.PPMService;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * The coresident PPM source on the real servers: a user's contacts read from its user keyspace
 * in the user store Cassandra (chosen by the user's Session Managers in the System Manager
 * tables), with the list's version, and a contact that is a System Manager user completed from
 * PostgreSQL.
 */
public class PPMCoresidentServiceImplTest {

	/**
	 * The random offset below 1,000,000 keeps runs from reusing rows; for example an offset of 123
	 * gives cs user id 900000123 and user id 900000130.
	 */
	private static final long CS_USER_ID = 900000000L + ThreadLocalRandom.current().nextInt(1000000);
	/**
	 * The ACS user id differs from the cs user id and is linked to it only through user_mapping;
	 * the peer takes CS_USER_ID + 1, so the two never meet.
	 */
	private static final long USER_ID = CS_USER_ID + 7;
	private static final String OWNER = "owner" + CS_USER_ID + "@sm.test";
	private static final String PEER = "peer" + CS_USER_ID + "@sm.test";

	@BeforeClass
	public static void makeSystemManagerUsers() throws Exception {
		// The test Cassandra takes plain connections.
		System.setProperty("com.jaltatia.ustore.ssl.enabled", "false");
		// The owner row carries the cs user id the user store is keyed by.
		sql("INSERT INTO aads_user (loginname, csuserid, givenname, surname, givennameascii, surnameascii, displayname) "
				+ "VALUES (?, ?, 'Olga', 'Owner', 'Olga', 'Owner', 'Olga Owner')", OWNER, CS_USER_ID);
		// The peer's businessphone is what the test later expects as its first contact phone.
		sql("INSERT INTO aads_user (loginname, csuserid, givenname, surname, givennameascii, surnameascii, displayname, "
				+ "businessphone) VALUES (?, ?, 'Piet', 'Peer', 'Piet', 'Peer', 'Piet Peer', '+15550777')", PEER, CS_USER_ID + 1);
		// Two handles for the peer: the smtp one comes back as the contact's e-mail and the sip
		// username one as its PPM address.
		sql("INSERT INTO aads_user_handle (loginname, handle, handletype, handlesubtype) VALUES (?, ?, 'smtp', NULL), "
				+ "(?, ?, 'sip', 'username')", PEER, "piet" + CS_USER_ID + "@acs.test", PEER, "7" + CS_USER_ID + "@sm.test");
		// The owner is served by Session Managers 1 and 2, so its contacts live in userstore_1_2.
		sql("INSERT INTO aads_user_comm_profile (loginname, primaryasmid, secondaryasmid) VALUES (?, 1, 2)", OWNER);
		// The service is queried by USER_ID, so this mapping row is how it finds CS_USER_ID.
		new SessionFactory("acs").getSession().execute("INSERT INTO user_mapping (cs_user_id, user_id) VALUES (?, ?)",
				CS_USER_ID, USER_ID);
	}

	@AfterClass
	public static void removeSystemManagerUsers() throws Exception {
		sql("DELETE FROM aads_user WHERE loginname IN (?, ?)", OWNER, PEER);
		new SessionFactory("acs").getSession().execute("DELETE FROM user_mapping WHERE cs_user_id = ?", CS_USER_ID);
	}

	@Test
	public void readsTheUsersContactsAndTheirVersionFromTheUserStore() throws Exception {
		// The bean comes from the application context, so it uses the configured PostgreSQL and
		// Cassandra stores.
		PPMService service = (PPMService) AcsContext.getBean("ppmCoresidentServiceImpl");

		// Nothing stored yet: the user keyspace and tables are made on first use, the list is empty.
		UserContact none = service.getPPMContacts(Collections.singletonList(USER_ID)).get(USER_ID);
		assertEquals(0, none.getListOfPersons().size());
		// With no contact_list row the version is reported as 0.
		assertEquals(0L, none.getCsUserTimeStamp());

		// Milliseconds since the epoch, stored as a Date in lastupdated and expected back
		// unchanged as the list's version.
		long version = 1765000000000L;
		Session ustore = new SessionFactory().getSession();
		// These inserts depend on the first service call having created the userstore_1_2 keyspace
		// and tables, which is why the empty case runs first.
		ustore.execute("INSERT INTO userstore_1_2.contact_list (csuserid, lastupdated) VALUES (?, ?)", CS_USER_ID, new Date(version));
		// Contact c1 holds everything itself: a phone list, a handle list and an endpointdata map
		// with isFavorite set.
		ustore.execute("INSERT INTO userstore_1_2.contacts (csuserid, contactid, address, alias, firstnamelocal, lastnamelocal, "
				+ "fullnameascii, emailaddress, buddy, phones, handles, endpointdata) VALUES (?, 'c1', 'carl@acs.test', 'Charlie', "
				+ "'Carl', 'Cook', 'Carl Cook', 'carl@acs.test', true, [{number: '+15550101', type: 'work', speeddial: true}], "
				+ "[{handle: 'carl@im.test', type: 'xmpp', subtype: 'jabber'}], {'isFavorite': 'true'})", CS_USER_ID);
		// Contact c2 holds only the peer's login name and notes; every other field must come from
		// PostgreSQL.
		ustore.execute("INSERT INTO userstore_1_2.contacts (csuserid, contactid, smgrloginname, notes) VALUES (?, 'c2', ?, 'met at the fair')",
				CS_USER_ID, PEER);

		UserContact contacts = service.getPPMContacts(Collections.singletonList(USER_ID)).get(USER_ID);
		assertEquals(version, contacts.getCsUserTimeStamp());
		// The list's order is not asserted, so contacts are looked up by contact id; each must
		// belong to USER_ID.
		Map<String, Person> byId = new HashMap<>();
		for (Person person : contacts.getListOfPersons()) {
			byId.put(person.getCsContactId(), person);
			assertEquals(USER_ID, person.getOwnerUserID());
		}
		assertEquals(2, byId.size());
		Person carl = byId.get("c1");
		assertEquals("Carl", carl.getFirstName());
		assertEquals("Charlie", carl.getPpmAlias());
		assertEquals("carl@acs.test", carl.getEmail());
		assertEquals("+15550101", carl.getContactPhoneData().get(0).getPhoneNumber());
		// The stored boolean speeddial comes back as the string "true".
		assertEquals("true", carl.getContactPhoneData().get(0).getSpeedDialEnable());
		assertTrue(carl.isFavourite());
		// The System Manager user's names, e-mail and phone come from PostgreSQL, the notes from the store.
		Person piet = byId.get("c2");
		assertEquals("Piet", piet.getFirstName());
		assertEquals("piet" + CS_USER_ID + "@acs.test", piet.getEmail());
		assertEquals("7" + CS_USER_ID + "@sm.test", piet.getPpmAddress());
		// The phone is the peer's businessphone from aads_user, since c2 stores none.
		assertEquals("+15550777", piet.getContactPhoneData().get(0).getPhoneNumber());
		assertEquals("met at the fair", piet.getPpmNotes());
	}
}
