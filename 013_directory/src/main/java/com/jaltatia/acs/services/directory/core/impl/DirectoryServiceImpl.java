/*
 * Answers directory contact searches by turning a request into a TopLevelCriteria, answering some
 * values from the AADSCache, searching LDAP, and then searching SMGR with criteria rebuilt from
 * the LDAP hits. An optional second LDAP pass is keyed by SMGR login names. The persons found are
 * merged into DirectoryContact objects, grouped by request correlation id, checked against each
 * criterion in strict mode, written back to the cache and filtered. DirectoryRequestProcessor
 * receives the shared LDAP queue list and SMGR queue, and ObjectMapper turns those same queues
 * into intermediate persons. The queues, the SearchStateTracker and the ObjectMapper are therefore
 * per-instance state reused by every call. iView searches go through IViewSearchService and report
 * to the same ObjectMapper.
 */
package com.jaltatia.acs.services.directory.core.impl;

import com.jaltatia.acs.cache.AADSCache;
import com.jaltatia.acs.cache.AADSCacheImpl;
import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.contacts.merge.core.MergeExecutor;
import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.ivew.service.IViewSearchService;
import com.jaltatia.acs.ivew.service.sync.IViewLuceneDao;
import com.jaltatia.acs.messages.DirectoryContact;
import com.jaltatia.acs.messages.DirectoryContacts;
import com.jaltatia.acs.services.directory.core.DirectoryService;
import com.jaltatia.acs.services.directory.core.utils.DirectoryUtils;
import com.jaltatia.acs.services.directory.mapper.ObjectMapper;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchCriteria;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchCriteriaName;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchRequest;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchResult;
import com.jaltatia.acs.utils.AADSUtils;
import com.jaltatia.acs.utils.StringUtil;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.ServiceUnavailableException;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.common.dto.ErrorInfo;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.directory.queue.impl.SearchResultDataQueue;
import com.jaltatia.cas.directory.search.DirectoryRequestProcessor;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.directory.utils.DirectoryConstants;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;
import com.jaltatia.cas.usersync.TopLevelCriteria;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.SerializationUtils;

/**
 * Encapsulates all the search logic of Directory module behind the
 * API exposed via {@link #search(SearchRequest)} method.
 *
 */
public class DirectoryServiceImpl implements DirectoryService {

    private final static Logger LOGGER = LoggerManager.getLogger(DirectoryServiceImpl.class.getName());

    /**
     * Message attached to every CEException with ERROR_CE_8001 that wraps a data store or
     * directory failure during search.
     */
    private static final String CAS_ERROR_MSG = "Error from CAS Directory Service";

    /**
     * Taken from StoresHolder in each constructor. It supplies the directory configuration used to
     * build LDAP criteria and the REST frontend scheme, host and port used for the base URL.
     */
    private final ConfigurationCache configCache;

    private final MergeExecutor mergeExecutor;

    /**
     * The same list instance is handed to the ObjectMapper at construction and to every
     * dirProcessor.search call. Clearing it therefore affects what both see.
     */
    private final List<DataQueue> dataQueueList = new ArrayList<>();

    /**
     * Queue for SMGR results, shared between dirProcessor and objectMapper in the same way as
     * dataQueueList.
     */
    private final DataQueue smgrDataQueue = new SearchResultDataQueue();

    /**
     * Declared before dirProcessor because field initializers run in textual order. The tracker is
     * therefore already built when it is passed to the DirectoryRequestProcessor below. iView
     * failures also record their ErrorInfo here.
     */
    private final SearchStateTracker searchStateTracker = new SearchStateTracker();

    private final ObjectMapper objectMapper;

    private final DirectoryRequestProcessor dirProcessor = new DirectoryRequestProcessor(searchStateTracker);

    private final IViewSearchService iViewSearchService;

    private final UserDAO userDao;

    /**
     * Stays null unless the four-argument constructor supplies a queue. The same queue is then
     * also given to the ObjectMapper.
     */
    private DataQueue dataQueueLocalContact = null;

    /**
     * Filled lazily by getBaseUrl. It stays null while the REST frontend data cannot be read or
     * forms no valid URL.
     */
    private URL baseUrl = null;

    /**
     * Fixed per instance by the initializer block below. It gates both the cache lookup in search
     * and the cache update in mapResponse.
     */
    private final boolean CACHE_ENABLE;


    static{
        // Runs once when the class loads, before any instance initializer. It copies the external
        // cache switch into the property read below, defaulting to "true" when the switch is
        // unset.
        System.setProperty("internal_cache_property", System.getProperty("com.jaltatia.acs.directory.cache.enable", "true"));
    }

    /**
     * Per-instance flag that the three-argument search stores and that search(SearchRequest) reads
     * later. It starts false, so a direct call to the one-argument search uses the cache whenever
     * CACHE_ENABLE is on.
     */
    private boolean otherThanEmailCriteria = false;

    /**
     * Passed as maxResultCount to the first LDAP/SMGR dip. The second dip passes a literal 0
     * instead.
     */
    private static final int MAX_RESULT_FETCH_COUNT = 0;
    /**
     * System property key. A value of "false" (any case) adds SMGR login, XMPP and SMTP net ID
     * criteria for SMGR. A value of "true" skips SMGR when LDAP finds nothing.
     */
    private static final String RESTRICTED_CONTACT_SEARCH = "RESTRICTED_CONTACT_SEARCH";


        {
        // Boolean.getBoolean is true only when the property equals "true" ignoring case. Because
        // the static block defaulted it, caching is on unless the switch is set to something else.
        CACHE_ENABLE = Boolean.getBoolean("internal_cache_property");

    }

