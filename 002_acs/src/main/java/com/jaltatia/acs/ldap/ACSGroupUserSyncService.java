/*
 * Adds no behaviour to UserSyncService and only passes the application id, configuration store and
 * event-code wrapper through to it.
 */
package com.jaltatia.acs.ldap;

import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.usersync.EventCodeWrapper;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * The user synchronisation of the ACS application: users of every configured directory (with
 * the attribute groups of the attribute mappings) and of System Manager, staged under the
 * application id given.
 */
public class ACSGroupUserSyncService extends UserSyncService {

	/**
	 * appId is the identifier under which the parent stages the synced users.
	 */
	public ACSGroupUserSyncService(String appId, ConfigurationStore configurationStore, EventCodeWrapper eventCodeWrapper) {
		super(appId, configurationStore, eventCodeWrapper);
	}
}
