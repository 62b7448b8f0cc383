/*
 * Turns a contact search request into parallel tasks: one DirectorySearchThread per LDAP directory
 * to search, and optionally one SMGRDataAccessThread. These tasks go to ThreadManager, which
 * either blocks until they finish or registers them under the search id. For a non-strict search
 * the request criteria are first expanded into an AdvancedTopLevelCriteria tree. Each value is
 * OR'ed with normalized, phone, protocol-prefixed and store-supplied fuzzy variations, and the
 * trees for the separate criteria are AND'ed. The LDAP and SMGR filters come from that tree, each
 * LDAP task writes into a new queue appended to the caller's list, and every task shares the
 * tracker passed to the constructor. searchInLDAP is a separate synchronous path that runs an AND
 * search in one directory and turns the first hit into a UserSyncDataObject.
 */
package com.jaltatia.cas.directory.search;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DateTimeUtils;
import com.jaltatia.cas.common.LDAPConstants;
import com.jaltatia.cas.common.ServiceUnavailableException;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.datastore.SystemPropertyDAOImpl;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.directory.queue.impl.SearchResultDataQueue;
import com.jaltatia.cas.directory.search.cache.EnhanceSearchCacheImpl;
import com.jaltatia.cas.directory.searchmanager.DirectorySearchThread;
import com.jaltatia.cas.directory.searchmanager.SMGRDataAccessThread;
import com.jaltatia.cas.directory.searchmanager.SearchStateTracker;
import com.jaltatia.cas.directory.searchmanager.ThreadManager;
import com.jaltatia.cas.directory.util.FilterUtil;
import com.jaltatia.cas.drs.common.SMGRHandleData;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.EmailDnStore;
import com.jaltatia.cas.phonenumber.dao.HandleStore;
import com.jaltatia.cas.phonenumber.dao.common.LdapHandleDetails;
import com.jaltatia.cas.phonenumber.dao.common.QuickSearchResult;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.AdvancedTopLevelCriteria;
import com.jaltatia.cas.usersync.DirectoryException;
import com.jaltatia.cas.usersync.SearchCriteria;
import com.jaltatia.cas.usersync.TopLevelCriteria;
import com.jaltatia.cas.usersync.UserSyncClient;
import com.jaltatia.cas.usersync.UserSyncDataObject;
import com.google.common.base.CharMatcher;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;

/**
 * Class that processes the search requests and delegates it to the threads for directory & SMGR.
 */
@SuppressWarnings("deprecation")
public class DirectoryRequestProcessor {

    private static final Logger LOGGER =
            LoggerManager.getLogger(DirectoryRequestProcessor.class.getName());

    /**
     * Handed to every LDAP and SMGR task this processor builds, so all of them report status and
     * activity to the same tracker instance.
     */
    private final SearchStateTracker searchStateTracker;

    /**
     * Name of the system property read in buildTaskForLDAP. The OU-based restriction of LDAP
     * directories is turned on only when its value equals "true", ignoring case.
     */
    private static final String RESTRICTED_CONTACT_SEARCH = "RESTRICTED_CONTACT_SEARCH";

    /**
     * Prefixes looked for in the lowercased DN by extractOUFromDN, this one first; DOMINO_OU is
     * only used when the DN has no "ou=" at all.
     */
    private static final String OU = "ou=";

    private static final String DOMINO_OU = "o=";

    /**
     * Initialize the processor with the search status tracker.
     *
     * @param pSearchStateTracker Search status tracker, which tracks the status & latest activity
     *                            of the search request.
     */
    public DirectoryRequestProcessor(SearchStateTracker pSearchStateTracker) {
        searchStateTracker = pSearchStateTracker;
    }

    /**
     * Performs the search for both the search source types, LDAP & SMGR. A task is created for
     * SMGR and for each LDAP directory. If this is a strict search, and'ed filters are created
     * for the sources. Otherwise, or'ed filters built from a fuzzy search are used. If
     * waitForCompletion is true, the call blocks until all the tasks have completed; otherwise
     * the tasks are only submitted.
     *
     * @param pTLC                          Search criteria details.
     * @param pSearcId                      Sesssion id associated with the search request.
     * @param pIsStrictSearch               Match all or match any.
     * @param queueList                     List of queues, one is added for each LDAP task.
     * @param smgrDataQueue                 Queue for the SMGR task.
     * @param pWaitForCompletion            If true, the call waits for all the tasks to complete.
     * @param pMaxResultCount               The max result counts returned from CAS.
     * @param pSearchEndpointOnlyExtensions To check if the user requests for the endpoints only (non-person record)
     * @param userEmail                     Email of the requesting user, used for restricted search.
     * @throws CommonDataStoreException     CommonDataStoreException
     * @throws DirectoryException           on LDAPClientConnection error.
     * @throws ServiceUnavailableException  if the fuzzy search service is unavailable.
     */

    public void search(TopLevelCriteria pTLC, String pSearcId, boolean pIsStrictSearch,
                       List<DataQueue> queueList, DataQueue smgrDataQueue,
                       boolean pSearchParallellyInSMGR, String pApplicationID,
                       boolean pWaitForCompletion, int pMaxResultCount, boolean pEnhancedSearch,
                       boolean isAgentSearch, boolean pSearchEndpointOnlyExtensions, String userEmail)
            throws CommonDataStoreException, DirectoryException, ServiceUnavailableException {

        LOGGER.logBuilderFine("DirectoryRequestProcessor : search() : waitForCompletion-",
                pWaitForCompletion, ", strictSearch-", pIsStrictSearch,
                ", searchParallelyInSMGR-", pSearchParallellyInSMGR, ", maxResultCount-",
                pMaxResultCount, ", enhancedSearch- ", pEnhancedSearch, ", agentSearch- ",
                isAgentSearch, ", searchEndpointExtensions- ",
                pSearchEndpointOnlyExtensions);

        // Stays null for strict, agent and endpoint-only searches. The task builders then receive
        // null as the advanced criteria, and the SMGR enhanced and multi-token branches turn that
        // into an empty filter.
        AdvancedTopLevelCriteria fuzzyTopLevelCriteria = null;
        // The expansion runs only for a non-strict search that is neither an agent search nor
        // endpoint-only. If the enhanced-search cache throws ServiceUnavailableException here,
        // search() exits before any task is built or submitted.
        if ((!pIsStrictSearch) && (!isAgentSearch) && (!pSearchEndpointOnlyExtensions)) {
            //build the top level criteria after fuzzy search
            LOGGER.logBuilderFine("Going for fuzzy search in cassandra ... ", pTLC);
            fuzzyTopLevelCriteria = getTopLeveLCriteriaForFuzzySearch(pTLC, pEnhancedSearch);
        }
        List<Callable<? extends Object>> listOfTasks = new ArrayList<>();
        // Agent and endpoint-only searches build no LDAP tasks and add no queues to queueList, so
        // only the SMGR task, if requested, can run for them.
        if ((!isAgentSearch) && (!pSearchEndpointOnlyExtensions)) {
            // buildTaskForLDAP returns an ArrayList, which matters because the SMGR task is
            // appended to this same list below.
            listOfTasks = buildTaskForLDAP(pTLC,
                    queueList, pIsStrictSearch, pMaxResultCount, fuzzyTopLevelCriteria,
                    pSearchParallellyInSMGR, userEmail, pEnhancedSearch);

            listOfTasks.stream()
                    .collect(Collectors.groupingBy(e -> e.getClass(),
                            Collectors.mapping(e -> e.hashCode(), Collectors.toList())));
        }

        // Appended after the LDAP tasks, so the SMGR task is always last in the list. When
        // pSearchParallellyInSMGR is false, smgrDataQueue is not used by this call.
        if (pSearchParallellyInSMGR) {
            listOfTasks.add(buildTaskForSMGR(pTLC, smgrDataQueue, pIsStrictSearch, isAgentSearch,
                    pApplicationID, pMaxResultCount, fuzzyTopLevelCriteria, pEnhancedSearch,
                    pSearchEndpointOnlyExtensions));
        }

        // With no tasks, for example an agent search without the parallel SMGR flag, nothing is
        // submitted and the method returns at once.
        if (!listOfTasks.isEmpty()) {
            if (pWaitForCompletion) {
                LOGGER.logBuilderFinest("calling execute  threads with wait for search ",
                        pWaitForCompletion, " Search parallel SMGR ", pSearchParallellyInSMGR);
                // Only the non-blocking branch below passes pSearcId to ThreadManager; the
                // blocking branch runs the list without associating it with the search id.
                ThreadManager.getInstance().executeThreads(listOfTasks);
            } else {
                LOGGER.logBuilderFinest(
                        "calling execute  threads without blocking for search ",
                        pWaitForCompletion, " Search parallel SMGR ",
                        pSearchParallellyInSMGR);
                //no wait for this thread until all the threads are submitted
                ThreadManager.getInstance().executeThreadsOnMap(pSearcId, listOfTasks, false,
                        true);
            }
        }
        return;
    }