    /**
     * Builds the service without a local-contact queue, so the ObjectMapper gets null in that
     * slot.
     */
    public DirectoryServiceImpl(MergeExecutor mergeExecutor, IViewSearchService iViewSearchService, UserDAO userDAO) {
        this.userDao = userDAO;

        LOGGER.logBuilderFinest("Calling directory service impl and then object mapper with local data queue as null in last "
                + " parameter ...");
        this.iViewSearchService = iViewSearchService;
        // configCache must be assigned before getBaseUrl runs, because getBaseUrl reads the REST
        // frontend settings from it.
        configCache = StoresHolder.getConfigurationCache();
        this.mergeExecutor = mergeExecutor;
        // Tries to resolve the URL eagerly. A failure here leaves baseUrl null, and searchLDAP
        // retries through getBaseUrl on every call.
        baseUrl = getBaseUrl();
        objectMapper = new ObjectMapper(dataQueueList, searchStateTracker, smgrDataQueue, null, false);
    }

    /**
     * Same as the three-argument constructor, but also keeps a queue for local-contact search.
     * dataQueue must be non-null because its toString is logged below.
     */
    public DirectoryServiceImpl(MergeExecutor mergeExecutor, IViewSearchService iViewSearchService,
            DataQueue dataQueue, UserDAO userDAO) {
        this.userDao = userDAO;

        LOGGER.logBuilderFinest("Calling directory service impl and then object mapper with local data queue filling .. ",
                dataQueue);
        this.iViewSearchService = iViewSearchService;
        configCache = StoresHolder.getConfigurationCache();
        this.mergeExecutor = mergeExecutor;
        baseUrl = getBaseUrl();
        this.dataQueueLocalContact = dataQueue;
        LOGGER.logBuilderFine("Directory service impl data queue for local search", dataQueueLocalContact.toString());
        objectMapper = new ObjectMapper(dataQueueList, searchStateTracker, smgrDataQueue, dataQueue, false);
    }

    public DataQueue getDataQueueLocalContact() {
        return this.dataQueueLocalContact;
    }


    public SearchStateTracker getSearchStateTracker() {
        return searchStateTracker;
    }

    private synchronized URL getBaseUrl() {
        if (baseUrl == null) {
            String urlScheme = null;
            String urlHost = null;
            int urlPort = 0;
            try {
                urlScheme = configCache.getRestFrontendScheme();
                urlHost = configCache.getRestFrontendHost();
                urlPort = configCache.getRestFrontendPort();

                baseUrl = new URL(urlScheme, urlHost, urlPort, "");
            } catch (MalformedURLException e) {
                LOGGER.logBuilderError("Unable to build the REST base URL using the REST Front Host data: scheme=",
                        urlScheme, ", host=", urlHost, ", port=", urlPort);
            } catch (CommonDataStoreException e) {
                LOGGER.fine("Exception loading REST Front Host data from data store. Will retry on the next get: ", e);
            }
        }
        return baseUrl;
    }

    /**
     * Applies the request filter to the contact list of every DirectoryContacts group in place. A
     * null result or a null result list is left alone.
     */
    private void filter(SearchResult searchResult, List<String> filter) {
        LOGGER.logBuilderFine("Filtering the Directory Contacts based on the filters : ", filter);
        if (searchResult != null && searchResult.getSearchResult() != null) {
            List<DirectoryContacts> dirContactsList = searchResult.getSearchResult();

            for (DirectoryContacts dcs : dirContactsList) {
                DirectoryUtils.filter(dcs.getContacts(), filter);
            }
        }
    }

    /**
     * Handles a request whose invalid correlation ids the caller has already found. Example:
     * criteria with ids A, B, C and errorValues [b] gives a search on A and C. The result then
     * gets an extra DirectoryContacts for "b" carrying the error text.
     */
    @Override
    public SearchResult search(SearchRequest searchRequest, List<String> errorValues, boolean otherThanEmailCriteria) throws CEException {
        // Stored on the instance so that search(SearchRequest) and mapResponse can decide whether
        // to use the cache.
        this.otherThanEmailCriteria = otherThanEmailCriteria;
        List<SearchCriteria> searchCriteriaList = searchRequest.getSearchCriteria();

        // For each error id, only the first criterion whose correlation id matches ignoring case
        // is removed. The break is needed because the removal shifts later indexes and the loop
        // bound was taken before it.
        for (String correleationID : errorValues) {
            int searchCriteriaListSize = searchCriteriaList.size();
            for (int counter = 0; counter < searchCriteriaListSize; counter++) {
                if (correleationID.equalsIgnoreCase(searchCriteriaList.get(counter).getCorrelationId())) {
                    LOGGER.logBuilderFiner("Invalid corrleation id removing ", correleationID);
                    searchCriteriaList.remove(counter);
                    break;
                }
            }
        }

        // If every criterion was removed, no search runs and this empty result only collects the
        // error entries below.
        SearchResult searchResult = new SearchResult();
        if (!searchRequest.getSearchCriteria().isEmpty()) {
            LOGGER.logBuilderFine("Going to search with this search request ", searchRequest);
            searchResult = search(searchRequest);
        }

        // Every error id gets its own entry, whether or not a criterion with that id was found and
        // removed above.
        for (String errorValueCorreleationID : errorValues) {
            LOGGER.logBuilderFine("Adding this error correalation id  : ", errorValueCorreleationID);
            DirectoryContacts directoryContacts = new DirectoryContacts(errorValueCorreleationID,
                    "Given input criteria for this correlation id is incorrect");
            LOGGER.logBuilderFine("Adding this error correalation id values : ", directoryContacts);
                searchResult.getSearchResult().add(directoryContacts);
        }
        return searchResult;
    }

