/*
 * Saves a new User and one Person it owns with source USER, then runs ACSUserSync as master with
 * the mergeProcessor, contactDAO and ppmDrsSyncService beans. The test expects exactly one stored
 * contact for the user. Its JSON, read with PojoMapper, must carry the person id as contact id and
 * the person's first name as given name. LdapTestDirectory.configure has to come before the sync.
 */
package com.jaltatia.acs.ldap;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.contacts.merge.core.MergeProcessor;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.services.drs.core.PPMDrsSyncService;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.directory.LdapTestDirectory;

/**
 * A user the user sync added (not yet synced from PPM) gets its first contacts from the ACS user
 * sync: without PPM contacts, the persons ACS keeps for it are merged into contacts.
 */
public class ACSUserSyncTest {

	@Test
	public void mergesTheContactsOfANewUser() throws Exception {
		LdapTestDirectory.configure(); // the sync reads the configured directories
		// nanoTime serves as the user id and nanoTime + 1 as the person id, so the two ids differ
		// and both are fresh on each run.
		long userId = System.nanoTime();
		long personId = userId + 1;
		User user = new User();
		user.setUserID(userId);
		user.setEmail("new" + userId + "@acs.test");
		((UserDAO) AcsContext.getBean("userDAO")).saveUser(user, true);
		((PersonDAO) AcsContext.getBean("personDAO")).save(Arrays.asList(person(personId, userId, ContactSource.USER, "Ali")));
		SingletonHolder master = new SingletonHolder();
		master.setSingletonHolder(true);
		ContactDAO contactDAO = (ContactDAO) AcsContext.getBean("contactDAO");

		new ACSUserSync("ACS User Sync", master, null, (MergeProcessor) AcsContext.getBean("mergeProcessor"), contactDAO,
				(PPMDrsSyncService) AcsContext.getBean("ppmDrsSyncService")).run();

		// Up to 10 contacts are read. More than one would mean extra contacts exist for the user
		// or the person was merged more than once.
		List<ContactDetails> stored = contactDAO.getContacts(userId, 10);
		assertEquals(1, stored.size());
		Contact contact = PojoMapper.fromJson(stored.get(0).getJsonContact(), Contact.class);
		// The contact id is the person id as a decimal string, which ties the merged contact back
		// to its Person row.
		assertEquals(Long.toString(personId), contact.getId().getValue());
		assertEquals("Ali", contact.getGivenName().getValue());
	}

	/**
	 * Builds a Person owned by userId with the given source and first name, stamped with the
	 * current time as last modified.
	 */
	private static Person person(long personId, long userId, ContactSource source, String first) {
		Person person = new Person();
		person.setPersonID(personId);
		person.setOwnerUserID(userId);
		person.setContactSrc(source.name());
		person.setFirstName(first);
		person.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
		return person;
	}
}
