/*
 * Deletes a user's contacts and notifies that user's clients about the change. The user is looked
 * up by email through UserServiceIface, and the contacts are deleted by user id through
 * ContactDAO. Notification processors are set after construction through setters and may still be
 * null. A store failure is rethrown as a CEException, and the notification is sent only after a
 * successful delete.
 */
package com.jaltatia.acs.services.contacts.core;

import com.jaltatia.acs.datalayer.AcsDataStoreSchema;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.enums.ContactNotificationAction;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.NotificationSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.notifications.ContactGroupStateChangeNotification;
import com.jaltatia.acs.notifications.ContactStateChangeNotification;
import com.jaltatia.acs.services.contacts.notifications.SearchNotification;
import com.jaltatia.acs.services.userService.core.iface.UserServiceIface;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The users' contacts (Spring bean "contactService"). Changes are made known to the user's
 * clients through the notification processors the service factory sets.
 */
public class ContactService {

	private static final Logger LOGGER = LoggerManager.getLogger(ContactService.class.getName());

	private final ContactDAO contactDAO;
	private final UserServiceIface userService;

	/**
	 * Volatile so that processors set by the service factory after construction are seen by other
	 * threads; each one may still be null.
	 */
	private volatile ACSNotificationProcessor<ContactStateChangeNotification> notificationProcessor;
	private volatile ACSNotificationProcessor<SearchNotification> searchNotificationProcessor;
	private volatile ACSNotificationProcessor<ContactGroupStateChangeNotification> contactGroupNotificationProcessor;

	public ContactService(ContactDAO contactDAO, UserServiceIface userService) {
		this.contactDAO = contactDAO;
		this.userService = userService;
	}

	public void setNotifiationProcessor(ACSNotificationProcessor<ContactStateChangeNotification> notificationProcessor) {
		this.notificationProcessor = notificationProcessor;
	}

	public void setSearchNotifiationProcessor(ACSNotificationProcessor<SearchNotification> searchNotificationProcessor) {
		this.searchNotificationProcessor = searchNotificationProcessor;
	}

	public void setContactGroupNotificationProcessor(
			ACSNotificationProcessor<ContactGroupStateChangeNotification> contactGroupNotificationProcessor) {
		this.contactGroupNotificationProcessor = contactGroupNotificationProcessor;
	}

	/**
	 * Deletes every contact of the user and tells the user's clients to read their contacts
	 * again. Returns false when ACS has no user with this e-mail address.
	 */
	public boolean deleteAllContacts(String userEmail) throws CEException {
		// The lookup is by email, but the delete below uses the user's id.
		User user = userService.getUserByEmail(userEmail);
		if (user == null) {
			LOGGER.logBuilderFine("No ACS user ", userEmail, ", no contacts to delete");
			return false;
		}
		try {
			// The contacts are deleted in the AcsDataStoreSchema.KEYSPACE keyspace.
			contactDAO.deleteAllContacts(user.getUserID(), AcsDataStoreSchema.KEYSPACE);
		} catch (CommonDataStoreException e) {
			// The store exception is wrapped as the cause, so callers only need to handle
			// CEException.
			throw new CEException(Error_CE.Error_CE_9001, "Failed to delete the contacts of user " + userEmail, e);
		}
		LOGGER.logBuilderInfo("Deleted the contacts of user ", user.getUserID());
		// With no processor set, the contacts are still deleted and the method still returns true.
		if (notificationProcessor != null) {
			// The notification goes to the user's own email and carries REFRESH with no contact,
			// so clients reload all their contacts.
			notificationProcessor.sendNotification(userEmail, new ContactStateChangeNotification(userEmail, null,
					NotificationSource.SYSTEM, ContactNotificationAction.REFRESH));
		}
		return true;
	}
}
