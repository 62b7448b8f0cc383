package com.jaltatia.acs.services.directory.mapper;

import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.services.directory.queue.PersonQueue;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.directory.searchmanager.ThreadManager;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;
import com.jaltatia.cas.usersync.SearchCriteria;
import com.jaltatia.cas.usersync.TopLevelCriteria;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

/**
 * Directory data mapper class ..
 */
public class ObjectMapper {

    private static final Logger LOGGER = LoggerManager.getLogger(ObjectMapper.class.getName());

    /*
     *Pid map, it holds the person search states shared by the mapper tasks
     */
    private final Map<String, PersonSearchState> concurrentPidMap = new ConcurrentHashMap<>();

    /*
     *This set holds the persons received so far,comparisons are done against this set
     */
    private final Set<PersonSearchState> personSearchStateSet = Collections.synchronizedSet(new HashSet<>());

    /**
     * Queue from where the attributes have to be read
     */
    private final DataQueue tagetDataQueue;

    /**
     * Tracks the search statuses in the CAS
     */
    private SearchStateTracker searchStateTracker;

    /**
     * Source data queue from where the attributes has to be read from
     */
    private List<DataQueue> sourceDataQueueList;

    /**
     * Source smgr data queue from where the attributes has to be read from
     */
    private final DataQueue smgrDataQueue;

    /**
     * Local contact search data queue
     */
    private final DataQueue localContactSearchDataQueue;

    /**
     * The listener is handed to each task when the task is built. Call setNotificationListener
     * before any transform method, or the tasks are created with the old value.
     */
    private SearchNotificationListener searchNotificationListener;

    /**
     * A single flag shared by all tasks of this instance, so they all see the same notification
     * state.
     */
    private AtomicBoolean notificationAvailable = new AtomicBoolean();

    /**
     * This value is copied into each task at creation. Changing it later affects only tasks built
     * afterwards.
     */
    private boolean iViewSearchEnabled = false;

    private static final String ALL = "All";
    private static final String CITY = "City";



    public ObjectMapper(List<DataQueue> dataQueueList, SearchStateTracker searchStateTracker,
                        DataQueue smgrDataQueue, DataQueue localContactSearch, boolean iViewSearchEnabled) {
        this.sourceDataQueueList = dataQueueList;
        this.iViewSearchEnabled = iViewSearchEnabled;
        this.tagetDataQueue = new PersonQueue();
        this.searchStateTracker = searchStateTracker;
        this.smgrDataQueue = smgrDataQueue;
        this.localContactSearchDataQueue = localContactSearch;
        LOGGER.logBuilderFiner(new Object[] {"Object mapper thread contains local contact search data queue  : ",
                localContactSearchDataQueue});
    }

    /**
     * This method is used to convert the data from SMGR and LDAP to Persons
     *
     * @param baseUrl
     * @param applicationId
     * @param searchId
     * @param topLevelCriteria
     * @param agentSearch
     * @param searchEndpointExtensions
     * @throws CommonDataStoreException
     * @throws DirectoryException
     */
    public void transformSMGRAndLDAP(URL baseUrl, String applicationId, String searchId, TopLevelCriteria topLevelCriteria,
                                     boolean agentSearch, boolean searchEndpointExtensions) throws CommonDataStoreException, DirectoryException {
        LOGGER.info("Converting search results into persons");
        final List<Callable<? extends Object>> listOfCallables = new ArrayList<>();

        // Agent searches and endpoint extension searches skip the LDAP tasks. The SMGR task is
        // always added. The local contact task is added only when a queue was supplied.
        if(!agentSearch && !searchEndpointExtensions) {
            listOfCallables.addAll(transformLDAPData(baseUrl, applicationId));
        }

        listOfCallables.add(transformSMGRData(applicationId, topLevelCriteria));
        LOGGER.logBuilderFine(new Object[] {"local contact search data queue " , localContactSearchDataQueue});
        if (localContactSearchDataQueue != null) {
            listOfCallables.add(transformLocalContactSearch());
        }
        ThreadManager.getInstance().executeThreadsOnMap(searchId, listOfCallables, false, false);
    }

    /**
     * This method creates one object mapper task per directory data queue
     *
     * @return the mapper tasks
     */
    private List<Callable<? extends Object>> transformLDAPData(URL baseUrl, String applicationId) {
        LOGGER.info("Creating task for mapping directory results to persons");
        // Creates one task per source queue. An empty list yields no LDAP tasks, and
        // transformOnlyLDAPData then starts nothing.
        final List<Callable<? extends Object>> listOfCallable = new ArrayList<>(sourceDataQueueList.size());
        LOGGER.logBuilderFine(new Object[] {"Creating " , sourceDataQueueList.size() , " object mapper threads"});
        sourceDataQueueList.stream().forEach((sourceDataQueue) -> {
            ObjectMapperThread objMapperThread = new ObjectMapperThread(this.concurrentPidMap, this.personSearchStateSet,
                    baseUrl, sourceDataQueue, tagetDataQueue, searchStateTracker, searchNotificationListener, applicationId,
                    notificationAvailable, iViewSearchEnabled);
            listOfCallable.add(objMapperThread);
        });
        return listOfCallable;
    }

    /**
     * This method returns the local contact search mapper in a callable format.
     * @return LocalContactSearchMapper in the form of a callable.
     *
     */
    public Callable<Boolean> transformLocalContactSearch() {
        LOGGER.info("Creating task for local contact search to persons");
        return new LocalContactSearchMapper(this.concurrentPidMap, this.personSearchStateSet,
                localContactSearchDataQueue, tagetDataQueue, searchStateTracker, searchNotificationListener,
                notificationAvailable, iViewSearchEnabled);
    }