    /**
     * Searches only in SMGR, without a fuzzy search. The main search method builds its SMGR
     * task through buildTaskForSMGR.
     *
     * @param pTLC     TopLevelCriteria
     * @param queue    DataQueue
     * @param isStrict boolean
     * @param pAppID   AppicationId
     * @throws DirectoryException DirectoryException
     */
    public void searchInSmgr(TopLevelCriteria pTLC, DataQueue queue, boolean isStrict,
                             String pAppID) throws DirectoryException {
        // Builds a task with no fuzzy criteria, a result limit of 0 and the enhanced, agent and
        // endpoint-only flags off. A non-strict call therefore gets an empty filter in the
        // multi-token branch when a value has whitespace or a comma, and otherwise the
        // single-value ALL filter.
        Callable<?> smgrTask =
                buildTaskForSMGR(pTLC, queue, isStrict, false, pAppID, 0, null, false,
                        false);
        if (smgrTask != null) {
            ThreadManager.getInstance().executeThreads(Collections.singletonList(smgrTask));
        }
    }

    /**
     * @param pTLC                the top level criteria for the search
     * @param dataQueue           the data queue
     * @param strictSearch        a flag that indicates if the search is strict
     * @param pIsAgentSolrSearch  a flag that indicates if the search is an agent search
     * @param pAppId              the application id
     * @param pMaxResultCount     the maximum limit of result set
     * @param pAdvTopLevelCriteria the advanced top level criteria
     * @param pEnhancedSearch     a boolean flag that indicates if the enhanced search is requested
     * @param pSearchEndpointOnlyExtensions a flag that indicates if only endpoint extensions are searched
     * @return an SMGR data access task
     */
    public Callable<Boolean> buildTaskForSMGR(TopLevelCriteria pTLC, DataQueue dataQueue,
                                              boolean strictSearch, boolean pIsAgentSolrSearch, String pAppId, int pMaxResultCount,
                                              AdvancedTopLevelCriteria pAdvTopLevelCriteria, boolean pEnhancedSearch,
                                              boolean pSearchEndpointOnlyExtensions)
    {
        String queryCondition;
        // Remains empty in every branch but the last, which passes the raw first criterion value
        // on to the SMGR thread.
        String attributeValue="";
        // Set only in the multi-token branch and passed to the thread so it can tell that case
        // apart from a single-value search.
        boolean isMultipleTokensSearch=false;

        // The branches are tested in this order, so strict wins over enhanced, enhanced over
        // agent, and agent over the token checks. For example, a strict search that is also
        // enhanced still gets the AND filter built from the raw criteria.
        if (strictSearch) {
            // build filter for smgr
            queryCondition = FilterUtil.buildSMGRAndFilter(pTLC, pAppId);
        } else if (pEnhancedSearch){
            // When search() skipped the fuzzy step, pAdvTopLevelCriteria is null and the SMGR
            // filter becomes an empty string.
            queryCondition = (pAdvTopLevelCriteria != null) ? pAdvTopLevelCriteria.getSMGRFilter() : "";
        } else if(pIsAgentSolrSearch) {

            LOGGER.logBuilderFinest("Creating the SMGR filter for agentsearch");
            String pAttrName="";
            // Only the attribute name read is guarded; the value read below needs pTLC to be
            // non-null and its OR criteria list to be non-null and non-empty.
            if(pTLC!=null) {
                if(pTLC.getOrCriteriaList()!=null) {
                    if(!pTLC.getOrCriteriaList().isEmpty()) {
                        pAttrName = pTLC.getOrCriteriaList().get(0).getAttributeName();
                    }
                }
            }
            queryCondition = FilterUtil.buildSMGRFilterForAgentALLCriteria(
                    pTLC.getOrCriteriaList().get(0).getAttributeValue(), pAttrName);

        }
        else if((!pSearchEndpointOnlyExtensions) && checkIfMultipleTokensPresent(pTLC)) {

            LOGGER.logBuilderFinest("Creating the SMGR filter for tokens ");

            queryCondition = (pAdvTopLevelCriteria != null) ?
                    pAdvTopLevelCriteria.getSMGRFilter() :"";
            isMultipleTokensSearch=true;
        }else{

            LOGGER.logBuilderFinest("Creating the SMGR filter for non token attribute value ");
            String pAttrName = "";
            if(pTLC!=null) {
                if(pTLC.getOrCriteriaList()!=null) {
                    if(!pTLC.getOrCriteriaList().isEmpty()) {
                        pAttrName = pTLC.getOrCriteriaList().get(0).getAttributeName();
                    }
                }
            }
            LOGGER.logBuilderFinest("Attribute name  ",pAttrName);
            // Only the first criterion is used for this SMGR filter; any further criteria in the
            // OR list do not affect it.
            attributeValue =pTLC.getOrCriteriaList().get(0).getAttributeValue();
            queryCondition = FilterUtil.buildSMGRFilterForALLCriteria(
                    attributeValue, pAttrName);
        }

        LOGGER.logBuilderFinest("Creating search thread for SMGR for query condition ",
                queryCondition);
        // The thread object itself is the Callable; nothing is queried until ThreadManager
        // executes it.
        return new SMGRDataAccessThread(queryCondition, dataQueue, searchStateTracker,
                pMaxResultCount, strictSearch, isMultipleTokensSearch, pEnhancedSearch,
                pIsAgentSolrSearch, pSearchEndpointOnlyExtensions, attributeValue);

    }