    /**
     * Main search path. The request becomes LDAP criteria, cached values are taken out, LDAP and
     * SMGR run for the rest, and the merged contacts plus cached contacts are grouped per
     * correlation id and filtered. Example: values a@x and b@x with a@x cached leaves only b@x in
     * the criteria. b@x is searched, and the cached contact for a@x is appended before mapping.
     */
    @Override
    public SearchResult search(SearchRequest searchRequest) throws CEException {
        LOGGER.logBuilderFine("Start: search in drectory service for request ", searchRequest);
        SearchResult result = null;

        try {

            // Filled by convertRequestForLDAP with the raw criterion values. It is later reduced
            // to the values still unanswered for the double dip.
            Set<String> inputCriteriaValues = new HashSet<>();

            LOGGER.finest("Going for first dip in ldap");
            // Also filled by convertRequestForLDAP. It is the lookup map handed to the cache.
            Map<String, String> criteriaForCache = new HashMap<>();
            TopLevelCriteria topLevelCriteria = DirectoryUtils.convertRequestForLDAP(searchRequest, configCache.getDirectoryConfig(), inputCriteriaValues, criteriaForCache);

            LOGGER.logBuilderFinest("TopLevel Criteria created ", topLevelCriteria);
            // Starts as an empty immutable map, so when caching is skipped the keySet and values
            // calls below see nothing.
            Map<String, DirectoryContact> resultMapFromCache = Collections.emptyMap();
            List<DirectoryContact> mergedContacts = new ArrayList<>();

            LOGGER.logBuilderFinest("Is cache enable?  ", CACHE_ENABLE);

            // The cache is consulted only when caching is enabled and the last stored flag says
            // the request has only email-type criteria.
            if(CACHE_ENABLE && !otherThanEmailCriteria) {
                resultMapFromCache = getFromCache(criteriaForCache);
                LOGGER.logBuilderFine("Read from  cache data size :", resultMapFromCache.keySet().size());
                // Drop the criteria already answered from the cache
                filterTopLevelCriteria(resultMapFromCache.keySet(), topLevelCriteria);
                // Values answered by the cache no longer count as inputs, so the double dip does
                // not search for them again.
                inputCriteriaValues.removeAll(resultMapFromCache.keySet());
            }

            // on the basis of top level criteria we need to decide to search in ldap
            if (!topLevelCriteria.getOrCriteriaList().isEmpty()) {
                // Runs with doubleDip true, so unresolved input values may trigger the
                // SMGR-login-name second pass. Wildcard requests run non-strict.
                List<Person> personList = searchLDAPAndSMGR(determineStrictSearch(searchRequest),
                        topLevelCriteria, inputCriteriaValues, true, null);
                mergedContacts = mergeResults(personList);
            }

            // Cached contacts are added after merging, so they are not passed through the merge
            // executor.
            mergedContacts.addAll(resultMapFromCache.values());
            // The cache keys are passed along so that mapResponse does not write contacts that
            // came from the cache back into it.
            result = mapResponse(mergedContacts, searchRequest, resultMapFromCache.keySet());
            filter(result, searchRequest.getFilter());
        } catch (CommonDataStoreException | DirectoryException e) {
            throw new CEException(Error_CE.ERROR_CE_8001, CAS_ERROR_MSG, e);
        }
        LOGGER.logBuilderFine("End: search - multiuser", result);
        return result;
    }

    /**
     * Entry point for callers that have only a TopLevelCriteria. The input values are derived from
     * it, with validation, before delegating.
     */
    @Override
    public List<Person> searchLDAPAndSMGR(boolean strichMatch, TopLevelCriteria topLevelCriteria, boolean doubleDip, String userEmail) throws CEException, DirectoryException, CommonDataStoreException {
        Set<String> inputCriteriaValues = getInputCriteriaValues(topLevelCriteria);
        return searchLDAPAndSMGR(strichMatch, topLevelCriteria, inputCriteriaValues, doubleDip, userEmail);
    }

    /**
     * Collects the attribute values of all OR criteria into a set, so repeated values collapse to
     * one. It throws ERROR_CE_2000004 for a null criteria object, an empty list, or any criterion
     * with a blank attribute name.
     */
    @Override
    public Set<String> getInputCriteriaValues(TopLevelCriteria topLevelCriteria) throws CEException, DirectoryException, CommonDataStoreException {
        if (topLevelCriteria == null) {
            throw new CEException(Error_CE.ERROR_CE_2000004, "Search criteria cannot be null ");
        }

        List<com.jaltatia.cas.usersync.SearchCriteria> searchCriteriaList = topLevelCriteria.getOrCriteriaList();

        if (CommonUtils.isCollectionNullOrEmpty(searchCriteriaList)) {
            throw new CEException(Error_CE.ERROR_CE_2000004, "Search criteria cannot be null ");
        }
        Set<String> inputCriteriaValues = new HashSet<>();
        for (com.jaltatia.cas.usersync.SearchCriteria searchCriteria : searchCriteriaList) {
            /*Validating the SearchCriteria Elements entered by the user*/
            if (CommonUtils.isStringNullOrEmpty(searchCriteria.getAttributeName())) {
                throw new CEException(Error_CE.ERROR_CE_2000004, "Search attribute name  cannot be null ");
            }
            inputCriteriaValues.add(searchCriteria.getAttributeValue());
        }
        return inputCriteriaValues;
    }

