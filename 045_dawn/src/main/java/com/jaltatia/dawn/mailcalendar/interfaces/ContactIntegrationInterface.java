/*
 * Declares per-user contact operations: adding a contact only when it is not already present,
 * listing contacts, time-filtered and criteria queries, common-contact lookup, and a subscribe,
 * renew and poll cycle keyed by a subscription ID. Because it extends
 * MailCalendarSettingInterface, every implementer also gets and sets MailCalendarProperties.
 */
package com.jaltatia.dawn.mailcalendar.interfaces;

import com.jaltatia.dawn.mailcalendar.common.Contact;
import com.jaltatia.dawn.mailcalendar.common.UpdateInfo;

import java.util.Calendar;
import java.util.List;

public interface ContactIntegrationInterface extends MailCalendarSettingInterface{
	/**
	 * If not added already, add the contact to the user's contacts
	 * @param user
	 * @param contact
	 * @return 
	 * @throws Exception
	 */
	boolean addUserContacts(String user, Contact contact)throws Exception;

    /**
     * Returns a raw List, so callers must cast its elements themselves.
     */
    List getUserContacts(String user)throws Exception;

    String subscribeContactUpdate(String user, String timeOut)throws Exception;

    boolean renewContactSubscription(String user, String subcriptionID)throws Exception ;

    public UpdateInfo pollContactUpdates(String user, String subcriptionID)throws Exception ;

    List getContactsByLastModifyTime(String user, Calendar time) throws Exception;

    List getContactsByLastModifyTime(String user, Calendar startTime, Calendar endTime) throws Exception;

    public List<Contact> getContactsByCriteria(String CriteriaString) throws Exception;


    public List<Contact> getCommonContacts(String sessionUser, String targetUser)  throws Exception;
}
