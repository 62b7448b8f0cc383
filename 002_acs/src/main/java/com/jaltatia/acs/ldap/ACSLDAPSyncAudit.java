/*
 * Adds no behaviour to UserSyncAudit; it is a distinct type so that ACSLdapSyncComponentHolder and
 * ACSLDAPSyncResource can refer to the ACS instance.
 */
package com.jaltatia.acs.ldap;

import com.jaltatia.cas.application.UserSyncAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.datastore.ConfigurationStore;
import com.jaltatia.cas.usersync.UserSyncService;

/**
 * The ACS LDAP synchronisation: runs the ACS user sync on the singleton node at the start date and
 * interval (hours) the administrator set in the configuration store.
 */
public class ACSLDAPSyncAudit extends UserSyncAudit {

	/**
	 * All four arguments are handed to UserSyncAudit unchanged.
	 */
	public ACSLDAPSyncAudit(UserSyncService syncService, ConfigurationStore configStore, SingletonHolder singletonHolder,
			AuditManager auditManager) {
		super(syncService, configStore, singletonHolder, auditManager);
	}
}
