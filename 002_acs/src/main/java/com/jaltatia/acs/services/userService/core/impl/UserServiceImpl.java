/*
 * Looks up ACS users by e-mail through the UserDAO batch lookup and wraps store failures as
 * CEException with Error_CE_9001. It also holds the configuration cache and store handed in
 * through setUserConfiguration.
 */
package com.jaltatia.acs.services.userService.core.impl;

import java.util.Collections;

import com.jaltatia.acs.datalayer.dao.UserDAO;
import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.enums.Error_CE;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.userService.core.iface.UserServiceIface;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * The user service over the ACS user store (Spring bean "userService").
 */
public class UserServiceImpl implements UserServiceIface {

	private final UserDAO userDAO;
	private volatile ConfigurationCache configurationCache;
	private volatile ConfigurationStore configurationStore;

	public UserServiceImpl(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	@Override
	public void setUserConfiguration(ConfigurationCache configurationCache, ConfigurationStore configurationStore) {
		this.configurationCache = configurationCache;
		this.configurationStore = configurationStore;
	}

	@Override
	public User getUserByEmail(String email) throws CEException {
		// A null address returns null at once, so the DAO is never asked with a null key.
		if (email == null) {
			return null;
		}
		try {
			// The batch lookup gets a one-element list and its map is read with the same string,
			// so null comes back when the map holds no entry for that exact address.
			return userDAO.findUsersByEmails(Collections.singletonList(email)).get(email);
		} catch (CommonDataStoreException e) {
			throw new CEException(Error_CE.Error_CE_9001, "Failed to read the user " + email, e);
		}
	}
}
