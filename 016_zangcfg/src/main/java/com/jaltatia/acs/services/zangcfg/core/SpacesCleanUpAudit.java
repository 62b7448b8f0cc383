package com.jaltatia.acs.services.zangcfg.core;

import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.AuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

/**
 * Spaces cleaner audit class.This will be used for cleaning invalid, disqualified records.
 * 
 * This base class will manage what need to do when audit is run.
 */
public abstract class SpacesCleanUpAudit extends
		AbstractSingletonAudit {

    private static final Logger LOGGER = LoggerManager.getLogger(SpacesCleanUpAudit.class.getName());
	
	/**
	 * Default Watcher delay for Spaces clean up
	 */
    private static final int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.spacesdefaultcleanup.watcherdelay", 3600);
    
    private final SpacesManagementService spacesMgmtService;
	
    protected SpacesCleanUpAudit(String name, SingletonHolder singletonHolder,
			AuditManager auditManager, SpacesManagementService spacesMgmtService) {
		super(name, singletonHolder, auditManager);
		this.spacesMgmtService = spacesMgmtService;
	}

	@Override
	protected final void runSingletonAudit() {
        LOGGER.logBuilderInfo("Running the Spaces Clean Up audit : " , getName());
		try {
			cleanUp();
            LOGGER.logBuilderInfo("Post clean up will be invoked now, if any, for clean up audit : " , getName());
            postCleanUp();
		} catch (CEException e) {
			LOGGER.logException(e, "Error encountered while running spaces clean up audit : ", getName(), e);
		}
	}
	
	public abstract void cleanUp() throws CEException;
	
	public abstract void postCleanUp() throws CEException;
	
	/**
	 * Return the default watcher delay for spaces clean process.
	 * This can be overriden to change the watcher delay.
	 */
	@Override
	protected long getNextAuditDelay(Date date) throws AuditDelayException {	
		LOGGER.logBuilderInfo("Getting the default delay to schedule : " , getName());
		return WATCHER_DELAY;
	}
	
	protected SpacesManagementService getSpacesMgmtService() {
		return spacesMgmtService;
	}
}
