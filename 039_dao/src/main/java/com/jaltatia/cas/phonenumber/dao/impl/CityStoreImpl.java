package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.CityStore;
import com.jaltatia.cas.phonenumber.dao.common.UserCityInfo;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Cassandra store of user cities in cas_common_data.cache_city_data, with one row per city per
 * user. Rows are keyed by dn, source key, source id and city. Reads page through the table by the
 * token of source_dn.
 */
public class CityStoreImpl extends AbstractCassandraDataStoreBase implements CityStore
{
	private static final Logger LOGGER                = LoggerManager.getLogger(CityStoreImpl.class.getName());
	public static final String  KEY_SPACE             = "cas_common_data";
	public static final String  CACHE_CITY_DATA       = "cache_city_data";
	public static final String  SOURCE_DN             = "source_dn";
	public static final String  SOURCE_KEY            = "source_key";
	public static final String  SOURCE_ID             = "source_id";
	public static final String  CITY                  = "city";
	public static final String  NORMALIZED_VALUE      = "normalizedvalue";
	
	private CassandraPreparedStatement selectAllRowsFromCacheCityDataOnToken;
	private CassandraPreparedStatement selectRowsFromCacheCityDataWithToken;
	private CassandraPreparedStatement insertCityData;
	private CassandraPreparedStatement deleteCityData;
	
	public CityStoreImpl(SessionFactory sessionFactory)
	{
		super(sessionFactory);
		// Bind order is dn, source key, source id, city, normalized value. addCityData passes its
		// values in exactly this order.
		insertCityData = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(KEY_SPACE, CACHE_CITY_DATA)
				.values(new String[] {SOURCE_DN, SOURCE_KEY, SOURCE_ID, CITY, NORMALIZED_VALUE },
						new Object[] {QueryBuilder.bindMarker(), QueryBuilder.bindMarker(),QueryBuilder.bindMarker(),QueryBuilder.bindMarker(),QueryBuilder.bindMarker() }));
		// Binds only dn, source key and source id, so one execution removes every city row of that
		// user.
		deleteCityData = new CassandraPreparedStatement(sessionFactory, QueryBuilder
				.delete().from(KEY_SPACE, CACHE_CITY_DATA).where(QueryBuilder.eq(SOURCE_DN, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(SOURCE_KEY, QueryBuilder.bindMarker()))
				.and(QueryBuilder.eq(SOURCE_ID, QueryBuilder.bindMarker())));
		// Returns at most limit rows whose source_dn token is strictly greater than the bound
		// token. The first bound value is the start token and the second is the limit.
		selectAllRowsFromCacheCityDataOnToken  = new CassandraPreparedStatement(sessionFactory,QueryBuilder
				.select(QueryBuilder.token(SOURCE_DN),SOURCE_DN,SOURCE_KEY,SOURCE_ID,CITY,NORMALIZED_VALUE)
				.from(KEY_SPACE, CACHE_CITY_DATA).where(QueryBuilder.gt(QueryBuilder.token(SOURCE_DN), QueryBuilder.bindMarker()))
				.limit(QueryBuilder.bindMarker()));
		// Returns every row whose source_dn token equals the bound token.
		selectRowsFromCacheCityDataWithToken = new CassandraPreparedStatement(sessionFactory,QueryBuilder
				.select(SOURCE_DN,SOURCE_KEY,SOURCE_ID,CITY,NORMALIZED_VALUE)
				.from(KEY_SPACE, CACHE_CITY_DATA).where(QueryBuilder.eq(QueryBuilder.token(SOURCE_DN), QueryBuilder.bindMarker())));
				
	}
	
