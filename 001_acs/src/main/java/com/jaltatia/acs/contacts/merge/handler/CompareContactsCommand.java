package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.Contact;

/**
 * Interface with method to compare the previous
 * contact and new contact and set their comparison flags
 */
public interface CompareContactsCommand {

	/**
	 * Compares the existing Contact(Attribute data fields) with new contact 
	 * and set their comparison flag
	 * 
	 * @param requestContact
	 * @param dbContact
	 * @throws CEException 
	 */
	void execute(Contact requestContact, Contact dbContact) throws CEException;
	
}
