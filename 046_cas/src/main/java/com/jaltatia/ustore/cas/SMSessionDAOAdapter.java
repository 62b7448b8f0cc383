package com.jaltatia.ustore.cas;

import com.jaltatia.asm.core.exceptions.DMException;
import com.jaltatia.asm.datamgr.dao.cassandra.SessionDAO;
import com.jaltatia.asm.datamgr.dao.cassandra.UserStoreStatementBuilder;
import com.jaltatia.asm.datamgr.dao.ustore.factory.UstoreDAOFactory;
import com.jaltatia.cas.dao.cassandra.DataStoreAccess;
import com.jaltatia.cas.dao.cassandra.DataStoreAccessException;
import com.jaltatia.cas.dao.cassandra.MissingTableCallback;
import com.jaltatia.cas.dao.cassandra.PreparedStatementBuilder;
import com.datastax.driver.core.Metadata;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.RegularStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Statement;
import com.datastax.driver.mapping.UDTMapper;

import java.util.concurrent.TimeoutException;

/**
 * The SMSessionDAOAdapter supports some of the basic functionality of the CAS DataStoreAccess API
 * using an UstoreDAOFactory created SessionDAO but converting to the CAS defined exceptions
 * (DataStoreAccessException).
 */
public class SMSessionDAOAdapter implements DataStoreAccess {
	
	/**
	 * Created once in the constructor. closeSession and closeCluster below leave it open.
	 */
	private final SessionDAO sDAO;

	/**
	 *  Creates a new SMSessionDAOAdapter
	 * 
	 * @param host String the host to connect to
	 * @param port int the port to connect to
	 * @param jmxPort int the jmx port to be used
	 * @param dbUsername String the username to use when accessing the database - can be null
	 * @param dbPassword String the password to use when accessing the database - can be null
	 * @param keyspace String the keyspace to use for the prepared statements - can be null indicating SM UserStore
	 */
	public SMSessionDAOAdapter(String host, int port, int jmxPort, String dbUsername,
			String dbPassword, String keyspace) {
			// The keyspace is passed through as is. Per the parameter docs, null selects the SM
			// UserStore.
			sDAO = UstoreDAOFactory.createSessionDAO(host, port, jmxPort, dbUsername, dbPassword, keyspace);
	}

	/**
	 * ask the SessionDAO to prepare the passed in query string.
	 *
	 * @param statement String the CQL query string
	 * 
	 * @throws DataStoreAccessException
	 */
	public PreparedStatement prepareQuery (String statement) throws DataStoreAccessException {
		PreparedStatement result;
		try {
			result = sDAO.prepareQuery(statement);
		} catch (DMException dme) {
			throw createDataStoreAccessException(dme);
		}
		return result;
	}

	/**
	 * ask the SessionDAO to prepare the passed in query.
	 *
	 * @param statement RegularStatement the CQL query string as a RegularStatement
	 * 
	 * @throws DataStoreAccessException
	 */
	public PreparedStatement prepareQuery(RegularStatement statement) throws DataStoreAccessException {
		PreparedStatement result;
		try {
			result = sDAO.prepareQuery(statement);
		} catch (DMException dme) {
			throw createDataStoreAccessException(dme);
		}
		return result;
	}

	/**
	 * ask the SessionDAO to prepare the passed in query.
	 *
	 * @param statement RegularStatement the CQL query string as a RegularStatement
	 * @param mtCallback MissingTableCallback the callback to call when a missing table exception occurs
	 * 
	 * @throws DataStoreAccessException
	 */
	public PreparedStatement prepareQuery(RegularStatement statement, MissingTableCallback mtCallback) throws DataStoreAccessException {
		PreparedStatement result;
		// A new adapter is made for each call and binds this DataStoreAccess to the callback. The
		// callback then works through the CAS API rather than the SessionDAO.
		CASUserStoreKeyspaceBuilderAdapter casUKBAdapter = new CASUserStoreKeyspaceBuilderAdapter(this,mtCallback);
		try {
			result = sDAO.prepareQuery(statement,casUKBAdapter);
		} catch (DMException dme) {
			throw createDataStoreAccessException(dme);
		}
		return result;
	}

	/**
	 * ask the SessionDAO to execute the passed in statement.
	 *
	 * @param statement Statement the CQL statement to execute
	 * 
	 * @throws DataStoreAccessException
	 */
	public ResultSet executeStatement(Statement statement) throws DataStoreAccessException{
		ResultSet result;
		try {
			// The anonymous builder returns the same statement however often the SessionDAO asks
			// for it, so newSession has nothing to reset.
			result = sDAO.executeStatement(new UserStoreStatementBuilder() {
				
				public Statement getStatement() throws DMException {
					return statement;
				}
				
				public void newSession() {
				}
			});
		} catch (DMException dme) {
			throw createDataStoreAccessException(dme);
		}
		return result;
	}