	/**
     * This method will update the DB tables with the cities from a collection of UserCityInfo model objects. If the city set
     * of a user is null or empty nothing is inserted for that user.
 
     * @param batchOfUsers
     *            provides model objects for all the user city data that needs to be updated in DB
     * @param ignoreExistingDataCheck
     *            when false, the existing city data of each user is deleted before inserting
     */
	@Override
	public void updateCities(List<UserCityInfo> batchOfUsers, boolean ignoreExistingDataCheck ) throws CommonDataStoreException
	{
		// A null or empty batch does nothing, not even deletes.
		if (!CommonUtils.isCollectionNullOrEmpty(batchOfUsers))
		{
			LOGGER.logBuilderFinest("Batch of users for cities ", batchOfUsers);
			// All deletes run before any insert. If the batch holds two entries for the same dn,
			// key and id, interleaving would let the second delete wipe the first entry's cities;
			// this order keeps both sets. When ignoreExistingDataCheck is true, stored cities stay
			// beside new ones, and a city sent again overwrites its own row.
			if(!ignoreExistingDataCheck)
			{
				for (final UserCityInfo userCityInfo : batchOfUsers)
				{
					deleteCityData(userCityInfo);
				}
			}
			
			// Nothing here undoes earlier deletes or inserts when a later statement throws, so the
			// batch may be left partly written.
			for (final UserCityInfo userCityInfo : batchOfUsers)
			{
				addCityData(userCityInfo);
			}	
		}
		
	}
	
	/**
	 * This method will get all rows from table using a token
	 * 
	 * @param userCityInfoList
	 *            a list which will get populated with user's city details from the
	 *            table
	 * @param tokenId
	 *            specifies a token that is supplied to the query to get records
	 *            after that token
	 * @param limit
	 *            limits the number of results that are returned by the query
	 * @return List
	 *            <UserCityInfo> populated with all results in table from provided
	 *            token
	 */
	@Override
	public List<UserCityInfo> findAllRowsFromCacheCityDataOnToken(List<UserCityInfo> userCityInfoList,final long tokenId, final int limit)  throws CommonDataStoreException
	{
		// A non-positive limit throws IllegalArgumentException, which the catch below does not
		// handle.
		if (limit <= 0)
		{
			throw new IllegalArgumentException("limit cannot be less than or equal to 0");
		}
		// A null list is replaced by a new one. Otherwise rows are appended to the caller's list,
		// which is also what is returned.
		if (null == userCityInfoList)
		{
			userCityInfoList = new ArrayList<UserCityInfo>();
		}
		try
		{
			long lastTokenId = tokenId;
			LOGGER.logBuilderFinest("findAllRowsFromCacheCityDataOnToken lastTokenId : ", lastTokenId);
			int rowCount = 0;
			int rowsOfLastToken = 0;
			for (final Row row : executeBase(selectAllRowsFromCacheCityDataOnToken, new Object[] { tokenId, limit }))
			{
				userCityInfoList.add(new UserCityInfo(row.getString(SOURCE_DN),row.getString(SOURCE_KEY),row.getString(SOURCE_ID),row.getString(CITY),row.getString(NORMALIZED_VALUE)));
				// Keeps the token of the last row read as the start of the next page. The cast
				// assumes a partitioner whose tokens are long values, as with Murmur3.
				final long rowTokenId = (long) row.getPartitionKeyToken().getValue();
				rowsOfLastToken = (rowTokenId == lastTokenId) ? rowsOfLastToken + 1 : 1;
				lastTokenId = rowTokenId;
				rowCount++;
			}
			
			// A full page may have cut the last partition; read the rest of its rows here.
			if (rowCount == limit)
			{
				int index = 0;
				for (final Row row : executeBase(selectRowsFromCacheCityDataWithToken, new Object[] { lastTokenId }))
				{
					if (index++ >= rowsOfLastToken)
					{
						userCityInfoList.add(new UserCityInfo(row.getString(SOURCE_DN),row.getString(SOURCE_KEY),row.getString(SOURCE_ID),row.getString(CITY),row.getString(NORMALIZED_VALUE)));
					}
				}
			}
			
			// An empty page leaves lastTokenId equal to tokenId and ends the paging. Each
			// non-empty page adds one nested call. For example, 2,500 rows with a limit of 1,000
			// give pages of 1,000, 1,000 and 500, then a fourth, empty query. The nested result is
			// ignored because that call fills the same list.
			if (lastTokenId !=tokenId) 
			{	
				findAllRowsFromCacheCityDataOnToken(userCityInfoList, lastTokenId, limit);
			}
		}
		catch (CommonDataStoreException e)
		{
			// When a later page fails, rows from earlier pages are already in the list as the
			// exception propagates.
			LOGGER.logException(e, "Exception Occurred in findAllRowsFromCacheCityDataOnToken ",tokenId,e);
			throw e;
		}
		return (userCityInfoList);
	}
	
