package com.jaltatia.acs.contacts.merge.handler;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.cas.drs.common.SMGRDataObject;

import java.util.List;
import java.util.Map;

/**
 * This interface represents command structure to
 * set the parameters as editable/not editable.
 */
public interface EditableParameterCommand {

	/**
	 * Executes command for setting editable field
	 * 
	 * @param mergedContact
	 * @param personList
	 * @param isReqestInvocation
	 * @param pIdSmgrDataObjectMap
	 * @param isSearch
	 */
	void execute(Contact mergedContact, List<Person> personList, boolean isReqestInvocation, 
				Map<Long, List<SMGRDataObject>> pIdSmgrDataObjectMap, boolean isSearch);
}
