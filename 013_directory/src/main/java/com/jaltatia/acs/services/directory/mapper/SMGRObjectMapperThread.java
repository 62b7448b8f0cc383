/*
 * Drains SMGR search results from a queue and turns each SMGR data object into a Person tagged
 * with source AURA. Each person then goes through the person-state bookkeeping inherited from
 * AbstractMapper. Email keys come from the object's handle data and login name, and the converter
 * handler fills in the rest of the person. Each person is registered and processed while the
 * pidMap lock is held, and a serialized copy is kept for the personal-information save after each
 * batch. When input ends, the task marks the SMGR mapper finished and flushes all persons if the
 * tracker reports every mapper complete.
 */
package com.jaltatia.acs.services.directory.mapper;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.contacts.merge.handler.SMGRDataConverterCommandHandler;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.gdpr.anonymization.server.PersonalInformationMapper;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.directory.common.SearchResult;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.SerializationUtils;

public class SMGRObjectMapperThread extends AbstractMapper implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerManager.getLogger(SMGRObjectMapperThread.class.getName());

    private final DataQueue sourceDataQueue;
    private final SearchStateTracker searchStateTracker;
    private final String applicationId;
    private final String searchCityFromRequest;
    /**
     * Holds serialized copies of the persons mapped by this task, which are passed to the
     * personal-information mapper after each batch.
     */
    private List<Person> personListForPersonalInformationMapping;
    
    
    public SMGRObjectMapperThread(final Map<String, PersonSearchState> concurrentPidMap,
            final Set<PersonSearchState> personSearchStateSet, final DataQueue sourceDataQueue,
            final DataQueue targetDataQueue, final SearchStateTracker searchStateTracker,
            final SearchNotificationListener searchNotificationListener, final String applicationId,
            final AtomicBoolean notificationAvailable, final boolean iViewSearchEnabled,
            final String searchCityFromRequest) {
        super(concurrentPidMap, personSearchStateSet, searchNotificationListener, searchStateTracker,
                notificationAvailable, iViewSearchEnabled);

        this.sourceDataQueue = sourceDataQueue;
        this.searchStateTracker = searchStateTracker;
        this.applicationId = applicationId;
        this.searchCityFromRequest = searchCityFromRequest;
        this.personListForPersonalInformationMapping = new ArrayList<>();
    }

    @Override
    public Boolean call() throws Exception {
        LOGGER.logBuilderFine("Starting smgr mapper thread  is smgrs search  complete ? : -  ",
                searchStateTracker.isSmgrSearchCompleted());
        SearchResult searchResult;
        // take may return null, and the loop still runs in that case if the SMGR search is
        // completed; the check below then stops it.
        while ((searchResult = (SearchResult) sourceDataQueue.take()) != null
                || searchStateTracker.isSmgrSearchCompleted()) {
            LOGGER.logBuilderFinest("Inside the mapping task of  SMGR the search result  ", searchResult,
                    " searchStateTracker ", searchStateTracker);
            if (searchResult == null || searchResult.isEmpty()) {
                LOGGER.finest("SMGR results are empty so stopping the task for mapping");
                break;
            }
            final List<SMGRDataObject> smgrDataObjectList = searchResult.getDirectorySmgrResult();
            final SMGRDataConverterCommandHandler smgrDataMergeCommand = SMGRDataConverterCommandHandler
                    .getInstance();
            PersonSearchState personSearchState = null;
            // Counts persons in this batch so that the last one can be recognized.
            int personCount=0;
            for (final SMGRDataObject smgrDataObject : smgrDataObjectList) {
                String firstEmailId = null;
                Person person = new Person();
                // AURA is the source value that the SMGR tracker in PersonSearchState waits for.
                person.setContactSrc("AURA");
                final List<String> listOfEmails = new ArrayList<>();
                LOGGER.logBuilderFinest("SMGR objects received from search  ", smgrDataObject);
                for (final SMGRHandleData handleData : smgrDataObject.getHandleData()) {
                    // For application AMM every handle value is taken; otherwise only smtp handles
                    // are used. firstEmailId is replaced until it holds a non-empty value, so a
                    // leading empty value gives way to the next one.
                    if ("AMM".equalsIgnoreCase(applicationId) || "smtp".equals(handleData.getHandleType())) {
                        final String emailAddress = handleData.getValue();
                        if (CommonUtils.isStringNullOrEmpty(firstEmailId)) {
                            firstEmailId = emailAddress;
                        }
                        LOGGER.logBuilderFinest(
                                "Got email address from smgr result setting it for the person ",
                                emailAddress);
                        if (!CommonUtils.isStringNullOrEmpty(emailAddress)) {
                            listOfEmails.add(emailAddress);
                        }
                    }
                }
                final String smgrLoginName = smgrDataObject.getSmgrLoginName();
                // A non-empty login name is added last and overrides firstEmailId; for example,
                // handles a@x and b@x with login name u1 give the list [a@x, b@x, u1] and u1 as
                // the first id.
                if (!CommonUtils.isStringNullOrEmpty(smgrLoginName)) {
                    listOfEmails.add(smgrLoginName);
                    firstEmailId = smgrLoginName;
                    LOGGER.logBuilderFinest("Adding smgr loginname to email ", smgrLoginName,
                            " to list ", listOfEmails);
                }
                LOGGER.logBuilderFinest(
                        "Adding the person to person Id map in SMGR object mapping ", listOfEmails,
                        "and first email ", firstEmailId);
                smgrDataMergeCommand.executeCommand(smgrDataObject, person, searchCityFromRequest);
                
                // Registration and processing run under the pidMap lock, which is the same lock
                // the end-of-task flush takes.
                synchronized (pidMap) {

                    personSearchState = addPersonIdToMap(person, listOfEmails, firstEmailId);
                	LOGGER.logBuilderFine("SMGR object mapper calling process person with ", person);
                    ++personCount;
                	
                	// On the last object of the batch (the third of three, say), the SMGR mapper
                	// flag is set before that person is processed.
                	if(smgrDataObjectList.size() == personCount){                	
                		searchStateTracker.setSmgrSearchMappercompleted(true);
                	}
                	
                    // The copy is made before processPerson, so the saved list holds the person as
                    // it was converted.
                    Person personForMapping = (Person) SerializationUtils.clone(person);
                	personListForPersonalInformationMapping.add(personForMapping);
                    processPerson(person, personSearchState);
                }
            }
            // Saves the collected copies after each batch through the bean registered as
            // personalInformation.
            final PersonalInformationMapper personalInformationMapper = (PersonalInformationMapper) AcsContext.getBean("personalInformation");            
            personalInformationMapper.savePersonalInformationFromPersonList(personListForPersonalInformationMapping, null);
            
            // Stops once nothing is queued and the SMGR search has ended; otherwise the loop waits
            // for the next result.
            if (sourceDataQueue.isEmpty() && searchStateTracker.isSmgrSearchCompleted()) {
                LOGGER.fine("SMGR object mapping is complete so stopping the task for mapping");
                break;
            }
        }
        // Marks this mapper finished even when the loop ended early, then flushes only if the
        // tracker reports that the mappers are complete.
        synchronized (pidMap) {
            searchStateTracker.setSmgrSearchMappercompleted(true);
            if (searchStateTracker.isMapperCompleted()) {
                flushAllPersons();
                LOGGER.logBuilderInfo("SMGR object mapper called flush all persons.");
            }
        }
        return Boolean.TRUE;
    }
    
}
