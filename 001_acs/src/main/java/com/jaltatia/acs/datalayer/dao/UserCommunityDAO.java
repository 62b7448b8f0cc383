/*
 * Records are inserted as a list and fetched per server id. They are then given a status or
 * deleted through their UserCommunityDataKey. Every call can throw CommonDataStoreException.
 */
package com.jaltatia.acs.datalayer.dao;

import java.util.List;

import com.jaltatia.acs.domain.UserCommunityData;
import com.jaltatia.acs.domain.UserCommunityDataKey;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The user community change records, by the server that handles them.
 */
public interface UserCommunityDAO {

	void insertUserCommunityData(List<UserCommunityData> data) throws CommonDataStoreException;

	/**
	 * Sets the same status on every record in the key list.
	 */
	void updateUserCommunityStatus(List<UserCommunityDataKey> keys, String status) throws CommonDataStoreException;

	List<UserCommunityData> getUserCommunityDataByServerId(String serverId) throws CommonDataStoreException;

	void deleteUserCommunityData(List<UserCommunityDataKey> keys) throws CommonDataStoreException;
}
