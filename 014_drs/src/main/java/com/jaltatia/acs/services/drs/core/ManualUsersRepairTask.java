/*
 * Repairs the users an administrator queued for an integrity check. Each run asks the
 * critical-audits orchestrator for a permit, loads the queued users through DataIntegrityService
 * and runs checks and corrections on them. It then releases the permit and notifies any registered
 * observer. A run that did not complete reschedules itself on the same pool after 10 seconds when
 * no other pool thread is busy. The orchestrator can also start a run at once through
 * triggerImmediateAuditExecution.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.audit.common.AuditOrchestrator;
import com.jaltatia.acs.audit.common.Observable;
import com.jaltatia.acs.audit.common.Observer;
import com.jaltatia.acs.bootstrap.context.AcsContext;
import com.jaltatia.acs.datalayer.common.UserInfo;
import com.jaltatia.acs.enums.IntegrityCheckSource;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.services.drs.utils.CriticalAuditsOrchestratorHolder;
import com.jaltatia.cas.common.CommonUtils;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * This task will provide the audit logic to repair users which are submitted manually by a administrator
 */
public final class ManualUsersRepairTask implements Observable, Observer, Runnable {
    private static final Logger LOGGER = LoggerManager.getLogger(ManualUsersRepairTask.class.getName());

    public static final String IDENTITY = "ManualUsersRepairTask";

    /**
     * Both lookups happen when the instance is built, which is during static initialization of
     * ManualUserRepairExecutor, so the orchestrator holder and the application context must be
     * ready by then.
     */
    private final AuditOrchestrator orchestrator = CriticalAuditsOrchestratorHolder.getInstance().getOrchestrator();
    private final DataIntegrityService dataIntegrityService = (DataIntegrityService) AcsContext.getBean("dataIntegrityService");

    private Observer observer;
    private boolean isCompleted;
    private ScheduledThreadPoolExecutor executor;

    public ManualUsersRepairTask(ScheduledThreadPoolExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        execute();
    }

    /**
     * Repairs the manually submitted users once a permit is granted by the orchestrator.
     * If the task did not complete, it is rescheduled after 10 seconds unless other threads are active.
     */
    public synchronized void execute() {
        // Reset on every run, so only a run that reached the end of repairUsers counts as
        // completed.
        isCompleted = false;
        boolean permitGranted = orchestrator.grabPermit(this);
        if (permitGranted) {
            LOGGER.logBuilderFinest("Permit granted to : ", getIdentity());
            try {
                repairUsers();
                isCompleted = true;
            } catch (CEException ceException) {
                LOGGER.logException(ceException, "Exception while repairing manually submitted users ", ceException.getMessage());
            } finally {
                // The finally block releases the permit and notifies the observer even when repair
                // fails; an unchecked exception still propagates after it and skips the
                // rescheduling below.
                orchestrator.releasePermit(this);
                if (observer != null) {
                    LOGGER.logBuilderFinest("Sending an update to the observer : ", observer.getIdentity());
                    observer.update(this);
                }
            }
        } else {
            LOGGER.logBuilderFinest("Manual user repair task could not get permit : ", getIdentity());
        }

        if (!isCompleted) {
            LOGGER.logBuilderFinest("Manual repair task is not completed or it failed");
            // When running on the pool, the count includes this thread, so a value of 1 means no
            // other task is busy.
            if (executor.getActiveCount() <= 1) {
                LOGGER.logBuilderFinest("Rescheduling the manual repair task after 10 seconds");
                executor.schedule(this, 10, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * this method will be used to get users from the database and
     * send them for repair
     */
    public synchronized void repairUsers() throws CEException {
        List<UserInfo> forcedIntegrityCheckUsers = dataIntegrityService.getAllManualIntegrityCheckUsers();
        if (CommonUtils.isCollectionNotNullOrEmpty(forcedIntegrityCheckUsers)) {
            // Collecting into a set removes duplicate user ids before the checks run.
            Set<Long> userIds = forcedIntegrityCheckUsers.stream().map(UserInfo::getUserId).collect(Collectors.toSet());
            dataIntegrityService.runDataIntegrityChecksAndCorrections(IntegrityCheckSource.ADMIN_UI, userIds);
        } else {
            LOGGER.finest("No users found in the database for manual repair");
        }
    }

    @Override
    public String getIdentity() {
        return IDENTITY;
    }

    @Override
    public void triggerImmediateAuditExecution() {
        LOGGER.logBuilderFinest("Triggering immediate execution of : ", getIdentity());
        // Unlike ManualUserRepairExecutor.execute, this submits without checking how many threads
        // are active.
        executor.submit(this);
    }

    @Override
    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    @Override
    public void resetObserver() {
        this.observer = null;
    }

    public Observer getObserver() {
        return observer;
    }
}
