package com.jaltatia.cas.phonenumber.dao;

import com.jaltatia.cas.phonenumber.dao.common.UserDepartmentInfo;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

/**
 * DepartmentStore interface provides a way to store and retrieve department
 * information for users.
 * 
 */
public interface DepartmentStore {

	/**
	 * Update departments data.
	 *
	 * @param departments
	 *            the departments
	 * @param truncateTables
	 *            the truncate tables
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void updateDepartments(List<UserDepartmentInfo> departments, boolean truncateTables) throws CommonDataStoreException;

	/**
	 * Find all rows from cache department data on token.
	 *
	 * @param departments
	 *            the departments
	 * @param token
	 *            the token
	 * @param fetchSize
	 *            the fetch size
	 * @return the list
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<UserDepartmentInfo> findAllRowsFromCacheDepartmentOnToken(List<UserDepartmentInfo> departments, long token,
			int fetchSize) throws CommonDataStoreException;

	/**
	 * Delete department data.
	 *
	 * @param userDepartmentInfo
	 *            the user department info
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteDepartmentData(UserDepartmentInfo userDepartmentInfo) throws CommonDataStoreException;
}