    /**
     * First dip: LDAP and SMGR through the twelve-argument overload, which also trims
     * inputCriteriaValues to the values LDAP did not return. Second dip: SMGR persons whose net
     * IDs contain such a leftover value are searched again in LDAP by their SMGR login name, and
     * those results are appended.
     */
    public List<Person> searchLDAPAndSMGR(boolean strictMatch, TopLevelCriteria topLevelCriteria, Set<String> inputCriteriaValues, boolean doubleDip, String userEmail) throws CEException, DirectoryException, CommonDataStoreException {


        // First dip with no search id, strict flag from the caller, SMGR searched afterwards
        // rather than in parallel, waiting for completion, and no listener.
        List<Person> personList = searchLDAPAndSMGR(topLevelCriteria, null, strictMatch, false, "AMM",
                true, null, MAX_RESULT_FETCH_COUNT, false, userEmail, inputCriteriaValues, doubleDip);

        LOGGER.logBuilderFine("Search in SMGR finished  :" , personList.size());

        if(doubleDip) {
            List<Person> secondDipPersons = Collections.emptyList();
            // The set was already reduced by the first dip, so an empty set here means LDAP
            // returned every input value and no second dip is needed.
            if (!inputCriteriaValues.isEmpty()) {
                LOGGER.finest("Going for second dip in ldap");
                //clearing intermidiate persons
                dataQueueList.clear();
                // Matches leftover input values against the net IDs of the first-dip persons and
                // keeps their SMGR login names.
                Set<String> secondDipLoginNames = findPersonsForSecondDip(inputCriteriaValues, personList);

                TopLevelCriteria topLevelCriteriaSecondDip = new TopLevelCriteria();
                buildCriteria(topLevelCriteriaSecondDip, secondDipLoginNames, "SMGRLoginname");
                // Second dip is always strict, not parallel, and waits for completion. Its
                // maxResultCount is 0 and it has no listener or search id.
                secondDipPersons = searchLDAP(topLevelCriteriaSecondDip, null, true, false, "AMM", true, null, 0, false, false, false, userEmail);
            }

            // The second-dip persons are appended to the first-dip list, so the caller merges both
            // together.
            if (!CommonUtils.isCollectionNullOrEmpty(secondDipPersons)) {
                personList.addAll(secondDipPersons);
            }
        }
        LOGGER.logBuilderFine("Received final contact list from ldap and smgr  :" , personList.size());
        return personList;
    }


    /**
     * Runs LDAP first, then builds SMGR criteria from what LDAP returned. Example with doubleDip:
     * inputs {a, b} and LDAP returns a person with email a. The criteria are cleared and replaced
     * with EmailAddressGroup=a, a is dropped from the inputs, EmailAddressGroup=b is added, and
     * SMGR is searched for a and b. The inputCriteriaValues set passed in is modified in place.
     */
    @Override
    public List<Person> searchLDAPAndSMGR(TopLevelCriteria topLevelCriteria,
                                          String searchId, boolean strictSearch,
            /*parallel operations so we we need this flag*/ boolean searchSMGRParallely,
                                          String applicationID,
            /*whether to wait until the whole search is complete*/ boolean waitForCompletion,
                                          SearchNotificationListener searchNotificationListener,
                                          int maxResultCount, boolean enhancedSearch,
                                          String userEmail, Set<String> inputCriteriaValues, boolean doubleDip) throws CommonDataStoreException, CEException, DirectoryException {
        // LDAP only: agentSearch and searchEndpointExtensions are both false here.
        List<Person> dirContacts = searchLDAP(topLevelCriteria, searchId, strictSearch, searchSMGRParallely,
                applicationID, waitForCompletion, searchNotificationListener, maxResultCount, enhancedSearch, false, false, userEmail);

        SystemPropertyDAOImpl systemPropertyDao = StoresHolder.getSystemPropertyDAO();
        // Read on every call. Any value other than "true" or "false" (ignoring case), including
        // null, enables neither branch below.
        String restrictedLdapSearch = systemPropertyDao.getSpecificParameterValue(RESTRICTED_CONTACT_SEARCH);
        LOGGER.logBuilderFine("No. of directory contacts found searching MultipleLdap : ", dirContacts.size());
        // The original request criteria are kept only when LDAP found nothing. Otherwise they are
        // replaced by criteria derived from the LDAP persons.
        if (!CommonUtils.isCollectionNullOrEmpty(dirContacts)) {
            topLevelCriteria.getOrCriteriaList().clear();
        }
        // Holds every value turned into a criterion, not only emails, so the double dip treats all
        // of them as already found.
        Set<String> ldapReturnedEmails = new HashSet<>();
        dirContacts.stream().forEach(person -> {
            String email = person.getEmail();
            if(email != null) {
                com.jaltatia.cas.usersync.SearchCriteria searchCriteria = new com.jaltatia.cas.usersync.SearchCriteria("EmailAddressGroup", email);
                ldapReturnedEmails.add(email);
                topLevelCriteria.addOrCriteriaList(searchCriteria);
                LOGGER.logBuilderFine("Created criteria for  email:", searchCriteria);
            }
            // Only in unrestricted mode are login names, XMPP handles and SMTP net IDs also turned
            // into SMGR criteria.
            if(restrictedLdapSearch != null && restrictedLdapSearch.equalsIgnoreCase("false")) {
                String loginName = person.getSmgrLoginName();
                if(loginName != null) {
                    com.jaltatia.cas.usersync.SearchCriteria searchCriteria = new com.jaltatia.cas.usersync.SearchCriteria("SMGRLoginname", loginName);
                    ldapReturnedEmails.add(loginName);
                    topLevelCriteria.addOrCriteriaList(searchCriteria);
                    LOGGER.logBuilderFine("Created criteria for  smgr login name :", searchCriteria);
                }
                String imHandle = person.getNetIDByCategory(DirectoryConstants.NETID_CAT_XMPP);
                if(imHandle != null) {
                    com.jaltatia.cas.usersync.SearchCriteria searchCriteria = new com.jaltatia.cas.usersync.SearchCriteria("IMAddressGroup", imHandle);
                    ldapReturnedEmails.add(imHandle);
                    topLevelCriteria.addOrCriteriaList(searchCriteria);
                    LOGGER.logBuilderFine("Created criteria for  IMHandle:", searchCriteria);
                }
                String email1 = person.getNetIDByCategory(DirectoryConstants.NETID_CAT_SMTP);
                if(email1 != null) {
                    com.jaltatia.cas.usersync.SearchCriteria searchCriteria = new com.jaltatia.cas.usersync.SearchCriteria("EmailAddressGroup", email1);
                    ldapReturnedEmails.add(email1);
                    topLevelCriteria.addOrCriteriaList(searchCriteria);
                    LOGGER.logBuilderFine("Created criteria for  Email-1:", searchCriteria);
                }
            }

        });

        // Unresolved input values are added as EmailAddressGroup criteria whatever their original
        // attribute was.
        if(doubleDip) {

            // Keep only the input values that LDAP did not return
            inputCriteriaValues.removeAll(ldapReturnedEmails);
            LOGGER.logBuilderFinest("Criterias which needs to be used for double dip  ", inputCriteriaValues);
            buildCriteria(topLevelCriteria, inputCriteriaValues, "EmailAddressGroup");
            LOGGER.logBuilderFine("Input criteria values which are not present on ldap", inputCriteriaValues);
        }
        //if no results found and restricted search is on, the criteria is cleared
        if (restrictedLdapSearch != null && restrictedLdapSearch.equalsIgnoreCase("true") && CommonUtils.isCollectionNullOrEmpty(dirContacts)) {
            topLevelCriteria.getOrCriteriaList().clear();
        }

        //if after all this kind of clean up , criteria is still not empty , then we need to go for smgr
        if(!topLevelCriteria.isEmpty()) {
            // SMGR is searched only when AURA is not decoupled. Otherwise only the LDAP
            // intermediates are returned.
            if (!AADSUtils.isAuraDecoupled()) {
                LOGGER.logBuilderFine("Going to search in SMGR with criteria", topLevelCriteria);
                // The same smgrDataQueue is then read by objectMapper.transformOnlySMGRData, so
                // these two calls must stay in this order.
                dirProcessor.searchInSmgr(topLevelCriteria, smgrDataQueue, true, "AMM");
                objectMapper.transformOnlySMGRData("AMM", topLevelCriteria);
            } else {
                LOGGER.logBuilderFine("AURA is decoupled so not searching in SMGR");
            }
        }
        else{
            LOGGER.logBuilderFine("SMGR criteria is empty so not searching in SMGR :");
        }

        //returning it result from intermediates persons , this is similar to searchLDAP mthod
        return objectMapper.readIntermidiatePersons();
    }

