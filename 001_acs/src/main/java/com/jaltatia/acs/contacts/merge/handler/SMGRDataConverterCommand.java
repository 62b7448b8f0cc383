package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.cas.drs.common.SMGRDataObject;

/**
 * Converter that writes SMGR data into a Person entry the caller already owns.
 */
public interface SMGRDataConverterCommand {

	/**
	 * Converts the SMGR data into the given person entry
	 * 
	 * @param dataObject
	 * @param userDirectoryEntry
	 * @param searchCityFromRequest
	 */
	void execute(SMGRDataObject dataObject, Person userDirectoryEntry, String searchCityFromRequest);
}
