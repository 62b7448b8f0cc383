/*
 * Contact lookups: a bulk call maps user ids to contacts, another returns contact statistics for
 * one comm id; failures raise PPMServiceException.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.domain.UserContact;
import com.jaltatia.acs.messages.SMContactData;
import com.jaltatia.acs.services.drs.core.exceptions.PPMServiceException;

import java.util.List;
import java.util.Map;

public interface PPMService {
	Map<Long, UserContact> getPPMContacts(List<Long> userIds) throws PPMServiceException;
	
	SMContactData getPPMContactsStatistics(long commId) throws PPMServiceException;

}
