/*
 * Turns search results for one user and one search into contact notifications, and caps the total
 * number of contacts sent at maxCount. On the full-search path, persons are merged into contacts
 * and trimmed to the remaining quota. Placeholder URLs and local contact ids are then rewritten,
 * and the result goes out through the processor given to setNotificationProcessor, which must be
 * set before any notify call. Construction schedules a task that sends one empty notification
 * after a timeout unless a notification has been flagged as sent first. When the quota is filled
 * or no more results are expected, the search is saved as inactive and its threads are cancelled.
 */
package com.jaltatia.acs.contacts.listener;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.cache.AADSCacheImpl;
import com.jaltatia.acs.contacts.merge.core.MergeExecutor;
import com.jaltatia.acs.datalayer.common.ContactDetails;
import com.jaltatia.acs.datalayer.dao.CreateSearchDAO;
import com.jaltatia.acs.datalayer.dao.impl.ContactDAO;
import com.jaltatia.acs.datalayer.helper.PersonCorrelator;
import com.jaltatia.acs.domain.AsyncSearch;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.enums.NotificationSource;
import com.jaltatia.acs.enums.SearchState;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.messages.Contact;
import com.jaltatia.acs.messages.ContactPrimaryHandle;
import com.jaltatia.acs.messages.ContactSearchResults;
import com.jaltatia.acs.messages.VDNSearchResults;
import com.jaltatia.acs.notifications.ACSNotificationProcessor;
import com.jaltatia.acs.notifications.NotificationEvent;
import com.jaltatia.acs.services.contacts.notifications.SearchNotification;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.dto.ErrorInfo;
import com.jaltatia.cas.common.json.PojoMapper;
import com.jaltatia.cas.directory.searchmanager.ThreadManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * One instance serves one searchId. The atomic counters, synchronized methods and synchronized
 * blocks guard the state that notify calls and the scheduled empty-notification task share.
 */
public class SearchNotificationListenerImpl implements SearchNotificationListener
{
    private static final Logger LOGGER = LoggerManager
            .getLogger(SearchNotificationListenerImpl.class.getName());
    private final String userEmail;
    /**
     * Read from a system property with a default of 200, and passed to searchDAO.save when the
     * search is stored as INACTIVE.
     */
    private static final Integer TIME_TO_LIVE = Integer.getInteger("com.jaltatia.aads.search.timeToLive",200);
    /**
     * Passed to Thread.sleep, so it is in milliseconds. It is slept at most once per listener,
     * before the first notification is sent.
     */
    private static final Integer DELAY = Integer.getInteger("com.jaltatia.aads.search.delay",50);
    /**
     * Looked up once when the class loads and shared by all instances. It is only used to build
     * the user's contact cache.
     */
    private static final ContactDAO contactDAO = (ContactDAO) AcsContext.getBean("contactDAO");

    /**
     * Stays null until setNotificationProcessor is called. Every send path dereferences it without
     * a check.
     */
    private ACSNotificationProcessor<SearchNotification> acsSearchNotificationProcessor;
    private final String searchId;
    private final List<String> fields;
    private final int maxCount;
    /**
     * Counts contacts sent, not notification messages. trackNumberOfNotifications raises it and
     * never lets it go above maxCount.
     */
    private final AtomicInteger currentCount = new AtomicInteger();
    /**
     * Set only after the search threads were cancelled without error. It is checked before the
     * finishing block so that later calls skip that block.
     */
    private AtomicBoolean threadCancelled = new AtomicBoolean();
    private final long searchStartTime;
    private final PersonCorrelator personCorelator = (PersonCorrelator) AcsContext.getBean("personCorrelator");
    private boolean delayAdded;
    private  final  String bsid;
    private User user;
    private final EmptyNotificationSender emptyNotificationSender = new EmptyNotificationSender();
    /**
     * Handle to the scheduled EmptyNotificationSender. updateNotificationSentstatus cancels it.
     */
    private  final Future future;
    /**
     * Flips from false to true at most once. Both the empty-notification task and
     * updateNotificationSentstatus read it.
     */
    private final AtomicBoolean notificationSent = new AtomicBoolean( false );

    /**
     * Delay handed to ThreadManager.scheduleThreads for the empty-notification task.
     */
    private static final int SEARCH_TIME_OUT = 14;


