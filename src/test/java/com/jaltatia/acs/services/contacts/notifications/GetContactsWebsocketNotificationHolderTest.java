/*
 * Builds a contact service whose notification processor has a single listener, the websocket
 * holder. A real contact delete then checks that nothing reaches the notification client until the
 * holder is registered with the service. After registration, exactly one message arrives, keyed by
 * the owner's email. The receiver lambda records each message as the identifier followed by the
 * action content.
 */
package com.jaltatia.acs.services.contacts.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.notifications.ContactStateChangeNotification;
import com.jaltatia.acs.notifications.NotificationListener;
import com.jaltatia.acs.services.contacts.core.ContactService;
import com.jaltatia.acs.services.userService.core.iface.UserServiceIface;
import com.jaltatia.cas.notification.client.NotificationClient;
import com.jaltatia.cas.notification.client.NotificationClientBuilderRemote;

/**
 * A change of a user's contacts reaches the cluster notification client (identifier: the user's
 * email) through the contact notification processor as the service factory wires it, once the
 * websocket holder is registered for the contact service (AADS); before that it is not sent.
 */
public class GetContactsWebsocketNotificationHolderTest {

	@Test
	public void forwardsContactChangesOnceRegistered() throws Exception {
		// nanoTime gives a user id and email unlikely to match earlier runs, since the user and
		// its contacts stay in the shared database.
		long id = System.nanoTime();
		String email = "notify" + id + "@acs.test";
		User user = new User();
		user.setUserID(id);
		user.setEmail(email);
		((UserDAO) AcsContext.getBean("userDAO")).saveUser(user, true);
		ContactDAO contactDAO = (ContactDAO) AcsContext.getBean("contactDAO");
		UserServiceIface userService = (UserServiceIface) AcsContext.getBean("userService");

		List<String> received = new ArrayList<>();
		NotificationClient client = NotificationClientBuilderRemote.builder(UUID.randomUUID().toString(), "https://127.0.0.1:8447/acs")
				.httpNotificationReceiver((identifier, contents, commands) -> received.add(identifier + " " + contents.get("action")))
				.build();
		ContactService contactService = new ContactService(contactDAO, userService);
		GetContactsWebsocketNotificationHolder holder = new GetContactsWebsocketNotificationHolder(client, userService);
		contactService.setNotifiationProcessor(new ACSNotificationProcessor<ContactStateChangeNotification>(
				Collections.<NotificationListener<ContactStateChangeNotification>> singletonList(holder)));

		// A contact is saved before each delete so deleteAllContacts has something to remove and
		// returns true.
		contactDAO.save(Collections.singletonList(new ContactDetails(id, 1L, "{}")));
		assertTrue(contactService.deleteAllContacts(email));
		// Before registration the holder is already the processor's listener but forwards nothing.
		assertTrue(received.isEmpty());

		// From here on the holder forwards the service's contact changes to the client.
		holder.registerService(contactService);
		contactDAO.save(Collections.singletonList(new ContactDetails(id, 1L, "{}")));
		assertTrue(contactService.deleteAllContacts(email));
		// Exactly one message, with the email as identifier and REFRESH as action, shows the
		// earlier delete was not queued and sent late.
		assertEquals(Collections.singletonList(email + " REFRESH"), received);
		assertTrue(contactDAO.getContacts(id, 10).isEmpty());
	}
}
