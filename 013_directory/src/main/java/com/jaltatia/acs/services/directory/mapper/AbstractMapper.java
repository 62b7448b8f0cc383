/*
 * Merges persons found by several concurrently running mappers into shared per-person search
 * states and pushes finished states to a search listener. The pid map, state set, tracker and
 * notification flag all come in through the constructor, so mappers built with the same instances
 * see one another's work. In this class, every read and write of the map and the set happens while
 * holding the pid map's monitor. A mapper first calls addPersonIdToMap to find or create the state
 * for a person's email addresses, then processPerson to send that state once its search is
 * complete. When the tracker reports all mappers completed, flushAllPersons sends the remaining
 * states, or an empty or error notification if nothing was sent, and then clears the set.
 */
package com.jaltatia.acs.services.directory.mapper;

import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.dto.ErrorInfo;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractMapper {

    private static final Logger LOGGER = LoggerManager.getLogger(AbstractMapper.class.getName());

    /**
     * Holds states that still have persons to send or are kept for the final notification.
     * processPerson removes a state when it sends it, and flushAllPersons clears the whole set.
     */
    private final Set<PersonSearchState> personSearchStateSet;
    /**
     * When null, states are created with a false flag and this class never sends a notification.
     */
    private final SearchNotificationListener searchNotificationListener;
    private final SearchStateTracker searchStateTracker;
    /**
     * Shared flag that turns true whenever a notification is sent. flushAllPersons reads and sets
     * it in one step to decide whether an empty or error notification is still needed.
     */
    private final AtomicBoolean notificationAvailable;
    /**
     * Only forwarded to each new PersonSearchState.
     */
    private final boolean iViewSearchEnabled;

    /**
     * Keys are lowercased email addresses, and several keys may point to one state, so a person
     * reached through any of its addresses gets the same state. Its monitor is the lock for all
     * shared state here and in subclasses.
     */
    protected final Map<String, PersonSearchState> pidMap;

    public AbstractMapper(Map<String, PersonSearchState> pidMap,
            Set<PersonSearchState> personSearchStateSet,
            SearchNotificationListener searchNotificationListener,
            SearchStateTracker searchStateTracker,
            AtomicBoolean notificationAvailable,
            boolean iViewSearchEnabled) {
        this.pidMap = pidMap;
        this.personSearchStateSet = personSearchStateSet;
        this.searchNotificationListener = searchNotificationListener;
        this.searchStateTracker = searchStateTracker;
        this.notificationAvailable = notificationAvailable;
        this.iViewSearchEnabled = iViewSearchEnabled;
    }

    /**
     * Add the person's id in the concurrentMap. This method is used by the
     * concrete mappers to co-ordinate on assigning the person ids
     *
     * @param person Person
     * @param netids List
     * @param firstNetid String
     */
    protected PersonSearchState addPersonIdToMap(Person person, List<String> netids, String firstNetid) {

        PersonSearchState personSearchState = null;

        // The lookup and the insert must happen as one step. Without the lock, two mappers could
        // each miss the same email and create two states for one person.
        synchronized (pidMap) {

            LOGGER.logBuilderFinest("Acquired lock on concurrent pid map ! with its state as ", pidMap.keySet());
            LOGGER.logBuilderFine("Adding personId to Map with EmailList : ", netids, " and firstEmailId : ", firstNetid);
            // May be in future this check should not e there -- it may result in duplicates
            if (netids.isEmpty()) {
                // A person without addresses gets a state of its own that is never put in the map,
                // so it cannot be merged with anyone. It is still added to the set so that it gets
                // flushed.
                LOGGER.fine("Creating person search state for null email address");
                personSearchState = new PersonSearchState(null, searchNotificationListener != null, searchStateTracker, iViewSearchEnabled);
                personSearchState.processPerson(person);
                personSearchStateSet.add(personSearchState);
                return personSearchState;
            }

            boolean isAlreadyExists = false;
            String emailIdToGetPersonSearchState = null;

            for (String email : netids) {
                if (CommonUtils.isStringNullOrEmpty(email)) {
                    continue;
                }
                email = email.toLowerCase();

                if (pidMap.containsKey(email)) {
                    LOGGER.logBuilderFiner("Person already exists with email ", person.getEmail(),
                            " or login mame", person.getSmgrLoginName(),
                            " For this user email ", email, "already exist in concurrent pid map ",
                            pidMap.keySet());
                    emailIdToGetPersonSearchState = email;
                    isAlreadyExists = true;
                    break;
                }
            }

            // The first netid is checked on its own. If it is a key, it wins over any match from
            // the loop, so the person joins the state of its first address.
            if (!CommonUtils.isStringNullOrEmpty(firstNetid)) {
                firstNetid = firstNetid.toLowerCase();
                if (pidMap.containsKey(firstNetid)) {
                    LOGGER.logBuilderFiner("Person already exist on first email id basis ",
                            person.getEmail(), " smgr login name ",
                            person.getSmgrLoginName(), "For this user email ", firstNetid,
                            "already exist in concurrent pid map ", pidMap.keySet());
                    emailIdToGetPersonSearchState = firstNetid;
                    isAlreadyExists = true;
                }
            }

            if (!isAlreadyExists) {
                boolean isPersonFirstTime = true;

                for (String email : netids) {
                    if (!CommonUtils.isStringNullOrEmpty(email)) {
                        email = email.toLowerCase();
                    }

                    if (isPersonFirstTime) {
                        LOGGER.logBuilderFine("Person does not exist in the map so now adding in the map, the email address of person is ", email);
                        personSearchState = new PersonSearchState(email,
                                        searchNotificationListener != null,
                                        searchStateTracker,
                                        iViewSearchEnabled);
                        personSearchState.processPerson(person);
                        personSearchStateSet.add(personSearchState);
                        pidMap.put(email, personSearchState);
                        isPersonFirstTime = false;
                    }
                    else {
                        // Copies the state's id onto the person once one is assigned; -1 means
                        // none yet.
                        long pid = personSearchState.getIdForPerson();
                        if (pid != -1) {
                            person.setPersonID(pid);
                        }
                        pidMap.put(email, personSearchState);
                    }
                }
            }
            else if (!CommonUtils.isStringNullOrEmpty(emailIdToGetPersonSearchState)) {

                // A match exists, so the person is merged into that state and takes its id if one
                // is assigned. All its addresses become keys for the state, which links addresses
                // first seen on different persons.
                personSearchState = pidMap
                        .get(emailIdToGetPersonSearchState);
                personSearchState.processPerson(person);
                long pid = personSearchState.getIdForPerson();
                if (pid != -1) {
                    person.setPersonID(pid);
                }

                for (String email : netids) {
                    if (!CommonUtils.isStringNullOrEmpty(email)) {
                        email = email.toLowerCase();
                    }
                    pidMap.put(email, personSearchState);
                }
            }

            LOGGER.logBuilderFinest("For this person ", person.getEmail(), " hash code of state is ",
                    personSearchState == null ? 0 : personSearchState.hashCode());
        }

        // The caller passes this state on to processPerson.
        return personSearchState;
    }

    /**
     * Sends a state's collected persons to the listener once isSearchComplete reports true.
     * Otherwise it only logs, leaving the persons in the state for a later call or for
     * flushAllPersons. A null state or a null listener sends nothing.
     */
    protected void processPerson(final Person person,
            final PersonSearchState personSearchState) throws CEException {

        synchronized (pidMap) {
            if (personSearchState != null) {
                LOGGER.logBuilderFiner("Person serach state",
                        personSearchState.toString());

                if (personSearchState.isSearchComplete()) {
                    LOGGER.logBuilderFinest("Now for this person the search is complete so placing the person in queue ",
                            person.getPersonID(), " and ",
                            " email is ",
                            person.getNetIDs());

                    if (null != searchNotificationListener) {
                        // Removing the state first lets the emptiness check below tell whether any
                        // other state is still pending.
                        personSearchStateSet.remove(personSearchState);
                        LOGGER.logBuilderFinest("No of person search state objects ", personSearchStateSet.size());
                        
                        notificationAvailable.set(true);
                        // The notification is final only when the tracker says every mapper is
                        // done and no other state is waiting. The subclasses mark themselves
                        // completed before processing their last person, so this can become true.
                        boolean isLast = searchStateTracker.isMapperCompleted() && personSearchStateSet.isEmpty();
                        if(isLast){
                            try {
                                // Pause briefly before sending the final notification
                                Thread.sleep(300L);
                            } catch (InterruptedException e) {
                                // The interrupt is logged and the notification goes out anyway.
                                LOGGER.error("Thread interrupted : processPerson");
                            }
                        }
                        // The second argument is true unless this is the final notification. The
                        // last argument passes on whether the tracker has recorded errors.
                        searchNotificationListener.notifyContact(personSearchState.getPersons(), !isLast, false, true, searchStateTracker.hasErrors());
                        // Emptied after sending, so a later flush does not send the same persons
                        // twice.
                        personSearchState.emptyPersons();
                        // While mappers are still running, the last sent state is kept pending so
                        // that flushAllPersons still has one to send as the final notification.
                        if (!isLast && personSearchStateSet.isEmpty()) {
                            personSearchStateSet.add(personSearchState);
                        }
                    }
                } else {
                    LOGGER.logBuilderFine("Person with Id ", person.getPersonID(),
                            " may be present in other directories so did not put in data queue ",
                            " email for the person is ", person.getEmail());
                }
            }
            else {
                LOGGER.logBuilderFine("Person search state is null for person have email ", person.getEmail());
            }
        }
    }

    /**
     * Called by a mapper once the tracker reports every mapper completed. It takes both the lock
     * on this instance and the pid map lock, so it cannot overlap with addPersonIdToMap or
     * processPerson on any mapper sharing the map.
     */
    protected synchronized void flushAllPersons() throws CEException {

        synchronized (pidMap) {
            if (null != searchNotificationListener) {
                int index = 0;
                LOGGER.logBuilderInfo("Person search state set size is : ", personSearchStateSet.size());
                for (PersonSearchState personSearchState : personSearchStateSet) {
                    LOGGER.logBuilderFinest("Now sending all remaining persons to the listeners ,size of person list ", personSearchState.getPersons().size());

                    index++;
                    // The last iteration is found by comparing a running count with the set size.
                    // For a set of 3 states, hasMoreContacts is true, true, false.
                    final boolean hasMoreContacts = (index != personSearchStateSet.size());

                    notificationAvailable.set(true);
                    // Only the last notification is delayed.
                    if(!hasMoreContacts){
                        try {
                            // Pause briefly before sending the final notification
                            Thread.sleep(300L);
                        } catch (InterruptedException e) {
                            LOGGER.error("Thread interrupted : flushAllPersons");
                        }
                    }
                    // A state kept pending by processPerson has no persons left; as the last one it
                    // goes out as the empty final notification.
                    searchNotificationListener.notifyContact(personSearchState.getPersons(), hasMoreContacts, false,
                            hasMoreContacts || !personSearchState.getPersons().isEmpty(), searchStateTracker.hasErrors());
                    personSearchState.emptyPersons();
                    
                    LOGGER.logBuilderFinest("Empting persons after flusing  ... ", personSearchState.getPersons());
                }
                
                // getAndSet returns the old value, so this branch runs only when neither any
                // mapper nor the loop above has sent anything, and it sets the flag so the branch
                // cannot run twice. With no errors, the listener gets one empty final list. With
                // errors, it instead gets one notifyError call per recorded error.
                if(!notificationAvailable.getAndSet(true)){
                    LOGGER.logBuilderFinest("Sending empty results as no results are available ");
                    LOGGER.finest("Sleeping for 300 ms before sending empty notification");
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        LOGGER.error("Sleeping thread interrupted ,(empty notification sender in AbstractMapper)");
                    }
                       
                    if (!searchStateTracker.hasErrors()) {
                        searchNotificationListener.notifyContact(Collections.<Person> emptyList(), false, false, false, false);
                    }
                    else {
                        for (ErrorInfo errorInfo : searchStateTracker.getErrors()) {
                            searchNotificationListener.notifyError(errorInfo);
                        }
                    }
                }
                else{
                    LOGGER.logBuilderFinest("Already sent all/empty results so not sending empty again ... ");
                }
                    
                
                // Clearing drops the state kept pending by processPerson. A second flush then
                // finds nothing to send, and with the flag now true it sends no empty notification
                // either.
                personSearchStateSet.clear();
                LOGGER.logBuilderFinest("Clearing Person search state tracker after flushing ...  size is ", personSearchStateSet.size(), " actual is ", personSearchStateSet);
               
            }
        }
    }
}
