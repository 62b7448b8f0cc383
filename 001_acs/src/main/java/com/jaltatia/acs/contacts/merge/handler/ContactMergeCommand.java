package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.cas.directory.ServerConfigParams;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.text.ParseException;
import java.util.List;

/**
 * Command Interface to merge the Contacts
 */
public interface ContactMergeCommand {

	/**
	 * Merges the contact data into the merged contact
	 * 
	 * @param userDirectoryEntry
	 * @param mergedContact
	 * @param precedenceOrder
	 * @param serverConfigs
	 * @param fields
	 * @throws ParseException
	 * @throws CommonDataStoreException
	 */
	void execute(Person userDirectoryEntry, Contact  mergedContact, List<String> precedenceOrder,
				List<ServerConfigParams> serverConfigs, List<String> fields)
	                     throws ParseException, CommonDataStoreException;
}
