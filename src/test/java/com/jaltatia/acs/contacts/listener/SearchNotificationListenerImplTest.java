/*
 * Builds a search listener whose notification processor passes each event to a capturing listener
 * that appends to sent. Two hits with the same person id must come out as one contact in a single
 * notification without more results, carrying that id, the surname, the email, and its provenance
 * type. An empty hit list must still produce exactly one notification, with no results and the
 * same search id. JUnit creates a fresh instance for each test method, so sent starts empty in
 * both tests.
 */
package com.jaltatia.acs.contacts.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.ContactSource;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.notifications.NotificationEvent;
import com.jaltatia.acs.notifications.NotificationListener;
import com.jaltatia.acs.services.contacts.notifications.SearchNotification;

/**
 * The search listener merges the hits of a search into contacts and sends them as one search
 * notification; a search that found nothing gets the empty notification.
 */
public class SearchNotificationListenerImplTest {

	/**
	 * CopyOnWriteArrayList accepts appends from any thread the processor delivers on, and reads
	 * see a consistent snapshot.
	 */
	private final List<NotificationEvent<SearchNotification>> sent = new CopyOnWriteArrayList<>();

	private SearchNotificationListenerImpl listener(String searchId) {
		// The attribute names, the 50, and the other constructor arguments are passed through as
		// given; the tests inspect only what reaches the processor.
		SearchNotificationListenerImpl listener = new SearchNotificationListenerImpl("owner@example.com", null, searchId,
				Arrays.asList("surName", "givenName", "emailAddress"), 50, System.currentTimeMillis(), "bsid-1");
		// The method reference implements NotificationListener, so every NotificationEvent the
		// processor sends lands directly in sent.
		NotificationListener<SearchNotification> capture = sent::add;
		listener.setNotificationProcessor(new ACSNotificationProcessor<>(Collections.singletonList(capture)));
		return listener;
	}

	@Test
	public void mergesTheHitsAndSendsThemAsOneNotification() throws Exception {
		// nanoTime gives an id unlikely to clash with persons from other runs; both hits reuse it,
		// which is why they must merge into one contact.
		long personId = System.nanoTime();
		listener("search-" + personId).notifyContact(Arrays.asList(person(personId, "Ann", "Lee", "ann@example.com"),
				person(personId, "Ann", "Lee", "ann@example.com")), false);

		assertEquals(1, sent.size());
		SearchNotification notification = sent.get(0).getNotification();
		assertFalse(notification.isHasMoreResults());
		assertEquals(1, notification.getResults().size());
		Contact contact = (Contact) notification.getResults().get(0);
		assertEquals(Long.toString(personId), contact.getId().getValue());
		assertEquals("Lee", contact.getSurName().getValue());
		assertEquals("ann@example.com", contact.getEmailAddresses().get(0).getValue());
		assertEquals("Jaltatia", contact.getEmailAddresses().get(0).getProvenance().get(0).getType());
	}

	@Test
	public void sendsTheEmptyNotificationWhenNothingCame() throws Exception {
		// This overload takes four flags after the list; with an empty list the listener must
		// still send a notification rather than stay silent.
		listener("search-empty").notifyContact(Collections.<Person>emptyList(), false, true, false, false);

		assertEquals(1, sent.size());
		assertTrue(sent.get(0).getNotification().getResults().isEmpty());
		assertEquals("search-empty", sent.get(0).getNotification().getSearchId());
	}

	static Person person(long personId, String first, String last, String email) {
		Person person = new Person();
		person.setPersonID(personId);
		person.setOwnerUserID(1L);
		person.setContactSrc(ContactSource.AURA.name());
		person.setFirstName(first);
		person.setLastName(last);
		person.setLastModifiedTime(new Timestamp(System.currentTimeMillis()));
		person.addNetID((byte) 2, 2, email, true, ContactSource.AURA);
		return person;
	}
}
