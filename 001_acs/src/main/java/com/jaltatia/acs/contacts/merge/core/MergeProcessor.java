/*
 * Declares a contract for running a merge for one user over a list of synchronized container
 * names; both methods may throw CEException or CommonDataStoreException.
 */
package com.jaltatia.acs.contacts.merge.core;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncDataObject;

import java.util.List;
import java.util.Map;

public interface MergeProcessor {

    public void processMerge( Long userId, List<String> synchedContainers ) throws CEException, CommonDataStoreException;

    /**
     * This overload also accepts a map from Long ids to login name strings, and nested
     * string-keyed maps of UserSyncDataObject.
     */
    public void processMerge( Long userId, List<String> synchedContainers, Map<Long, String> pIdSmgrLoginNameMap,
            Map<String, Map<String, UserSyncDataObject>> userDNLdapDataMap ) throws CEException, CommonDataStoreException;
}
