/*
 * Provides one shared orchestrator, created when the class loads. It is limited to three audit
 * identities and given its own statistics holder.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.audit.common.AuditOrchestrator;
import com.jaltatia.acs.audit.orchestration.AuditOrchestrationStatisticsHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of {@link AuditOrchestrator} for Critical ACS Audits.
 */
public class CriticalAuditsOrchestrator extends AuditOrchestrator {

  /**
   * These must equal what the audits return as identity; ContactIntegrityAudit returns its name,
   * "Contact Integrity Audit".
   */
  private static final Set<String> IDENTITIES = new HashSet<String>(Arrays.asList(
                                                                                  "PPM Sync Audit",
                                                                                  "User Community Movement Audit",
                                                                                  "Contact Integrity Audit"));

  private static final CriticalAuditsOrchestrator INSTANCE = new CriticalAuditsOrchestrator(
                                                                                            IDENTITIES);

  /**
   * Private, so getInstance is the only source of an instance.
   */
  private CriticalAuditsOrchestrator(Set<String> allowedIdentities)
  {
    super(allowedIdentities, new AuditOrchestrationStatisticsHolder());
  }

  public static CriticalAuditsOrchestrator getInstance()
  {
    return INSTANCE;
  }
}
