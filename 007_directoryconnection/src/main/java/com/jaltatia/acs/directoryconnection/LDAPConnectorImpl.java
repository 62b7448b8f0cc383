package com.jaltatia.acs.directoryconnection;

import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.directory.search.multisource.MultiSourceConfiguration;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncClient;

/**
 * Returns userSyncClient object. If userSyncClient is not null then returns it else creates new one and return.
 * 
 */
public class LDAPConnectorImpl implements LDAPConnector {
    private static final Logger LOGGER = LoggerManager.getLogger(LDAPConnectorImpl.class.getName());
    /**
     * Volatile is required for the double-checked locking below; without it another thread could
     * see a reference to a partly built client.
     */
    private volatile UserSyncClient userSyncClient = null;

    /**
     * Creates new UserSync object.
     * 
     * @return UserSyncClient for connecting to LDAP server.
     * @throws CommonDataStoreException if the directory configuration cannot be read or is missing.
     */
    private UserSyncClient connectToLDAP() throws CommonDataStoreException {
        MultiSourceConfiguration multiDirConfig;
        try {
            multiDirConfig = StoresHolder.getConfigurationStore().getMultiDirConfig();
        } catch (CommonDataStoreException e) {
            LOGGER.error("Not able to get default Active Directory configuration", e);
            // Rethrown after logging; the field stays null, so a later call tries again.
            throw e;
        }

        if (multiDirConfig == null) {
            throw new CommonDataStoreException("No directory configuration found in datastore");
        }

        // Replaces any cached client, so this should only run under the lock in getUserSyncClient.
        userSyncClient = new UserSyncClient("ACS", multiDirConfig);

        return userSyncClient;
    }

    /***
     * Creates the UserSyncClient on first use and returns the cached instance afterwards.
     * 
     * @return UserSyncClient for connecting to LDAP server.
     * @throws CommonDataStoreException if the directory configuration cannot be read or is missing.
     */
    @Override
    public UserSyncClient getUserSyncClient() throws CommonDataStoreException {
        // The unlocked check skips synchronization once the client exists; the check inside the
        // lock stops two threads from each building a client.
        if (userSyncClient == null) {
            synchronized (this) {
                if (userSyncClient == null) {
                    userSyncClient = connectToLDAP();
                }
            }
        }

        return userSyncClient;
    }

}
