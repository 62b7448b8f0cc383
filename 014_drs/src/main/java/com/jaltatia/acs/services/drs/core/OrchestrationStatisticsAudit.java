/*
 * Once a day at NIGHTLY_AUDIT_HOUR, which defaults to 6, it replaces the stored audit preemption
 * statistics with the ones gathered in memory. The run deletes every stored statistic first. The
 * statistics holder then passes its lists to dumpAuditPreemptionStatisticsInDB, which saves them.
 * Finally the in-memory statistics are cleared, so each run stores only what was gathered since
 * the previous clear.
 */
package com.jaltatia.acs.services.drs.core;

import com.jaltatia.acs.audit.orchestration.AuditOrchestrationStatisticsHolder;
import com.jaltatia.acs.datalayer.common.AuditPreemptionWindow;
import com.jaltatia.acs.datalayer.dao.AuditDAO;
import com.jaltatia.acs.exceptions.CEException;
import com.jaltatia.cas.audit.AuditDelayException;
import com.jaltatia.cas.audit.CommonAuditManager;
import com.jaltatia.cas.cluster.admin.AbstractSingletonAudit;
import com.jaltatia.cas.cluster.admin.SingletonHolder;
import com.jaltatia.cas.logger.Logger;
import com.jaltatia.cas.logger.LoggerManager;

import java.util.Date;
import java.util.List;

/**
 * This audit collects all the statistics of the preemption and the blocking of
 * audits and stores them in the DB.
 *
 */

public class OrchestrationStatisticsAudit extends AbstractSingletonAudit {
   private static final Logger LOGGER = LoggerManager.getLogger(OrchestrationStatisticsAudit.class.getName());
   private static final int NIGHTLY_AUDIT_HOUR = Integer.getInteger("com.jaltatia.acs.audit.orchestration.audit.hour", 6);

   private final AuditDAO auditDAO;

   private final AuditOrchestrationStatisticsHolder criticalAuditsStatisticsHolder;

   protected OrchestrationStatisticsAudit(String name, SingletonHolder singletonHolder, CommonAuditManager auditManager,
         AuditDAO auditDAO, AuditOrchestrationStatisticsHolder criticalAuditsStatisticsHolder) {
      super(name, singletonHolder, auditManager);
      this.auditDAO = auditDAO;
      this.criticalAuditsStatisticsHolder = criticalAuditsStatisticsHolder;
   }

   @Override
   protected void runSingletonAudit() {
      LOGGER.finest("Started processing the orchestration statistics...");
      try {
         // The deletion happens before anything is saved, so a failed save can leave the table
         // empty until the next run.
         auditDAO.deleteAllAuditPreemptionStatistics();
         criticalAuditsStatisticsHolder.processOrchestrationStatistics(this::dumpAuditPreemptionStatisticsInDB);
         // Reached only when processing completes, so statistics are kept in memory after a
         // failure unless processOrchestrationStatistics handles that failure itself.
         criticalAuditsStatisticsHolder.clearStatistics();
      } catch (CEException exception) {
         LOGGER.error("Error while running orchestration statistics audit : ", exception);
      }
      LOGGER.logBuilderFinest("Finished processing the orchestration statistics....");
   }

   private void dumpAuditPreemptionStatisticsInDB(List<AuditPreemptionWindow> auditPreemptionWindowList) {
      try {
         auditDAO.saveAuditPreemptionStatistics(auditPreemptionWindowList);
      } catch (CEException exception) {
         LOGGER.logException(exception, "Exception while dumping the preemption statistics in the DB");
         // The checked CEException is rethrown as unchecked so the failure leaves this callback.
         // It is not caught by runSingletonAudit's CEException handler.
         throw new RuntimeException("Exception while dumping the preemption statistics in the DB", exception);
      }
   }

   @Override
   protected long getNextAuditDelay(Date lastRunDate) throws AuditDelayException {
      Date date = new Date();
      LOGGER.logBuilderFinest(" Current Date :" + date);
      return getNextAuditAtFixedHour(date, NIGHTLY_AUDIT_HOUR);
   }

}