    /**
     * Builds one DirectorySearchThread per directory service that ends up with a non-empty filter.
     * For each task it creates a new queue and appends it to pQueueList, which must therefore
     * accept additions. Filters are strict AND filters or filters derived from the fuzzy tree, and
     * the set of services may be narrowed to the requesting user's OUs.
     */
    private List<Callable<?>> buildTaskForLDAP(TopLevelCriteria pTLC,
                                               List<DataQueue> pQueueList, boolean pIsStrictSearch, int pMaxResultCount,
                                               AdvancedTopLevelCriteria pAdvTopLevelCriteria, boolean isSMGRSearchedParallel,
                                               String userEmail, boolean pEnhancedSearch) throws CommonDataStoreException {
        final DirectoryInfraProvider dirInfra = DirectoryInfraProvider.getInstance();
        // Filters are built for this directory list, while tasks are created from dsMap below; a
        // dsMap entry whose key has no filter gets no task.
        final List<String> listOfDirectories = dirInfra.getContactSearchDirectoryList();
        Map<String, DirectoryService> dsMap = dirInfra.getContactSearchDirServiceMap();
        LOGGER.logBuilderFinest("Going to create the filters directory type size is ", listOfDirectories.size());
        final Map<String, String> filterMap;
        // The non-strict path uses the tree built in search(), which is null when the request had
        // an empty OR criteria list.
        if (pIsStrictSearch) {
            LOGGER.logBuilderFinest("Building strict match  filter ", listOfDirectories);
            filterMap = FilterUtil.buildAndFilter(listOfDirectories, pTLC);
        } else {
            LOGGER.logBuilderFinest("Building partial  match  filter ", listOfDirectories);
            filterMap = FilterUtil.buildLDAPFilter(listOfDirectories, pAdvTopLevelCriteria,
                    pEnhancedSearch);
        }

        SystemPropertyDAOImpl spDaoImpl = StoresHolder.getSystemPropertyDAO();
        String restrictedLdapSearch = spDaoImpl.getSpecificParameterValue(RESTRICTED_CONTACT_SEARCH);

        // Restricted mode maps userEmail to the user's DNs through the email-to-DN store and
        // replaces dsMap with the services of those DNs' OUs.
        if (restrictedLdapSearch != null && restrictedLdapSearch.equalsIgnoreCase("true")) {
            EmailDnStore emailToDNStore = StoresHolder.getEmailToDNStore();
            List<String> listOfDNs = emailToDNStore.findDN(userEmail);
            Map<String, DirectoryService> tempMap = new HashMap<>();
            Map<String, DirectoryService> ouDSMap = dirInfra.getOuToDirectoryServiceMap();

            // One user might be part of one or more OUs; collect the directory service of each OU.
            if (!CommonUtils.isCollectionNullOrEmpty(listOfDNs)) {
                // Example: DN "CN=Ann,OU=Sales,O=HQ" yields the key "ou=sales,o=hq", the full OU
                // path lowercased, which is looked up in the OU-to-service map.
                for (String dn : listOfDNs) {
                    String ou = extractOUFromDN(dn);
                    if (ou == null) {
                        continue;
                    }
                    ou = ou.toLowerCase();
                    // An OU not yet in the map is registered on demand through addDirServiceToMap,
                    // and the map is fetched again so the lookup sees what that call added.
                    if (ouDSMap.get(ou) == null) {
                        dirInfra.addDirServiceToMap(ou);
                    }
                    ouDSMap = dirInfra.getOuToDirectoryServiceMap();
                    DirectoryService directoryService = ouDSMap.get(ou);
                    // An OU whose service still cannot be resolved contributes nothing and
                    // produces no task.
                    if (directoryService != null) {
                        // Keyed by server id, so several OUs served by the same server collapse
                        // into one entry and therefore one search task. The filter lookup below
                        // then uses these server ids as keys.
                        tempMap.put(directoryService.getServerId(), directoryService);
                        LOGGER.logBuilderFine("server id of OU is ", directoryService.getServerId() + ou);
                    }
                }
            }
            // When the email maps to no DN, or to none that resolves to a service, the map is
            // empty and no LDAP task is built, so only an SMGR task can run.
            dsMap = tempMap;// restrict the search to the directory services of the user's OUs
        }


        List<Callable<?>> listOfTasks = new ArrayList<>(dsMap.size());
        for (Map.Entry<String, DirectoryService> entry : dsMap.entrySet()) {
            // Keys are the contact-search directory ids, or server ids in restricted mode; an
            // entry with a null or empty filter is skipped with only a log line.
            String filterString = filterMap.get(entry.getKey());
            if (CommonUtils.isStringNullOrEmpty(filterString)) {
                LOGGER.logBuilderFine("No LDAP search task created for directory ", entry.getKey(),
                        " because the search filter is empty");
                continue;
            }
            DirectoryService directoryService = entry.getValue();
            LOGGER.logBuilderFinest("Creating search thread for directory ", entry.getKey());
            // The attributes requested from LDAP are configured per directory, so each task may
            // ask for a different set.
            String[] resultAttributes =
                    DirectoryInfraProvider.getInstance()
                            .getResultAttributesForADirectory(entry.getKey());
            LOGGER.logBuilderFinest("Result attributes obtained in threadManager: ",
                    resultAttributes);
            // A new queue is made for every task and appended before the task is created, so
            // pQueueList gains entries in the same order as the tasks, following dsMap iteration
            // order.
            DataQueue directorySearchDataQueue = new SearchResultDataQueue();
            pQueueList.add(directorySearchDataQueue);
            Callable<Boolean> dirSearchTask =
                    new DirectorySearchThread(directoryService, filterString, resultAttributes,
                            entry.getKey(), directorySearchDataQueue, searchStateTracker,
                            pMaxResultCount);
            listOfTasks.add(dirSearchTask);
        }
        return listOfTasks;
    }

    /**
     * Returns the DN from the first "ou=" (ignoring case) to its end, keeping the original case.
     * Example: "CN=Ann,OU=Sales,O=HQ" gives "OU=Sales,O=HQ". Without "ou=" the text from "o=" is
     * used. A DN holding neither gives null.
     */
    private String extractOUFromDN(String dn) {
        String lowerCaseDn = dn.toLowerCase();
        if (lowerCaseDn.contains(OU))
            return dn.substring(lowerCaseDn.indexOf(OU));
        else if (lowerCaseDn.contains(DOMINO_OU))
            return dn.substring(lowerCaseDn.indexOf(DOMINO_OU));
        else
            return null;
    }

