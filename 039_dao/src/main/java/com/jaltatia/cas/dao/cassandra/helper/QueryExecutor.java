package com.jaltatia.cas.dao.cassandra.helper;

import com.datastax.driver.core.Statement;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Collects statements that belong to one change and runs them together.
 */
public interface QueryExecutor
{
	/** Adds a statement to run on execute(). */
	void addStatement(Statement statement);

	/** Runs the collected statements as one logged batch and forgets them. */
	void execute() throws CommonDataStoreException;
}