    public SearchNotificationListenerImpl( final String userEmail,final User user , final String searchId, final List<String> fields, final int maxCount,final long searchTime, final String bsid) {
        this.userEmail = userEmail;
        this.user = user;
        this.searchId = searchId;
        // The list is copied, so later changes the caller makes to its own list do not alter which
        // fields the merge uses.
        this.fields= new ArrayList<>(fields );
        this.maxCount = maxCount;
        this.searchStartTime=searchTime;
        this.bsid= bsid;

        /**
         * Sends an empty notification after the search timeout if no notification was sent until then
         */

        future = ThreadManager.getInstance().scheduleThreads( emptyNotificationSender , SEARCH_TIME_OUT);
        LOGGER.logBuilderFiner("Search notification object created with ", userEmail, " ", searchId, " ", fields );


    }


    /**
     * Passes noContactUrl=true, isNotificationAvailable=true and isPartialResults=false. With
     * these values, a null or empty person list produces no notification.
     */
    @Override
    public void notifyContact(List<Person> personList, boolean hasMoreContacts) throws CEException {
        notifyContact( personList,hasMoreContacts, true, true,false );
    }

    /**
     * When directory layer is done with a set of people then we start merging them and then notify back to acs layer
     * @param personList persons to build contacts out of
     * @param hasMoreContacts if more results are still expected from the directory
     * @param noContactUrl  if true, the contactUrl is removed from contacts built from USER sourced persons
     * @param isNotificationAvailable if false, a notification is sent even when there are no contacts to send
     * @param isPartialResults true if the results are partial
     */
    @Override
    public void notifyContact(List<Person> personList, boolean hasMoreContacts, boolean noContactUrl, boolean isNotificationAvailable, boolean isPartialResults ) throws CEException
    {
        // The quota is already filled, so the call returns before merging and also skips the
        // finishing block.
        if ( maxCount <= currentCount.get() )
        {
            return;
        }
        MergeExecutor mergeExecutor = (MergeExecutor)AcsContext.getBean("mergeExecutor");
        List<Contact> contacts = null;
        try
        {
            // For a null or empty personList, contacts stays null. The check below depends on this
            // to tell "no input" apart from "merge produced nothing".
            if (!CommonUtils.isCollectionNullOrEmpty(personList ) ) {
               personCorelator.setManagerNameInPersons( personList );
                contacts = mergeExecutor.applyPrecedenceOrderAndMergeForSearch(personList,mergeExecutor.getPrecedenceOrder(), fields );
            }
        }
        catch ( CommonDataStoreException e )
        {
            // Merge storage failures reach the caller as Error_CE_4009.
            throw new CEException(Error_CE.Error_CE_4009 , "Error merging the contacts ",e );
        }
        /**
         * No contacts to notify, unless no persons were given and an empty notification is wanted
         */
        if( CommonUtils.isCollectionNullOrEmpty(contacts) && ( null != contacts || isNotificationAvailable) )
        {
            LOGGER.logBuilderFine("No contacts created after merge process so not notifying  ");
            return;
        }

        // Collections.emptyList is immutable. The code below only reads it or takes a subList of
        // it.
        if ( contacts == null )
            contacts = Collections.emptyList();
        if (noContactUrl && personList != null)
        {
            // Contact ids are matched as numbers against USER person ids, so each contact id must
            // be a numeric string here or Long.parseLong throws. Matching contacts lose their
            // contactUrl.
            List<Long> personListWithContactUrl = personList.stream().filter(person -> person.getContactSrc() != null && person.getContactSrc().equals("USER")).map(person -> person.getPersonID()).collect(Collectors.toList());

            if (!CommonUtils.isCollectionNullOrEmpty(personListWithContactUrl))
            {

                contacts
                        .stream()
                        .filter(contact ->
                                personListWithContactUrl.contains(Long.parseLong(contact.getId().getValue()))).forEach(contact -> {
                    contact.setContactUrl(null);
                });
            }
        }
       LOGGER.logBuilderFine("Number of contacts created and ready for notification are ", contacts.size());

        // Example: maxCount 10, currentCount 7 and 5 contacts give requiredCount 3. The first 3
        // contacts are returned and currentCount becomes 10.
        List<Contact> newListOfContacts  = trackNumberOfNotifications(contacts);


        /**
         * An empty list is only sent when no notification is available yet
         */
        if ( !isNotificationAvailable || !newListOfContacts.isEmpty() )
        {
            LOGGER.logBuilderInfo( "Number of Notification sent till now are  " , currentCount," total needs to be sent ", maxCount ," search Id is " , searchId );
            // The bsid placeholder is replaced before local ids are applied, so the id replacement
            // in updateLocalContactIds works on URLs that already carry the bsid.
            updateBSIDsForUrls( newListOfContacts );
            /**
             * additional hit to the contact cache
             */
              if( user != null  ) {
                  try {
                      // Runs only when a User was supplied. A cache JSON parse failure is rethrown
                      // as Error_CE_9002.
                      updateLocalContactIds(newListOfContacts );
                    } catch ( IOException e )
                    {
                        throw new CEException(Error_CE.Error_CE_9002,"error in unmarshalling contact json ",e );
                    }
              }
              SearchNotification searchNotification = new SearchNotification( userEmail , searchId , NotificationSource.SYSTEM , newListOfContacts, hasMoreContacts, isPartialResults );
              NotificationEvent<SearchNotification> searchNotitication = new NotificationEvent(userEmail, searchNotification, new Date(System.currentTimeMillis()));
              // Only the first send of this listener sleeps, and concurrent callers wait on the
              // same lock.
              addDelay();
              acsSearchNotificationProcessor.sendNotification(searchNotitication  );
              // Marks the search as answered so the scheduled empty notification is cancelled.
              updateNotificationSentstatus(  );
            // currentCount counts contacts, so this timing line is logged only when the running
            // total equals exactly one.
            if ( currentCount.get() == 1 )
            {
                long afterSend = System.currentTimeMillis();
                long time = (afterSend - searchStartTime );
                LOGGER.logBuilderInfo( "First Notification is sent for ",  searchId ," time required is " , time," milliseconds" );
            }
            LOGGER.logBuilderInfo( "Notification sent for search ID " ,  searchId ," currentCount is " ,  currentCount );
        }
        if( threadCancelled.get() )
            return;
        synchronized ( this )
        {
            // The search finishes once the contact quota is reached or the caller reports that no
            // more results are coming. The check runs under the instance lock, together with the
            // save and the cancel.
            if (  currentCount.get() >= maxCount || !hasMoreContacts )
            {
                long afterSend = System.currentTimeMillis();
                long time = (afterSend - searchStartTime );
                if ( currentCount.get() > 0 )
                    LOGGER.logBuilderInfo( "Final Notification is sent for ",  searchId ," time required is " , time," milliseconds total notification sent are " , currentCount );
                LOGGER.logBuilderInfo( "Number of Notification sent till now are  " , currentCount," total needs to be sent ", maxCount );
                LOGGER.logBuilderInfo( "Cancelling searches as the required notifications are already sent   " ,  searchId ,"search over in time  " , time  );
                CreateSearchDAO searchDAO = (CreateSearchDAO) AcsContext.getBean("searchDAO");
                AsyncSearch asyncSearch = new AsyncSearch( userEmail , searchId , SearchState.INACTIVE.toString());
                try {
                    // A save failure is only logged, and the search threads are still cancelled
                    // afterwards.
                    searchDAO.save( asyncSearch , TIME_TO_LIVE );
                } catch ( CommonDataStoreException e )
                {
                    LOGGER.logException(e, "Error saving the search" );
                }
                try {
                    // Cancelling the search threads comes first. updateNotificationSentstatus is
                    // then called so the empty timer cannot fire once the search is over.
                    ThreadManager.getInstance().cancelThreads(searchId);
                    updateNotificationSentstatus(  );

                    // Left false if cancelThreads throws, so a later call runs the finishing block
                    // again.
                    threadCancelled.set( true );
                } catch ( DirectoryException e )
                {
                    LOGGER.logException( e,"Failed to cancel the threads for ",searchId );
                }
            }
        }

    }

