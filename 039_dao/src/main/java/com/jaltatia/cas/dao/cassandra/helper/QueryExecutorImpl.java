/*
 * Gathers statements into one LOGGED BatchStatement and sends them to the session in a single
 * call. After a call succeeds it starts a new batch, so each change begins empty. An empty batch
 * never reaches the session. A driver failure is rethrown as CommonDataStoreException, with the
 * statement count in the message.
 */
package com.jaltatia.cas.dao.cassandra.helper;

import com.datastax.driver.core.BatchStatement;
import com.datastax.driver.core.Statement;
import com.datastax.driver.core.exceptions.DriverException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.stores.cassandra.SessionFactory;

/**
 * Runs the collected statements as one logged batch on the session of a SessionFactory, so that
 * either all of them are applied or none.
 */
public class QueryExecutorImpl implements QueryExecutor
{
	private final SessionFactory sessionFactory;
	/**
	 * Replaced by a fresh batch after every successful execute, never cleared in place.
	 */
	private BatchStatement batch = new BatchStatement(BatchStatement.Type.LOGGED);

	public QueryExecutorImpl(SessionFactory sessionFactory)
	{
		this.sessionFactory = sessionFactory;
	}

	@Override
	public void addStatement(Statement statement)
	{
		batch.add(statement);
	}

	@Override
	public void execute() throws CommonDataStoreException
	{
		// Nothing was added, so no round trip to the session is made.
		if (batch.size() == 0)
		{
			return;
		}
		try
		{
			sessionFactory.getSession().execute(batch);
		}
		catch (DriverException e)
		{
			throw new CommonDataStoreException("Batch of " + batch.size() + " statements failed: " + e.getMessage(), e);
		}
		// Reached only after a successful execute. The new batch keeps the next change from
		// sending these statements again.
		batch = new BatchStatement(BatchStatement.Type.LOGGED);
	}
}
