package com.jaltatia.acs.services.directory.core;

import com.jaltatia.acs.contacts.listener.SearchNotificationListener;
import com.jaltatia.acs.domain.Person;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.ivew.service.sync.IViewLuceneDao;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchRequest;
import com.jaltatia.acs.services.directory.rest.ws.message.SearchResult;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;
import com.jaltatia.cas.usersync.TopLevelCriteria;

import java.util.List;
import java.util.Set;

/**
 * <code>DirectoryService</code> 
 * ACS Directory Service.
 * 
 */
public interface DirectoryService {
	
    /**
     * API to search LDAP
     * 
     * @param searchRequest
     *            - SearchRequest object containing the search criteria
     * @return SearchResult object containing the contacts from search.
     * @throws CEException 
     *             - Any exception during search.
     */
    public SearchResult search(SearchRequest searchRequest) throws CEException ;
    
    /**
     * API to search personel from LDAP and SMGR.
     * Supports the normal contact class only.
     * 
     * @param searchString
     *            - string to be searched.
     * @param criteria
     *            - TopLevelCriteria the user defined in the config file, to search For.
     * @param nl
     *            - SearchNotificationListener to receive search updates.
     * @param bGroupSearch
     *            - boolean indicating if a personnel is searched or group.
     * @param bSameDomain
     *            - boolean indicating if the search has to be done in the same domain or the whole universe of domains.
     * @param iResultsCount
     *            - maximum count of search results, send back to the user.
     * @param bSortResults
     *            - boolean parameter to indicate the sorted results
     * @param locale
     *            - local to perform the search.
     * @return List of Person objects, <strong> De-duplicated</strong> and sorted according to user preference.
     * @throws DirectoryException
     *             - any exception during ldap search.
     * @throws CommonDataStoreException
     */
	public List<Person> searchLDAP(TopLevelCriteria criteria, String searchString, boolean bGroupSearch,
			boolean bSameDomain, SearchNotificationListener nl, int iResultsCount, boolean bSortResults, String locale)
			throws CommonDataStoreException, DirectoryException,CEException;

    /**
     * API to search personel from LDAP and SMGR.
     * Supports the normal contact class only.
     * 
     * @param bGroupSearch
     *            - boolean indicating if a personnel is searched or group.
     * @param criteria
     *            - TopLevelCriteria the user defined in the config file, to search For.
     * @param bSameDomain
     *            - boolean indicating if the search has to be done in the same domain or the whole universe of domains.
     * @param searchString
     *            - string to be searched.
     * @return List of Person objects, <strong> De-duplicated</strong> and sorted according to user preference.
     * @throws DirectoryException
     *             - any exception during ldap search.
     * @throws CommonDataStoreException
     */
	public List<Person> searchLDAPAndSMGR(boolean bGroupSearch, TopLevelCriteria criteria, boolean bSameDomain,
			String searchString) throws CEException, DirectoryException,CommonDataStoreException;

    /**
     * API to search personel from LDAP and SMGR.
     * 
     * @param searchInputString
     *            - string to be searched.
     * @param searchCriteria
     *            - TopLevelCriteria the user defined in the config file, to search For.
     * @param nl
     *            - SearchNotificationListener to receive search updates.
     * @param bSearchGroup
     *            - boolean indicating if a personnel is searched or group.
     * @param bSearchSameDomain
     *            - boolean indicating if the search has to be done in the same domain or the whole universe of domains.
     * @param maxResults
     *            - maximum count of search results, send back to the user.
     * @param bSortResults
     *            - boolean parameter to indicate the sorted results
     * @param outgoingCallsOnly
     *            - boolean argument to search for the contacts which supports outgoing calls.
     * @param bSearchDisabledUsers
     *            - boolean argument to search contacts which are disabled.
     * @param searchLocale
     *            - locale to perform the search.
     * @return List of Person objects, De-duplicated and sorted or un-sorted according to user preference.
     * @throws CEException
     * @throws DirectoryException
     * @throws CommonDataStoreException
     */
	public List<Person> searchLDAPAndSMGR(TopLevelCriteria searchCriteria, String searchInputString,
			boolean bSearchGroup, boolean bSearchSameDomain, String searchDomain, boolean bSearchDisabledUsers,
			SearchNotificationListener nl, int maxResults, boolean bSortResults, String searchLocale,
			Set<String> attributeNames, boolean outgoingCallsOnly) throws CEException, DirectoryException,
			CommonDataStoreException;
	
	/**
	 * Gets the input criteria values for the passed criteria.
	 * 
	 * @param criteria
	 * @return
	 * @throws CEException
	 * @throws DirectoryException
	 * @throws CommonDataStoreException
	 */	
	public Set<String> getInputCriteriaValues(TopLevelCriteria criteria) throws CEException, DirectoryException,
			CommonDataStoreException;
	

	/**
     * Searches LDAP and SMGR.
     * 
     * @param searchRequest
     *            - search request which contains the search parameters.
     * @param attributeNames
     *            - Attributes of ldap to map to Attribute map.
     * @param outgoingCallsOnly
     *            - Parameter to indicate it the search has to search only those contacts which are of 'x' or 'v' contact
     *            type.
     * @return SearchResult which contains the contacts.
     * @throws CEException
     *             - any exception
     */
    public SearchResult search(SearchRequest searchRequest, List<String> attributeNames, boolean outgoingCallsOnly)
            throws CEException;
    
    /**
     * Used to search iView database only.
     * This will not search LDAP and will only search iView.
     * 
     * @param searchCriteria
     * @param subCriteria (Can be null)
     * @param searchString
     * @param iResultsCount
     * @return - {@link IViewLuceneDao.IViewSearchResponse} results from the iView search
     */
    public IViewLuceneDao.IViewSearchResponse searchIViewOnly(TopLevelCriteria searchCriteria, TopLevelCriteria subCriteria, String searchString, int iResultsCount) throws CEException;
    
    /**
     * searchIView
     *     THIS METHOD WILL ONLY SEARCH iView.
     * @param searchCriteria
     * @param searchSubCriteria
     * @param searchString
     * @param searchLocale
     * @param iResultsCount
     * @param searchListener
     */
    public List<Person> searchIView(TopLevelCriteria searchCriteria, TopLevelCriteria searchSubCriteria, 
    		String searchString, String searchLocale, int iResultsCount,
    		SearchNotificationListener searchListener) throws CEException;
    
    /**
     * Turns iView searching on or off.
     * @param enabled
     */
    public void setIViewSearchEnabled(boolean enabled);
   
    /**
     * This overload differs from the other searchLDAP only by its parameter list. Several boolean
     * parameters sit next to each other (includeGroups, includeSharedAddressBooks,
     * includeInActiveUsers, sortTheResults, exactMatch, excludeInvalidUsers), so swapping two of
     * them still compiles and silently changes the search. Callers must keep the declared order.
     * It declares the same three checked exceptions as the other searchLDAP, so switching between
     * the two overloads needs no change to exception handling.
     */
    public List<Person> searchLDAP(TopLevelCriteria criteria, String searchString, boolean includeGroups,
			boolean includeSharedAddressBooks,String combinedDomains,boolean includeInActiveUsers,SearchNotificationListener searchListener,
			int maxCount, boolean sortTheResults,boolean exactMatch,boolean excludeInvalidUsers,
			String componentId)throws CommonDataStoreException, DirectoryException,CEException;

}