    /**
     * This method takes the dn, source key, source id and cities of a user and saves each city with its normalized value into the DB.
     * 
     * @param userCityInfo
     *            the UserCityInfo that needs to be written to DB
     * @throws CommonDataStoreException 
     */
	private void addCityData(final UserCityInfo userCityInfo) throws CommonDataStoreException
	{
		final Set<String> cities=userCityInfo.getCities();
			
		// A null or empty set inserts nothing. After the delete in updateCities, this leaves the
		// user with no city rows.
		if (!CommonUtils.isCollectionNullOrEmpty(cities))
		{
			for (final String city : cities)
			{
				String normalizedValue=CommonUtils.normalizeString(city);
				try
				{
					LOGGER.logBuilderFinest("Inserting city data for dn : ",userCityInfo.getDn()," sourceKey : ",userCityInfo.getDirKey()," sourceId : ",userCityInfo.getDirId()," city : ",city," normalizedValue : ",normalizedValue);
					// Each city is a separate insert. If one fails, cities already inserted for
					// the same user stay.
					executeBase(insertCityData, new Object[]{userCityInfo.getDn(),userCityInfo.getDirKey(),userCityInfo.getDirId(),city,normalizedValue});
				}
				catch (CommonDataStoreException e)
				{
					LOGGER.logException(e,"Insertion of city data failed for dn ",userCityInfo.getDn(),e);
					throw e;
				}
			}	
		}	
		else
		{
			LOGGER.logBuilderFinest("No cities to be inserted for dn : ",userCityInfo.getDn());
		}
	}
	
	/**
     * This method deletes the city data of a user, identified by dn, source key and source id, from the DB.
     * 
     * @param userCityInfo
     *            the UserCityInfo whose city data needs to be deleted from DB
   	 * @throws CommonDataStoreException 
     */
	@Override
	public void deleteCityData(final UserCityInfo userCityInfo) throws CommonDataStoreException
	{
		try
		{
			LOGGER.logBuilderFinest("Deleting city data for dn : ",userCityInfo.getDn());
			executeBase(deleteCityData, new Object[]{userCityInfo.getDn(),userCityInfo.getDirKey(),userCityInfo.getDirId()});
				
		}
		catch (CommonDataStoreException e)
		{
			LOGGER.logException(e,"Deletion of city data failed for dn ",userCityInfo.getDn(),e);
			throw e;
		}
	}
	

	/**
	 * Column names must match the constants used by the prepared statements. The last list names
	 * the key columns, starting with source_dn, which the token queries page on.
	 */
	public static Collection<UpgradeStep> createInitialUpgradeSteps(
			final SessionFactory sessionFactory,
			final String startingVersion, final String resultingVersion)
	{
		final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		upgradeSteps.add(new AddTableUpgradeStep(
				sessionFactory,
				startingVersion,
				resultingVersion,
				KEY_SPACE,
				CACHE_CITY_DATA,
				Arrays.asList(new ColumnDefinition(SOURCE_DN, DataType.text()),
						new ColumnDefinition(SOURCE_KEY, DataType.text()),
						new ColumnDefinition(SOURCE_ID, DataType.text()),
						new ColumnDefinition(CITY, DataType.text()),
						new ColumnDefinition(NORMALIZED_VALUE, DataType.text())),
				Arrays.asList(SOURCE_DN, SOURCE_KEY, SOURCE_ID, CITY)));
		return upgradeSteps;
	}

}