	/**
	 * ask the SessionDAO to execute the passed in statement.
	 *
	 * @param statement Statement the CQL statement to execute
	 * @param mtCallback MissingTableCallback the callback to call when a missing table exception occurs
	 * 
	 * @throws DataStoreAccessException
	 */	
	public ResultSet executeStatement(Statement statement, MissingTableCallback mtCallback) throws DataStoreAccessException {
		ResultSet result;
		CASUserStoreKeyspaceBuilderAdapter casUKBAdapter = new CASUserStoreKeyspaceBuilderAdapter(this,mtCallback);
		try {
			// This is the same fixed-statement builder as above, with the missing-table callback
			// adapter passed alongside.
			result = sDAO.executeStatement(new UserStoreStatementBuilder() {
				
				public Statement getStatement() throws DMException {
					return statement;
				}
				
				public void newSession() {
				}
			},casUKBAdapter);
		} catch (DMException dme) {
			throw createDataStoreAccessException(dme);
		}
		return result;
	}

	/**
	 * not supported in this implementation
	 * 
	 * @param mappedClass Class<T> the class for the UDTMapper
	 * 
	 * @return always null
	 * 
	 * @throws DataStoreAccessException not thrown in this implementation
	 */
	public <T> UDTMapper<T> getUDTMapper(Class<T> mappedClass)
			throws DataStoreAccessException {
		return null;
	}

	/**
	 * does nothing in this implementation.
	 */
	public void closeSession() {
	}

	/**
	 * does nothing in this implementation.
	 */
	public void closeCluster() {
	}

	/**
	 * always reports a single node in this implementation.
	 * 
	 * @return int always 1
	 * 
	 * @throws DataStoreAccessException not thrown in this implementation
	 */
	public int getClusterNodeCount() throws DataStoreAccessException {
		return 1;
	}

	/**
	 * executes a prepared statement using the PreparedStatementBuilder
	 * returning a ResultSet for the result of the prepared statement.
	 * 
	 * @param preparedStatementBuilder PreparedStatementBuilder the 
	 * PreparedStatementBuilder to use to get the PreparedStatement to execute.
	 * 
	 * @return ResultSet a ResultSet for the result of the prepared statement
	 * 
	 * @throws DataStoreAccessException
	 */
	public ResultSet executePreparedStatement(
			PreparedStatementBuilder preparedStatementBuilder)
			throws DataStoreAccessException {
		ResultSet result;
		// Unlike executeStatement, the CAS builder is consulted on each getStatement call, and
		// newSession resets it.
		SMUserStoreStatementBuilderAdapter usSBAdapter = new SMUserStoreStatementBuilderAdapter(this,preparedStatementBuilder);
		try {
			result = sDAO.executeStatement(usSBAdapter);
		} catch (DMException dme) {
			throw createDataStoreAccessException(dme);
		}
		return result;
	}

	/**
	 * executes a prepared statement using the PreparedStatementBuilder
	 * returning a ResultSet for the result of the prepared statement.
	 * Takes a callback to call when a missing table exception occurs.
	 * 
	 * @param preparedStatementBuilder PreparedStatementBuilder the 
	 * PreparedStatementBuilder to use to get the PreparedStatement to execute.
	 * @param mtCallback a callback to call when a missing table exception occurs;
	 * 
	 * @return ResultSet a ResultSet for the result of the prepared statement
	 * 
	 * @throws DataStoreAccessException
	 */
	public ResultSet executePreparedStatement(
			PreparedStatementBuilder preparedStatementBuilder,
			MissingTableCallback mtCallback) throws DataStoreAccessException {
		ResultSet result;
		SMUserStoreStatementBuilderAdapter usSBAdapter = new SMUserStoreStatementBuilderAdapter(this,preparedStatementBuilder);
		// Both adapters hand this object to the CAS side, so the builder and the callback see the
		// same DataStoreAccess.
		CASUserStoreKeyspaceBuilderAdapter casUKBAdapter = new CASUserStoreKeyspaceBuilderAdapter(this,mtCallback);
		try {
			result = sDAO.executeStatement(usSBAdapter,casUKBAdapter);
		} catch (DMException dme) {
			throw createDataStoreAccessException(dme);
		}
		return result;
	}

	/**
	 * gets metadata information about the cluster used by the current session
	 *  
	 * @return Metadata that contains metadata about the cluster used in
	 * this session  
	 * @throws DataStoreAccessException
	 */
	public Metadata getClusterMetadata() throws DataStoreAccessException {
		Metadata result;
		
		try {
			result = sDAO.getClusterMetadata();
		} catch (DMException dme) {
			throw createDataStoreAccessException(dme);
		}
		return result;
	}

	/**
	 * converts a DMException into a DataStoreAccessException and throws it;
	 * a nested timeout or interruption is surfaced as the cause.
	 */
	private DataStoreAccessException createDataStoreAccessException(DMException dme)
			throws DataStoreAccessException {
		// Always throws; it never returns a value.
		Throwable thr = dme;
		String msg = dme.getMessage();
		Throwable cause = dme.getCause();
		if (cause != null)
		{
			// Only the cause's cause is inspected. Example: DMException -> wrapper ->
			// TimeoutException surfaces the TimeoutException and its message. A TimeoutException
			// that is the direct cause of the DMException is not unwrapped.
			Throwable causeCause = cause.getCause();
			if (causeCause instanceof TimeoutException ||
					causeCause instanceof InterruptedException)
			{
				thr = causeCause;
				msg = causeCause.getMessage();
			}
		}
		// Without a nested timeout or interruption, the DMException itself becomes the cause and
		// its message is kept.
		throw new DataStoreAccessException(msg, thr);
	}
}
