/*
 * Singleton audit that runs data integrity checks and corrections for flagged users in two passes:
 * manual requests tagged ADMIN_UI, then forced ones tagged FAILED_USERS_AUDIT. Each pass loads the
 * flagged UserInfo rows from DataIntegrityService, reduces them to a set of user ids and passes
 * that set back to the same service with its source tag. As an Observer it can also be triggered
 * at once instead of waiting for the next scheduled delay.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.audit.common.AbstractOrchestratedSingletonAudit;
import com.jaltatia.acs.audit.common.AuditOrchestrator;
import com.jaltatia.acs.audit.common.Observer;
import com.jaltatia.acs.datalayer.common.UserInfo;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.enums.IntegrityCheckSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ProcessFailedUsersContactIntegrityAudit
        extends AbstractOrchestratedSingletonAudit
        implements Observer {

    private static final Logger LOGGER = LoggerManager.getLogger(ProcessFailedUsersContactIntegrityAudit.class.getName());

    public static final String NAME = "ProcessFailedUsersCIAudit";

    /**
     * Default 3600 when the property is missing or not an integer.
     */
    private static final int WATCHER_DELAY = Integer.getInteger(
            "com.jaltatia.acs.process.failed.users.ci.audit.watcherdelay", 3600);

    private final DataIntegrityService dataIntegrityService;

    protected ProcessFailedUsersContactIntegrityAudit(final DataIntegrityService dataIntegrityService,
                                                   final SingletonHolder singletonHolder,
                                                   final CommonAuditManager auditManager,
                                                   final AuditOrchestrator auditOrchestrator) {
        super(NAME, singletonHolder, auditManager, auditOrchestrator);
        this.dataIntegrityService = dataIntegrityService;
    }

    @Override
    public String getIdentity() {
        return NAME;
    }

	@Override
	public void triggerImmediateAuditExecution() {
		setAutomaticallyScheduled(true);
		getAuditManager().triggerAudit(this);
		LOGGER.logBuilderFinest("Immediate execution of audit triggered : ", getIdentity());
	}

    @Override
    protected boolean validateAndRunPrerequisites() throws CEException {
        return true;
    }
    
	@Override
	protected void runSingletonAudit() {
		// The readiness check comes first, and a WSException from it skips both passes. The passes
		// run in this order and each catches its own CEException, so a failure in the manual pass
		// still lets the forced pass run.
		try {
			AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
			processManualUsers();
			processForcedUsers();
		} catch (WSException e) {
			LOGGER.error("Error while processing data integrity checks : ", e);
		}
	}

	/**
	 * Processes manual integrity check requests for users that have been initiated by 
	 * admin.
	 */
	private void processManualUsers() {
		try {
			//Extract the manual user Ids from user info..
			final List<UserInfo> manualUsers = dataIntegrityService.getAllManualIntegrityCheckUsers();
			// Collecting into a set drops repeated ids, e.g. two rows for user 7 yield {7}. An
			// empty list yields an empty set, which is still passed on.
			final Set<Long> manualUserIds = manualUsers.stream()
					.map(UserInfo::getUserId)
					.collect(Collectors.toSet());
			dataIntegrityService.runDataIntegrityChecksAndCorrections(IntegrityCheckSource.ADMIN_UI, manualUserIds);
		} catch (CEException e) {
			LOGGER.logException(e,  "Exception while processing manual users ", e.getMessage());
		}
	}

	/**
	 * Processes forced integrity check requests for users that have been initiated by 
	 * audit.
	 */
	private void processForcedUsers() {
		try {
			//Extract the forced users Ids from user info..
			final List<UserInfo> forcedUsers = dataIntegrityService.getAllForcedIntegrityCheckUsers();
			final Set<Long> forcedUserIds = forcedUsers.stream()
					.map(UserInfo::getUserId)
					.collect(Collectors.toSet());
			// Same reduction as the manual pass, but tagged FAILED_USERS_AUDIT rather than
			// ADMIN_UI.
			dataIntegrityService.runDataIntegrityChecksAndCorrections(IntegrityCheckSource.FAILED_USERS_AUDIT, forcedUserIds);
		} catch (CEException e) {
			LOGGER.logException(e,  "Exception while processing forced users ", e.getMessage());
		}
	}
	
    @Override
    protected long getNextAuditDelay(final Date arg0) throws AuditDelayException {
		LOGGER.finer("Getting next audit delay..");
		return WATCHER_DELAY;
    }
}