    /**
     * Expands each request criterion into a tree of OR'ed variations, then ANDs the trees
     * together. The OR criteria list must not be null, and each criterion value must be non-null
     * because it is lowercased. An empty list yields null, which later becomes an empty SMGR
     * filter and a null tree for the LDAP filter builder.
     */
    private AdvancedTopLevelCriteria getTopLeveLCriteriaForFuzzySearch(TopLevelCriteria pTopCri,
                                                                       boolean pEnhancedSearch)
            throws CommonDataStoreException, ServiceUnavailableException {

        // Convert each criterion into an AdvancedTopLevelCriteria extended with the fuzzy
        // variations (OR'ed), then AND the criteria together.
        List<SearchCriteria> listOfSearchCriteria = new ArrayList<>(pTopCri.getOrCriteriaList());
        List<AdvancedTopLevelCriteria> listOfAdvancedTopLevelCriteria = new ArrayList<>();
        for (SearchCriteria rSc : listOfSearchCriteria) {
            String attrName = rSc.getAttributeName();
            // Lowercasing first means every variation and every store lookup below works on the
            // lowercase value.
            String attrValue = rSc.getAttributeValue().toLowerCase();
            AdvancedTopLevelCriteria advancedTopLevelCriteria = null;
            // A named attribute starts from its exact criterion and passes true as
            // isOnlyDisplayNameCriteria, so a Displayname criterion gets fuzzy display_name
            // lookups instead of a first and last name split.
            if (!attrName.equalsIgnoreCase("ALL")) {
                advancedTopLevelCriteria = new AdvancedTopLevelCriteria(attrName, attrValue, true);
                advancedTopLevelCriteria = extractCriteria(attrName, attrValue,
                        advancedTopLevelCriteria, true, pEnhancedSearch);
            } else {
                List<AdvancedTopLevelCriteria> allCriteriaData = new ArrayList<>();
                // An ALL criterion expands the value under every group in GROUP_CRITERIA_LIST with
                // both flags false. For example, "ann" skips PhoneNumberGroup because it contains
                // letters, while "5550100" keeps it.
                for (String eachCriteriaName : LDAPConstants.GROUP_CRITERIA_LIST) {
                    if ((!checkIfPhoneNumber(attrValue))
                            && eachCriteriaName.equalsIgnoreCase("PhoneNumberGroup")) {
                        continue;
                    } else {
                        AdvancedTopLevelCriteria advancedTopLevelCriteriaForIndividual = new AdvancedTopLevelCriteria(
                                eachCriteriaName, attrValue, true);
                        advancedTopLevelCriteriaForIndividual = extractCriteria(eachCriteriaName, attrValue,
                                advancedTopLevelCriteriaForIndividual, false, false);
                        allCriteriaData.add(advancedTopLevelCriteriaForIndividual);
                    }
                }
                // The first group tree becomes the seed of the OR fold; at least one group must
                // survive the phone skip, otherwise remove(0) throws IndexOutOfBoundsException.
                advancedTopLevelCriteria = allCriteriaData.remove(0);

                for (AdvancedTopLevelCriteria eachAllCriteria : allCriteriaData) {
                    advancedTopLevelCriteria =
                            AdvancedTopLevelCriteria.mergeTwoCriteria(
                                    "OR", advancedTopLevelCriteria,
                                    eachAllCriteria);
                }
            }

            listOfAdvancedTopLevelCriteria.add(advancedTopLevelCriteria);
        }

        if (CommonUtils.isCollectionNullOrEmpty(listOfAdvancedTopLevelCriteria)) {
            return null;
        }

        // Example: Givenname=ann and City=paris give (Givenname ann OR its variations) AND (City
        // paris OR its variations), merged left to right in request order.
        AdvancedTopLevelCriteria mergedAdvTopLevelCri = listOfAdvancedTopLevelCriteria.remove(0);

        for (AdvancedTopLevelCriteria eachAdvanceTopLevelCriteria : listOfAdvancedTopLevelCriteria) {
            mergedAdvTopLevelCri =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("AND",
                            mergedAdvTopLevelCri, eachAdvanceTopLevelCriteria);
        }

        LOGGER.logBuilderFinest("fuzzy Searched new top level criteria will be ",
                mergedAdvTopLevelCri);
        return mergedAdvTopLevelCri;
    }

    /**
     * Only letters disqualify a value, so digits, '+', spaces and dashes all pass. For example,
     * "+1 555-0100" gives true, "ann5" gives false, and a value with no characters gives true.
     */
    private boolean checkIfPhoneNumber(String attrValue) {
        for (int i = 0; i < attrValue.length(); i++) {
            if (Character.isAlphabetic(attrValue.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds variations to the given criteria by OR-ing them in, choosing the kind of variation from
     * the attribute name, compared ignoring case. Names not handled here come back unchanged.
     * isOnlyDisplayNameCriteria only affects Displayname, and pEnhancedSearch only affects
     * Department and City.
     */
    private AdvancedTopLevelCriteria extractCriteria(String attrName, String attrValue,
                                                     AdvancedTopLevelCriteria advancedTopLevelCriteria,
                                                     boolean isOnlyDisplayNameCriteria, boolean pEnhancedSearch)
            throws CommonDataStoreException, ServiceUnavailableException {

        if ("Name".equalsIgnoreCase(attrName)) {
            // The value is split on commas and spaces; makeDisplayNameQuery treats a one-token
            // result and a multi-token result differently.
            List<String> listOfNames = CommonUtils.tokenizeSearchCriteriaValue(attrValue, ",", " ", 4);
            LOGGER.logBuilderFinest("Name attribute value tokenized into list : ", listOfNames);
            advancedTopLevelCriteria = makeDisplayNameQuery(advancedTopLevelCriteria, listOfNames, attrValue);
        } else if ("Givenname".equalsIgnoreCase(attrName)) {
            // Givenname and Surname look up fuzzy matches in the first_name and last_name store
            // columns. Passing false keeps the early stop for multi-token values in force.
            advancedTopLevelCriteria =
                    queryToGetFuzzyPartOfName(advancedTopLevelCriteria, attrName, attrValue,
                            "first_name", false);
            LOGGER.logBuilderFinest("advanced top level criteria for given name ",
                    advancedTopLevelCriteria);
        } else if ("Surname".equalsIgnoreCase(attrName)) {
            advancedTopLevelCriteria =
                    queryToGetFuzzyPartOfName(advancedTopLevelCriteria, attrName, attrValue,
                            "last_name", false);
            LOGGER.logBuilderFinest("advanced top level criteria for sur name ",
                    advancedTopLevelCriteria);
        } else if ("Displayname".equalsIgnoreCase(attrName)) {

            // The ALL path passes false, so a display name there is split like a full name; a
            // single Displayname criterion gets fuzzy display_name lookups instead.
            if (!isOnlyDisplayNameCriteria) {
                List<String> listOfNames = CommonUtils.tokenizeSearchCriteriaValue(attrValue, ",", " ", 4);
                advancedTopLevelCriteria = makeDisplayNameQuery(advancedTopLevelCriteria, listOfNames, attrValue);
            } else {
                advancedTopLevelCriteria =
                        queryToGetFuzzyPartOfName(advancedTopLevelCriteria, attrName, attrValue,
                                "display_name", isOnlyDisplayNameCriteria);
            }

        } else if ("PhoneNumberGroup".equalsIgnoreCase(attrName)) {
            // Only the other '+' form is added: "+15550100" adds "15550100", and "15550100" adds
            // "+15550100". The original form is already in the criteria passed in.
            if (attrValue.startsWith("+")) {
                String stripedAttrValue = attrValue.substring(1, attrValue.length());
                AdvancedTopLevelCriteria normalizedAdvancedTopLevelCriteria =
                        new AdvancedTopLevelCriteria(attrName, stripedAttrValue, true);
                advancedTopLevelCriteria =
                        AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                                advancedTopLevelCriteria, normalizedAdvancedTopLevelCriteria);

            } else {
                attrValue = "+" + attrValue;
                AdvancedTopLevelCriteria normalizedAdvancedTopLevelCriteria =
                        new AdvancedTopLevelCriteria(attrName, attrValue, true);
                advancedTopLevelCriteria =
                        AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                                advancedTopLevelCriteria, normalizedAdvancedTopLevelCriteria);
            }

        } else if (("EmailAddressGroup".equalsIgnoreCase(attrName))
                || ("IMAddressGroup".equalsIgnoreCase(attrName))) {

            LOGGER.info("Attaching domain to the search email and IM");

            for (String eachProtocol : CommonUtils.PROTOCOL_TO_BE_SEARCHED) {

                AdvancedTopLevelCriteria normalizedAdvancedTopLevelCriteria =
                        new AdvancedTopLevelCriteria(attrName, eachProtocol + ":" + attrValue, true);
                advancedTopLevelCriteria =
                        AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                                advancedTopLevelCriteria, normalizedAdvancedTopLevelCriteria);
            }

        } else if (("Department".equalsIgnoreCase(attrName))
                || ("City".equalsIgnoreCase(attrName))) {

            // Department and City are expanded through normalization and the enhanced-search cache
            // rather than through the handle store.
            advancedTopLevelCriteria =
                    queryToGetFuzzyPart(advancedTopLevelCriteria, attrName, attrValue,
                            pEnhancedSearch);
            LOGGER.logBuilderFinest("advanced top level criteria for ", attrName, " is ",
                    advancedTopLevelCriteria);
        }

        return advancedTopLevelCriteria;
    }

    /**
     * With one token, returns fuzzy given name OR fuzzy surname OR the exact display name; the
     * display name itself is never fuzzy-expanded. With several tokens, tries every split into
     * first and last name in both orders, then adds the whole input as given name, surname and
     * display name.
     */
    private AdvancedTopLevelCriteria makeDisplayNameQuery(
            AdvancedTopLevelCriteria advancedTopLevelCriteria, List<String> listOfNames,
            String attrValue) throws CommonDataStoreException {

        if (listOfNames.size() == 1) {
            AdvancedTopLevelCriteria advTopLevelCriFirstname = new AdvancedTopLevelCriteria(
                    "Givenname", listOfNames.get(0), true);
            advTopLevelCriFirstname =
                    queryToGetFuzzyPartOfName(advTopLevelCriFirstname, "Givenname",
                            listOfNames.get(0), "first_name", false);

            AdvancedTopLevelCriteria advTopLevelCriSurname = new AdvancedTopLevelCriteria(
                    "Surname", listOfNames.get(0), true);
            advTopLevelCriSurname =
                    queryToGetFuzzyPartOfName(advTopLevelCriSurname, "Surname",
                            listOfNames.get(0), "last_name", false);

            AdvancedTopLevelCriteria advTopLevelCriDisplayname =
                    new AdvancedTopLevelCriteria("Displayname", listOfNames.get(0), true);

            AdvancedTopLevelCriteria mergedName =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                            advTopLevelCriFirstname, advTopLevelCriSurname);

            AdvancedTopLevelCriteria mergedDisplayName =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                            mergedName, advTopLevelCriDisplayname);

            advancedTopLevelCriteria = mergedDisplayName;
            return advancedTopLevelCriteria;
        }

