/*
 * Singleton audit that, on each run, checks AADS readiness and then has PPMDrsSyncService process
 * user community movements. It is rescheduled after a fixed, property-configurable delay, and its
 * prerequisites never block a run.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.audit.common.AbstractOrchestratedSingletonAudit;
import com.jaltatia.acs.audit.common.AuditOrchestrator;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.acs.services.drs.core.exceptions.DRSSyncException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

/**
 * This audit will process the user community movements
 *
 */
public class UserCommunityMovementAudit extends AbstractOrchestratedSingletonAudit {

	public static final String NAME = "User Community Movement Audit";
	private final PPMDrsSyncService ppmDrsSyncService;
	/**
	 * Default 120 when the property is missing or not an integer.
	 */
	private static final int WATCHER_DELAY = Integer.getInteger("com.jaltatia.acs.usercommunitymovement.watcherdelay", 120);
	private static final Logger LOGGER = LoggerManager.getLogger(PPMSyncAudit.class.getName());

	protected UserCommunityMovementAudit(PPMDrsSyncService ppmDrsSyncService, SingletonHolder singletonHolder,
			CommonAuditManager auditManager, AuditOrchestrator auditOrchestrator) {
		super(NAME, singletonHolder, auditManager, auditOrchestrator);
		this.ppmDrsSyncService = ppmDrsSyncService;
	}

	@Override
	protected void runSingletonAudit() {
		// The readiness check must pass first, and a WSException from it skips processing. A
		// DRSSyncException or any RuntimeException from either call is logged and swallowed, so no
		// exception escapes this method.
		try {
			AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
			ppmDrsSyncService.processUserCommunityMovements();
		} catch (WSException e) {
			LOGGER.error("UserCommunityMovementAudit : Error encountered while checking AADS readiness status", e);
		} catch (DRSSyncException | RuntimeException e) {
			LOGGER.error("Error during User Community Movement audit : ", e);
		}
	}

	@Override
	protected long getNextAuditDelay(Date arg0) throws AuditDelayException {
		LOGGER.info("UserCommunityMovementAudit: getting the delay");
		return WATCHER_DELAY;
	}

	@Override
	public String getIdentity() {
		return NAME;
	}

	@Override
	protected boolean validateAndRunPrerequisites() {
		// Always true, since no precondition is checked here.
		return true;
	}

}