    /**
     * Idempotent: only the first call cancels the future. The lock keeps the check-then-set and
     * the cancel together.
     */
    private synchronized  void  updateNotificationSentstatus(  )
    {
        if ( !notificationSent.get()) {
            notificationSent.set( true );
            LOGGER.logBuilderFinest("Cancelling the empty notification thread",searchId);
            if ( future != null  )
                ThreadManager.getInstance().cancelFuture(Collections.singletonList(future ) );
        }
    }

    /**
     * Replaces every "bsidholder" occurrence in the picture URL and the contact URL with this
     * listener's bsid. The contacts are changed in place, and null URLs or null values are
     * skipped.
     */
    private void updateBSIDsForUrls( List<Contact> listOfContacts )
    {
            for ( Contact contact  : listOfContacts )
            {
                if ( contact.getPictureUrl() != null && contact.getPictureUrl().getValue() != null )
                {
                    if ( contact.getPictureUrl().getValue().contains( "bsidholder" ) ) {

                        String pictureUrl = contact.getPictureUrl().getValue().replace( "bsidholder" , bsid  );
                        contact.getPictureUrl().setValue( pictureUrl );
                        LOGGER.logBuilderFinest("Picture URL after replacement ", contact.getPictureUrl().getValue());
                    }
                }

                if ( contact.getContactUrl() != null && contact.getContactUrl().getValue() != null )
                {
                    if ( contact.getContactUrl().getValue().contains( "bsidholder" ) ) {
                        String contactUrl = contact.getContactUrl().getValue().replace( "bsidholder" , bsid  );
                        contact.getContactUrl().setValue( contactUrl );
                        LOGGER.logBuilderFinest("Contact URL after replacement ", contact.getContactUrl().getValue());
                    }
                }
            }
    }