        List<AdvancedTopLevelCriteria> listOfDifferentAdvancedTopLevelCriteria = new ArrayList<>();

        // Example "ann marie lee": count 1 splits into "ann" and "marie lee", and count 2 into
        // "ann marie" and "lee". Each split gives (given=token1 AND surname=token2) OR
        // (surname=token1 AND given=token2), which means four fuzzy lookups per split.
        for (int count = 1; count < listOfNames.size(); count++) {
            String token1 = String.join(" ", listOfNames.subList(0, count));
            String token2 =
                    String.join(" ", listOfNames.subList(count, listOfNames.size()));

            AdvancedTopLevelCriteria advTopToken1AsFirstName = new AdvancedTopLevelCriteria(
                    "Givenname", token1, true);

            advTopToken1AsFirstName =
                    queryToGetFuzzyPartOfName(advTopToken1AsFirstName, "Givenname", token1,
                            "first_name", false);

            AdvancedTopLevelCriteria advTopToken2AsLastName = new AdvancedTopLevelCriteria(
                    "Surname", token2, true);

            advTopToken2AsLastName =
                    queryToGetFuzzyPartOfName(advTopToken2AsLastName, "Surname", token2,
                            "last_name", false);

            AdvancedTopLevelCriteria mergeAbove =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("AND",
                            advTopToken1AsFirstName, advTopToken2AsLastName);

            AdvancedTopLevelCriteria advTopToken1AsLastName = new AdvancedTopLevelCriteria(
                    "Surname", token1, true);

            advTopToken1AsLastName =
                    queryToGetFuzzyPartOfName(advTopToken1AsLastName, "Surname", token1,
                            "last_name", false);

            AdvancedTopLevelCriteria advTopToken2AsFirstName = new AdvancedTopLevelCriteria(
                    "Givenname", token2, true);

            advTopToken2AsFirstName =
                    queryToGetFuzzyPartOfName(advTopToken2AsFirstName, "Givenname", token2,
                            "first_name", false);

            AdvancedTopLevelCriteria mergeAbove2 =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("AND",
                            advTopToken1AsLastName, advTopToken2AsFirstName);

            AdvancedTopLevelCriteria finalForThisSplit =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                            mergeAbove, mergeAbove2);

