package com.jaltatia.cas.phonenumber.dao;

import com.jaltatia.cas.phonenumber.dao.common.UserCityInfo;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

/**
 * CityStore interface provides a way to store and retrieve city information for
 * users.
 * 
 */
public interface CityStore {

	/**
	 * Update cities data.
	 *
	 * @param city
	 *            the city
	 * @param truncateTables
	 *            the truncate tables
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updateCities(List<UserCityInfo> city, boolean truncateTables) throws CommonDataStoreException;

	/**
	 * Find all rows from cache city data on token.
	 *
	 * @param customUserCache
	 *            the custom user cache
	 * @param token
	 *            the token
	 * @param fetchSize
	 *            the fetch size
	 * @return the list
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<UserCityInfo> findAllRowsFromCacheCityDataOnToken(List<UserCityInfo> customUserCache, long token,
			int fetchSize) throws CommonDataStoreException;

	/**
	 * Deletes the user city info.
	 *
	 * @param userCityInfo
	 *            the user city info
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteCityData(UserCityInfo userCityInfo) throws CommonDataStoreException;

}
