/*
 * Builds one details entry per usable person in memory, then makes a single store call for the
 * whole list, so one store failure loses the entire batch and is only logged. The no-argument
 * constructor opens the fixed common data keyspace itself, while the other takes any store. Null
 * persons, and persons with no key or no source, are skipped without stopping the rest.
 */
package com.jaltatia.acs.gdpr.anonymization.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.jaltatia.acs.domain.ContactPhoneData;
import com.jaltatia.acs.domain.NetID;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Records where personal data of people found in the directories (LDAP, System Manager, PPM,
 * iView) came from, so that it can be found and anonymised later: for every person the
 * personal attributes (names, e-mail and IM handles, phone numbers) are stored in the personal
 * information store under the person's source entry (key: the LDAP DN, else the System Manager
 * login name, else the iView user id, else the contact identifier; id: the contact source).
 */
public class PersonalInformationMapper {

	private static final Logger LOGGER = LoggerManager.getLogger(PersonalInformationMapper.class.getName());
	private static final String COMMON_DATA_KEYSPACE = "cas_common_data";
	/** Entries of live persons have no deletion time. */
	private static final long NOT_DELETED = -1L;

	private final PersonalInformationStore store;

	public PersonalInformationMapper() {
		this(new PersonalInformationStoreImpl(new SessionFactory(COMMON_DATA_KEYSPACE)));
	}

	public PersonalInformationMapper(PersonalInformationStore store) {
		this.store = store;
	}

	/**
	 * Saves the personal attributes of the persons. personIdToDn gives the LDAP DN of persons found
	 * in LDAP (may be null). A store failure is logged; the persons are not affected.
	 */
	public void savePersonalInformationFromPersonList(List<Person> persons, Map<Long, String> personIdToDn) {
		// Null or empty input returns at once without touching the store.
		if (CommonUtils.isCollectionNullOrEmpty(persons)) {
			return;
		}
		List<PersonalInformationDetails> details = new ArrayList<PersonalInformationDetails>();
		for (Person person : persons) {
			if (person == null) {
				continue;
			}
			// A DN from the map wins over the person's own DN; a person missing from the map
			// yields null here.
			String dn = personIdToDn == null ? null : personIdToDn.get(person.getPersonID());
			// Empty strings count as missing, so an empty DN together with a set login name gives
			// the login name as the key.
			String sourceKey = firstNonEmpty(dn, person.getDn(), person.getSmgrLoginName(), person.getScopiaUserId(),
					person.getContactIdentifier());
			// Both key and source are needed to build an entry; a person lacking either is logged
			// at fine level and left out.
			if (sourceKey == null || person.getContactSrc() == null) {
				LOGGER.logBuilderFine("No source for the personal information of person ", person.getPersonID());
				continue;
			}
			PersonalInformationDetails detail = new PersonalInformationDetails(sourceKey, person.getContactSrc(),
					firstEmail(person));
			detail.addPersonalAttribute(person.getFirstName());
			detail.addPersonalAttribute(person.getLastName());
			detail.addPersonalAttribute(person.getFirstNameNative());
			detail.addPersonalAttribute(person.getLastNameNative());
			detail.addPersonalAttribute(person.getAsciiGivenName());
			detail.addPersonalAttribute(person.getAsciiSurName());
			detail.addPersonalAttribute(person.getDisplayName());
			detail.addPersonalAttribute(person.getAsciiDisplayName());
			// Every handle value is added, email-like or not, so the value picked by firstEmail is
			// also added as an attribute.
			if (person.getNetIDs() != null) {
				for (NetID netId : person.getNetIDs()) {
					detail.addPersonalAttribute(netId.getValue());
				}
			}
			if (person.getContactPhoneData() != null) {
				for (ContactPhoneData phone : person.getContactPhoneData()) {
					detail.addPersonalAttribute(phone.getPhoneNumber());
				}
			}
			details.add(detail);
		}
		try {
			// One call for the whole batch, marked as not deleted; when every person was skipped,
			// the empty list is still passed.
			store.savePersonalInformationAttributes(details, NOT_DELETED);
		} catch (CommonDataStoreException e) {
			// Caught and logged so that the caller goes on with its persons; only the entry count
			// is logged, not the data.
			LOGGER.logException(e, "Cannot save the personal information of ", details.size(), " persons");
		}
	}

	private static String firstEmail(Person person) {
		if (person.getNetIDs() != null) {
			for (NetID netId : person.getNetIDs()) {
				// A value only needs to contain @ somewhere, e.g. a@b, to be taken; handles are
				// scanned in list order.
				if (netId.getValue() != null && netId.getValue().contains("@")) {
					return netId.getValue();
				}
			}
		}
		return null;
	}

	private static String firstNonEmpty(String... values) {
		for (String value : values) {
			// Null and empty values are both skipped; when all are missing the method returns
			// null.
			if (!CommonUtils.isStringNullOrEmpty(value)) {
				return value;
			}
		}
		return null;
	}
}
