package com.jaltatia.cas.phonenumber.dao;

import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

import java.util.List;

/**
 * Store interface to get email details from the data source.
 * 
 */
public interface EmailDnStore {

	/**
	 * Save the mapping between email and dn in the repository.
	 * 
	 * @param email
	 *            the email
	 * @param dn
	 *            the distinguished name for LDAP source
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void saveEmailDNMapping(String email, String dn) throws CommonDataStoreException;

	/**
	 * Return a list of DNs for the given email.
	 *
	 * @param email
	 *            the email
	 * @return the list of DNs
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	List<String> findDN(String email) throws CommonDataStoreException;

	/**
	 * Delete email dn mapping.
	 *
	 * @param email
	 *            the email
	 * @param dn
	 *            the dn
	 * @throws CommonDataStoreException
	 *             the common data store exception
	 */
	void deleteEmailDNMapping(String email, String dn) throws CommonDataStoreException;

}