    /**
     * Sleeps only on the first call. Being synchronized, a concurrent caller blocks until the
     * sleep ends, and the next caller sees delayAdded already set.
     */
    private synchronized  void addDelay(  )
    {
        if ( !delayAdded)
        {
            delayAdded = true;
            LOGGER.logBuilderFinest("Delay is added for search duration  ",DELAY);
            try
            {
                Thread.sleep(DELAY);
            } catch ( InterruptedException e )
            {
                LOGGER.finest("Thread interrupted while sleeping");
            }
        }
    }
    /**
     * An empty list is returned as is and the count is left unchanged. When the quota is hit, the
     * returned subList is a view of the caller's list, not a copy.
     */
    private synchronized  List<Contact> trackNumberOfNotifications( List<Contact> contacts ) {
            if (contacts.isEmpty()) {
                    return contacts;
                }
            int requiredCount = maxCount - currentCount.get();
            if ( contacts.size() >= requiredCount )
            {
                List<Contact> splitContactList =  contacts.subList(0, requiredCount);
                currentCount.set( maxCount );
                return splitContactList;
            }
            else
            {
                currentCount.addAndGet( contacts.size() );
                return contacts;
            }

    }


    /**
     * Fills the user's email-to-contact-id cache from stored contacts if it is empty. For each
     * outgoing contact, the first email found in the cache sets the contact id to the cached id.
     * That old id is then replaced in the contact URL.
     */
    private void updateLocalContactIds( List<Contact> newListOfContacts ) throws  CEException, IOException {

        Map<String, String> contactMap = AADSCacheImpl.getInstance().getContactCache(userEmail);
        LOGGER.logBuilderFinest("Is there existing contact cache  for email : ", userEmail, " ", contactMap);
        /**
         * When the contact cache is empty it is built from the whole contact list of the user
         */
        synchronized( this ) {
            // Building happens under the instance lock, so two concurrent calls on this listener
            // do not both fill the cache.
            if (!CommonUtils.isMapNotNullOrEmpty(contactMap)) {
                // Integer.MAX_VALUE as the limit asks for every stored contact of the user.
                List<ContactDetails> contactDetailsList = contactDAO.getContacts(user.getUserID(), Integer.MAX_VALUE);
                LOGGER.logBuilderFinest("Contact data for user  : ", userEmail, " ", contactDetailsList);
                if (CommonUtils.isCollectionNotNullOrEmpty(contactDetailsList)) {
                    for (ContactDetails contactDetails : contactDetailsList) {
                        String json = contactDetails.getJsonContact();
                        // A JSON parse failure here throws IOException, which stops the cache
                        // build part way through.
                        Contact contact = PojoMapper.fromJson(json, Contact.class);
                        List<ContactPrimaryHandle> emailAddresses = contact.getEmailAddresses();
                        if (CommonUtils.isCollectionNotNullOrEmpty(emailAddresses)) {
                            for (ContactPrimaryHandle contactPrimaryHandle : emailAddresses) {
                                String emailAddress = contactPrimaryHandle.getValue();
                                if (!CommonUtils.isStringNullOrEmpty(emailAddress))
                                    AADSCacheImpl.getInstance().addToContactCache(userEmail, emailAddress, contact.getId().getValue());
                            }
                        }
                    }
                }
            }
            // The cache is read again after building, because the earlier map reference may be
            // null or empty.
            contactMap = AADSCacheImpl.getInstance().getContactCache(userEmail);
        }


        if (CommonUtils.isMapNotNullOrEmpty(contactMap)) {
            LOGGER.logBuilderFinest("Now the contact cache is built for  : ", userEmail);
            for (Contact contact : newListOfContacts) {
                List<ContactPrimaryHandle> contactPrimaryHandleList = contact.getEmailAddresses();
                if (CommonUtils.isCollectionNotNullOrEmpty(contactPrimaryHandleList)) {
                    for (ContactPrimaryHandle email : contactPrimaryHandleList) {
                        if (contactMap.containsKey(email.getValue())) {
                            String existingContactId = contact.getId().getValue();
                            contact.getId().setValue(contactMap.get(email.getValue()));
                            String contactUrl = null;
                            if (contact.getContactUrl() != null) {
                                contactUrl = contact.getContactUrl().getValue();
                            }
                            if (!CommonUtils.isStringNullOrEmpty(contactUrl)) {
                                // StringUtils.replace changes every occurrence of the old id.
                                // Example: with old id A and cached id B, every A in the URL
                                // becomes B.
                                contactUrl = StringUtils.replace(contactUrl, existingContactId, contactMap.get(email.getValue()));
                                contact.getContactUrl().setValue(contactUrl);
                            }

                            LOGGER.logBuilderFinest("Existing contact is set   : ", userEmail, "  ", contactMap.get(email.getValue()));
                            // Only the first matching email decides the id, and the remaining
                            // emails are not checked.
                            break;
                        }
                    }
                }

            }
        }
    }
    @Override
    public void setNotificationProcessor( ACSNotificationProcessor<SearchNotification> acsSearchNotificationProcessor )
    {
        this.acsSearchNotificationProcessor  = acsSearchNotificationProcessor;
    }
    /**
     * Quick-search results are sent in one message with hasMoreContacts and partial both false.
     * This path does not count toward maxCount and does not cancel the empty-notification timer.
     */
    @Override
    public void notifyContact( List<ContactSearchResults> listOfContactSerachResult )
    {


        LOGGER.logBuilderInfo( "List contacts from quickSearch  " , listOfContactSerachResult.size() );
        for ( ContactSearchResults contactSearchResult : listOfContactSerachResult )
        {
            if ( CommonUtils.isCollectionNotNullOrEmpty( contactSearchResult.getContacts() ) ) {
                updateBSIDsForUrls( contactSearchResult.getContacts() );
            }
        }
        SearchNotification  searchNotification = new SearchNotification( userEmail , searchId , NotificationSource.SYSTEM , listOfContactSerachResult, false, false );
        NotificationEvent<SearchNotification> event  = new NotificationEvent( userEmail , searchNotification , new Date() );
        acsSearchNotificationProcessor.sendNotification( event );
        long time = System.currentTimeMillis();
        LOGGER.logBuilderInfo("Time taken for quick search for search id ", time - searchStartTime  );


    }

