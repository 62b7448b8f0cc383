/*
 * Stores per-request OAuth test records in the Cassandra table acs.oauth_test_status, keyed by
 * request id, and supplies the upgrade steps that create that table. The constructor prepares five
 * statements once against the session factory. The public methods bind values in marker order and
 * run them through executeBase; any CommonDataStoreException is logged and rethrown as a
 * CEException. The status column is a list that only grows: each status update appends to it,
 * while token and result updates overwrite a single column.
 */
package com.jaltatia.acs.services.oauth.test;

import com.jaltatia.acs.datalayer.dao.impl.ACSAbstractCassandraDataStore;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.oauth.rest.ws.dto.OAuthTestStatusDTO;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CassandraPreparedStatement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;
import com.jaltatia.cas.upgrade.step.AddTableUpgradeStep;
import com.jaltatia.cas.upgrade.step.AlterTablePropertiesStep;
import com.jaltatia.cas.upgrade.step.ColumnDefinition;
import com.jaltatia.cas.upgrade.step.UpgradeStep;
import com.datastax.driver.core.DataType;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.querybuilder.QueryBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OAuthTestDAOImpl extends ACSAbstractCassandraDataStore implements OAuthTestStatusDAO {

	private static final Logger LOGGER = LoggerManager.getLogger(OAuthTestDAOImpl.class.getName());
	private static final String ACS_KEYSPACE = "acs";
	private static final String OAUTH_TEST_STATUS_COLUMN_FAMILY = "oauth_test_status";
	private static final String REQUEST_ID = "requestId";
	private static final String STATUS = "status";
	private static final String ACCESS_TOKEN = "accessToken";
	private static final String REQUEST_URL = "requestUrl";
	private static final String TEST_SUCCESSFUL = "testSuccessful";
	// Default time-to-live duration is 10 minutes
	private static final Integer TIME_TO_LIVE_DURATION = Integer.getInteger("com.jaltatia.acs.OAuthTest.ttl", 600);
	private static final String TIME_TO_LIVE_PROPERTY = "default_time_to_live";
	
	/**
	 * Prepared once in the constructor and shared by every call; each list of bound values must
	 * follow the order of the markers in its query.
	 */
	private CassandraPreparedStatement insertRequestToTable;
	private CassandraPreparedStatement getTestStatus;
	private CassandraPreparedStatement updateStatus;
	private CassandraPreparedStatement updateToken;
	private CassandraPreparedStatement updateTestResult;

	public OAuthTestDAOImpl(SessionFactory sessionFactory) {
		super(sessionFactory);
		initPreparedStatements(sessionFactory);
	}

	/**
	 * Must run before any DAO method, which the constructor guarantees. The insert binds the five
	 * columns in the order requestId, requestUrl, accessToken, testSuccessful, status, and save
	 * passes its values in that same order.
	 */
	private void initPreparedStatements(SessionFactory sessionFactory) {
		this.insertRequestToTable = new CassandraPreparedStatement(sessionFactory, QueryBuilder.insertInto(ACS_KEYSPACE, OAUTH_TEST_STATUS_COLUMN_FAMILY)
            .value(REQUEST_ID, QueryBuilder.bindMarker())
            .value(REQUEST_URL, QueryBuilder.bindMarker())
            .value(ACCESS_TOKEN, QueryBuilder.bindMarker())
            .value(TEST_SUCCESSFUL, QueryBuilder.bindMarker())
            .value(STATUS, QueryBuilder.bindMarker()));
		
		this.getTestStatus=new CassandraPreparedStatement(sessionFactory, QueryBuilder
						.select(REQUEST_ID, REQUEST_URL, ACCESS_TOKEN, TEST_SUCCESSFUL, STATUS)
						.from(ACS_KEYSPACE, OAUTH_TEST_STATUS_COLUMN_FAMILY)
						.where(QueryBuilder.eq(REQUEST_ID, QueryBuilder.bindMarker())));
		
		// appendAll adds the bound list to the end of the stored status list rather than replacing
		// it, so repeated updates build a history. The SET marker comes before the WHERE marker,
		// so callers pass the list first and the request id second.
		this.updateStatus = new CassandraPreparedStatement(sessionFactory,  QueryBuilder.update(ACS_KEYSPACE, OAUTH_TEST_STATUS_COLUMN_FAMILY)
				.with(QueryBuilder.appendAll(STATUS, QueryBuilder.bindMarker()))
				.where(QueryBuilder.eq(REQUEST_ID, QueryBuilder.bindMarker())));

		this.updateToken = new CassandraPreparedStatement(sessionFactory,  QueryBuilder.update(ACS_KEYSPACE, OAUTH_TEST_STATUS_COLUMN_FAMILY)
                .with(QueryBuilder.set(ACCESS_TOKEN, QueryBuilder.bindMarker()))
                .where(QueryBuilder.eq(REQUEST_ID, QueryBuilder.bindMarker())));

		this.updateTestResult = new CassandraPreparedStatement(sessionFactory,  QueryBuilder.update(ACS_KEYSPACE, OAUTH_TEST_STATUS_COLUMN_FAMILY)
                .with(QueryBuilder.set(TEST_SUCCESSFUL, QueryBuilder.bindMarker()))
                .where(QueryBuilder.eq(REQUEST_ID, QueryBuilder.bindMarker())));
	}

	@Override
	public void save(OAuthTestStatusDTO oauthStatusDTO) throws CEException {
		try {
			executeBase(insertRequestToTable, oauthStatusDTO.getRequestId(), oauthStatusDTO.getRequestUrl(),
					oauthStatusDTO.getAccessToken(), oauthStatusDTO.getIsTestSuccessful(),
					oauthStatusDTO.getStatus());
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] { " Cassandra error in saving new request", e });
			throw new CEException(Error_CE.Error_CE_9001, "Failed to save new request to database : "+e.getMessage());
		}

	}

	@Override
	public OAuthTestStatusDTO findByRequestId(String requestId) throws CEException {
		try {
			Row row = executeBase(getTestStatus, requestId).one();
			// A missing row and a failed read both surface as Error_CE_9002; only the message
			// differs.
			if (row == null) {
				throw new CEException(Error_CE.Error_CE_9002, "No request exists for the given request Id " + requestId);
			}
			return new OAuthTestStatusDTO(row.getString(REQUEST_ID), row.getString(REQUEST_URL),
					row.getString(ACCESS_TOKEN), row.getBool(TEST_SUCCESSFUL), row.getList(STATUS, String.class));
		} catch (CommonDataStoreException e) {
		      LOGGER.logException(e, new Object[]{"Could not get status from database", e});
	            throw new CEException(Error_CE.Error_CE_9002, "No request exists for the given request Id "+e.getMessage());
		}
	}
	
	@Override
	public void updateStatusByRequestId(String requestId, String status) throws CEException {
		try {
			if(CommonUtils.areStringsNullOrEmpty(requestId,status)){
				throw new CEException(Error_CE.Error_CE_9002, "Empty request id or status");
			}
			executeBase(updateStatus, Collections.singletonList(status), requestId );
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] {"Could not update status : ",  e});
			throw new CEException(Error_CE.Error_CE_9002, "Could not update status in database "+e.getMessage());
		}
		
	}

	@Override
	public void updateStatusByRequestId(String requestId, List<String> status) throws CEException {
		try {
			if(CommonUtils.areStringsNullOrEmpty(requestId)
					||CommonUtils.isCollectionNullOrEmpty(status)
					){
				throw new CEException(Error_CE.Error_CE_9002, "Empty request id or status");
			}
			executeBase(updateStatus, status, requestId );
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] {"Could not update status : ",  e});
			throw new CEException(Error_CE.Error_CE_9002, "Could not update status in database "+e.getMessage());
		}
		
	}

	@Override
	public void updateTokenByRequestId(String requestId, String token) throws CEException {
		try {
			if(CommonUtils.areStringsNullOrEmpty(requestId,token)){
				throw new CEException(Error_CE.Error_CE_9002, "Empty request id or token");
			}
			executeBase(updateToken, token, requestId);
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] {"Could not update token : ",  e});
			throw new CEException(Error_CE.Error_CE_9002, "Could not update token in database "+e.getMessage());
		}
	}
	
	@Override
	public void updateResultByRequestId(String requestId, Boolean result) throws CEException {
		try {
			if(CommonUtils.isStringNullOrEmpty(requestId)){
				throw new CEException(Error_CE.Error_CE_9002, "Empty request id");
			}
			executeBase(updateTestResult, result, requestId);
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, new Object[] {"Could not update result : ",  e});
			throw new CEException(Error_CE.Error_CE_9002, "Could not update result in database "+e.getMessage());
		}
	}

    /**
     * Returns two steps that must run in list order. The first moves the schema from
     * startingVersion to startingVersion + "_a" by creating the table with requestId as its only
     * primary key column. The second moves from that intermediate version to resultingVersion by
     * setting the table's default_time_to_live. For example, starting version "5" gives the chain
     * 5, then 5_a, then resultingVersion.
     */
    public static Iterable<UpgradeStep> createOAuthTestTable(final SessionFactory acsSessionFactory, String startingVersion,
                                                                         final String resultingVersion){
        LinkedList<UpgradeStep> upgradeSteps = new LinkedList<>();
        upgradeSteps.add(new AddTableUpgradeStep(acsSessionFactory, startingVersion, startingVersion + "_a", ACS_KEYSPACE, OAUTH_TEST_STATUS_COLUMN_FAMILY,
        		Arrays.asList(new ColumnDefinition(REQUEST_ID, DataType.text()),
        	                  new ColumnDefinition(REQUEST_URL, DataType.text()),
        	                  new ColumnDefinition(ACCESS_TOKEN, DataType.text()),
        	                  new ColumnDefinition(TEST_SUCCESSFUL, DataType.cboolean()),
        	                  new ColumnDefinition(STATUS, DataType.list(DataType.text()))),
        		Arrays.asList(REQUEST_ID)));
        upgradeSteps.add(new AlterTablePropertiesStep(acsSessionFactory, startingVersion + "_a", resultingVersion, ACS_KEYSPACE,OAUTH_TEST_STATUS_COLUMN_FAMILY,
        		Collections.singletonMap(TIME_TO_LIVE_PROPERTY, String.valueOf(TIME_TO_LIVE_DURATION))));
        return upgradeSteps;
    }
}
