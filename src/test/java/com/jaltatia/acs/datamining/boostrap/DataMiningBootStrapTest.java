/*
 * Exercises three parts of data mining. The first test starts DataMiningBootStrap with the
 * Exchange flag set and clears the property in finally, so no later test inherits it. The second
 * feeds the Spring contact filter chain two grabs of one contact and reads the result back through
 * PersonDAO. The third changes a private static field of EWSContactDataGrabberImpl by reflection
 * and restores its configured value afterwards.
 */
package com.jaltatia.acs.datamining.boostrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.dao.PersonDAO;
import com.jaltatia.acs.datamining.filter.FilterManagerImpl;
import com.jaltatia.acs.datamining.grabber.EWSContactDataGrabberImpl;
import com.jaltatia.acs.datamining.filter.FilterRequestImpl;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.dawn.mailcalendar.common.Contact;

/**
 * Data-mining start: without a granted licence (the licence server stand-in refuses every
 * request) nothing is set up. Behind the check, the contact recorder chain of the Spring context
 * stores Exchange contacts as persons and updates them in place on the next grab.
 */
public class DataMiningBootStrapTest {

	@Test
	public void refusedLicenceStopsTheDataMiningStart() {
		System.setProperty("com.jaltatia.acs.service.exchange.enabled", "true");
		try {
			DataMiningBootStrap bootStrap = new DataMiningBootStrap();
			bootStrap.startup();
			assertNull("the contact grab must not be set up without a licence", bootStrap.getContactGrabber());
		} finally {
			System.clearProperty("com.jaltatia.acs.service.exchange.enabled");
		}
	}

	@Test
	public void recordsExchangeContactsAndUpdatesThemOnTheNextGrab() throws Exception {
		long userId = System.nanoTime();
		FilterManagerImpl chain = (FilterManagerImpl) AcsContext.getBean("contactFilterManager");
		// The two grabs give the same address in different case and different phones. Finding
		// exactly one person by the lowercase address shows that matching ignores case. The second
		// phone on that person shows it was updated in place, not added again.
		chain.manage(request(userId, contact("Ann", "Lee", "Ann.Lee@Example.com", "+1555000111")));
		chain.manage(request(userId, contact("Ann", "Lee", "ann.lee@example.com", "+1555000222")));

		PersonDAO personDAO = (PersonDAO) AcsContext.getBean("personDAO");
		List<Person> stored = personDAO.findPersonsByEmailAddress(userId, "ann.lee@example.com");
		assertEquals(1, stored.size());
		assertEquals("EXCHANGE", stored.get(0).getContactSrc());
		assertEquals("+1555000222", stored.get(0).getOfficePhone());
		// The updated person is also the one listed as ready to merge for the EXCHANGE source, so
		// a later merge picks it up.
		assertEquals(stored.get(0).getPersonID(),
				personDAO.getReadyToMergePersonIds(userId, Arrays.asList("EXCHANGE")).iterator().next().longValue());
	}

	@Test
	public void ppmSyncIsNotDueAgainOnTheDayOfTheLastSync() throws Exception {
		// a ppmFrequency of 1: every hour of a sync day is a sync hour
		Field frequency = EWSContactDataGrabberImpl.class.getDeclaredField("ppmSyncFreqInHours");
		// The field is static, so its configured value is read first and written back in finally;
		// otherwise every later test would see a frequency of 1.
		frequency.setAccessible(true);
		Object configured = frequency.get(null);
		frequency.set(null, 1);
		try {
			// This first call records a sync, and its result is ignored. Only the second call,
			// made on the same day, is checked.
			EWSContactDataGrabberImpl.checkIfPpmSyncTime();
			assertFalse(EWSContactDataGrabberImpl.checkIfPpmSyncTime());
		} finally {
			frequency.set(null, configured);
		}
	}

	/**
	 * Wraps one contact as a request of element type "Contact" for the given user, the form the
	 * filter chain receives from a grab.
	 */
	private static FilterRequestImpl request(long userId, Contact contact) {
		FilterRequestImpl request = new FilterRequestImpl();
		request.setUserId(userId);
		request.setFilterElementType("Contact");
		request.setFilterElements(Arrays.asList(contact));
		return request;
	}

	private static Contact contact(String first, String last, String email, String phone) {
		Contact contact = new Contact();
		contact.setFirstName(first);
		contact.setLastName(last);
		contact.setEmailAddress(email);
		contact.setBizPhone(phone);
		return contact;
	}
}
