/*
 * Drives the contact merge end to end with beans from the Spring context. Each merge test saves
 * persons through PersonDAO, runs processMerge for one user and a list of sources, then reads the
 * stored contact JSON back through ContactDAO and maps it with PojoMapper into a Contact to check
 * its fields. LdapTestDirectory.configure runs before any person is saved. The last test skips
 * storage and calls the directory converter handler directly on one directory entry, then inspects
 * the NetIDs it adds to a fresh Person.
 */
package com.jaltatia.acs.contacts.merge.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.common.PojoMapper;
import com.jaltatia.acs.contacts.merge.core.MergeProcessor;
import com.jaltatia.acs.contacts.merge.handler.DirectoryDataConverterCommandHandler;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.directory.LdapTestDirectory;
import com.jaltatia.cas.usersync.UserSyncDataObject;

/**
 * The contact merge as user sync and DRS run it: the user's persons of several sources that are
 * ready to merge become one stored contact per person, the fields chosen by the precedence order
 * and each value carrying its provenance; the persons are then no longer ready to merge.
 */
public class MergeProcessorImplTest {

	@Test
	public void mergesAUsersPersonsIntoStoredContacts() throws Exception {
		// System.nanoTime gives each run its own user id, so rows left by earlier runs do not mix
		// with this run's; the person id is simply the next number.
		long userId = System.nanoTime();
		long personId = userId + 1;
		LdapTestDirectory.configure();
		PersonDAO personDAO = (PersonDAO) AcsContext.getBean("personDAO");
		// All three persons share personId, so the merge yields a single contact whose id is that
		// number. The directory person has no names and no ContactSource; it is tied to its entry
		// only by server id and DN.
		Person directory = person(personId, userId, null, null, null);
		directory.setContactSrc(LdapTestDirectory.SERVER_ID);
		directory.setContactIdentifier("uid=alice,ou=people,dc=acs,dc=test");
		Person aura = person(personId, userId, ContactSource.AURA, "Alicia", "Archer");
		// Only the AURA person carries an email address, so the merged email asserted below can
		// only come from this NetID.
		aura.addNetID((byte) 2, 2, "alice@acs.test", true, ContactSource.AURA);
		Person user = person(personId, userId, ContactSource.USER, "Ali", "Archer");
		personDAO.save(Arrays.asList(directory, aura, user));

		MergeProcessor mergeProcessor = (MergeProcessor) AcsContext.getBean("mergeProcessor");
		// The same source list is passed to getReadyToMergePersonIds in the last assertion, so
		// both calls look at the same persons.
		mergeProcessor.processMerge(userId, Arrays.asList("AURA", "USER"));

		List<ContactDetails> stored = ((ContactDAO) AcsContext.getBean("contactDAO")).getContacts(userId, 10);
		assertEquals(1, stored.size());
		Contact contact = PojoMapper.fromJson(stored.get(0).getJsonContact(), Contact.class);
		assertEquals(Long.toString(personId), contact.getId().getValue());
		// No saved person has the first name "Alice" (AURA has Alicia, USER has Ali), so this
		// value must come from the directory entry. The Directory provenance confirms that the
		// directory won over both other sources.
		assertEquals("Alice", contact.getGivenName().getValue());
		assertEquals("Directory", contact.getGivenName().getProvenance().get(0).getType());
		assertEquals("alice@acs.test", contact.getEmailAddresses().get(0).getValue());
		assertTrue(personDAO.getReadyToMergePersonIds(userId, Arrays.asList("AURA", "USER")).isEmpty());
	}

	@Test
	public void mergesTheProfilePhoneOfAPersonWithoutPhoneList() throws Exception {
		long userId = System.nanoTime();
		long personId = userId + 1;
		LdapTestDirectory.configure();
		PersonDAO personDAO = (PersonDAO) AcsContext.getBean("personDAO");
		Person aura = person(personId, userId, ContactSource.AURA, "Bob", "Baker");
		aura.addNetID((byte) 2, 2, "bob@acs.test", true, ContactSource.AURA);
		// The person has no phone list, only this NetID. The merge must turn it into the first
		// phone list entry of the contact, typed "home".
		aura.addNetID((byte) 1, 6, "5550100", true, ContactSource.AURA);
		personDAO.save(Arrays.asList(aura));

		MergeProcessor mergeProcessor = (MergeProcessor) AcsContext.getBean("mergeProcessor");
		mergeProcessor.processMerge(userId, Arrays.asList("AURA", "USER"));

		List<ContactDetails> stored = ((ContactDAO) AcsContext.getBean("contactDAO")).getContacts(userId, 10);
		assertEquals(1, stored.size());
		Contact contact = PojoMapper.fromJson(stored.get(0).getJsonContact(), Contact.class);
		assertEquals("5550100", contact.getPhoneNumberList().get(0).getPhoneNumber());
		assertEquals("home", contact.getPhoneNumberList().get(0).getType());
	}

	@Test
	public void aDirectoryEntryWithTwoEmailAddressesKeepsBoth() throws Exception {
		UserSyncDataObject entry = new UserSyncDataObject("uid=alice,ou=people,dc=acs,dc=test");
		entry.setAttribute("mail", Arrays.asList("alice@acs.test", "a.archer@acs.test"));
		Person person = new Person();

		// A single LdapAttribute maps the multi-valued "mail" attribute to EmailAddress for the
		// test directory's server id.
		DirectoryDataConverterCommandHandler.getInstance().executeCommand(entry, person,
				Collections.singletonList(new LdapAttribute("EmailAddress", "mail", false, LdapTestDirectory.SERVER_ID)), null);

		Set<String> emails = new TreeSet<String>();
		for (NetID netId : person.getNetIDs()) {
			emails.add(netId.getValue());
		}
		assertEquals("[a.archer@acs.test, alice@acs.test]", emails.toString());
	}

	/**
	 * Builds an unsaved Person, time-stamped now. A null source leaves contactSrc null, so the
	 * caller sets it, as the first test does for the directory person.
	 */
	private static Person person(long personId, long userId, ContactSource source, String first, String last) {
		Person person = new Person();
		person.setPersonID(personId);
		person.setOwnerUserID(userId);
		person.setContactSrc(source == null ? null : source.name());
		person.setFirstName(first);
		person.setLastName(last);
		person.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
		return person;
	}
}
