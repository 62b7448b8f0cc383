package com.jaltatia.cas.phonenumber.dao.impl;

import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.phonenumber.dao.DepartmentStore;
import com.jaltatia.cas.phonenumber.dao.common.UserDepartmentInfo;
import com.jaltatia.cas.stores.cassandra.AbstractCassandraDataStoreBase;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableNoRollbackUpgradeStep;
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

/**
 * Cassandra store of user departments in cas_common_data.cache_department_data. A user carries one
 * department name, but the department is part of the row key, so each distinct value gets its own
 * row.
 */
public class DepartmentStoreImpl extends AbstractCassandraDataStoreBase implements
		DepartmentStore 
{
	private static final Logger LOGGER = LoggerManager
			.getLogger(DepartmentStoreImpl.class.getName());
	public static final String KEY_SPACE = "cas_common_data";
	public static final String CACHE_DEPARTMENT_DATA = "cache_department_data";
	public static final String SOURCE_DN = "source_dn";
	public static final String SOURCE_KEY = "source_key";
	public static final String SOURCE_ID = "source_id";
	public static final String DEPARTMENT = "department";
	public static final String NORMALIZED_VALUE = "normalizedvalue";

	private CassandraPreparedStatement insertDepartmentData;
	private CassandraPreparedStatement deleteDepartmentData;
	private CassandraPreparedStatement selectAllRowsFromCacheDepartmentOnToken;
	private CassandraPreparedStatement selectRowsFromCacheDepartmentForToken;

	public DepartmentStoreImpl(SessionFactory sessionFactory) 
	{
		super(sessionFactory);
		// Bind order is dn, source key, source id, department, normalized value. addDepartmentData
		// passes its values in exactly this order.
		insertDepartmentData = new CassandraPreparedStatement(
				sessionFactory,
				QueryBuilder
						.insertInto(KEY_SPACE, CACHE_DEPARTMENT_DATA)
						.values(
								new String[] { SOURCE_DN, SOURCE_KEY, SOURCE_ID, DEPARTMENT, NORMALIZED_VALUE },
								new Object[] { QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker(), QueryBuilder.bindMarker() }));
		// Binds only dn, source key and source id, so one execution removes every department row
		// of that user.
		deleteDepartmentData = new CassandraPreparedStatement(
				sessionFactory,
				QueryBuilder
						.delete()
						.from(KEY_SPACE, CACHE_DEPARTMENT_DATA)
						.where(QueryBuilder.eq(SOURCE_DN,
										QueryBuilder.bindMarker()))
						.and(QueryBuilder.eq(SOURCE_KEY,
										QueryBuilder.bindMarker()))
						.and(QueryBuilder.eq(SOURCE_ID,
										QueryBuilder.bindMarker())));
		// Returns at most limit rows whose source_dn token is strictly greater than the bound
		// token. The first bound value is the start token and the second is the limit.
		selectAllRowsFromCacheDepartmentOnToken = new CassandraPreparedStatement(
				sessionFactory,
				QueryBuilder
						.select(QueryBuilder.token(SOURCE_DN), SOURCE_DN, SOURCE_KEY,SOURCE_ID, DEPARTMENT,NORMALIZED_VALUE)
						.from(KEY_SPACE, CACHE_DEPARTMENT_DATA)
						.where(QueryBuilder.gt(QueryBuilder.token(SOURCE_DN),
										QueryBuilder.bindMarker()))
						.limit(QueryBuilder.bindMarker()));
		// Returns every row whose source_dn token equals the bound token.
		selectRowsFromCacheDepartmentForToken = new CassandraPreparedStatement(
				sessionFactory,
				QueryBuilder
						.select(QueryBuilder.token(SOURCE_DN), SOURCE_DN, SOURCE_KEY,SOURCE_ID, DEPARTMENT,NORMALIZED_VALUE)
						.from(KEY_SPACE, CACHE_DEPARTMENT_DATA)
						.where(QueryBuilder.eq(QueryBuilder.token(SOURCE_DN),
										QueryBuilder.bindMarker())));

	}

	/**
	 * This method will update the DB tables with the department from a
	 * collection of UserDepartmentInfo model objects. If the department of a
	 * user is null or empty nothing is inserted for that user.
	 * 
	 * @param batchOfUsers
	 *            provides model objects for all the user department data that needs
	 *            to be updated in DB
	 * @param ignoreExistingDataCheck
	 *            when false, the existing department data of each user is deleted
	 *            before inserting
	 */
	@Override
	public void updateDepartments(List<UserDepartmentInfo> batchOfUsers, boolean ignoreExistingDataCheck) throws CommonDataStoreException 
	{
		// A null or empty batch does nothing, not even deletes.
		if (!CommonUtils.isCollectionNullOrEmpty(batchOfUsers)) 
		{
			LOGGER.logBuilderFinest("Batch of users for departments ", batchOfUsers);

			// All deletes run before any insert, so duplicate entries for the same user in one
			// batch do not erase each other's rows. When ignoreExistingDataCheck is true, nothing
			// is deleted. A user whose department changes from Sales to Support then has two rows,
			// one for each value.
			if (!ignoreExistingDataCheck) 
			{
				for (final UserDepartmentInfo userDepartmentInfo : batchOfUsers) 
				{
					deleteDepartmentData(userDepartmentInfo);
				}
			}

			// Nothing here undoes earlier deletes or inserts when a later statement throws, so the
			// batch may be left partly written.
			for (final UserDepartmentInfo userDepartmentInfo : batchOfUsers) 
			{
				addDepartmentData(userDepartmentInfo);
			}
		}
	}

	/**
	 * This method will get all rows from table using a token
	 * 
	 * @param userDepartmentInfoList
	 *            a list which will get populated with user's department details
	 *            from the table
	 * @param tokenId
	 *            specifies a token that is supplied to the query to get records
	 *            after that token
	 * @param limit
	 *            limits the number of results that are returned by the query
	 * @return List
	 *            <UserDepartmentInfo> populated with all results in table from
	 *            provided token
	 */
	@Override
	public List<UserDepartmentInfo> findAllRowsFromCacheDepartmentOnToken(
			List<UserDepartmentInfo> userDepartmentInfoList, final long tokenId,
			final int limit) throws CommonDataStoreException 
	{
		// A non-positive limit throws IllegalArgumentException, which the catch below does not
		// handle.
		if (limit <= 0)
		{
			throw new IllegalArgumentException(
					"limit cannot be less than or equal to 0");
		}
		// A null list is replaced by a new one. Otherwise rows are appended to the caller's list,
		// which is also what is returned.
		if (null == userDepartmentInfoList)
		{
			userDepartmentInfoList = new ArrayList<UserDepartmentInfo>();
		}
		try 
		{
			long lastTokenId = tokenId;
			int rowCount = 0;
			int lastTokenRows = 0;
			LOGGER.logBuilderFinest(
					"findAllRowsFromCacheDepartmentOnToken lastTokenId : ",
					lastTokenId);
			for (final Row row : executeBase(
					selectAllRowsFromCacheDepartmentOnToken, new Object[] {
							tokenId, limit })) 
			{
				userDepartmentInfoList.add(new UserDepartmentInfo(row
						.getString(SOURCE_DN), row.getString(SOURCE_KEY), row.getString(SOURCE_ID), row
						.getString(DEPARTMENT), row.getString(NORMALIZED_VALUE)));
				
				// Keeps the token of the last row read as the start of the next page. The cast
				// assumes a partitioner whose tokens are long values, as with Murmur3.
				final long rowTokenId = (long) row.getPartitionKeyToken().getValue();
				if (rowTokenId != lastTokenId)
				{
					lastTokenRows = 0;
				}
				lastTokenRows++;
				rowCount++;
				lastTokenId = rowTokenId;
			}

			// A full page may end inside the partition of its last token, so the remaining rows
			// of that token are read before moving past it.
			if (rowCount == limit)
			{
				int seen = 0;
				for (final Row row : executeBase(
						selectRowsFromCacheDepartmentForToken, new Object[] { lastTokenId }))
				{
					if (++seen > lastTokenRows)
					{
						userDepartmentInfoList.add(new UserDepartmentInfo(row
								.getString(SOURCE_DN), row.getString(SOURCE_KEY), row.getString(SOURCE_ID), row
								.getString(DEPARTMENT), row.getString(NORMALIZED_VALUE)));
					}
				}
			}

			// An empty page leaves lastTokenId equal to tokenId and ends the paging. Each
			// non-empty page adds one nested call. For example, 2,500 rows with a limit of 1,000
			// give three filled pages and a fourth, empty query. The nested result is ignored
			// because that call fills the same list.
			if (lastTokenId != tokenId) 
			{
				findAllRowsFromCacheDepartmentOnToken(userDepartmentInfoList,lastTokenId, limit);
			}
		} 
		catch (CommonDataStoreException e) 
		{
			// When a later page fails, rows from earlier pages are already in the list as the
			// exception propagates.
			LOGGER.logException(e,
					"Exception Occurred in findAllRowsFromCacheDepartmentOnToken ",
					tokenId, e);
			throw e;
		}
		return (userDepartmentInfoList);
	}

	/**
	 * This method takes the dn, source key, source id and department of a user
	 * and saves the department with its normalized value into the DB.
	 * 
	 * @param userDeptInfo
	 *            the UserDepartmentInfo that needs to be written to DB
	 */
	private void addDepartmentData(final UserDepartmentInfo userDeptInfo)
			throws CommonDataStoreException
	{
		// A null or empty department inserts nothing. After the delete in updateDepartments, this
		// leaves the user with no department row.
		if(CommonUtils.isStringNullOrEmpty(userDeptInfo.getDepartmentName()))
		{
			LOGGER.logBuilderFinest("Department is null for dn : ", userDeptInfo.getDn());
		}
		else
		{
			String normalizedValue = CommonUtils.normalizeString(userDeptInfo
					.getDepartmentName());
			try 
			{
				LOGGER.logBuilderFinest(
						"Inserting department data for dn : ",
						userDeptInfo.getDn(), " sourceKey : ", userDeptInfo.getDirKey(),
						" sourceId : ",userDeptInfo.getDirId() , " department : ",userDeptInfo.getDepartmentName(), " normalizedValue : ",
						normalizedValue);
				// The stored department keeps its original text. The normalized form goes in a
				// separate column beside it.
				executeBase(insertDepartmentData, new Object[] {
						userDeptInfo.getDn(), userDeptInfo.getDirKey(), userDeptInfo.getDirId(),
						userDeptInfo.getDepartmentName(), normalizedValue });
			} 
			catch (CommonDataStoreException e) 
			{
				LOGGER.logException(e,
						"Insertion of department data failed for dn ",
						userDeptInfo.getDn(), e);
				throw e;
			}
		}
	}

	/**
	 * This method deletes the department data of a user, identified by dn,
	 * source key and source id, from the DB.
	 * 
	 * @param userDeptInfo
	 *            the UserDepartmentInfo whose department data needs to be deleted
	 *            from DB
	 */
	@Override
	public void deleteDepartmentData(final UserDepartmentInfo userDeptInfo)
			throws CommonDataStoreException
	{
		try 
		{
			LOGGER.logBuilderFinest("Deleting department data for dn : ",
					userDeptInfo.getDn());
			executeBase(deleteDepartmentData, new Object[] {
					userDeptInfo.getDn(), userDeptInfo.getDirKey(), userDeptInfo.getDirId()});
		} 
		catch (CommonDataStoreException e)
		{
			LOGGER.logException(e,
					"Deletion of department data failed for dn ",
					userDeptInfo.getDn(), e);
			throw e;
		}
	}

	/**
	 * Column names must match the constants used by the prepared statements. The last list names
	 * the key columns, starting with source_dn, which the token queries page on.
	 */
	public static Collection<UpgradeStep> createInitialUpgradeSteps(
			final SessionFactory sessionFactory, final String startingVersion,
			final String resultingVersion) 
	{
		final List<UpgradeStep> upgradeSteps = new LinkedList<UpgradeStep>();
		upgradeSteps.add(new AddTableNoRollbackUpgradeStep(
				sessionFactory,
				startingVersion,
				resultingVersion,
				KEY_SPACE,
				CACHE_DEPARTMENT_DATA,
				Arrays.asList(new ColumnDefinition(SOURCE_DN, DataType.text()),
						new ColumnDefinition(SOURCE_KEY, DataType.text()),
						new ColumnDefinition(SOURCE_ID, DataType.text()),
						new ColumnDefinition(DEPARTMENT, DataType.text()),
						new ColumnDefinition(NORMALIZED_VALUE, DataType.text())),
				Arrays.asList(SOURCE_DN, SOURCE_KEY, SOURCE_ID, DEPARTMENT)));
		return upgradeSteps;
	}

}