    /**
     * Removes every OR criterion whose attribute value is in the given set, whatever its attribute
     * name, using exact set lookup. The matches are collected first and removed afterwards,
     * because removing from the list inside its for-each loop would throw
     * ConcurrentModificationException.
     */
    private void filterTopLevelCriteria(Set<String> criteria, TopLevelCriteria topLevelCriteria) {
        List<com.jaltatia.cas.usersync.SearchCriteria> listOfCriteria = topLevelCriteria.getOrCriteriaList();

        List<com.jaltatia.cas.usersync.SearchCriteria> removableSearchObjects = new ArrayList<com.jaltatia.cas.usersync.SearchCriteria>();
        for(com.jaltatia.cas.usersync.SearchCriteria searchCriteria : listOfCriteria){
            if(criteria.contains(searchCriteria.getAttributeValue())){
                removableSearchObjects.add(searchCriteria);
            }
        }

        listOfCriteria.removeAll(removableSearchObjects);
        LOGGER.logBuilderFine("Remaining criterias which will go to processing , size is  :", listOfCriteria.size());
    }

    /**
     * Appends one OR criterion per value, all with the same attribute name. An empty set adds
     * nothing, and the order follows the set's iteration.
     */
    private void buildCriteria(TopLevelCriteria topLevelCriteria, Set<String> attributeValues, String attributeName) {
        attributeValues.stream().forEach(value -> {
            com.jaltatia.cas.usersync.SearchCriteria searchCriteria = new com.jaltatia.cas.usersync.SearchCriteria(attributeName, value);
            topLevelCriteria.addOrCriteriaList(searchCriteria);
            LOGGER.logBuilderFine("Created criteria:", searchCriteria);
        });
    }

    /**
     * A person is selected when any leftover input value appears among its net ID values. Its SMGR
     * login name is then collected, and duplicates collapse in the set.
     */
    private Set<String> findPersonsForSecondDip(Set<String> inputCriteriaValues, List<Person> personsFromSMGR) {

        Set<String> criteriaValues = new HashSet<>();

        personsFromSMGR.stream().forEach(person -> {
            if(inputCriteriaValues.stream().anyMatch(s -> (person.getNetIDValues().contains(s)))){
                criteriaValues.add(person.getSmgrLoginName());
            }
        });
        return criteriaValues;
    }

    /**
     * Hands the raw persons to the merge executor, which turns them into DirectoryContact objects.
     */
    private List<DirectoryContact> mergeResults(List<Person> personList) throws CEException {
        LOGGER.logBuilderFinest("No. of persons to be merged ", personList.size());
        return mergeExecutor.executeMerge(personList);
    }


    /**
     * Only an isWildCard value of "true" in any case makes the search non-strict. A null or any
     * other value counts as strict.
     */
    private boolean determineStrictSearch(SearchRequest searchRequest) {

        //A wildcard search is not a strict search
        if ("true".equalsIgnoreCase(searchRequest.getIsWildCard())) {
            return false;
        }

        return true;
    }

