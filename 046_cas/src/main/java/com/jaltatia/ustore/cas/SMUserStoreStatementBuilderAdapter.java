package com.jaltatia.ustore.cas;

import com.jaltatia.asm.core.exceptions.DMException;
import com.jaltatia.asm.datamgr.dao.cassandra.UserStoreStatementBuilder;
import com.jaltatia.cas.dao.cassandra.DataStoreAccess;
import com.jaltatia.cas.dao.cassandra.DataStoreAccessException;
import com.jaltatia.cas.dao.cassandra.PreparedStatementBuilder;
import com.datastax.driver.core.Statement;

/**
 * The SMUserStoreStatementBuilderAdapter adapts a PreparedStatementBuilder
 * to a UserStoreStatementBuilder providing the go between needed to
 * be able to call callbacks from CAS in frameworks that are calling
 * an SM Data Store API.
 */
public class SMUserStoreStatementBuilderAdapter implements
		UserStoreStatementBuilder {

	/**
	 * Set once in the constructor. dsa is handed to the builder on every getStatement call.
	 */
	PreparedStatementBuilder preparedStatementBuilder;
	DataStoreAccess dsa;
	
	/**
	 * Creates a new SMUserStoreStatementBuilderAdapter
	 * 
	 * @param dsa DataStoreAccess passed to the builder
	 * @param preparedStatementBuilder PreparedStatementBuilder the builder to delegate to
	 */
	public SMUserStoreStatementBuilderAdapter(DataStoreAccess dsa, 
			PreparedStatementBuilder preparedStatementBuilder) {
		this.dsa = dsa;
		this.preparedStatementBuilder = preparedStatementBuilder;
	}

	/**
	 * gets the statement from the PreparedStatementBuilder
	 * 
	 * @return Statement
	 * 
	 * @throws DMException
	 */
	public Statement getStatement() throws DMException {
		try {
			// The builder is asked again on every call; nothing is cached here. The wrap is needed
			// because this method may only throw DMException.
			return preparedStatementBuilder.getStatement(dsa);
		} catch (DataStoreAccessException dsae) {
			throw new DMException(dsae);
		}
	}
	
	/**
	 * called when a new session has been opened; resets the builder.
	 */
	public void newSession() {
		// The new-session signal is forwarded so the CAS builder learns that the session changed.
		preparedStatementBuilder.reset();
	}

}
