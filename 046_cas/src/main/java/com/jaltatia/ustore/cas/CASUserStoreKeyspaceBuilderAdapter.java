package com.jaltatia.ustore.cas;

import com.jaltatia.asm.core.exceptions.DMException;
import com.jaltatia.asm.datamgr.dao.cassandra.SessionDAO;
import com.jaltatia.asm.datamgr.dao.cassandra.UserStoreKeyspaceBuilder;
import com.jaltatia.cas.dao.cassandra.DataStoreAccess;
import com.jaltatia.cas.dao.cassandra.DataStoreAccessException;
import com.jaltatia.cas.dao.cassandra.MissingTableCallback;

/**
 * The CASUserStoreKeyspaceBuilderAdapter adapts a MissingTableCallback
 * to a UserStoreKeyspaceBuilder providing the go between needed to
 * be able to call callbacks from CAS in frameworks that are calling
 * an SM Data Store API.
 */
public class CASUserStoreKeyspaceBuilderAdapter extends
		UserStoreKeyspaceBuilder {
	
	/**
	 * Both fields are set once in the constructor. SMSessionDAOAdapter builds a new adapter for
	 * each call that takes a callback.
	 */
	MissingTableCallback mtCallback;
	DataStoreAccess dsa;

	/**
	 * Creates a new CASUserStoreKeyspaceBuilderAdapter
	 * 
	 * @param dsa DataStoreAccess passed to the callback
	 * @param mtCallback MissingTableCallback the callback to delegate to
	 */
	public CASUserStoreKeyspaceBuilderAdapter(DataStoreAccess dsa, MissingTableCallback mtCallback) {
		super(null);
		this.dsa = dsa;
		this.mtCallback = mtCallback;
	}
	
	/**
	 * callback that is called when a missing Table exception occurs
	 * 
	 * @param sDAO SessionDAO the current session DAO
	 */
	public boolean createColumnFamilies(SessionDAO sDAO) throws DMException {
		// The SessionDAO argument is ignored. The callback gets the DataStoreAccess given at
		// construction, and its boolean is returned unchanged. DataStoreAccessException is wrapped
		// because this override may only throw DMException.
		try {
			return mtCallback.missingTable(dsa);
		} catch (DataStoreAccessException dsae) {
			throw new DMException(dsae);
		}
	}

}
