/*
 * Handles one deleted user as an observer by finding every source key mapped to the user's email.
 * For each key, when the user's contact source has personal information under that key, it saves
 * all of that key's attribute entries again with the deletion time. It then removes the
 * email-to-key mapping. All work goes through one PersonalInformationStore, which by default is
 * built on the common data keyspace.
 */
package com.jaltatia.acs.gdpr.usermgmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Observable;
import java.util.Observer;

import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * GDPR observer of {@link DeleteInactiveUserInfo}: the personal information recorded for a
 * deleted user (its entries in the personal information store under the user's directory, the
 * {@link DeletedUser}'s contact source) is marked with the time of deletion, so that it is still
 * masked in the logs written before, and its link to the user's email is removed. A failure is
 * logged so that the other observers still run.
 */
public class AnonymizeDeletedUserInfo implements Observer {

	private static final Logger LOGGER = LoggerManager.getLogger(AnonymizeDeletedUserInfo.class.getName());
	private static final String COMMON_DATA_KEYSPACE = "cas_common_data";

	private final PersonalInformationStore store;

	public AnonymizeDeletedUserInfo() {
		this(new PersonalInformationStoreImpl(new SessionFactory(COMMON_DATA_KEYSPACE)));
	}

	public AnonymizeDeletedUserInfo(PersonalInformationStore store) {
		this.store = store;
	}

	@Override
	public void update(Observable observable, Object arg) {
		// The argument must be a DeletedUser, otherwise the cast throws a ClassCastException; a
		// non-null argument is assumed, because getValue is called on it without a check.
		DeletedUser deletedUser = (DeletedUser) arg;
		String email = deletedUser.getValue();
		// One timestamp is taken before the loop, so every save for this user carries the same
		// deletion time.
		long deletedTime = System.currentTimeMillis();
		try {
			for (String sourceKey : store.getPersonalInformationMappingOnEmail(email)) {
				// A user with no contact source gets no saves, but the mappings below are still
				// removed.
				if (deletedUser.getContactSource() != null
						&& !store.findPersonalInformationOnSourceKeyandSourceId(sourceKey, deletedUser.getContactSource()).isEmpty()) {
					PersonalInformationDetails details = new PersonalInformationDetails(sourceKey, deletedUser.getContactSource(), null);
					// The attribute entries are copied into a new list before being handed to the
					// details object.
					details.addAllPersonalAttribute(new ArrayList<String>(store.getEntriesFromPersonalInformatinForSourceKey(sourceKey)));
					store.savePersonalInformationAttributes(Collections.singletonList(details), deletedTime);
				}
				// The mapping is removed for every source key, whether or not a save happened.
				store.deletePersonalInformationFromMappingTable(email, sourceKey);
			}
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "GDPR: could not anonymize the personal information of ", email, ": ", e.getMessage());
		}
	}
}