    /**
     * For each request criterion, splits its keys into AND values (single recognised names) and OR
     * values (keys parsed as several names sharing one value). Every matching contact is then
     * grouped under the criterion's correlation id. Criteria with no matching contact get no
     * entry, and criteria sharing a correlation id share one group. Groups come out in HashMap
     * order.
     */
    private SearchResult mapResponse(List<DirectoryContact> dirContacts,
                                     SearchRequest searchRequest,
                                     Set<String> dataFromCache) {
        LOGGER.logBuilderFiner("Start: mapResponse: dirContacts.size-", (dirContacts != null ? dirContacts.size() : 0));
        SearchResult result = new SearchResult();

        boolean isStrictSearch = determineStrictSearch(searchRequest);

        Map<String, DirectoryContacts> resultMap = new HashMap<>();

        for (SearchCriteria sc : searchRequest.getSearchCriteria()) {
            Map<SearchCriteriaName, String> andValues = new HashMap<>();
            Map<SearchCriteriaName, String> orValues = new HashMap<>();

            for (String scNameStr : sc.getCriteria().keySet()) {
                // A key that lookup recognises as one name must match exactly (AND). A key it does
                // not recognise is parsed as a list of names, any of which may match (OR).
                SearchCriteriaName scName = SearchCriteriaName.lookup(scNameStr.trim());
                if (scName != null) {
                    andValues.put(scName, sc.getCriteria().get(scNameStr));
                } else {
                    Map<SearchCriteriaName, String> parsedSCNames =
                            DirectoryUtils.parseMultipleSearchCriteriaNames(scNameStr);

                    for (Map.Entry<SearchCriteriaName, String> e : parsedSCNames.entrySet()) {
                        orValues.put(e.getKey(), sc.getCriteria().get(scNameStr));
                    }
                }
            }

            // In non-strict mode every contact matches every criterion, so each group holds all
            // contacts.
            for (DirectoryContact dc : dirContacts) {
                if (matchesCriteriaValues(dc, andValues, orValues, isStrictSearch)) {
                    // The cache is updated only when the group is first created, so just the first
                    // matching contact per correlation id is cached.
                    if (resultMap.get(sc.getCorrelationId()) == null) {
                        resultMap.put(sc.getCorrelationId(),
                                new DirectoryContacts(sc.getCorrelationId(), new ArrayList<>()));

                        // Cache update
                        if(CACHE_ENABLE && !otherThanEmailCriteria) {
                            AADSCache aadsCache = AADSCacheImpl.getInstance();

                            // Receives the criterion key that matched. Its value is used as the
                            // cache key.
                            List<String> singleObjectListForAttr = new ArrayList<>();
                            // The checks are tried in the order email, IM handle, UID, so a key
                            // that contains several of these names is treated as email.
                            if (doesCriteriaContainRelvantAttribute(sc.getCriteria(), SearchCriteriaName.EMAILADDRESS.name(), singleObjectListForAttr)) {
                                String value = sc.getCriteria().get(singleObjectListForAttr.get(0));

                                LOGGER.logBuilderInfo("The criteria which matches", value);

                                if (!dataFromCache.contains(value)) {
                                    // A deep copy through Java serialization, so later changes to
                                    // the returned contact, such as the filter in search, do not
                                    // reach the cached copy.
                                    DirectoryContact newDirectoryContact = (DirectoryContact) SerializationUtils.clone(dc);
                                    // Email and IM lookups share one entry: the same clone is
                                    // stored under both IMAddressGroup and EmailAddressGroup for
                                    // this value.
                                    aadsCache.addToCache(value, "IMAddressGroup", newDirectoryContact);
                                    aadsCache.addToCache(value, "EmailAddressGroup", newDirectoryContact);
                                    LOGGER.logBuilderFinest("Adding it to cache ", newDirectoryContact);
                                }

                            } else if (doesCriteriaContainRelvantAttribute(sc.getCriteria(), SearchCriteriaName.IMHANDLE.name(), singleObjectListForAttr)) {
                                String value = sc.getCriteria().get(singleObjectListForAttr.get(0));

                                LOGGER.logBuilderInfo("The criteria which matches", value);
                                if (!dataFromCache.contains(value)) {
                                    DirectoryContact newDirectoryContact = (DirectoryContact) SerializationUtils.clone(dc);
                                    aadsCache.addToCache(value, "IMAddressGroup", newDirectoryContact);
                                    aadsCache.addToCache(value, "EmailAddressGroup", newDirectoryContact);
                                    LOGGER.logBuilderFinest("Adding it to cache ", newDirectoryContact);
                                }

                            } else if (doesCriteriaContainRelvantAttribute(sc.getCriteria(), SearchCriteriaName.UID.name(), singleObjectListForAttr)) {
                                String value = sc.getCriteria().get(singleObjectListForAttr.get(0));

                                LOGGER.logBuilderInfo("The criteria which matches", value);

                                if (!dataFromCache.contains(value)) {
                                    DirectoryContact newDirectoryContact = (DirectoryContact) SerializationUtils.clone(dc);
                                    // UID matches are cached only under the UID group.
                                    aadsCache.addToCache(value, "UID", newDirectoryContact);
                                    LOGGER.logBuilderFinest("Adding it to cache ", newDirectoryContact);
                                }
                            }
                        }
                    }
                    // Runs for every matching contact, not only the first, so one contact can
                    // appear under several correlation ids.
                    resultMap.get(sc.getCorrelationId()).getContacts().add(dc);
                }
            }
        }

        result.getSearchResult().addAll(resultMap.values());
        LOGGER.finer("End: mapResponse");
        return result;
    }

    /**
     * Checks whether a criteria key contains the given attribute name (case-insensitive);
     * the first matching key is added to singleObjectListForAttr.
     */
    private boolean doesCriteriaContainRelvantAttribute(Map<String, String> map, String attributeName,
                                                        List<String> singleObjectListForAttr) {

        // Iteration follows the map's key order, so with several qualifying keys which one is
        // picked depends on that order. The substring test means a key such as
        // "emailAddress,imHandle" counts as an email key.
        for (String entry : map.keySet()) {
            LOGGER.logBuilderFinest("entry present ", entry);
            LOGGER.logBuilderFinest("entry to check ", attributeName);

            if (entry.toLowerCase().contains(attributeName.toLowerCase())) {
                singleObjectListForAttr.add(entry);
                return true;
            }
        }
        return false;
    }

    /**
     * A strict match needs both the AND and the OR check to pass. Non-strict searches accept every
     * contact without looking at it.
     */
    private boolean matchesCriteriaValues(DirectoryContact dc, Map<SearchCriteriaName, String> andValues,
                                          Map<SearchCriteriaName, String> orValues, boolean isStrictSearch) {
        if (!isStrictSearch) {
            return true;
        }

        boolean andMatch = matchesANDCriteriaValues(dc, andValues);
        boolean orMatch = matchesORCriteriaValues(dc, orValues);

        boolean match = andMatch && orMatch;

        LOGGER.logBuilderFiner("End: matchesCriteriaValues:: ",
                "andMatch: ", andMatch,
                ", orMatch: ", orMatch, " ==> match: ", match);

        return match;
    }

