package com.jaltatia.acs.directoryconnection;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncClient;

/**
 * Returns userSyncClient object. For more details check LDAPConnectorImpl.connectToLDAP().
 *
 */
public interface LDAPConnector {
    /**
     * Callers must handle CommonDataStoreException; no client is returned when it is thrown.
     */
    public UserSyncClient getUserSyncClient() throws CommonDataStoreException;
}
