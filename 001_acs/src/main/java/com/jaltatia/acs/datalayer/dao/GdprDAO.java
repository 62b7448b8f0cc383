/*
 * A single flag with one getter and one setter. Both calls can fail with CommonDataStoreException.
 */
package com.jaltatia.acs.datalayer.dao;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * GDPR state kept in the common data store: whether a restore has brought back data whose
 * deleted users must be cleaned up again.
 */
public interface GdprDAO {

	/** True while a restore is waiting for its GDPR cleanup; false when never set. */
	boolean getRestoreInProgressFlag() throws CommonDataStoreException;

	void setRestoreInProgressFlag(boolean restoreInProgress) throws CommonDataStoreException;
}