    /**
     * Sends a single error with no more results expected. It neither marks the search as answered
     * nor cancels the timer.
     */
    @Override
    public void notifyError(ErrorInfo error) {
        SearchNotification  searchNotification = new SearchNotification( userEmail , searchId , NotificationSource.SYSTEM , Collections.singletonList( error), false, false );
        NotificationEvent<SearchNotification> event  = new NotificationEvent( userEmail , searchNotification , new Date() );
        acsSearchNotificationProcessor.sendNotification( event );
    }


    /**
     * Sends an empty result list. It does not set notificationSent itself, and the scheduled
     * EmptyNotificationSender calls it.
     */
    @Override
    public void notifyEmpty(  ) {
        SearchNotification searchNotification = new SearchNotification(userEmail , searchId, NotificationSource.SYSTEM, Collections.emptyList(), false, false );

        NotificationEvent<SearchNotification> event = new NotificationEvent(userEmail , searchNotification , new Date() );
        acsSearchNotificationProcessor.sendNotification( event );
    }

    /**
     * Inner class, so it reads the enclosing listener's notificationSent and searchId and calls
     * its notifyEmpty.
     */
    private  class EmptyNotificationSender implements  Runnable
    {

        EmptyNotificationSender(  )
        {
        }

        @Override
        public void run() {
            // Skips sending if any real notification was already flagged as sent.
            if ( notificationSent.get() )
                return;
            LOGGER.logBuilderFinest( "Sending empty notification , as the search might have failed for search id" , searchId);
            notifyEmpty();
        }
    }

    /**
     * Unlike quick search, sending VDN results marks the search as answered and cancels the
     * empty-notification timer.
     */
    @Override
    public void notifyVDNContact( List<VDNSearchResults> listOfContactSerachResult )
    {
        LOGGER.logBuilderInfo( "List contacts from vdn Search  " , listOfContactSerachResult.size() );
        SearchNotification  searchNotification = new SearchNotification( userEmail , searchId , NotificationSource.SYSTEM , listOfContactSerachResult, false, false );
        NotificationEvent<SearchNotification> event  = new NotificationEvent( userEmail , searchNotification , new Date() );
        acsSearchNotificationProcessor.sendNotification( event );
        updateNotificationSentstatus(  );
        long time = System.currentTimeMillis();
        LOGGER.logBuilderInfo("Time taken for vdn search for search id ", time - searchStartTime  );
    }
}
