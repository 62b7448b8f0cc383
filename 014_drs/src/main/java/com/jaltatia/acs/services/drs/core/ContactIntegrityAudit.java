package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.audit.common.AbstractOrchestratedSingletonAudit;
import com.jaltatia.acs.audit.common.AuditOrchestrator;
import com.jaltatia.acs.audit.common.Observer;
import com.jaltatia.acs.datalayer.helper.AADSServiceStatusChecker;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.acs.exceptions.WSException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;

/**
 * Audit that performs the Data Integrity checks and corrections of contacts
 * and then looks for conflicting contacts.
 * It runs daily at the hour given by the system property
 * com.jaltatia.acs.integrity.audit.hour (default 3).
 */
public class ContactIntegrityAudit extends
AbstractOrchestratedSingletonAudit implements Observer {
  private static final Logger LOGGER =
      LoggerManager.getLogger(ContactIntegrityAudit.class.getName());
  
  /**
   * Read once at class load. An unset or non-integer property gives 3.
   */
  private static final int CONTACT_INTEGRITY_AUDIT_HOUR =
      Integer.getInteger("com.jaltatia.acs.integrity.audit.hour", 3);
  
  private final DataIntegrityService dataIntegrityService;
  
  public static final String NAME = "Contact Integrity Audit";

  /**
   * Constructor for Contact Integrity Audit.
   * 
   * @param dataIntegrityService The service performing the checks.
   * 
   * @param auditManager The audit manager.
   */
  protected ContactIntegrityAudit(
      DataIntegrityService dataIntegrityService,
      SingletonHolder singletonHolder, CommonAuditManager auditManager,
      AuditOrchestrator auditOrchestrator)
  {
    super(NAME, singletonHolder, auditManager, auditOrchestrator);
    this.dataIntegrityService = dataIntegrityService;
  }
  
  /**
   * <ul>
   * <li>Check if AADS is ready.</li>
   * <li>Run data integrity checks and corrections.</li>
   * <li>Find conflicting contacts.</li>
   *</ul>
   */
  @Override
  protected void runSingletonAudit()
  {
    try
    {
      // If this readiness check throws, neither step below runs. Conflicts are searched only after
      // the checks and corrections finish without an exception.
      AADSServiceStatusChecker.getInstance().checkIfAADSIsReady();
      // Perform User data check
      dataIntegrityService.runDataIntegrityChecksAndCorrections();
      // Perform Conflict resolution
      dataIntegrityService.findConflictingContacts();
    }
    catch (CEException | WSException e)
    {
      // Other exception types propagate out of the audit.
      LOGGER.error("Error while processing data integrity checks : ", e);
    }
  }

  /**
   * Check when to run this audit.
   */
  @Override
  protected long getNextAuditDelay(final Date lastAuditInvocationDate)
      throws AuditDelayException
  {
    Date currentDate = new Date();
    LOGGER.logBuilderInfo(" Current Date : " +currentDate);
    // The delay is computed from the current time and the configured hour. The last invocation
    // date is ignored.
    return getNextAuditAtFixedHour(currentDate, CONTACT_INTEGRITY_AUDIT_HOUR);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void triggerImmediateAuditExecution()
  {
    setAutomaticallyScheduled(true);
    getAuditManager().triggerAudit(this);
    LOGGER.logBuilderFinest("Immediate execution of audit triggered : ", getIdentity());
  }

  /**
   * Returns the audit name as identity, so the orchestrator can match this audit
   * with its critical audits.
   */
  @Override
  public String getIdentity()
  {
    // Must equal an entry in the CriticalAuditsOrchestrator identity set ("Contact Integrity
    // Audit"). Renaming NAME without updating that set breaks the match.
    return getName();
  }

  @Override
  protected boolean validateAndRunPrerequisites()
      throws CEException
  {
    // This audit has no prerequisites, so it always proceeds.
    return true;
  }
}
