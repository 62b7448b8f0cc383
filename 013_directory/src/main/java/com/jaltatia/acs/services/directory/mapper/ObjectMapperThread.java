/*
 * Drains one directory result queue and turns each directory entry into a Person. call() loops on
 * the blocking queue: for each SearchResult it looks up the directory's label and attribute
 * mappings, converts every entry with the shared converter command, and hands it to
 * processPersonForId. That method gathers the entry's email values, registers the person through
 * the inherited search-state helpers and records a cloned copy with its DN. All updates to shared
 * search state happen while holding the inherited pidMap lock. When the loop ends, the finally
 * block marks this directory's mapper as done, flushes persons once the tracker reports every
 * mapper complete, and saves the collected personal information.
 */
package com.jaltatia.acs.services.directory.mapper;

import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.contacts.merge.handler.DirectoryDataConverterCommandHandler;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.gdpr.anonymization.server.PersonalInformationMapper;
import com.jaltatia.cas.attribute.mapping.impl.LdapAttribute;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.common.SearchResult;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.SerializationUtils;

/**
 * This class maps the directory search results of a data queue to person objects.
 *
 *
 */
public class ObjectMapperThread extends AbstractMapper implements Callable<Boolean> {

    private static final Logger LOGGER = LoggerManager.getLogger(ObjectMapperThread.class.getName());

    /**
     * This variable is used to hold the Base URL
     */
    private final String baseUrl;

    /**
     * Source data queue from where the attributes has to be read from
     */
    private final DataQueue sourceDataQueue;

    /**
     * Tracks the search statuses in the CAS
     */
    private final SearchStateTracker searchStateTracker;

    /**
     * The application Id that calls the search service
     */
    private final String applicationId;

    /**
     * Counter to keep track of the person objects createdso far
     */
    private int personCount;

    /**
     * Not assigned or read by the code in this class.
     */
    private String bsid;
    //Directory ID of the search result being mapped
    private String directoryId;

    /**
     * EMAIL_CONSTANTS having keys to get 3 email tags
     * ((displayname)-login name, email address (contact address) and additional email address)
     */
    private static final String[] EMAIL_CONSTANTS =
                                                  new String[] {"SMGRLoginname", "EmailAddress", "EmailAddress-1"};

    /**
     * According unique attributes, building the person object from the source data queue.
     *
     * @param concurrentMapForPid
     * @param personSearchStateSet
     * @param baseUrl
     * @param sourceDataQueue
     * @param targetDataQueue
     * @param searchStateTracker
     * @param searchNotificationListener
     * @param applicationId
     * @param notificationAvailable
     * @param iViewSearchEnabled
     */
    public ObjectMapperThread(Map<String, PersonSearchState> concurrentMapForPid, Set<PersonSearchState> personSearchStateSet,
                              URL baseUrl, DataQueue sourceDataQueue,
                              DataQueue targetDataQueue, SearchStateTracker searchStateTracker,
                              SearchNotificationListener searchNotificationListener,
                              String applicationId, AtomicBoolean notificationAvailable, boolean iViewSearchEnabled) {
        // The pid map, the person-state set, the listener, the tracker and the notification flag
        // are passed to the parent, so this task shares them with the other mapper tasks built
        // over the same maps.
        super(concurrentMapForPid, personSearchStateSet, searchNotificationListener,
                    searchStateTracker, notificationAvailable, iViewSearchEnabled);
        // A null base URL becomes an empty string, so the converter always gets a non-null String.
        this.baseUrl = baseUrl != null ? baseUrl.toString() : "";
        this.sourceDataQueue = sourceDataQueue;
        this.searchStateTracker = searchStateTracker;
        this.applicationId = applicationId;
    }

