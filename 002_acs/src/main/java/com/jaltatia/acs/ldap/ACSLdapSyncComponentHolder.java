/*
 * Shares the scheduled ACS LDAP sync audit and its audit manager between the code that creates
 * them and the REST resource that reschedules them, through one process-wide instance.
 */
package com.jaltatia.acs.ldap;

import com.jaltatia.cas.audit.CommonAuditManager;

/**
 * Process-wide holder of the scheduled ACS LDAP sync audit and its audit manager, so that
 * {@link ACSLDAPSyncResource} can reschedule it. Both stay null until ACSServiceFactory sets them.
 */
public class ACSLdapSyncComponentHolder {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final ACSLdapSyncComponentHolder INSTANCE = new ACSLdapSyncComponentHolder();

	/**
	 * Volatile so that values set on one thread are seen by request threads; each field is read
	 * and written on its own, not together.
	 */
	private volatile CommonAuditManager acsAuditManager;
	private volatile ACSLDAPSyncAudit acsLdapSyncAudit;

	private ACSLdapSyncComponentHolder() {
	}

	public static ACSLdapSyncComponentHolder getInstance() {
		return INSTANCE;
	}

	public CommonAuditManager getAcsAuditManager() {
		return acsAuditManager;
	}

	public void setAcsAuditManager(CommonAuditManager acsAuditManager) {
		this.acsAuditManager = acsAuditManager;
	}

	public ACSLDAPSyncAudit getAcsLdapSyncAudit() {
		return acsLdapSyncAudit;
	}

	public void setAcsLdapSyncAudit(ACSLDAPSyncAudit acsLdapSyncAudit) {
		this.acsLdapSyncAudit = acsLdapSyncAudit;
	}
}