    /**
     * Every AND value present must match, and an empty map matches everything. Names and UID
     * compare ignoring case. Email is accepted if it appears in the contact's delimited email
     * string or URLs, or else among its handles.
     */
    private boolean matchesANDCriteriaValues(DirectoryContact dc, Map<SearchCriteriaName, String> andValues) {
        if (andValues.get(SearchCriteriaName.EMAILADDRESS) != null) {
            if (!StringUtil.isStringPartOfDeliminatedStringOrDeliminatedUrls(
                    andValues.get(SearchCriteriaName.EMAILADDRESS),
                    dc.getEmailAddress(), false)) {
                if (!dc.containsHandleValue(andValues.get(SearchCriteriaName.EMAILADDRESS))) {
                    return false;
                }
            }
        }

        if (andValues.get(SearchCriteriaName.FIRSTNAME) != null) {
            if (!andValues.get(SearchCriteriaName.FIRSTNAME).equalsIgnoreCase(dc.getGivenName())) {
                return false;
            }
        }

        if (andValues.get(SearchCriteriaName.LASTNAME) != null) {
            if (!andValues.get(SearchCriteriaName.LASTNAME).equalsIgnoreCase(dc.getSurName())) {
                return false;
            }
        }

        if (andValues.get(SearchCriteriaName.NATIVEGIVENNAME) != null) {
            if (!andValues.get(SearchCriteriaName.NATIVEGIVENNAME).equalsIgnoreCase(dc.getNativeGivenName())) {
                return false;
            }
        }

        if (andValues.get(SearchCriteriaName.NATIVESURNAME) != null) {
            if (!andValues.get(SearchCriteriaName.NATIVESURNAME).equalsIgnoreCase(dc.getNativeSurName())) {
                return false;
            }
        }
        if (andValues.get(SearchCriteriaName.PHONENUMBER) != null) {
            if (!dc.isOneOfThePhoneNumbers(andValues.get(SearchCriteriaName.PHONENUMBER))) {
                return false;
            }
        }

        if (andValues.get(SearchCriteriaName.IMHANDLE) != null) {
            if (!dc.containsHandleValue(andValues.get(SearchCriteriaName.IMHANDLE))) {
                return false;
            }
        }
        if (andValues.get(SearchCriteriaName.UID) != null) {
            if (!andValues.get(SearchCriteriaName.UID).equalsIgnoreCase(dc.getUID())) {
                return false;
            }
        }

        return true;
    }

