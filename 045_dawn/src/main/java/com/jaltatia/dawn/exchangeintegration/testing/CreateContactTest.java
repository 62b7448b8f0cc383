/*
 * Builds a contact with phones, an email address, names and one category. It then stores the
 * contact under the user1 account through the contact bean and requires a true result.
 */
package com.jaltatia.dawn.exchangeintegration.testing;

import com.jaltatia.dawn.mailcalendar.common.Contact;

import java.util.HashSet;
import java.util.Set;

public class CreateContactTest extends ExchangeTest {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
	}

	public void testCreateContact() throws Exception {
		String user = "user1@corp.example";

		Contact contact = new Contact();

		contact.setBizPhone("55501");
		contact.setEmailAddress("user7@corp.example");
		contact.setFirstName("Alex");
		contact.setLastName("Sample");
		contact.setHomePhone("555012345");
		// Categories go in as a set, so adding the same name twice would keep only one entry.
		Set<String> categories = new HashSet<String>();
		categories.add("VIP");
		contact.setCategoriesSet(categories);
		boolean result = false;
		result = contactIface.addUserContacts(user, contact);

		assertEquals(true, result);
	}
}
