/*
 * Looks up stored persons by email address or contact id, checks whether a field value can be
 * synced from the directories, and reads System Manager SIP data by email. It also replaces
 * manager DNs in Person objects with readable names. The DAO and handle store are passed in; the
 * directory and SIP lookups go through the DirectoryInfraProvider singleton. Lookup failures
 * either become CEException or are logged, with the input or an empty result returned.
 */
package com.jaltatia.acs.datalayer.helper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.common.Pair;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.common.UserNameData;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncDataObject;

/**
 * Correlates incoming person data with what is stored: finds a user's stored persons by email,
 * and turns manager DNs into manager names using the directory name cache.
 */
public class PersonCorrelator {

	private static final Logger LOGGER = LoggerManager.getLogger(PersonCorrelator.class.getName());

	/**
	 * The net-ID category passed to getNetIDsByCategory when an address must match exactly.
	 */
	private static final byte EMAIL_CATEGORY = 2;

	private final PersonDAO personDAO;
	private final HandleStore handleStore;

	public PersonCorrelator(PersonDAO personDAO, HandleStore handleStore) {
		this.personDAO = personDAO;
		this.handleStore = handleStore;
	}

	/**
	 * Replaces each manager DN by the manager's display name (or first and last name) from the
	 * directory name cache. Managers not in the cache keep their value. Returns the same list.
	 */
	public List<Person> setManagerNameInPersons(List<Person> persons) {
		if (persons == null || persons.isEmpty()) {
			return persons;
		}
		// Collecting the DNs into a set means each manager is looked up once in a single batched
		// store call, however many persons share that manager.
		Set<String> dns = new HashSet<String>();
		for (Person person : persons) {
			if (isDn(person.getManagerName())) {
				dns.add(person.getManagerName());
			}
		}
		if (dns.isEmpty()) {
			return persons;
		}
		try {
			Map<String, UserNameData> names = handleStore.getNamesDataForDN(dns);
			for (Person person : persons) {
				UserNameData name = person.getManagerName() == null ? null : names.get(person.getManagerName());
				String managerName = name == null ? null : displayName(name);
				if (managerName != null) {
					person.setManagerName(managerName);
				}
			}
		} catch (CommonDataStoreException e) {
			// A store failure is only logged, and the persons are returned with their DNs
			// unchanged.
			LOGGER.logException(e, "Could not resolve the manager names of ", dns.size(), " managers");
		}
		return persons;
	}

	private static boolean isDn(String value) {
		// A value counts as a DN when it has '=' after its first character: "cn=Ann,ou=x"
		// qualifies, while "Ann" and "=x" do not.
		return value != null && value.indexOf('=') > 0;
	}

	private static String displayName(UserNameData name) {
		if (name.getDisplayName() != null && !name.getDisplayName().trim().isEmpty()) {
			return name.getDisplayName();
		}
		String first = name.getFirstName() == null ? "" : name.getFirstName().trim();
		String last = name.getLastName() == null ? "" : name.getLastName().trim();
		// For example, a blank display name with first " Ann " and no last name gives "Ann"; if
		// both names are blank the result is null, so the DN is kept.
		String full = (first + " " + last).trim();
		return full.isEmpty() ? null : full;
	}

	/**
	 * Stored persons of the user by email address. Addresses are matched ignoring case unless
	 * caseSensitive is set; when several records hold an address, the first one found is kept.
	 */
	public Map<String, Person> findPersonsByEmailAddresses(long userId, List<String> emails, boolean caseSensitive)
			throws CEException {
		// Addresses with no match are left out of the map, so a missing key means no person; a
		// repeated address keeps a single entry.
		Map<String, Person> found = new HashMap<String, Person>();
		if (emails == null) {
			return found;
		}
		for (String email : emails) {
			Person person = findPersonByEmailAddress(userId, email, caseSensitive);
			if (person != null) {
				found.put(email, person);
			}
		}
		return found;
	}

	/** The first stored person of the user holding the address, or null. */
	public Person findPersonByEmailAddress(Long userId, String email, boolean caseSensitive) throws CEException {
		if (email == null) {
			return null;
		}
		try {
			for (Person person : personDAO.findPersonsByEmailAddress(userId, email)) {
				// Without caseSensitive the first person returned by the DAO lookup is accepted as
				// the match; with it, the address must equal one of the person's email-category
				// net IDs exactly.
				if (!caseSensitive || Arrays.asList(person.getNetIDsByCategory(EMAIL_CATEGORY)).contains(email)) {
					return person;
				}
			}
			return null;
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to look up persons by email", e);
		}
	}

	/** The first stored person of the user carrying this SM (PPM) contact id, or null. */
	public Person findPersonUsingCsContactId(Long userId, String csContactId) throws CEException {
		if (csContactId == null) {
			return null;
		}
		// Loads every person of the user and compares contact ids one by one.
		for (Person person : personDAO.get(personDAO.getPersonIdsByUserId(userId))) {
			if (csContactId.equals(person.getCsContactId())) {
				return person;
			}
		}
		return null;
	}

	/**
	 * Whether a person can be kept in sync from the directories by this value of the application
	 * field (EmailAddress, BusinessPhone, SMGRLoginname): true when the value is set and a contact
	 * search directory maps the field to an LDAP attribute.
	 */
	public boolean registerUserForSync(String value, String fieldLabel) {
		if (value == null || value.trim().isEmpty()) {
			return false;
		}
		DirectoryInfraProvider provider = DirectoryInfraProvider.getInstance();
		// Stops at the first contact-search directory whose result-attribute map has the field as
		// a key.
		for (String dirId : provider.getContactSearchDirectoryList()) {
			if (provider.getResultAttributesMapForADirectory(dirId).containsKey(fieldLabel)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The System Manager SIP data of the users with these emails, by email: attributes
	 * sip-username-address (the SIP handle) and sip-username-password. Users without a SIP handle
	 * are left out; empty when the data cannot be read.
	 */
	public Map<String, UserSyncDataObject> getUserFromSMGR(List<String> emails) {
		Map<String, UserSyncDataObject> users = new HashMap<String, UserSyncDataObject>();
		try {
			for (Map.Entry<String, Pair<String, String>> entry : DirectoryInfraProvider.getInstance().getDrsDAOInstance()
					.findSipHandleAndPasswordByEmails(emails).entrySet()) {
				UserSyncDataObject user = new UserSyncDataObject();
				// Every returned user is marked with source directory "AURA".
				user.setSourceDirId("AURA");
				user.setAttribute("sip-username-address", Collections.singletonList(entry.getValue().getLeft()));
				// The password attribute is set only when a password was returned; the SIP address
				// attribute is always set.
				if (entry.getValue().getRight() != null) {
					user.setAttribute("sip-username-password", Collections.singletonList(entry.getValue().getRight()));
				}
				users.put(entry.getKey(), user);
			}
		} catch (CommonDataStoreException e) {
			// On failure the error is logged and an empty map is returned, since the exception is
			// raised before any entry is added.
			LOGGER.logException(e, "Could not read the SMGR SIP data of ", emails);
		}
		return users;
	}
}