    /**
     * Creating the contacts from the source data queue
     */
    @Override
    public Boolean call() throws CEException {
        // One converter instance is reused for every entry this task maps.
        final DirectoryDataConverterCommandHandler ldapDataMergeCommand = DirectoryDataConverterCommandHandler
                .getInstance();
        SearchResult searchResult = null;
        // Collects deep copies of each mapped person for personal-information saving in the
        // finally block, so they are saved even if mapping stops early.
        final List<Person> personListForPersonalInformationMapping = new ArrayList<>();
        // Maps person id to the entry's DN. Entries that share an id overwrite each other, so only
        // the last DN is kept.
        final Map<Long, String> mapOfPersonIdToDn = new HashMap<>();
        try {
            // take() waits on the queue; the loop ends on a null result, on an empty result used
            // as an end marker, or at the completion check below.
            while ((searchResult = (SearchResult) sourceDataQueue.take())!=null) {
                if (searchResult.isEmpty()) {
                    LOGGER.logBuilderFine(new Object[] {"Finished data in data queue so breaking .." });
                    break;
                }
                // Stored in a field rather than a local so the finally block can report which
                // directory's mapper finished, including after an exception.
                this.directoryId = searchResult.getDirId();
                LOGGER.logBuilderInfo(new Object[] {"Directory Id to for this object mapper thread is  ", directoryId});

                // The label-to-attribute map tells processPersonForId which raw attribute names
                // hold the email labels.
                final Map<String, String> labelToAttributeMap = DirectoryInfraProvider.getInstance()
                                               .getResultAttributesMapForADirectory(directoryId);
                final List<LdapAttribute> ldapAttributeList = DirectoryInfraProvider.getInstance()
                                                .getAttributeMappings(directoryId);
                final List<DirectoryDataObject> dirResult = searchResult.getDirectoryResult();
                // The count restarts for each SearchResult. processPersonForId compares it with
                // this result's size to detect the last entry.
                personCount = 0;

                dirResult.stream().forEach((dirObject) -> {
                    final Person person = new Person();
                    // The directory id is set as the contact source before conversion, so persons
                    // from different directories stay distinct when they are grouped by id and
                    // source.
                    person.setContactSrc(directoryId);
                    LOGGER.logBuilderInfo(new Object[] { "Created a new Person from directory result with Id ", person.getPersonID(), " email address ", person.getEmail() });
                    LOGGER.fine(" Calling DirectoryDataConverterCommandHandler  to convert userSyncDataObject to person");
                    ldapDataMergeCommand.executeCommand(dirObject, person, ldapAttributeList, baseUrl);
                     // personCount counts persons within the current search result. It is reset
                     // for each result.
                     personCount++;
                    // The lambda cannot throw checked exceptions, so a CEException is wrapped in a
                    // RuntimeException here. The catch below turns it back into a CEException,
                    // which ends the whole task.
                    try {
                        processPersonForId(person, labelToAttributeMap, dirObject, personCount,
                                dirResult.size(), directoryId, personListForPersonalInformationMapping, mapOfPersonIdToDn);
                    } catch (CEException e1) {
                        LOGGER.logBuilderError(new Object[]{"Error processing the person ", person.getEmail(), e1});
                          throw new RuntimeException(e1);
                    }
                    LOGGER.fine("After executing  DirectoryDataConverterCommandHandler person object  created successfully ");
                    // A person id of zero means the converter set no id; the person has already
                    // been registered at this point and is only logged.
                    if (0 == person.getPersonID()) {
                        LOGGER.logBuilderWarn(new Object[] {"One of the person does not have Id set the person details are ", person});
                    }
                    LOGGER.logBuilderFinest(new Object[]{"last native surname ", person.getLastNameNative()});
                    LOGGER.logBuilderInfo(new Object[] {"Search state tracker  " , searchStateTracker.isDirectorySearchCompleted()});
                });
                //Stop once the queue is drained and the directory search is completed
                if (sourceDataQueue.isEmpty() && searchStateTracker.isDirectorySearchCompleted()) {
                    LOGGER.logBuilderFinest(new Object[] { " Fineshed the process of converrting the directory data to person so breaking the objectMapper task "});
                    break;
                }
                LOGGER.logBuilderFiner(new Object[]{"Object mapper thread is work correctly."});
             }
        } catch (InterruptedException e) {
            // Interruption ends the loop quietly; the finally block still updates status, flushes
            // and saves, and the task returns true.
            LOGGER.logBuilderFine(new Object[] {"ObjectMapper thread is interrupted ", e});
        } catch (CommonDataStoreException | RuntimeException e) {
            LOGGER.logException(e, new Object[] {"Exception occured in ObjectMapperThread ", e.getMessage()});
            throw new CEException(" Error converting directory result to persons ", e);
        } finally {
            // Status update and the completion check share one lock, so only one mapper thread at
            // a time can see the tracker as complete and flush.
            synchronized(pidMap) {
                // directoryId stays null if no non-empty result was taken, and then no directory
                // status is updated.
                if (directoryId != null) {
                    searchStateTracker.updateDirectoryMapperStatus(directoryId);
                }

                if (searchStateTracker.isMapperCompleted()) {
                    super.flushAllPersons();
                    LOGGER.logBuilderInfo(new Object[] {"Object mapper thread flushed all persons successfully."});

                }
            }
            // Runs outside the lock and on every exit path, including after an exception, saving
            // whatever copies were gathered before the stop.
            final PersonalInformationMapper personalInformationMapper =
                    (PersonalInformationMapper) AcsContext.getBean("personalInformation");
            personalInformationMapper.savePersonalInformationFromPersonList(personListForPersonalInformationMapping,
                    mapOfPersonIdToDn);

        }
        return true;
    }

