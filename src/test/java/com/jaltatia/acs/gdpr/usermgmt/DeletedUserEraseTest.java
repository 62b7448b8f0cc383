/*
 * Seeds every store the erase touches for one user: a User and a contact through the Spring beans,
 * and a ZangConfiguration company with a licensed SpacesUserInfo. It also adds a
 * USER_AURA_SETTINGS entry in SpacesDataStore and personal information for the directory entry.
 * The user is then recorded as deleted, and the deleted-user store is wrapped in a proxy limited
 * to this user's row. The four observer beans are attached to DeleteInactiveUserInfo before
 * deleteInactiveUsersInfo runs with the delay property at 0. Afterwards contacts, licensed user,
 * settings and email mapping must be gone, while the personal information rows remain with their
 * deleted time changed from -1.
 */
package com.jaltatia.acs.gdpr.usermgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import com.datastax.driver.core.Row;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.common.SpacesEmailAddress;
import com.jaltatia.acs.datalayer.common.SpacesUserInfo;
import com.jaltatia.acs.datalayer.common.ZangConfiguration;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.ZangConfigDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.datalayer.dao.impl.SpacesDataStore;
import com.jaltatia.acs.datalayer.common.SpacesAuraSettings;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.services.autocfg.core.AutoCfgServiceContext;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.phonenumber.dao.DeletedUserStore;
import com.jaltatia.cas.phonenumber.dao.PersonalInformationStore;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;
import com.jaltatia.cas.phonenumber.dao.common.PersonalInformationDetails;
import com.jaltatia.cas.phonenumber.dao.impl.PersonalInformationStoreImpl;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * GDPR: once a deleted user is due, the observers the service factory adds to the erase hand it
 * on and the user's contacts, Spaces user, client settings and the link of its personal
 * information to its email are gone; its personal information stays, marked deleted.
 */
public class DeletedUserEraseTest {

	@Test
	@SuppressWarnings("unchecked")
	public void erasesTheDataOfADeletedUser() throws Exception {
		// One nanoTime value seeds the user id, email, directory id, DN and company id, so all
		// rows of a run belong together and never meet those of other runs.
		long id = System.nanoTime();
		String email = "erase" + id + "@acs.test";
		String dirId = "dirErase" + id;
		String dn = "uid=erase" + id + ",ou=people,dc=acs,dc=test";
		String companyId = "company-" + id;

		User user = new User();
		user.setUserID(id);
		user.setEmail(email);
		((UserDAO) AcsContext.getBean("userDAO")).saveUser(user, true);
		ContactDAO contactDAO = (ContactDAO) AcsContext.getBean("contactDAO");
		// The contact is saved under the test id, which getContacts(id, 10) reads back at the end
		// and must then find empty.
		contactDAO.save(Collections.singletonList(new ContactDetails(id, id + 1, "{}")));

		ZangConfigDAO zangConfigDAO = (ZangConfigDAO) AcsContext.getBean("zangConfigDAO");
		ZangConfiguration company = new ZangConfiguration();
		company.setCompanyId(companyId);
		company.setCompanyName("Erase");
		// The company row has to be removed by hand in the finally block; the assertions only
		// expect the licensed user inside it to be gone.
		zangConfigDAO.save(company);
		SpacesUserInfo spacesUser = new SpacesUserInfo();
		spacesUser.setZangUserId("zang-" + id);
		spacesUser.setCompanyId(companyId);
		// The licensed user carries the same email as the deleted-user row added below, which is
		// all that ties the two together in this test.
		spacesUser.setEmails(Collections.singletonList(new SpacesEmailAddress(email, null, true)));
		zangConfigDAO.saveLicensedUser(spacesUser);

		SessionFactory acs = new SessionFactory("acs");
		SpacesDataStore settings = new SpacesDataStore(acs);
		// Stored under an empty second key and the email; the final get uses the same key triple
		// and must return null.
		settings.put(AutoCfgServiceContext.USER_AURA_SETTINGS, "", email, new SpacesAuraSettings());

		PersonalInformationStore personalInformation = new PersonalInformationStoreImpl(new SessionFactory("cas_common_data"));
		PersonalInformationDetails details = new PersonalInformationDetails(dn, dirId, email);
		// The attribute is added in mixed case, and the final query expects it back lower-cased.
		details.addPersonalAttribute("Erika");
		// The row is saved with -1L as its deleted time; the last assertion requires that no row
		// still carries -1 after the erase.
		personalInformation.savePersonalInformationAttributes(Collections.singletonList(details), -1L);

		DeletedUserStore store = StoresHolder.getDeletedUserStore();
		// This is the row the proxy below lets through; the proxy forwards every other call, so
		// the erase really deletes it from the shared table.
		store.updateDeletedUsers(new DeletedUser(email, dirId, null));
		// Only this test's row: other tests share the deleted-user table.
		DeletedUserStore mine = (DeletedUserStore) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { DeletedUserStore.class }, (proxy, method, args) -> {
					Object result = method.invoke(store, args);
					return "getDeletedUsers".equals(method.getName()) ? ((List<DeletedUser>) result).stream()
							.filter(u -> email.equals(u.getValue())).collect(Collectors.toList()) : result;
				});
		// The observers as ACSServiceFactory adds them.
		DeleteInactiveUserInfo erase = new DeleteInactiveUserInfo(mine);
		// Each observer bean receives the due DeletedUser, and each assertion below checks the
		// store of one of them, so all four must be attached.
		erase.addObserver((AnonymizeDeletedUserInfo) AcsContext.getBean("anonymizeDeletedUserInfo"));
		erase.addObserver((DeleteZangUserInfo) AcsContext.getBean("deleteZangInfo"));
		erase.addObserver((DeleteAutoConfigInfo) AcsContext.getBean("deleteAutoConfigInfo"));
		erase.addObserver((DeleteContactInformation) AcsContext.getBean("deleteContactInfo"));

		System.setProperty("com.jaltatia.acs.gdpr.inactiveUser.delay.hours", "0");
		try {
			// deleteInactiveUsersInfo returns the number of users it handed on; with a delay of 0
			// only this user is visible, so 1 means it was found due.
			assertEquals(1, erase.deleteInactiveUsersInfo());
		} finally {
			System.clearProperty("com.jaltatia.acs.gdpr.inactiveUser.delay.hours");
			// The company row is deleted even when the erase fails, so no ZangConfiguration is
			// left behind by the test.
			acs.getSession().execute("DELETE FROM acs.zang_configuration WHERE company_id = ?", companyId);
		}

		assertTrue(contactDAO.getContacts(id, 10).isEmpty());
		assertNull(zangConfigDAO.getLicensedUserInformation(companyId, "zang-" + id));
		assertNull(settings.get(AutoCfgServiceContext.USER_AURA_SETTINGS, "", email, SpacesAuraSettings.class));
		assertTrue(personalInformation.getPersonalInformationMappingOnEmail(email).isEmpty());
		// A direct CQL read returns every row for the DN and directory id, together with its
		// deleted_time column.
		List<Row> rows = new SessionFactory("cas_common_data").getSession().execute(
				"SELECT attribute_value, deleted_time FROM cas_common_data.personal_information WHERE source_key = ? AND source_id = ?",
				dn, dirId).all();
		assertTrue(rows.stream().anyMatch(row -> "erika".equals(row.getString("attribute_value"))));
		// The attribute value is kept, and only its deleted time must have moved away from the -1
		// written at save.
		assertFalse(rows.stream().anyMatch(row -> row.getLong("deleted_time") == -1L));
	}
}
