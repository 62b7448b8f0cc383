package com.jaltatia.acs.services.userService.core.iface;

import com.jaltatia.acs.domain.User;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.datastore.ConfigurationCache;
import com.jaltatia.cas.datastore.ConfigurationStore;

/**
 * The ACS user service: the users ACS keeps (those synchronised from the directories and System
 * Manager) and the configuration their settings are read from.
 */
public interface UserServiceIface {

	/** The configuration the user service reads the users' settings from. */
	void setUserConfiguration(ConfigurationCache configurationCache, ConfigurationStore configurationStore);

	/** The ACS user with this e-mail address, or null when ACS has no such user. */
	User getUserByEmail(String email) throws CEException;
}
