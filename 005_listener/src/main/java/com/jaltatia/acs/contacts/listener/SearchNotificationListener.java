package com.jaltatia.acs.contacts.listener;

import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.ContactSearchResults;
import com.jaltatia.acs.messages.VDNSearchResults;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.services.contacts.notifications.SearchNotification;
import com.jaltatia.cas.common.dto.ErrorInfo;

import java.util.List;

/**
 * Notification listener interface. Notify methods gets called when searches complete at various layers
 */
public interface SearchNotificationListener
{

    /**
     * when full merge search completes
     * @param personList persons to build contacts out of
     * @param hasMoreContacts if more results are still expected from the directory
     */

    void notifyContact( List<Person> personList , boolean hasMoreContacts ) throws CEException;

    /**
     * Must be set before any notify method is called, because the implementation sends through it
     * without a null check.
     */
    void setNotificationProcessor(ACSNotificationProcessor<SearchNotification> acsSearchNotificationProcessor);

    /**
     * when full merge search completes
     * @param personList persons to build contacts out of
     * @param hasMoreContacts if more results are still expected from the directory
     * @param noContactUrl  if true, the contactUrl is removed from contacts built from USER sourced persons
     * @param notificationAvailable if false, a notification is sent even when there are no contacts to send
     * @param isPartialResults true if the results are partial
     */
    void notifyContact( List<Person> personList,boolean hasMoreContacts,  boolean noContactUrl, boolean notificationAvailable, boolean isPartialResults) throws CEException;

    /**
     * when quick search query gets completed by the layer between AADS and ACS
     * @param listOfContactSerachResult listOfResult from the search engine
     */
    void notifyContact(List<ContactSearchResults> listOfContactSerachResult);


    /**
     * whenever any error is send from ACS layer back to the client
     * @param error errorInfo object that needs to be sent back to the client
     */
    void notifyError(ErrorInfo error);

    /**
     * whenever no results are present but we need to send messages there should be one single empty message
     */
    void notifyEmpty( );

    /**
     * Sends VDN search results as one notification. The implementation also marks the search as
     * notified, so no timed empty notification follows.
     */
    void notifyVDNContact(List<VDNSearchResults> listOfContactSerachResult);
}