    /**
     * Called once per entry. personCount and dirResultSize let it mark the directory mapper status
     * when the last entry of a result is reached.
     */
    private void processPersonForId(Person person, Map<String, String> labelToAttributeMap, DirectoryDataObject userSyncDataObject,
                                    int personCount, int dirResultSize, String directoryId, List<Person> personListForPersonalInformationMapping,
                                    Map<Long, String> mapOfPersonIdToDn) throws CEException {
        String firstComparisionAttr = null;
        boolean emailForPersonPresnt = false;
        PersonSearchState personSearchState = null;
        List<String> emailList = new ArrayList<>();
        // Each of the three email labels is resolved to its directory attribute name. Labels with
        // no mapping, or whose attribute has no values, add nothing.
        for(String emailConst : EMAIL_CONSTANTS) {
           String attrName = labelToAttributeMap.get(emailConst);
           LOGGER.logBuilderFine(new Object[] {"The attribute name is for processPersonId is ", attrName});
           if(!CommonUtils.isStringNullOrEmpty(attrName) &&
                    CommonUtils.isCollectionNotNullOrEmpty(userSyncDataObject.getAttribute(attrName))) {
                emailList.addAll(userSyncDataObject.getAttribute(attrName));
            }
        }
        // Registering and processing the person while holding pidMap keeps comparisons against
        // persons from the other mapper threads consistent.
        synchronized(pidMap) {
            if(!CommonUtils.isCollectionNullOrEmpty(emailList)) {
               // The comparison value is the first gathered value, taken before blank values are
               // removed.
               if(CommonUtils.isStringNullOrEmpty(firstComparisionAttr)) {firstComparisionAttr = emailList.get(0);}
               List<String> blankEmailList = new ArrayList<>();
               for(String email : emailList) {
                   if(CommonUtils.isStringNullOrEmpty(email)) {
                       blankEmailList.add(email);
                   }
               }
               emailList.removeAll(blankEmailList);
               // If every value was blank, for example ["", ""], a single empty string is put
               // back. The person is still registered on the email path rather than the no-email
               // path.
               if(emailList.isEmpty()) {
                   emailList.add("");
               }
               emailForPersonPresnt = true;
                LOGGER.logBuilderFine(new Object[] {"Calling from Directory search - EmailList : ", emailList, " firstEmail : ", firstComparisionAttr});
                personSearchState = addPersonIdToMap(person, emailList, firstComparisionAttr);
            }
            // Reached only when no email attribute gave any values; the person is registered with
            // an empty list and a null comparison value.
            if(!emailForPersonPresnt) {
                LOGGER.logBuilderFine(new Object[] {"Email Addresses are null for these search results so creating person search state with null email addreses"});
                personSearchState = addPersonIdToMap(person, Collections.emptyList(), null);
            }
            // Example: a result with 3 entries triggers the status update when the third entry
            // arrives with personCount 3.
            if (personCount == dirResultSize) {
                searchStateTracker.updateDirectoryMapperStatus(directoryId);
            }
            LOGGER.logBuilderFine(new Object[] {"LDAP Person object before calling personal information mapper ", person});
            // The clone is taken before processPerson, so the saved copy holds the state the
            // person had after conversion and registration, not after any later changes.
            final Person personForMapping = (Person) SerializationUtils.clone(person);
            personListForPersonalInformationMapping.add(personForMapping);
            mapOfPersonIdToDn.put(personForMapping.getPersonID(), userSyncDataObject.getDn());
            // The search state returned by the add step is handed on with the person, so both come
            // from the same locked section.
            processPerson(person, personSearchState);
        }

    }

}
