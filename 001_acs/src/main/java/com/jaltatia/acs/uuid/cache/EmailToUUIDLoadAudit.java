/*
 * Periodic job that reads the whole email-to-UUID mapping of the handle store and merges it into
 * the shared EmailToUUIDCache. The scheduling base class asks getInitialDelay once, then
 * getNextAuditDelay after each runAudit. This job only adds or replaces entries; the cache loses
 * them only when its own size limit clears it. A store failure is logged and leaves the cache as
 * it was until the next run.
 */
package com.jaltatia.acs.uuid.cache;

import java.util.Date;
import java.util.Map;

import com.jaltatia.cas.audit.AbstractAudit;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.common.StoresHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;
import com.jaltatia.cas.stores.cassandra.CommonDataStoreException;

/**
 * Fills the {@link EmailToUUIDCache} of this node from the email-to-UUID mapping of the handle
 * store: first 30 s after it is scheduled, then every com.jaltatia.acs.emailToUuid.audit.interval
 * seconds (default one hour), so that URL building rarely needs a database read.
 */
public class EmailToUUIDLoadAudit extends AbstractAudit {

	private static final Logger LOGGER = LoggerManager.getLogger(EmailToUUIDLoadAudit.class.getName());
	private static final long INITIAL_DELAY_SECS = 30L;
	/**
	 * Read once when the class loads, so a changed property takes effect only after a restart.
	 */
	private static final long INTERVAL_SECS = Long.getLong("com.jaltatia.acs.emailToUuid.audit.interval", 3600L);

	public EmailToUUIDLoadAudit(String name, AuditManager auditManager) {
		super(name, auditManager);
	}

	@Override
	protected long getInitialDelay(Date date) {
		return INITIAL_DELAY_SECS;
	}

	@Override
	protected long getNextAuditDelay(Date date) {
		return INTERVAL_SECS;
	}

	@Override
	protected void runAudit() {
		try {
			Map<String, String> entries = StoresHolder.getHandleDataStore().loadEntriesToCache();
			EmailToUUIDCache.getInstance().addEntriesToCache(entries);
			LOGGER.logBuilderInfo("Loaded ", entries.size(), " email to UUID entries into the cache");
		} catch (CommonDataStoreException e) {
			LOGGER.logException(e, "Could not load the email to UUID entries: ", e.getMessage());
		}
	}
}
