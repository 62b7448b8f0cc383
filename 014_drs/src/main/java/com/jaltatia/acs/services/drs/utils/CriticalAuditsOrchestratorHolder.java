/*
 * Builds one AuditOrchestrator for a fixed set of critical audit names and shares it through a
 * single holder instance. The orchestrator gets the same statistics holder object that
 * getStatisticsHolder returns, so callers reach both through getInstance().
 */
package com.jaltatia.acs.services.drs.utils;

import com.jaltatia.acs.audit.common.AuditOrchestrator;
import com.jaltatia.acs.audit.orchestration.AuditOrchestrationStatisticsHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Singleton class, holds single instance of {@link AuditOrchestrator} which is responsible for orchestrating critical
 * audits.
 */
public final class CriticalAuditsOrchestratorHolder {

    /**
     * These audit names are what the orchestrator is given. Being a HashSet, the set's iteration
     * order is unspecified and repeated names would be kept once.
     */
    private static final Set<String> CRITICAL_AUDIT_IDENTITIES =
            new HashSet<String>(Arrays.asList("PPM Sync Audit",
                    "User Community Movement Audit", "Contact Integrity Audit",
                    "ManualUsersRepairTask", "ProcessFailedUsersCIAudit"));

    /**
     * Created eagerly during class initialization, which the JVM runs once and thread-safely, so
     * getInstance() needs no locking.
     */
    private static final CriticalAuditsOrchestratorHolder holder = new CriticalAuditsOrchestratorHolder();

    private final AuditOrchestrationStatisticsHolder statisticsHolder;

    private final AuditOrchestrator orchestrator;

    private CriticalAuditsOrchestratorHolder() {
        // The statistics holder has to exist first because the next line passes it to the
        // orchestrator's constructor.
        this.statisticsHolder = new AuditOrchestrationStatisticsHolder();
        this.orchestrator = new AuditOrchestrator(CRITICAL_AUDIT_IDENTITIES, statisticsHolder);
    }

    public static CriticalAuditsOrchestratorHolder getInstance() {
        return holder;
    }

    public AuditOrchestrator getOrchestrator() {
        return orchestrator;
    }

    public AuditOrchestrationStatisticsHolder getStatisticsHolder() {
        return statisticsHolder;
    }
}
