/*
 * Forwards a deleted user's email to ContactService.deleteAllContacts when notified, and logs any
 * CEException.
 */
package com.jaltatia.acs.gdpr.usermgmt;

import java.util.Observable;
import java.util.Observer;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.contacts.core.ContactService;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.common.DeletedUser;

/**
 * GDPR observer of {@link DeleteInactiveUserInfo}: deletes the contacts of a user deleted from
 * its directory (the {@link DeletedUser}'s value is the user's email). A failure is logged so
 * that the other observers still run.
 */
public class DeleteContactInformation implements Observer {

	private static final Logger LOGGER = LoggerManager.getLogger(DeleteContactInformation.class.getName());

	private final ContactService contactService;

	public DeleteContactInformation(ContactService contactService) {
		this.contactService = contactService;
	}

	@Override
	public void update(Observable observable, Object arg) {
		// The argument must be a DeletedUser; any other type throws a ClassCastException.
		String email = ((DeletedUser) arg).getValue();
		try {
			// The boolean result is ignored, so a user unknown to ACS passes silently.
			contactService.deleteAllContacts(email);
		} catch (CEException e) {
			LOGGER.logException(e, "GDPR: could not delete the contacts of ", email, ": ", e.getMessage());
		}
	}
}