    /**
     * This method is used to create a smgr object mapper thread and return it as Callable
     *
     * @return the smgr mapper task
     */
    private Callable<Boolean> transformSMGRData(String applicationId, TopLevelCriteria topLevelCriteria) {
        LOGGER.info("Creating task for mapping smgr results to persons");
        // A null topLevelCriteria, or a criterion with a null attribute name, throws
        // NullPointerException here.
        List<SearchCriteria> criteriaList = topLevelCriteria.getOrCriteriaList();
        String searchCityFromRequest = null;
        // Every "All" or "City" criterion overwrites the one before it, so the last match wins.
        // With no match the SMGR task receives null.
        for(SearchCriteria criteria : criteriaList) {
           if(criteria.getAttributeName().equalsIgnoreCase(ALL) || criteria.getAttributeName().equalsIgnoreCase(CITY)) {
               searchCityFromRequest = criteria.getAttributeValue();
           }
        }
        return new SMGRObjectMapperThread(this.concurrentPidMap, this.personSearchStateSet, smgrDataQueue,
                tagetDataQueue, searchStateTracker, searchNotificationListener, applicationId, notificationAvailable,
                iViewSearchEnabled, searchCityFromRequest);
    }

    /**
     * This method is used to just start the directory object mapper tasks
     *
     * @param baseUrl
     * @param applicationId
     * @throws DirectoryException
     */
    public void transformOnlyLDAPData(URL baseUrl, String applicationId) throws DirectoryException {
        final List<Callable<? extends Object>> taskForLDAP =  transformLDAPData(baseUrl, applicationId);
        LOGGER.logBuilderInfo(new Object[] {"Starting task for mapping directory results to persons with base URL ", baseUrl});
        ThreadManager.getInstance().executeThreads(taskForLDAP);
    }

    /**
     * This method is used to just start the smgr object mapper task
     *
     * @param applicationId
     * @throws DirectoryException
     */
    public void transformOnlySMGRData(String applicationId, TopLevelCriteria topLevelCriteria) throws DirectoryException {
        final Callable<? extends Object> taskForSMGR =  transformSMGRData(applicationId, topLevelCriteria);
        LOGGER.info("Starting task for mapping smgr results to persons");
        ThreadManager.getInstance().executeThreads(Collections.singletonList(taskForSMGR));
    }

    /**
     * This method is used to read the persons from the target data queue
     *
     * @return the persons of the search
     */
    public List<Person> readDataFromResults() {
        @SuppressWarnings("unchecked")
        List<Person> listOfPersons = (List<Person>) tagetDataQueue.getListFromQueue();
        LOGGER.logBuilderFinest(new Object[] {"Persons returned from the search are ", listOfPersons});
        return listOfPersons;
    }

    /**
     * This method is used to read data from intermediate collections.
     *
     */
    public List<Person> readIntermidiatePersons() {
        // Groups persons by person ID, then by contact source. For each pair, only the first
        // person seen is kept.
        Map<Long, HashMap<String, Person>> personMap = new HashMap<>();
        List<Person> personList = new ArrayList<>();
        LOGGER.logBuilderFinest(new Object[] { "Reading the persons from person search state concurrent pid map is ",concurrentPidMap});
        // For example, ID 7 found in LDAP and in SMGR gives two entries, while ID 7 found twice in
        // LDAP gives one. HashMap iteration means the output order is not fixed.
        concurrentPidMap.values().forEach((personSearchState) -> {
            LOGGER.logBuilderFinest(new Object[] {"person search state get persons", personSearchState.getPersons()});
            for(Person person : personSearchState.getPersons()) {
                LOGGER.logBuilderFinest(new Object[] { "Source of the person ", person.getContactSrc()});
                personMap.computeIfAbsent(person.getPersonID(), personId -> new HashMap<>())
                        .computeIfAbsent(person.getContactSrc(), contactSrc -> person);
                LOGGER.logBuilderFinest(new Object[] {"Size of the inner map of persons before returning ", personMap.get(person.getPersonID()).size()});
            }
        });
        personMap.values().forEach(map -> {
            // Flattens the inner maps, so the list holds one person per (ID, source) pair.
            personList.addAll(map.values().stream().collect(Collectors.toList()));
        });
        LOGGER.logBuilderFinest(new Object[] {"Returning list ", personList});
        return personList;
    }

    /**
     * This method is used to set the notification listener
     *
     * @param notificationListener
     */
    public void setNotificationListener(SearchNotificationListener notificationListener) {
        this.searchNotificationListener = notificationListener;
    }

    /**
     * This method is used to create the mapper task for iView results
     *
     * @return the iView mapper task
     */
    private IViewObjectMapperThread createIViewMapper(final List<Person> persons) {
        LOGGER.fine("Creating task for mapping iView results to persons");
        return new IViewObjectMapperThread(this.concurrentPidMap, this.personSearchStateSet,
                this.searchNotificationListener, this.searchStateTracker, this.notificationAvailable, persons, this.iViewSearchEnabled);
    }

    /**
     * This method is used to map iView search results into persons
     *
     * @param searchId
     * @param persons
     */
    public void transformIViewContactSearch(String searchId, List<Person> persons) {
        // Runs a single task built from an already fetched list of iView persons. The task shares
        // the pid map and set with the other mappers.
        ThreadManager.getInstance().executeThreadsOnMap(searchId,
                Arrays.asList(createIViewMapper(persons)), true, true);
    }

    /**
     * @param iViewSearchEnabled the iViewSearchEnabled to set
     */
    public void setIViewSearchEnabled(boolean iViewSearchEnabled) {
        this.iViewSearchEnabled = iViewSearchEnabled;
    }
}
