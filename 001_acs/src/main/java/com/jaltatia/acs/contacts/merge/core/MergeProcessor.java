package com.jaltatia.acs.contacts.merge.core;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;
import com.jaltatia.cas.usersync.UserSyncDataObject;

import java.util.List;
import java.util.Map;

/**
 * The longer processMerge also takes container positions and per-container sync data keyed by
 * String.
 */
public interface MergeProcessor {

    public void processMerge( Long contactId, List<String> synchedContainers ) throws CEException, CommonDataStoreException;

    public void processMerge( Long ucContactId, List<String> synchedContainers, Map<Long, String> containerPositionMap,
            Map<String, Map<String, UserSyncDataObject>> containerToDataObjectMap ) throws CEException, CommonDataStoreException;
}
