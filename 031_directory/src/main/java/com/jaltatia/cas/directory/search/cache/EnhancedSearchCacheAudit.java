/*
 * Schedules periodic reloads of the enhanced-search cache: the first run follows a delay of 1, and
 * each later run follows AUDIT_INTERVAL, which is read from a system property and defaults to 60.
 * Each run calls reloadCache, which skips the rebuild when the sync time is unchanged.
 */
package com.jaltatia.cas.directory.search.cache;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;

import java.util.Date;

public class EnhancedSearchCacheAudit extends AbstractAudit {

	final static long AUDIT_INTERVAL = Long.getLong("com.jaltatia.cas.enhancedSearch.cache.refreshInterval", 60);
	public EnhancedSearchCacheAudit(String name, AuditManager auditManager) {
		super(name, auditManager);
	}

	@Override
	protected long getNextAuditDelay(Date lastRunTime) throws AuditDelayException {
		return AUDIT_INTERVAL;
	}

	@Override
	protected long getInitialDelay(Date auditConfiguredTime) throws AuditDelayException {
		return 1l;
	}

	@Override
	protected void runAudit() {
		EnhanceSearchCacheImpl.getInstance().reloadCache();
	}	
}
