/*
 * Writes one user through IViewHistoryDatastore.updateUser under member id member-pi, then runs
 * IViewPersonalInformationMapperAudit over the acs keyspace and a PersonalInformationStoreImpl on
 * cas_common_data. It then reads the store back three ways: the attribute values under the user id
 * as source key, the email-to-id mapping, and the entry for ContactSource.IVIEW. The
 * nanoTime-based user id keeps each run's rows apart in the shared keyspaces.
 */
package com.jaltatia.acs.gdpr.audit;

import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.ivew.service.sync.IViewHistoryDatastore;
import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.radvision.icm.xmlapi.sd.bindings.UserType;

/**
 * GDPR: the personal information of the iView users ACS keeps is recorded under the iView user
 * id, so that the logs can be anonymized, and linked to the user's email.
 */
public class IViewPersonalInformationMapperAuditTest {

	@Test
	public void recordsThePersonalInformationOfTheIViewUsers() throws Exception {
		String userId = "iview-" + System.nanoTime();
		UserType user = new UserType();
		user.setUserId(userId);
		user.setEntityID(userId);
		user.setFirstName("Ingrid");
		user.setLastName("Viewer");
		user.setEMailAddress(userId + "@acs.test");
		user.setTelephoneOffice("+4930123456");
		new IViewHistoryDatastore(new SessionFactory("acs")).updateUser("member-pi", System.currentTimeMillis(), user);
		PersonalInformationStore store = new PersonalInformationStoreImpl(new SessionFactory("cas_common_data"));

		// The audit gets its own IViewHistoryDatastore on the same acs keyspace, so it finds the
		// user through the database, not through the object that wrote it.
		new IViewPersonalInformationMapperAudit("Iview Personal Information Upgrade", null,
				new IViewHistoryDatastore(new SessionFactory("acs")), store).run();

		Set<String> recorded = store.getEntriesFromPersonalInformatinForSourceKey(userId);
		// The first and last names were set in mixed case and are expected back lower-cased; the
		// office number is expected exactly as given.
		assertTrue(recorded.contains("ingrid") && recorded.contains("viewer") && recorded.contains("+4930123456"));
		assertTrue(store.getPersonalInformationMappingOnEmail(userId + "@acs.test").contains(userId));
		assertTrue(!store.findPersonalInformationOnSourceKeyandSourceId(userId, ContactSource.IVIEW.name()).isEmpty());
	}
}
