/*
 * Runs one search of the SMGR data store as an executor task. call() picks a DAO query from the
 * search flags, passes a limit of 350 and offset 0, and puts any rows it gets back on the shared
 * DataQueue as one SearchResult tagged "AURA". In a finally block it marks the SMGR search as done
 * on the SearchTracker and puts an end-marker SearchResult on the queue, so the consumer is
 * released even when the query throws.
 */
package com.jaltatia.cas.directory.searchmanager;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.datastore.DirectoryInfraProvider;
import com.jaltatia.cas.directory.common.SearchResult;
import com.jaltatia.cas.directory.queue.DataQueue;
import com.jaltatia.cas.drs.common.SMGRDataObject;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class SMGRDataAccessThread implements Callable<Boolean>
{
	private final static Logger LOGGER = LoggerManager.getLogger(SMGRDataAccessThread.class.getName());
	private final String queryCondition;
	private final DataQueue dataQueue;
	private final SearchStateTracker searchStateTracker;
	private final int maxResultCount;
	/**
	 * Limit sent to every DAO query below; the constructor's maxResultCount is not used for it.
	 */
	private static final int MAX_COUNT = 350;
	private final boolean isStrictMatch;
	private final boolean hasMultipleTokens;
	private final boolean enhancedSearch;
	private boolean agentSearch;
	private boolean searchEndpointExtensions;
	private final String attributeValue;


	public SMGRDataAccessThread(String queryCondition, DataQueue dataQueue,
			SearchStateTracker searchStateTracker, int maxResultCount,
			boolean isStrictMatch, boolean hasMultipleTokens, boolean enhancedSearch, boolean agentSearch,
			boolean searchEndpointExtensions, String attributeValue)
	{
		this.queryCondition = queryCondition;
		this.dataQueue = dataQueue;
		this.searchStateTracker = searchStateTracker;
		this.maxResultCount = maxResultCount;
		this.isStrictMatch = isStrictMatch;
		this.hasMultipleTokens = hasMultipleTokens;
		this.enhancedSearch = enhancedSearch;
		this.agentSearch = agentSearch;
		this.searchEndpointExtensions = searchEndpointExtensions;
		this.attributeValue = attributeValue;
	}

	@Override
	public Boolean call() throws CommonDataStoreException
	{
		try
		{
			LOGGER.logBuilderFine("Max Result Count for SMGR  ", MAX_COUNT);
			LOGGER.logBuilderInfo("SMGR is now searched  for query Condition ", queryCondition);
			List<SMGRDataObject> dataObject = Collections.emptyList();

			// The order of checks matters. enhancedSearch wins even when strict-match or
			// multi-token is also set, and the agent and all-query branches run only when none of
			// those three flags is true. For example, strict=false, tokens=false and agent=true
			// use the agent-details query.
			if (enhancedSearch)
			{
				dataObject = DirectoryInfraProvider.getInstance().getDrsDAOInstance()
						.retrieveSMGRDataForEnhancedSearchQuery(queryCondition, MAX_COUNT, 0);
			}
			else if (isStrictMatch || hasMultipleTokens)
			{
				dataObject = DirectoryInfraProvider.getInstance().getDrsDAOInstance()
						.retrieveSMGRData(queryCondition, MAX_COUNT, 0);
			}
			else
			{
				if (agentSearch)
				{
					dataObject = DirectoryInfraProvider.getInstance().getDrsDAOInstance()
							.retrieveSMGRAgentDetails(queryCondition, MAX_COUNT, 0);
				}
				else
				{
					dataObject = DirectoryInfraProvider.getInstance().getDrsDAOInstance()
							.retrieveSMGRDataForAllQuery(queryCondition, MAX_COUNT, 0, attributeValue,
									searchEndpointExtensions);
				}
			}

			LOGGER.logBuilderInfo("Search Results from SMGR : -  ", dataObject.size());
			// An empty result puts nothing here, so only the end marker from finally reaches the
			// queue.
			if (CommonUtils.isCollectionNullOrEmpty(dataObject) == false)
			{
				LOGGER.logBuilderFine("After finding search result : -  ", dataObject);
				SearchResult searchResult = new SearchResult();
				searchResult.addSmgrResults(dataObject);
				searchResult.setDirId("AURA");
				try
				{
					dataQueue.put(searchResult);
				}
				catch (InterruptedException e)
				{
					// An interrupted put drops these results, but finally still runs.
					LOGGER.logBuilderError("Exception in adding results in queue ", e);
				}
			}
		}
		finally
		{
			// The tracker is updated before the end marker is put. A CommonDataStoreException from
			// the DAO still leaves call() after this block runs.
			searchStateTracker.updateSmgrSearchStatus();
			SearchResult searchResult = new SearchResult(true);
			try
			{
				dataQueue.put(searchResult);

			}
			catch (InterruptedException e)
			{
				LOGGER.logBuilderError("Exception in adding results in queue ", e);
			}	
			LOGGER.logBuilderInfo("SMGR search is complete ");
		}
		return true;
	}
}
