/*
 * Runs a user search against a directory service and another against SMGR data read through
 * DrsDAO, each capped at MAX_RECORD results. Each outcome is stored as a SearchResult in a shared
 * map under "LDAP" or "AURA". Callers run either or both search methods and then read getResults;
 * running a search again replaces its entry. The directory path turns every ResultObject into a
 * DirectorySearchDataObject keyed by its DN, keeping only attributes that have values.
 */
package com.jaltatia.cas.directory.search;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.directory.common.DirectorySearchDataObject;
import com.jaltatia.cas.directory.common.SearchResult;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.drs.dao.DrsDAO;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.DirectoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

/**
 * Class provides method to search users from user store or system manager.
 */
public class DataSourcesSearch {

	private static final Logger LOGGER = LoggerManager
			.getLogger(DataSourcesSearch.class.getName());
	private final DirectoryService directoryService;
	private final String smgrFilter;
	private final String directoryFilter;
	private final String[] resultAttributes;
	/**
	 * Read once from the system property when the class loads; 300 when the property is unset or
	 * not a valid integer.
	 */
	private static final int MAX_RECORD = Integer
			.getInteger("com.jaltatia.cas.directory.search.maxSearchCount", 300);
	private final String dirId;
	/**
	 * Holds at most two entries, one per search method.
	 */
	private final Map<String, SearchResult> resultMap = new HashMap<>();
	private final DrsDAO drsDAO;

	/**
	 * 
	 * @param directoryService    LDAP/user store directory configuration
	 *                            inforemation
	 * @param drsDAO
	 * @param smgrFilter
	 * @param directoryFilter
	 * @param resultAttributes
	 * @param dirId
	 */
	public DataSourcesSearch(final DirectoryService directoryService,
			final DrsDAO drsDAO, final String smgrFilter,
			final String directoryFilter, final String resultAttributes[],
			final String dirId) {
		this.directoryService = directoryService;
		this.smgrFilter = smgrFilter;
		this.directoryFilter = directoryFilter;
		this.resultAttributes = resultAttributes;
		this.drsDAO = drsDAO;
		this.dirId = dirId;
	}

	/**
	 * Method will search the directory and store result in searchResult object.
	 * 
	 * @throws NamingException
	 * @throws IOException
	 * @throws DirectoryException
	 */
	public void searchUsersOnLDAP()
			throws NamingException, IOException, DirectoryException {

		final SearchResult searchResult = new SearchResult();
		DirectoryResults results = new DirectoryResults();
		LOGGER.logBuilderInfo("Searching the directory ", this.dirId,
				" using filter ", this.directoryFilter, " with maxResultCount ",
				MAX_RECORD, " and directory service ", this.directoryService);
		// The wall-clock times around the call feed only the timing log below.
		long beforeSearch = System.currentTimeMillis();
		results = this.directoryService.search(this.directoryFilter, null,
				this.resultAttributes, MAX_RECORD);

		long afterSearch = System.currentTimeMillis();
		long time = afterSearch - beforeSearch;
		LOGGER.logBuilderInfo("Time required to search directory with ID ",
				this.dirId, " having filter ", this.directoryFilter,
				" required time is ", time);

		LOGGER.logBuilderInfo("Number of results found from directory ",
				this.directoryFilter, ": ", results.size());

		// Sized from the result count; one entry is added per result, including a null for any
		// result without a DN.
		final List<DirectoryDataObject> userSyncObjectList = new ArrayList<>(
				results.size());
		for (final ResultObject result : results) {
			userSyncObjectList
					.add(getUserSyncDataOjectFromLDAPResult(result, this.dirId));
		}
		LOGGER.logBuilderFinest("Adding result for fetched directory: - ",
				this.dirId, " ", userSyncObjectList);
		searchResult.setDirId(dirId);
		searchResult.addDirectoryResults(userSyncObjectList);
		// Overwrites any earlier directory result, so only the latest directory search is kept.
		resultMap.put("LDAP", searchResult);

	}

	/**
	 * Method to search the system manager users for provided search filter
	 * and store result in searchResult object.
	 * 
	 * @throws CommonDataStoreException
	 */
	public void searchUsersOnSmgr() throws CommonDataStoreException {

		LOGGER.logBuilderFine("Max Result Count for SMGR  ", MAX_RECORD);
		LOGGER.logBuilderInfo(
				"SMGR is now searched  for query Condition ", this.smgrFilter);
		final List<SMGRDataObject> dataObject = this.drsDAO
				.retrieveSMGRData(smgrFilter, MAX_RECORD, 0);
		final SearchResult searchResult = new SearchResult();

		LOGGER.logBuilderInfo("Search Results from SMGR : -  ",
				dataObject.size());

		// Results and the "AURA" id are set only for a non-empty list; otherwise the entry is
		// still stored, as an empty SearchResult with no dirId.
		if (!CommonUtils.isCollectionNullOrEmpty(dataObject)) {
			LOGGER.logBuilderFine("After finding search result : -  ",
					dataObject);
			searchResult.addSmgrResults(dataObject);
			searchResult.setDirId("AURA");
		}

		resultMap.put("AURA", searchResult);
	}

	/**
	 * Builds one DirectorySearchDataObject from a directory result, copying each attribute whose
	 * value list is non-empty; returns null, after an error log, when the result has no DN.
	 */
	private DirectoryDataObject getUserSyncDataOjectFromLDAPResult(
			final ResultObject result, final String dirId)
			throws DirectoryException {

		DirectoryDataObject userObject = null;
		final String dn = result.getDn();

		if (dn != null) {
			try {
				userObject = new DirectorySearchDataObject(dn);

				for (final String key : result.getAttributeKeys()) {
					final List<String> values = result.getAttributeValues(key);
					if (!CommonUtils.isCollectionNullOrEmpty(values)) {
						userObject.setAttribute(key, values);
					} else {
						LOGGER.logBuilderFine(
								"Will not add empty value to the Directory Search Daya Object for key: ",
								key);
					}
				}

			} catch (IllegalArgumentException
					| UnsupportedOperationException e) {
				// Argument or unsupported-operation failures while reading or setting attributes
				// become a DirectoryException with the cause kept, so callers handle one checked
				// type.
				throw new DirectoryException(
						"Unable to read attributes from the result", e);
			}
		} else {
			LOGGER.logBuilderError(
					"Unable to find the value for key attribute for result: ",
					result);
		}
		return userObject;
	}

	/**
	 * 
	 * @return the map of search results
	 */
	public Map<String, SearchResult> getResults() {
		// This is the live map, not a copy, so later searches change what an earlier caller holds.
		return resultMap;
	}

}