            listOfDifferentAdvancedTopLevelCriteria.add(finalForThisSplit);
        }

        // The whole input contains a space or comma here, so the lookups for it stop at any
        // normalized variant that equals its whitespace-stripped or comma-stripped form.
        AdvancedTopLevelCriteria advTopLevelCriWithWholeInput = new AdvancedTopLevelCriteria(
                "Givenname", attrValue, true);

        advTopLevelCriWithWholeInput =
                queryToGetFuzzyPartOfName(advTopLevelCriWithWholeInput, "Givenname", attrValue,
                        "first_name", false);

        listOfDifferentAdvancedTopLevelCriteria.add(advTopLevelCriWithWholeInput);

        AdvancedTopLevelCriteria advTopLevelCriWithWholeInputLn = new AdvancedTopLevelCriteria(
                "Surname", attrValue, true);

        advTopLevelCriWithWholeInputLn =
                queryToGetFuzzyPartOfName(advTopLevelCriWithWholeInputLn, "Surname", attrValue,
                        "last_name", false);

        listOfDifferentAdvancedTopLevelCriteria.add(advTopLevelCriWithWholeInputLn);

        // The display name is added as an exact criterion only, with no fuzzy lookup.
        AdvancedTopLevelCriteria advTopLevelCriDisplayname = new AdvancedTopLevelCriteria(
                "Displayname", attrValue, true);

        listOfDifferentAdvancedTopLevelCriteria.add(advTopLevelCriDisplayname);

        // The OR fold yields split1 OR split2 OR ... OR whole-as-given OR whole-as-surname OR
        // display name.
        AdvancedTopLevelCriteria advAllMerged =
                listOfDifferentAdvancedTopLevelCriteria.remove(0);

        for (AdvancedTopLevelCriteria eachAdvTopCri : listOfDifferentAdvancedTopLevelCriteria) {
            advAllMerged =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                            advAllMerged, eachAdvTopCri);
        }

        advancedTopLevelCriteria = advAllMerged;
        return advancedTopLevelCriteria;
    }

    /**
     * For each normalized variant of the value, ORs in the variant itself, built with the third
     * constructor argument true, and then every store suggestion for that column, built with
     * false. The loop can stop early before any lookup for a variant, as described below.
     */
    private AdvancedTopLevelCriteria queryToGetFuzzyPartOfName(
            AdvancedTopLevelCriteria advancedTopLevelCriteria, String attrName,
            String attrValue, String cassandraClmName, boolean pIsOnlyDisplayNameCriteria)
            throws CommonDataStoreException {

        // Variation of the value with all the whitespace stripped
        String attributeWithNoSpace = attrValue.replaceAll("\\s", "");

        // Variation of the value with the commas removed
        String attributeWithNoComma = StringUtils.remove(attrValue, ',');

        // Example "ann, lee": the whitespace-stripped form is "ann,lee" and the comma-free form is
        // "ann  lee"; the normalized variants are compared with both.
        List<String> newAttrValueList = CommonUtils.stripAccentsAndNormalize(attrValue);

        for (String newAttrValue : newAttrValueList) {
            // Stop when the normalized value of a multi-token input is only one of the
            // stripped variations.
            if (((newAttrValue.equals(attributeWithNoSpace)) || (newAttrValue
                    .equals(attributeWithNoComma)))
                    && ((CharMatcher.whitespace().matchesAnyOf(attrValue)) || (attrValue
                    .contains(","))) &&  (!pIsOnlyDisplayNameCriteria)) {
                LOGGER.logBuilderFinest("Before strip and after strip its same  ",
                        attributeWithNoSpace);
                // Returning here keeps whatever earlier variants have already merged, but makes no
                // store lookup for this variant or any later one. Passing
                // pIsOnlyDisplayNameCriteria as true turns this stop off.
                return advancedTopLevelCriteria;
            }

            AdvancedTopLevelCriteria normalizedAdvancedTopLevelCriteria =
                    new AdvancedTopLevelCriteria(attrName, newAttrValue, true);
            advancedTopLevelCriteria =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                            advancedTopLevelCriteria, normalizedAdvancedTopLevelCriteria);

            LOGGER.logBuilderFinest("Advanced top level criteria will be ",
                    advancedTopLevelCriteria);

            // Suggestions are drawn across all configured directories plus the two extra sources
            // from getAllDirToBeQueried, and values containing the variant are already pruned
            // away.
            java.util.Set<String> moreFuzzySearches =
                    getFiltersFromFuzzySearchForName(cassandraClmName, newAttrValue);
            for (final String value : moreFuzzySearches) {
                AdvancedTopLevelCriteria advTopCri =
                        new AdvancedTopLevelCriteria(attrName, value, false);
                advancedTopLevelCriteria =
                        AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                                advancedTopLevelCriteria, advTopCri);
            }
        }

        return advancedTopLevelCriteria;
    }

    /**
     * Asks the handle store for partial-name matches in the given column, then prunes the result
     * with removeRedundantFilters against the same query.
     */
    private java.util.Set<String> getFiltersFromFuzzySearchForName(String typeName, String queryName)
            throws CommonDataStoreException {

        HandleStore handleStore = StoresHolder.getHandleDataStore();

        List<String> dirNameListAndOtherSrc = getAllDirToBeQueried();

        LOGGER.logBuilderFinest("user data on partial name typeName ", typeName, " queryName ",
                queryName, " dirNameListAndOtherSrc ", dirNameListAndOtherSrc);

        java.util.Set<String> rawFilters =
                handleStore.getUsersDataOnPartialName(typeName, queryName, dirNameListAndOtherSrc);

        LOGGER.logBuilderFinest(" raw filters got ", rawFilters);

        java.util.Set<String> filtersToBeReturned = removeRedundantFilters(queryName, rawFilters);

        LOGGER.logBuilderFinest(" filtersToBeReturned  ", filtersToBeReturned);
        return filtersToBeReturned;
    }

    /**
     * Collects email and IM handle suggestions from two handle-store lookups and prunes each set
     * against the query. The returned map always holds both the "EmailAddressGroup" and
     * "IMAddressGroup" keys.
     */
    private Map<String, java.util.Set<String>> getFiltersFromFuzzySearchForEmailIM(String typeIMOrEmail,
                                                                                   String queryValue)
            throws CommonDataStoreException {

        HandleStore handleStore = StoresHolder.getHandleDataStore();

        List<String> dirNameListAndOtherSrc = getAllDirToBeQueried();

        LOGGER.logBuilderFinest("user data on partial handle type typeName ", typeIMOrEmail, " queryName ",
                queryValue, " dirNameListAndOtherSrc ", dirNameListAndOtherSrc);

        List<QuickSearchResult> listOfQuickResults = new ArrayList<>();

        if (!CommonUtils.isStringNullOrEmpty(queryValue)) {
            // The comparison is exact, so only "EmailAddressGroup" in that exact case selects
            // "email"; any other type name queries "imhandle".
            String type =
                    "EmailAddressGroup".equals(typeIMOrEmail) ? "email"
                            : "imhandle";

            // The store is queried twice, with true and then false, and the results are
            // concatenated; duplicate handles collapse later in the sets.
            List<QuickSearchResult> listOfQuickResultsFromStraight =
                    handleStore.findUsersOnHandle(queryValue, dirNameListAndOtherSrc, type, true);

            List<QuickSearchResult> listOfQuickResultsFromReverse =
                    handleStore.findUsersOnHandle(queryValue, dirNameListAndOtherSrc, type, false);

            listOfQuickResults.addAll(listOfQuickResultsFromStraight);
            listOfQuickResults.addAll(listOfQuickResultsFromReverse);
        }

        Map<String, java.util.Set<String>> emailAndIMHandleToBeSearched = new HashMap<>();
        java.util.Set<String> emailToBeAdded = new HashSet<>();
        java.util.Set<String> imHandleToBeAdded = new HashSet<>();

        // A single result can contribute both LDAP handles and SMGR handles, and both feed the
        // same two sets.
        for (QuickSearchResult quickSearchResult : listOfQuickResults) {
            if (quickSearchResult.getLdapHandleDetails() != null) {
                LdapHandleDetails ldapHandleDetails = quickSearchResult.getLdapHandleDetails();
                takeLDAPEmailAndIMHandle(emailToBeAdded, imHandleToBeAdded, ldapHandleDetails);
            }
            getSMGREmailAndIMHandle(emailToBeAdded, imHandleToBeAdded, quickSearchResult);
        }

        // Email and IM suggestions are pruned separately, each against the same query value.
        emailToBeAdded = removeRedundantFilters(queryValue, emailToBeAdded);
        imHandleToBeAdded = removeRedundantFilters(queryValue, imHandleToBeAdded);

        emailAndIMHandleToBeSearched.put("EmailAddressGroup", emailToBeAdded);
        emailAndIMHandleToBeSearched.put("IMAddressGroup", imHandleToBeAdded);

        return emailAndIMHandleToBeSearched;

    }

    /**
     * First drops every value that contains the query, ignoring case, and keeps the rest
     * lowercased. Example: with query "jo", {"John","Mojo","Jane"} becomes {"jane"}. The pairing
     * step below may then shorten values to a prefix as long as the query.
     */
    private java.util.Set<String> removeRedundantFilters(String queryValue, java.util.Set<String> rawFilters) {

        java.util.Set<String> filtersToBeReturned = new HashSet<>();

        String queryNameLowerCased = queryValue.toLowerCase();

        for (String eachValue : rawFilters) {
            String eachValueLowerCase = eachValue.toLowerCase();
            if (!eachValueLowerCase.contains(queryNameLowerCased)) {
                filtersToBeReturned.add(eachValueLowerCase);
            }
        }

        // Each filter is compared only with the filter that follows it in the list, and the
        // pairing follows the iteration order of the HashSet copy. When the two share their first
        // queryValue.length() characters, only that shared prefix goes into the result. A filter
        // is kept whole when it is the last one left or shares no prefix with the next one.
        java.util.Set<String> finalSet = new HashSet<>();
        List<String> listOffilters = new ArrayList<>(filtersToBeReturned);
        String filterToBeCompared;
        boolean matches;
        // Example with query "al" and the list order "anne", "andy", "bob": "anne" and "andy"
        // share "an", so "an" is added and "andy" removed; "bob" is then last and kept, giving
        // {"an","bob"}. regionMatches returns false when either string is shorter than the query.
        while (!listOffilters.isEmpty()) {
            filterToBeCompared = listOffilters.remove(0);
            if (listOffilters.isEmpty()) {
                finalSet.add(filterToBeCompared);
                continue;
            }

            // only the next remaining filter is compared
            for (String remainingFilter : listOffilters) {
                matches = filterToBeCompared.regionMatches(0, remainingFilter, 0,
                        queryValue.length());
                if (matches) {
                    finalSet.add(remainingFilter.substring(0, queryValue.length()));
                    // The list is changed during the for-each, but the break that follows stops
                    // the iterator from advancing again, so no ConcurrentModificationException is
                    // raised.
                    listOffilters.remove(remainingFilter);
                } else {
                    finalSet.add(filterToBeCompared);
                }
                break;
            }
        }
        LOGGER.logBuilderFinest("query value ", queryValue, " raw filters ", rawFilters,
                " filters to be returned ", finalSet);
        return finalSet;
    }

    /**
     * Only the exact types "msexchange", which go to the email set, and "xmpp", which go to the IM
     * set, are collected; other handle types and null or empty lists add nothing.
     */
    private void getSMGREmailAndIMHandle(java.util.Set<String> emailToBeAdded,
                                         java.util.Set<String> imHandleToBeAdded, QuickSearchResult quickSearchResult) {

        List<SMGRHandleData> listOfSMGRHandleData = quickSearchResult.getSmgrDataHandleData();

        String handleType, handleValue;
        if (!CommonUtils.isCollectionNullOrEmpty(listOfSMGRHandleData)) {
            for (SMGRHandleData smgrHandleData : listOfSMGRHandleData) {
                handleType = smgrHandleData.getHandleType();
                handleValue = smgrHandleData.getValue();
                if ("msexchange".equals(handleType)) {
                    emailToBeAdded.add(handleValue);
                } else if ("xmpp".equals(handleType)) {
                    imHandleToBeAdded.add(handleValue);
                }
            }
        }
    }

    /**
     * Adds up to two email addresses and two IM handles from the LDAP details, skipping null or
     * empty ones; the sets remove duplicates.
     */
    private void takeLDAPEmailAndIMHandle(java.util.Set<String> emailToBeAdded,
                                          java.util.Set<String> imHandleToBeAdded, LdapHandleDetails ldapHandleDetails) {

        String emailAddress = ldapHandleDetails.getEmailAddress();
        String emailAddress_1 = ldapHandleDetails.getEmailAddress_1();

        if (!CommonUtils.isStringNullOrEmpty(emailAddress)) {
            emailToBeAdded.add(emailAddress);
        }

        if (!CommonUtils.isStringNullOrEmpty(emailAddress_1)) {
            emailToBeAdded.add(emailAddress_1);
        }

        String imHandle = ldapHandleDetails.getIMHandle();
        String imHandle_1 = ldapHandleDetails.getIMHandle_1();

        if (!CommonUtils.isStringNullOrEmpty(imHandle)) {
            imHandleToBeAdded.add(imHandle);
        }

        if (!CommonUtils.isStringNullOrEmpty(imHandle_1)) {
            imHandleToBeAdded.add(imHandle_1);
        }

    }

    /**
     * Appending to a copy leaves the list returned by getDirectoryNames unchanged. The two extra
     * source names are always added after the directory names.
     */
    private List<String> getAllDirToBeQueried() {
        List<String> dirNameList = new ArrayList<>(DirectoryInfraProvider.getInstance().getDirectoryNames());

        List<String> dirNameListAndOtherSrc = new ArrayList<>(dirNameList);
        dirNameListAndOtherSrc.add("AURA");
        dirNameListAndOtherSrc.add("USER");

        return dirNameListAndOtherSrc;
    }

    /**
     * Search for a specific directory and return the search results including
     * Source Name.
     *
     * @param pSearchCriteria search criteria including directory name.
     * @param sources         a set of source names, the source of each result is added to it.
     * @param currentSyncTime time when the sync was triggered.
     * @param userSyncClient  UserSyncClient
     * @param dirId           the directory id
     * @return List of UserSyncDataObject built from the search results.
     * @throws CommonDataStoreException CommonDataStoreException exception in getting Cassandra
     *                                  store
     * @throws NamingException          unhandled naming exception
     * @throws IOException              IO exception
     * @throws DirectoryException       to indicate the error during Directory operation
     */
    public List<UserSyncDataObject> searchInLDAP(final TopLevelCriteria pSearchCriteria,
                                                 final Set<String> sources, final long currentSyncTime,
                                                 final UserSyncClient userSyncClient, final String dirId)
            throws CommonDataStoreException, NamingException,
            IOException, DirectoryException {
        // Unlike the contact search, this runs synchronously on the calling thread and iterates
        // the full directory service map, not the contact-search map.
        final DirectoryInfraProvider dirInfra = DirectoryInfraProvider.getInstance();

        final List<String> listOfDirectories = new ArrayList<>();
        listOfDirectories.add(dirId);

        final Map<String, DirectoryService> dsMap = dirInfra.getDirectoryServiceMap();

        // The filters are built from a one-element list holding dirId, and entries with no filter
        // are skipped below, so only directories that received a filter are searched.
        final Map<String, String> filterMap = FilterUtil.buildAndFilter(listOfDirectories,
                pSearchCriteria);
        LOGGER.logBuilderFinest("Filtermap: ", filterMap);

        final List<UserSyncDataObject> userSyncDataObjectList = new ArrayList<>();

        for (Map.Entry<String, DirectoryService> entry : dsMap.entrySet()) {
            LOGGER.logBuilderFinest("Directory ID: ", entry.getKey());
            final String filterString = filterMap.get(entry.getKey());
            if (CommonUtils.isStringNullOrEmpty(filterString)) {
                LOGGER.logBuilderFinest("No search for directory ", entry.getKey(),
                        " because the search filter is empty");
                continue;
            }

            final Map<String, String> attrsMap = DirectoryInfraProvider.getInstance()
                    .getResultAttributesMapForADirectory(entry.getKey());
            // The result attributes map of the directory holds the last updated time attribute.
            final String whenChanged = attrsMap.get("LastUpdatedTime");
            final String pictureAttr = attrsMap.get("PictureURL");
            final DirectoryService dirService = entry.getValue();
            // Every mapped LDAP attribute name is requested; the attribute-name keys of attrsMap
            // are only used to find the time and picture attributes.
            DirectoryResults results = dirService.search(filterString, null,
                    attrsMap.values().toArray(new String[0]));
            // only the first result is used
            UserSyncDataObject dataObject = getUserSyncObjectFromLdapResults(results,
                    entry.getKey(), whenChanged, userSyncClient);
            if ((null != dataObject) && !CommonUtils.isMapNullOrEmpty(dataObject.getAttributes())) {
                // Every object returned here gets lastUpdated set to 0, replacing any time parsed
                // from the directory in getUserSyncObjectFromLdapResults.
                dataObject.setLastUpdated(0L);
                // The source directory id of each returned object is added to the caller's set, so
                // the caller learns which directories produced results.
                sources.add(dataObject.getSourceDirId());

                // Replace the photo data with the value 'yes'
                if (!CommonUtils.isCollectionNullOrEmpty(dataObject.getAttribute(pictureAttr))) {
                    LOGGER.logBuilderFinest(
                            "Photo object exists.. removing the byte array and setting photo attribute to 'yes' for ",
                            dataObject.getDn());
                    dataObject.setAttribute(pictureAttr, Collections.singletonList("yes"));
                }
                userSyncDataObjectList.add(dataObject);
            }
        }

        return userSyncDataObjectList;
    }

    /**
     * Converts only the first result into a UserSyncDataObject and returns null when there are no
     * results. It sets the DN, the appUid looked up from the sync client, the source directory, an
     * optional last-updated time and every attribute that has values.
     */
    private UserSyncDataObject getUserSyncObjectFromLdapResults(
            DirectoryResults pResults, String pDirectoryId,
            String pWhenChanged, UserSyncClient userSyncClient) throws DirectoryException {
        if (pResults.isEmpty()) {
            LOGGER.fine("Cannot get UserSyncDataObject with no search results - returing null");
            return null;
        }

        final Iterator<?> iterator = pResults.iterator();
        final ResultObject result = (ResultObject) iterator.next();
        try {
            final UserSyncDataObject userObject = new UserSyncDataObject(result.getDn());

            // A CommonDataStoreException from this lookup becomes a DirectoryException that names
            // the DN.
            final String appUid = userSyncClient.getAppUidWithDN(pDirectoryId, result.getDn());

            LOGGER.logBuilderFinest("appUid obtained for DN ", result.getDn(), " is ", appUid);

            userObject.setAppUid(appUid);
            userObject.setSourceDirId(pDirectoryId);

            // When the directory maps no LastUpdatedTime attribute, or the entry has no value for
            // it, lastUpdated is not set here.
            if (!CommonUtils.isStringNullOrEmpty(pWhenChanged)) {
                final String lastUpdatedTime = (String) result.getAttributeValueAtIndex(
                        pWhenChanged, 0);
                LOGGER.logBuilderFinest("Last Updated Time String: ", lastUpdatedTime);

                if (lastUpdatedTime != null) {
                    // A value containing 'Z' or 'z' is parsed as a Zulu time, and any other value
                    // by CommonUtils.getLastUpdatedTime; parse failures become a
                    // DirectoryException.
                    userObject.setLastUpdated(lastUpdatedTime.contains("Z")
                            || lastUpdatedTime.contains("z") ? DateTimeUtils
                            .getDateWithZulu(lastUpdatedTime) : CommonUtils
                            .getLastUpdatedTime(lastUpdatedTime));
                }
            }
            // Attributes are copied under the keys returned by the directory result; a key whose
            // value list is null or empty is left out.
            for (String key : result.getAttributeKeys()) {
                final List<String> values = result.getAttributeValues(key);
                if (!CommonUtils.isCollectionNullOrEmpty(values)) {
                    userObject.setAttribute(key, values);
                } else {
                    // empty values are not added
                    LOGGER.logBuilderFine("Will not add empty value to the UserSyncDataObject for key: ", key);
                }
            }
            return userObject;
        } catch (IllegalArgumentException | UnsupportedOperationException | ParseException ex) {
            throw new DirectoryException("Unable to parse lastUpdated time", ex);
        } catch (CommonDataStoreException e) {
            throw new DirectoryException("Unable to fetch appUid with DN: " + result.getDn(), e);
        }
    }

    /**
     * Checks whether any criterion value holds several tokens, separated by whitespace or comma.
     *
     * @param topLevelCriteria the criteria to check
     * @return true if a value with several tokens is present
     */
    private boolean checkIfMultipleTokensPresent(TopLevelCriteria topLevelCriteria) {

        List<SearchCriteria> listOfCriteria = topLevelCriteria.getOrCriteriaList();
        if (CommonUtils.isCollectionNotNullOrEmpty(listOfCriteria)) {
            for (SearchCriteria sc : listOfCriteria) {
                // Each criterion value must be non-null; a value such as "lee,ann" or "ann lee"
                // makes the method return true at once.
                String attrValue = sc.getAttributeValue().toLowerCase();
                if ((CharMatcher.whitespace().matchesAnyOf(attrValue))
                        || (attrValue.contains(","))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Normalizes the value, ORs in the normalized form, then ORs in every suggestion from the
     * enhanced-search cache. Unlike the name path, these suggestions are built with the third
     * constructor argument true. A ServiceUnavailableException from the cache propagates up to
     * search().
     */
    private AdvancedTopLevelCriteria queryToGetFuzzyPart(
            AdvancedTopLevelCriteria advancedTopLevelCriteria, String attrName,
            String attrValue, boolean pEnhancedSearch) throws CommonDataStoreException,
            ServiceUnavailableException {

        String newAttrValue = CommonUtils.normalizeString(attrValue);

            AdvancedTopLevelCriteria normalizedAdvancedTopLevelCriteria =
                    new AdvancedTopLevelCriteria(attrName, newAttrValue, true);
            advancedTopLevelCriteria =
                    AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                            advancedTopLevelCriteria, normalizedAdvancedTopLevelCriteria);

        try {
            java.util.Set<String> moreFuzzySearches =
                    EnhanceSearchCacheImpl.getInstance()
                            .getFiltersFromFuzzySearch(attrName, newAttrValue, pEnhancedSearch);
            for (final String value : moreFuzzySearches) {
                AdvancedTopLevelCriteria advTopCri =
                        new AdvancedTopLevelCriteria(attrName, value, true);
                advancedTopLevelCriteria =
                        AdvancedTopLevelCriteria.mergeTwoCriteria("OR",
                                advancedTopLevelCriteria, advTopCri);
            }
        } catch (ServiceUnavailableException ex) {
            throw ex;
        }

        LOGGER.logBuilderFinest("Advanced top level criteria will be ",
                advancedTopLevelCriteria);

        return advancedTopLevelCriteria;
    }

}
