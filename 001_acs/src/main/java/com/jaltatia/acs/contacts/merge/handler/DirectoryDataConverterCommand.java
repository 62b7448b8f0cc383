package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.cas.common.DirectoryDataObject;

/**
 * Converter that writes directory data into a Person entry the caller already owns.
 */
public interface DirectoryDataConverterCommand {

	/**
	 * Converts the directory data into the given person entry
	 * 
	 * @param dataObject
	 * @param userDirectoryEntry
	 * @param attribute
	 */
	void execute(DirectoryDataObject dataObject, Person userDirectoryEntry, String attribute);
}
