/*
 * Runs one directory search as an executor task. call() queries the directory service with the
 * filter, turns each returned entry into a data object, and puts them on the shared DataQueue as
 * one SearchResult tagged with the directory id. In a finally block it then tries to put an
 * end-marker SearchResult on the same queue and tells the SearchStateTracker that this directory
 * is done. This lets a consumer reading the queue stop waiting for it, even when the search
 * failed.
 */
package com.jaltatia.cas.directory.searchmanager;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.common.DirectoryDataObject;
import com.jaltatia.cas.directory.DirectoryResults;
import com.jaltatia.cas.directory.DirectoryService;
import com.jaltatia.cas.directory.ResultObject;
import com.jaltatia.cas.directory.common.DirectorySearchDataObject;
import com.jaltatia.cas.directory.common.SearchResult;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.usersync.DirectoryException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.naming.NamingException;

public class DirectorySearchThread implements Callable<Boolean>
{
	private static final Logger LOGGER = LoggerManager.getLogger(DirectorySearchThread.class.getName());
	private DirectoryService directoryService;
	private final String filter;
	private final String[] resultAttributes;
	private final String dirId;
	private final DataQueue dataQueue;
	private SearchStateTracker searchStateTracker;
	private final int maxResultCount;
	/**
	 * Row limit sent with every search, read from the named system property; it is 300 when the
	 * property is unset or not an integer.
	 */
	private static final int MAX_RECORD = Integer.getInteger("com.jaltatia.aads.contacts.ldap.searchCount", 300);

	public DirectorySearchThread(DirectoryService directoryService, String filter, String[] resultAttributes,
			String dirId, DataQueue dataQueue, SearchStateTracker searchStateTracker, int maxResultCount)
	{
		this.directoryService = directoryService;
		this.filter = filter;
		// Copied so that later changes to the caller's array do not alter the attributes this task
		// requests or logs.
		this.resultAttributes = resultAttributes.clone();
		this.dirId = dirId;
		this.dataQueue = dataQueue;
		this.searchStateTracker = searchStateTracker;
		this.maxResultCount = maxResultCount;
	}

	@Override
	public Boolean call() throws DirectoryException
	{
		try
		{
			SearchResult searchResult = new SearchResult();
			DirectoryResults results = new DirectoryResults();

			LOGGER.logBuilderInfo("Searching the directory ", dirId, " using filter ", filter,
					" with maxResultCount ", MAX_RECORD);
			long beforeSearch = System.currentTimeMillis();
			// The limit passed is MAX_RECORD, not the constructor's maxResultCount.
			results = directoryService.search(filter, null, resultAttributes, MAX_RECORD);
			long afterSearch = System.currentTimeMillis();
			long time = (afterSearch - beforeSearch);

			LOGGER.logBuilderInfo("Time required to search directory with ID ", dirId, " having filter ", filter,
					" required time is ", time);

			LOGGER.logBuilderInfo("Number of results found from directory ", dirId, ": ", results.size());

			// Each entry gives one element in result order, including the null that the converter
			// returns for an entry without a DN.
			List<DirectoryDataObject> userSyncObjectList = new ArrayList<DirectoryDataObject>(results.size());
			for (ResultObject result : results)
			{
				userSyncObjectList.add(getUserSyncDataOjectFromLDAPResult(result, dirId));
			}
			LOGGER.logBuilderFinest("Adding result for fetched directory: - ", dirId, " ", userSyncObjectList);
			searchResult.setDirId(dirId);
			searchResult.addDirectoryResults(userSyncObjectList);
			// The real results go onto the queue before the end marker put in finally, so the
			// consumer sees this directory's data first.
			dataQueue.put(searchResult);
		}
		catch (InterruptedException | NamingException | IOException e)
		{
			LOGGER.logException(e, "Error searching LDAP using filter [", filter,
					"], and result attributes ", Arrays.toString(resultAttributes), " - ", e);
			throw new DirectoryException("Error searching LDAP with filter " + filter + " and result attributes ["
					+ Arrays.toString(resultAttributes) + "]", e);
		}
		catch (RuntimeException e)
		{
			if (LOGGER.isErrorEnabled())
			{
				LOGGER.error("Caught runtime exception searching LDAP using filter [" + filter
						+ "], and result attributes " + Arrays.toString(resultAttributes), e);
			}
			throw e;
		}
		finally
		{
			// SearchResult(true) marks the end of this task's output and is put even after a
			// failure so that the consumer is released.
			SearchResult searchResult = new SearchResult(true);
			try
			{
				LOGGER.logBuilderFinest("Adding empty result to the dataQueue .. just to break consumer thread",
						searchResult);
				dataQueue.put(searchResult);
			}
			catch (InterruptedException e)
			{
				LOGGER.logBuilderError("Failed to add data in data queue: ", e);
			}
			// Removes this directory id from the tracker's pending list; once that list is empty
			// the whole directory search counts as complete.
			searchStateTracker.updateDirectorySearchStatus(dirId);
		}
		return true;
	}

	/**
	 * Builds a DirectorySearchDataObject keyed by the entry's DN and copies each attribute that
	 * has at least one value. An entry with no DN is logged and yields null. For example, cn=[A]
	 * and mail=[] give an object with only cn set. An argument or unsupported-operation error
	 * while reading becomes a DirectoryException.
	 */
	protected DirectoryDataObject getUserSyncDataOjectFromLDAPResult(ResultObject result, String dirId)
			throws DirectoryException
	{
		DirectoryDataObject userObject = null;
		String dn = result.getDn();
		if (dn != null)
		{
			try
			{
				userObject = new DirectorySearchDataObject(dn);
				for (String key : result.getAttributeKeys())
				{
					List<String> values = result.getAttributeValues(key);
					if (CommonUtils.isCollectionNullOrEmpty(values) == false)
					{
						userObject.setAttribute(key, values);
					}
					else
					{
						LOGGER.logBuilderFine("Will not add empty value to the Directory Search Daya Object for key: ",
								key);
					}
				}
			}
			catch (IllegalArgumentException | UnsupportedOperationException e)
			{
				throw new DirectoryException("Unable to read attributes from the result", e);
			}
		}
		else
		{
			LOGGER.logBuilderError("Unable to find the value for key attribute for result: ", result);
		}
		return userObject;
	}

}