    /**
     * An empty OR map matches. Otherwise the first OR value that matches returns true, and false
     * is returned only after every check fails. Unlike the AND check, email is compared by plain
     * case-insensitive equality before falling back to handles.
     */
    private boolean matchesORCriteriaValues(DirectoryContact dc, Map<SearchCriteriaName, String> orValues) {
        if (orValues.isEmpty()) {
            return true;
        }
        if (orValues.get(SearchCriteriaName.EMAILADDRESS) != null) {
            if (orValues.get(SearchCriteriaName.EMAILADDRESS).equalsIgnoreCase(dc.getEmailAddress()))
                return true;
            else {
                if (dc.containsHandleValue(orValues.get(SearchCriteriaName.EMAILADDRESS))) {
                    return true;
                }
            }
        }

        if (orValues.get(SearchCriteriaName.FIRSTNAME) != null) {
            if (orValues.get(SearchCriteriaName.FIRSTNAME).equalsIgnoreCase(dc.getGivenName())) {
                return true;
            }
        }

        if (orValues.get(SearchCriteriaName.LASTNAME) != null) {
            if (orValues.get(SearchCriteriaName.LASTNAME).equalsIgnoreCase(dc.getSurName())) {
                return true;
            }
        }

        if (orValues.get(SearchCriteriaName.NATIVEGIVENNAME) != null) {
            if (orValues.get(SearchCriteriaName.NATIVEGIVENNAME).equalsIgnoreCase(dc.getNativeGivenName())) {
                return true;
            }
        }


        if (orValues.get(SearchCriteriaName.NATIVESURNAME) != null) {
            if (orValues.get(SearchCriteriaName.NATIVESURNAME).equalsIgnoreCase(dc.getNativeSurName())) {
                return true;
            }
        }

        // Unlike the name checks, the phone and IM checks run even when no value was given for
        // them. The outcome with a null value therefore depends on DirectoryContact.
        if (dc.isOneOfThePhoneNumbers(orValues.get(SearchCriteriaName.PHONENUMBER))) {
            return true;
        }
        if (dc.containsHandleValue(orValues.get(SearchCriteriaName.IMHANDLE))) {
            return true;
        }

        if (orValues.get(SearchCriteriaName.UID) != null) {
            if (orValues.get(SearchCriteriaName.UID).equalsIgnoreCase(dc.getUID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the LDAP and SMGR queues through dirProcessor, then lets objectMapper transform them
     * and returns its intermediate persons. The transform reads the queues the search filled, so
     * the two steps must stay in this order.
     */
    @Override
    public List<Person> searchLDAP(TopLevelCriteria topLevelCriteria, String searchId, boolean strictSearch,
                                   /*parallel operations so we we need this flag*/ boolean searchSMGRParallely,
                                   String applicationID,
                /*whether to wait until the whole search is complete*/ boolean waitForCompletion,
                                   SearchNotificationListener searchNotificationListener,
                                   int maxResultCount, boolean enhancedSearch,
                                   boolean agentSearch, boolean searchEndpointExtensions, String userEmail) throws CommonDataStoreException, DirectoryException, CEException {
        LOGGER.logBuilderInfo("Is it searching for searching for exact match for criteria ? ",
                topLevelCriteria,
                " strict search ", strictSearch,
                " searching smgr paralley ", searchSMGRParallely,
                " maxResultCount ", maxResultCount,
                " enhancedSearch ", enhancedSearch,
                " agentSearch ", agentSearch,
                " searchEndpointExtensions ", searchEndpointExtensions);
        try {
            dirProcessor.search(topLevelCriteria, searchId, strictSearch, dataQueueList, smgrDataQueue,
                    searchSMGRParallely, applicationID, waitForCompletion, maxResultCount, enhancedSearch, agentSearch, searchEndpointExtensions, userEmail);
        } catch(ServiceUnavailableException e) {
            // An unavailable directory service is reported as ERROR_CE_4007 with the original
            // message only.
            throw new CEException(Error_CE.ERROR_CE_4007, e.getMessage());
        }

        LOGGER.logBuilderFinest("Directory processor completed.");
        // Set before any transform so that transform notifications go to this call's listener. A
        // null listener replaces a previous one.
        objectMapper.setNotificationListener(searchNotificationListener);
        if (searchSMGRParallely) {
            LOGGER.finest("transforming LDAP and SMGR data");
            // The base URL may still be null here if the REST frontend data cannot be loaded.
            objectMapper.transformSMGRAndLDAP(getBaseUrl(), applicationID, searchId, topLevelCriteria, agentSearch, searchEndpointExtensions);
        } else {
            LOGGER.finest("transforming  LDAP data only ");
            objectMapper.transformOnlyLDAPData(getBaseUrl(), applicationID);
        }
        LOGGER.finest("Returning the intermediate persons ");
        return objectMapper.readIntermidiatePersons();
    }

    /**
     * Convenience overload that always searches SMGR in parallel, with no application id and no
     * agent or endpoint-extension search.
     */
    @Override
    public List<Person> searchLDAP(TopLevelCriteria topLevelCriteria, String searchId,
                                   boolean strictSearch,
                /*whether to wait until the whole search is complete*/ boolean waitForCompletion,
                                   SearchNotificationListener searchNotificationLister,
                                   int maxResultCount, boolean enhancedSearch, String userEmail) throws CommonDataStoreException, DirectoryException, CEException {
        return searchLDAP(topLevelCriteria, searchId, strictSearch,
                true /* search smgr parallely */, null /* no applicationID */,
                waitForCompletion, searchNotificationLister,
                maxResultCount, enhancedSearch, false, false, userEmail);
    }

    /**
     * The raw cast assumes the cache returns DirectoryContact values keyed by criterion value.
     * search relies on those keys matching the criteria attribute values.
     */
    private Map<String, DirectoryContact> getFromCache(Map<String, String> inputCriteriaValues) throws CEException {
        AADSCache aadsCache = AADSCacheImpl.getInstance();
        Map<String, DirectoryContact> cacheResponseMap = (Map) aadsCache.getFromCache(inputCriteriaValues);
        LOGGER.logBuilderFine("Read from the cache ", cacheResponseMap);
        return cacheResponseMap;
    }


    /**
     * Searches iView only and returns its response directly. User criteria take priority, so
     * terminals are searched only when the user criteria are empty. With both empty, an empty
     * response with count 0 is returned.
     */
    @Override
    public IViewLuceneDao.IViewSearchResponse searchIViewOnly(TopLevelCriteria usersTopLevelCriteria,
                                               TopLevelCriteria terminalsTopLevelCriteria,
                                               String memberId, int maxResults) throws CEException {
        try {
            if(!usersTopLevelCriteria.isEmpty()) {
                return iViewSearchService.searchUpsUser(usersTopLevelCriteria, memberId, maxResults);
            } else if(!terminalsTopLevelCriteria.isEmpty()) {
                return iViewSearchService.searchTerminalIViewOnly(terminalsTopLevelCriteria, memberId, maxResults);
            } else {
                return new IViewLuceneDao.IViewSearchResponse(Collections.emptyList(), 0);
            }
        } catch(CEException | RuntimeException e) {
            LOGGER.logException(e, "Unable to perform search request on iView with users criteria ",
                    usersTopLevelCriteria,
                    " and terminalCriteria", terminalsTopLevelCriteria,
                    ". Error:", e);
            throw e;
        }
    }

    @Override
    public List<Person> searchIView(TopLevelCriteria usersTopLevelCriteria,
                                    TopLevelCriteria terminalsTopLevelCriteria,
                                    String searchId, String memberId, int maxResults,
                                    SearchNotificationListener searchNotificationListener) throws CEException {
        // The listener is set first so that both the success and the failure path notify it
        // through transformIViewContactSearch.
        objectMapper.setNotificationListener(searchNotificationListener);
        try {
            List<Person> persons = new ArrayList<>();
            if(!usersTopLevelCriteria.isEmpty()) {
                persons.addAll(iViewSearchService.searchUser(usersTopLevelCriteria, memberId, maxResults));
            }
            if(!terminalsTopLevelCriteria.isEmpty()) {
                // Terminals get only the result budget that users left. Example: maxResults 50
                // with 30 users found leaves 20 for terminals.
                persons.addAll(iViewSearchService.searchTerminal(terminalsTopLevelCriteria, memberId, maxResults-persons.size()));
            }
            objectMapper.transformIViewContactSearch(searchId, persons);
            return persons;
        } catch(CEException | RuntimeException e) {
            LOGGER.logException(e, "Unable to perform search request on iView with users criteria ",
                    usersTopLevelCriteria,
                    " and terminalCriteria", terminalsTopLevelCriteria);

            // The failure is recorded in the shared SearchStateTracker before the listener is
            // notified, so the error is visible alongside the empty result.
            ErrorInfo error = new ErrorInfo(Error_CE
                    .ERROR_CE_0000000.getErrorCode(), "Scopia contact data is not available", e.getMessage());
            searchStateTracker.addError(error);

            // A null person list tells the ObjectMapper that this search id finished without data,
            // before the exception is rethrown.
            objectMapper.transformIViewContactSearch(searchId, null);

            throw e;
        }
    }

    @Override
    public void setIViewSearchEnabled(boolean enabled) {
        // Only forwards the switch to the ObjectMapper. This class does not check it before
        // calling iView itself.
        objectMapper.setIViewSearchEnabled(enabled);
    }
}
